package com.ixtaren;

/**
 * One layer of a font's glyph: drawn in color, moved by offsetX and offsetY.
 */
/* package */class Effect {
	int offsetX;
	int offsetY;
	int color;
}
