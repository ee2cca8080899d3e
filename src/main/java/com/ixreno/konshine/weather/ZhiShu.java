package com.ixreno.konshine.weather;

/**
 * 生活指数
 * 
 */
public class ZhiShu {

	private String name; // 指数名
	private String value; // 指数值
	private String detail; // 说明

	public ZhiShu(String name) {
		setName(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDetail() {
		return detail;
	}
}
