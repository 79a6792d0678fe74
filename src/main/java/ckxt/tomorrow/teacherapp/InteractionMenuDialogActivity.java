/*
 * Small menu dialog with three buttons. Picture and local input return RESULT_OK with an
 * "inputMess" extra of "pic" or "local" and close.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class InteractionMenuDialogActivity extends InteractionActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interaction_menu_input);
		findViewById(R.id.menu_input_pic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("inputMess", "pic");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.menu_input_local).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("inputMess", "local");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.menu_input_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The save button only shows a toast and closes without setting a result, so the
				// caller receives no "inputMess" choice.
				Toast.makeText(getBaseContext(), "暂时不支持云存储呢", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
