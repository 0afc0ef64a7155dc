package com.fenteria.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small popup window placed at a point of the anchor's window. Subclasses build the content in
 * onCreateContent, which runs on the first showAt.
 */
public abstract class AnchoredPopup {
    protected final View anchor;
    private final PopupWindow window;

    public AnchoredPopup(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract void onCreateContent();

    public void setContentView(View content) {
        window.setContentView(content);
    }

    /** x and y are window coordinates; the popup is kept inside the screen. */
    public void showAt(int x, int y) {
        if (window.getContentView() == null) {
            onCreateContent();
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismissPopup() {
        window.dismiss();
    }
}
