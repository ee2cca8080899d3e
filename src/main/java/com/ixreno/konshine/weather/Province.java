/*
 * Holds one province record: sequence number, province code and name; only the province code has a
 * getter.
 */
package com.ixreno.konshine.weather;

/**
 * 省信息
 * 
 */
public class Province {

	private int id; // 序号
	private String provinceCode; // 省代码
	private String provinceName; // 省名

	public void setId(int id) {
		this.id = id;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
