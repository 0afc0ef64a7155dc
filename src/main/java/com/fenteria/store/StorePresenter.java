/*
 * Runs the in-app book store screen: it loads the catalogue from the device's book store or from
 * the backend and splits it into the StoreCache maps. It then asks the billing API for prices and
 * purchases and turns the visible books into list items, filtered by publisher, search text and
 * category. setBillingHelper starts the cycle, and the billing helper must be set before
 * finishLoading calls queryInventory. The inventory callback fills StoreCache.purchases and then
 * calls onBooksLoaded(false), which refilters, wakes LibraryActivity.LOCK and posts
 * StoreLoadedEvent. Buy, sample, download and analytics actions all resolve books through
 * filteredBooks positions or the shared StoreCache.
 */
package com.fenteria.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenteria.BitmapCache;
import com.fenteria.BookComparator;
import com.fenteria.DownloadStatus;
import com.fenteria.MyApplication;
import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.analytics.events.BookPurchasedEvent;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Book;
import com.fenteria.backend.domain.BookCategory;
import com.fenteria.billing.BillingApi;
import com.fenteria.billing.BillingListeners;
import com.fenteria.billing.BillingResponse;
import com.fenteria.billing.Inventory;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.billing.SkuInfo;
import com.fenteria.book.Book2;
import com.fenteria.config.RemoteConfigManager;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.ui.newsletter.NewsletterPrompter;
import com.fenteria.util.AppConstants;
import com.fenteria.util.BookStore;
import com.fenteria.util.PrefsUtils;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.analytics.CrashReporter;
import app.analytics.EventParams;

import events.BookReadyEvent;
import events.BooksRefreshedEvent;
import events.StoreLoadedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as presenter, billing inventory listener, purchase callback, download listener and
 * book-list callback at once, so the billing, download and local-library components all report
 * back into this one object and its shared state.
 */
public class StorePresenter implements StoreContract.StorePresenter, BillingListeners.InventoryListener,
        PurchaseCallback, StoreListener, BookListCallback {
    private static final String TAG = "o";

    /**
     * Publisher filter values that sit outside the indices of R.array.array_publishers.
     * filterBooks treats 99 as no publisher filter and 100 as owned-only; any other value is used
     * directly as an array index.
     */
    public static final int FILTER_ALL_PUBLISHERS = 99;
    public static final int FILTER_OWNED = 100;
    public static final int FILTER_FREE = 101;

    /**
     * Preference flag set once the bundled samples have been saved, so downloadSamples runs at
     * most once per install unless saving fails.
     */
    private static final String SAMPLE_DEFAULT_KEY = "hs_def_sam";

    public static final String AUDIO_ENABLED_BOOKS_KEY = "audio_enabled_books";

    /**
     * Static so that every presenter instance shares it, which keeps two sample-saving jobs from
     * running at the same time.
     */
    private static final AtomicBoolean samplesDownloading = new AtomicBoolean();

    /**
     * Product ids that isOwned uses as the owned set whenever StoreCache.pendingBooks is null or
     * empty.
     */
    private static final String[] defaultBookPackages = {
            "com.fenteria.chessstructuresqc22",
            "com.fenteria.100endgames46",
            "com.fenteria.woodpeckermethodqc66",
            "com.fenteria.amateurtoim13",
            "com.fenteria.chessbook2",
            "com.fenteria.studychessonyourown532",
            "com.fenteria.tacticsfromscratchqc20",
            "com.fenteria.strategyforclubplayers157",
            "com.fenteria.endgamemanualfifthedition424",
            "com.fenteria.openingsforamateurs35",
    };

    private final StoreContract.StoreView view;
    private final Context context;
    private StoreBook currentBook;
    private BillingApi billingHelper;
    private ImageLoader imageLoader;
    private boolean fromBookDetails;
    private Activity activity;

    private AnalyticsEvents.StoreEvents.PurchaseSource storeSource;
    private AnalyticsEvents.StoreEvents.StoreBrowseSource storeAction;

    private String searchKeyword = "";

    /**
     * Items are addressed by position from the view (onBuy, onSample, onError), so positions are
     * only valid for the list most recently shown by refreshState.
     */
    public List<StoreBook> filteredBooks = new ArrayList<>();
    /**
     * The raw list read by setBillingHelper from BookStore.loadFreshBooks; onBooksRefreshed
     * re-caches it when it is not null.
     */
    private List<Book> pendingBooks;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Copies of books saved on the device, rebuilt by loadLocalBooks; hasLocalBook and hasUpdate
     * search only this list.
     */
    private List<LocalBook> localBooks = new ArrayList<>();
    private StoreState state = new StoreState();

    /**
     * EventBus registration errors are swallowed so that construction still succeeds. The Volley
     * queue created here backs the image loader that the view gets through getImageLoader.
     */
    public StorePresenter(StoreContract.StoreView view, Context context) {
        this.view = view;
        this.context = context;
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable t) {
        }

        RequestQueue queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    /**
     * The product id is lowercased so it matches the lowercased map keys built in groupBooks. The
     * audio-enabled flag is stored in the hidden field, which cacheBooks later reads.
     */
    private StoreBook toBookVO(Book book) {
        StoreBook vo = new StoreBook(book.getTitle(), book.getIcon(),
                book.getBookDetailsURL(), book.getPublisher(), book.getAuthor(), book.getPath(),
                book.getFreePath(), book.getIapBookId().toLowerCase(),
                book.getDateUploaded(),
                book.getRev(), book.getRating(), book.getReviews());
        vo.hasPuzzles = book.isPuzzle();
        vo.categories = book.getCategories();
        vo.hidden = book.getAudioEnabled();
        return vo;
    }

    /**
     * For an owned book, a download starts when there is no local full copy or when the stored
     * upload date differs. Otherwise the view is told that the book is already present. For an
     * unowned book, the purchase flow is launched with STORE recorded as the source, so that
     * onPurchaseSuccess can report it.
     */
    private void openBook(Activity activity, StoreBook vo) {
        String bookId = vo.productId.toLowerCase();
        int size = filteredBooks.size();

        if (isPurchased(vo)) {
            boolean hasBook = hasLocalBook(bookId, false);
            boolean hasUpdate = hasUpdate(bookId, vo.dateUploaded);
            if (!hasBook || hasUpdate) {
                openBookFlow(false, vo);
            } else {
                view.showMessage(bookId, false);
            }
        } else {
            PurchaseLauncher purchaseHelper = new PurchaseManager(this);
            storeSource = AnalyticsEvents.StoreEvents.PurchaseSource.STORE;
            purchaseHelper.launch(vo, activity, billingHelper);
        }
    }

    /**
     * Only a local sample counts here, so owning the full book does not stop a sample download.
     * Analytics is logged only when a download actually starts.
     */
    private void downloadSample(StoreBook vo) {
        String bookId = vo.productId;
        if (hasLocalBook(bookId, true)) {
            view.showMessage(bookId, true);
        } else {
            trackEvent("SampleDownloaded", bookId);
            openBookFlow(true, vo);
        }
    }

    /**
     * A null, empty or whitespace-only keyword returns every cached book. Otherwise the untrimmed
     * lowercased keyword must appear in the lowercased title or author.
     */
    private ArrayList<StoreBook> searchBooks() {
        ArrayList<StoreBook> result = new ArrayList<>();
        for (StoreBook vo : StoreCache.getInstance().books.values()) {
            if (searchKeyword != null && searchKeyword.trim().length() > 0) {
                if (vo.title != null && vo.title.toLowerCase().contains(searchKeyword)
                        || vo.author != null && vo.author.toLowerCase().contains(searchKeyword)) {
                    result.add(vo);
                }
            } else {
                result.add(vo);
            }
        }
        return result;
    }

    /**
     * Matches on category id rather than object identity. The result is sorted again with
     * BookComparator because the input order is not kept.
     */
    private List<StoreBook> filterByCategory(BookCategory category, List<StoreBook> filteredBooks) {
        List<StoreBook> filtered = new ArrayList<>();
        for (int i = 0; i < filteredBooks.size(); i++) {
            StoreBook book = filteredBooks.get(i);
            for (BookCategory cat : book.categories) {
                if (category.getId() == cat.getId()) {
                    filtered.add(book);
                }
            }
        }
        Collections.sort(filtered, new BookComparator());
        return filtered;
    }

    /**
     * Builds the filtered list from the visible books in StoreCache.books. The owned branch
     * ignores the search keyword, while the publisher branch applies it. For example, publisherId
     * 2 keeps only books whose publisher equals publishers[2], ignoring case.
     */
    private List<StoreBook> filterBooks(StoreState state) {
        List<StoreBook> books = new ArrayList<>();
        int publisherIndex = state.publisherId;

        String[] publishers = context.getResources().getStringArray(R.array.array_publishers);
        HashMap<String, StoreBook> currentBooks = StoreCache.getInstance().books;

        if (publisherIndex == FILTER_OWNED) {
            // own books only
            for (StoreBook vo : currentBooks.values()) {
                if (isOwned(vo.productId)) {
                    books.add(vo);
                }
            }
        } else {
            for (Map.Entry<String, StoreBook> bookEntry : currentBooks.entrySet()) {
                StoreBook vo = bookEntry.getValue();
                // Here publisherIndex must be a valid index into the publishers array, because any
                // value other than 99 that reaches this line is used to read it.
                if (publisherIndex == FILTER_ALL_PUBLISHERS || publishers[publisherIndex].equalsIgnoreCase(vo.publisher)) {
                    if (searchKeyword != null && searchKeyword.trim().length() > 0) {
                        if (vo.title.toLowerCase().contains(searchKeyword)
                                || vo.author.toLowerCase().contains(searchKeyword)) {
                            books.add(vo);
                        }
                    } else {
                        books.add(vo);
                    }
                }
            }
        }

        // The category comes from the presenter's own state field and is applied after the
        // publisher and search steps.
        if (this.state.category != null) {
            books = filterByCategory(this.state.category, books);
        }

        Collections.sort(books, new BookComparator());
        return books;
    }

    private MyApplication getApp(Activity activity) {
        return (MyApplication) activity.getApplication();
    }

    /**
     * Fetches the whole catalogue, since the cache is empty whenever this runs.
     */
    private void fetchBooks() {
        view.showProgressResources(true, 0, 0);
        BackendClient.fetchBooksSince(0L, this);
    }

    /**
     * Averages the summed rating over the review count and rounds it to one decimal. For example,
     * an average of 4.26 gives Math.round(42.6) = 43, which is then divided by 10 to give 4.3.
     * Callers must ensure reviewCount is above zero, as toListItems does.
     */
    public static double getRating(StoreBook vo) {
        return Math.round(vo.rating / vo.reviewCount * 10.0) / 10.0;
    }

    /**
     * Sorts a copy of the map's values, so the cache is not reordered. The count is capped at the
     * list size, so asking for 10 out of 4 books returns all 4.
     */
    private List<StoreBook> topBooks(HashMap<String, StoreBook> allBooks, int count) {
        List<StoreBook> books = new ArrayList<>(allBooks.values());
        Collections.sort(books, new BookComparator());
        return books.subList(0, Math.min(count, books.size()));
    }

    /**
     * Product ids are compared ignoring case, and the sample flag must match exactly. A sample and
     * a full copy of the same book are therefore told apart.
     */
    private boolean hasLocalBook(String productId, boolean sample) {
        if (localBooks != null) {
            for (LocalBook book : localBooks) {
                if (productId != null && productId.equalsIgnoreCase(book.getProductId())) {
                    if (sample == book.isSample()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the first local entry with that id is checked, whether it is a sample or a full copy. A
     * null local date never counts as an update.
     */
    private boolean hasUpdate(String productId, String dateUploaded) {
        if (localBooks != null) {
            for (LocalBook book : localBooks) {
                if (productId != null && productId.equalsIgnoreCase(book.getProductId())) {
                    return book.getDateUploaded() != null && !book.getDateUploaded().equals(dateUploaded);
                }
            }
        }
        return false;
    }

    private boolean hasDefaultSamples(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SAMPLE_DEFAULT_KEY, false);
    }

    /**
     * When the best-seller map built by groupBooks is non-empty, only its members count. Otherwise
     * the fixed default package list is used.
     */
    private boolean isOwned(String productId) {
        HashMap<String, StoreBook> pendingBooks = StoreCache.getInstance().pendingBooks;
        if (pendingBooks != null && pendingBooks.size() > 0) {
            for (Map.Entry<String, StoreBook> entry : pendingBooks.entrySet()) {
                if (entry.getValue().productId.equalsIgnoreCase(productId)) {
                    return true;
                }
            }
        } else {
            for (String id : defaultBookPackages) {
                if (id.equalsIgnoreCase(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPurchased(StoreBook vo) {
        return isInPurchases(vo.productId.toLowerCase());
    }

    /**
     * Lowercases the id before the lookup because purchase keys are stored lowercased. A null
     * purchases map means nothing is owned yet.
     */
    public static boolean isInPurchases(String id) {
        return StoreCache.getInstance().purchases != null
                && StoreCache.getInstance().purchases.containsKey(id.toLowerCase());
    }

    /**
     * On failure (a billing query error), the bundled samples are not saved, but filtering and the
     * signals below still run. Notifying LibraryActivity.LOCK wakes any thread waiting on it for
     * the store to finish loading.
     */
    private void onBooksLoaded(boolean failure) {
        if (!failure) {
            downloadSamples(StoreCache.getInstance().purchasedBooks);
        }
        applyFilters();
        if (!LibraryActivity.bookListOpen) {
            publishTopBooks();
        }
        LibraryActivity.chessPubEnabled = true;
        synchronized (LibraryActivity.LOCK) {
            LibraryActivity.LOCK.notify();
        }
        EventBus.getDefault().post(new StoreLoadedEvent());
    }

    /**
     * queryInventory uses billingHelper, so this must only run after setBillingHelper has assigned
     * it. The final pricing and ownership pass arrives later through onInventoryQueried.
     */
    private void finishLoading() {
        queryInventory();
        EventBus.getDefault().post(new BookReadyEvent());
        view.setRefreshing(false);
        publishTopBooks();
    }

    /**
     * Books without an IAP id are dropped. The returned list is, in order: visible books, all
     * books, sample books and best sellers, all keyed by lowercased id. cacheBooks depends on this
     * exact order.
     */
    private List<HashMap<String, StoreBook>> groupBooks(List<Book> books) {
        HashMap<String, StoreBook> currentBooks = new HashMap<>();
        HashMap<String, StoreBook> allBooks = new HashMap<>();
        HashMap<String, StoreBook> sampleBooks = new HashMap<>();
        HashMap<String, StoreBook> pendingBooks = new HashMap<>();
        for (Book book : books) {
            if (book.getIapBookId() != null) {
                StoreBook bookVO = toBookVO(book);
                String bookId = book.getIapBookId().toLowerCase();
                allBooks.put(bookId, bookVO);
                if (isVisible(book)) {
                    currentBooks.put(bookId, bookVO);
                }
                if (book.isSample()) {
                    sampleBooks.put(bookId, bookVO);
                }
                if (book.isBestSeller()) {
                    pendingBooks.put(bookId, bookVO);
                }
            }
        }
        return Arrays.asList(currentBooks, allBooks, sampleBooks, pendingBooks);
    }

    /**
     * Returns null only when the map is null. Categories are deduplicated with equals, so the
     * first occurrence decides the order.
     */
    private ArrayList<BookCategory> collectCategories(HashMap<String, StoreBook> books) {
        ArrayList<BookCategory> categories = null;
        if (books != null) {
            categories = new ArrayList<>();
            for (StoreBook book : books.values()) {
                for (BookCategory category : book.categories) {
                    if (!categories.contains(category)) {
                        categories.add(category);
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Asks billing about every visible book plus one SKU per chesspub suffix, built by appending
     * each AppConstants.CHESSPUB_IDS entry to the fixed prefix. The result comes back in
     * onInventoryQueried.
     */
    private void queryInventory() {
        ArrayList<String> iabBookIds = new ArrayList<>();
        for (Map.Entry<String, StoreBook> entry : StoreCache.getInstance().books.entrySet()) {
            iabBookIds.add(entry.getKey().toLowerCase());
        }

        ArrayList<String> chessPubIds = new ArrayList<>();
        for (int i = 0; i < AppConstants.CHESSPUB_IDS.length; i++) {
            chessPubIds.add("com.fenteria.chesspub" + AppConstants.CHESSPUB_IDS[i]);
        }

        billingHelper.queryInventory(iabBookIds, chessPubIds, this);
    }

    /**
     * The owned flag is only ever set to true here, never cleared. The downloaded flag reflects a
     * local sample and featured reflects a local full copy. The refreshed list is then sent to the
     * view.
     */
    private void refreshState() {
        for (StoreBook vo : filteredBooks) {
            if (isPurchased(vo)) {
                vo.owned = true;
            }
            vo.downloaded = hasLocalBook(vo.productId, true);
            vo.featured = hasLocalBook(vo.productId, false);
        }
        view.showRecents(toListItems(filteredBooks));
    }

    /**
     * Does nothing when remote config turns recents off or when the cache holds no books.
     * Otherwise it shows the first getRecentBooksCount books in BookComparator order.
     */
    private void publishTopBooks() {
        long t = System.currentTimeMillis();
        RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
        if (!remoteConfig.isShowRecents()) {
            return;
        }
        int recentBooksCount = remoteConfig.getRecentBooksCount();
        HashMap<String, StoreBook> booksCache = StoreCache.getInstance().books;

        if (StoreCache.getInstance().hasBooks()) {
            List<StoreBook> topBooks = topBooks(booksCache, recentBooksCount);
            List<BookItem> items = toListItems(topBooks);
            view.showBooks(items);
        }
    }

    /**
     * Assigns the groupBooks maps by position: books gets the visible map, sampleBooks the
     * all-books map, purchasedBooks the sample map and pendingBooks the best-seller map.
     */
    private void cacheBooks(List<Book> books) {
        List<HashMap<String, StoreBook>> booksList = groupBooks(books);
        StoreCache cache = StoreCache.getInstance();
        cache.books = booksList.get(0);
        cache.sampleBooks = booksList.get(1);
        cache.purchasedBooks = booksList.get(2);
        cache.pendingBooks = booksList.get(3);
        // Collects the ids of all books whose audio flag (stored in hidden) is true and saves them
        // under AUDIO_ENABLED_BOOKS_KEY, replacing the earlier set.
        List<String> audioBooks = new ArrayList<>();
        if (cache.sampleBooks != null) {
            for (StoreBook vo : cache.sampleBooks.values()) {
                if (vo.hidden != null && vo.hidden) {
                    audioBooks.add(vo.productId);
                }
            }
        }
        saveAudioEnabledBooks(audioBooks);
    }

    /**
     * A NORMAL book is always visible. A WEBSPECIAL book is visible only when it has been
     * purchased. Every other status is hidden.
     */
    private boolean isVisible(Book book) {
        boolean isWebspecial = book.getStatus() == Book.BookStatus.WEBSPECIAL;
        boolean isDiscontinued = book.getStatus() == Book.BookStatus.NORMAL;
        return isDiscontinued || isWebspecial && isInPurchases(book.getIapBookId());
    }

    /**
     * Entries with a null description are skipped. isLocal == 1 marks a sample. The value kept as
     * the upload date comes from downloadUrl and is what hasUpdate compares.
     */
    private void loadLocalBooks(List<Book2> source) {
        localBooks.clear();
        for (Book2 book2 : source) {
            if (book2.description != null) {
                boolean isSample = book2.isLocal != null && book2.isLocal == 1;
                LocalBook localBook = new LocalBook(book2.productId, isSample);
                localBook.setDateUploaded(book2.downloadUrl);
                localBooks.add(localBook);
            }
        }
    }

    /**
     * Records the book as current and starts the download with this presenter as listener, so
     * onSuccess or onFailure report the result.
     */
    void openBookFlow(boolean sample, StoreBook vo) {
        currentBook = vo;
        StoreBookController controller = new StoreBookController(context, this);
        controller.download(vo, sample, AnalyticsEvents.BookDownloadEvents.DownloadSource.STORE);
    }

    /**
     * Uses an exact, case-sensitive id match, unlike the ignore-case checks elsewhere. A null id
     * always yields null.
     */
    StoreBook findBook(String id, List<StoreBook> sampleBooks) {
        for (StoreBook vo : sampleBooks) {
            if (id != null && id.equals(vo.productId)) {
                return vo;
            }
        }
        return null;
    }

    /**
     * The id must not be null, since it is lowercased. The last browse source set by onFilter is
     * attached to the event.
     */
    void trackEvent(String event, String id) {
        EventParams params = EventParams.create()
                .put("id", id.toLowerCase())
                .put("store_action", storeAction);

        Analytics.logEvent(context, event, params.getParams());
    }

    /**
     * Re-caches the fresh list loaded in setBillingHelper, if there was one, so that cached flags
     * such as visibility are rebuilt before the list is redrawn.
     */
    @Subscribe
    public void onBooksRefreshed(BooksRefreshedEvent event) {
        if (pendingBooks != null) {
            cacheBooks(pendingBooks);
        }
        refreshState();
        publishTopBooks();
    }

    @Override
    public void onError(int position) {
        onOpenUrl(filteredBooks.get(position).productId);
    }

    @Override
    public void onLoadStarted() {

    }

    /**
     * Clears the stored books so the refetch from timestamp zero rebuilds the whole catalogue, and
     * drops the category filter.
     */
    @Override
    public void onClear() {
        BookStore.clearBooks(context);
        fetchBooks();
        state.category = null;
    }

    /**
     * The activity is kept for later analytics calls in trackBookView and onPurchaseSuccess.
     * fromBookDetails is reset because this path starts from the list.
     */
    @Override
    public void onBuy(int id, Activity activity) {
        fromBookDetails = false;
        this.activity = activity;
        StoreBook currentBook = filteredBooks.get(id);
        this.currentBook = currentBook;
        openBook(activity, currentBook);
    }

    /**
     * With an id, the book is looked up in StoreCache and its details page is shown. A null id
     * falls back to a fixed default page.
     */
    @Override
    public void onOpenUrl(String bookId) {
        if (bookId != null) {
            StoreBook book = StoreCache.findBook(bookId);
            view.showLink(book.detailsUrl, bookId);
        } else {
            view.showLink("https://store.example/defaultAnnotation.html", bookId);
        }
    }

    @Override
    public void onPurchaseError(int code) {
        if (context != null) {
            view.showToast(context.getString(R.string.error_purchase, code), true);
        }
    }

    @Override
    public void onSample(int i, Activity activity) {
        StoreBook vo = filteredBooks.get(i);
        this.currentBook = vo;
        downloadSample(vo);
    }

    @Override
    public StoreState getState() {
        return state;
    }

    /**
     * This is the entry point for loading. If the book list is not open and the cache is empty,
     * the stored fresh books are used, treated as local cache so they are not saved again; when
     * there are none, the backend is queried. With a filled cache, only the inventory pass is
     * repeated. If the book list is open, the current filter results are shown first.
     */
    @Override
    public void setBillingHelper(BillingApi billingHelper) {
        this.billingHelper = billingHelper;
        if (!LibraryActivity.bookListOpen) {
            // load cached data or from server
            if (StoreCache.getInstance().books == null || StoreCache.getInstance().books.size() == 0) {
                List<Book> books = BookStore.loadFreshBooks(context);
                this.pendingBooks = books;
                if (books == null) {
                    fetchBooks();
                } else {
                    onBooksLoaded(books, true, 0);
                }
            } else {
                finishLoading();
                view.showProgressResources(false, 0, 0);
            }
        } else {
            applyFilters();
            view.showSearchResults(toListItems(filteredBooks));
            finishLoading();
        }
    }

    /**
     * For each book, picks the button text and background. A purchased book gets update, open or
     * download in that priority, and previewText -1. An unpurchased book gets buy, a free-sample
     * flag when freePath is set, and open or sample depending on whether a local sample exists.
     * The description holds the price text set in onInventoryQueried.
     */
    List<BookItem> toListItems(List<StoreBook> vos) {
        List<BookItem> items = new ArrayList<>();

        for (StoreBook vo : vos) {
            boolean purchased = isPurchased(vo);
            boolean hasPuzzles = vo.hasPuzzles;
            String description = TextUtils.isEmpty(vo.description) ? "" : vo.description;
            int buyButtonResId = R.string.buy;
            int previewText = 0;
            int buttonBgResId = R.drawable.store_buy_button;
            boolean freeSample = false;

            boolean hasBook = hasLocalBook(vo.productId, false);
            boolean downloaded = hasLocalBook(vo.productId, true);
            if (purchased) {
                freeSample = false;
                previewText = -1;
                boolean hasUpdate = hasUpdate(vo.productId, vo.dateUploaded);
                if (hasUpdate) {
                    buyButtonResId = R.string.update;
                    buttonBgResId = R.drawable.store_download_button;
                } else if (hasBook) {
                    buyButtonResId = R.string.btn_open;
                    buttonBgResId = R.drawable.store_open_button;
                } else {
                    buyButtonResId = R.string.download;
                    buttonBgResId = R.drawable.store_download_button;
                }
            } else {
                buyButtonResId = R.string.buy;
                freeSample = !TextUtils.isEmpty(vo.freePath);
                previewText = downloaded ? R.string.btn_open : R.string.sample;
            }

            // The label is built only when there are reviews. For example, an average of 4.3 with
            // 12 reviews gives "4.3★ (12)".
            boolean hasRating = vo.reviewCount > 0;
            String rating = hasRating
                    ? getRating(vo) + "★" + " (" + vo.reviewCount + ")"
                    : null;
            items.add(new BookItem(vo.productId, vo.title, vo.author, vo.publisher,
                    vo.thumbnailUrl, description, buyButtonResId, previewText,
                    hasPuzzles, freeSample,
                    buttonBgResId,
                    hasRating, rating));
        }

        return items;
    }

    @Override
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    void trackBookView(String productId, AnalyticsEvents.StoreEvents.PurchaseSource source, boolean fromBookDetails) {
        new BookPurchasedEvent(productId, source, storeAction,
                searchKeyword, fromBookDetails, false).send(activity);
    }

    /**
     * The query must not be null. Lowercasing it here is what lets filterBooks match it against
     * lowercased titles and authors.
     */
    @Override
    public void onSearch(String query) {
        searchKeyword = query.toLowerCase();
        applyFilters();
    }

    @Override
    public void setState(StoreState state) {
        this.state = state;
    }

    /**
     * Replaces filteredBooks with a new list, so any positions the view still holds refer to the
     * new order once refreshState shows it.
     */
    private void applyFilters() {
        StoreState state = this.state;
        int publisherIndex = state.publisherId;
        this.filteredBooks = filterBooks(state);

        refreshState();
    }

    private void saveAudioEnabledBooks(List<String> audioBooks) {
        Context context1 = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> set = new HashSet<>(audioBooks);
        editor.putStringSet(AUDIO_ENABLED_BOOKS_KEY, set);
        PrefsUtils.apply(editor);
    }

    /**
     * Skipped once the preference flag is set, or while another job already holds
     * samplesDownloading. Each unpurchased book is saved as a local, disabled Book2 on the
     * executor. The finally block releases the flag even on an exception; the preference flag is
     * then left unset, so a later load can try again.
     */
    private void downloadSamples(final HashMap<String, StoreBook> samples) {
        if (hasDefaultSamples(context)) {
            return;
        }

        if (!samplesDownloading.compareAndSet(false, true)) {
            // already downloading
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    StoreBookController controller = new StoreBookController(context, null);
                    for (Map.Entry<String, StoreBook> entry : samples.entrySet()) {
                        StoreBook book = entry.getValue();
                        if (!isPurchased(book)) {
                            Book2 book2 = new Book2(book);
                            book2.isLocal = 1;
                            book2.disabled = 1;
                            controller.saveBook(book2, book.thumbnailUrl, context);
                        }
                    }

                    markSamplesDownloaded(context);
                } finally {
                    samplesDownloading.set(false);
                }
            }
        });
    }

    private void markSamplesDownloaded(Context context) {
        Context context1 = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context1);
        SharedPreferences.Editor editor = sharedPreferences.edit().putBoolean(SAMPLE_DEFAULT_KEY, true);
        PrefsUtils.apply(editor);
    }

    /**
     * Reports the purchase with the order id, currency and price, then refreshes the list. The
     * purchased book is downloaded right away through openBookFlow.
     */
    @Override
    public void onPurchaseSuccess(StoreBook vo, boolean sample, PurchaseRecord purchase) {
        trackBookView(vo.productId, storeSource, fromBookDetails);
        Analytics.logPurchase(activity, vo.productId, purchase.getOrderId(),
                purchase.getCurrencyCode(), purchase.getPriceAmount());
        refreshState();
        openBookFlow(sample, vo);
        if (NewsletterPrompter.shouldShowDialog(context)) {
            view.hideLoading();
        }
    }

    @Override
    public void onSuccess(DownloadStatus status) {
        view.showToastRes(R.string.success, true);
    }

    /**
     * On error, loading finishes without saving samples. Otherwise, when the cache holds books,
     * each book that has SKU details gets its price as its description, and owned books are added
     * to purchases and purchaseFlags. Entries are only ever added here. An empty cache skips
     * everything, including onBooksLoaded.
     */
    @Override
    public void onInventoryQueried(Inventory inventory, BillingResponse result) {
        CrashReporter.logMessage("SPI onQueryInventoryFinished, failure? " + result.isError());
        if (result.isError()) {
            onBooksLoaded(true);
        } else {
            HashMap<String, StoreBook> currentBooks = StoreCache.getInstance().books;
            // processing giab books
            if (currentBooks.size() > 0) {
                StoreCache cache = StoreCache.getInstance();
                if (cache.purchases == null) {
                    cache.purchases = new HashMap<>();
                }
                for (Map.Entry<String, StoreBook> entry : currentBooks.entrySet()) {
                    StoreBook vo = entry.getValue();

                    String productId = vo.productId.toLowerCase();
                    SkuInfo skuDetails = inventory.getSkuDetails(productId);
                    if (skuDetails != null) {
                        vo.description = skuDetails.getPrice();
                        boolean purchased = inventory.hasPurchase(productId);
                        if (purchased) {
                            cache.purchases.put(productId, "");
                        }
                        if (purchased) {
                            cache.purchaseFlags.put(productId, "");
                        }
                    }
                }

                // processing inapp books
                cache.productIds = new ArrayList<>();
                for (int i = 0; i < AppConstants.CHESSPUB_IDS.length; i++) {
                    String productId = "com.fenteria.chesspub" + AppConstants.CHESSPUB_IDS[i];
                    SkuInfo skuDetails = inventory.getSkuDetails(productId);
                    PurchaseRecord p = inventory.getPurchase(productId);
                    if (p != null) {
                        String title = TextUtils.isEmpty(p.getDeveloperPayload())
                                ? AppConstants.getTitleForSku(productId)
                                : p.getDeveloperPayload();
                        cache.purchases.put(productId, "");
                        cache.productIds.add(title);
                    }
                }
                onBooksLoaded(false);
            }
        }
    }

    /**
     * Receives the books saved on the device, rebuilds localBooks and redraws, so the button
     * states reflect what is already downloaded.
     */
    @Override
    public void onBooks(List<Book2> books) {
        loadLocalBooks(books);
        refreshState();
        publishTopBooks();
    }

    @Override
    public void onPurchase(String id, Activity activity) {
        StoreBook book = StoreCache.findBook(id);
        downloadSample(book);
    }

    @Override
    public void onRefresh() {
        HashMap<String, StoreBook> books = StoreCache.getInstance().books;
        ArrayList<BookCategory> categories = collectCategories(books);
        if (categories != null) {
            view.showCategories(categories, state.category);
        }
    }

    /**
     * With books, it caches them, starts the inventory pass and hides progress. Books from the
     * server also record the sync time and are saved on the executor. With null from the server,
     * it retries once from BookStore.loadBooks; passing true on that call stops the retry from
     * repeating.
     */
    @Override
    public void onBooksLoaded(final List<Book> books, boolean fromLocalCache, long timestamp) {
        if (books != null) {
            cacheBooks(books);
            finishLoading();
            view.showProgressResources(false, 0, 0);
            if (!fromLocalCache) {
                BookStore.setLastSyncTime(context, timestamp);
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        BookStore.saveBooks(context, books);
                    }
                });
            }
        } else {
            if (!fromLocalCache) {
                List<Book> loadedBooks = BookStore.loadBooks(context);
                if (loadedBooks != null) {
                    onBooksLoaded(loadedBooks, true, 0);
                    return;
                }
            }
            CrashReporter.logMessage("SPI onGotBooks books empty!!");
        }
    }

    @Override
    public void onFilter(AnalyticsEvents.StoreEvents.StoreBrowseSource action) {
        this.storeAction = action;
    }

    /**
     * A null category clears the filter. The analytics event is logged only when a category is
     * set.
     */
    @Override
    public void onCategory(BookCategory category) {
        this.state.category = category;
        applyFilters();
        view.showEmpty();
        if (this.state.category != null) {
            EventParams params = EventParams.create()
                .put("category", this.state.category.getName())
                .put("category_id", this.state.category.getId());
            Analytics.logEvent(context, "StoreFiltered", params.getParams());
        }
    }

    /**
     * Goes through openBook, so an unowned book starts a purchase and an owned one downloads or
     * reports that it is present.
     */
    @Override
    public void onSampleUrl(String id, Activity activity, boolean fromBookDetails) {
        this.fromBookDetails = fromBookDetails;
        openBook(activity, StoreCache.findBook(id));
    }

    @Override
    public void onFailure(DownloadStatus status) {
        view.showToast(status.message, true);
    }


}
