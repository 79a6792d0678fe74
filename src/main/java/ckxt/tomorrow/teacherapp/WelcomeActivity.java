package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ckxt.tomorrow.publiclibrary.common.DataDictionary;
import ckxt.tomorrow.publiclibrary.webInterface.BaseInfoInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;

/**
 * Launcher. Loads the platform's base info into DataDictionary under "BaseInfo", then opens the
 * intro on the first run (until IntroduceActivity clears isFirstIn) and the login screen after.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No context: this screen closes at once, so no loading dialog is tied to it.
		BaseInfoInterface.getBaseInfo(new WebInterfaceGetResult(null) {
			@Override
			protected void onSuccess(WebInterfaceResult result) {
				DataDictionary.singleton.putData("BaseInfo", result.resultObject);
			}

			@Override
			protected void onFailure(int code, String errInfo) {
			}
		});
		boolean firstIn = getSharedPreferences("ckxt_student_app_data", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true);
		Intent intent = new Intent(this, firstIn ? IntroduceActivity.class : LoginActivity.class);
		intent.putExtra("needLogin", true);
		startActivity(intent);
		finish();
	}
}
