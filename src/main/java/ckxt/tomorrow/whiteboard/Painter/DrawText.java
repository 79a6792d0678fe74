/*
 * Serializable holder for a text string with its size, length and pixel dimensions, all starting
 * empty or zero.
 */
package ckxt.tomorrow.whiteboard.Painter;

import java.io.Serializable;

public class DrawText implements Serializable {
	public String mString;
	public int textSize;
	public int textLength;
	public int width;
	public int height;

	public DrawText() {
		mString = "";

		textSize = 0;
		textLength = 0;
		width = 0;
		height = 0;
	}

}
