package ckxt.tomorrow.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import schoolplatform.SchoolPlatformServer;

/**
 * Plays Android for the app under Robolectric: starts the stand-in school platform server and
 * points the JVM's HTTP proxy at it, launches the launcher activity, starts every activity the app
 * asks for, finishes the ones that finish and hands results back to their callers.
 */
public class AppHost {
	public static SchoolPlatformServer platform;
	/** The FTP server's root folder (FtpTransferUtils' paths are relative to it). */
	public static File ftpRoot;
	private static int httpPort, ftpPort;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Integer> mRequestCodes = new ArrayList<>();
	private Activity mLast;

	/**
	 * Starts the stand-in platform and an FTP server once per Robolectric sandbox and points the
	 * proxy setting and the app's FTP setting (app.ftp.host/app.ftp.port) at them. The settings are
	 * JVM-wide, so each call points them back at this sandbox's servers.
	 */
	public static SchoolPlatformServer startPlatform() throws Exception {
		if (platform == null) {
			platform = new SchoolPlatformServer(null);
			httpPort = platform.start(0);
			// The school's FTP file server: Apache FtpServer on loopback, serving a temp folder.
			ftpRoot = Files.createTempDirectory("ftproot").toFile();
			BaseUser user = new BaseUser();
			user.setName("ftpuser");
			user.setPassword("YOUR_FTP_PASSWORD");
			user.setHomeDirectory(ftpRoot.getPath());
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			FtpServerFactory ftp = new FtpServerFactory();
			ftp.getUserManager().save(user);
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(0);
			ftp.addListener("default", listener.createListener());
			ftp.createServer().start();
			ftpPort = ftp.getListener("default").getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(httpPort));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("app.ftp.host", "127.0.0.1");
		System.setProperty("app.ftp.port", String.valueOf(ftpPort));
		ToastMsg.setContext(null);
		return platform;
	}

	/** Stops the platform, so that the next startPlatform() begins again from the data file. */
	public static void stopPlatform() {
		platform.stop();
		platform = null;
	}

	/**
	 * Makes bindService hand out the real service's binder (Robolectric otherwise connects with a
	 * null binder); call before launch. Returns the created service.
	 */
	public static <T extends Service> T bindService(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(new Intent()));
		return service;
	}

	/** Launches WelcomeActivity as Android launches a launcher, then follows the app. */
	public Activity launch() {
		provideServices();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		mStack.add(Robolectric.buildActivity(WelcomeActivity.class, intent).setup());
		mRequestCodes.add(-1);
		mLast = top();
		return settle();
	}

	/**
	 * From the launcher: leaves the first run's intro, logs in as the teacher 13800000001, closes
	 * the what's-new prompt and leaves the welcome screen with "prepare"; returns the main console.
	 */
	public Activity loginAsTeacher() {
		Activity screen = launch();
		if (screen instanceof IntroduceActivity) {
			((IntroduceActivity) screen).mGuideBtn.performClick();
			screen = settle();
		}
		((EditText) screen.findViewById(R.id.edit_name)).setText("13800000001");
		((EditText) screen.findViewById(R.id.edit_password)).setText("123456");
		screen.findViewById(R.id.btn_login).performClick();
		// The welcome screen and the what's-new prompt (after GetVersion) may stack in either order.
		boolean[] seen = new boolean[2];
		waitFor(() -> {
			Activity top = top();
			int k = top instanceof NewVersionFunctionPromptsActivity ? 0 : top instanceof InteractionWelcomeActivity ? 1 : -1;
			if (k >= 0 && !seen[k]) {
				seen[k] = true;
				top.findViewById(k == 0 ? R.id.close : R.id.btnPrepare).performClick();
			}
			return seen[0] && seen[1] && top instanceof InteractionMainActivity;
		}, 15000);
		return settle();
	}

	/** Starts any activity the app asked for and drops finished ones; returns the top activity. */
	public Activity settle() {
		for (int round = 0; round < 50; round++) {
			idle();
			boolean changed = false;
			if (mLast != null) {
				// Every start, from any context, is recorded once in each list; take it from one.
				ShadowActivity.IntentForResult forResult = shadowOf(mLast).getNextStartedActivityForResult();
				if (forResult != null) {
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
					mStack.get(i).pause().stop().destroy();
					mStack.remove(i);
					mRequestCodes.remove(i);
					if (code >= 0 && i > 0) {
						shadowOf(mStack.get(i - 1).get()).receiveResult(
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
	private final List<ServiceController<? extends Service>> mServices = new ArrayList<>();

	/**
	 * Plays the device's side of the app's install: the permissions it asks for are granted, and
	 * each declared service is created once, so every bindService of it gets the same instance.
	 */
	@SuppressWarnings("unchecked")
	private void provideServices() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
			for (ServiceInfo si : info.services) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(si.name);
				Intent intent = new Intent(app, cls);
				ServiceController<? extends Service> sc = Robolectric.buildService(cls, intent).create();
				mServices.add(sc);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
						sc.get().onBind(intent));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts an activity as the device starts it for another app or a shortcut, then follows the app. */
	public Activity open(Intent intent) {
		if (mServices.isEmpty()) provideServices();
		start(intent, -1);
		return settle();
	}

	/** The running instance of one of the app's services. */
	public <T extends Service> T service(Class<T> cls) {
		for (ServiceController<? extends Service> sc : mServices) {
			if (cls.isInstance(sc.get())) return cls.cast(sc.get());
		}
		return null;
	}

	/** Closes every screen (last first) and stops the services, freeing their ports. */
	public void close() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			mStack.get(i).get().finish();
			mStack.get(i).pause().stop().destroy();
		}
		mStack.clear();
		mRequestCodes.clear();
		for (ServiceController<? extends Service> sc : mServices) sc.destroy();
		mServices.clear();
		idle();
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

	/** The open activity of the given class, the newest first. */
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (cls.isInstance(mStack.get(i).get())) return cls.cast(mStack.get(i).get());
		}
		return null;
	}
	/** Plays the system's image picker: answers the request the activity has just made with the picture file. */
	public static void answerPicker(Activity activity, File picture) {
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
