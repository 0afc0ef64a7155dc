/*
 * Static gateway from the app to its backend REST services, built from Retrofit service objects
 * held by ApiClient. Every method shares one static session, accountState: login() creates it with
 * the stored token, and logout() or a failed fetchAccountAfterLogin sets it back to null. Calls
 * either block on execute() and return a value or report to a listener, or they enqueue and report
 * through a listener or EventBus events picked up by the handler that login() registers. Device
 * registration, purchase registration and checks against the local book database tie the account
 * to this install and start downloads for owned books that are missing locally.
 */
package com.fenteria.backend;

import android.os.Looper;

import android.os.Handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.fenteria.BookDownloadTask;
import com.fenteria.DownloadListener2;
import com.fenteria.DownloadStatus;
import com.fenteria.MyApplication;
import com.fenteria.ResourceIds;
import com.fenteria.StoreBook;
import com.fenteria.backend.domain.Account;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.AccountState;
import com.fenteria.backend.domain.Book;
import com.fenteria.backend.domain.BookDetailsRequest;
import com.fenteria.backend.domain.Bookmark;
import com.fenteria.backend.domain.Bookmarks;
import com.fenteria.backend.domain.CPBook;
import com.fenteria.backend.domain.Credentials;
import com.fenteria.backend.domain.Device;
import com.fenteria.backend.domain.ErrorResponse;
import com.fenteria.backend.domain.GTMScoreDTO;
import com.fenteria.backend.domain.LoginResponse;
import com.fenteria.backend.domain.NewsletterRequest;
import com.fenteria.backend.domain.Note;
import com.fenteria.backend.domain.PostBookReview;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.backend.domain.Puzzle;
import com.fenteria.backend.domain.PuzzleSolving;
import com.fenteria.backend.domain.PuzzlesResponse;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.backend.domain.RegisterDeviceRequest;
import com.fenteria.backend.domain.RegisterPurchaseRequest;
import com.fenteria.backend.domain.ResetPasswordRequest;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.backend.domain.SolvingStats;
import com.fenteria.backend.domain.SpacedRepCard;
import com.fenteria.backend.domain.SpacedRepReviewData;
import com.fenteria.backend.domain.Status;
import com.fenteria.backend.domain.UpdateAccountRequest;
import com.fenteria.backend.domain.UpdateDeviceRequest;
import com.fenteria.backend.domain.User;
import com.fenteria.backend.domain.UserBookConfig;
import com.fenteria.backend.domain.UserNotification;
import com.fenteria.backend.domain.UserPuzzleChapterStatus;
import com.fenteria.backend.domain.UserPuzzleHistory;
import com.fenteria.backend.domain.UserPuzzleStatus;
import com.fenteria.backend.domain.UserReadingProgress;
import com.fenteria.backend.domain.UserStreakStats;
import com.fenteria.backend.ui.LoginDialogFragment;
import com.fenteria.backend.ui.RegisterDialogFragment;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.chesspub.ChessPubStoreActivity;
import com.fenteria.config.AccountConfigListener;
import com.fenteria.db.BookDatabaseHelper;
import com.fenteria.login.LoginPreferences;
import com.fenteria.notifs.PushTokenManager;
import com.fenteria.positiontrainer.SpacedRepCallbacks;
import com.fenteria.puzzles.PuzzleResultCallback;
import com.fenteria.puzzles.PuzzleStatusCallback;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.ReviewCallback;
import com.fenteria.store.BookListCallback;
import com.fenteria.store.StoreCache;
import com.fenteria.streakstats.StreakStatsListener;
import com.fenteria.ui.home.HomePresenter;
import com.fenteria.ui.home.LibraryActivity;
import com.fenteria.ui.newsletter.NewsletterCallback;
import com.fenteria.util.DeviceIdUtils;
import app.analytics.CrashReporter;
import events.AccountRegisteredEvent;
import events.AccountUpdatedEvent;
import events.BooksRefreshedEvent;
import events.DeviceEvent;
import events.DeviceNotFoundEvent;
import events.ErrorEvent;
import events.LoadingEvent;
import events.LoginFailedEvent;
import events.LogoutEvent;
import events.MessageEvent;
import events.ProgressEvent;
import api.BookStorageApi;
import bookmarkstore.BookmarkListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BackendClient {

    private static final String TAG = "BackendClient";

    /**
     * Session shared by all methods here. Null means no session. isLoggedIn() also needs its
     * account, so a session holding only a token does not count as logged in. Many methods read
     * its token or account without a null check, so they need a session to exist first.
     */
    public static AccountState accountState = null;
    public static Map<String, PurchaseRecord> bookInfoCache = new HashMap<String, PurchaseRecord>();
    /**
     * When set, resolveEmail returns this ahead of the session's email, so the login dialog that
     * handleAuthError opens on a 403 is prefilled with it.
     */
    public static String overrideEmail;

    /**
     * Shared Gson instance, used only by parseErrorResponse and readErrorMessage to turn error
     * bodies into ErrorResponse.
     */
    private static Gson gson = new Gson();

    /**
     * Event handler of the current session. login() registers a new one only after clearSession()
     * has unregistered the old one, so through these methods at most one is live at a time.
     */
    private static BackendEventHandler loginSession;
    /**
     * Cached config for the logged-in account. Null means not loaded yet, or dropped by
     * clearAccountConfig, so the next load fetches it again from the server.
     */
    private static AccountConfig accountConfig;

    /**
     * Hook for when credentials are needed. handleAuthError calls it on a 403 in place of opening
     * LoginDialogFragment, and login() calls it when there is no stored account.
     */
    public interface AuthRequiredListener {
        void onAuthRequired();
    }

    /**
     * The listener from the most recent login() call. Null makes handleAuthError fall back to
     * showing the login dialog.
     */
    private static AuthRequiredListener authListener;

    /**
     * Blocks on execute(), so call it off the main thread. It fetches only when logged in and
     * nothing is cached, and also copies the result into accountState. An IOException leaves the
     * cache null so the next call tries again. When logged out it returns whatever is cached,
     * which is null after clearAccountConfig.
     */
    public static synchronized AccountConfig loadAccountConfig() {
        if (isLoggedIn() && accountConfig == null) {
            try {
                // A non-2xx reply has a null body. Null is then cached and stored in accountState,
                // and the next call fetches again.
                accountConfig = ApiClient.accountApi.getAccountConfig(
                        accountState.getAccount().getEmail(),
                        accountState.getToken()).execute().body();
                accountState.setAccountConfig(accountConfig);
            } catch (IOException ignored) {
            }
        }
        return accountConfig;
    }

    /**
     * Listener-based version of loadAccountConfig. It still blocks on execute() when nothing is
     * cached, so call it off the main thread. When logged out, neither listener method is called,
     * so callers must not wait for one.
     */
    public static void fetchAccountConfig(AccountConfigListener configListener) {
        if (isLoggedIn()) {
            // The field is read once into a local, so the null test and the callback see the same
            // object.
            AccountConfig cachedConfig = accountConfig;
            if (cachedConfig != null) {
                if (configListener != null) {
                    configListener.onConfigLoaded(cachedConfig);
                }
                return;
            }
            try {
                AccountConfig config = ApiClient.accountApi.getAccountConfig(
                        accountState.getAccount().getEmail(),
                        accountState.getToken()).execute().body();
                // The listener gets the config before it is cached. A null body from a non-2xx
                // reply is passed on as loaded rather than as an error.
                if (configListener != null) {
                    configListener.onConfigLoaded(config);
                }
                accountConfig = config;
            } catch (IOException e) {
                if (configListener != null) {
                    configListener.onConfigError(e.getMessage());
                }
            }
        }
    }

    /**
     * Synchronized together with loadAccountConfig, so a clear cannot land between that method's
     * null check and its assignment.
     */
    public static synchronized void clearAccountConfig() {
        accountConfig = null;
    }

    /**
     * Result sink for fetchAudioManifest. For each request one of the two methods is called,
     * provided the listener is not null.
     */
    public interface AudioManifestListener {
        void onManifestLoaded(List<String> files);

        void onManifestError(String errorMessage);
    }

    /**
     * Needs only a session token, not a loaded account. With no session or no token,
     * onManifestError fires at once and no request is sent. Otherwise the call is enqueued and the
     * answer arrives on Retrofit's callback thread.
     */
    public static void fetchAudioManifest(String bookId, String chapterId, final AudioManifestListener listener) {
        String token = accountState != null ? accountState.getToken() : null;
        if (token == null) {
            if (listener != null)
                listener.onManifestError("User not logged in or token not available.");
            return;
        }

        Call<List<String>> call = ApiClient.accountStatusApi.getAudioManifest(bookId, chapterId, token);
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                // An empty list counts as a failure, so onManifestLoaded always receives at least
                // one file name. Example: a 200 reply with [] leads to onManifestError("Failed to
                // fetch audio manifest.").
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    if (listener != null)
                        listener.onManifestLoaded(response.body());
                } else {
                    if (listener != null)
                        listener.onManifestError("Failed to fetch audio manifest.");
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                if (listener != null)
                    listener.onManifestError(t.getMessage());
            }
        });
    }

    /**
     * Sends nothing and calls no callback unless logged in with a token. On any HTTP reply the
     * body is passed on as is, so a non-2xx reply reaches onLineActionSuccess as null. Only
     * transport failures reach onLineActionError.
     */
    public static void requestSpacedRepLine(String bookId, final SpacedRepCallbacks.LineActionListener callback) {
        if (isLoggedIn() && accountState.getToken() != null) {
            ApiClient.subscriptionApi.requestLine(bookId, accountState.getToken()).enqueue(
                    new Callback<SRLineActionResponse>() {
                        @Override
                        public void onResponse(Call<SRLineActionResponse> call, Response<SRLineActionResponse> response) {
                            if (callback != null) {
                                callback.onLineActionSuccess(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<SRLineActionResponse> call, Throwable throwable) {
                            if (callback != null) {
                                callback.onLineActionError(throwable.getMessage());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Blocking. Returns null when logged out, on a non-2xx reply or on an I/O error, so a null
     * result does not say which of these happened.
     */
    public static GTMScoreDTO fetchGtmScore(String playType) {
        if (isLoggedIn()) {
            try {
                Response<GTMScoreDTO> response = ApiClient.registrationApi.getGtmScore(playType, accountState.getToken()).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static void loadPuzzleList(String bookId, final PuzzleStatusCallback listener) {

    }

    /**
     * Does nothing unless logged in. It copies fen, book and chapter from the puzzle, plus the
     * solved flag and both status objects, into one PuzzleSolving, and sends isSample as a
     * separate argument. bookId is not sent; it is handed back unchanged with the stats so the
     * callback can tell which book they belong to.
     */
    public static void submitPuzzleSolving(Puzzle puzzle, boolean solved,
                                           UserPuzzleStatus userPuzzleStatus,
                                           final PuzzleResultCallback callback,
                                           final String bookId,
                                           UserPuzzleChapterStatus chapterStatus,
                                           boolean isSample) {
        if (isLoggedIn()) {
            PuzzleSolving puzzleSolving = new PuzzleSolving();
            puzzleSolving.setFen(puzzle.getFen());
            puzzleSolving.setSolved(solved);
            puzzleSolving.setBook(puzzle.getBook());
            puzzleSolving.setChapter(puzzle.getChapter());
            puzzleSolving.setPuzzleStatus(userPuzzleStatus);
            puzzleSolving.setChapterStatus(chapterStatus);
            ApiClient.resetApi.submitSolving(puzzleSolving, isSample, accountState.getToken()).enqueue(new Callback<SolvingStats>() {
                @Override
                public void onResponse(Call<SolvingStats> call, Response<SolvingStats> response) {
                    // The body is null on a non-2xx reply and is passed to the callback without a
                    // check.
                    SolvingStats result = response.body();
                    if (callback != null) callback.onStatsLoaded(result, bookId);
                }

                @Override
                public void onFailure(Call<SolvingStats> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Blocking, with no login check: it reads the token straight from accountState, so a session
     * must exist. It returns the body, which is null on a non-2xx reply, or null on an I/O error.
     */
    public static Set<Note> fetchNotes() {
        try {
            Response<Set<Note>> notesResponse = ApiClient.purchaseSyncApi.getNotes(accountState.getToken()).execute();
            if (notesResponse != null) {
                return notesResponse.body();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Sends no request itself. It builds a ResetPasswordRequest with the email and this install's
     * device id and posts it on EventBus, so whichever subscriber handles that type performs the
     * reset. resetPassword accepts such a request.
     */
    public static void sendPasswordReset(String email, Context ctx) {
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.setEmail(email);
        resetPasswordRequest.setDeviceId(DeviceIdUtils.getDeviceId(ctx).toString());
        EventBus.getDefault().post(resetPasswordRequest);
    }

    /**
     * Runs database work on the calling thread. It records the book as synced, then starts a
     * download only if no row in table b matches the id ignoring case and the store cache knows
     * the book. Example: id "ABC" is compared as "abc" against LOWER(b_i). A count of 1 or more,
     * or an unknown store book, ends the method with no download.
     */
    public static void syncBook(Context context, String bookId) {
        SQLiteDatabase database = new BookDatabaseHelper(context).getReadableDatabase();
        // Runs before the count, so the id lands in StoreCache purchases even when no download
        // follows.
        markBookSynced(bookId);
        Cursor cursor = database.rawQuery("select count(*) from b where LOWER(b_i) = ?",
                new String[]{bookId.toLowerCase()});
        // select count(*) always returns exactly one row, so column 0 of the first row holds the
        // count.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count == 0) {
            StoreBook storeBook = StoreCache.findBook(bookId);
            if (storeBook != null) {
                // This listener only writes a debug log. The download result is not reported to
                // anyone else.
                DownloadListener2 listener = new DownloadListener2() {
                    @Override
                    public void onDownloadFinished(DownloadStatus status) {
                        Log.d(TAG, "Download complete!");
                    }
                };
                CrashReporter.logMessage("Client synckBook: " + storeBook.productId);
                // Uses the application context so the download does not depend on the caller's
                // lifetime. The remaining arguments are passed to BookDownloadTask as they are.
                BookDownloadTask.startDownload(context.getApplicationContext(), listener, storeBook, Boolean.FALSE, null, true);
            }
        }
    }

    /**
     * Creates the purchases map on first use. The key is the id in lower case and the value is an
     * empty string, so only the key's presence matters. Marking the same id twice, in any letter
     * case, just overwrites one entry.
     */
    public static void markBookSynced(String bookId) {
        if (StoreCache.getInstance().purchases == null) {
            StoreCache.getInstance().purchases = new HashMap<>();
        }
        StoreCache.getInstance().purchases.put(bookId.toLowerCase(), "");
    }

    /**
     * Blocking. Returns true only for a 2xx reply while logged in. Logged out, an HTTP error or an
     * I/O error all give false.
     */
    public static boolean trackReadingProgress(List<UserReadingProgress> userReadingProgresses) {
        if (isLoggedIn()) {
            try {
                Response<Void> response = ApiClient.passwordApi.trackReadingProgress(userReadingProgresses, accountState.getToken()).execute();
                if (response.isSuccessful()) {
                    return true;
                } else {
                    // A non-2xx reply is thrown as an IOException so it lands in the same catch
                    // and returns false.
                    throw new IOException("track Reading progress error");
                }
            } catch (IOException e) {
            }
        }
        return false;
    }


    /**
     * A null or empty map returns false without a request. Otherwise the method returns true once
     * the call completes, whatever the HTTP status; only an IOException gives false. There is no
     * login check, so the session and its account must exist.
     */
    public static boolean saveUserPuzzleStatuses(Map<String, List<UserPuzzleChapterStatus>> statusMap) {
        if (statusMap != null && statusMap.size() > 0) {
            String email = accountState.getAccount().getEmail();
            try {
                ApiClient.resetApi.saveUserPuzzleStatuses(email, statusMap, accountState.getToken()).execute();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Blocking, with no login check; the email and token come from the session. fromDate is passed
     * through as given. Returns the body, which is null on a non-2xx reply, or null on an I/O
     * error.
     */
    public static List<UserPuzzleHistory> fetchPuzzleHistory(String fromDate) {
        String email = accountState.getAccount().getEmail();
        try {
            Response<List<UserPuzzleHistory>> response = ApiClient.resetApi.getPuzzleHistory(email, fromDate,
                    accountState.getToken()).execute();
            if (response != null) {
                return response.body();
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Same pattern as saveUserPuzzleStatuses. An empty list sends nothing, and true means the call
     * completed, not that the server accepted it.
     */
    public static boolean savePuzzleHistory(List<UserPuzzleHistory> historyUploadList) {
        if (historyUploadList != null && historyUploadList.size() > 0) {
            String email = accountState.getAccount().getEmail();
            try {
                ApiClient.resetApi.savePuzzleHistory(email, historyUploadList, accountState.getToken()).execute();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Blocking. Returns null when logged out, on a non-2xx reply or on an I/O error.
     */
    public static List<UserBookConfig> fetchUserBookConfigs() {
        if (isLoggedIn()) {
            try {
                Response<List<UserBookConfig>> response = ApiClient.userBookApi.getUserBookConfigs(accountState.getToken()).execute();
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (IOException ignored) {

            }
        }
        return null;
    }

    /**
     * Blocking. Unlike the other blocking calls here, I/O errors propagate to the caller. Returns
     * false when logged out or for a non-2xx reply.
     */
    public static boolean saveUserBookConfigs(List<UserBookConfig> configList) throws IOException {
        if (isLoggedIn()) {
            Call<Void> call = ApiClient.userBookApi.saveUserBookConfigs(configList, accountState.getToken());
            Response<Void> response = call.execute();
            return response.isSuccessful();
        }
        return false;
    }

    /**
     * Only when logged in. The body is null on a non-2xx reply and is passed on. A transport
     * failure calls nothing.
     */
    public static void fetchNotifications(final HomePresenter.NotificationCallback callback) {
        if (isLoggedIn()) {
            ApiClient.profileApi.getNotifications(accountState.getToken()).enqueue(new Callback<List<UserNotification>>() {
                @Override
                public void onResponse(Call<List<UserNotification>> call, Response<List<UserNotification>> response) {
                    if (callback != null) {
                        callback.onNotifications(response.body());
                    }
                }

                @Override
                public void onFailure(Call<List<UserNotification>> call, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Review calls share one callback scheme: any HTTP reply goes to saveReview with its body,
     * which is null for an error status, and a transport failure goes to removeReviewsForBook with
     * the exception message.
     */
    public static void fetchBookReview(String bookId, final ReviewCallback callback) {
        if (isLoggedIn()) {
            ApiClient.sessionApi.getReview(bookId, accountState.getToken())
                    .enqueue(new Callback<com.fenteria.backend.domain.BookReview>() {
                        @Override
                        public void onResponse(Call<com.fenteria.backend.domain.BookReview> call, Response<com.fenteria.backend.domain.BookReview> response) {
                            if (callback != null) {
                                callback.saveReview(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<com.fenteria.backend.domain.BookReview> call, Throwable throwable) {
                            if (callback != null) {
                                callback.removeReviewsForBook(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Three outcomes: "N/A" when there is no session, null when there is a session without an
     * account, and otherwise the account's email.
     */
    public static String getAccountEmail() {
        if (accountState != null) {
            return accountState.getAccount() != null ? accountState.getAccount().getEmail() : null;
        }
        return "N/A";
    }

    /**
     * The rating goes through intValue(), which drops any fraction (4.5 becomes 4). Title and text
     * are copied unchanged, and the answer uses the same saveReview or removeReviewsForBook scheme
     * as fetchBookReview.
     */
    public static void updateBookReview(String reviewId, BookReview bookReview, final ReviewCallback callback) {
        if (isLoggedIn()) {
            PostBookReview postBookReview = new PostBookReview(bookReview.rating.intValue(), bookReview.title, bookReview.reviewText);
            ApiClient.sessionApi.updateReview(reviewId, postBookReview, accountState.getToken())
                    .enqueue(new Callback<com.fenteria.backend.domain.BookReview>() {
                        @Override
                        public void onResponse(Call<com.fenteria.backend.domain.BookReview> call, Response<com.fenteria.backend.domain.BookReview> response) {
                            if (callback != null) {
                                callback.saveReview(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<com.fenteria.backend.domain.BookReview> call, Throwable throwable) {
                            if (callback != null) {
                                callback.removeReviewsForBook(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Same as updateBookReview, but it creates a review under bookId instead of changing an
     * existing one by reviewId.
     */
    public static void postBookReview(String bookId, BookReview bookReview, final ReviewCallback callback) {
        if (isLoggedIn()) {
            PostBookReview postBookReview = new PostBookReview(bookReview.rating.intValue(), bookReview.title, bookReview.reviewText);
            ApiClient.sessionApi.postReview(bookId, postBookReview, accountState.getToken())
                    .enqueue(new Callback<com.fenteria.backend.domain.BookReview>() {
                        @Override
                        public void onResponse(Call<com.fenteria.backend.domain.BookReview> call, Response<com.fenteria.backend.domain.BookReview> response) {
                            if (callback != null) {
                                callback.saveReview(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<com.fenteria.backend.domain.BookReview> call, Throwable throwable) {
                            if (callback != null) {
                                callback.removeReviewsForBook(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * The reply is typed as Book and its body is never read. Any HTTP reply, even an error, leads
     * to saveReview(null), and only a transport failure reaches removeReviewsForBook.
     */
    public static void fetchReviewDetails(String reviewId, final ReviewCallback callback) {
        if (isLoggedIn()) {
            ApiClient.sessionApi.getReviewDetails(reviewId, accountState.getToken())
                    .enqueue(new Callback<Book>() {
                        @Override
                        public void onResponse(Call<Book> call, Response<Book> response) {
                            if (callback != null) {
                                callback.saveReview(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Book> call, Throwable throwable) {
                            if (callback != null) {
                                callback.removeReviewsForBook(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Blocking. The listener gets the body, which is null on a non-2xx reply, or onLoadFailed on
     * an I/O error. When logged out, nothing is called.
     */
    public static void fetchReviews(final ReviewCallback.ReviewLoadCallback listener) {
        if (isLoggedIn()) {
            try {
                Response<List<com.fenteria.backend.domain.BookReview>> response = ApiClient.sessionApi.getReviews(
                        accountState.getToken()
                ).execute();
                if (listener != null) {
                    listener.onReviewsLoaded(response.body());
                }
            } catch (IOException e) {
                if (listener != null) listener.onLoadFailed();
            }
        }
    }

    /**
     * Runs a database query per purchase on the calling thread. It returns the session's purchases
     * that have no local row in table b whose id matches ignoring case. Example: purchases A and B
     * with only A stored locally gives [B]. Logged out or with no purchases it returns an empty
     * list, never null.
     */
    public static List<Purchase> getUnownedPurchases(Activity context) {
        List<Purchase> missingPurchases = new ArrayList<>();
        if (isLoggedIn() && accountState.getPurchases() != null && accountState.getPurchases().size() > 0) {
            SQLiteDatabase database = new BookDatabaseHelper(context).getReadableDatabase();
            for (Purchase purchase : accountState.getPurchases()) {
                Cursor cursor = database.rawQuery("select count(*) from b where LOWER(b_i) = ?",
                        new String[]{purchase.getProductId().toLowerCase()});
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                cursor.close();
                if (count == 0) {
                    missingPurchases.add(purchase);
                }
            }
        }
        return missingPurchases;
    }


    /**
     * Results arrive only as events. A 2xx reply posts BooksRefreshedEvent with the list and the
     * silent flag; other replies and transport failures post ErrorEvent. When logged in but with
     * no device, nothing is sent or posted. When logged out, an ErrorEvent asks the user to log in
     * again.
     */
    public static void loadPurchases(final boolean silent) {
        if (isLoggedIn()) {
            CrashReporter.logMessage("CLI loadPurchases");
            if (accountState.getDevice() != null) {
                ApiClient.loginApi.getPurchases(accountState.getAccount().getEmail(),
                                accountState.getDevice().getId(), accountState.getToken())
                        .enqueue(new Callback<List<Purchase>>() {
                            @Override
                            public void onFailure(final Call<List<Purchase>> call, final Throwable t) {
                                t.printStackTrace();
                                EventBus.getDefault().post(new ErrorEvent(t));
                            }

                            @Override
                            public void onResponse(final Call<List<Purchase>> call,
                                                   final Response<List<Purchase>> response) {
                                if (response.isSuccessful()) {
                                    List<Purchase> purchases = response.body();
                                    EventBus.getDefault().post(new BooksRefreshedEvent(purchases, silent));
                                } else {
                                    EventBus.getDefault().post(new ErrorEvent(new RuntimeException(
                                            "Service unavailable! Please try again later!")));
                                }
                            }
                        });
            }
        } else {
            EventBus.getDefault()
                    .post(new ErrorEvent(new RuntimeException("Invalid account state. Please re login!")));
        }
    }


    /**
     * There is no login check, so a session with an account is required. The request carries
     * email, first and last name and the ANDROID tag. Any HTTP reply, including an error status,
     * counts as subscribed.
     */
    public static void subscribeNewsletter(final NewsletterCallback callback) {
        Account account = accountState.getAccount();
        NewsletterRequest req = new NewsletterRequest(account.getEmail(), account.getFirstName(),
                account.getLastName(), NewsletterRequest.TAG.ANDROID.name());

        ApiClient.bookListApi.subscribeNewsletter(req, accountState.getToken())
                .enqueue(new Callback<Void>() {
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (callback != null) callback.onSubscribed();
                    }

                    public void onFailure(Call<Void> call, Throwable t) {
                        callback.onError();
                    }
                });
    }

    /**
     * Blocking, and it picks the endpoint by case. Logged in with a purchase token: look up by
     * token. Logged in without one: the account endpoint, with the email used as credentials.
     * Logged out: look up by token, which returns null when the token is also null. Returns null
     * on any failure.
     */
    public static Book getBookDetails(String bookId, String purchaseToken) {
        boolean loggedIn = isLoggedIn();
        // Logs only whether a token is present, so the token value never reaches the crash log.
        CrashReporter.logMessage("Client gBD loggedIn: " + loggedIn + " token: "
                + (purchaseToken != null ? "present" : "null"));

        Book result = null;
        if (loggedIn) {
            if (purchaseToken != null) {
                result = getBookDetailsByPurchaseToken(bookId, purchaseToken);
            } else {
                BookDetailsRequest req = new BookDetailsRequest();
                req.setBookId(bookId);
                req.setCredentials(accountState.getAccount().getEmail());
                try {
                    Response<Book> response = ApiClient.bookConfigApi.getBookDetails(accountState.getToken(),
                            accountState.getAccount().getEmail(), req).execute();
                    CrashReporter.logMessage("Client gBD response: " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        result = response.body();
                    }
                } catch (IOException e) {
                    CrashReporter.logMessage("Client gBD exception: " + e.getMessage());
                }
            }
        } else {
            result = getBookDetailsByPurchaseToken(bookId, purchaseToken);
        }
        CrashReporter.logMessage("Client gBD book: " + result);
        return result;
    }
    
    /**
     * A null token returns null without a request. Otherwise the purchase token alone serves as
     * credentials, so no session is needed. Returns null on a non-2xx reply or an I/O error.
     */
    private static Book getBookDetailsByPurchaseToken(String bookId, String purchaseToken) {
        Book result = null;
        if (purchaseToken != null) {
            BookDetailsRequest req = new BookDetailsRequest();
            req.setBookId(bookId);
            req.setCredentials(purchaseToken);
            try {
                Response<Book> response = ApiClient.bookConfigApi.getBookDetailsByPurchaseToken(req)
                        .execute();
                CrashReporter.logMessage("Client gBDBPT response: " + response.isSuccessful());
                if (response.isSuccessful()) {
                    result = response.body();
                }
            } catch (IOException e) {
                CrashReporter.logMessage("Client getBookDetailsByPurchaseToken: " + e.getMessage());
            }
        }
        CrashReporter.logMessage("Client gBDBPT book: " + result + " for bookid: " + bookId);
        return result;
    }

    /**
     * Builds its own Retrofit client on the storage base URL rather than using an ApiClient
     * service. Its callback executor posts to the main looper, so both callbacks run on the UI
     * thread. The books JSON URL and since are passed to getBooks unchanged.
     */
    public static void fetchBooksSince(Long since, final BookListCallback callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.STORAGE_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        BookStorageApi bookStorageApi = retrofit.create(BookStorageApi.class);
        Call<List<Book>> call = bookStorageApi.getBooks(ApiClient.getBooksJsonUrl(), since);

        call.enqueue(new Callback<List<Book>>() {
            @Override
            public void onResponse(Call<List<Book>> call, Response<List<Book>> response) {
                if (response.isSuccessful()) {
                    List<Book> books = response.body();

                    // The server time is chosen in this order: the Last-Modified header, then the
                    // Date header, then the local time the response was received. Example: no
                    // Last-Modified but a Date header gives that date's milliseconds.
                    Date lastModifiedHeader = response.headers().getDate("Last-Modified");
                    if (lastModifiedHeader == null) {
                        lastModifiedHeader = response.headers().getDate("Date");
                    }
                    long serverTime = lastModifiedHeader != null ?
                            lastModifiedHeader.getTime() : response.raw().receivedResponseAtMillis();

                    if (callback != null) {
                        // The second argument is always false here. An HTTP error and a transport
                        // failure both report a null list with time 0, so the callback cannot tell
                        // them apart.
                        callback.onBooksLoaded(books, false, serverTime);
                    }
                } else {
                    if (callback != null) {
                        callback.onBooksLoaded(null, false, 0L);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Book>> call, Throwable t) {
                if (callback != null) {
                    callback.onBooksLoaded(null, false, 0L);
                }
            }
        });
    }
    /**
     * Builds a debug summary "http <code>, success? <flag>" followed with no separator by the
     * body's toString() on success, or by the raw error body otherwise. Example: a 404 gives "http
     * 404, success? false" plus the error text. Reading the error body consumes it.
     */
    private static <T> String describeResponse(Response<T> response) {
        StringBuilder responseDesc = new StringBuilder();
        responseDesc.append("http " + response.raw().code());
        responseDesc.append(", success? " + response.isSuccessful());
        if (response.isSuccessful()) {
            if (response.body() != null) {
                responseDesc.append(response.body().toString());
            }
        } else {
            try {
                responseDesc.append(response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseDesc.toString();
    }

    /**
     * Blocking. A null body, from a non-2xx reply, gives onBookmarksError. Otherwise the entries
     * are copied into a new ArrayList before being handed over. When logged out, no callback
     * fires.
     */
    public static void loadBookmarks(final BookmarkListener.BookmarkResultListener listener) {
        if (isLoggedIn()) {
            try {
                Response<Bookmarks> response = ApiClient.purchaseApi.getBookmarks(
                        accountState.getAccount().getEmail(),
                        accountState.getToken()
                ).execute();
                Bookmarks bookmarks = response.body();
                if (bookmarks == null) {
                    if (listener != null) listener.onBookmarksError();
                } else if (listener != null) listener.onBookmarksLoaded(new ArrayList<>(bookmarks.getEntries()));
            } catch (IOException e) {
                if (listener != null) listener.onBookmarksError();
            }
        }
    }

    /**
     * Blocking list form of fetchGtmScore. Returns null when logged out, on a non-2xx reply or on
     * an I/O error.
     */
    public static List<GTMScoreDTO> fetchGtmScores() {
        if (isLoggedIn()) {
            try {
                Response<List<GTMScoreDTO>> response = ApiClient.registrationApi.getGtmScores(accountState.getToken()).execute();
                if (response.isSuccessful()) return response.body();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Has no login check. The token is null when there is no session and is sent as null. The
     * chapter number is sent as a string, for example 3 becomes "3". A transport failure calls
     * nothing, and a non-2xx reply passes null to onPuzzlesLoaded.
     */
    public static void loadPuzzles(final String bookId, final int chapter, final boolean isSample,
                                   final PuzzleResultCallback callback) {
        CrashReporter.logMessage("CLI loadPuzzles");

        String token = accountState != null ? accountState.getToken() : null;
        Call<PuzzlesResponse> call = ApiClient.resetApi.getPuzzles(bookId, String.valueOf(chapter), isSample, token);
        call.enqueue(new Callback<PuzzlesResponse>() {
            @Override
            public void onFailure(Call<PuzzlesResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<PuzzlesResponse> call, Response<PuzzlesResponse> response) {
                PuzzlesResponse puzzles = response.body();
                if (callback != null) callback.onPuzzlesLoaded(puzzles);
            }
        });
    }

    /**
     * Only when logged in. Any HTTP reply, an error status included, is reported as onSuccess;
     * onError gets only transport failures.
     */
    public static void saveBookmark(final Bookmark bookmark, final BookmarkListener listener) {
        if (isLoggedIn()) {
            Call<Bookmark> call = ApiClient.purchaseApi.saveBookmark(accountState.getAccount().getEmail(),
                    bookmark,
                    accountState.getToken()
            );
            call.enqueue(new Callback<Bookmark>() {
                @Override
                public void onResponse(final Call<Bookmark> call,
                                       final Response<Bookmark> response) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(final Call<Bookmark> call, final Throwable throwable) {
                    if (listener != null) {
                        listener.onError(throwable.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Blocking even though it reports through a listener. onSuccess fires once the call completes,
     * whatever the HTTP status. An I/O error gives onError with its message.
     */
    public static void deleteBookmarks(final List<String> bookmarksIds, final BookmarkListener listener) {
        if (isLoggedIn()) {
            try {
                ApiClient.purchaseApi.deleteBookmarks(
                        bookmarksIds,
                        accountState.getToken()
                ).execute();
                if (listener != null) listener.onSuccess();
            } catch (IOException e) {
                if (listener != null) listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Blocking. It sends the local entries and hands the server's list to the listener, which is
     * null on a non-2xx reply. An I/O error gives onBookmarksError.
     */
    public static void syncBookmarks(final List<Bookmark> entries,
                                     final BookmarkListener.BookmarkResultListener listener) {
        if (isLoggedIn()) {
            try {
                Response<List<Bookmark>> response = ApiClient.purchaseApi.syncBookmarks(
                        accountState.getAccount().getEmail(),
                        entries,
                        accountState.getToken()
                ).execute();
                List<Bookmark> bookmarks = response.body();
                if (listener != null) listener.onBookmarksLoaded(bookmarks);
            } catch (IOException e) {
                if (listener != null) listener.onBookmarksError();
            }
        }
    }

    /**
     * Blocking, with no login check. A null or empty list returns false without a request. The
     * merge flag is passed through, and true means the call completed, whatever the HTTP status.
     */
    public static boolean saveGtmScores(List<GTMScoreDTO> scores, boolean merge) {
        if (scores != null && scores.size() > 0) {
            try {
                ApiClient.registrationApi.saveGtmScores(scores, accountState.getToken(), merge).execute();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Only records whose purchase state is 1 become requests; the others are skipped. The amount
     * is set only when priceAmount is above 0, so 0 leaves it unset while the local price string
     * is always copied. The purchase token serves as both validation data and transaction id, and
     * the sku is sent in lower case. Needs a device in accountState.
     */
    private static List<RegisterPurchaseRequest> buildPurchaseRequests(List<PurchaseRecord> purchaseRecords) {
        List<RegisterPurchaseRequest> requestList = new ArrayList<>();
        for (PurchaseRecord record : purchaseRecords) {
            if (record.getPurchaseState() == 1) {
                RegisterPurchaseRequest request = new RegisterPurchaseRequest();
                request.setLocalAmount(record.getPrice());
                if (record.getPriceAmount() > 0)
                    request.setAmount(BigDecimal.valueOf(record.getPriceAmount()));
                request.setValidationData(record.getPurchaseToken());
                request.setDeviceId(accountState.getDevice().getId());
                request.setStore(Purchase.STORE.GOOGLE_PLAY);
                request.setProductId(record.getSku().toLowerCase());
                request.setTransactionId(record.getPurchaseToken());
                requestList.add(request);
            }
        }
        return requestList;
    }

    /**
     * Requires a non-null accountState. Returns false when there is no device or its status is
     * anything but ENABLED.
     */
    public static boolean isDeviceEnabled() {
        return accountState.getDevice() != null && accountState.getDevice().getStatus() == Status.ENABLED;
    }

    /**
     * The lookup uses the id in lower case. With no flags map loaded, nothing counts as excluded.
     */
    private static boolean isBookExcluded(String productId) {
        Map<String, String> purchaseFlags = StoreCache.getInstance().purchaseFlags;
        return purchaseFlags != null ? purchaseFlags.containsKey(productId.toLowerCase()) : false;
    }

    /**
     * Reads every local Book2 on the calling thread. It posts one LoadingEvent listing the
     * lower-case product ids of books that are not flagged in purchaseFlags. If the list ends up
     * empty, or the DAO returns null, nothing is posted.
     */
    private static void collectUnknownBookIds(Context context) {
        List<Book2> books = BookDatabase.getInstance(context).getBookDao().getAllBooks();
        if (books != null) {
            List<String> purchaseList = new ArrayList<>();
            for (Book2 book : books) {
                String productId = book.productId.toLowerCase();
                if (!isBookExcluded(productId)) {
                    purchaseList.add(productId);
                }
            }
            if (purchaseList.size() > 0) {
                EventBus.getDefault().post(new LoadingEvent(purchaseList));
            }
        }
    }

    /**
     * Runs the database read on a new thread so the caller does not wait for it. A null context is
     * checked on that thread and does nothing.
     */
    public static void preloadBookIds(final Context context) {
        Thread t = new Thread() {
            public void run() {
                if (context != null) collectUnknownBookIds(context);
            }
        };
        t.start();
    }

    /**
     * Scans StoreCache.books for a key equal to the sku ignoring case, then parses that book's
     * description field as the price. Example: a description of "4.99" gives 4.99. A value that
     * cannot be parsed prints a stack trace and the scan goes on. No match, or an empty cache,
     * gives BigDecimal.ZERO.
     */
    private static BigDecimal getPurchasePrice(PurchaseRecord purchase) {
        if (StoreCache.getInstance().books != null && StoreCache.getInstance().books.values().size() > 0) {
            for (String store_book_id : StoreCache.getInstance().books.keySet()) {
                if (store_book_id.toLowerCase().equals(purchase.getSku().toLowerCase())) {
                    try {
                        StoreBook bk = StoreCache.getInstance().books.get(store_book_id);
                        return new BigDecimal(bk.description);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return BigDecimal.ZERO;
    }


    /**
     * Wraps the single record in a list so it goes through the same filtering and request as a
     * batch.
     */
    public static void registerPurchase(final PurchaseRecord record) {
        registerPurchases(Collections.singletonList(record));
    }


    /**
     * Sends one request only when logged in and at least one record passes buildPurchaseRequests.
     * On a 2xx reply the returned purchases are appended to the session's list, which is created
     * if missing, provided the session still exists when the reply arrives. Failures are only
     * printed; no event is posted.
     */
    public static void registerPurchases(final List<PurchaseRecord> recordList) {
        if (isLoggedIn()) {
            List<RegisterPurchaseRequest> requestList = buildPurchaseRequests(recordList);
            if (requestList.size() > 0) {
                ApiClient.loginApi.registerPurchases(accountState.getAccount().getEmail(), accountState.getToken(), requestList)
                        .enqueue(new Callback<List<Purchase>>() {
                            @Override
                            public void onFailure(final Call<List<Purchase>> call, final Throwable t) {
                                t.printStackTrace();
                            }

                            @Override
                            public void onResponse(final Call<List<Purchase>> call,
                                                   final Response<List<Purchase>> response) {
                                if (response.isSuccessful()) {
                                    if (accountState != null) {
                                        if (accountState.getPurchases() == null) {
                                            accountState.setPurchases(new ArrayList<>());
                                        }
                                        accountState.getPurchases().addAll(response.body());
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * A product unknown to the store cache does nothing. Otherwise it starts the download, posts
     * "Downloading <title>" at once, and posts "<title> is available!" when the download finishes.
     */
    private static void downloadBook(final Activity context, Purchase purchase) {
        final StoreBook storeBook = StoreCache.findBook(purchase.getProductId());
        if (storeBook != null) {
            DownloadListener2 listener = new DownloadListener2() {
                @Override
                public void onDownloadFinished(DownloadStatus status) {
                    EventBus.getDefault().post(new MessageEvent(storeBook.title + " is available!", false));
                }
            };
            CrashReporter.logMessage("Client downloadBook: " + storeBook.productId);
            BookDownloadTask.startDownload(context.getApplicationContext(), listener, storeBook, Boolean.FALSE, null, true);
            EventBus.getDefault().post(new MessageEvent("Downloading " + storeBook.title, false));
        }
    }

    /**
     * Purely local; the server is not called. It deletes the stored account, refreshes the book-id
     * list in the background, clears legacy login data, unregisters the session handler and drops
     * the session, in that order. doLogout removes the device on the server before calling this.
     */
    private static void logout(final Context context) {
        BackendUtils.deleteAccount(context);
        preloadBookIds(context);
        LoginPreferences.clearLegacyLoginData(context);
        clearSession();
        accountState = null;
    }

    /**
     * Only with a logged-in session, a device and a non-null token. It sends the OS release and
     * the token. The token is saved locally once the server answers, whatever the HTTP status, so
     * checkDevice's isTokenChanged treats it as current from then on.
     */
    public static void updateDeviceMessagingToken(String messagingToken, final Context ctx) {
        if (isLoggedIn() && accountState.getDevice() != null && messagingToken != null) {
            final UpdateDeviceRequest request = new UpdateDeviceRequest();
            request.setOsVersion(android.os.Build.VERSION.RELEASE);
            request.setCloudMessagingToken(messagingToken);
            final String email = accountState.getAccount().getEmail();
            final String deviceId = accountState.getDevice().getId();
            ApiClient.productApi
                    .updateDevice(email, deviceId, request, accountState.getToken())
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(final Call<Void> call, final Throwable t) {
                            t.printStackTrace();
                        }

                        @Override
                        public void onResponse(final Call<Void> call, final Response<Void> response) {
                            LoginPreferences.saveToken(ctx, messagingToken);
                        }
                    });
        }
    }

    /**
     * The email is lower-cased before sending; the password is sent as given. Results arrive only
     * as events: the LoginResponse body on 2xx, a LoginFailedEvent with a localized message for
     * other statuses, and an ErrorEvent on transport failure. No session state is set here.
     */
    public static void doLogin(final String email, final String password) {
        CrashReporter.logMessage("CLI doLogin");
        Credentials credential = new Credentials(email.toLowerCase(), password);
        ApiClient.accountApi.login(credential).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(response.body());
                } else {
                    int statusCode = response.code();
                    // The error body is read here and only here, since reading it consumes it.
                    String errorMessage = readErrorMessage(response);
                    CrashReporter.recordException(new Exception("Login failed for "
                            + email + ", code: " + statusCode + " error: " + errorMessage));
                    EventBus.getDefault().post(new LoginFailedEvent(
                            buildLoginErrorMessage(statusCode, errorMessage), email));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                CrashReporter.recordException(new Exception("Login onFailure for "
                        + email + ": " + t.getClass().getSimpleName() + " " + t.getMessage(), t));
                EventBus.getDefault().post(new ErrorEvent(t));
            }
        });
    }

    /**
     * Works only on unsuccessful replies. It parses the error body as JSON only when the text
     * contains "errors"; other bodies, read errors and malformed JSON give null. It consumes the
     * error body, so it cannot be paired with readErrorMessage on the same reply.
     */
    private static ErrorResponse parseErrorResponse(Response<?> response) {
        if (!response.isSuccessful()) {
            try {
                String error = response.errorBody().string();
                if (error.contains("errors")) {
                    return gson.fromJson(error, ErrorResponse.class);
                }
            } catch (IOException | JsonSyntaxException ignored) {
            }
        }
        return null;
    }

    /**
     * Reads and consumes the raw error body. If it contains "errors" and parses, the result is
     * ErrorResponse.errorMessage(); otherwise the raw text is returned. Example: a plain "Not
     * found" body comes back unchanged, and an unreadable body gives "".
     */
    private static String readErrorMessage(Response<?> response) {
        String errorMessage = "";
        try {
            errorMessage = response.errorBody().string();
        } catch (IOException e) {
        }
        if (errorMessage.contains("errors")) {
            try {
                ErrorResponse error = gson.fromJson(errorMessage, ErrorResponse.class);
                if (error != null) {
                    return error.errorMessage();
                }
            } catch (JsonSyntaxException ignored) {
            }
        }
        return errorMessage;
    }

    /**
     * Routes by HTTP status. 403 calls the auth listener, or opens the login dialog prefilled by
     * resolveEmail. 404 logs out locally without a server call. Every other status posts a
     * MessageEvent, using the unknown-error string when the message is null or empty.
     */
    private static void handleAuthError(Activity context, int httpStatusCode,
                                        String errorMessage) {

        if (httpStatusCode == 403) {
            if (authListener != null) {
                authListener.onAuthRequired();
            } else {
                LoginDialogFragment.showLoginDialog(context, resolveEmail(context));
            }
        } else if (httpStatusCode == 404) {
            logout(context);
        } else {
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = context.getString(ResourceIds.String.error_unknown);
            }
            EventBus.getDefault().post(new MessageEvent(errorMessage, true));
        }
    }

    /**
     * overrideEmail wins whenever set. Otherwise it returns the session's email, or null with no
     * session or account.
     */
    public static String resolveEmail(Activity context) {
        if (overrideEmail != null) {
            return overrideEmail;
        }
        return (accountState != null && accountState.getAccount() != null)
                ? accountState.getAccount().getEmail() : null;
    }

    /**
     * Format by case, with first name F, last name L and email E: both names give "F L(E)", only
     * the first gives "F(E)", only the last gives "L(E)", neither gives "E". A name that is only
     * spaces counts as missing. With no session the result is "". A session must hold an account.
     */
    public static String getDisplayName() {
        StringBuilder displayName = new StringBuilder();
        if (accountState != null) {
            if (accountState.getAccount().getFirstName() != null
                    && accountState.getAccount().getFirstName().trim().length() > 0) {
                displayName.append(accountState.getAccount().getFirstName());
                if (accountState.getAccount().getLastName() != null
                        && accountState.getAccount().getLastName().trim().length() > 0) {
                    displayName.append(" ").append(accountState.getAccount().getLastName())
                            .append("(").append(accountState.getAccount().getEmail()).append(")");
                } else {
                    displayName.append("(").append(accountState.getAccount().getEmail()).append(")");
                }

            } else if (accountState.getAccount().getLastName() != null
                    && accountState.getAccount().getLastName().trim().length() > 0) {
                displayName.append(accountState.getAccount().getLastName())
                        .append("(").append(accountState.getAccount().getEmail()).append(")");
            } else {
                displayName.append(accountState.getAccount().getEmail());
            }
        }
        return displayName.toString();
    }

    /**
     * Starts phone verification when the user has a mobile number, otherwise
     * offers to open the profile page to add one.
     *
     * @param activity
     * @param email
     */
    public static void verifyMobileNumber(final LibraryActivity activity, String email) {
        // An indeterminate progress dialog, dismissed first thing in both callbacks so it never
        // outlives the request.
        final ProgressDialog dialog = ProgressDialog.show(activity, "",
                activity.getString(ResourceIds.String.working_please_wait), true);
        // Reads the session token without a login check, so a session must exist.
        Call<User> call = ApiClient.accountApi.getUser(email, accountState.getToken());
        call.enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                dialog.dismiss();
                User user = response.body();
                // A null user, as from a non-2xx reply, is handled the same as a user with no
                // mobile number.
                if (user == null || user.getMobile() == null || user.getMobile().isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(ResourceIds.String.message)
                            .setMessage(ResourceIds.String.msg_add_number_to_profile)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(ResourceIds.String.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://chessbooks.example/profile"));
                                    activity.startActivity(browserIntent);
                                }
                            })
                            .setNegativeButton(ResourceIds.String.btn_no, null).show();
                } else {
                    // Offers only the phone provider, prefilled with the number stored on the
                    // server.
                    List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
                            new AuthUI.IdpConfig.PhoneBuilder()
                                    .setDefaultNumber(user.getMobile()).build());

                    Intent intent = ((AuthUI.SignInIntentBuilder) AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(selectedProviders))
                            .build();
                    // The result comes back to the activity's onActivityResult under this request code.
                    activity.startActivityForResult(intent, LibraryActivity.REQUEST_ACCOUNT);
                }
            }
        });

    }

    /**
     * Only when logged in. The request carries just the email and no token. The local
     * emailValidated flag is set on any HTTP reply, whatever its status.
     */
    public static void sendEmailValidation() {
        if (isLoggedIn()) {
            Call<Void> call = ApiClient.accountApi.sendValidationEmail(accountState.getAccount().getEmail());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    accountState.getAccount().setEmailValidated(Boolean.TRUE);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Shows progress, then removes this install's device on the server. The local logout runs only
     * when the server answers, whatever the status. On a transport failure the session is kept,
     * progress is hidden and an ErrorEvent is posted.
     */
    public static void doLogout(final Context context) {
        CrashReporter.logMessage("CLI doLogout");
        EventBus.getDefault().post(new ProgressEvent(true, ""));
        deleteDevice(context, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Posted before logout(), which unregisters the event handler that clears the
                // logged-in flag on this event.
                EventBus.getDefault().post(new LogoutEvent());
                logout(context);
                // The context is still used after logout, to look up the logged-out text.
                EventBus.getDefault()
                        .post(new ProgressEvent(false, context.getString(ResourceIds.String.logged_out), ""));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                EventBus.getDefault().post(new ProgressEvent(false, ""));
                EventBus.getDefault().post(new ErrorEvent(throwable));
            }
        });
    }

    /**
     * Calling it with no session just leaves the field null.
     */
    public static void clearSession() {
        if (loginSession != null) {
            loginSession.unregister();
        }
        loginSession = null;
    }

    /**
     * Needs no session. Progress is shown before the call and hidden in both callbacks. A 2xx
     * reply posts the new-password message. Any other status goes to handleAuthError with the
     * parsed message, or null, which becomes the unknown-error text.
     */
    public static void resetPassword(final Activity activity,
                                     ResetPasswordRequest resetPasswordRequest) {
        EventBus.getDefault().post(new ProgressEvent(true, ""));
        ApiClient.accountApi.resetPassword(resetPasswordRequest).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(final Call<Void> call, final Throwable t) {
                EventBus.getDefault().post(new ProgressEvent(false, ""));
                t.printStackTrace();
                EventBus.getDefault().post(new ErrorEvent(t));
            }

            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
                EventBus.getDefault().post(new ProgressEvent(false, ""));
                // Parsed before the branch. It returns null for a 2xx reply and reads no body in
                // that case.
                ErrorResponse error = parseErrorResponse(response);
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new MessageEvent(
                            activity.getString(ResourceIds.String.new_password_inbox), true));
                } else {
                    handleAuthError(activity, response.code(),
                            error != null ? error.errorMessage() : null);
                }
            }
        });
    }


    /**
     * Uses the token from the LoginResponse, not the session. A 2xx reply posts the Account on
     * EventBus for a subscriber to store. Other statuses go to handleAuthError, so a 403 asks for
     * login and a 404 logs out.
     */
    public static void fetchAccountAfterLogin(final Activity activity, final LoginResponse response, boolean silent) {
        Call<Account> accountCall = ApiClient.accountApi.getAccount(
                response.getAccount().getEmail(), response.getToken()
        );
        accountCall.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> res) {
                if (res.isSuccessful()) {
                    Account account = res.body();
                    EventBus.getDefault().post(account);
                } else {
                    String errorMessage = readErrorMessage(res);
                    handleAuthError(activity, res.code(), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                t.printStackTrace();
                // No session came of it: the handler's onNetworkAvailable logs in again once the
                // network is back.
                accountState = null;
                // silent receives login()'s neverAuth, so a background login fails without a
                // user-visible error.
                if (!silent) {
                    EventBus.getDefault().post(new ErrorEvent(t));
                }
            }
        });

    }

    /**
     * The request carries the OS release, auto-enable set to true, the push token, this install's
     * id and the Firebase ID token. It needs a session with an account. On a 2xx reply the device
     * is stored in the session; a DISABLED status also posts the max-devices message and sets the
     * alert flag on the DeviceEvent. Other statuses post a ProgressEvent with an error text.
     */
    public static void registerThisDevice(final Activity activity, final String firebaseTokenId) {
        CrashReporter.logMessage("CLI registerThisDevice");
        RegisterDeviceRequest registerDeviceRequest = new RegisterDeviceRequest();
        registerDeviceRequest.setOsVersion(android.os.Build.VERSION.RELEASE);
        registerDeviceRequest.setAutoEnable(true);
        registerDeviceRequest.setCloudMessagingToken(PushTokenManager.getInstance().getToken(activity));
        registerDeviceRequest.setId(DeviceIdUtils.getDeviceId(activity).toString());
        registerDeviceRequest.setFirebaseToken(firebaseTokenId);
        ApiClient.productApi
                .registerDevice(
                        accountState.getAccount().getEmail(),
                        registerDeviceRequest,
                        accountState.getToken())
                .enqueue(new Callback<Device>() {
                    @Override
                    public void onFailure(final Call<Device> call, final Throwable t) {
                        t.printStackTrace();
                        EventBus.getDefault().post(new ErrorEvent(t));
                    }

                    @Override
                    public void onResponse(final Call<Device> call, final Response<Device> response) {
                        if (response.isSuccessful()) {
                            Device device = response.body();
                            accountState.setDevice(device);
                            boolean alertLimit = false;
                            if (device.getStatus() == Status.DISABLED) {
                                String msg = activity.getString(ResourceIds.String.max_devices_reached);
                                EventBus.getDefault().post(new MessageEvent(msg));
                                alertLimit = true;
                            }
                            EventBus.getDefault().post(new DeviceEvent(device, false, alertLimit));
                        } else {
                            EventBus.getDefault().post(new ProgressEvent(false, "Error on registering device!"));
                        }
                    }
                });
    }

    /**
     * Uses a different endpoint that authenticates with the given ID token instead of the session
     * token, and sets the device id to the phone argument. The result is still stored in
     * accountState, so a session must exist. The DeviceEvent is posted before any max-devices
     * message.
     */
    public static void registerDevice(final Activity activity, String phone, String idToken) {
        Device device = new Device();
        device.setId(phone);
        device.setOsVersion(android.os.Build.VERSION.RELEASE);
        device.setPlatform(Device.PLATFORM.ANDROID);
        device.setCloudMessagingToken(PushTokenManager.getInstance().getToken(activity));
        ApiClient.accountConfigApi.registerDevice(device, idToken).enqueue(new Callback<Device>() {
            @Override
            public void onFailure(final Call<Device> call, final Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new ErrorEvent(t));
            }

            @Override
            public void onResponse(final Call<Device> call, final Response<Device> response) {
                if (response.isSuccessful()) {
                    Device device = response.body();
                    accountState.setDevice(device);
                    EventBus.getDefault().post(new DeviceEvent(device));
                    if (response.body().getStatus() == Status.DISABLED) {
                        EventBus.getDefault().post(new MessageEvent("Maximum devices reached!"));
                    }
                } else {
                    EventBus.getDefault().post(new ProgressEvent(false, "Error on registering device!"));
                }
            }
        });
    }

    /**
     * Removes this install's device on the server. On a 2xx reply the session device is marked
     * DISABLED, a DeviceEvent(device, true, false) is posted and the book-id list is refreshed in
     * the background; this needs a device in the session. Other statuses go to handleAuthError.
     */
    public static void disableDevice(final Activity activity) {
        String email = accountState.getAccount().getEmail();
        String deviceId = DeviceIdUtils.getDeviceId(activity).toString();
        String accessToken = accountState.getToken();
        ApiClient.productApi.removeDevice(
                email,
                deviceId,
                accessToken)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(final Call<Void> call, final Throwable t) {
                        t.printStackTrace();
                        EventBus.getDefault().post(new ErrorEvent(t));
                    }

                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        if (response.isSuccessful()) {
                            accountState.getDevice().setStatus(Status.DISABLED);
                            EventBus.getDefault().post(new DeviceEvent(accountState.getDevice(), true, false));
                            preloadBookIds(activity);
                        } else {
                            String errorMessage = BackendClient.readErrorMessage(response);
                            BackendClient.handleAuthError(activity, response.code(), errorMessage);
                        }
                    }
                });
    }

    /**
     * Takes one of two routes. If a Firebase user with a phone number is signed in, it forces a
     * fresh ID token and re-registers through registerThisDevice, which asks for auto-enable.
     * Otherwise it calls the enable endpoint with the session token.
     */
    public static void enableDevice(final Activity activity) {
        FirebaseUser fu = FirebaseAuth.getInstance().getCurrentUser();
        if (fu != null && fu.getPhoneNumber() != null) {
            fu.getIdToken(true).addOnCompleteListener(task -> {
                onFirebaseTokenResult(activity, task);
            });
        } else {
            ApiClient.productApi.enableDevice(accountState.getAccount().getEmail(),
                            DeviceIdUtils.getDeviceId(activity).toString(), accountState.getToken())
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(final Call<Void> call, final Throwable t) {
                            t.printStackTrace();
                            EventBus.getDefault().post(new ErrorEvent(t));
                        }

                        @Override
                        public void onResponse(final Call<Void> call, final Response<Void> response) {
                            if (response.isSuccessful()) {
                                // Only the local copy is changed here, and it assumes the session
                                // already holds a device.
                                accountState.getDevice().setStatus(Status.ENABLED);
                                EventBus.getDefault().post(new DeviceEvent(accountState.getDevice(), true));
                            } else {
                                // The device keeps its previous local status, and the DeviceEvent
                                // carries the alert flag set to true.
                                if (response.code() == 409) { //conflict - max limit reached
                                    EventBus.getDefault().post(new MessageEvent("Device is not activated. Maximum devices reached!"));
                                    EventBus.getDefault().post(new DeviceEvent(accountState.getDevice(), false, true));
                                } else {
                                    String errorMessage = BackendClient.readErrorMessage(response);
                                    BackendClient.handleAuthError(activity, response.code(), errorMessage);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The caller supplies the callback, so doLogout decides what happens after the server answers.
     * A session with an account and token is required.
     */
    public static void deleteDevice(final Context context,
                                     Callback<Void> callback) {
        ApiClient.productApi
                .removeDevice(
                        accountState.getAccount().getEmail(),
                        DeviceIdUtils.getDeviceId(context).toString(),
                        accountState.getToken())
                .enqueue(callback);
    }

    /**
     * Fetches the server's record for this install. On a 2xx reply it stores the device in the
     * session if there is one, posts a DeviceEvent and pushes the messaging token if it changed. A
     * 404 posts a DeviceNotFoundEvent instead of an error. Other statuses and transport failures
     * post ErrorEvent.
     */
    public static void checkDevice(Activity activity) {
        CrashReporter.logMessage("CLI checkDevice");
        ApiClient.productApi
                .getDevice(accountState.getAccount().getEmail(),
                        DeviceIdUtils.getDeviceId(activity).toString(), accountState.getToken())
                .enqueue(new Callback<Device>() {
                    @Override
                    public void onFailure(final Call<Device> call, final Throwable t) {
                        t.printStackTrace();
                        EventBus.getDefault().post(new ErrorEvent(t));
                    }

                    @Override
                    public void onResponse(final Call<Device> call, final Response<Device> response) {
                        if (response.isSuccessful()) {
                            Device device = response.body();
                            if (accountState != null) accountState.setDevice(device);
                            EventBus.getDefault().post(new DeviceEvent(device));
                            String token = PushTokenManager.getInstance().getToken(activity);
                            // The token is sent only when it differs from the saved one.
                            // updateDeviceMessagingToken saves it after the server answers, so
                            // later checks skip it.
                            if (token != null && LoginPreferences.isTokenChanged(activity, token)) {
                                updateDeviceMessagingToken(token, activity);
                            }
                        } else {
                            if (response.code() == 404) {
                                EventBus.getDefault().post(new DeviceNotFoundEvent());
                            } else {
                                EventBus.getDefault().post(new ErrorEvent(
                                        new RuntimeException("Unexpected error! Device is disabled!")));
                            }
                        }
                    }
                });
    }

    /**
     * On success the fresh ID token goes to registerThisDevice. On failure a short toast is shown,
     * and no event is posted.
     */
    private static void onFirebaseTokenResult(Activity activity, Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            String idToken = task.getResult().getToken();
            registerThisDevice(activity, idToken);
        } else {
            Toast.makeText(activity, "Unexpected error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the application context because it is called from a Retrofit callback with no activity
     * at hand. Example categories: 429 is rate-limited; 500 or 503 is a server error; anything
     * else, such as 401 or 404, is treated as invalid credentials. The suffix resource then
     * formats the category with the code.
     */
    private static String buildLoginErrorMessage(int statusCode, String serverError) {
        Context ctx = MyApplication.appContext;
        String category;
        if (statusCode == 429) {
            category = ctx.getString(ResourceIds.String.login_error_rate_limited);
        } else {
            category = statusCode >= 500
                    ? ctx.getString(ResourceIds.String.login_error_server)
                    : ctx.getString(ResourceIds.String.login_error_invalid_credentials);
        }
        return ctx.getString(ResourceIds.String.login_error_code_suffix, category, statusCode);
    }

    /**
     * neverAuth stops the login prompt when there is no stored account, and is passed on as silent
     * so a failed account fetch posts no error. Only the stored token goes into the new
     * AccountState; the account itself arrives later, through the event that
     * fetchAccountAfterLogin posts.
     */
    public static void login(final Activity activity, boolean neverAuth,
                             AuthRequiredListener loginBackendListener) {
        // Assigned on every call, even when the session already exists, so handleAuthError always
        // uses the latest listener.
        authListener = loginBackendListener;
        // A new session is built only when there is no token yet. With a token already present the
        // call only sets the auth listener above and rebinds the handler below, so calling login
        // repeatedly never registers a second event handler.
        if (accountState == null || accountState.getToken() == null) {
            // Unregisters any leftover handler before the new one registers, so events are not
            // handled twice.
            clearSession();
            loginSession = new BackendEventHandler();
            loginSession.register(activity, loginBackendListener);
            // A fresh state without an account, so isLoggedIn() stays false until the account
            // arrives.
            accountState = new AccountState();
            LoginResponse loginRes = BackendUtils.loadAccount(activity);
            if (loginRes == null) {
                if (!neverAuth) {
                    if (loginBackendListener != null) {
                        loginBackendListener.onAuthRequired();
                    } else {
                        LoginDialogFragment.showLoginDialog(activity, null);
                    }
                }
            } else {
                accountState.setToken(loginRes.getToken());
                fetchAccountAfterLogin(activity, loginRes, neverAuth);
            }
        } else if (loginSession != null) {
            // The session's handler now serves the calling activity: the one that registered it
            // (StartActivity) finishes once it has routed.
            loginSession.activity = activity;
        }
    }

    /**
     * Tests the account, not the token. Between login() and the account's arrival, a token exists
     * but this returns false.
     */
    public static boolean isLoggedIn() {
        return accountState != null && accountState.getAccount() != null;
    }

    /**
     * Returns null both with no session and with a session that has no token.
     */
    public static String getToken() {
        return accountState != null ? accountState.getToken() : null;
    }

    /**
     * Needs no session. A 2xx reply posts AccountRegisteredEvent carrying the password from the
     * request, so a subscriber can log in with it. Any other status is reported as the email not
     * being available, with the requested email filled in.
     */
    public static void registerAccount(final RegisterAccountRequest registerAccountRequest,
                                       final Activity activity,
                                       final boolean authenticateAfterRegister) {
        ApiClient.accountApi.register(registerAccountRequest).enqueue(new Callback<Account>() {
            @Override
            public void onFailure(final Call<Account> call, final Throwable t) {
                Log.e(TAG, "Error on registering the account : " + registerAccountRequest.toString());
                EventBus.getDefault().post(new ErrorEvent(t));
            }

            @Override
            public void onResponse(final Call<Account> call, final Response<Account> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new AccountRegisteredEvent(response.body(),
                            registerAccountRequest.getPassword()));
                } else {
                    EventBus.getDefault()
                            .post(new ErrorEvent(new RuntimeException(activity.getString(
                                    ResourceIds.String.email_not_available,
                                    registerAccountRequest.getEmail()))));

                    // Reopens the register dialog so the user can try another email.
                    if (authenticateAfterRegister) {
                        RegisterDialogFragment.showRegisterDialog(activity);
                    }
                }
            }
        });
    }

    /**
     * Needs a session for the email and token. If the session was cleared before the reply
     * arrives, the reply is ignored. A 2xx reply replaces the session's account and posts
     * AccountUpdatedEvent; other statuses go to handleAuthError.
     */
    public static void updateAccount(final Activity context,
                                     final UpdateAccountRequest updateAccountRequest) {
        ApiClient.accountApi.updateAccount(accountState.getAccount().getEmail(),
                        updateAccountRequest, accountState.getToken())
                .enqueue(new Callback<Account>() {
                    @Override
                    public void onFailure(final Call<Account> call, final Throwable t) {
                        t.printStackTrace();
                        EventBus.getDefault().post(new ErrorEvent(t));
                    }

                    @Override
                    public void onResponse(final Call<Account> call, final Response<Account> response) {
                        if (accountState != null) {
                            if (response.isSuccessful()) {
                                accountState.setAccount(response.body());
                                EventBus.getDefault().post(new AccountUpdatedEvent(response.body()));
                            } else {
                                String errorMessage = readErrorMessage(response);
                                handleAuthError(context, response.code(), errorMessage);
                            }
                        }
                    }
                });
    }

    /**
     * No login check; a session must exist for the token. The body, null on a non-2xx reply, goes
     * to the listener, and a transport failure calls nothing.
     */
    public static void fetchStreakStats(StreakStatsListener listener) {
        ApiClient.passwordApi.getStreakStats(accountState.getToken())
                .enqueue(new Callback<UserStreakStats>() {
                    @Override
                    public void onResponse(Call<UserStreakStats> call, Response<UserStreakStats> response) {
                        if (listener != null) listener.accept(response.body());
                    }

                    @Override
                    public void onFailure(Call<UserStreakStats> call, Throwable throwable) {

                    }
                });
    }

    /**
     * No login check; a session must exist. Any HTTP reply passes its body, possibly null, to
     * onLineReceived; only transport failures reach onLineReceiveError.
     */
    public static void submitSpacedRepAction(String bookId, String lineId,
                                             final SpacedRepCallbacks.LineActionReceiver callback) {
        ApiClient.subscriptionApi.submitAction(bookId, lineId, accountState.getToken())
                .enqueue(new Callback<SRLineActionResponse>() {
                    @Override
                    public void onResponse(Call<SRLineActionResponse> call, Response<SRLineActionResponse> response) {
                        if (callback != null) {
                            callback.onLineReceived(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<SRLineActionResponse> call, Throwable throwable) {
                        if (callback != null) {
                            callback.onLineReceiveError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * No login check; a session must exist. The body, null on a non-2xx reply, goes to
     * onCardsLoaded, and transport failures go to onCardsError.
     */
    public static void fetchSpacedRepCards(String bookId, final SpacedRepCallbacks.CardsListener callback) {

        ApiClient.subscriptionApi.getSpacedRepCards(bookId, accountState.getToken())
                .enqueue(new Callback<List<SpacedRepCard>>() {
                    @Override
                    public void onResponse(Call<List<SpacedRepCard>> call, Response<List<SpacedRepCard>> response) {
                        if (callback != null) {
                            callback.onCardsLoaded(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SpacedRepCard>> call, Throwable throwable) {
                        if (callback != null) {
                            callback.onCardsError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * A null body, whether from an error status or an empty reply, is reported through onSaveError
     * as "No card in response.", so onSaveResponse always gets a non-null result.
     */
    public static void submitSpacedRepCard(SpacedRepCard card, final SpacedRepCallbacks.SaveResultListener callback) {
        ApiClient.subscriptionApi.submitCard(card, accountState.getToken())
                .enqueue(new Callback<SRLineActionResponse>() {
                    @Override
                    public void onResponse(Call<SRLineActionResponse> call, Response<SRLineActionResponse> response) {
                        if (callback != null) {
                            SRLineActionResponse response1 = response.body();
                            if (response1 != null) {
                                callback.onSaveResponse(response1);
                            } else {
                                callback.onSaveError("No card in response.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SRLineActionResponse> call, Throwable throwable) {
                        if (callback != null) {
                            callback.onSaveError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * No login check; a session must exist. Any HTTP reply passes its body, possibly null, to
     * onLineHandled; transport failures go to onLineHandleError.
     */
    public static void submitSpacedRepReview(SpacedRepReviewData reviewData, final SpacedRepCallbacks.LineActionHandler callback) {
        ApiClient.subscriptionApi.submitReview(reviewData, accountState.getToken())
                .enqueue(new Callback<SRLineActionResponse>() {
                    @Override
                    public void onResponse(Call<SRLineActionResponse> call, Response<SRLineActionResponse> response) {
                        if (callback != null) {
                            callback.onLineHandled(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<SRLineActionResponse> call, Throwable throwable) {
                        if (callback != null) {
                            callback.onLineHandleError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Needs no session or token. A null or empty list produces no callback at all, so only a
     * transport failure reaches onBooksError.
     */
    public static void fetchChessPubBooks(final ChessPubStoreActivity.BooksCallback callback) {

        ApiClient.bookConfigApi.getChessPubBooks().enqueue(new Callback<List<CPBook>>() {
            @Override
            public void onFailure(Call<List<CPBook>> call, Throwable throwable) {
                if (callback != null) {
                    callback.onBooksError();
                }
            }

            @Override
            public void onResponse(Call<List<CPBook>> call, Response<List<CPBook>> response) {
                if (callback != null) {
                    List<CPBook> books = response.body();
                    if (books != null && books.size() > 0) {
                        callback.onBooksLoaded(books);
                    }
                }
            }
        });
    }
}
