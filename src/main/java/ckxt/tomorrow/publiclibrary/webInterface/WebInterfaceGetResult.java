/*
 * Base receiver for web-interface replies: it hides the shared loading indicator when a context
 * was given, copies an optional caller tag onto the result, and turns a not-logged-in failure into
 * a login broadcast before subclasses see it.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.common.LoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

public abstract class WebInterfaceGetResult {
	Object mInfo = null;

	Context mContext = null;

	public WebInterfaceGetResult(Context context) {
		mContext = context;
	}

	public WebInterfaceGetResult(Context context, Object info) {
		mContext = context;
		mInfo = info;
	}

	public void success(WebInterfaceResult result) {
		if (mContext != null) {
			LoadingDisplayHelper.singleton.forceHide();
		}
		if (mInfo != null)
			result.mInfo = mInfo;
		onSuccess(result);
	}

	public void failure(int code, String errInfo) {
		Log.e("WebInterfaceGetResult", code + ":" + errInfo);
		if (mContext != null) {
			LoadingDisplayHelper.singleton.forceHide();
		}
		// With a context, a not-logged-in code sends the login broadcast, adding the stored userid
		// when known, and returns, so onFailure is not called; without a context that code reaches
		// onFailure as usual.
		if (code == WebInterfaceCode.NotLoggedIn && mContext != null) {
			AccountEntity account = DataDictionary.singleton.getAccount();
			Intent intent = new Intent();
			intent.setAction(CKApplication.BROADCAST_LOGIN);
			if (account != null && account.userid != null) {
				intent.putExtra("userid", account.userid);
				mContext.sendBroadcast(intent);
			} else {
				mContext.sendBroadcast(new Intent(
						CKApplication.BROADCAST_LOGIN));
			}
			return;
		}
		onFailure(code, errInfo);
	}

	protected abstract void onSuccess(WebInterfaceResult result);

	protected abstract void onFailure(int code, String errInfo);

	public void start() {
		LoadingDisplayHelper.singleton.show(mContext);
	}

	public void loading(long count, long current) {
		Log.e("WebInterfaceGetResult", "loading" + current + ":" + count);
	}
}
