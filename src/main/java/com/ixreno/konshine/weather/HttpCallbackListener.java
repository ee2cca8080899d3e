/*
 * Callback pair through which HttpUtil reports a response body or a failure.
 */
package com.ixreno.konshine.weather;

/**
 * 网络请求异步回调接口
 * 
 */
public interface HttpCallbackListener {
	void onFinish(String response);

	void onError(Exception e);
}
