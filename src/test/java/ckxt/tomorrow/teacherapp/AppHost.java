package ckxt.tomorrow.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import schoolplatform.SchoolPlatformServer;

/**
 * Plays Android for the app under Robolectric: starts the stand-in school platform server and
 * points the JVM's HTTP proxy at it, launches the launcher activity, starts every activity the app
 * asks for, finishes the ones that finish and hands results back to their callers.
 */
public class AppHost {
	public static SchoolPlatformServer platform;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Integer> mRequestCodes = new ArrayList<>();
	/** The activity on top when each was started: the one a result goes back to. */
	private final List<Activity> mCallers = new ArrayList<>();
	private Activity mLast;

	/** Starts the stand-in platform once per JVM and points the proxy setting at it. */
	public static SchoolPlatformServer startPlatform() throws Exception {
		if (platform == null) {
			platform = new SchoolPlatformServer(null);
			int port = platform.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("http.nonProxyHosts", "");
		}
		ToastMsg.setContext(null);
		// The app fixes its storage paths once per JVM (CKApplication's static block), a device's
		// storage stays put: keep it where those paths point, emptied for each test.
		File storage = new File(CKApplication.StoragePath).getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		delete(storage);
		CKApplication.makeSureStoragePathExist();
		return platform;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Launches WelcomeActivity as Android launches a launcher, then follows the app. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		mStack.add(Robolectric.buildActivity(WelcomeActivity.class, intent).setup());
		mRequestCodes.add(-1);
		mCallers.add(null);
		mLast = top();
		return settle();
	}

	/** Starts any activity the app asked for and drops finished ones; returns the top activity. */
	public Activity settle() {
		for (int round = 0; round < 50; round++) {
			idle();
			boolean changed = false;
			if (mLast != null) {
				// Every start, from any context, is recorded once in each list; take it from one.
				// The list hands out the newest first: take all, start them oldest first.
				List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
				for (ShadowActivity.IntentForResult f; (f = shadowOf(mLast).getNextStartedActivityForResult()) != null; ) {
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					starts.add(0, f);
				}
				for (ShadowActivity.IntentForResult forResult : starts) {
					if (forResult.intent.getComponent() != null) {
						start(forResult.intent, forResult.requestCode);
						changed = true;
					}
				}
			}
			for (int i = mStack.size() - 1; i >= 0; i--) {
				Activity a = mStack.get(i).get();
				if (a.isFinishing()) {
					ShadowActivity shadow = shadowOf(a);
					int code = mRequestCodes.get(i);
					Activity caller = mCallers.get(i);
					mStack.get(i).pause().stop().destroy();
					mStack.remove(i);
					mRequestCodes.remove(i);
					mCallers.remove(i);
					if (code >= 0 && mStack.stream().anyMatch(c -> c.get() == caller)) {
						shadowOf(caller).receiveResult(
								new Intent().setComponent(a.getComponentName()), shadow.getResultCode(),
								shadow.getResultIntent());
					}
					if (i == mStack.size() && i > 0) {
						mStack.get(i - 1).resume();
					}
					changed = true;
				}
			}
			if (!changed) break;
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause();
			mCallers.add(top());
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			mRequestCodes.add(requestCode);
			mLast = top();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Runs the main looper until the condition holds or the time is up; then settles. */
	public Activity waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			settle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return settle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views of the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Launcher → intro (first run) → login screen → logs in with the account; returns the next screen. */
	public Activity login(String user, String password) {
		Activity screen = launch();
		if (screen instanceof IntroduceActivity) {
			((IntroduceActivity) screen).mGuideBtn.performClick();
			screen = settle();
		}
		((EditText) screen.findViewById(R.id.edit_name)).setText(user);
		((EditText) screen.findViewById(R.id.edit_password)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		final Activity login = screen;
		return waitFor(() -> top() != login, 10000);
	}

	/**
	 * From the launcher to the console as teacher 13800000001 (groups 1 and 2), with the first
	 * run's what's-new prompt closed; the console's welcome screen is left on top.
	 */
	public InteractionMainActivity loginAsTeacher() {
		login("13800000001", "123456");
		Activity tip = waitFor(() -> top() instanceof NewVersionFunctionPromptsActivity, 10000);
		if (tip instanceof NewVersionFunctionPromptsActivity) {
			tip.findViewById(R.id.close).performClick();
			settle();
		}
		return find(InteractionMainActivity.class);
	}

	public <T extends Activity> T find(Class<T> cls) {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (cls.isInstance(mStack.get(i).get())) return cls.cast(mStack.get(i).get());
		}
		return null;
	}
}
