/*
 * Shows a server-hosted position search page in a WebView, optionally seeded with a FEN, and turns
 * taps on its reader links into a book purchase or a book-details dialog. onCreateView builds the
 * URL, logs an analytics event and loads the page. Every navigation is intercepted: the page HTML
 * is read back through JavaScript and matched against the tapped URL. The host activity captured
 * in onAttach decides which action follows.
 */
package com.fenteria.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenteria.R;
import com.fenteria.backend.ApiClient;

import app.analytics.Analytics;
import app.analytics.EventParams;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PositionSearchFragment extends Fragment {
    private static final String SOURCE_ARG = "arg_source";
    private static final String FEN_ARG = "arg_fen";
    private BookActivity activity;

    /**
     * Null arguments are left out of the bundle, so onCreateView falls back to the plain search
     * URL and the source "Unknown".
     */
    public static PositionSearchFragment newInstance(String fen, String source) {
        PositionSearchFragment fragment = new PositionSearchFragment();
        Bundle args = new Bundle();
        if (fen != null) {
            args.putString(FEN_ARG, fen);
        }
        if (source != null) {
            args.putString(SOURCE_ARG, source);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity field stays null when the host is not a BookActivity; handleHtml then shows
        // a details dialog instead of buying.
        if (context instanceof BookActivity) activity = (BookActivity) context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_position_search, container, false);
        WebView webView = rootView.findViewById(R.id.webview);
        String url = ApiClient.getServerUrl() + "/positionsearch";
        String fen = null;
        String source = "Unknown";
        if (getArguments() != null) {
            fen = getArguments().getString(FEN_ARG);
            // The default also covers a bundle built with a null source, since that key was never
            // stored.
            source = getArguments().getString(SOURCE_ARG, "Unknown");
            if (fen != null) {
                try {
                    // The FEN is URL-encoded because it contains spaces and slashes; if encoding
                    // throws, the URL without the fen query is kept.
                    url = ApiClient.getServerUrl() + "/positionsearch?fen=" + URLEncoder.encode(fen, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        EventParams eventParams = EventParams.create()
                .put("fen", fen)
                .put("source", source);
        Analytics.logEvent(getContext(), "PositionSearch", eventParams.getParams());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true marks each console message as handled, so page console output is not
        // passed on to default logging.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        // source is reassigned above, so it is not effectively final; this copy lets the anonymous
        // client and lambda capture it.
        String eventSource = source;
        webView.setWebViewClient(new WebViewClient() {
            // Opens the book of the tapped reader link
            private void handleHtml(String source, String html, String tappedUrl) {
                // The evaluateJavascript callback can deliver null, in which case nothing happens.
                if (html == null) return;
                Gson gson = new Gson();
                // evaluateJavascript returns its result as a JSON string literal, so Gson unquotes
                // and unescapes it before Jsoup parses the markup.
                String json = gson.fromJson(html, String.class);
                org.jsoup.nodes.Document document = Jsoup.parse(json);
                Elements links = document.select("a[href^=/reader]");
                for (Element link : links) {
                    String bookUrl = link.attr("href");
                    // Matching by suffix ties the full tapped URL to a relative href, e.g. a tap
                    // on a URL ending in /reader?book=42 matches href "/reader?book=42".
                    if (!tappedUrl.endsWith(bookUrl)) continue;
                    // The relative href gets an absolute scheme and host so Uri.parse yields a
                    // hierarchical URI whose book parameter can be read, giving "42" in the
                    // example above.
                    Uri uri = Uri.parse("https://dummy.com" + bookUrl);
                    String productId = uri.getQueryParameter("book");
                    // Only the tapped link with a non-empty book parameter is acted on; the break
                    // stops any further purchase or dialog.
                    if (productId != null && !productId.isEmpty()) {
                        // The FEN is read again from the arguments because the local fen in
                        // onCreateView is not effectively final and cannot be captured.
                        String fen = null;
                        if (getArguments() != null) {
                            fen = getArguments().getString(FEN_ARG);
                        }
                        EventParams eventParams = EventParams.create()
                                .put("bookId", productId)
                                .put("fen", fen)
                                .put("source", source);
                        Analytics.logEvent(getContext(), "PositionSearchBuy", eventParams.getParams());

                        if (activity != null) {
                            activity.buyProduct(productId);
                            FragmentManager fm = getParentFragmentManager();
                            // After starting the purchase, the search screen is popped from the
                            // back stack.
                            fm.popBackStack();
                        } else {
                            // Without a BookActivity host, the book's details page is shown in a
                            // dialog on the parent fragment manager.
                            String url = ApiClient.getReaderBaseUrl() + "book-details.html?id=" + productId;
                            BookDetailsFragment bookDetailsFragment = BookDetailsFragment.getInstance();
                            bookDetailsFragment.loadBookUrl(url, productId);
                            FragmentManager fm = getParentFragmentManager();
                            bookDetailsFragment.show(fm, "book_details_fragment");
                        }
                        break;
                    }
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String javascript = "(function() { return document.documentElement.outerHTML; })();";
                // Returning true blocks every in-WebView navigation; the tap is handled only
                // through the page's current HTML and the tapped URL.
                view.evaluateJavascript(javascript, (html) -> handleHtml(eventSource, html, url));
                return true;
            }

            // Add error handling to catch WebView-related issues
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("WebView", "Error: " + errorCode + " " + description);
            }
        });
        // Loading starts only after both clients are set, so the first navigation is already
        // intercepted.
        webView.loadUrl(url);
        return rootView;
    }
}
