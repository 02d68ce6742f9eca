/*
 * Checks the font helpers through their public calls. GetFont returns an integer handle that is
 * reused for the same family and size, and writes the line height into a one-slot array.
 * GetCharImage renders a glyph into a 32×32 buffer: one alpha byte per pixel with no effects, four
 * RGBA bytes once AddEffect has added a colour layer. ClearEffect brings back the plain alpha
 * image. getFontBitmapPixels draws a glyph at the asked size and reports the size that getFontSize
 * measures.
 */
package com.ixtaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ixtaren.cutefighters2014.elravik.GameTestBase;

import java.util.Arrays;

import org.junit.Test;

public class FontManagerTest extends GameTestBase {
	/**
	 * Counts the nonzero bytes at every step-th position from index step-1. Step 1 counts every
	 * inked alpha byte; step 4 would read offsets 3, 7, 11, and so on.
	 */
	private static int inked(byte[] pixels, int step) {
		int count = 0;
		for (int i = step - 1; i < pixels.length; i += step) {
			count += pixels[i] != 0 ? 1 : 0;
		}
		return count;
	}

	@Test
	public void getFontGivesOneHandleAFamilyAndSizeWithItsHeight() {
		int[] height = new int[1];
		int font = FontManager.GetFont("sans-serif", 20, height);
		int first = height[0];
		// Zeroing the slot shows that the second, reused call still writes the height rather than
		// leaving the earlier value in place.
		height[0] = 0;
		assertEquals(font, FontManager.GetFont("sans-serif", 20, height));
		assertEquals(first, height[0]);
		assertTrue(first > 20);
		assertNotEquals(font, FontManager.GetFont("sans-serif", 12, height));
		assertTrue(height[0] < first);
	}

	@Test
	public void charImagesAreAlphaWithoutEffectsAndColourWithThem() {
		int font = FontManager.GetFont("serif", 20, new int[1]);
		int[] size = new int[2];
		byte[] alpha = FontManager.GetCharImage(font, 'A', size);
		assertEquals(32 * 32, alpha.length);
		assertTrue(inked(alpha, 1) > 20);
		assertEquals(FontManager.GetCharWidth(font, 'A'), size[0]);
		assertArrayEquals(size, FontManager.GetNormalCharImgInfo(font, 20, 'A'));
		assertArrayEquals(size, FontManager.GetBoldCharImgInfo(font, 20, 'A'));
		FontManager.AddEffect(font, 0, 0, Color.BLUE);
		byte[] blue = FontManager.GetCharImage(font, 'A', size);
		FontManager.ClearEffect(font);
		FontManager.AddEffect(font, 0, 0, Color.RED);
		FontManager.AddEffect(font, 0, 0, Color.BLUE);
		byte[] layered = FontManager.GetCharImage(font, 'A', size);
		assertEquals(32 * 32 * 4, layered.length);
		int opaque = 0;
		// Every fully opaque pixel of the blue-only image must match the red-then-blue image byte
		// for byte, so where blue covers a pixel it lies on top. The two images must still differ
		// elsewhere.
		for (int i = 0; i < blue.length; i += 4) {
			if (blue[i + 3] == (byte) 0xFF) {
				opaque++;
				assertArrayEquals(Arrays.copyOfRange(blue, i, i + 4), Arrays.copyOfRange(layered, i, i + 4));
			}
		}
		assertTrue(opaque > 10);
		assertNotEquals(Arrays.toString(blue), Arrays.toString(layered));
		FontManager.ClearEffect(font);
		assertArrayEquals(alpha, FontManager.GetCharImage(font, 'A', size));
	}

	@Test
	public void fontBitmapPixelsAreDrawnAtTheAskedSize() {
		int[] measured = new int[2], reported = new int[2];
		FontManager.getFontSize(16, 'W', false, measured);
		byte[] pixels = FontManager.getFontBitmapPixels(0, 'W', 16, reported, false);
		assertArrayEquals(measured, reported);
		assertEquals(16 * 16, pixels.length);
		assertTrue(inked(pixels, 1) > 10);
		// Power_of_two rounds up to the next power of two and keeps an exact one: 55 gives 64, and
		// 64 stays 64.
		assertEquals(64, Font.Power_of_two(55));
		assertEquals(64, Font.Power_of_two(64));
	}
}
