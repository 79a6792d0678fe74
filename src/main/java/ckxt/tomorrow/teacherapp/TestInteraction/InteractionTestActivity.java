/*
 * Shows a launcher screen with two buttons that open the interaction server test activity and the
 * client test activity. It keeps no state, and each click just starts the chosen activity.
 */
package ckxt.tomorrow.teacherapp.TestInteraction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ckxt.tomorrow.teacherapp.R;

public class InteractionTestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interaction_test);
		
		findViewById(R.id.btnServer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InteractionTestActivity.this, InteractionServerActivity.class));
			}
		});
		
		findViewById(R.id.btnClient).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(InteractionTestActivity.this, InteractionClientActivity.class));
			}
		});
	}
}
