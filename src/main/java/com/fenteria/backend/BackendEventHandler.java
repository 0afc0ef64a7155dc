/*
 * Subscribes to the default EventBus and turns account, login, registration, purchase, restore,
 * network and error events into calls on BackendClient, local database writes, dialogs and
 * analytics. It keeps the Activity and auth listener passed to register and uses them for strings,
 * dialogs and storage. It also replaces or updates the static BackendClient.accountState. Progress
 * and message feedback go back out as ProgressEvent and MessageEvent posts for the UI to show.
 * register must run before any handler can fire, and unregister stops delivery. Two handlers run
 * on the main thread and one on a background thread; the rest run on whatever thread posted the
 * event.
 */
package com.fenteria.backend;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.fenteria.R;
import com.fenteria.StoreBook;
import com.fenteria.backend.domain.Account;
import com.fenteria.backend.domain.AccountState;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.backend.domain.ResetPasswordRequest;
import com.fenteria.backend.domain.Status;
import com.fenteria.backend.domain.UserBookConfig;
import com.fenteria.backend.ui.AccountDialogFragment;
import com.fenteria.backend.ui.DownloadProgressDialog;
import com.fenteria.backend.ui.LoginDialogFragment;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.login.LoginPreferences;
import com.fenteria.store.StoreBookController;
import com.fenteria.store.StoreCache;
import com.fenteria.sync.SyncWorker;
import com.fenteria.sync.PurchaseSyncHelper;

import events.BooksRefreshedEvent;
import events.AccountUpdatedEvent;
import events.ProgressEvent;
import events.PurchasesRequestEvent;
import events.PurchasesLoadedEvent;
import events.LoginRequestEvent;
import events.LogoutEvent;
import events.BooksUpdatedEvent;
import events.DeviceNotFoundEvent;
import events.RegisterRequestEvent;
import events.MessageEvent;
import events.ErrorEvent;
import events.LoginFailedEvent;
import events.AccountRegisteredEvent;
import events.BooksRestoreEvent;

import app.analytics.Analytics;
import app.analytics.EventParams;
import eventbus.AppEventBus;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Backend events handler
 */
public class BackendEventHandler {

    private static final String TAG = "c";
    public Activity activity;
    private BackendClient.AuthRequiredListener loginListener;

    /**
     * Saves first, then hides progress. The one-time flag and its message are set only after the
     * books are stored. Last, a new AppEventBus object is posted to subscribers of that type.
     */
    private void restoreBooks(List<String> lstBooks, boolean oneTimeOnly) {
        saveRestoredBooks(lstBooks);
        EventBus.getDefault().post(new ProgressEvent(false, ""));
        if (oneTimeOnly) {
            PurchaseSyncHelper.setPurchasesRestored(activity, true);
            EventBus.getDefault().post(new ProgressEvent(false, activity.getString(R.string.existing_books_restored),
                    activity.getString(R.string.title_found)));
        }
        EventBus.getDefault().post(new AppEventBus());
    }

    /**
     * Keeps the SKUs that no database row owns, in input order; duplicates in the input stay
     * duplicated. For example, SKUs [A, B] against a stored row "a" with isLocal 0 return [B].
     */
    private List<String> filterNewPurchases(List<String> skus, List<Book2> booksInDB) {
        List<String> lstProductIds = new ArrayList<>();
        for (String sku : skus) {
            if (!isOwned(sku, booksInDB))
                lstProductIds.add(sku);
        }
        return lstProductIds;
    }

    /**
     * Matching ignores case, and only rows with isLocal equal to 0 count as owned. A row "A" with
     * isLocal 1 leaves A to be restored.
     */
    private boolean isOwned(String sku, List<Book2> books) {
        for (Book2 book : books) {
            if (sku.equalsIgnoreCase(book.productId) && book.isLocal == 0)
                return true;
        }
        return false;
    }

    private void trackRestored(BooksRestoreEvent event, int count) {
        // Only the CLOUD source picks the cloud name; every other source is logged as local.
        String booksSource = event.getSource() == BooksRestoreEvent.Source.CLOUD ? "CloudBooksRestored" : "LocalBooksRestored";
        HashMap<String, Object> params = EventParams.create().
                put("count", count).getParams();
        Analytics.logEvent(activity, booksSource, params);
    }

    /**
     * Copies the account, token and account config only. The saved account therefore carries no
     * user book configs.
     */
    private LoginResponse copyLoginResponse(LoginResponse response) {
        LoginResponse newResponse = new LoginResponse();
        newResponse.setAccount(response.getAccount());
        newResponse.setToken(response.getToken());
        newResponse.setAccountConfig(response.getAccountConfig());
        return newResponse;
    }

    private void saveRestoredBooks(List<String> lstProductId) {
        StoreBookController bookController = new StoreBookController(activity, null);
        // Works in batches of 300, each stored by its own syncBooks call. For example, 650 IDs
        // give batches of 300, 300 and 50.
        for (List<String> partSkus : BackendUtils.partition(lstProductId, 300)) {
            List<Book2> books = new ArrayList<>();
            for (String sku : partSkus) {
                StoreBook storeBook = StoreCache.findBook(sku);
                // SKUs missing from StoreCache are skipped without notice, so fewer books than IDs
                // may be saved.
                if (storeBook != null) {
                    Book2 book2 = new Book2(storeBook);

                    applyBookConfig(sku, book2);

                    StoreBookController.attachThumbnail(book2, storeBook.thumbnailUrl, activity.getApplicationContext());
                    books.add(book2);
                }
            }
            bookController.syncBooks(books, activity.getApplicationContext());
        }
    }

    private void applyBookConfig(String sku, Book2 book2) {
        // BackendClient.accountState must be non-null here, since it is dereferenced without a
        // check.
        UserBookConfig userBookConfig = BackendClient.accountState.getBookConfig(sku);
        if (userBookConfig != null) {
            userBookConfig.updateBookFields(book2);
        }
    }

    /**
     * Any failure is printed and swallowed, so this can be called without checking whether
     * register ran.
     */
    public void unregister() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields are set before subscribing, so an event delivered right after registration
     * already sees this activity and listener.
     */
    public void register(Activity loginFragmentActivity, BackendClient.AuthRequiredListener loginBackendListener) {
        activity = loginFragmentActivity;
        loginListener = loginBackendListener;
        // EventBus throws if this instance is already registered, so pair each register with
        // unregister.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountUpdated(Account account) {
        // The account is stored even when null, before the logout check runs.
        BackendClient.accountState.setAccount(account);
        // A null account and a disabled account both log out. Any other status checks the device
        // and starts a full sync.
        if (account == null || account.getStatus() == Status.DISABLED) {
            BackendClient.doLogout(activity);
        } else {
            BackendClient.checkDevice(activity);
            SyncWorker.syncAll(activity);
        }
    }

    @Subscribe
    public void onAccountRegistered(AccountRegisteredEvent event) {
        EventBus.getDefault().post(new ProgressEvent(false, ""));
        Account account = event.getAccount();
        // Only an enabled account is signed in automatically, using the password carried by the
        // event. The analytics event is logged even when the account is null.
        if (account != null) {
            if (account.getStatus() == Status.ENABLED) {
                LoginRequestEvent loginRequest = new LoginRequestEvent(account.getEmail(), event.getPassword());
                loginRequest.setAfterRegistration(true);
                EventBus.getDefault().post(loginRequest);
            }
        }
        Analytics.logEvent(activity, "Registered", null);
    }

    @Subscribe
    public void onSuccess(AccountUpdatedEvent event) {
        EventBus.getDefault().post(new ProgressEvent(false, activity.getString(R.string.success)));
    }

    @Subscribe
    public void onPurchasesRequested(PurchasesRequestEvent event) {
        // Opens the download dialog only when the unowned list is non-empty. The list is fetched a
        // second time to hand it to the dialog.
        if (BackendClient.getUnownedPurchases(activity).size() > 0) {
            (new DownloadProgressDialog(activity, BackendClient.getUnownedPurchases(activity))).startDownload();
        }
    }

    /**
     * Runs on a background thread because it queries the book database and writes restored books.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRestoreRequested(BooksRestoreEvent event) {
        if (BackendUtils.isConnectedViaWifiOrMobile(activity)) {
            boolean oneTimeOnly = event.isOneTimeOnly();
            boolean restored = PurchaseSyncHelper.isPurchasesRestored(activity);

            // A one-time restore runs at most once: after the restored flag is set, later one-time
            // requests return here. Requests that are not one-time always go ahead.
            if( oneTimeOnly && restored)
                return;

            List<Book2> books = BookDatabase.getInstance(activity).getBookDao().getBooksByProductIds(event.getProductIds());
            List<String> lstProductIds = filterNewPurchases(event.getProductIds(), books);
            // Nothing is saved, logged or posted when every requested ID is already owned.
            if (lstProductIds.size() > 0) {
                restoreBooks(lstProductIds, oneTimeOnly);
                trackRestored(event, lstProductIds.size());
            }
        }
    }

    @Subscribe
    public void onPurchasesLoaded(PurchasesLoadedEvent event) {
        if (BackendClient.getUnownedPurchases(activity).size() > 0) {
            (new DownloadProgressDialog(activity, BackendClient.getUnownedPurchases(activity))).startDownload();
        }
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        // The three socket exceptions show the generic network error string. Any other error shows
        // its own message, which may be null.
        if (event.getError() instanceof UnknownHostException || event.getError() instanceof SocketTimeoutException || event.getError() instanceof SocketException) {
            EventBus.getDefault().post(new ProgressEvent(false, activity.getString(R.string.network_error)));
        } else {
            EventBus.getDefault().post(new ProgressEvent(false, event.getError().getMessage()));
        }
    }

    @Subscribe
    public void onLoggedIn(LoginResponse response) {
        // The response must have an account, since its email is read without a check.
        EventBus.getDefault().post(new MessageEvent(activity.getString(R.string.msg_welcome, response.getAccount().getEmail())));

        LoginResponse copy = copyLoginResponse(response);
        BackendUtils.saveAccount(activity, copy);

        AccountState state = new AccountState();
        state.setAccount(response.getAccount());
        state.setToken(response.getToken());
        state.setAccountConfig(response.getAccountConfig());
        state.setUserBookConfigs(response.getUserBookConfigs());
        // The static state is replaced wholesale rather than merged, so purchases held by the old
        // state are dropped.
        BackendClient.accountState = state;

        // The config list itself is posted, reaching subscribers registered for its type.
        if (response.getUserBookConfigs() != null)
            EventBus.getDefault().post(response.getUserBookConfigs());

        BackendClient.checkDevice(activity);
        LoginPreferences.setLoggedIn(activity, true);
        Analytics.logEvent(activity, "LoggedIn", null);
    }

    @Subscribe
    public void onLoginFailed(LoginFailedEvent event) {
        EventBus.getDefault().post(new ProgressEvent(false, null));
        EventBus.getDefault().post(new MessageEvent(event.getMessage(), true));
        // A registered auth listener takes priority. The login dialog opens only when none was
        // passed to register.
        if (loginListener != null)
            loginListener.onAuthRequired();
        else
            LoginDialogFragment.showLoginDialog(activity, event.getEmail());
    }

    @Subscribe
    public void onSignInRequested(LoginRequestEvent event) {
        // The progress shown here is cleared by later handlers, such as onLoginFailed posting a
        // ProgressEvent with false.
        EventBus.getDefault().post(new ProgressEvent(true, activity.getString(R.string.sign_into_account)));
        BackendClient.doLogin(event.getEmail(), event.getPassword());
    }

    @Subscribe
    public void onLoggedOut(LogoutEvent event) {
        // Removes the app-private account.db file; deleteFile just reports false when the file is
        // absent.
        activity.deleteFile("account.db");
        LoginPreferences.setLoggedIn(activity, false);
        Analytics.logEvent(activity, "LoggedOut", null);
    }

    /**
     * Receives the event NetworkMonitor posts when a network becomes available. A login starts
     * only when online and no account state is held.
     */
    @Subscribe
    public void onNetworkAvailable(BooksUpdatedEvent event) {
        if (!BackendUtils.isConnectedViaWifiOrMobile(activity)) {
            EventBus.getDefault().post(new MessageEvent(activity.getString(R.string.no_internet)));
        } else {
            if (BackendClient.accountState == null) {
                BackendClient.login(activity, true, loginListener);
            }
        }
    }

    @Subscribe
    public void onSignInStarted(DeviceNotFoundEvent event) {
        EventBus.getDefault().post(new ProgressEvent(true, activity.getString(R.string.cp_please_wait)));
        BackendClient.registerThisDevice(activity, null);
    }

    @Subscribe
    public void onPurchasesUpdated(BooksRefreshedEvent event) {
        // BackendClient.accountState must be non-null before this event arrives.
        BackendClient.accountState.setPurchases(event.getPurchases());
        EventBus.getDefault().post(new ProgressEvent(false, ""));
        // When showDialog is set, the stored activity must be an AppCompatActivity, or the cast
        // throws.
        if (event.showDialog)
            AccountDialogFragment.showAccountDialog((AppCompatActivity) activity);

        // mark books as checked
        for (Purchase p : event.getPurchases()) {
            BackendClient.markBookSynced(p.getProductId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterRequested(RegisterRequestEvent event) {
        EventBus.getDefault().post(new ProgressEvent(true, activity.getString(R.string.msg_registering)));
        // Uses the activity carried by the event, not the one given to register.
        BackendClient.registerAccount(event.getRequest(), event.getActivity(), event.isShowDialogAfterError());
    }

    @Subscribe
    public void onResetPasswordRequested(ResetPasswordRequest event) {
        BackendClient.resetPassword(activity, event);
    }
}
