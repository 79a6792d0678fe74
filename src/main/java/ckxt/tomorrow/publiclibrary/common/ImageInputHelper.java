/*
 * Shows a dialog offering camera or gallery, starts that activity, and in onActivityResult copies
 * each returned image into CKApplication.ImagePath, then passes the paths to a listener.
 * showDialog stores the listeners and takePhoto stores the camera's media store entry for the
 * later result, so the host must call onActivityResult on this same instance. When a crop size is
 * set, each image is decoded, cut to a centered square, scaled and saved as JPEG instead of being
 * copied byte for byte.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片输入：拍照或从相册选图，图片复制到 CKApplication.ImagePath 后以文件路径交回。
 * 宿主 Activity 须把 onActivityResult 转给本类。
 */
public class ImageInputHelper {
	/**
	 * Receives a single file path. It is called only when at least one image was saved.
	 */
	public interface OnResultListener {
		void onResult(String path);
	}

	/**
	 * Receives all saved paths. It is used only when more than one image was saved.
	 */
	public interface OnMultiResultListener {
		void onResult(List<String> paths);
	}

	// 与调用方自己的请求码（0~2、0xF03~0xF05 等）错开
	private static final int REQUEST_CAMERA = 0x7A01;
	private static final int REQUEST_GALLERY = 0x7A02;

	private final Activity mActivity;
	/**
	 * Set on each show call and read when the result arrives, so a later show replaces the earlier
	 * listeners.
	 */
	private OnResultListener mListener;
	private OnMultiResultListener mMultiListener;
	/**
	 * The media store entry the camera writes to. It is kept from takePhoto until the result so
	 * the image can be copied and the entry then deleted.
	 */
	private Uri mCameraUri;
	/**
	 * 0 by default, which means images are copied unchanged.
	 */
	private int mCropSize;

	public ImageInputHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 结果裁成居中的 size×size 正方形，0 为不裁
	 */
	public void setCrop(int size) {
		mCropSize = size;
	}

	public void show(OnResultListener listener) {
		show(listener, null);
	}

	/**
	 * multiListener 不为空时相册可多选，选中多张时整批交给它，只选一张时交给 listener
	 */
	public void show(OnResultListener listener, OnMultiResultListener multiListener) {
		showDialog(listener, multiListener, true);
	}

	/**
	 * 同 show，但选择框不能取消
	 */
	public void showNoCancellation(OnResultListener listener) {
		showDialog(listener, null, false);
	}

	private void showDialog(OnResultListener listener, OnMultiResultListener multiListener, boolean cancelable) {
		mListener = listener;
		mMultiListener = multiListener;
		// Item 0 opens the camera; any other item opens the gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("选择图片").setCancelable(cancelable)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							takePhoto();
						else
							pickImage();
					}
				});
		// Only a cancelable dialog gets a cancel button, so showNoCancellation offers just the two
		// sources.
		if (cancelable)
			builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void takePhoto() {
		// 相机写进媒体库的临时条目，复制出来后删掉
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// insert may return null, in which case the result handler finds no camera image to copy.
		mCameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Multi-select is requested only when a multi-listener exists to take the batch.
		if (mMultiListener != null)
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		mActivity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 只处理本类发出的请求，其余请求码直接忽略
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
			return;
		// Stays empty when the user cancels, so nothing is copied and no listener is called.
		List<Uri> uris = new ArrayList<Uri>();
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				if (mCameraUri != null)
					uris.add(mCameraUri);
			} else if (data != null && data.getClipData() != null) {
				ClipData clip = data.getClipData();
				for (int i = 0; i < clip.getItemCount(); i++)
					uris.add(clip.getItemAt(i).getUri());
			} else if (data != null && data.getData() != null) {
				uris.add(data.getData());
			}
		}
		// 同一批文件同一前缀，后面接序号和原文件名，序号即原顺序
		String prefix = CKApplication.ImagePath + System.currentTimeMillis() + "_";
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < uris.size(); i++) {
			// Images that fail to copy are skipped, so the list can be shorter than uris and the
			// index numbers in file names can have gaps.
			String path = copyToFile(uris.get(i), prefix, i);
			if (path != null)
				paths.add(path);
		}
		// The temporary entry is deleted even when the user cancels, because it was inserted
		// before the camera started.
		if (requestCode == REQUEST_CAMERA && mCameraUri != null) {
			mActivity.getContentResolver().delete(mCameraUri, null, null);
			mCameraUri = null;
		}
		// With two or more paths but no multi-listener, control falls through to the single
		// listener, which gets only the first path.
		if (paths.size() > 1 && mMultiListener != null)
			mMultiListener.onResult(paths);
		else if (!paths.isEmpty() && mListener != null)
			mListener.onResult(paths.get(0));
	}

	private String copyToFile(Uri uri, String prefix, int index) {
		ContentResolver resolver = mActivity.getContentResolver();
		// The extension comes from the MIME type and falls back to jpg when unknown; image/png at
		// index 0 gives "0.png".
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
		String name = index + "." + (ext == null ? "jpg" : ext);
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// A display name that contains a dot replaces the default name, with the index kept in
			// front. Slashes become underscores so the name stays one path segment.
			if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(0).contains("."))
				name = index + "_" + cursor.getString(0).replace('/', '_');
			cursor.close();
		}
		try {
			InputStream in = resolver.openInputStream(uri);
			// The crop branch relies on saveBitmap to create missing directories; only the plain
			// copy below needs mkdirs.
			if (mCropSize > 0) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null)
					return null;
				// The crop branch always writes .jpg, so saveBitmap stores JPEG whatever the
				// source format was.
				String path = prefix + index + ".jpg";
				return ImageOutputHelper.saveBitmap(crop(bitmap), path) ? path : null;
			}
			new File(CKApplication.ImagePath).mkdirs();
			String path = prefix + name;
			// try-with-resources closes the input opened above as well as the output file.
			try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = input.read(buffer)) > 0)
					out.write(buffer, 0, len);
			}
			return path;
		} catch (Exception e) {
			// Any failure, such as a stream that cannot be opened or a failed write, gives null,
			// and that image is left out of the batch.
			LogUtil.e("ImageInputHelper", e.toString());
			return null;
		}
	}

	// 取居中正方形并缩放到 mCropSize
	private Bitmap crop(Bitmap src) {
		// For a 4000×3000 image, side is 3000 and the square starts at x=500, y=0 before it is
		// scaled to mCropSize.
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, mCropSize, mCropSize, true);
	}
}
