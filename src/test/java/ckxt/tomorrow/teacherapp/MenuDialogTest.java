/*
 * Opens the input-source menu once per choice from the same explicit intent. choose taps a button,
 * requires the menu to be finishing with RESULT_OK, and returns the result intent, whose
 * "inputMess" extra names the source picked. The cloud-storage button instead leaves the result
 * code at RESULT_CANCELED and shows a toast.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The input-source menu hands back the source picked, and nothing for cloud storage. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {
	@Test
	public void returnsTheChoice() {
		AppHost host = new AppHost();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractionMenuDialogActivity.class);
		assertEquals("pic", choose(host.open(intent), R.id.menu_input_pic).getStringExtra("inputMess"));
		assertEquals("local", choose(host.open(intent), R.id.menu_input_local).getStringExtra("inputMess"));

		Activity menu = host.open(intent);
		menu.findViewById(R.id.menu_input_save).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
		assertEquals("暂时不支持云存储呢", ShadowToast.getTextOfLatestToast());
	}

	private static Intent choose(Activity menu, int button) {
		menu.findViewById(button).performClick();
		assertEquals(true, menu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		return shadowOf(menu).getResultIntent();
	}
}
