/*
 * Drives the store screen as the view half of a presenter contract. User taps, search events,
 * swipe refreshes and live book data go to a StorePresenter, and the presenter calls back through
 * the StoreView methods to fill lists, show links, toggle progress and open books. onCreateView
 * inflates one of two layouts, chosen by LibraryActivity.bookListOpen: a recent-releases carousel,
 * or a full ListView with a details container. Because of that, many callbacks check their views
 * for null. The presenter is built in onCreate, before any view exists, and its StoreState is
 * saved and restored through the instance state bundle; observers and EventBus registration live
 * only between onStart and onStop.
 */
package com.fenteria.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fenteria.ResourceIds;
import com.fenteria.backend.domain.BookCategory;
import com.fenteria.book.Book2;
import com.fenteria.book.BookListViewModel;
import com.fenteria.store.BookItem;
import com.fenteria.store.BookListAdapter;
import com.fenteria.store.StoreCache;
import com.fenteria.store.StoreContract;
import com.fenteria.store.StoreState;
import com.fenteria.store.StorePresenter;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.ui.base.BaseFragment;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.ui.newsletter.NewsletterDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.analytics.AnalyticsEvents;
import events.BooksUpdatedEvent;
import search.SearchEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the presenter's view, the listener for carousel taps and filter choices, and the click
 * listener for the filter button.
 */
public final class StoreFragment extends BaseFragment implements
        StoreContract.StoreView,
        BookListAdapter.BookItemListener, View.OnClickListener, StoreFilterDialogFragment.StoreFilterListener {

    /**
     * Created in onCreate, and most methods use it without a null check, so it must exist before
     * views or callbacks run.
     */
    private StoreContract.StorePresenter controller;

    private final static String TAG = "StoreFragment";

    private static final String KEY_STORE_STATE = "key_store_state";
    /**
     * Static, so the scroll offset survives the view being rebuilt and is shared by every
     * instance; onDestroyView writes it and onCreateView reapplies it.
     */
    private static int scrollPosition;

    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private FrameLayout childContainer;
    /**
     * True only between onStart and onStop; onBooksUpdated ignores events while it is false.
     */
    private boolean started;
    private ListView listView;
    private StoreBooksAdapter bookAdapter;
    /**
     * StoreBooksAdapter reads this field through the fragment for every count and row, so
     * replacing it and notifying the adapter is enough to change the rows.
     */
    private List<BookItem> books;
    private BookDetailsFragment bookDetailsFragment;

    /**
     * Set only in the carousel branch of onCreateView; showBooks checks recentBooksLayout before
     * touching it.
     */
    private BookListAdapter recentBooksAdapter;
    private View recentBooksLayout;

    /**
     * Records search as the browse source before handing the query to the presenter; both onStart
     * and the search event use this.
     */
    private void searchBooks(String query) {
        trackStoreAction(AnalyticsEvents.StoreEvents.StoreBrowseSource.SEARCH);
        controller.onSearch(query);
    }

    private static final String CONTENT_KEY = "StoreFragment:Content";

    /**
     * Kept in a field so the same instance can be removed in onStop; it forwards each emission of
     * the activity-scoped book list.
     */
    private Observer<List<Book2>> booksObserver = new Observer<List<Book2>>() {
        @Override
        public void onChanged(List<Book2> books) {
            onBooksChanged(books);
        }
    };

    private void unobserveBooks() {
        ViewModelProviders.of(getLibraryActivity()).get(BookListViewModel.class)
                .getBooks().removeObserver(booksObserver);
    }

    private void onBooksChanged(List<Book2> books) {
        // Guards against a missing presenter; in that case the list is dropped, not queued.
        if (controller != null) {
            controller.onBooks(books);
        }
    }

    private void attachChildFragment() {
        // Places the details fragment inside the side container; setupList only calls this when
        // the layout has one.
        getChildFragmentManager()
                .beginTransaction()
                .add(ResourceIds.Id.child_fragment, bookDetailsFragment)
                .commit();
    }

    /**
     * Only the list layout has a ListView, so in the carousel layout this returns at once.
     */
    private void setupList() {
        if (listView == null) return;
        listView.setAdapter(bookAdapter);
        // Removes any earlier details fragment and runs the removal immediately, so the add below
        // does not attach the same fragment twice when results arrive again.
        detachChildFragment();
        if (childContainer != null) attachChildFragment();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps are ignored while the details fragment is attached, which holds once the
                // side-container attach above has run.
                if (bookDetailsFragment.isAdded()) {
                    return;
                }
                // Forwards the tapped position to the presenter only when the shared StoreCache
                // holds at least one book; a null or empty cache makes the tap do nothing.
                if ((StoreCache.getInstance().books != null) && (StoreCache.getInstance().books.size() > 0)) {
                    controller.onError(position);
                }
            }
        });
    }

    private boolean hasChildContainer() {
        return childContainer != null;
    }

    /**
     * Reads bookId from the result sent under the bookFromSearch key. A missing id or presenter
     * makes this a no-op; otherwise it follows the same path as a carousel tap.
     */
    private void onBookFromSearch(String key, Bundle bundle) {
        final String bookId = bundle.getString("bookId");
        if (bookId != null) {
            if (controller != null) onItemClicked(bookId);
        }
    }

    /**
     * Run by the swipe-to-refresh gesture; asks the presenter to clear its data.
     */
    private void refreshBooks(){
        controller.onClear();
    }

    /**
     * Hands the activity's billing helper to the presenter
     */
    private void loadStoreBooks() {
        // Requires an attached LibraryActivity because the activity is dereferenced;
        // onBooksUpdated checks getActivity before calling this.
        BaseActivity activity = getLibraryActivity();
        controller.setBillingHelper(activity.getBilling());
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    private void observeBooks() {
        ViewModelProviders.of(getLibraryActivity()).get(BookListViewModel.class)
                .getBooks().observe(this, booksObserver);
    }

    /**
     * Reset listing state to defaults
     */
    public void resetState() {
        // A fresh StoreState carries only its defaults, so every earlier filter is dropped.
        StoreState state = new StoreState();
        controller.setState(state);
    }

    @Override
    public void showBooks(final List<BookItem> books) {
        // Only the carousel layout sets recentBooksLayout, so in the list layout the books are
        // ignored. The update is posted to the UI thread so that callers on other threads can use
        // it.
        if (recentBooksLayout != null) {
            Activity activity = getLibraryActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recentBooksLayout.setVisibility(View.VISIBLE);
                    recentBooksAdapter.setBooks(books);
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        // Shows the post-purchase newsletter dialog unless one is already showing for the
        // activity, so repeated calls do not stack dialogs.
        if (!NewsletterDialog.isShowing(getLibraryActivity())) {
            NewsletterDialog.show(getLibraryActivity(),
                    ResourceIds.String.more_discounts,
                    ResourceIds.String.message_newsletter_postpurchase,
                    AnalyticsEvents.NewsletterEvents.NewsletterSource.POST_PURCHASE);
        }
    }

    @Override
    public void showMessage(String bookId, boolean isFromSample) {
        // Opens the book in the activity, passing the sample flag and tagging the open as coming
        // from the store.
        getLibraryActivity().openBook(bookId, isFromSample,
                AnalyticsEvents.BookOpenedEvents.OpenSource.STORE);
    }

    /**
     * Filter by publisher
     */
    public void filterByPublisher(int publisherId) {
        // Starts from a fresh StoreState rather than the current one, so only the publisher id
        // carries over and everything else returns to defaults.
        StoreState state = new StoreState();
        state.publisherId = publisherId;
        controller.setState(state);
    }

    /**
     * Reports the browse source through the presenter's onFilter; every carousel action calls this
     * before its own presenter call.
     */
    public void trackStoreAction(AnalyticsEvents.StoreEvents.StoreBrowseSource source){
        controller.onFilter(source);
    }

    @Override
    public void onItemClicked(String productId) {
        trackStoreAction(AnalyticsEvents.StoreEvents.StoreBrowseSource.RECENT_RELEASES);
        // Asks the presenter to resolve the product id; onBookFromSearch reuses this path.
        controller.onOpenUrl(productId);
    }

    @Override
    public void onSampleClicked(String productId) {
        trackStoreAction(AnalyticsEvents.StoreEvents.StoreBrowseSource.RECENT_RELEASES);
        controller.onPurchase(productId, getActivity());
    }


    void showMessage(String message) {
        // Builds an alert with one neutral OK button whose null listener just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton(getString(ResourceIds.String.ok), null);
        builder.create().show();
    }

    @Override
    public void showLink(String url, String bookId) {
        // Loads the url into the details fragment. With a side container the fragment is already
        // attached there; without one it is shown on its own through the child fragment manager.
        if (bookDetailsFragment != null) {
            bookDetailsFragment.loadBookUrl(url, bookId);
            if (!hasChildContainer()) {
                FragmentManager fm = getChildFragmentManager();
                bookDetailsFragment.show(fm, "book_details_fragment");
            }
        }
    }

    public void openBookDetails(String productId, boolean isAdditional) {
        // The flag goes straight through to the presenter; onBuyClicked passes false.
        controller.onSampleUrl(productId, getActivity(), isAdditional);
    }

    void openSample(int position) {
        controller.onSample(position, getActivity());
    }

    @Override
    public void showProgressResources(boolean show, int titleResId, int messageResId) {
        // The bar is toggled whenever it exists, but the base progress is used only when both
        // resource ids are positive. For example, showProgressResources(true, 0, 0) from
        // onCreateView shows the bar and nothing else.
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if ((titleResId > 0) && (messageResId > 0)) {
            super.showProgressResources(show, titleResId, messageResId);
        }
    }

    LibraryActivity getLibraryActivity() {
        // Casts without a check, so the host must be a LibraryActivity; returns null while
        // detached.
        return ((LibraryActivity) getActivity());
    }

    @Override
    public void onBuyClicked(String productId) {
        trackStoreAction(AnalyticsEvents.StoreEvents.StoreBrowseSource.RECENT_RELEASES);
        openBookDetails(productId, false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh != null) {
            if (refreshing) {
                swipeRefresh.setRefreshing(true);
            } else {
                // Stopping is applied only while the spinner runs, so repeated false calls leave
                // the layout untouched.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }

    public int getPublisherId() {
        // Reads the presenter's current state, which onCreate may have replaced with the saved
        // one.
        return controller.getState().publisherId;
    }

    @Override
    public void onFilterApplied(BookCategory category) {
        controller.onCategory(category);

    }

    @Override
    public void showSearchResults(List<BookItem> storeBookVOS) {
        books = storeBookVOS;
        setupList();
    }

    @Override
    public void showCategories(ArrayList<BookCategory> categories, BookCategory currentCategory) {
        // The dialog reports back through onFilterApplied because this fragment is set as its
        // listener.
        StoreFilterDialogFragment filterDialog =
                StoreFilterDialogFragment.newInstance(categories, currentCategory);
        filterDialog.setFilterListener(this);
        filterDialog.show(getChildFragmentManager(), "filter_frag");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the activity for its context and inflater, so it is built here; its row count and
        // rows come from the fragment's books field.
        bookAdapter = new StoreBooksAdapter(this, ResourceIds.Id.tvBookTitle, books, controller.getImageLoader());
        bookDetailsFragment = BookDetailsFragment.newInstance(this);

        // Must run after the details fragment exists, because later presenter callbacks such as
        // showLink use it.
        loadStoreBooks();
    }

    @Override
    public void onClick(View v) {
        // Only the filter button is wired to this listener, and its tap asks the presenter to
        // refresh.
        if (v.getId() == ResourceIds.Id.store_fab_filter) controller.onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is at least started.
        getParentFragmentManager().setFragmentResultListener("bookFromSearch", StoreFragment.this, (key, bundle) -> onBookFromSearch(key, bundle));
        // The presenter must exist before the saved state is applied to it; on a fresh start it
        // keeps its own state.
        controller = new StorePresenter(this, getContext());
        if (savedInstanceState != null) {
            StoreState state = savedInstanceState.getParcelable(KEY_STORE_STATE);
            controller.setState(state);
        }
        setRetainInstance(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The static flag picks the layout. False gives the carousel with a position-search
        // button; true gives the filterable list with a details container.
        if (!LibraryActivity.bookListOpen){
            rootView = inflater.inflate(ResourceIds.Layout.layout_store_list, container, false);
            Button btnPositionSearch = (Button) rootView.findViewById(ResourceIds.Id.btnPositionSearch);
            if (btnPositionSearch != null) {
                btnPositionSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            PositionSearchFragment fragment = PositionSearchFragment.newInstance(
                                    null, "Store Button");
                            // Adds the search screen over the whole activity content and onto the
                            // back stack, so Back returns to the store.
                            getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                        }
                    }
                });
            }

            recentBooksLayout = rootView.findViewById(ResourceIds.Id.layoutRecentBooks);
            RecyclerView recentBooksView = (RecyclerView)rootView.findViewById(ResourceIds.Id.rvRecents);
            recentBooksView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
            recentBooksAdapter = new BookListAdapter(getContext(), controller.getImageLoader());
            recentBooksView.setAdapter(recentBooksAdapter);
            recentBooksAdapter.setItemListener(this);

            // Restores the shared offset only when the root is a ScrollView. Posting waits until
            // layout has measured the content, since an earlier scrollTo would be clamped to the
            // empty size.
            if (rootView instanceof ScrollView) {
                final ScrollView scrollView = (ScrollView) rootView;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, scrollPosition);
                    }
                });
            }
        }
        else {
            rootView = inflater.inflate(ResourceIds.Layout.layout_store,
                    container, false);

            FloatingActionButton fabFilter = (FloatingActionButton) rootView.findViewById(ResourceIds.Id.store_fab_filter);
            fabFilter.setOnClickListener(this);

            // get fragment's views
            listView = (ListView) rootView.findViewById(android.R.id.list);
            childContainer = (FrameLayout) rootView.findViewById(ResourceIds.Id.child_fragment);
            progressBar = (ProgressBar) rootView.findViewById(ResourceIds.Id.progressBar);
            // With books already cached the spinner starts hidden; otherwise it stays visible
            // until the presenter turns it off. The zero ids keep the base progress out.
            if (StoreCache.getInstance().hasBooks()) {
                showProgressResources(false, 0, 0);
            } else {
                showProgressResources(true, 0,0);
            }

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.Id.swipeContainer);
            if (swipeRefresh != null) {
                swipeRefresh.setOnRefreshListener(() -> StoreFragment.this.refreshBooks());
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Saves the offset while the view still exists, so the next onCreateView can restore it.
        if (view instanceof ScrollView) {
            scrollPosition = ((ScrollView) view).getScrollY();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Parcels the presenter state under the same key onCreate reads back.
        outState.putParcelable(KEY_STORE_STATE, controller.getState());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Observing starts here and stops in onStop, in step with the started flag.
        observeBooks();
        started = true;
        // Registration and the pending search share one try, so an exception from either is
        // swallowed and the rest of the block is skipped.
        try {
            EventBus.getDefault().register(this);
            // A non-empty query held on LibraryActivity is rerun every time the fragment starts;
            // null counts as empty.
            if (!TextUtils.isEmpty(LibraryActivity.searchQuery)) {
                searchBooks(LibraryActivity.searchQuery);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        unobserveBooks();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
        }
        started = false;
    }

    /**
     * The presenter registers itself on the bus when onCreate makes it.
     */
    @Override
    public void onDestroy() {
        // Unregisters the presenter, not the fragment, which onStop already removed.
        EventBus.getDefault().unregister(controller);
        super.onDestroy();
    }

    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        searchBooks(event.getKeyword());
    }

    @Override
    public void showRecents(final List<BookItem> recentBooks) {
        Activity activity = getActivity();
        // Swaps the adapter's source list on the UI thread and notifies it; nothing happens while
        // detached.
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                books = recentBooks;
                notifyBooksChanged();
            }
        });
    }

    /**
     * Handles Books Updated event
     *
     * @param event Books updated event
     */
    @Subscribe
    public void onBooksUpdated(BooksUpdatedEvent event) {
        // Events that arrive while stopped are dropped. The activity is checked again inside the
        // runnable, since it can detach before the runnable runs.
        if (started) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StoreFragment.this.getActivity() != null) loadStoreBooks();
                }
            });
        }
    }

    /**
     * Notify that the data changed
     */
    public void notifyBooksChanged() {
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmpty() {
        // Scrolls the list back to its first row when the list layout is in use.
        if (listView != null) listView.smoothScrollToPosition(0);
    }

    /**
     * Remove book details transaction
     *
     */
    public void detachChildFragment() {
        if (bookDetailsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(bookDetailsFragment).commit();
            // Makes the removal take effect now instead of later, so a following add of the same
            // fragment sees it already removed.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Draws rows from the fragment's books list. A single listener on the adapter handles sample,
     * buy and tactics-icon taps, reading the row position from each view's tag.
     */
    private static class StoreBooksAdapter extends ArrayAdapter<BookItem> implements View.OnClickListener {

        private final LayoutInflater inflater;
        private final ImageLoader imageLoader;
        private final StoreFragment fragment;

        public StoreBooksAdapter(StoreFragment fragment2, int textViewResourceId, List<BookItem> mBooks,  ImageLoader imageLoader) {
            super(fragment2.getActivity().getApplicationContext(), textViewResourceId, mBooks);

            this.fragment = fragment2;
            this.inflater = fragment2.getActivity().getLayoutInflater();
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            // Reads the fragment's list, which must be non-null whenever the ListView asks for a
            // count.
            return fragment.books.size();
        }

        /**
         * One holder field is shared by all rows; it holds only the row being bound during
         * getView.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated and given a holder in their tag; recycled rows reuse the
            // holder already attached.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceIds.Layout.store_books_row, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            // With an empty list, a recycled row is returned unchanged.
            if (fragment.books.size() > 0) {
                BookItem book = fragment.books.get(position);
                holder.titleView.setText(book.title);
                holder.infoView.setText(book.author);

                String thumbnailUrl = book.thumbnailUrl;

                if (thumbnailUrl != null)
                    holder.coverView.setImageUrl(thumbnailUrl, imageLoader);
                else
                    holder.coverView.setImageUrl(null, imageLoader);

                // Each clickable view carries its row position, so onClick can find the book
                // without a listener per row.
                holder.sampleButton.setTag(position);
                holder.buyButton.setTag(position);
                holder.tacticsIcon.setTag(position);
                holder.tacticsIcon.setOnClickListener(this);

                int visibility = book.showSampleButton ? View.VISIBLE : View.GONE;
                holder.sampleButton.setVisibility(visibility);
                holder.sampleButton.setOnClickListener(this);

                holder.buyButton.setBackgroundResource(book.buyButtonDrawable);
                holder.buyButton.setText(book.buyButtonText);
                // -1 means no custom sample label, so the row keeps the text from its layout or
                // from a previous binding.
                if (book.sampleButtonText != -1) {
                    holder.sampleButton.setText(book.sampleButtonText);
                }
                holder.sampleButton.setVisibility(book.showSampleButton ? View.VISIBLE : View.GONE);
                holder.priceView.setText(book.localPrice);
                holder.buyButton.setOnClickListener(this);
                visibility = book.showTTIcon ? View.VISIBLE : View.GONE;
                holder.tacticsIcon.setVisibility(visibility);

                if (book.showRating) {
                    holder.ratingView.setVisibility(View.VISIBLE);
                    holder.ratingView.setText(book.rating);
                } else {
                    holder.ratingView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tags are the boxed positions set in getView, so every view routed here must have
            // one.
            int position = (Integer) v.getTag();
            if (id == ResourceIds.Id.btnSample) {
                final String bookId = fragment.books.get(position).productId;
                fragment.openSample(position);
            } else if (id == ResourceIds.Id.btnBuy) {
                // Buying goes straight to the presenter with the row position, while sampling goes
                // through the fragment's openSample.
                fragment.controller.onBuy(position, fragment.getActivity());
            } else if (id == ResourceIds.Id.ttIcon) {
                Toast toast = Toast.makeText(fragment.getContext(), ResourceIds.String.tactics_trainer_available,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * View holder for Store Book View XML.
         */
        class ViewHolder {
            TextView titleView;
            NetworkImageView coverView;
            TextView infoView;
            Button sampleButton;
            Button buyButton;
            ImageView tacticsIcon;
            TextView priceView;
            TextView ratingView;

            public ViewHolder(View base) {
                titleView = (TextView) base.findViewById(ResourceIds.Id.tvBookTitle);
                coverView = (NetworkImageView) base.findViewById(ResourceIds.Id.imgBookCover);
                infoView = (TextView) base.findViewById(ResourceIds.Id.tvBookInfo);
                sampleButton = (Button) base.findViewById(ResourceIds.Id.btnSample);
                buyButton = (Button) base.findViewById(ResourceIds.Id.btnBuy);
                tacticsIcon = (ImageView)base.findViewById(ResourceIds.Id.ttIcon);
                priceView = (TextView) base.findViewById(ResourceIds.Id.tvBookPrice);
                ratingView = (TextView) base.findViewById(ResourceIds.Id.tvAvgRating);
            }
        }
    }
}
