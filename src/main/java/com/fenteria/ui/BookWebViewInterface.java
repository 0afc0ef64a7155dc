/*
 * JavaScript bridge that only logs the selection value passed by page scripts.
 */
package com.fenteria.ui;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class BookWebViewInterface {
    @JavascriptInterface
    public void callback(String value)  {
        Log.v("BookWebViewJavaInterface", "SELECTION:"+value);
    }
}
