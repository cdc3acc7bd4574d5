/*
 * Builds Apache HTTP clients that give up after 20 seconds on connecting or on waiting for data,
 * and passes requests through to them.
 */
package com.as.ytb.downloader.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An HTTP client with connect and read timeouts.
 */
public class HttpClients {

	private final DefaultHttpClient client;

	private HttpClients(DefaultHttpClient client) {
		this.client = client;
	}

	/**
	 * Each call makes a new, separate client; both timeouts are in milliseconds.
	 */
	public static HttpClients create() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		return new HttpClients(new DefaultHttpClient(params));
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
