/*
 * Holds one day's forecast as plain values: date, week, temperatures, sun times, AQI, a notice,
 * and separate day and night weather type, wind level and wind direction. Nothing here parses or
 * checks them, and every field except aqi is a String that may be null.
 */
package com.ixreno.konshine.weather;

/**
 * 天气信息
 * 
 */
public class Weather {

	private String date; // 日期
	private String week; // 星期
	/**
	 * Temperatures are kept as the given text, so low and high are never converted or compared
	 * with each other.
	 */
	private String lowTemperature; // 最低气温
	private String highTemperature; // 最高气温
	private String sunrise; // 日出
	private String sunset; // 日落
	/**
	 * Primitive, so an unset AQI reads as 0 and cannot be told apart from a real reading of 0.
	 */
	private int aqi;// AQI指数
	private String notice; // 提示
	private String dayType; // 白天天气
	private String dayWindlevel; // 白天风力
	private String dayWindDirection; // 白天风向
	private String nightType; // 黑夜天气
	private String nightWindlevel; // 黑夜风力
	private String nightWindDirection; // 黑夜风向

	/**
	 * Leaves every String field null and aqi at 0.
	 */
	public Weather() {
		this(null, null, null, null);
	}

	/**
	 * Sets only these four fields through their setters. Sunrise, sunset, notice, aqi and the six
	 * day and night values keep their defaults until their own setters run.
	 */
	public Weather(String date, String week, String lowTemperature,
			String highTemperature) {
		setDate(date);
		setWeek(week);
		setHighTemperature(highTemperature);
		setLowTemperature(lowTemperature);
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setHighTemperature(String highTemperature) {
		this.highTemperature = highTemperature;
	}

	public void setLowTemperature(String lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setDayType(String dayType) {
		this.dayType = dayType;
	}

	public void setDayWindlevel(String dayWindlevel) {
		this.dayWindlevel = dayWindlevel;
	}

	public void setDayWindDirection(String dayWindDirection) {
		this.dayWindDirection = dayWindDirection;
	}

	public void setNightType(String nightType) {
		this.nightType = nightType;
	}

	public void setNightWindlevel(String nightWindlevel) {
		this.nightWindlevel = nightWindlevel;
	}

	public void setNightWindDirection(String nightWindDirection) {
		this.nightWindDirection = nightWindDirection;
	}

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	public String getHighTemperature() {
		return highTemperature;
	}

	public String getLowTemperature() {
		return lowTemperature;
	}

	public String getSunrise() {
		return sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public int getAqi() {
		return aqi;
	}

	public String getNotice() {
		return notice;
	}

	public String getDayType() {
		return dayType;
	}

	public String getDayWindlevel() {
		return dayWindlevel;
	}

	public String getDayWindDirection() {
		return dayWindDirection;
	}

	public String getNightType() {
		return nightType;
	}

	public String getNightWindlevel() {
		return nightWindlevel;
	}

	public String getNightWindDirection() {
		return nightWindDirection;
	}
}
