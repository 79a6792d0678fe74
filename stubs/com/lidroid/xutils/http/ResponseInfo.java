package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

/** Replacement for xUtils 2's ResponseInfo: the reply body (String) or the downloaded File. */
public class ResponseInfo<T> {
	public final T result;

	@SuppressWarnings("unchecked")
	public ResponseInfo(HttpURLConnection connection, Object result, boolean resultFromCache) {
		this.result = (T) result;
	}
}
