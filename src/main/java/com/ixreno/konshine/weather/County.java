/*
 * Holds one county record: sequence number, county code, name and the code of the city it belongs
 * to. Only the county code can be read back; the other fields are only set.
 */
package com.ixreno.konshine.weather;

/**
 * 县城信息
 * 
 */
public class County {

	private int id; // 序号
	private String countyCode; // 县代码
	private String countyName; // 县名
	private String cityCode; // 所属城市代码（省代码+城市代码）

	public void setId(int id) {
		this.id = id;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
