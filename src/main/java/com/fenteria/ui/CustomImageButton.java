/*
 * An image button with a transparent background whose image is an AnimationDrawable of one icon
 * drawn in several colours, one frame per colour. Callers set the frames, then start, stop or pin
 * a frame. When switchable, a click toggles the animation and rests on frame 0 when stopped. On
 * its first layout the button sizes the icon, or each icon frame, to the largest square that fits
 * inside an 8 dp padding.
 */
package com.fenteria.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.fenteria.util.IconDrawable;
import com.fenteria.util.IconSource;

public class CustomImageButton extends ImageButton {
    /**
     * Public flag that stops onLayout from resizing icons again; nothing in this class clears it,
     * so drawables set after the first sizing keep their own size.
     */
    public  boolean scaled = false;
    private boolean switchable;

public CustomImageButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setupClickListener();
    setBackgroundColor(Color.parseColor("#00000000"));
}
private int getIconPadding() {
    // 8 dp in pixels, for example 16 px at a density of 2.0.
    return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8,
            getContext().getResources().getDisplayMetrics());
}
private void setupClickListener() {
    setOnClickListener(new View.OnClickListener() {
        @Override
		public void onClick(final View v) {
            final Drawable drawable = getDrawable();
            // Clicks toggle only when switchable is set and the image is an AnimationDrawable.
            if (drawable == null || !(drawable instanceof AnimationDrawable) || !switchable) {
                return;
            }
            final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0); // Use stopped image
            } else {
                animationDrawable.start();
            }
        }
    });
}
public boolean isSwitchable() {
    return switchable;
}
public void setIcon(final IconSource iconSource, final int[] colors) {
    // Each colour becomes a 400 ms frame.
    setFrames(iconSource, colors, 400);
}
public void setFrames(final IconSource iconSource, final int[] colors,
		final int duration) {
    final AnimationDrawable animationDrawable = new AnimationDrawable();
    // Frames repeat until stopped, and the drawable is left stopped until a click or
    // startAnimation.
    animationDrawable.setOneShot(false);

    for (final int color : colors) {
        final IconDrawable drawable = new IconDrawable(getContext(), iconSource, color);
        animationDrawable.addFrame(drawable, duration);
    }
    animationDrawable.stop();
    setImageDrawable(animationDrawable);
}
public void setSwitchable(final boolean switchable) {
    this.switchable = switchable;
}
public void startAnimation() {
    final Drawable drawable = getDrawable();
    if (drawable == null || !(drawable instanceof AnimationDrawable)) {
        return;
    }
    final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
    animationDrawable.start();
}
public void stopAnimation() {
    final Drawable drawable = getDrawable();
    if (drawable == null || !(drawable instanceof AnimationDrawable)) {
        return;
    }
    final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
    // Frame 0 is shown before stopping, the same rest image a click leaves.
    animationDrawable.selectDrawable(0); // Use stopped image
    animationDrawable.stop();
}

public void showFrame(final int n) {
    final Drawable drawable = getDrawable();
    if (drawable == null || !(drawable instanceof AnimationDrawable)) {
        return;
    }
    final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
    animationDrawable.stop();
    animationDrawable.selectDrawable(n);
}
@Override
protected void onLayout(final boolean changed, final int left, final int top, final int right,
		final int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    final Drawable drawable = getDrawable();

    // Runs once. For a 56 x 48 px button with 16 px padding, the icon becomes min(24, 16) = 16 px
    // square; clearing and resetting the image makes the view pick up the new size.
    if (!scaled && drawable != null && (drawable instanceof IconDrawable)) {
        final int padding = getIconPadding();
        final int imgSize = Math.min(getWidth() - 2 * padding, getHeight() - 2 * padding);

        final IconDrawable iconDrawable = (IconDrawable) drawable;
        iconDrawable.setWidth(imgSize);
        iconDrawable.setHeight(imgSize);
        setImageDrawable(null);
        setImageDrawable(drawable); // Reload
        scaled = true;
    } else if (!scaled && drawable != null && (drawable instanceof AnimationDrawable)) {
        final int padding = getIconPadding();
        final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
        final int imgSize = Math.min(getWidth() - 2 * padding, getHeight() - 2 * padding);
        // Only IconDrawable frames are resized; other frames keep their size.
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            final Drawable frame = animationDrawable.getFrame(i);
            if (frame instanceof IconDrawable) {
                final IconDrawable iconDrawable = (IconDrawable) frame;
                iconDrawable.setWidth(imgSize);
                iconDrawable.setHeight(imgSize);
            }
        }
        setImageDrawable(null);
        setImageDrawable(drawable); // Reload
        scaled = true;
    }
}

}
