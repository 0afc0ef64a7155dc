/*
 * Draws one text glyph as a Drawable, painting it in a single colour and sizing it to the smaller
 * side of its bounds. The size starts as a dp value converted to pixels and can be changed one
 * side at a time; each change resets the bounds to start at 0,0.
 */
package com.fenteria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Draws an icon's glyph in one colour, centred in a square of the given size. */
public class IconDrawable extends Drawable {
    private static final int DEFAULT_SIZE_DP = 24;
    private final String glyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    public IconDrawable(Context context, IconSource icon, int color) {
        this(context, icon, color, DEFAULT_SIZE_DP);
    }

    public IconDrawable(Context context, IconSource icon, int color, int sizeDp) {
        glyph = icon.getGlyph();
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // For example, 24 dp at a density of 2 gives 48 pixels for both sides, and the cast drops
        // any fraction.
        width = height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                context.getResources().getDisplayMetrics());
        setBounds(0, 0, width, height);
    }

    public void setWidth(int width) {
        this.width = width;
        setBounds(0, 0, width, height);
    }

    public void setHeight(int height) {
        this.height = height;
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The text size follows the current bounds rather than the stored width and height, so
        // bounds set by a container rescale the glyph.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyph's vertical middle sits on the centre of the bounds.
        float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is translucent because only the glyph is painted and the rest of the square
        // stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
