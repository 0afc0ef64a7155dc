/*
 * Drives the home screen by reacting to event-bus events about login, account, device status,
 * purchases and the local store, and by turning them into view calls such as the login nudge,
 * loading state, toasts and icon style. onActivityAttached must run first: it sets the application
 * context that nearly every method uses and registers the presenter on the default EventBus, and
 * onReady unregisters it. Purchased product ids are posted as a cloud BooksRestoreEvent only once
 * both accountReady and purchasesReady are set, and a static flag stops repeats until sign-out or
 * a sync request. Two nudge types, login and streak, are persisted in default SharedPreferences
 * when dismissed or opened. A picked ZIP is imported on a worker thread, which copies it, extracts
 * and sorts its chapters, stores a Book2 row and reports back through runOnUiThread on the view
 * cast to Activity.
 */
package com.fenteria.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.analytics.EventParams;

import com.fenteria.ChapterComparator;
import com.fenteria.ResourceIds;
import com.fenteria.analytics.events.NewsletterEvent;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Account;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.backend.domain.Status;
import com.fenteria.backend.domain.UserNotification;
import com.fenteria.backend.domain.UserStreakStats;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.book.Book2;
import com.fenteria.login.LoginPreferences;
import com.fenteria.store.StoreCache;
import com.fenteria.streakstats.StreakStatsListener;
import com.fenteria.sync.PurchaseSyncHelper;
import com.fenteria.sync.SyncWorker;
import com.fenteria.sync.UserBookConfigSync;
import com.fenteria.ui.newsletter.NewsletterPrompter;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.PrefsUtils;

import events.BookReadyEvent;
import events.BooksRefreshedEvent;
import events.BooksRestoreEvent;
import events.DeviceEvent;
import events.LoginFailedEvent;
import events.LogoutEvent;
import events.MessageEvent;
import events.ProgressEvent;
import events.StoreLoadedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eventbus.AppEventBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter implements HomeContracts.HomePresenter, StreakStatsListener {
    private static final String TAG = HomePresenter.class.getSimpleName();
    /**
     * Preference key for the login-nudge dismissal flag, written by markLoginNudgeDismissed and
     * read by isLoginNudgeDismissed.
     */
    private static final String LOGIN_NUDGE_KEY = "di_lo_nud";
    /**
     * Preference key for the streak length the user last acknowledged; accept shows the streak
     * nudge only when the new count beats it.
     */
    private static final String STREAK_DAYS_KEY = "strk_days";
    /**
     * Static, so it is shared by every presenter instance in the process; set once purchased ids
     * are posted, and cleared by sign-out, by a sync request, and by any postPurchasedBooks call
     * made before both ready flags are set.
     */
    private static boolean cloudBooksPosted = false;

    private final HomeContracts.HomeView view;
    /**
     * Set by onBookReady and onPurchasesLoaded respectively and never cleared here, so once both
     * have fired every later postPurchasedBooks call may post.
     */
    private boolean accountReady, purchasesReady;
    /**
     * Holds the user-consent flag from onActivityAttached, or true after onLoginRequested;
     * selectTab branches on it.
     */
    private boolean loggedIn;
    /**
     * Application context taken in onActivityAttached; it is null until then.
     */
    private Context context;
    /**
     * Streak length last shown in the streak nudge; saved as acknowledged when that nudge is
     * opened or dismissed.
     */
    private int streakDays = 0;

    /**
     * Nudge type ids handed to view.showMessage and passed back into openNotification and
     * selectTab.
     */
    public static final int NUDGE_LOGIN = 1;
    public static final int NUDGE_STREAK = 2;

    private void showLocalBookAdded(Book2 book2) {
        view.clearList();
        view.showToast("Local book added: " + book2.title, false);
    }

    private void showLocalBookError(Exception e) {
        view.showToast("Error: " + e.getMessage(), true);
    }

    /**
     * Runs on the thread started by onAvatarSelected, so file and database work stay off the UI
     * thread and every view call goes through runOnUiThread on the view cast to Activity.
     */
    private void importZipBook(Uri uri) {
        try {
            // Fallback name used when the provider returns no row or no display-name column.
            String filename = "test.zip";
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    filename = cursor.getString(nameIndex);
                }
            }
            if (cursor != null) cursor.close();

            // Keeps only the last path segment, e.g. "a/b/Book.zip" becomes "Book.zip".
            filename = new File(filename).getName();
            File baseDir = context.getExternalFilesDir(null);
            File zipFile = new File(baseDir, filename);
            // The resolved file must sit inside baseDir; a name of ".." resolves to baseDir's
            // parent, fails the prefix test and throws.
            if (baseDir != null && !zipFile.getCanonicalPath()
                    .startsWith(baseDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + filename);
            }

            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream ends the import with no message to the user.
            if (in == null) return;

            // try-with-resources closes both streams on success or failure; the loop copies in
            // 1024-byte blocks until read returns -1.
            try (InputStream input = in; FileOutputStream out = new FileOutputStream(zipFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }

            // Extract ZIP
            String[] chapters = AppUtils.extractZip(context, zipFile, AppConstants.CHAPTER_FILTER);
            if (chapters == null || chapters.length == 0) {
                ((Activity) view).runOnUiThread(this::showNoChaptersError);
                return;
            }

            // Sorting before serialization fixes the stored chapter order to ChapterComparator's
            // order.
            Arrays.sort(chapters, new ChapterComparator());

            // Save to local DB
            Book2 book2 = new Book2();
            // Title and product id are the file name with ".zip" removed, e.g. "MyBook.zip" gives
            // "MyBook".
            book2.title = book2.productId = filename.replace(".zip", "");
            book2.description = filename;
            book2.chapters = AppUtils.serialize(chapters);
            book2.lastUsed = System.currentTimeMillis();
            book2.isLocal = 0;

            BookDatabase db = BookDatabase.getInstance(context);
            BookDao dao = db.getBookDao();

            dao.deleteUserBooks(book2.productId); // clear any existing
            dao.insertBook(book2);

            ((Activity) view).runOnUiThread(() -> showLocalBookAdded(book2));

        } catch (Exception e) {
            Log.e(TAG, "Error processing local zip", e);
            ((Activity) view).runOnUiThread(() -> showLocalBookError(e));
        }
    }

    private static void markLoginNudgeDismissed(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(LOGIN_NUDGE_KEY, true);
        PrefsUtils.apply(editor);
    }

    private void showLoginNudge() {
        view.showMessage(true, context.getString(ResourceIds.String.login_nudge), context.getString(ResourceIds.String.sign_in), NUDGE_LOGIN);
    }

    /**
     * The newsletter prompt appears only when the AppUtils.randomInt(1, 5) draw equals 2, the
     * store has purchases, and NewsletterPrompter allows it.
     */
    private void maybeShowNewsletterPrompt() {
        boolean hasPurchases = StoreCache.getInstance().hasPurchases();
        boolean rand = AppUtils.randomInt(1, 5) == 2;
        boolean showNewsletter = NewsletterPrompter.shouldShowDialog(context);
        if (rand && hasPurchases && showNewsletter) {
            view.updateProgress(ResourceIds.String.subscribe_newsletter, ResourceIds.String.message_newsletter);
        }
    }

    /**
     * Logs "LoginClick" with the source enum's name, e.g. TOP_ICON or NUDGE_VIEW, as login_source.
     */
    private void trackLoginClick(AnalyticsEvents.LoginEvents.LoginSource source) {
        HashMap<String, Object> params = EventParams.create()
                .put("login_source", source.name()).getParams();
        Analytics.logEvent(context, "LoginClick", params);
    }

    /**
     * Always refreshes the book list with the given icon style, then shows either the login nudge
     * or the loading state.
     */
    private void updateHomeState(boolean showLoginNudge, IconStyle iconStyle) {
        view.showBooks(iconStyle);
        if (showLoginNudge) view.showMessage(true, context.getString(ResourceIds.String.login_nudge),
                context.getString(ResourceIds.String.sign_in), NUDGE_LOGIN);
        else view.showLoading();
    }

    private boolean isAccountAndPurchasesReady() {
        return purchasesReady && accountReady;
    }

    public HomePresenter(HomeContracts.HomeView view) {
        this.view = view;
    }

    /**
     * Example order: onPurchasesLoaded calls first while accountReady is false, so the flag is
     * reset and nothing posts; onBookReady then sets accountReady and calls again with the
     * account's purchases, and the lowercased ids are posted. A null or empty list returns without
     * setting the flag, so a later call can still post.
     */
    private void postPurchasedBooks(List<Purchase> purchases, BooksRestoreEvent.Source source) {
        if (!isAccountAndPurchasesReady()) {
            cloudBooksPosted = false;
            return;
        }

        if (cloudBooksPosted || purchases == null || purchases.size() <= 0)
            return;

        List<String> productIds = new ArrayList<>();
        for (Purchase purchase : purchases) {
            productIds.add(purchase.getProductId().toLowerCase());
        }

        cloudBooksPosted = true;
        EventBus.getDefault().post(new BooksRestoreEvent(productIds, false, source));
    }

    /**
     * Returns DEFAULT unless logged in with an account; then PASSIVE when the device is missing or
     * not ENABLED. No branch returns ACTIVE.
     */
    private IconStyle getIconStyle() {
        IconStyle iconStyle = IconStyle.DEFAULT;
        if (BackendClient.isLoggedIn() && BackendClient.accountState.getAccount() != null) {
            if (BackendClient.accountState.getDevice() != null) {
                boolean isDeviceDisabled = BackendClient.accountState.getDevice().getStatus() != Status.ENABLED;
                if (isDeviceDisabled)
                    iconStyle = IconStyle.PASSIVE;
            } else {
                iconStyle = IconStyle.PASSIVE;
            }
        }
        return iconStyle;
    }

    /**
     * Builds the streak page address from the reader base URL with the account token as the mtoken
     * query parameter.
     */
    public static String getStreakStatsUrl() {
        return ApiClient.getReaderBaseUrl() + "streakstats?mtoken=" + BackendClient.accountState.getToken();
    }

    /**
     * Does nothing when logged out; a null result leaves the view's current notifications as they
     * are.
     */
    private void fetchNotifications() {
        if (BackendClient.isLoggedIn()) {
            BackendClient.fetchNotifications(new NotificationCallback() {
                @Override
                public void onNotifications(List<UserNotification> notifications) {
                    if (notifications != null)
                        view.showNotifications(notifications);
                }
            });
        }
    }

    private void hideLoadingMessage() {
        view.showProgress(false, null, null);
    }

    private boolean isLoginNudgeDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOGIN_NUDGE_KEY, false);
    }

    private void showNoChaptersError() {
        view.showToast("Error: No HTML chapters found in ZIP", true);
    }

    /**
     * Clears the nudge and resets the icon style, then tags analytics with the account's device
     * id.
     */
    @Subscribe
    public void onAccountChanged(Account account) {
        updateHomeState(false, IconStyle.DEFAULT);
        if (account != null)
            Analytics.setUserId(context, account.getDeviceId());
    }

    /**
     * Clearing the static flag lets the next purchase load post again; the config sync is marked
     * with the server's last update time before syncAll runs.
     */
    @Subscribe
    public void onAccountSyncRequested(AppEventBus event) {
        cloudBooksPosted = false;
        UserBookConfigSync configSync = new UserBookConfigSync();
        if (BackendClient.accountState != null
                && BackendClient.accountState.getAccountConfig() != null) {
            configSync.markConfigUpdated(context,
                    BackendClient.accountState.getAccountConfig().getLastUserBookConfigUpdateTime());
        }
        SyncWorker.syncAll(context);
    }

    /**
     * A showing event first clears any open progress, then shows the event title or a fallback
     * "please wait" title; a hidden event closes progress and toasts any non-empty message as an
     * error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(ProgressEvent event) {
        if (event.isShowing()) {
            hideLoadingMessage();
            if (event.getTitle() != null)
                view.showProgress(true, event.getTitle(), event.getMessage());
            else
                view.showProgressWithResTitle(true, ResourceIds.String.cp_please_wait, event.getMessage());
        } else {
            hideLoadingMessage();
            if (event.getMessage() != null && !event.getMessage().isEmpty())
                view.showToast(event.getMessage(), true);
        }
    }

    /**
     * An enabled device loads purchases, streak stats (delivered to accept) and notifications; any
     * other status preloads book ids and shows either the device email as an error or the empty
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStatusChanged(DeviceEvent event) {
        updateHomeState(false, getIconStyle());
        if (event.getDevice().getStatus() == Status.ENABLED) {
            BackendClient.loadPurchases(false);
            BackendClient.fetchStreakStats(this);
            fetchNotifications();
        } else {
            BackendClient.preloadBookIds(context);
            if (event.shouldShowEmail()) view.showError(event.getDevice().getEmail());
            else view.showEmptyState();
        }

        // Posts a ProgressEvent with the status name lowercased, e.g. ENABLED becomes "enabled".
        if (event.shouldNotify()) {
            EventBus.getDefault().post(new ProgressEvent(false,
                    context.getString(ResourceIds.String.current_device, event.getDevice().getStatus().toString().toLowerCase())));

            view.hideEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorMessage(MessageEvent event) {
        if (event.getMessage() == null || event.getMessage().isEmpty()) return;
        view.showToast(event.getMessage(), event.isError());
    }

    /**
     * With cached purchases and books, restores from the purchase keys, lowercased; otherwise
     * marks purchases restored and hides loading. A disabled account then forces logout, and a
     * disabled device only preloads book ids.
     */
    @Subscribe
    public void onLocalBooksChanged(StoreLoadedEvent event) {
        StoreCache store = StoreCache.getInstance();
        Map<String, String> purchases = store.purchases;
        if (purchases != null && purchases.size() > 0 && store.hasBooks()) {
            List<String> productIds = new ArrayList<>();
            for (Map.Entry<String, String> entry : purchases.entrySet()) {
                productIds.add(entry.getKey().toLowerCase());
            }
            EventBus.getDefault().post(new BooksRestoreEvent(productIds, true, BooksRestoreEvent.Source.LOCAL));
        } else {
            PurchaseSyncHelper.setPurchasesRestored(context, true);
            hideLoadingMessage();
        }

        if (BackendClient.isLoggedIn() && BackendClient.accountState != null) {
            if (BackendClient.accountState.getAccount() != null
                    && BackendClient.accountState.getAccount().getStatus() == Status.DISABLED) {
                BackendClient.doLogout(context);
            } else if (BackendClient.accountState.getDevice() != null
                    && BackendClient.accountState.getDevice().getStatus() == Status.DISABLED) {
                // Check if device is disabled
                BackendClient.preloadBookIds(context);
            }
        }
    }

    @Subscribe
    public void onLoginResponse(LoginResponse response) {
        updateHomeState(false, IconStyle.DEFAULT);
    }

    @Subscribe
    public void onSignInNeeded(LoginFailedEvent event) {
        updateHomeState(true, IconStyle.DEFAULT);
    }

    /**
     * Clears the posted flag so purchases post again after the next login, shows the nudge, and
     * passes null to clear notifications.
     */
    @Subscribe
    public void onSignedOut(LogoutEvent event) {
        cloudBooksPosted = false;
        updateHomeState(true, IconStyle.DEFAULT);
        view.showNotifications(null);
    }

    /**
     * Marks purchases ready even when the event carries no list; only a non-null list is posted.
     */
    @Subscribe
    public void onPurchasesLoaded(BooksRefreshedEvent event) {
        purchasesReady = true;
        if (event.getPurchases() != null)
            postPurchasedBooks(event.getPurchases(), BooksRestoreEvent.Source.CLOUD);
    }

    void saveStreakDays(int days) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(STREAK_DAYS_KEY, days);
        PrefsUtils.apply(editor);
    }

    @Subscribe
    public void onBookReady(BookReadyEvent event) {
        accountReady = true;
        if (BackendClient.accountState != null)
            postPurchasedBooks(BackendClient.accountState.getPurchases(), BooksRestoreEvent.Source.CLOUD);
    }

    /**
     * After this no subscriber method receives events until onActivityAttached registers again.
     */
    @Override
    public void onReady() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registration errors are swallowed, for example the EventBus error thrown when this instance
     * is already registered. A dismissed nudge shows loading, a logged-out user sees the nudge,
     * and a logged-in user with no dismissal gets neither.
     */
    @Override
    public void onActivityAttached(Activity activity) {
        context = activity.getApplicationContext();
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable ignored) {
        }
        boolean loggedIn = LoginPreferences.isLoggedIn(activity);
        if (isLoginNudgeDismissed(activity)) {
            view.showLoading();
        } else if (!loggedIn) {
            showLoginNudge();
        }
        // The field takes the consent flag, not the local login value computed above.
        this.loggedIn = LoginPreferences.isUserConsentGiven(activity);
    }

    @Override
    public void openLibraryBook(LibraryActivity activity, String email) {
        BackendClient.verifyMobileNumber(activity, email);
    }

    /**
     * The restore check uses the passed context, but the helpers it calls use the field set in
     * onActivityAttached, so that call must come first.
     */
    @Override
    public void onContextAttached(Context context) {
        if (!PurchaseSyncHelper.isPurchasesRestored(context))
            view.showToastRes(ResourceIds.String.get_existing_books, true);
        else hideLoadingMessage();

        maybeShowNewsletterPrompt();
        fetchNotifications();
    }

    @Override
    public void showBookDetails(AnalyticsEvents.NewsletterEvents.NewsletterSource source) {
        new NewsletterPrompter().register(context);
        new NewsletterEvent(source).log(context);
    }

    /**
     * Setting the flag first makes selectTab take its logged-in branch, which stops refreshing and
     * logs a NUDGE_VIEW login click, before consent is saved.
     */
    @Override
    public void onLoginRequested() {
        loggedIn = true;
        selectTab(NUDGE_LOGIN);
        LoginPreferences.saveUserConsent(context);
    }

    /**
     * With consent and a login, hides the empty state; with consent but no login, stops refreshing
     * and logs a TOP_ICON login click; without consent, hides loading.
     */
    @Override
    public void onSignOutRequested() {
        if (LoginPreferences.isUserConsentGiven(context)) {
            if (BackendClient.isLoggedIn())
                view.hideEmptyState();
            else {
                view.setRefreshing(false);
                trackLoginClick(AnalyticsEvents.LoginEvents.LoginSource.TOP_ICON);
            }
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void onAvatarSelected(Uri uri) {
        // Each pick starts its own thread, so two picks can import in parallel.
        new Thread(() -> importZipBook(uri)).start();
    }

    @Override
    public void setLoading(boolean dontAsk) {
        if (dontAsk)
            NewsletterPrompter.disableDialog(context);
    }

    /**
     * Dismissing the login nudge stores a permanent flag; dismissing the streak nudge saves the
     * shown count so the same count is not offered again.
     */
    @Override
    public void openNotification(Context context, int nudgeType) {
        if (nudgeType == NUDGE_LOGIN) {
            markLoginNudgeDismissed(context);
        } else if (nudgeType == NUDGE_STREAK) {
            saveStreakDays(streakDays);
        }
        view.showLoading();
    }

    /**
     * The streak length is the number of current streak dates. Example: saved 3 and 4 dates shows
     * "4 days" and remembers 4; saved 4 shows nothing, and a single date never shows. The field
     * changes only when the nudge is shown.
     */
    @Override
    public void accept(UserStreakStats userStreakStats) {
        if (userStreakStats != null) {
            int streakDays = userStreakStats.getCurrentStreakDates().size();
            int savedDays = getSavedStreakDays();
            if (streakDays > 1 && streakDays > savedDays) {
                view.showMessage(true, context.getString(ResourceIds.String.streak_msg_days, streakDays),
                        context.getString(ResourceIds.String.btn_view_stats), NUDGE_STREAK);
                this.streakDays = streakDays;
            }
        }
    }

    /**
     * The login nudge either logs a login click or just hides loading, depending on consent; the
     * streak nudge opens the stats URL, records the count as seen and logs "StreaksViewed".
     */
    @Override
    public void selectTab(int nudgeType) {
        if (nudgeType == NUDGE_LOGIN) {
            if (loggedIn) {
                view.setRefreshing(false);
                trackLoginClick(AnalyticsEvents.LoginEvents.LoginSource.NUDGE_VIEW);
            } else {
                view.hideLoading();
            }
        } else if (nudgeType == NUDGE_STREAK) {
            String url = getStreakStatsUrl();
            view.showInfo(url);
            saveStreakDays(streakDays);
            Analytics.logEvent(context, "StreaksViewed", null);
        }
    }

    /**
     * Returns 0 when no count was ever saved, so any streak above 1 qualifies.
     */
    int getSavedStreakDays() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(STREAK_DAYS_KEY, 0);
    }

    public interface NotificationCallback {
        void onNotifications(List<UserNotification> notifications);
    }

    public enum IconStyle {
        DEFAULT,
        ACTIVE,
        PASSIVE,
    }
}
