/*
 * Tests the console's whiteboard by sending touch events to the window, as a finger would, and
 * reading pixels straight from the board's layer bitmaps. Each test logs in as a teacher and takes
 * the SlateView. The drawing and pages tests leave the welcome screen through prepare(), while the
 * annotation test starts a class instead. board() turns window points into layer points through
 * the slate's position in the window, and pick() changes tool settings through the long-press
 * screen. Native graphics mode makes the bitmaps hold real pixels for these checks.
 */
package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.DataSharedPreferencesPublicUtil;
import ckxt.tomorrow.whiteboard.Canvas.SelectableCanvas;
import ckxt.tomorrow.whiteboard.SlateView;

/** Teaching on the console's whiteboard and on the annotation layer, touched through the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {
	AppHost host = new AppHost();
	InteractionMainActivity main;
	SlateView slate;

	@Before
	public void setUp() throws Exception {
		AppHost.startPlatform();
		main = host.loginAsTeacher();
		slate = main.findViewById(R.id.slateView);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Leaves the welcome screen with "prepare", to the whiteboard without a class. */
	void prepare() {
		host.top().findViewById(R.id.btnPrepare).performClick();
		// settle lets the switch to the whiteboard finish before any touch is sent.
		host.settle();
	}

	/** A finger stroke through the given window points (x, y, x, y, ...). */
	void touch(float pressure, float... xy) {
		long t = SystemClock.uptimeMillis();
		// Each (x, y) pair becomes one event. The first pair is DOWN, the last pair is UP and the
		// pairs between are MOVE, all sharing one down time. Because i steps by 2, event times are
		// 20 ms apart: four points give DOWN at t, MOVE at t+20 and t+40, and UP at t+60. A single
		// point sends only DOWN.
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Sending the event to the decor view passes it through the whole view tree, so any
			// layer above the slate gets it first.
			main.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], pressure, 1f, 0, 1f, 1f, 0, 0));
		}
		AppHost.idle();
	}

	/** The pixel of a board layer (0 pictures and text, 1 strokes) under a window point. */
	int board(int layer, int x, int y) {
		int[] at = new int[2];
		slate.getLocationInWindow(at);
		// The main and edit layer pixels are ORed, so a mark on either layer shows; a result of 0
		// means both layers are fully transparent there.
		return slate.getCanvasList().get(layer).getMainLayer().getBitmap().getPixel(x - at[0], y - at[1])
				| slate.getCanvasList().get(layer).getEditLayer().getBitmap().getPixel(x - at[0], y - at[1]);
	}

	/** Long-presses a tool and picks a choice in the tool's settings screen. */
	void pick(int tool, int choice) {
		main.findViewById(tool).performLongClick();
		// The first settle returns the tool's settings screen, and the second one returns after
		// the choice has closed it.
		host.settle().findViewById(choice).performClick();
		host.settle();
	}

	@Test
	public void drawing() throws Exception {
		prepare();
		touch(0.3f, 300, 300, 400, 300, 500, 300, 600, 300);
		assertEquals(Color.BLACK, board(1, 400, 300));
		// Undo clears the sampled stroke pixel to 0, and redo brings back the same black pixel.
		main.findViewById(R.id.btnUndo).performClick();
		assertEquals(0, board(1, 400, 300));
		main.findViewById(R.id.btnRedo).performClick();
		assertEquals(Color.BLACK, board(1, 400, 300));

		// The pen's settings mark the current colour (black) with the chosen look.
		main.findViewById(R.id.btnPen).performLongClick();
		Activity tool = host.settle();
		// Only the button marked as current carries a StateListDrawable, and these two checks tell
		// which one has it.
		assertFalse(((ImageButton) tool.findViewById(R.id.btnColor1)).getDrawable() instanceof StateListDrawable);
		assertTrue(((ImageButton) tool.findViewById(R.id.btnColor3)).getDrawable() instanceof StateListDrawable);
		// The stroke drawn after this choice is red at 400,500.
		tool.findViewById(R.id.btnColor3).performClick();
		host.settle();
		touch(1f, 300, 500, 400, 500, 500, 500, 600, 500);
		assertEquals(Color.RED, board(1, 400, 500));
		// The size-5 eraser stroke runs down x=400 from y=250 to y=550, crossing both earlier
		// lines, so both sampled pixels go back to 0.
		pick(R.id.btnErase, R.id.btnSize5);
		touch(1f, 400, 250, 400, 350, 400, 450, 400, 550);
		assertEquals(0, board(1, 400, 300));
		assertEquals(0, board(1, 400, 500));
		pick(R.id.btnShape, R.id.btnRect);
		// The rectangle is dragged from 700,200 to 900,400, so 700,300 lies on its left edge.
		touch(1f, 700, 200, 800, 300, 900, 400);
		assertEquals(Color.BLACK, board(1, 700, 300));

		main.findViewById(R.id.btnShape).performLongClick();
		host.settle().findViewById(R.id.btnText).performClick();
		host.settle();
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(text).getView()).setText("你好");
		AppHost.idle();
		// The typed text is only applied after an idle, and confirming it adds one item to the
		// stack of layer 0, the picture-and-text canvas.
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(1, ((SelectableCanvas) slate.getCanvasList().get(0)).getStack().size());

		// The picture is a 100 by 80 solid blue PNG under the app's image path.
		File picture = new File(CKApplication.ImagePath, "blue.png");
		picture.getParentFile().mkdirs();
		Bitmap blue = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.findViewById(R.id.btnPicture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery result is a GET_CONTENT image intent answered with the file's Uri, and the
		// picture lands at the slate's centre, where the assertion samples blue.
		shadowOf(main).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		AppHost.idle();
		int[] at = new int[2];
		slate.getLocationInWindow(at);
		int cx = at[0] + slate.getWidth() / 2, cy = at[1] + slate.getHeight() / 2;
		assertEquals(Color.BLUE, board(0, cx, cy));

		File png = new File("target/whiteboard.png");
		// The screenshot covers the whole window, so the red stroke at 500,500 and the blue
		// picture both appear in the decoded PNG.
		AppHost.screenshot(main, png);
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		assertEquals(Color.RED, shot.getPixel(500, 500));
		assertEquals(Color.BLUE, shot.getPixel(cx, cy));

		// a pinch on the picture that starts with the fingers 6 px apart zooms once they spread
		View decor = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 is shifted into the action bits and ORed with POINTER_DOWN and
		// POINTER_UP, so those events name the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger goes down 3 px left of the centre, the second finger follows, and the
		// pinch steps move out to 30 and then 60 px before both fingers lift.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 3, cy, 0));
		decor.dispatchTouchEvent(QuestionAnswersTest.pinch(t, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, 3));
		decor.dispatchTouchEvent(QuestionAnswersTest.pinch(t, MotionEvent.ACTION_MOVE, cx, cy, 30));
		decor.dispatchTouchEvent(QuestionAnswersTest.pinch(t, MotionEvent.ACTION_MOVE, cx, cy, 60));
		decor.dispatchTouchEvent(QuestionAnswersTest.pinch(t, MotionEvent.ACTION_POINTER_UP | second, cx, cy, 60));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx - 60, cy, 0));
		AppHost.idle();
		// The point 70 px right of the centre is sampled only after the spread, and blue there
		// shows the picture now reaches that far.
		assertEquals(Color.BLUE, board(0, cx + 70, cy));
	}

	@Test
	public void pages() {
		prepare();
		TextView label = main.findViewById(R.id.tvPage);
		assertEquals("1/1", label.getText().toString());
		touch(1f, 300, 300, 400, 300, 500, 300, 600, 300);
		main.findViewById(R.id.btnDealPageCount).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.new_page).performClick();
		// Page changes finish asynchronously, so every switch is awaited on the page label before
		// any pixels are read.
		host.waitFor(() -> label.getText().toString().equals("2/2"), 5000);
		assertEquals("2/2", label.getText().toString());
		// The new page starts with an empty stroke layer.
		assertEquals(0, board(1, 400, 300));
		touch(1f, 300, 500, 400, 500, 500, 500, 600, 500);

		main.findViewById(R.id.btnPrePage).performClick();
		host.waitFor(() -> label.getText().toString().equals("1/2"), 5000);
		// Going back shows only the first page's stroke, and going forward shows only the
		// second's, so each page keeps its own strokes.
		assertEquals(Color.BLACK, board(1, 400, 300));
		assertEquals(0, board(1, 400, 500));
		main.findViewById(R.id.btnNextPage).performClick();
		host.waitFor(() -> label.getText().toString().equals("2/2"), 5000);
		assertEquals(Color.BLACK, board(1, 400, 500));
		// Each page is stored under FilePath as a file named by its number.
		assertTrue(new File(CKApplication.FilePath, "1").exists());
		assertTrue(new File(CKApplication.FilePath, "2").exists());
	}

	@Test
	public void annotation() throws Exception {
		host.startClass("1");
		main.findViewById(R.id.drawer_handle).performClick();
		// idleFor(500 ms) lets the drawer finish opening before the lock layout is checked as
		// visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lock_layout).getVisibility());
		// A horizontal line is drawn at y=300 from x=300 to x=600. After button_e, a vertical
		// stroke down x=400 crosses it, and button_s then saves.
		touch(1f, 300, 300, 350, 300, 400, 300, 450, 300, 500, 300, 550, 300, 600, 300);
		main.findViewById(R.id.button_e).performClick();
		touch(1f, 400, 200, 400, 250, 400, 300, 400, 350, 400, 400, 400, 450);
		main.findViewById(R.id.button_s).performClick();

		String toast = ShadowToast.getTextOfLatestToast();
		// The saved file's path is taken from the toast, starting at its first slash.
		Bitmap saved = BitmapFactory.decodeFile(toast.substring(toast.indexOf('/')));
		int[] at = new int[2];
		main.findViewById(R.id.drawer_content).getLocationInWindow(at);
		// The window points are shifted by the drawer content's position. 470,300 on the line
		// stays black, while 400,300, where the second stroke crossed it, is white.
		assertEquals(Color.BLACK, saved.getPixel(470 - at[0], 300 - at[1]));
		assertEquals(Color.WHITE, saved.getPixel(400 - at[0], 300 - at[1]));
		// The annotation never reaches the whiteboard's stroke layer.
		assertEquals(0, board(1, 470, 300));
		// Opening the layer during a class is logged on the platform.
		host.waitFor(() -> AppHost.platform.course(DataSharedPreferencesPublicUtil.getHdcourseid(main))
				.optJSONArray("oper").toString().contains("\"bzb\""), 5000);
		// The course record for the saved course id is polled until its oper array holds a "bzb"
		// entry; it is then asserted, because host.waitFor only waits and does not fail.
		assertTrue(AppHost.platform.course(DataSharedPreferencesPublicUtil.getHdcourseid(main))
				.optJSONArray("oper").toString().contains("\"bzb\""));
	}
}
