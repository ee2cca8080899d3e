/*
 * Carries one city's weather report as plain fields: a reply message and status, the current
 * readings (humidity, PM2.5, PM10, air quality, temperature, wind, sunrise and sunset),
 * yesterday's weather, a forecast list and a list of ZhiShu entries. Callers fill it through
 * setters, and only the city name, wind level, wind direction and forecast have getters.
 */
package com.ixreno.konshine.weather;

import java.util.Date;
import java.util.List;

/**
 * 城市天气信息
 * 
 */
public class CityWeatherInfo {

	private String message; // 返回消息
	private int status; // 返回状态
	private String date; // 日期
	/**
	 * Unlike date, which is kept as text, time is a Date; the setter keeps the reference it is
	 * given, so later changes to that Date object show here.
	 */
	private Date time; // 时间
	private String cityName; // 城市名
	private String cityKey; // 城市代码
	private String parent; // 上级地区
	private String updateTime; // 更新时间
	private String humidity; // 湿度
	/**
	 * PM2.5, PM10 and temperature are ints, so a field never set reads 0, while an unset text
	 * field reads null.
	 */
	private int pm25; // PM2.5
	private int pm10; // PM10
	private String quality; // 空气质量
	private int temperature; // 温度
	private String suggest; // 建议
	private String windlevel; // 风力
	private String windDirection; // 风向
	private String sunrise; // 日出
	private String sunset; // 日落
	private Weather yesterday; // 昨天天气
	private List<Weather> forecast; // 天气预报
	private List<ZhiShu> zhiShuList; // 生活指数

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}

	public void setPm10(int pm10) {
		this.pm10 = pm10;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public void setWindlevel(String windlevel) {
		this.windlevel = windlevel;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public void setYesterday(Weather yesterday) {
		this.yesterday = yesterday;
	}

	public void setForecast(List<Weather> forecast) {
		this.forecast = forecast;
	}

	public void setZhiShuList(List<ZhiShu> zhiShuList) {
		this.zhiShuList = zhiShuList;
	}

	public String getCityName() {
		return cityName;
	}

	public String getWindlevel() {
		return windlevel;
	}

	public String getWindDirection() {
		return windDirection;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this report's forecast;
	 * null if setForecast was never called.
	 */
	public List<Weather> getForecast() {
		return forecast;
	}
}
