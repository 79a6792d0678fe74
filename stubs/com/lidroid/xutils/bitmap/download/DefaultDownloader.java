package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Replacement for xUtils 2's DefaultDownloader: fetches the image over HTTP. */
public class DefaultDownloader extends Downloader {
	@Override
	public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
		if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
			return -1;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() >= 300) {
				return -1;
			}
			long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				if (task.isCancelled()) {
					in.close();
					return -1;
				}
				outputStream.write(buf, 0, n);
				done += n;
				task.updateProgress(total, done);
			}
			in.close();
			outputStream.flush();
			return System.currentTimeMillis() + getDefaultExpiry();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
