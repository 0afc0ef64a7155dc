/*
 * Applies a given Typeface to a span of text for both drawing and measuring. It keeps bold or
 * italic from the surrounding text by faking the styles the new face does not have.
 */
package com.fenteria.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceStyle (ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }

    // Fakes the bold/italic styles of the old typeface that the new one lacks.
    private static void applyTypefaceStyle(Paint paint, Typeface newTypeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Example: an old style of BOLD_ITALIC (3) and a new style of BOLD (1) give 3 & ~1 = 2, so
        // only italic is faked, by skewing the text.
        int fakeStyles = oldStyle & ~newTypeface.getStyle();

        if ((fakeStyles & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyles & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newTypeface);
    }
}
