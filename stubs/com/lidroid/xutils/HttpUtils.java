package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for xUtils 2's HttpUtils (the library is not served by any registry). Requests go
 * through java.net.HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort settings apply.
 */
public class HttpUtils {
	private ExecutorService mPool = newPool(3);
	private int mTimeout = 15000;
	private int mSoTimeout = 15000;

	/** Pool threads are daemons, so pending requests never keep the process alive. */
	static ExecutorService newPool(int size) {
		return Executors.newFixedThreadPool(size, r -> {
			Thread t = new Thread(r, "xutils");
			t.setDaemon(true);
			return t;
		});
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		mPool.shutdown();
		mPool = newPool(size);
		return this;
	}

	/** Connect timeout in ms. */
	public HttpUtils configTimeout(int timeout) {
		mTimeout = timeout;
		return this;
	}

	/** Read timeout in ms. */
	public HttpUtils configSoTimeout(int timeout) {
		mSoTimeout = timeout;
		return this;
	}

	/** The reply body is delivered as a String in ResponseInfo.result. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, mTimeout, mSoTimeout, callBack);
		mPool.execute(handler);
		return handler;
	}

	/** GET with the query parameters; the body is saved to target, which becomes ResponseInfo.result. */
	public HttpHandler<File> download(String url, String target, RequestParams params, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, params, new File(target), mTimeout, mSoTimeout, callBack);
		mPool.execute(handler);
		return handler;
	}
}
