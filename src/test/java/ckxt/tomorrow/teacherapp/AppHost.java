package ckxt.tomorrow.teacherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.interaction.InteractionServerService;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.InteractionMsgBase;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.LockScreenMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.WelcomeToJoinMsg;
import ckxt.tomorrow.publiclibrary.interaction.simulator.InteractionClientSimulator;
import ckxt.tomorrow.publiclibrary.interaction.tcpip.TcpReceiveListener;

import schoolplatform.SchoolPlatformServer;

/**
 * Plays Android for the app under Robolectric: starts the stand-in school platform server and
 * points the JVM's HTTP proxy at it, launches the launcher activity, starts every activity the app
 * asks for, finishes the ones that finish and hands results back to their callers.
 */
public class AppHost {
	public static SchoolPlatformServer platform;
	/** With -Dapp.shots=DIR, each screen the host shows is written there as NNN_Activity.png, in its last state. */
	private static final String SHOTS = System.getProperty("app.shots");
	private static int sShot;
	private static Activity sShotScreen;
	/** The FTP server's root folder (FtpTransferUtils' paths are relative to it). */
	public static File ftpRoot;
	private static int httpPort, ftpPort;

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Integer> mRequestCodes = new ArrayList<>();
	/** The activity on top when each was started: the one a result goes back to. */
	private final List<Activity> mCallers = new ArrayList<>();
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
		// The app fixes its storage paths once per JVM (CKApplication's static block), a device's
		// storage stays put: keep it where those paths point, emptied for each test.
		File storage = new File(CKApplication.StoragePath).getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		delete(storage);
		CKApplication.makeSureStoragePathExist();
		return platform;
	}

	/** Stops the platform, so that the next startPlatform() begins again from the data file. */
	public static void stopPlatform() {
		platform.stop();
		platform = null;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Launches WelcomeActivity as Android launches a launcher, then follows the app. */
	public Activity launch() {
		provideServices();
		// A fresh device: no class session files left by an earlier run (their paths are fixed per JVM).
		new File(CKApplication.HdktFilePath).delete();
		new File(CKApplication.HdktTimeFilePath).delete();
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
			showTask();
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
					// Only the top one is resumed; those below were paused when covered.
					if (i == mStack.size() - 1) mStack.get(i).pause();
					mStack.get(i).stop().destroy();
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
		if (SHOTS != null && top() != null) {
			if (top() != sShotScreen) {
				sShot++;
				sShotScreen = top();
			}
			try {
				screenshot(top(), new File(SHOTS, String.format("%03d_%s.png", sShot, top().getClass().getSimpleName())));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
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

	/** What ActivityManager tells of the running tasks: the app's one task with its stack. */
	private void showTask() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!mStack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = mStack.get(0).get().getComponentName();
			task.topActivity = top().getComponentName();
			task.numActivities = mStack.size();
			tasks.add(task);
		}
		shadowOf(am).setTasks(tasks);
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

	/** How many service connections the app's screens hold bound. */
	public static int bound() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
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
	private final List<Student> mStudents = new ArrayList<>();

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
			// On a device unbinding does not call onServiceDisconnected (only a dying service does).
			shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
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

	/** The running instance of one of the app's services. */
	public <T extends Service> T service(Class<T> cls) {
		for (ServiceController<? extends Service> sc : mServices) {
			if (cls.isInstance(sc.get())) return cls.cast(sc.get());
		}
		return null;
	}

	/** Closes every screen (last first) and stops the services, freeing their ports. */
	public void close() {
		for (Student s : mStudents) s.sim.leaveInteraction();
		for (int i = mStack.size() - 1; i >= 0; i--) {
			mStack.get(i).get().finish();
			// Only the top one is resumed; the others were paused when the next one started.
			if (i == mStack.size() - 1) mStack.get(i).pause();
			mStack.get(i).stop().destroy();
		}
		mStack.clear();
		mRequestCodes.clear();
		mCallers.clear();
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

	/**
	 * From the launcher to the console as teacher 13800000001 (groups 1 and 2), with the first
	 * run's what's-new prompt closed; the console's welcome screen is left on top.
	 */
	public InteractionMainActivity loginAsTeacher() {
		login("13800000001", "123456");
		// The prompt comes on a new version until it has been seen once.
		SharedPreferences seen = RuntimeEnvironment.getApplication().getSharedPreferences("ckxt_teacher_app_data", Context.MODE_PRIVATE);
		Activity tip = waitFor(() -> !seen.getBoolean("isFirstInTipNewVersion", true), 10000);
		if (tip instanceof NewVersionFunctionPromptsActivity) {
			tip.findViewById(R.id.close).performClick();
			settle();
		}
		return find(InteractionMainActivity.class);
	}

	/**
	 * On the console with its welcome screen on top: "start class", picks the group in the group
	 * list, waits until the class is open, then lets the given students join over 127.0.0.1 and
	 * waits until they are all online and have got the welcome and the class's lock (the screens
	 * are locked when a class starts).
	 */
	public List<Student> startClass(String groupId, int... studentIds) {
		InteractionMainActivity console = find(InteractionMainActivity.class);
		top().findViewById(R.id.btnStart).performClick();
		Activity start = waitFor(() -> top() instanceof InteractionStartActivity
				&& ((GridView) top().findViewById(R.id.gridview)).getCount() > 0, 10000);
		GridView grid = (GridView) start.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.itemname)).getText().toString()
					.equals(groupName(groupId))) {
				grid.performItemClick(cell, i, i);
			}
		}
		waitFor(() -> top() == console && console.findViewById(R.id.btnClose).getVisibility() == View.VISIBLE, 10000);
		if (console.findViewById(R.id.btnClose).getVisibility() != View.VISIBLE) {
			throw new IllegalStateException("the class did not start: " + ShadowToast.getTextOfLatestToast());
		}
		List<Student> students = new ArrayList<>();
		for (int id : studentIds) students.add(join(id));
		InteractionServerService server = service(InteractionServerService.class);
		// Joined when online and the welcome and the class's lock have reached the tablet.
		waitFor(() -> server.getOnlineMemberTotal() == studentIds.length && students.stream().allMatch(
				st -> st.last(WelcomeToJoinMsg.class) != null && st.last(LockScreenMsg.class) != null), 10000);
		return students;
	}

	/** A student tablet with the given id joins the class at 127.0.0.1 (TCP 18000). */
	public Student join(int id) {
		Student s = new Student(id);
		s.sim.joinInteraction("127.0.0.1");
		mStudents.add(s);
		return s;
	}

	/** Starts an activity as the device starts it for another app or a shortcut, then follows the app. */
	public Activity open(Intent intent) {
		if (mServices.isEmpty()) provideServices();
		start(intent, -1);
		return settle();
	}

	/** Starts the app's launcher entry with the given label as the launcher starts it, then follows the app. */
	public Activity launch(String label) {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo entry : pm.queryIntentActivities(new Intent(main).setPackage(app.getPackageName()), 0)) {
			if (label.equals(entry.loadLabel(pm).toString())) {
				return open(main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
			}
		}
		throw new IllegalStateException("no launcher entry " + label);
	}

	/** A group's name as the stand-in platform has it. */
	private static String groupName(String groupId) {
		try {
			JSONArray groups = new JSONObject(new String(SchoolPlatformServer.class
					.getResourceAsStream("platform-data.json").readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				if (groups.getJSONObject(i).getString("id").equals(groupId)) return groups.getJSONObject(i).getString("name");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** The open activity of the given class, the newest first. */
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (cls.isInstance(mStack.get(i).get())) return cls.cast(mStack.get(i).get());
		}
		return null;
	}

	/** A student tablet: the project's InteractionClientSimulator, with every message it receives kept. */
	public static class Student {
		public final InteractionClientSimulator sim;
		public final List<InteractionMsgBase> received = new CopyOnWriteArrayList<>();

		public Student(int id) {
			sim = new InteractionClientSimulator(id);
			try {
				Field f = InteractionClientSimulator.class.getDeclaredField("mTcpReceiveListener");
				f.setAccessible(true);
				TcpReceiveListener app = (TcpReceiveListener) f.get(sim);
				f.set(sim, (TcpReceiveListener) (socket, packet) -> {
					if (packet != null && packet.msg instanceof InteractionMsgBase) received.add((InteractionMsgBase) packet.msg);
					app.onReceive(socket, packet);
				});
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The last received message of the type, or null. */
		public <T extends InteractionMsgBase> T last(Class<T> type) {
			T found = null;
			for (InteractionMsgBase m : received) if (type.isInstance(m)) found = type.cast(m);
			return found;
		}
	}

	/** Plays the system's image picker: answers the request the activity has just made with the picture file. */
	public static void answerPicker(Activity activity, File picture) {
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
