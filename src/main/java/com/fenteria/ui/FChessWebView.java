package com.fenteria.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FChessWebView extends WebView {
	private static String TAG;
	private WebViewClient clientDelegate;
	private boolean debugEnabled = false;
	
	public FChessWebView(Context context) {
		super(context);
		setupClientDelegate();
	}

	// Installs a client that forwards every callback to the delegate set via setWebViewClient.
	private void setupClientDelegate() {
		// Installed once on the underlying WebView; later setWebViewClient calls only swap the
		// delegate. Every callback assumes a delegate has been supplied before the first page
		// loads.
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				clientDelegate.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				clientDelegate.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				clientDelegate.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return clientDelegate.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	public FChessWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClientDelegate();
	}

	public FChessWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClientDelegate();
	}
	
	/**
	 * mode is unboxed into debugEnabled, so it must not be null.
	 */
	public void setDebugMode(Boolean mode, ApplicationInfo appInfo) {
		debugEnabled = mode;
		
		// Remote debugging is toggled only in debuggable builds; the setting is static and applies
		// to every WebView in the process.
		boolean isDebugBuild = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (isDebugBuild) {
			WebView.setWebContentsDebuggingEnabled(debugEnabled);
		}

		// Null removes console logging; otherwise page console messages go to logcat under the
		// "[WEB]" tag.
		if (!debugEnabled) {
			setWebChromeClient(null);
		}
		else {
			setWebChromeClient(new WebChromeClient() {
				@Override
			    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			        Log.d("[WEB]", consoleMessage.message() + " -- From line "
			                             + consoleMessage.lineNumber() + " of "
			                             + consoleMessage.sourceId() );
			        return super.onConsoleMessage(consoleMessage);
				}
			});
		}
	}
	
	/**
	 * Stores the client instead of installing it, so the forwarding client set up in the
	 * constructors stays in place.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		clientDelegate = client;
	}
}
