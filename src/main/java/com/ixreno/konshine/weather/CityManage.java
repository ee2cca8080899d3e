/*
 * Fetches province, city or county lists from the weather.com.cn city3jdata pages and parses each
 * JSON object of code-to-name pairs into Province, City or County items. The results go to one
 * listener on the Handler's thread. A query method picks the URL, and HttpUtil runs the GET on a
 * background thread. Its callback parses the body there, then posts a Message whose arg1 carries
 * the query type. A separate delayed runnable posts a timeout message unless a finish or error has
 * been handled first, using the shared isTimeout flag. The listener must be set before results
 * arrive, or they are dropped.
 */
package com.ixreno.konshine.weather;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器查询获得相关的城市信息，包括省，市，县
 * 
 */
public class CityManage {

	/**
	 * Single receiver for all results, replaced by each setOnQueryFromServerListener call. While
	 * it is null, every handled message is discarded without touching isTimeout.
	 */
	private OnQueryFromServerListener queryFromServerListener;

	/**
	 * Values for Message.what; the query type travels separately in arg1.
	 */
	private static final int MSG_QUERY_FINISH = 1001;
	private static final int MSG_QUERY_ERROR = 1002;
	private static final int MSG_QUERY_TIMEOUT = 1003;

	/**
	 * One flag for all queries. It is set when a request starts and cleared by any handled finish
	 * or error, so with overlapping queries the first answer also silences the other queries'
	 * timeouts.
	 */
	private boolean isTimeout = false;

	public interface OnQueryFromServerListener {
		void onFinish(List<Object> list, queryTypeEnum type);

		void onError(Exception e, queryTypeEnum type);

		void onTimeout(queryTypeEnum type);
	}

	// 通过msgHandler返回数据,在主线程中
	@SuppressLint("HandlerLeak")
	Handler msgHandler = new Handler(new Handler.Callback() {

		// The Handler is built without a Looper argument, so it runs on the Looper of the thread
		// that constructed CityManage. Returning false lets Handler's own handleMessage run
		// afterwards.
		@Override
		public boolean handleMessage(Message msg) {
			if (queryFromServerListener != null) {
				switch (msg.what) {
				case MSG_QUERY_FINISH:
					isTimeout = false;
					// msg.obj is null when parsing failed or the server sent an empty object, so
					// listeners get null rather than an empty list.
					queryFromServerListener.onFinish((List<Object>) msg.obj,
							queryTypeEnum.getQueryType(msg.arg1));
					break;
				case MSG_QUERY_ERROR:
					isTimeout = false;
					queryFromServerListener.onError((Exception) msg.obj,
							queryTypeEnum.getQueryType(msg.arg1));
					break;
				// Does not clear isTimeout, and a finish or error arriving after this still
				// reaches the listener after onTimeout.
				case MSG_QUERY_TIMEOUT:
					queryFromServerListener.onTimeout(queryTypeEnum
							.getQueryType(msg.arg1));
					break;
				default:
					break;
				}
			}
			return false;
		}
	});

	public void setOnQueryFromServerListener(
			OnQueryFromServerListener listener) {
		this.queryFromServerListener = listener;
	}

	public void queryProvinceFromServer() {
		queryFromServer(null, queryTypeEnum.PROCINCE);
	}

	public void queryCityFromServer(String provinceCode) {
		queryFromServer(provinceCode, queryTypeEnum.CITY);
	}

	public void queryCountyFromServer(String provinceCode, String cityCode) {
		// The county page is keyed by the two codes joined. For example, provinceCode "10" and
		// cityCode "01" give code "1001", which analysisCounty then stores as each County's city
		// code.
		queryFromServer(provinceCode + cityCode, queryTypeEnum.COUNTY);
	}

	/**
	 * Chooses the URL from code and type. A null or empty code, or the province type, selects the
	 * country-wide page; otherwise city or county selects its per-code page.
	 */
	private void queryFromServer(final String code, final queryTypeEnum type) {
		String address = null;
		if (!TextUtils.isEmpty(code)
				&& !type.getTypeName().toLowerCase().equals("province")) {
			if (type.getTypeName().toLowerCase().equals("city")) {
				address = "http://www.weather.com.cn/data/city3jdata/provshi/"
						+ code + ".html";
			} else if (type.getTypeName().toLowerCase().equals("county")) {
				address = "http://www.weather.com.cn/data/city3jdata/station/"
						+ code + ".html";
			}
		} else {
			address = "http://www.weather.com.cn/data/city3jdata/china.html";
		}

		// address stays null only if the type name matches none of the three branches, and then no
		// request or timeout is started.
		if (address != null) {
			HttpUtil.sendHttpRequest(address, true, new HttpCallbackListener() {

				@Override
				public void onFinish(String response) {
					Message msg = new Message();
					// This runs on HttpUtil's worker thread, so parsing happens off the Handler's
					// thread and only the finished list crosses over in msg.obj. An empty code
					// parses as provinces whatever type was asked.
					if (!TextUtils.isEmpty(code)) {
						if (type.getTypeName().toLowerCase().equals("city")) {
							msg.obj = analysisCity(code, response);
						} else if (type.getTypeName().toLowerCase()
								.equals("county")) {
							msg.obj = analysisCounty(code, response);
						}
					} else {
						msg.obj = analysisProvince(response);
					}
					// arg1 carries the type as 0, 1 or 2 so that handleMessage can rebuild it with
					// getQueryType.
					msg.arg1 = queryTypeEnum.getEnumPosition(type);
					msg.what = MSG_QUERY_FINISH;

					msgHandler.sendMessage(msg);
				}

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = MSG_QUERY_ERROR;
					msg.obj = e;
					msg.arg1 = queryTypeEnum.getEnumPosition(type);

					msgHandler.sendMessage(msg);
				}
			});

			// The delayed runnable posts MSG_QUERY_TIMEOUT only while isTimeout is true when it
			// runs, 16000 ms after the request is sent; an answer or error handled before then
			// clears it.
			isTimeout = true;
			// new Handler() binds to the calling thread's Looper, so queryFromServer must run on a
			// thread that has one.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isTimeout) {
						Message msg = new Message();
						msg.what = MSG_QUERY_TIMEOUT;
						msg.arg1 = queryTypeEnum.getEnumPosition(type);

						msgHandler.sendMessage(msg);
					}
				}
			}, 16000);
		}
	}

	/**
	 * 解析JSON格式的省信息
	 * 
	 */
	private List<Province> analysisProvince(String output) {
		try {
			JSONObject joProvince = new JSONObject(output);
			return analysisProvince(joProvince);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each key of the object is a province code and its string value is the name; ids count from 0
	 * in the order keys() yields them. An empty object gives null, and a JSONException on any key
	 * drops the whole partial list and also gives null.
	 */
	private List<Province> analysisProvince(JSONObject joProvince) {
		try {
			if (joProvince.length() > 0) {
				Iterator<String> itProvince = joProvince.keys();
				int id = 0;
				List<Province> provinceList = new ArrayList<Province>();
				while (itProvince.hasNext()) {
					Province province = new Province();
					province.setProvinceCode(itProvince.next());
					province.setProvinceName(joProvince.getString(province
							.getProvinceCode()));
					province.setId(id++);
					provinceList.add(province);
				}
				return provinceList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析JSON格式的城市信息
	 * 
	 */
	private List<City> analysisCity(String provinceCode, String output) {
		try {
			JSONObject joCity = new JSONObject(output);
			// Uses the same key-to-name layout as provinces, and every City also keeps the
			// provinceCode used in the request. An empty object or a JSON error returns null.
			if (joCity.length() > 0) {
				Iterator<String> itCity = joCity.keys();
				int id = 0;
				// 城市信息
				List<City> cityList = new ArrayList<City>();
				while (itCity.hasNext()) {
					City city = new City();
					city.setCityCode(itCity.next());
					city.setCityName(joCity.getString(city.getCityCode()));
					city.setProvinceCode(provinceCode);
					city.setId(id++);
					cityList.add(city);
				}
				return cityList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析JSON格式的县城信息
	 * 
	 */
	private List<County> analysisCounty(String cityCode, String output) {
		try {
			JSONObject joCounty = new JSONObject(output);
			if (joCounty.length() > 0) {
				Iterator<String> itCounty = joCounty.keys();
				int id = 0;
				// 县城信息
				List<County> countyList = new ArrayList<County>();
				while (itCounty.hasNext()) {
					County county = new County();
					// For this one city code only, key "02" is stored under code "16" with a fixed
					// name instead of the server's value. Every other key, and every key of other
					// cities, keeps the code and name from the response.
					if (cityCode.equals("1012602")) {
						String tempCountyCode = itCounty.next();
						if (tempCountyCode.equals("02")) {
							county.setCountyCode("16");
							county.setCountyName("播州区");
						} else {
							county.setCountyCode(tempCountyCode);
							county.setCountyName(joCounty.getString(county
									.getCountyCode()));
						}
					} else {
						county.setCountyCode(itCounty.next());
						county.setCountyName(joCounty.getString(county
								.getCountyCode()));
					}
					// cityCode here is the joined province-plus-city string built by
					// queryCountyFromServer.
					county.setCityCode(cityCode);
					county.setId(id++);
					countyList.add(county);
				}
				return countyList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询类型枚举：省/市/县
	 * 
	 */
	public enum queryTypeEnum {
		// 省
		PROCINCE("province"),
		// 市
		CITY("city"),
		// 县
		COUNTY("county");

		/**
		 * Lowercase name that queryFromServer compares against "province", "city" and "county".
		 */
		private String typeName;

		private queryTypeEnum(String type) {
			this.typeName = type;
		}

		public String getTypeName() {
			return typeName;
		}

		@Override
		public String toString() {
			return typeName;
		}

		/**
		 * Inverse of getEnumPosition: 0 is PROCINCE, 1 is CITY, and any other value, including
		 * negatives, maps to COUNTY.
		 */
		public static queryTypeEnum getQueryType(int pos) {
			if (pos == 0) {
				return queryTypeEnum.PROCINCE;
			} else if (pos == 1) {
				return queryTypeEnum.CITY;
			} else {
				return queryTypeEnum.COUNTY;
			}
		}

		/**
		 * Gives 0, 1 or 2 for the three constants. A null type falls to the last branch and also
		 * yields 0, which getQueryType reads as PROCINCE.
		 */
		public static int getEnumPosition(queryTypeEnum type) {
			if (type == queryTypeEnum.PROCINCE) {
				return 0;
			} else if (type == queryTypeEnum.CITY) {
				return 1;
			} else if (type == queryTypeEnum.COUNTY) {
				return 2;
			} else {
				return 0;
			}
		}
	}
}
