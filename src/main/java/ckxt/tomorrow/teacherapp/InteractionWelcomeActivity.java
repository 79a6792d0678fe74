/*
 * Greets the teacher with two buttons and reports the choice to the caller. "Start class" finishes
 * with RESULT_OK and an activityType extra of "1", while "prepare" just finishes without setting a
 * result.
 */
package ckxt.tomorrow.teacherapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InteractionWelcomeActivity extends InteractionActivityBase implements View.OnClickListener {
	@Override
	@SuppressWarnings("unused")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_welcome);
		initView();
	}

	//初始化界面
	private void initView() {
		findViewById(R.id.btnStart).setOnClickListener(this);
		findViewById(R.id.btnPrepare).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnStart://开始上课
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String str = "1";
				// activityType is stored as the string "1", not an int, so the caller has to read
				// it with getString.
				bundle.putString("activityType", str);
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
				break;
			case R.id.btnPrepare://准备授课
				finish();
				break;
		}
	}
}
