/*
 * Shows a store page for one book in a zoomable WebView inside a dialog and turns its buy link
 * into a purchase flow. One instance is shared by all callers. loadBookUrl records the URL and
 * product id and loads the URL at once if the view exists; otherwise onCreateView loads the stored
 * URL.
 */
package com.fenteria.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.util.AppUtils;

public class BookDetailsFragment extends DialogFragment {
	protected static final String TAG = "BookDetailsFragment";
	public WebView webView;
	private static String currentUrl;
	private static BookDetailsFragment instance;
	private static StoreFragment storeFragment;
	private String bookId;
	
	public static BookDetailsFragment getInstance() {
		if (instance == null)
			instance = new BookDetailsFragment();
		return instance;
	}
	
	public static BookDetailsFragment newInstance(StoreFragment bookList) {
		BookDetailsFragment df = BookDetailsFragment.getInstance();
        // The store fragment is kept in a static field shared by every caller, and each call
        // replaces it.
        storeFragment = bookList;
        return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setRetainInstance(false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_details_webview, container, false);
		webView = (WebView) view.findViewById(R.id.book_detail_webview);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link containing onBuyButton is handled by the store fragment when one was
				// given. Every other link opens outside this WebView through AppUtils.openUrl.
				if (url.contains("onBuyButton")) {
					if (storeFragment != null)
						storeFragment.openBookDetails(bookId, true);
					else
						Toast.makeText(getContext(), "Please find this book in the store to purchase.", Toast.LENGTH_LONG).show();
					return true;
				}
				AppUtils.openUrl(url, getActivity());
				return true;
			}
		});
		webView.loadUrl(currentUrl);
		return view;
	}


	public void loadBookUrl(String url, String productId) {
		bookId = productId;
		currentUrl = url;
		if (webView != null) {
			webView.loadUrl(currentUrl);
		}
	}
}
