/*
 * Encodes text as a QR code with ZXing and turns the resulting bit matrix into an ARGB bitmap of
 * the requested size.
 */
package ckxt.tomorrow.publiclibrary.qrcode.zxing.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrCodeHelper {
	/**
	 * Shared instance. The class holds no fields, so one instance serves every caller.
	 */
	public static final QrCodeHelper singleton = new QrCodeHelper();

	/**
	 * 把 content 编成 size×size 的黑白二维码图；编码失败返回 null
	 */
	public Bitmap makeCode(String content, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text, such as Chinese, encode and scan back correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Asks for a quiet zone of one module around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			// The writer scales the code to size×size, so the matrix has exactly size rows and
			// columns to copy.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++)
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
