package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

/** Replacement for xUtils 2's Downloader: BitmapUtils fetches every image through one. */
public abstract class Downloader {
	/**
	 * Writes the image bytes to outputStream (runs on a pool thread). Returns the expiry time,
	 * or a negative value on failure.
	 */
	public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

	/** 30 days. */
	public long getDefaultExpiry() {
		return 1000L * 60 * 60 * 24 * 30;
	}
}
