package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The first login of a teacher opens the profile screen; saving it leads to the console. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFaceDetector.class)
public class ProfileTest {
	private final AppHost host = new AppHost();

	/** The account is no longer on its first login: later tests get a fresh platform. */
	@After
	public void tearDown() {
		AppHost.stopPlatform();
	}

	@Test
	public void firstLoginCompletesProfileThenGoesToConsole() throws Exception {
		AppHost.startPlatform();
		Activity profile = host.login("13800000002", "123456");
		assertTrue(profile instanceof TeacherInfoCompleteActivity);

		// Without a photo the screen asks to confirm the photo first, then finds empty fields.
		profile.findViewById(R.id.complete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("请填写所有信息", ShadowToast.getTextOfLatestToast());

		choose(profile, R.id.period_tv, "初中");
		choose(profile, R.id.subject_tv, "数学");
		choose(profile, R.id.jobtile_tv, "一级教师");

		pickPhoto(profile, false);
		assertEquals("照片未检测到人脸，请重新拍照", ShadowToast.getTextOfLatestToast());
		pickPhoto(profile, true);

		((EditText) profile.findViewById(R.id.telephone_ed)).setText("13900000002");
		((EditText) profile.findViewById(R.id.summary_ed)).setText("初中数学教师，喜欢在课堂上和学生一起动手探究问题。");
		profile.findViewById(R.id.complete_btn).performClick();
		host.waitFor(() -> host.find(InteractionMainActivity.class) != null, 10000);
		assertNotNull(host.find(InteractionMainActivity.class));
		assertNull(host.find(TeacherInfoCompleteActivity.class));

		// The photo went up with SaveImage; TeacherGuide got its id and the chosen ids.
		JSONObject image = null, guide = null;
		for (JSONObject e : AppHost.platform.events()) {
			if (e.getString("action").equals("SaveImage")) image = e;
			if (e.getString("action").equals("TeacherGuide")) guide = e;
		}
		assertEquals(0, image.getInt("code"));
		assertEquals("2/12/3", guide.getString("period") + "/" + guide.getString("subject") + "/" + guide.getString("jobtile"));
		assertTrue(guide.getString("headpic").matches("\\d+"));

		// The next login of the account goes straight to the console.
		AppHost again = new AppHost();
		again.login("13800000002", "123456");
		assertNotNull(again.find(InteractionMainActivity.class));
		assertNull(again.find(TeacherInfoCompleteActivity.class));
	}

	/** Opens the chooser of a label and picks the row with the given text. */
	private void choose(Activity profile, int label, String text) {
		profile.findViewById(label).performClick();
		Activity dialog = host.settle();
		ListView list = (ListView) dialog.findViewById(R.id.teacherinfo_complete_listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
		}
		host.settle();
		assertEquals(text, ((TextView) profile.findViewById(label)).getText().toString());
	}

	/** Taps the head image, picks "from the gallery" and answers the picker with a drawn picture. */
	private void pickPhoto(Activity profile, boolean face) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(90, 140, 200));
		if (face) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(240, 190, 160));
			canvas.drawOval(110, 60, 290, 340, paint);
			paint.setColor(Color.rgb(40, 30, 30));
			canvas.drawCircle(165, 170, 14, paint);
			canvas.drawCircle(235, 170, 14, paint);
		}
		File file = new File(profile.getCacheDir(), face + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		profile.findViewById(R.id.user_head_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.answerPicker(profile, file);
	}
}
