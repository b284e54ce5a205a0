package com.fz.ilucky.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP clients for HttpHelper: one shared client with 20 s timeouts, or a new one with others.
 * The pooled connection manager lets several requests run at once.
 */
public class CustomerHttpClient {

	private static final int TIMEOUT = 20000;

	private static HttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			client = getHttpClientWhitTimeOut(TIMEOUT);
		}
		return client;
	}

	public static HttpClient getHttpClientWhitTimeOut(int timeout) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
		manager.setDefaultMaxPerRoute(10);
		return new DefaultHttpClient(manager, params);
	}
}
