/*
 * Buffers a whole GIF stream in memory, then walks its blocks in order. It reads the screen header
 * and optional global palette, then graphic control extensions that set delay, transparency and
 * disposal for the next image. Each image block's LZW data is painted onto one shared canvas, and
 * a copy of that canvas is stored with its delay, so every frame is a full picture. All parsing
 * methods share the cursor mPos and read through readByte, so reading past the data throws an
 * exception that read reports as a format error.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：读出每一帧（已按处置方式合成到整幅画布上的 ARGB 像素）和帧延时
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Size of the LZW code table: codes are at most 12 bits wide, so there are 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	/**
	 * Whole file contents. Together with mPos, this is the state every parsing method reads.
	 */
	private byte[] mData;
	private int mPos;
	private int mWidth, mHeight;
	/**
	 * One full-canvas ARGB array per image, matched to mDelays by index.
	 */
	private final List<int[]> mFrames = new ArrayList<int[]>();
	private final List<Integer> mDelays = new ArrayList<Integer>();

	/**
	 * 读入整个 GIF。格式有误时保留已解出的帧，返回 STATUS_FORMAT_ERROR
	 */
	public int read(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The loop stops when read returns -1 at the end of the stream, and also on a 0
			// return.
			while ((len = is.read(buffer)) > 0)
				bos.write(buffer, 0, len);
			is.close();
			mData = bos.toByteArray();
		} catch (Exception e) {
			return STATUS_OPEN_ERROR;
		}
		try {
			return decode();
		} catch (RuntimeException e) {
			// 数据截断等
			return STATUS_FORMAT_ERROR;
		}
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	/**
	 * 第 n 帧的延时（毫秒）
	 */
	public int getDelay(int n) {
		return mDelays.get(n);
	}

	public Bitmap getFrame(int n) {
		// Builds a new Bitmap on each call. Its size is the logical screen size, not the size of
		// any single image block.
		return Bitmap.createBitmap(mFrames.get(n), mWidth, mHeight, Bitmap.Config.ARGB_8888);
	}

	int[] getFramePixels(int n) {
		return mFrames.get(n);
	}

	private int decode() {
		mPos = 0;
		// 13 bytes is the signature plus the logical screen descriptor. Only the "GIF" prefix of
		// the first six bytes is checked, so any version suffix passes.
		if (mData.length < 13 || !new String(mData, 0, 6).startsWith("GIF"))
			return STATUS_FORMAT_ERROR;
		mPos = 6;
		mWidth = readShort();
		mHeight = readShort();
		int packed = readByte();
		mPos += 2; // 背景色索引、像素宽高比
		// Bit 7 flags a global palette, and the low three bits n give its size as 2 << n; n=7
		// means 256 entries of three bytes each.
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

		// Pixels start at 0, fully transparent, until an image paints them.
		int[] canvas = new int[mWidth * mHeight];
		int[] saved = null;
		// Set by the latest graphic control extension, these apply only to the next image and are
		// reset after it.
		int delay = 0, transIndex = -1, dispose = 0;
		// The previous image's disposal mode and rectangle, applied just before the next image is
		// drawn.
		int lastDispose = 0, lx = 0, ly = 0, lw = 0, lh = 0;
		while (true) {
			int code = readByte();
			if (code == 0x21) { // 扩展块
				if (readByte() == 0xF9) { // 图形控制扩展
					readByte(); // 块长度 4
					int flags = readByte();
					// Bits 2 to 4 of the flags. Mode 2 clears the image's area to transparent;
					// mode 3 puts back the canvas as it was before the image.
					dispose = (flags >> 2) & 7;
					// The delay is stored in hundredths of a second, so ×10 gives milliseconds: 5
					// becomes 50.
					delay = readShort() * 10;
					int index = readByte();
					transIndex = (flags & 1) != 0 ? index : -1;
				}
				// Reads the extension's remaining sub-blocks up to their zero terminator; any
				// other extension type is skipped whole.
				skipBlocks();
			} else if (code == 0x2C) { // 图像
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int flags = readByte();
				// A local palette overrides the global one, for this image only.
				int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
				boolean interlace = (flags & 0x40) != 0;
				// Without any palette the pixel indices cannot be mapped to colors, so decoding
				// stops.
				if (table == null)
					return STATUS_FORMAT_ERROR;

				// 先按上一帧的处置方式处理画布
				if (lastDispose == 2) {
					// Clearing is clipped to the canvas because an image rectangle may extend past
					// it.
					for (int y = ly; y < ly + lh && y < mHeight; y++)
						for (int x = lx; x < lx + lw && x < mWidth; x++)
							canvas[y * mWidth + x] = 0;
				} else if (lastDispose == 3 && saved != null) {
					// Puts back the snapshot taken before the previous image was drawn.
					canvas = saved.clone();
				}
				// The snapshot is taken after the previous disposal and before drawing, so a later
				// restore returns to exactly this state.
				saved = dispose == 3 ? canvas.clone() : null;

				// Room for iw×ih indices. Decoding may stop early and fill fewer.
				byte[] pixels = new byte[iw * ih];
				int count = decodeImageData(pixels);
				for (int i = 0; i < count; i++) {
					int index = pixels[i] & 0xff;
					// Transparent and out-of-palette indices leave the canvas pixel unchanged, so
					// earlier content shows through.
					if (index == transIndex || index >= table.length)
						continue;
					// Index i falls on stored row i/iw. When the image is interlaced, that stored
					// row is translated to its real row.
					int row = i / iw;
					if (interlace)
						row = interlacedRow(row, ih);
					int x = ix + i % iw, y = iy + row;
					if (x < mWidth && y < mHeight)
						canvas[y * mWidth + x] = table[index];
				}
				// Cloned so that drawing later frames does not change the stored one.
				mFrames.add(canvas.clone());
				// 0 或极短的延时按常见浏览器的做法记为 100 毫秒
				mDelays.add(delay <= 10 ? 100 : delay);

				lastDispose = dispose;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				delay = 0;
				transIndex = -1;
				dispose = 0;
			} else if (code == 0x3B) { // 结束
				return STATUS_OK;
			} else {
				return STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * 隔行存储时第 n 个存的行对应的实际行：四遍依次为 0,8,16..、4,12..、2,6..、1,3..
	 */
	private static int interlacedRow(int n, int height) {
		// Example for height 10: the passes hold rows 0,8 | 4 | 2,6 | 1,3,5,7,9. So n=3 maps to
		// row 2 and n=5 maps to row 1.
		int[] start = { 0, 4, 2, 1 }, step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// Rounds up (height - start) / step: the number of rows that this pass holds.
			int rows = (height - start[pass] + step[pass] - 1) / step[pass];
			if (n < rows)
				return start[pass] + n * step[pass];
			n -= rows;
		}
		// Reached only when n is at least the image height.
		return n;
	}

	/**
	 * LZW 解码一幅图的数据子块到 pixels，返回解出的像素数
	 */
	private int decodeImageData(byte[] pixels) {
		int minCodeSize = readByte();
		// Codes below clear are literal palette indices, clear resets the table and end finishes
		// the image. With minCodeSize 8, clear is 256, end is 257 and the first free code is 258.
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		// Holds one decoded string in reverse order, from its last byte back to its first.
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		// Codes start one bit wider than minCodeSize so that the two control codes fit.
		int codeSize = minCodeSize + 1, available = clear + 2, oldCode = -1, first = 0;
		int datum = 0, bits = 0, count = 0, blockLeft = 0;
		boolean dataEnd = false;
		while (count < pixels.length) {
			// 取 codeSize 位（低位在前），数据分在若干子块里
			while (bits < codeSize && !dataEnd) {
				// Each sub-block starts with a length byte. A zero length marks the end of the
				// image data.
				if (blockLeft == 0) {
					blockLeft = readByte();
					if (blockLeft == 0) {
						dataEnd = true;
						break;
					}
				}
				// New bytes go above the bits still pending, so codes are taken from the low bits
				// upward.
				datum |= readByte() << bits;
				bits += 8;
				blockLeft--;
			}
			// The data ran out before a full code, so decoding stops with what it has.
			if (bits < codeSize)
				break;
			// With codeSize 9, this takes the low 9 bits of datum, and the shift below removes
			// them.
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			// A code beyond the next free entry cannot be valid, so decoding stops there.
			if (code == end || code > available)
				break;
			// The first code after a clear is a single literal, with no earlier string to extend.
			if (oldCode == -1) {
				pixels[count++] = suffix[code];
				oldCode = first = code;
				continue;
			}
			// inCode keeps the code as received, because code is rewritten while the prefix chain
			// is walked.
			int inCode = code, top = 0;
			if (code == available) { // 码表中还没有的码（KwKwK）
				stack[top++] = (byte) first;
				code = oldCode;
			}
			// Walks the prefix chain, pushing each suffix, until it reaches a literal.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			// first is the first byte of the current string, and it becomes the last byte of the
			// new table entry.
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once the table holds 4096 entries, no more are added and codeSize stays at 12 until
			// a clear code.
			if (available < MAX_STACK_SIZE) {
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// Widens codes when the next free code no longer fits: at codeSize 9, available
				// reaching 512 raises it to 10.
				if (available == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			oldCode = inCode;
			// Pops the stack so bytes come out in order, stopping at the end of pixels.
			while (top > 0 && count < pixels.length)
				pixels[count++] = stack[--top];
		}
		// 跳过余下的子块
		if (!dataEnd) {
			// Steps over the rest of the current sub-block, then the later sub-blocks, so mPos
			// lands on the next block.
			mPos += blockLeft;
			skipBlocks();
		}
		return count;
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private void skipBlocks() {
		int size;
		// Each sub-block is a length byte followed by that many bytes; a zero length ends the
		// chain.
		while ((size = readByte()) > 0)
			mPos += size;
	}

	private int readByte() {
		// A cursor past the end throws ArrayIndexOutOfBoundsException, which read catches as a
		// RuntimeException.
		return mData[mPos++] & 0xff;
	}

	private int readShort() {
		// Little-endian, the byte order GIF uses for 16-bit values.
		return readByte() | (readByte() << 8);
	}
}
