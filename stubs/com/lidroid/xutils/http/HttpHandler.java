package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Replacement for xUtils 2's HttpHandler: runs one request on a pool thread with
 * HttpURLConnection and reports to the callback on the main thread.
 */
public class HttpHandler<T> implements Runnable {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod mMethod;
	private final String mUrl;
	private final RequestParams mParams;
	private final File mTarget;
	private final int mTimeout;
	private final int mSoTimeout;
	private final RequestCallBack<T> mCallBack;
	private long mLastLoading;

	/** A null target gives the body as a String, otherwise the body is saved to target. */
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			int timeout, int soTimeout, RequestCallBack<T> callBack) {
		mMethod = method;
		mUrl = url;
		mParams = params == null ? new RequestParams() : params;
		mTarget = target;
		mTimeout = timeout;
		mSoTimeout = soTimeout;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		mMain.post(() -> mCallBack.onStart());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlWithQuery()).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mSoTimeout);
			conn.setRequestMethod(mMethod.name());
			if (mMethod == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (mParams.fileParams.isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(0);
					conn.getOutputStream().close();
				} else {
					writeMultipart(conn);
				}
			}
			final int code = conn.getResponseCode();
			if (code >= 300) {
				final String msg = conn.getResponseMessage();
				mMain.post(() -> mCallBack.onFailure(new HttpException(code, msg, null), msg));
				return;
			}
			Object result;
			InputStream in = conn.getInputStream();
			if (mTarget == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, -1, 0, false, false);
				result = out.toString("UTF-8");
			} else {
				if (mTarget.getParentFile() != null) {
					mTarget.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(mTarget);
				copy(in, out, conn.getContentLengthLong(), 0, false, true);
				out.close();
				result = mTarget;
			}
			in.close();
			final ResponseInfo<T> info = new ResponseInfo<T>(conn, result, false);
			mMain.post(() -> mCallBack.onSuccess(info));
		} catch (IOException e) {
			// a refused connection reads to callers as HttpClient's HttpHostConnectException
			final IOException err = e instanceof ConnectException ? new HttpHostConnectException(e, null) : e;
			mMain.post(() -> mCallBack.onFailure(new HttpException(0, err.getMessage(), err), err.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The query parameters, UTF-8 url-encoded, after "?" (or "&" when the URL has a query). */
	private String urlWithQuery() throws IOException {
		StringBuilder sb = new StringBuilder(mUrl);
		char sep = mUrl.contains("?") ? '&' : '?';
		for (NameValuePair p : mParams.getQueryStringParams()) {
			sb.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			sep = '&';
		}
		return sb.toString();
	}

	/** multipart/form-data with one part per file; upload progress goes to onLoading. */
	private void writeMultipart(HttpURLConnection conn) throws IOException {
		String boundary = "----xutils" + System.nanoTime();
		List<byte[]> heads = new ArrayList<byte[]>();
		long total = 0;
		for (Map.Entry<String, File> e : mParams.fileParams.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			heads.add(head);
			total += head.length + e.getValue().length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		total += tail.length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long done = 0;
		int i = 0;
		for (File file : mParams.fileParams.values()) {
			byte[] head = heads.get(i++);
			out.write(head);
			InputStream in = new FileInputStream(file);
			done = copy(in, out, total, done + head.length, true, true);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
			done += 2;
		}
		out.write(tail);
		out.close();
		loading(total, total, true);
	}

	private long copy(InputStream in, OutputStream out, long total, long done, boolean uploading, boolean report) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (report) {
				loading(total, done, uploading);
			}
		}
		return done;
	}

	/** At most one progress report each 200 ms, plus the last one. */
	private void loading(final long total, final long current, final boolean uploading) {
		long now = System.currentTimeMillis();
		if (current != total && now - mLastLoading < 200) {
			return;
		}
		mLastLoading = now;
		mMain.post(() -> mCallBack.onLoading(total, current, uploading));
	}
}
