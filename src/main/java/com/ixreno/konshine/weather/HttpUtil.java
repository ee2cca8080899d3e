/*
 * Runs one HTTP request per call on a new background thread, reads the whole body into a string
 * and reports it, or any exception, through an HttpCallbackListener on that same thread. GET and
 * POST share the same 8000 ms connect and read timeouts, stream cleanup and callback handling;
 * sendHttpRequest only picks between them. Callers that touch UI must switch threads themselves,
 * as CityManage does with its Handler.
 */
package com.ixreno.konshine.weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 * 
 */
public class HttpUtil {
	/**
	 * 发送 HTTP GET 请求
	 * 
	 * @param address
	 *            服务器地址
	 * @param listener
	 *            HTTP请求回调监听
	 */
	public static void sendHttpGetRequest(final String address,
			final HttpCallbackListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
				InputStream in = null;
				BufferedReader br = null;
				try {
					URL url = new URL(address);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.setConnectTimeout(8000);
					httpConnection.setReadTimeout(8000);
					in = httpConnection.getInputStream();
					// The GET reply is decoded with the platform default charset.
					br = new BufferedReader(new InputStreamReader(in));
					StringBuilder response = new StringBuilder();
					String line = null;
					// readLine strips line breaks and lines are appended without separators, so a
					// multi-line body arrives joined into one line.
					while ((line = br.readLine()) != null) {
						response.append(line);
					}

					// An exception thrown inside listener.onFinish is caught below, so the
					// listener may receive onError after onFinish for the same request.
					if (listener != null) {
						listener.onFinish(response.toString());
					}
				} catch (Exception e) {
					// A malformed URL, a timeout, or a status code that makes getInputStream throw
					// all end up here.
					if (listener != null) {
						listener.onError(e);
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (br != null) {
							br.close();
						}
					} catch (Exception e) {

					}
					// Disconnect runs even when closing the streams failed, because it sits
					// outside the inner try.
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}

			}
		}).start();
	}

	/**
	 * 发送 HTTP POST 请求
	 * 
	 * @param address
	 *            服务器地址
	 * @param listener
	 *            HTTP请求回调监听
	 */
	public static void sendHttpPostRequest(final String address,
			final HttpCallbackListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedReader br = null;
				InputStream in = null;
				HttpURLConnection httpConnection = null;
				PrintWriter out = null;
				try {
					URL url = new URL(address);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setRequestMethod("POST");
					httpConnection.setConnectTimeout(8000);
					httpConnection.setReadTimeout(8000);
					httpConnection.setRequestProperty("accept", "*/*");
					httpConnection.setDoOutput(true);
					out = new PrintWriter(httpConnection.getOutputStream());
					// The request body is always the fixed form string version=v1.
					out.print("version=v1");
					out.flush();
					in = httpConnection.getInputStream();
					// Unlike GET, the reply here is decoded as UTF-8.
					br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					StringBuilder response = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						response.append(line);
					}

					if (listener != null) {
						listener.onFinish(response.toString());
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(e);
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (br != null) {
							br.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (Exception e) {

					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}

			}
		}).start();
	}

	/**
	 * 通用HTTP请求方法
	 * 
	 * @param isGet 是否为GET请求，否则为POST请求
	 */
	public static void sendHttpRequest(final String address,
			final boolean isGet, final HttpCallbackListener listener) {
		// CityManage always passes true, so its lookups use GET.
		if (isGet) {
			sendHttpGetRequest(address, listener);
		} else {
			sendHttpPostRequest(address, listener);
		}
	}

}
