package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replacement for xUtils 2's RequestParams: query string parameters (added to the URL) and file
 * body parameters (sent as multipart/form-data).
 */
public class RequestParams {
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	/** In the order added; each prints as "name=value". */
	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
