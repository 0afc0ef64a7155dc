package com.fenteria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView that can also show a bitmap held on the device (a stored thumbnail)
 * instead of loading a URL.
 */
public class CustomNetworkImageView extends NetworkImageView {
    private Bitmap localBitmap;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Drops any URL (cancelling its load) and shows the bitmap.
     */
    public void setLocalBitmap(Bitmap bitmap) {
        localBitmap = bitmap;
        super.setImageUrl(null, null);
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    /**
     * NetworkImageView reloads on every layout pass and, with no URL, clears the image; the local
     * bitmap is put back after it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (localBitmap != null) setImageBitmap(localBitmap);
    }
}
