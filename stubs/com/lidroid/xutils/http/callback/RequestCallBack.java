package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Replacement for xUtils 2's RequestCallBack. Every method is called on the main thread. */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/** total is -1 when the length is unknown. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
