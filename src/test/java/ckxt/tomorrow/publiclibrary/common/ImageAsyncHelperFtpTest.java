/*
 * Checks that ImageAsyncHelper fetches a path that is not an http URL from the test FTP server. A
 * 7x5 red PNG is written under the server's root, then displayed into an ImageView by its
 * folder-backslash-name path. The test waits up to ten seconds for a bitmap of the served width
 * and checks its centre pixel.
 */
package ckxt.tomorrow.publiclibrary.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ckxt.tomorrow.teacherapp.AppHost;

/**
 * NATIVE graphics mode gives real PNG encoding and decoding, so the image's size and pixels come
 * through intact.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAsyncHelperFtpTest {
	@Test
	public void anImageWhoseUriIsNotHttpLoadsFromTheFtpServer() throws Exception {
		AppHost.startPlatform();
		Bitmap served = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		served.eraseColor(Color.RED);
		File folder = new File(AppHost.ftpRoot, "20250101");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "answer.png"))) {
			served.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		// the path form FtpTransferUtils.uploadFile reports: folder + "\" + file name
		new ImageAsyncHelper(activity).display(view, "20250101\\answer.png");
		// Waits for a bitmap drawable of width 7, so a placeholder drawable shown first does not
		// end the wait.
		new AppHost().waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 7, 10000);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(7, shown.getWidth());
		// (3, 2) is the centre pixel of the 7x5 image.
		assertEquals(Color.RED, shown.getPixel(3, 2));
	}
}
