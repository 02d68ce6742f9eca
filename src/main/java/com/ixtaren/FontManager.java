/*
 * Static registry and rendering front end for glyph images. GetFont creates or reuses a Font and
 * returns its index, and later calls use that index to add or clear effects, measure characters or
 * fetch pixel buffers. Fonts are only ever appended to the shared Vector, so a returned index
 * keeps referring to the same font. getFontSize and getFontBitmapPixels bypass the registry and
 * build their paints from a size and a bold flag alone.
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

public class FontManager {
	private static Vector<Font> fonts = new Vector<Font>();

	private FontManager() {
	}

	/**
	 * getFontBitmapPixels assigns a new array here on every call, so an array it returned earlier
	 * is not overwritten.
	 */
	static byte[] fontpixels = null;
	/**
	 * Created lazily and then reused across getFontSize calls, with its typeface and size reset on
	 * each call.
	 */
	static Paint paint26 = null;
	static Paint.FontMetrics fm26 = null;

	public static void AddEffect(int fontindex, int dx, int dy, int color) {
		Font font = fonts.elementAt(fontindex);
		font.addEffect(dx, dy, color);
	}

	public static void ClearEffect(int fontindex) {
		fonts.elementAt(fontindex).effects.clear();
	}

	public static byte[] GetCharImage(int fontindex, char ch, int[] size) {

		if (fontindex >= fonts.size()) {
			// An index past the end falls back to the most recently added font instead of
			// throwing; for example, with 3 fonts, index 7 renders with font 2.
			return fonts.elementAt(fonts.size() - 1).GetCharImage(ch, size);
		} else {
			return fonts.elementAt(fontindex).GetCharImage(ch, size);
		}

	}

	public static int GetCharWidth(int fontindex, char ch) {
		return fonts.elementAt(fontindex).GetCharWidth(ch);
	}

	public static int GetFont(String family, int size, int[] fontHeight) {
		// A null or empty family falls back to a fixed default family name.
		if (family == null || family.length() == 0) {
			family = "宋体";
		}

		// One font a family and size: a repeated call gets the same handle and height.
		int hc = (family + size).hashCode();
		for (int i = 0; i < fonts.size(); i++) {
			if (hc == fonts.elementAt(i).hashcode) {
				fontHeight[0] = fonts.elementAt(i).height;
				return i;
			}
		}

		// New fonts are appended, so the returned index is the last position; fontHeight[0] is
		// written on both the reuse and the create path.
		Font font = new Font(family, size);
		font.hashcode = hc;
		fonts.add(font);

		fontHeight[0] = font.height;
		return fonts.size() - 1;
	}

	/**
	 * Width and height come from the registered font's own paint and height, the same values
	 * Font.GetCharImage writes into size.
	 */
	public static int[] GetNormalCharImgInfo(int fontindex, int fontsize, char charCode) {
		int[] charWidthHeight = new int[2]; // width,height
		Font font = fonts.elementAt(fontindex);
		if (font != null) {
			char[] ca = new char[1];
			ca[0] = charCode;
			charWidthHeight[0] = (int) Math.ceil(font.paint.measureText(ca, 0, 1));
			charWidthHeight[1] = font.height;
		} else {
			System.out.println("[GetNormalCharImgInfo]not found a font");
		}

		return charWidthHeight;
	}

	/**
	 * Computes exactly as GetNormalCharImgInfo does; any boldness comes from the family the font
	 * at fontindex was created with.
	 */
	public static int[] GetBoldCharImgInfo(int fontindex, int fontsize, char charCode) {
		int[] charWidthHeight = new int[2]; // width,height
		Font font = fonts.elementAt(fontindex);
		if (font != null) {
			char[] ca = new char[1];
			ca[0] = charCode;
			charWidthHeight[0] = (int) Math.ceil(font.paint.measureText(ca, 0, 1));
			charWidthHeight[1] = font.height;
		} else {
			System.out.println("[GetBoldCharImgInfo]not found a font");
		}
		return charWidthHeight;
	}

	public static void getFontSize(int fontsize, char ch, boolean bold, int[] charWidthHeight) {

		char[] ca = new char[1];
		ca[0] = ch;
		if (paint26 == null) {
			paint26 = new Paint();
		}

		if (bold) {
			paint26.setTypeface(Typeface.create("宋体", Typeface.BOLD));
		} else {
			paint26.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
		}
		paint26.setTextSize(fontsize);
		Paint.FontMetrics fm26 = paint26.getFontMetrics();
		int width = (int) Math.ceil(paint26.measureText(ca, 0, 1));

		// Without Font's extra pixel, this height is exactly one less than Font.height for the
		// same metrics.
		int height = (int) Math.ceil(fm26.descent - fm26.ascent);

		charWidthHeight[0] = width;
		charWidthHeight[1] = height;
	}

	public static byte[] getFontBitmapPixels(int fontindex, char ch, int fontsize, int[] charWidthHeight, boolean bold) {
		char[] ca = new char[1];
		ca[0] = ch;

		Paint paint = new Paint();// 使用Paint，用于设置颜色、风格、透明度、区域、下划线等，也就是画笔

		// Measured and drawn at fontsize with the default typeface.
		paint.setTextSize(fontsize);// 设定画笔字体大小
		if (bold) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			paint.setTypeface(Typeface.DEFAULT);
		}
		// These metrics come from the default typeface, so they can differ from getFontSize, which
		// uses a named family.
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(ca, 0, 1));
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		charWidthHeight[0] = width;
		charWidthHeight[1] = height;

		// the bitmap is square, sized by fontsize
		Bitmap bitmap = Bitmap.createBitmap(fontsize, fontsize, Bitmap.Config.ALPHA_8);
		bitmap.eraseColor(0);

		Canvas canvas = new Canvas(bitmap);

		paint.setColor(Color.WHITE);
		canvas.drawText(ca, 0, 1, 0, -paint.getFontMetrics().ascent, paint);
		// One alpha byte per pixel of the fontsize-square bitmap, independent of the width and
		// height written to charWidthHeight; for example, fontsize 24 gives 576 bytes.
		fontpixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

		ByteBuffer buf = ByteBuffer.wrap(fontpixels);
		buf.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buf);
		bitmap.recycle();
		return fontpixels;
	}
}
