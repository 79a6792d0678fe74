/*
 * Shows an image file on the slate, positioned by the inherited matrix. Only the path is
 * serialized. The bitmap is decoded on demand in redraw and recycled in finishDraw, so each
 * finished draw frees it and the next redraw decodes the file again. If decoding fails, a 200×100
 * black bitmap with white text stands in, and its size becomes the content size.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PicturePainter extends MatrixPainter {
	
	protected String mFilePath;
	protected transient BitmapFactory.Options mBitmapOptions;
	private transient Paint mDrawPaint;
	
	public PicturePainter(String f)
	{
		super();
		mFilePath = f;
		loadBitmap();
	}
	
	private void loadBitmap()
	{
		if(mBitmapOptions==null)
		{
			mBitmapOptions = new BitmapFactory.Options();
			mBitmapOptions.inJustDecodeBounds = false;
		}
		// A null result, for example when the file is missing, leads to the placeholder below.
		mBitmap = BitmapFactory.decodeFile(mFilePath, mBitmapOptions);
		if(mBitmap==null)
		{
			mBitmap=Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(mBitmap);
			canvas.drawRGB(0, 0, 0);
			if(mDrawPaint==null)
			{
				mDrawPaint = new Paint();
				mDrawPaint.setARGB(0xff, 0xff,0xff,0xff);
				mDrawPaint.setTextSize(20);
				mDrawPaint.setAntiAlias(true);
			}
			canvas.drawText("图片文件加载失败", 20, 40, mDrawPaint);
		}
		// These dimensions drive the hit test in isInMatrix.
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
	}
	

	@Override
	protected void redraw(Canvas canvas) {
		if (mBitmap == null) {
			loadBitmap();
		}
		// mDrawPaint is created only on the placeholder path and is otherwise null, which
		// drawBitmap accepts.
		canvas.drawBitmap(mBitmap, mMatrix, mDrawPaint);
	}

	@Override
	public void finishDraw() {
		mCurrentMode = NONE;
		if(mBitmap!=null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
	}

}
