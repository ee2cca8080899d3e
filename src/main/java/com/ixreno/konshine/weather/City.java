/*
 * Holds one city record: sequence number, city code, name and the code of its province. Only the
 * city code can be read back; the other fields are only set.
 */
package com.ixreno.konshine.weather;

/**
 * 城市信息
 * 
 */
public class City {

	private int id; // 序号
	private String cityCode; // 城市代码
	private String cityName; // 城市名
	private String provinceCode; // 所属省代码

	public void setId(int id) {
		this.id = id;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
