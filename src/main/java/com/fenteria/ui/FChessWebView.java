/*
 * A WebView for the reader that adds scroll and gesture callbacks, a debug console log and extra
 * items in the text-selection menu. Each constructor installs a forwarding WebViewClient.
 * setWebViewClient is overridden to store the caller's client as the delegate that this forwarding
 * client calls, so it must be set before a page loads. startActionMode swaps in SelectionMenu when
 * an action listener is set; SelectionMenu adds the reader's items and routes them to that
 * listener.
 */
package com.fenteria.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenteria.R;

import java.util.HashSet;
import java.util.Set;

public class FChessWebView extends WebView {
	private static String TAG;
	private WebViewClient clientDelegate;
	private boolean debugEnabled = false;
	private ActionMenuListener actionMenuListener;
	private ScrollListener scrollListener;
	private GestureDetector gestureDetector;

	/** Receives the reader's own items of the text-selection menu (menu_chapter_context). */
	public interface ActionMenuListener {
		void onActionItemClicked(MenuItem item);
	}

	public interface ScrollListener {
		void onScroll(int scrollX, int scrollY);
	}
	
	public FChessWebView(Context context) {
		super(context);
		setupClientDelegate();
	}

	// Installs a client that forwards every callback to the delegate set via setWebViewClient.
	private void setupClientDelegate() {
		// Only page start, page finish, load errors and URL overrides are forwarded. Every other
		// WebViewClient callback keeps its default behaviour.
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
	
	public void setDebugMode(Boolean mode, ApplicationInfo appInfo) {
		debugEnabled = mode;
		
		// Remote debugging of web contents is changed only in debuggable builds; other builds
		// leave it as it is.
		boolean isDebugBuild = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (isDebugBuild) {
			WebView.setWebContentsDebuggingEnabled(debugEnabled);
		}

		if (!debugEnabled) {
			// Without debug mode no chrome client is set, so console messages are not logged.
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
	
	public void setActionMenuListener(ActionMenuListener listener) {
		actionMenuListener = listener;
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	/** Touches go to the detector first and then to the WebView as usual. */
	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scrollListener receives the new horizontal and vertical offsets after the WebView has
		// handled the change.
		if (scrollListener != null) {
			scrollListener.onScroll(l, t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			// The detector's result is ignored, so the WebView handles every event too.
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The selection menu gets the reader's items (note, mark, unmark, unmark all, translate) next
	 * to the system ones; a tap on one of them goes to the listener and closes the menu.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		// Without a listener, the system callback is used unchanged.
		return super.startActionMode(actionMenuListener == null ? callback : new SelectionMenu(callback), type);
	}

	private class SelectionMenu extends ActionMode.Callback2 {
		private final ActionMode.Callback original;
		private final Set<Integer> readerItems = new HashSet<>();

		SelectionMenu(ActionMode.Callback original) {
			this.original = original;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			original.onCreateActionMode(mode, menu);
			// Items present before inflation are the system's. Every item inflated at or after
			// index first is recorded as a reader item.
			int first = menu.size();
			mode.getMenuInflater().inflate(R.menu.menu_chapter_context, menu);
			for (int i = first; i < menu.size(); i++) {
				readerItems.add(menu.getItem(i).getItemId());
			}
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return original.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Ids not recorded in onCreateActionMode go to the original callback.
			if (readerItems.contains(item.getItemId())) {
				actionMenuListener.onActionItemClicked(item);
				mode.finish();
				return true;
			}
			return original.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			original.onDestroyActionMode(mode);
		}

		@Override
		public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
			// Placing the menu is delegated when the original callback supports it; otherwise the
			// default content rect is used.
			if (original instanceof ActionMode.Callback2) {
				((ActionMode.Callback2) original).onGetContentRect(mode, view, outRect);
			} else {
				super.onGetContentRect(mode, view, outRect);
			}
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Does not call super. The forwarding client installed in the constructor stays, and this
		// client becomes its delegate.
		clientDelegate = client;
	}
}
