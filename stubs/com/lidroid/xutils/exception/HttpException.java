package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's HttpException. The code is the HTTP status for a bad reply, 0 when
 * the request failed with an I/O error (then the cause is that error).
 */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
