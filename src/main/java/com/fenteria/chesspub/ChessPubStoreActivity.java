/*
 * Lists Chess Publishing books the user may download and starts the downloads. onCreate builds a
 * section bitmask from the cached product ids plus the "sub" extra, then fetches the catalogue
 * through BackendClient. addBooks keeps only books whose section bit is set and sorts them into
 * the shared books list, and the callback refreshes BookAdapter, which reads that same list. Each
 * row's download button carries its position as a tag, which doDownload uses to pick the book for
 * BookDownloadTask; the outcome comes back through DownloadListener2.
 */
package com.fenteria.chesspub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.fenteria.BitmapCache;
import com.fenteria.BookComparator;
import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadStatus;
import com.fenteria.DownloadListener2;
import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.CPBook;
import com.fenteria.login.LoginPreferences;
import com.fenteria.store.StoreCache;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.analytics.CrashReporter;

public class ChessPubStoreActivity extends BaseActivity implements DownloadListener2 {

    public static final String EXTRA_SUB = "sub";
    private static final String TAG = "ChessPubStoreActivity";
    /**
     * Static, and replaced on each onCreate that reaches the list setup; it loads the rows' cover
     * images, caching bitmaps through BitmapCache.
     */
    public static ImageLoader imageLoader;
    private String subExtra;
    /**
     * Bitmask of allowed sections: bit n-1 set means section n may be shown.
     */
    private int sectionFlags;
    private List<StoreBook> books = new ArrayList<>();
    private BookAdapter adapter;
    private ListView listView;
    private RequestQueue requestQueue;

    public interface BooksCallback {
        void onBooksLoaded(List<CPBook> books);
        void onBooksError();
    }

    private void showLogoutDialog() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.logout)
            .setMessage(R.string.msg_logout_confirm)
            .setPositiveButton(R.string.yes, (dialog, which) -> logout())
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Removes the stored login keys through LoginPreferences and closes the store, so the user has
     * to log in again to get back here.
     */
    private void logout() {
        LoginPreferences.clearLegacyKeys(this);
        Toast.makeText(this, R.string.logged_out, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void loadBooks() {
        // The success callback calls adapter.notifyDataSetChanged, so it relies on onCreate having
        // assigned adapter before the callback runs.
        BackendClient.fetchChessPubBooks(new BooksCallback() {
            @Override
            public void onBooksLoaded(List<CPBook> books) {
                CrashReporter.logMessage("SPI onGotBooks");
                addBooks(books);
                adapter.notifyDataSetChanged();
                hideProgress();
            }

            @Override
            public void onBooksError() {
                hideProgress();
            }
        });
    }

    private ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

    
    /**
     * ORs together every cached product id read as a decimal integer; for example, ids "1" and "4"
     * give 1 | 4 = 5. A null or empty list gives 0, and an id that is not a number makes
     * Integer.parseInt throw.
     */
    public static int computeSectionFlags() {
        int i;
        StoreCache storecache = StoreCache.getInstance();
        i = 0;
        List<String> list = storecache.productIds;
        if (list != null && list.size() > 0) {
            int i2 = 0;
            int i1;
            // The loop body is empty: the update clause both ORs in the current id and advances
            // i2.
            for (i1 = 0; i2 < list.size(); i1 |= Integer.parseInt(list.get(i2++)));
            i = i1;
        }
        return i;
    }

    /**
     * New books are appended to the existing list, and then the whole list, including entries from
     * earlier calls, is resorted with BookComparator.
     */
    public void addBooks(List<CPBook> _books) {
        for (CPBook jsonbook : _books) {
            int section_id = jsonbook.getSectionId();
            if (isSectionEnabled(section_id)) {
                String icon = jsonbook.getIcon();
                String title = jsonbook.getTitle();
                StoreBook storebook = new StoreBook(title, icon);
                // Every store book gets the same publisher label from resources, whatever the
                // backend sent.
                storebook.publisher = getString(R.string.chess_publishing);
                storebook.author = jsonbook.getAuthor();
                storebook.path = jsonbook.getPath();
                storebook.productId = jsonbook.getId();
                storebook.dateUploaded = jsonbook.getDateUploaded();
                books.add(storebook);
            }

        }
        Collections.sort(books, new BookComparator());
    }

    /**
     * Called from a row's download button. The tag is the row position set in BookAdapter.getView,
     * so it indexes the same books list the adapter shows.
     */
    public void doDownload(View v) {
        Integer index = (Integer) v.getTag();
        StoreBook book = books.get(index);
        book.publisher = getString(R.string.chess_publishing);
        String test_url = getString(R.string.chess_publishing);
        CrashReporter.logMessage("CPSA doDownload: " + book.productId);
        BookDownloadTask.start(this, this, book, Boolean.FALSE, test_url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_chesspub_store);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        
        // When the extra parses as an integer, its bits are added to those from the cache; the
        // login flow fills it from the server's "sections" value. A non-numeric extra is ignored,
        // and the cached bits alone decide.
        sectionFlags = computeSectionFlags();
        if (intent.hasExtra(EXTRA_SUB)) {
            subExtra = intent.getStringExtra(EXTRA_SUB);
            
            if (subExtra != null) {
                try {
                    sectionFlags |= Integer.parseInt(subExtra);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }   
            
        }
        
        // With no section bits, or a negative mask, no request is made and only an error toast is
        // shown, so the list stays empty.
        if (sectionFlags > 0) {
            listView = getListView();
            setupWindowInsets(listView);
    
            showProgress(true, getString(R.string.chess_publishing), getString(R.string.cp_please_wait));
    
            requestQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    
            // The request is asynchronous, so the adapter below is created before any books
            // arrive.
            loadBooks();
    
            adapter = new BookAdapter(this, R.id.tvBookTitle, books, imageLoader);
    
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // requestQueue is only created when sections were allowed, hence the null check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chesspub_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_chesspub_logout) {
            showLogoutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadFinished(DownloadStatus downloadstatus) {
        if (downloadstatus.code == DownloadStatus.DownloadCode.SUCCESS) {
            Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, downloadstatus.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Section numbers start at 1: section 1 maps to bit 1 and section 3 to bit 4. With
     * sectionFlags 5 (bits 1 and 4), sections 1 and 3 have their bits present and section 2 (bit
     * 2) does not. The actual test is done by AppUtils.isFlagSet.
     */
    boolean isSectionEnabled(int section) {
        boolean ret = false;
        int bit = 1 << (section - 1);
        if (AppUtils.isFlagSet(bit, sectionFlags)) {
            ret = true;
        }
        return ret;
    }

    // private class
    private static class BookAdapter extends ArrayAdapter<StoreBook> {
        private final Context context;
        private final LayoutInflater inflater;
        private final ImageLoader imageLoader;

        /**
         * The same list object the activity fills in addBooks, so notifyDataSetChanged on this
         * adapter shows new books without copying them.
         */
        private List<StoreBook> books;
        BookViewHolder holder;

        /**
         * Both the ArrayAdapter and the view holder look up views by resource ids from the store
         * row layout.
         */
        public BookAdapter(ChessPubStoreActivity activity, int resource, List<StoreBook> books, ImageLoader imageLoader) {
            super(activity.getApplicationContext(), resource, books);
            this.context = activity.getApplicationContext();
            this.inflater = activity.getLayoutInflater();
            this.imageLoader = imageLoader;
            this.books = books;
        }

        class BookViewHolder {
            TextView titleView = null;
            TextView infoView = null;
            NetworkImageView coverView = null;
            Button downloadButton = null;
            
            public BookViewHolder(View base) {
                this.titleView = (TextView) base.findViewById(R.id.tvBookTitle);
                this.coverView = (NetworkImageView) base.findViewById(R.id.imgBookCover);
                this.infoView = (TextView) base.findViewById(R.id.tvBookInfo);
                this.downloadButton = (Button) base.findViewById(R.id.btnDownload);
            }
        }

        @Override
        public int getCount() {
            return this.books.size();
        }

        /**
         * Reuses a recycled row's BookViewHolder from its tag, or inflates a new row and attaches
         * one. It then fills in the title, author and cover and tags the download button with the
         * position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.store_chesspub_books_row, parent, false);
                holder = new BookViewHolder(view);
                view.setTag(holder);
            }
            holder = (BookViewHolder) view.getTag();
            
            if (books.size() > 0) {
                final StoreBook book = books.get(position);
                holder.titleView.setText(book.title);
                holder.infoView.setText(book.author);

                String url = book.thumbnailUrl;
                if (url != null) {
                    holder.coverView.setImageUrl(url, imageLoader);
                } else {
                    // Setting a null URL for a book without a thumbnail stops a recycled row from
                    // keeping the previous book's image URL.
                    holder.coverView.setImageUrl(null, imageLoader);
                }

                holder.downloadButton.setTag(Integer.valueOf(position));
            }

            return view;
        }
    }
    
}
