/*
 * Renders single characters to raw pixel buffers through one Paint configured by family and size.
 * Without effects, a glyph is drawn once in white into an 8-bit alpha bitmap. With effects, each
 * queued effect redraws the glyph with its own colour and offset into a 32-bit bitmap in insertion
 * order, so later effects paint over earlier ones. FontManager creates the instances and sets
 * hashcode after construction.
 */
package com.ixtaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/* package */class Font {
	int height;
	Vector<Effect> effects = new Vector<Effect>();
	Paint paint;
	int hashcode;

	public Font(String family, int size) {
		paint = new Paint();
		paint.setAntiAlias(true);

		// A family name ending in "-Bold" selects the bold style; the name itself is passed to
		// Typeface.create unchanged.
		paint.setTypeface(Typeface.create(family, family.endsWith("-Bold") ? Typeface.BOLD : Typeface.NORMAL));
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is the ascent-to-descent span plus one pixel, rounded up; for example, ascent
		// -18.2 and descent 4.5 give ceil(23.7) = 24.
		height = (int) Math.ceil(fm.descent - fm.ascent + 1);
	}

	public byte[] GetCharImage(char ch, int[] size) {
		char[] ca = new char[1];
		ca[0] = ch;

		// size receives the advance width and line height, but the returned buffer is always 32x32
		// pixels: 1024 bytes without effects, or 4096 with them.
		size[0] = (int) Math.ceil(paint.measureText(ca, 0, 1));
		size[1] = height;

		byte[] pixels = null;
		int count = effects.size();
		Bitmap bitmap;
		if (count == 0) {
			bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ALPHA_8);
		} else {
			bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		}
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);

		if (count == 0) {
			paint.setColor(Color.WHITE);
			// The baseline is placed at -ascent, so the top of the font's ascent lands at row
			// zero.
			canvas.drawText(ca, 0, 1, 0, -paint.getFontMetrics().ascent, paint);
			pixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		} else {
			for (int i = 0; i < count; i++) {
				Effect e = effects.elementAt(i);
				paint.setColor(e.color);
				float x = e.offsetX;
				float y = -paint.getFontMetrics().ascent;
				canvas.drawText(ca, 0, 1, x, y + e.offsetY, paint);
			}
			pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
		}
		// copyPixelsToBuffer fills the wrapped array directly, so the returned bytes are the
		// bitmap rows in order.
		ByteBuffer buf = ByteBuffer.wrap(pixels);
		buf.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buf);
		bitmap.recycle();

		return pixels;
	}

	public int GetCharWidth(char ch) {
		char[] ca = new char[1];
		ca[0] = ch;
		return (int) Math.ceil(paint.measureText(ca, 0, 1));
	}

	public void addEffect(int dx, int dy, int color) {
		Effect e = new Effect();
		e.offsetX = dx;
		e.offsetY = dy;
		e.color = color;
		effects.add(e);
	}

	/**
	 * Utility function, returns the next higher power of two
	 * 
	 * @return the power of two, e.g., 64 if n = 55
	 */
	public static int Power_of_two(int n) {
		// A positive power of two is returned unchanged; otherwise the shifts smear the highest
		// set bit into every lower bit and the increment rounds up, so 55 (110111) becomes 63 and
		// then 64, and 0 becomes 1.
		if (n <= 0 || (n & (n - 1)) != 0) {
			n |= n >> 1;
			n |= n >> 2;
			n |= n >> 4;
			n |= n >> 8;
			n |= n >> 16;
			n++;
		}
		return n;
	}
}
