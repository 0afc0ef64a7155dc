/*
 * Runs the library home screen, a three-page ViewPager (my books, store, notes) under a toolbar
 * with search, a notification popup, a nudge banner and menu actions, and forwards most dialog and
 * presenter callbacks to HomePresenter, BackendClient or dialog fragments. Book opening resolves
 * ids through findBookById against the list that the BookListViewModel observer delivers, which is
 * registered in onStart and removed in onStop. An open request that arrives before the book has
 * chapters is parked in currentBook and replayed once on the next list update. Static searchQuery
 * and bookListOpen carry search and store-list state that the menu, search listeners and back
 * handler all read. booksFragment and storeFragment are assigned by TabsAdapter whenever pages are
 * created or restored.
 */
package com.fenteria.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.fenteria.MyApplication;
import com.fenteria.R;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.NetworkMonitor;
import com.fenteria.backend.domain.UserNotification;
import com.fenteria.backend.domain.UserNotificationData;
import com.fenteria.backend.ui.AccountDialogFragment;
import com.fenteria.backend.ui.LoginDialogFragment;
import com.fenteria.backend.ui.RegisterDialogFragment;
import com.fenteria.backend.ui.ResetPasswordDialogFragment;
import com.fenteria.book.Book2;
import com.fenteria.book.BookListViewModel;
import com.fenteria.chesspub.ChessPubLoginActivity;
import com.fenteria.chesspub.ChessPubStoreActivity;
import com.fenteria.chesspub.LoginCallback;
import com.fenteria.chesspub.LoginTask;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.mybooks.SortDialogFragment;
import com.fenteria.mybooks.SortDialogFragment.SortOrder;
import com.fenteria.notes.NotesFragment;
import com.fenteria.notifs.NotificationHelper;
import com.fenteria.login.LoginFragment;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.NudgeView;
import com.fenteria.ui.ActionCallback;
import com.fenteria.ui.AboutDialog;
import com.fenteria.ui.ConsentDialogFragment;
import com.fenteria.ui.MessageDialogFragment;
import com.fenteria.ui.MyBooksFragment;
import com.fenteria.ui.StoreFragment;
import com.fenteria.ui.base.BaseActivity;
import com.fenteria.ui.newsletter.NewsletterDialog;
import com.fenteria.util.AppConstants;
import com.fenteria.util.AppUtils;
import com.fenteria.util.FileUtils;
import com.fenteria.util.CredentialCipher;
import com.fenteria.util.PrefsUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;
import app.analytics.CrashReporter;
import app.analytics.EventParams;

import events.LoginRequestEvent;
import events.ProgressEvent;

import search.SearchEvent;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is the single callback target for the presenter, the backend client, the consent,
 * login, account, sort and newsletter dialogs, and the nudge banner, so each interface method
 * below maps a UI event onto one backend or presenter call; several callbacks are left empty.
 */
public class LibraryActivity extends BaseActivity implements LoginCallback,
        HomeContracts.HomeView,
        ConsentDialogFragment.ConsentListener,
        BackendClient.AuthRequiredListener,
        LoginFragment.Listener,
        ResetPasswordDialogFragment.ResetPasswordListener,
        LoginFragment.SignUpListener,
        AccountDialogFragment.AccountDialogListener,
        ActionCallback,
        NewsletterDialog.NewsletterDialogListener,
        NudgeView.NudgeListener,
        SortDialogFragment.SortListener {

    private static final String TAG = "LibraryActivity";

    /**
     * Registered at field initialisation because result launchers must exist before the activity
     * reaches STARTED; the content picker's Uri is handed to onExportUriPicked.
     */
    private final ActivityResultLauncher<String> exportLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(),
                    this::onExportUriPicked);
    public static final String SORT_PREF_KEY = "sort_my_books";
    /**
     * Dialog ids passed into MessageDialogFragment and matched again in onPermissionsResult and
     * onActionStart to decide what the positive button does.
     */
    private static final int DIALOG_GIFT_CARD = 3;
    private static final int DIALOG_MAX_DEVICES = 4;
    private static final int DIALOG_PUSH_PERMISSION = 5;
    /**
     * showChessPubProgress waits on this monitor for at most 10 seconds; being public and static,
     * any code holding it can notify it to end that wait early.
     */
    public static final Object LOCK = new Object();
    public StoreFragment storeFragment;
    private ViewPager pager;
    /**
     * Read after the progress wait: if it is still false the user sees an error, otherwise
     * openChessPub is retried.
     */
    public static boolean chessPubEnabled;
    /**
     * True while the store tab shows a filtered book list; set by openBookList and by typing a
     * search, cleared by the back handler.
     */
    public static boolean bookListOpen;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Current search text shared across instances; onCreateOptionsMenu restores it into the
     * SearchView, and null or empty means no active search.
     */
    public static String searchQuery;
    private HomeContracts.HomePresenter presenter;
    private MyBooksFragment booksFragment;
    private TabsAdapter pagerAdapter;
    /**
     * Position of the selected tab as set in onTabSelected; 0 is Tab.BOOKS, which hasSelectedTab
     * treats as "no other tab selected".
     */
    protected int currentTab;
    /**
     * Set by showBooks; PASSIVE makes onPrepareOptionsMenu tint the account icon with the accent
     * colour.
     */
    private HomePresenter.IconStyle iconStyle = HomePresenter.IconStyle.DEFAULT;
    /**
     * Request codes compared in onActivityResult; REQUEST_BOOK is also passed to BookActivity so
     * the reader's result comes back here.
     */
    public static final int REQUEST_ACCOUNT = 9999;
    private static final int REQUEST_PHONE_VERIFY = 9991;
    public static final int REQUEST_BOOK = 100;
    /**
     * Asks for POST_NOTIFICATIONS and routes the granted flag to onNotificationPermissionResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                this::onNotificationPermissionResult);
    private Gson gson = new Gson();
    /**
     * Set by showNotifications; a null or empty list hides the notification menu item, otherwise
     * its size becomes the badge and its entries fill the popup.
     */
    private List<UserNotification> notifications;
    private NudgeView nudgeView;
    /**
     * Latest list from the view model, searched by findBookById; null until the first update
     * arrives.
     */
    private List<Book2> books;
    /**
     * Stores the new list, then replays a pending open request once: openBook is called for the
     * parked book and the slot is cleared whether or not that second attempt found chapters.
     */
    private Observer<List<Book2>> booksObserver = new Observer<List<Book2>>() {
        @Override
        public void onChanged(List<Book2> loadedBooks) {
            books = loadedBooks;
            if (getCurrentBook() != null) {
                LocalBook book = getCurrentBook();
                openBook(book.getProductId(), book.isSample(), AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY);
                setCurrentBook(null);
            }
        }
    };
    /**
     * Book waiting for the next list update, read and written only through the synchronized
     * accessors below.
     */
    private LocalBook currentBook;

    /**
     * A positive section-flags value means store sections are already available, so the store
     * opens directly; zero or a negative value sends the user to the login screen first.
     */
    private void openStore() {
        if (ChessPubStoreActivity.computeSectionFlags() > 0) {
            startActivity(new Intent(this, ChessPubStoreActivity.class));
        } else {
            startActivity(new Intent(this, ChessPubLoginActivity.class));
        }
    }

    /**
     * From API 33 notifications need a runtime grant: if already granted the channels are created,
     * if a rationale is due a dialog explains it first (its continue button comes back through
     * onPermissionsResult), and otherwise the system prompt is shown straight away.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                initNotifications();
            } else if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                MessageDialogFragment.newDialog(this,
                        getString(R.string.notification_permission),
                        getString(R.string.notification_permission_message),
                        R.string.btn_continue, R.string.cancel,
                        DIALOG_PUSH_PERMISSION).show(getSupportFragmentManager(), "dlg_push_permission");
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            // Before API 33 posting notifications needs no runtime grant, so channels are created
            // immediately.
            initNotifications();
        }
    }

    private void applyBookTransition() {
        overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    /**
     * Scans the list in order and returns the first book whose product id matches ignoring case
     * and whose sample state matches; for example, asking for "abc" as non-sample matches a book
     * with id "ABC" whose isLocal is null or 0.
     */
    private LocalBook findBookById(final String findBookId, final boolean sample) {
        Book2 book = null;
        // books is filled only by booksObserver; before the first list update nothing matches.
        for (Book2 b : books != null ? books : Collections.<Book2>emptyList()) {
            boolean bookIsSample;
            // isLocal is a boxed value, so it is checked for null before comparing; only exactly 1
            // counts as a sample.
            if (b.isLocal != null && b.isLocal == 1) {
                bookIsSample = true;
            } else {
                bookIsSample = false;
            }
            if (b.productId.equalsIgnoreCase(findBookId) && bookIsSample == sample) {
                book = b;
                break;
            }
        }
        // Never returns null: an unmatched id yields an empty LocalBook, and callers tell the
        // cases apart through getChapters().
        return book != null ? new LocalBook(book) : new LocalBook();
    }

    /**
     * Ignores positions outside the current list; only SR_TRAIN_DUE notifications act, parsing
     * their JSON payload with Gson to get the book id and opening that book as a non-sample.
     */
    private void onNotificationSelected(int position) {
        if (notifications != null && position < notifications.size()) {
            UserNotification notification = notifications.get(position);
            if (notification.getType() == UserNotificationData.UserNotificationType.SR_TRAIN_DUE) {
                UserNotificationData.SRDueNotificationData data = gson.fromJson(notification.getUserNotificationData(),
                        UserNotificationData.SRDueNotificationData.class);
                openBookById(data.getBookId(), false,
                        AnalyticsEvents.BookOpenedEvents.OpenSource.LIBRARY_NOTIFICATION);
            }
        }
    }

    private void initNotifications() {
        NotificationHelper helper = new NotificationHelper();
        helper.createChannels(this);
    }

    /**
     * Search counts as active only on a tab other than my books and while no filtered store list
     * is open.
     */
    private boolean isSearchActive() {
        return hasSelectedTab() && !bookListOpen;
    }

    private boolean isRefreshPending() {
        return started;
    }

    private boolean hasSelectedTab() {
        return currentTab != 0;
    }

    /**
     * GetContent returns null when the picker is cancelled, so only a real selection reaches the
     * presenter.
     */
    private void onExportUriPicked(Uri uri) {
        if (uri != null) {
            presenter.onAvatarSelected(uri);
        }
    }

    /**
     * The launcher reports the user's choice; a refusal only shows a toast and does not ask again.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            initNotifications();
        } else {
            showToastRes(R.string.notification_not_granted, true);
        }
    }

    private void onNotificationIconClick(View view, View it) {
        showNotificationPopup(view);
    }

    /**
     * Acts on the chosen row first, then closes the popup.
     */
    private void onNotificationItemClick(PopupWindow popup, AdapterView parent, View view, int position, long id) {
        onNotificationSelected(position);
        popup.dismiss();
    }

    /**
     * Called on every onStart; the sort order is read from preferences before observing so the
     * first delivered list is already sorted, and the activity-scoped view model is the same
     * instance onSortSelected and onStop use.
     */
    private void observeBooks() {
        BookListViewModel bookListViewModel = ViewModelProviders.of(this).get(BookListViewModel.class);
        bookListViewModel.setSortBy(getSortOrder());
        bookListViewModel.getBooks().observe(this, booksObserver);
    }

    /**
     * The reader is started for a result with REQUEST_BOOK so onActivityResult can refresh the
     * library or prompt for a review when it closes.
     */
    private void openBookReader(LocalBook book, AnalyticsEvents.BookOpenedEvents.OpenSource openSource) {
        BookActivity.startBookActivity(this, book, openSource, REQUEST_BOOK);
        applyBookTransition();
    }

    private void startChessPubLogin(String name, String password) {
        // The stored password is encrypted under the user name (LoginTask); the task gets it back
        // as plain text.
        String plainPwd = new CredentialCipher(name).decrypt(password);
        LoginTask loginTask = new LoginTask(this, new String(AppConstants.CHESS_PUB_API_ROOT));
        // Running on the thread-pool executor lets the login run alongside other AsyncTasks
        // instead of queuing on the default serial executor; the login's result comes back through
        // LoginCallback.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, plainPwd);
    }

    /**
     * Stores the enum constant's name, which getSortOrder turns back into a SortOrder with
     * valueOf.
     */
    private void saveSortPreference(String sortName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(SORT_PREF_KEY, sortName);
        PrefsUtils.apply(editor);
    }

    /**
     * The popup is anchored under the notification action view and lists the notifications field;
     * the icon that opens it is visible only when that list is non-empty.
     */
    private void showNotificationPopup(View view) {
        View popaView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_popup_layout, null);
        ListView lv = popaView.findViewById(R.id.notification_list);
        lv.setAdapter(new NotificationAdapter(this, notifications));

        // Create and show the PopupWindow
        final PopupWindow popup = new PopupWindow(popaView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(view, 0, 0, Gravity.BOTTOM);

        // Dismiss the PopupWindow when the item is clicked
        lv.setOnItemClickListener((parent, v, position, id) -> onNotificationItemClick(popup, parent, v, position, id));
    }

    /**
     * Shows a progress dialog, then a background thread waits on LOCK for up to 10000 ms; a
     * notify, an interrupt or the timeout all lead to the same UI-thread step, which closes the
     * dialog and either shows an error or, if chessPubEnabled became true meanwhile, calls
     * openChessPub again, which now takes its enabled branch.
     */
    private void showChessPubProgress() {
        final Dialog progress2 = ProgressDialog.show(this, getString(R.string.chess_publishing),
                getString(R.string.cp_please_wait));
        Thread waitThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    synchronized (LOCK) {
                        LOCK.wait(10000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress2 != null && progress2.isShowing()) {
                            progress2.cancel();
                        }
                        if (!chessPubEnabled) {
                            Toast.makeText(LibraryActivity.this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                        } else {
                            openChessPub(null);
                        }
                    }
                });
            }
        };
        waitThread.start();
    }

    /**
     * A hidden message collapses the nudge banner with GONE so it takes no space; a shown one gets
     * its HTML, image and id before being made visible.
     */
    @Override
    public void showMessage(boolean isShowing, String html, String imgUrl, int notifId) {
        if (!isShowing) {
            nudgeView.setVisibility(View.GONE);
        } else {
            nudgeView.setNudgeHtml(html, imgUrl, this, notifId);
            nudgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void navigateToSignIn() {

    }

    @Override
    public void onActionEnd(int actionId) {

    }

    /**
     * Forwards the flag as the second argument of BackendClient.login, with this activity as
     * listener.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        BackendClient.login(this, isRefreshing, this);
    }

    @Override
    public void onLogout() {
        BackendClient.doLogout(this);
    }


    /**
     * Writes false rather than removing the key, so later reads see an explicit false.
     */
    void clearPrefFlag(Context context, String flag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(flag, false);
        PrefsUtils.apply(editor);
    }

    @Override
    public void hideEmptyState() {
        AccountDialogFragment.showAccountDialog(this);
    }

    @Override
    public void navigateToSignUp() {
        RegisterDialogFragment.showRegisterDialog(this);
    }

    /**
     * Accessors share the activity's monitor so reads and writes of the parked book never
     * interleave.
     */
    public synchronized LocalBook getCurrentBook() {
        return currentBook;
    }

    @Override
    public void signIn(String email, String password) {
        EventBus.getDefault().post(new LoginRequestEvent(email, password));
    }

    /**
     * Falls back to RECENT_TOP when nothing was saved; a stored name that is not a SortOrder
     * constant makes valueOf throw IllegalArgumentException.
     */
    public SortOrder getSortOrder() {
        String sortName = PreferenceManager.getDefaultSharedPreferences(this).getString(SORT_PREF_KEY,
                SortOrder.RECENT_TOP.name());
        SortOrder sortOrder = SortOrder.valueOf(sortName);
        return sortOrder;
    }

    @Override
    public void onNudgeAction(int notifId) {
        presenter.selectTab(notifId);
    }

    /**
     * Called when the positive button of a MessageDialogFragment is pressed; the max-devices
     * dialog carries the email that showError put at data[0], which is passed on to
     * openLibraryBook.
     */
    @Override
    public void onPermissionsResult(int dialogId, String[] data) {
        if (dialogId == DIALOG_GIFT_CARD) {
            Analytics.logEvent(this, "GiftCard", null);
            AppUtils.openUrl("https://shop.example/gift-card", this);
        } else if (dialogId == DIALOG_MAX_DEVICES) {
            presenter.openLibraryBook(this, data[0]);
        } else if (dialogId == DIALOG_PUSH_PERMISSION) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void forgotPassword(String defaultEmail) {
        ResetPasswordDialogFragment.showResetDialog(this, defaultEmail);
    }

    @Override
    public void updateAccount(String firstName, String lastName, String password) {
        AccountDialogFragment.updateAccountInfo(this, firstName, lastName, password);
    }

    @Override
    public void requestPasswordReset(String email) {
        BackendClient.sendPasswordReset(email, this);
    }

    /**
     * A book with chapters opens at once; otherwise it is parked so booksObserver retries it after
     * the next list update.
     */
    public void openBook(String productId, boolean sample, AnalyticsEvents.BookOpenedEvents.OpenSource openSource) {
        LocalBook book = findBookById(productId, sample);
        if (book.getChapters() != null) {
            openBookInReader(book, openSource);
        } else {
            setCurrentBook(book);
        }
    }

    /**
     * Wraps the email in a one-element array so it travels through the dialog and returns to
     * onPermissionsResult.
     */
    @Override
    public void showError(String email) {
        String[] data = {email};
        MessageDialogFragment.newDialogWithData(this,
                getString(R.string.title_max_devices),
                getString(R.string.msg_max_devices_reached),
                R.string.yes, R.string.cancel,
                DIALOG_MAX_DEVICES,
                data).show(getSupportFragmentManager(), "dlg_max_devices");
    }

    @Override
    public void showInfo(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void deleteAccount() {
        AppUtils.sendEmail(this, getString(R.string.request_account_deletion),
                getString(R.string.email_body_account_deletion,
                        BackendClient.getAccountEmail()) + AppUtils.buildFeedbackBody(this));
    }

    /**
     * Unlike openBook, a book without chapters is handed to the my-books fragment, which
     * TabsAdapter assigns when that page is created or restored.
     */
    public void openBookById(String productId, boolean sample, AnalyticsEvents.BookOpenedEvents.OpenSource openSource) {
        LocalBook book = findBookById(productId, sample);
        if (book.getChapters() != null) {
            openBookInReader(book, openSource);
        } else {
            booksFragment.openBook(book, productId, sample);
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, which shows or hides the
     * notification icon and updates its count.
     */
    @Override
    public void showNotifications(List<UserNotification> notifications) {
        this.notifications = notifications;
        invalidateOptionsMenu();
    }

    @Override
    public void hideLoading() {
        ConsentDialogFragment.showConsent(this);
    }

    public synchronized void setCurrentBook(LocalBook currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * Applies the new order to the live list and saves it, so the observeBooks call on the next
     * onStart uses the same order.
     */
    @Override
    public void onSortSelected(SortOrder sortBy) {
        BookListViewModel bookListViewModel = ViewModelProviders.of(this).get(BookListViewModel.class);
        bookListViewModel.setSortBy(sortBy);
        saveSortPreference(sortBy.name());
    }

    @Override
    public void showBooks(HomePresenter.IconStyle iconStyle) {
        this.iconStyle = iconStyle;
        invalidateOptionsMenu();
    }

    public void openBookInReader(LocalBook book, AnalyticsEvents.BookOpenedEvents.OpenSource openSource) {
        openBookReader(book, openSource);
    }

    /**
     * Only the max-devices action reacts: it posts a ProgressEvent with false and no payload on
     * the event bus.
     */
    @Override
    public void onActionStart(int actionId) {
        if (actionId == DIALOG_MAX_DEVICES) {
            EventBus.getDefault().post(new ProgressEvent(false, null));
        }
    }

    @Override
    public void signUp(String email, String password, String firstName, String lastName) {
        RegisterDialogFragment.postRegisterRequest(email, password, firstName, lastName,
                this, true);
    }

    /**
     * Shows the newsletter dialog only if one is not already showing, so repeated calls do not
     * stack dialogs.
     */
    @Override
    public void updateProgress(int titleText, int subtext) {
        if (!NewsletterDialog.isShowing(this)) {
            NewsletterDialog.show(this, titleText, subtext, AnalyticsEvents.NewsletterEvents.NewsletterSource.LIBRARY);
        }
    }

    /**
     * Handles three request codes: account approval enables the device; phone verification forces
     * a fresh ID token and registers the device with the verified phone number; the reader result
     * refreshes the library when it is 101 and may ask for a review when it is RESULT_CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                BackendClient.enableDevice(this);
            }
        } else if (requestCode == REQUEST_PHONE_VERIFY) {
            if (resultCode == RESULT_OK) {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                // Passing true forces the token to be refreshed rather than served from cache, so
                // registerDevice receives a token issued after verification.
                Task<GetTokenResult> task = user.getIdToken(true);
                task.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            BackendClient.registerDevice(LibraryActivity.this, user.getPhoneNumber(), idToken);
                        } else {
                            Toast.makeText(LibraryActivity.this, "Unexpected error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_BOOK) {
            if (resultCode == 101) {
                if (booksFragment != null) {
                    booksFragment.refresh();
                }
            } else if (resultCode == RESULT_CANCELED) {
                ReviewPrompter prompter = new ReviewPrompter(this);
                if (prompter.shouldPromptReview()) {
                    prompter.requestReview(this);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dev and QA builds show which server base URL they are connected to.
        if (AppUtils.isDevBuild() || ApiClient.getBaseUrl().startsWith("192")) {
            Toast.makeText(this, "Connected to Dev server! " + ApiClient.getBaseUrl(), Toast.LENGTH_LONG).show();
        } else if (AppUtils.isQaBuild()) {
            Toast.makeText(this, "Connected to QA server! " + ApiClient.getBaseUrl(), Toast.LENGTH_LONG).show();
        }
        CrashReporter.logMessage("LA onCreate, locale: " + Locale.getDefault());

        // Wraps whatever default handler is current when onCreate runs: the cause's message is
        // logged, then the previous handler gets the crash, or the process exits with status 2 if
        // there was none.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                final Throwable cause = e.getCause();
                if (cause != null) {
                    CrashReporter.logMessage(cause.getMessage());
                }
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                } else {
                    System.exit(2);
                }
            }
        });
        setContentView(R.layout.simple_tabs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nudgeView = findViewById(R.id.layoutNudge);

        Analytics.setUserProperty(this, "device_id", MyApplication.deviceId);
        CrashReporter.setUserId(MyApplication.deviceId);

        // Pages come from TabsAdapter, whose count and order follow the Tab enum.
        pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        setupWindowInsets(pager);

        TabLayout indicator = findViewById(R.id.indicator);
        indicator.setupWithViewPager(pager);
        //set icons
        for (int i = 0; i < indicator.getTabCount(); i++) {
            TabLayout.Tab tab = indicator.getTabAt(i);
            if (tab != null) {
                tab.setIcon(Tab.values()[i].icon);
            }
        }
        // Keeps currentTab in step with the visible page and refreshes the my-books list on every
        // tab selection.
        indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
                if (booksFragment != null) {
                    booksFragment.refresh();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each bundled book archive is copied from assets and unpacked only when its folder
        // (archive name without extension) is missing from the external files directory; an
        // extraction failure is only printed and the loop moves on to the next archive.
        for (int i = 0; i < AppConstants.BOOK_ZIP_NAMES.length; i++) {
            File checkFile = new File(getExternalFilesDir(null), FileUtils.stripFileExtension(AppConstants.BOOK_ZIP_NAMES[i]));
            File zipFile = new File(getExternalFilesDir(null), AppConstants.BOOK_ZIP_NAMES[i]);
            if (!checkFile.exists()) {
                FileUtils.copyAssetToFileQuietly(this, AppConstants.BOOK_ZIP_NAMES[i], zipFile);
                try {
                    AppUtils.extractZip(getApplicationContext(), zipFile, AppConstants.ZIP_PASSWORD);
                } catch (ZipException e) {
                    e.printStackTrace();
                }
            }
        }
        // The presenter is created and attached before permissions and login are requested, since
        // later callbacks such as showMessage call back into it.
        presenter = new HomePresenter(this);
        presenter.onActivityAttached(this);
        requestNotificationPermission();
        BackendClient.login(this, true, this);
        // Back presses are handled in priority order: pop a fragment, close an open search, close
        // the store's filtered list, leave the chess publishing folder, return from store or notes
        // to my books, and otherwise fall through to the default behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CrashReporter.logMessage("onBack");
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else if (searchView != null && !searchView.isIconified()) {
                    searchQuery = null;
                    searchView.setIconified(true);
                    searchView.onActionViewCollapsed();
                } else if (currentTab != Tab.BOOKS.ordinal() && bookListOpen) {
                    LibraryActivity.bookListOpen = false;
                    storeFragment.resetState();
                    pagerAdapter.notifyDataSetChanged();
                } else if (booksFragment != null && booksFragment.chessPubSelected
                        && currentTab == Tab.BOOKS.ordinal()) {
                    booksFragment.resetFolderSelection();
                } else if (currentTab == Tab.STORE.ordinal()
                        || currentTab == Tab.NOTES.ordinal()) {
                    pager.setCurrentItem(Tab.BOOKS.ordinal());
                } else {
                    // Disabling this callback before re-dispatching lets the default back handling
                    // run instead of looping into this handler, and it is re-enabled afterwards
                    // for later presses.
                    setEnabled(false);
                    searchQuery = null;
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    /**
     * Only the about dialog is managed through the legacy showDialog mechanism; any other id gets
     * no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case AboutDialog.ABOUT_DIALOG_ID:
                return AboutDialog.showAboutDialog(this);
        }
        return null;
    }

    /**
     * invalidateOptionsMenu runs this again, so the search view and notification action view are
     * set up afresh on every rebuild.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        searchView =
                (SearchView) searchMenuItem.getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchAutoComplete != null) {
            // Search text, hint and buttons are tinted white; each view is looked up by its
            // appcompat id and skipped if absent.
            searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));
            searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        }

        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        if (searchButton != null)
            searchButton.setColorFilter(getResources().getColor(android.R.color.white));
        ImageView searchCloseButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (searchCloseButton != null) {
            searchCloseButton.setColorFilter(getResources().getColor(android.R.color.white));
        }
        // Restores a query kept in the static field across menu rebuilds, expanding the search
        // view without submitting it.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
            searchView.setIconified(false);
        }
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // clear the search when the search view is closed
                searchQuery = null;
                EventBus.getDefault().post(new SearchEvent(""));
                // Publisher id 99 is the filter that onQueryTextChange applies, so the store is
                // reset only if the search had switched it to that filter.
                if (storeFragment.getPublisherId() == 99) {
                    storeFragment.resetState();
                    storeFragment.notifyBooksChanged();
                }
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text that equals the stored query is ignored. On the store tab with no list
                // open, the first keystroke computes wasSearchActive as true and rebuilds the
                // pages through refreshBooks, then sets bookListOpen; later keystrokes find the
                // list open and only notify the store.
                if (!newText.equals(searchQuery)) {
                    searchQuery = newText;
                    EventBus.getDefault().post(new SearchEvent(newText));
                    storeFragment.filterByPublisher(99);
                    boolean wasSearchActive = isSearchActive();
                    if (!TextUtils.isEmpty(newText) && hasSelectedTab()) {
                        bookListOpen = true;
                    }
                    if (wasSearchActive) {
                        refreshBooks();
                    } else {
                        storeFragment.notifyBooksChanged();
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });


        // The notification menu item uses a custom action view, so its click listener opens the
        // popup anchored to that view.
        View v = MenuItemCompat.getActionView(menu.findItem(R.id.menu_notifications));
        v.setOnClickListener(view -> onNotificationIconClick(v, view));

        return true;
    }

    /**
     * Errors during cleanup are logged and swallowed so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        CrashReporter.logMessage("LA onDestroy");
        try {
            presenter.onReady();
            if (storeFragment != null) {
                storeFragment.detachChildFragment();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error on destory!", t);
        } finally {
            super.onDestroy();
        }
    }

    /**
     * The item with id 999 opens a picker for zip content and consumes the event; every other
     * branch falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_account) {
            presenter.onSignOutRequested();
        } else if (itemId == R.id.menu_about) {
            showDialog(AboutDialog.ABOUT_DIALOG_ID);
        } else if (itemId == R.id.menu_gift_card) {
            MessageDialogFragment.newDialog(this, getString(R.string.please_note),
                    getString(R.string.info_gift_cards), R.string.btn_continue,
                    R.string.cancel,
                    DIALOG_GIFT_CARD).show(getSupportFragmentManager(), "dlg_gift_card_info");
        } else if (itemId == R.id.menu_view_streaks) {
            if (BackendClient.isLoggedIn()) {
                showInfo(HomePresenter.getStreakStatsUrl());
            } else {
                showToastRes(R.string.login_to_view_streaks, true);
            }
        } else if (itemId == R.id.menu_sort) {
            SortOrder sortOrder = getSortOrder();
            SortDialogFragment dialogFragment = new SortDialogFragment(sortOrder);
            dialogFragment.show(getSupportFragmentManager(), "dlg_sort_books");
        } else if (itemId == 999) {
            exportLauncher.launch("application/zip");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CrashReporter.logMessage("LA onPause");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // mutate() gives this icon its own drawable state, so the accent tint does not spread to
        // other users of the same drawable.
        if (iconStyle == HomePresenter.IconStyle.PASSIVE) {
            int color = R.color.colorAccent;
            MenuItem item = menu.findItem(R.id.menu_account);
            Drawable drawable = item.getIcon();
            drawable.mutate().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_IN);
            item.setIcon(drawable);
        }
        // The badge text is the number of notifications; for example, three entries show "3", and
        // an empty or null list hides the item.
        MenuItem item = menu.findItem(R.id.menu_notifications);
        if (notifications != null && notifications.size() > 0) {
            item.setVisible(true);
            TextView badge = MenuItemCompat.getActionView(item).findViewById(R.id.tvNotificationCount);
            badge.setText(String.valueOf(notifications.size()));
        } else {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.logMessage("LA onResume");
    }

    /**
     * onStart and onStop pair up: the network callback and the books observer are added here and
     * removed in onStop, so they are active only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CrashReporter.logMessage("LA onStart");
        NetworkMonitor.registerCallback(this);
        presenter.onContextAttached(this);
        observeBooks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashReporter.logMessage("LA onStop");
        NetworkMonitor.unregisterCallback(this);
        BookListViewModel bookListViewModel = ViewModelProviders.of(this).get(BookListViewModel.class);
        // Removing the observer keeps the next observeBooks from attaching it a second time.
        bookListViewModel.getBooks().removeObserver(booksObserver);
    }

    /**
     * The cell's tag holds a publisher number as text. The store is filtered by it and the list is
     * opened; for analytics, 99 gives ALL_PUBS named "All", 100 gives TOP_BOOKS named "Top", a
     * value under 99 gives PUB with its name from array_publishers (tag "3" uses the fourth
     * entry), and anything else stays SEARCH named "All".
     */
    public void openBookList(View cell) {
        int pub = Integer.parseInt((String) cell.getTag());
        storeFragment.filterByPublisher(pub);
        bookListOpen = true;
        refreshBooks();
        AnalyticsEvents.StoreEvents.StoreBrowseSource source = AnalyticsEvents.StoreEvents.StoreBrowseSource.SEARCH;
        String pubName = "All";
        if (pub == 99) {
            source = AnalyticsEvents.StoreEvents.StoreBrowseSource.ALL_PUBS;
        } else if (pub == 100) {
            source = AnalyticsEvents.StoreEvents.StoreBrowseSource.TOP_BOOKS;
            pubName = "Top";
        } else if (pub < 99) {
            String[] pubs = getResources().getStringArray(R.array.array_publishers);
            source = AnalyticsEvents.StoreEvents.StoreBrowseSource.PUB;
            pubName = pubs[pub];
        }
        storeFragment.trackStoreAction(source);
        Analytics.logEvent(this, "PublisherViewed",
                EventParams.create().put("publisher", pubName).getParams());
    }

    /**
     * When enabled, saved credentials start a background login and an analytics event, and missing
     * credentials open the store or login screen; when not enabled, a progress wait runs first and
     * then retries this method.
     */
    public void openChessPub(View v) {
        if (chessPubEnabled) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String name = prefs.getString("st1", null);
            String password = prefs.getString("st2", null);
            if (name != null && password != null) {
                startChessPubLogin(name, password);
                Analytics.logEvent(LibraryActivity.this, "PublisherViewed",
                        EventParams.create().put("publisher", getString(R.string.chess_publishing)).getParams());
            } else {
                openStore();
            }
        } else {
            showChessPubProgress();
        }
    }

    @Override
    public void onAccept() {
        presenter.onLoginRequested();
    }

    @Override
    public void onLoginStatus(int loginStatus) {

    }

    @Override
    public void skipLogin() {
    }

    @Override
    public void sendConfirmationEmail() {
        BackendClient.sendEmailValidation();
        Toast.makeText(this, getString(R.string.msg_confirmation_email,
                BackendClient.getAccountEmail()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthRequired() {
        LoginDialogFragment.showLoginDialog(this, BackendClient.resolveEmail(this));
    }

    @Override
    public void onDontAskChanged(boolean checked) {
        presenter.setLoading(checked);
    }

    @Override
    public void clearList() {
        if (booksFragment != null) {
            booksFragment.refresh();
        }
    }

    @Override
    public void logBookView(AnalyticsEvents.NewsletterEvents.NewsletterSource source) {
        presenter.showBookDetails(source);
    }

    /**
     * Notifying the pager makes it recreate the store page, because getItemPosition returns
     * POSITION_NONE for StoreFragment; the store is then told its books changed.
     */
    public void refreshBooks() {
        pagerAdapter.notifyDataSetChanged();
        storeFragment.notifyBooksChanged();
    }

    @Override
    public void onNudgeClose(int nudgeId) {
        presenter.openNotification(this, nudgeId);
    }

    void logError(String message) {
        Log.e(TAG, "Error: " + message);
        showErrorDialog(message);
    }

    @Override
    public void showEmptyState() {
        BackendClient.enableDevice(this);
    }

    @Override
    public void showLoading() {
        nudgeView.setVisibility(View.GONE);
    }

    /**
     * A plain dialog with a single neutral button that only dismisses it.
     */
    void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Constant order sets page positions, tab icons and currentTab values; BOOKS must stay first
     * because position 0 is taken to mean my books.
     */
    enum Tab {
        BOOKS(R.string.my_books, R.drawable.tab_my_books),
        STORE(R.string.store, R.drawable.tab_store),
        NOTES(R.string.notes, R.drawable.tab_notes);

        private final int title;
        private final int icon;

        Tab(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * A state-saving pager adapter; it records the my-books and store fragments in the activity's
     * fields so other methods can reach them.
     */
    class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Tab.values().length;
        }

        /**
         * The store's child fragment is detached before the page is removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof StoreFragment) {
                StoreFragment storeFragment = (StoreFragment) object;
                storeFragment.detachChildFragment();
            }
            super.destroyItem(container, position, object);
        }

        /**
         * Only the store page is reported as changed, so notifyDataSetChanged rebuilds that page
         * and leaves the other two in place.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof StoreFragment) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        /**
         * Creates a new fragment for the position and keeps references to the my-books and store
         * instances; positions always lie within getCount, which equals the number of Tab
         * constants.
         */
        @Override
        public Fragment getItem(int position) {
            Tab tab = Tab.values()[position];
            if (tab == Tab.BOOKS) {
                booksFragment = MyBooksFragment.newInstance();
                return booksFragment;
            } else if (tab == Tab.STORE) {
                storeFragment = StoreFragment.newInstance();
                return storeFragment;
            } else if (tab == Tab.NOTES) {
                NotesFragment notesFragment = new NotesFragment();
                return notesFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Tab tab = Tab.values()[position];
            return getString(tab.title).toUpperCase();
        }

        /**
         * After a configuration change the fragment manager can return a restored fragment without
         * calling getItem, so the references are reassigned here from whatever object is returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (position == Tab.BOOKS.ordinal()) {
                booksFragment = (MyBooksFragment) object;
            } else if (position == Tab.STORE.ordinal()) {
                storeFragment = (StoreFragment) object;
            }
            return object;
        }
    }

    /**
     * Backs the notification popup's list: rows are reused through convertView and show each
     * notification's title.
     */
    private class NotificationAdapter extends BaseAdapter {
        private List<UserNotification> items;
        private Context context;

        public NotificationAdapter(Context context, List<UserNotification> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, since notifications are not looked up by a stable
            // key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notification_popup_row, parent, false);
            }
            TextView titleView = convertView.findViewById(R.id.notification_title);
            ImageView iconView = convertView.findViewById(R.id.notification_icon);
            titleView.setText(items.get(position).getTitle());
            return convertView;
        }
    }
}
