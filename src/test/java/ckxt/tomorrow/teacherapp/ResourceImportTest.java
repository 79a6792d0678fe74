/*
 * Drives the resource import list of the teacher console against the simulated platform. setUp
 * logs in, taps the prepare button and notes external storage, where every test writes its files.
 * Resources either go up directly through ResourceInterface or are picked from storage in the
 * import screen's file dialog. Rows are read by rebuilding each adapter view, and opened resources
 * are checked as the first child of the console's source area, a ShowPptView or ShowHtmlView. The
 * find helper searches view trees by type, so dialogs and web views are located without ids.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ckxt.tomorrow.publiclibrary.common.InputConfirmLoadingDisplayHelper;
import ckxt.tomorrow.publiclibrary.interaction.InteractionSourceLayout;
import ckxt.tomorrow.publiclibrary.webInterface.ResourceInterface;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceGetResult;
import ckxt.tomorrow.publiclibrary.webInterface.WebInterfaceResult;
import ckxt.tomorrow.teacherapp.common.DataSharedPreferencesUtil;
import ckxt.tomorrow.teacherapp.common.ShowHtmlView;
import ckxt.tomorrow.teacherapp.common.ShowPptView;
import org.xwalk.core.XWalkView;

/** Teaching material, from the app's start: the console's menu opens the import list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceImportTest {
	private final AppHost host = new AppHost();
	private Activity console;
	private File storage;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		console = host.loginAsTeacher();
		host.top().findViewById(R.id.btnPrepare).performClick();
		host.settle();
		// Test files are written here; pick browses the same tree in the file dialog.
		storage = Environment.getExternalStorageDirectory();
	}

	/** List, page on pull up and delete by long press. */
	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void listPagesAndDeletes() throws Exception {
		// Ten uploads fill one page; the newest comes first, so page10.txt is row 0.
		for (int i = 1; i <= 10; i++) upload("page" + i + ".txt");
		Activity list = openImport();
		assertEquals(10, names(list).size());
		assertEquals("page10.txt", names(list).get(0));

		pullUp(list);
		host.waitFor(() -> names(list).size() > 10, 5000);
		// This resource is not uploaded by the test, so its presence shows that a second page came
		// from the platform.
		assertTrue(names(list).contains("勾股定理.html"));

		ListView lv = listView(list);
		int pos = names(list).indexOf("page3.txt");
		// Selecting the row scrolls it on screen, so a child view exists at its position minus the
		// first visible one.
		lv.setSelection(pos);
		AppHost.idle();
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Requiring page4.txt to remain shows the list reloaded after removing only the one row.
		host.waitFor(() -> !names(list).contains("page3.txt") && names(list).contains("page4.txt"), 5000);
		assertFalse(names(list).contains("page3.txt"));
	}

	/**
	 * Picking: a file over 100 MB is refused; a .pptx goes to the confirm screen, where the grade
	 * chooser (titled 年级) is used, and is uploaded with progress into the list; a local .html
	 * opens in the console at once.
	 */
	@Test
	public void pickConfirmUploadAppearsInList() throws Exception {
		File dir = new File(storage, "课件");
		dir.mkdirs();
		try (RandomAccessFile big = new RandomAccessFile(new File(dir, "big.mp4"), "rw")) {
			// Setting the length gives a 101 MB file without writing its content, just over the
			// 100 MB limit.
			big.setLength(101L * 1024 * 1024);
		}
		// 200000 zero bytes: under the limit.
		Files.write(new File(dir, "lesson.pptx").toPath(), new byte[200000]);
		Files.write(new File(dir, "intro.html").toPath(), "<html></html>".getBytes());
		Activity list = openImport();

		pick(list, "课件", "big.mp4");
		assertEquals("本地上传文件大小不能大于100M", shadowMessage());
		// The refusal keeps the import list on top.
		assertSame(list, host.settle());

		pick(list, "课件", "lesson.pptx");
		Activity confirm = host.settle();
		assertTrue(confirm instanceof InteractionInputConfirmActivity);
		assertEquals("lesson.pptx", text(confirm, R.id.file_name));
		assertEquals("初中", text(confirm, R.id.period_name));
		assertEquals("数学", text(confirm, R.id.subject_name));
		confirm.findViewById(R.id.class_name).performClick();
		Activity chooser = host.settle();
		assertEquals("年级", text(chooser, R.id.teacherinfo_complete_name));
		ListView choices = chooser.findViewById(R.id.teacherinfo_complete_listview);
		int eighth = 1; // 七年级, 八年级, 九年级
		// Position 1 is picked without a row view; the list order is given in the comment above.
		choices.performItemClick(null, eighth, 0);
		assertSame(confirm, host.settle());
		assertEquals("八年级", text(confirm, R.id.class_name));

		confirm.findViewById(R.id.btnConfirm).performClick();
		// The progress dialog is taken before the upload ends, so its last text can still be read
		// afterwards.
		Dialog progress = InputConfirmLoadingDisplayHelper.singleton.mDialog;
		host.waitFor(() -> host.top() == list && names(list).contains("lesson.pptx"), 10000);
		assertTrue(((TextView) progress.findViewById(R.id.text_info)).getText().toString().contains("已上传100%"));
		assertEquals("lesson.pptx", names(list).get(0));
		// The newest UploadResource event records the grade and subject sent for the picked file.
		JSONObject up = lastEvent("UploadResource");
		assertEquals("8", up.getString("grade"));
		assertEquals("12", up.getString("subject"));

		pick(list, "课件", "intro.html");
		// A local .html is not uploaded: the console shows it at once, from its file path, in a
		// ShowPptView.
		assertSame(console, host.settle());
		ShowPptView ppt = (ShowPptView) source();
		assertEquals("file://" + new File(dir, "intro.html").getPath(), webView(ppt).getUrl());
	}

	/**
	 * An uploaded PPT opens in ShowPptView (pages from its script interface, ink layer, capture,
	 * auto-push toggle kept apart from the sound toggle); any other resource opens in ShowHtmlView.
	 */
	@Test
	public void opensPptAndHtmlInConsole() throws Exception {
		upload("几何.pptx");
		Activity list = openImport();
		tapRow(list, "几何.pptx");
		assertSame(console, host.settle());
		ShowPptView ppt = (ShowPptView) source();
		host.waitFor(() -> webView(ppt).getUrl() != null, 5000);
		assertTrue(webView(ppt).getUrl().contains(".pptx"));

		// The script interface is registered as "JsTest"; calling it directly stands in for the
		// page reporting 5 pages with page 2 shown.
		ShowPptView.JSObject js = (ShowPptView.JSObject) webView(ppt).getJavascriptInterface("JsTest");
		js.JsTotal("5");
		js.JsCurrent("2");
		host.waitFor(() -> text(ppt, R.id.show_ppt_currentPage).equals("2/5"), 3000);
		assertEquals("2/5", text(ppt, R.id.show_ppt_currentPage));

		// Ink drawn on the plate is part of the capture that push screen and questions send.
		ppt.findViewById(R.id.show_ppt_pen).performClick();
		View plate = ppt.findViewById(R.id.show_ppt_tipPlateView);
		host.waitFor(() -> plate.getHeight() > 0, 2000);
		long t = SystemClock.uptimeMillis();
		// Draws a line along y=100 from x=100 to x=300, so the pixel (200, 100) lies on it.
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int x = 110; x <= 300; x += 10) {
			plate.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 100, 0));
		File png = new File(storage, "capture.png");
		boolean[] saved = new boolean[1];
		// Saving completes asynchronously; the flag array lets the listener report success to the
		// wait.
		ppt.saveImageToFile(png.getPath(), new InteractionSourceLayout.SaveImageResultListener() {
			public void onSuccess() {
				saved[0] = true;
			}

			public void onFailed(String msg) {
			}
		});
		host.waitFor(() -> saved[0], 3000);
		assertEquals(Color.RED, decode(png).getPixel(200, 100));

		// Auto push starts on; turning it off must leave the countdown sound on.
		ppt.findViewById(R.id.push_ppt_ToggleButton).performClick();
		// The toggle turns auto push off in preferences; the countdown sound setting must still
		// read true.
		assertFalse(DataSharedPreferencesUtil.getPushScreenState(console));
		assertTrue(DataSharedPreferencesUtil.getPromptWarningState(console));

		list = openImport();
		tapRow(list, "勾股定理.html");
		assertSame(console, host.settle());
		ShowHtmlView html = (ShowHtmlView) source();
		host.waitFor(() -> webView(html).getUrl() != null, 5000);
		// The web view's URL holds the URL-encoded file name followed by an id query.
		assertTrue(webView(html).getUrl().contains(URLEncoder.encode("勾股定理.html", "UTF-8") + "?id="));
	}

	// ---- helpers

	private Activity openImport() {
		console.findViewById(R.id.btnMenu).performClick();
		// The input button is in the console's menu, so the menu has to open first.
		console.findViewById(R.id.btnInput).performClick();
		Activity list = host.settle();
		assertTrue(list instanceof InteractionInputDialogActivity);
		// Waits until the first page of rows has loaded.
		host.waitFor(() -> names(list).size() > 0, 5000);
		return list;
	}

	private void upload(String name) throws Exception {
		File f = new File(storage, name);
		// Each file's content is its own name in UTF-8; it is uploaded with grade 8 and subject
		// 12.
		Files.write(f.toPath(), name.getBytes("UTF-8"));
		boolean[] done = new boolean[1];
		ResourceInterface.uploadResource(f.getPath(), "8", "12", name, new WebInterfaceGetResult(null) {
			protected void onSuccess(WebInterfaceResult result) {
				done[0] = true;
			}

			protected void onFailure(int code, String errInfo) {
			}
		});
		host.waitFor(() -> done[0], 5000);
		assertTrue(done[0]);
	}

	private static ListView listView(Activity list) {
		// The PullToRefreshListView wraps the real ListView that holds the adapter and item
		// listeners.
		return ((PullToRefreshListView) list.findViewById(R.id.input_listview)).getRefreshableView();
	}

	/** The names of the list's rows by list position (null for a position that is no resource). */
	private static List<String> names(Activity list) {
		ListView lv = listView(list);
		ListAdapter a = lv.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is built fresh with no recycled view, so rows off screen are read as well.
			TextView name = a.getView(i, null, lv).findViewById(R.id.tv_input_name);
			out.add(name == null ? null : name.getText().toString());
		}
		return out;
	}

	private void tapRow(Activity list, String name) {
		ListView lv = listView(list);
		int pos = names(list).indexOf(name);
		lv.setSelection(pos);
		AppHost.idle();
		// As with deletion, the row is scrolled on screen first so that a child view exists to
		// pass with the click.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, 0);
	}

	/** Drags the list up from its last row, as a finger pulling up for the next page. */
	private void pullUp(Activity list) {
		ListView lv = listView(list);
		lv.setSelection(lv.getCount() - 1);
		// A condition that never holds just lets 300 ms pass after the scroll.
		host.waitFor(() -> false, 300);
		View ptr = list.findViewById(R.id.input_listview);
		long t = SystemClock.uptimeMillis();
		// Presses 5 px above the bottom, moves up 20 px per step for 20 steps, and lifts 400 px
		// above the start.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 5;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Opens the file dialog and taps the entries with these names, one level after another. */
	private void pick(Activity list, String... entries) {
		list.findViewById(R.id.btn_dialog_input).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView files = find(dialog.getWindow().getDecorView(), ListView.class);
		for (String entry : entries) {
			int pos = -1;
			for (int i = 0; i < files.getCount(); i++) {
				// The last row with the name is kept; each tap enters that folder or picks that
				// file.
				if (entry.equals(files.getItemAtPosition(i))) pos = i;
			}
			assertTrue(entry, pos >= 0);
			files.performItemClick(null, pos, 0);
		}
	}

	private static String shadowMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Reads the standard message view of the latest dialog, which is where the size refusal
		// text appears.
		return text(d.getWindow().getDecorView(), android.R.id.message);
	}

	private static android.graphics.Bitmap decode(File png) throws Exception {
		byte[] b = Files.readAllBytes(png.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	private InteractionSourceLayout source() {
		ViewGroup parent = console.findViewById(R.id.sourceParent);
		// The console shows the opened resource as the first child of its source area.
		return (InteractionSourceLayout) parent.getChildAt(0);
	}

	private static XWalkView webView(View source) {
		return find(source, XWalkView.class);
	}

	private JSONObject lastEvent(String action) throws Exception {
		JSONObject last = null;
		for (JSONObject e : AppHost.platform.events()) {
			if (action.equals(e.getString("action"))) last = e;
		}
		return last;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first search in child order; returns the first match or null when the tree has
		// none.
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}
}
