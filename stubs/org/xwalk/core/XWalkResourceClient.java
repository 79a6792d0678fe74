package org.xwalk.core;

/** Stand-in for Crosswalk's XWalkResourceClient: told when a page load finishes. */
public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}
}
