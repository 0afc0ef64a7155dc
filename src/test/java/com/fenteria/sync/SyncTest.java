/*
 * Checks the app's sync end to end against the server that BackendJobTest starts once for the
 * class. Each test first registers a fresh random account. It then writes local data the way the
 * screens do, starts SyncWorker jobs or a sign-in, and compares what the server's APIs return with
 * what this install's databases hold. Answers arrive on the main looper, so await keeps idling
 * that looper until a condition holds. Database calls go through get, which runs them on a new
 * thread. awaitSyncs counts every WorkInfo ever tagged with SyncWorker's class name, so the counts
 * a test waits for add up over the test. Session state sits in static BackendClient fields, which
 * leave and startApp reset.
 */
package com.fenteria.sync;

import com.fenteria.backend.BackendJobTest;
import com.fenteria.ui.ReaderTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.Bookmark;
import com.fenteria.backend.domain.Credentials;
import com.fenteria.backend.domain.GTMScoreDTO;
import com.fenteria.backend.domain.Note;
import com.fenteria.backend.domain.PostBookReview;
import com.fenteria.backend.domain.PuzzlesResponse;
import com.fenteria.backend.domain.Purchase;
import com.fenteria.backend.domain.RegisterAccountRequest;
import com.fenteria.backend.domain.UserBookConfig;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;
import com.fenteria.bookmarks.BookmarkDaoImpl;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.db.PuzzleHistoryTable;
import com.fenteria.db.PuzzleProgressTable;
import com.fenteria.guessthemove.GtmScoreEntity;
import com.fenteria.markups.Markup;
import com.fenteria.markups.MarkupDaoImpl;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.puzzles.PuzzleDaoImpl;
import com.fenteria.puzzles.PuzzleEntity;
import com.fenteria.puzzles.PuzzlesHistoryEntity;
import com.fenteria.puzzles.SqlitePuzzleHistoryDao;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.streakstats.ReadingProgressEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import events.LoginRequestEvent;

/**
 * Sync with the stand-in server, run by WorkManager as the app enqueues it: WorkManager starts
 * from the manifest's androidx.startup entry, the session from the app's sign-in and start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Shared by registration, signIn and token(), so all three act on the same account.
     */
    private static final String PASSWORD = "Secret123";
    private Context context;
    private AppCompatActivity activity;
    /**
     * The address as the server returned it at registration. It is also part of the bookmark and
     * purchase calls and of the markup key built in the tests.
     */
    private String email;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs once for all tests. Tests stay apart only because each registers its own
        // account in install.
        BackendJobTest.startServer();
    }

    @Before
    public void install() throws Exception {
        ReaderTestBase.freshProcess();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        context = activity.getApplicationContext();
        // startApp runs before the account exists, so every test begins signed out.
        // loggedOutSyncDoesNothing depends on this, because it never signs in.
        startApp();
        RegisterAccountRequest request = new RegisterAccountRequest();
        request.setEmail("s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        request.setPassword(PASSWORD);
        // The call is synchronous on the test thread. A failed registration leaves body() null,
        // and the NullPointerException then fails setup before any test runs.
        email = ApiClient.accountApi.register(request).execute().body().getEmail();
    }

    @After
    public void leave() {
        // These static fields outlive the test instance. Without clearing them, the next test
        // would start already signed in.
        BackendClient.clearSession();
        BackendClient.accountState = null;
    }


    /** The app's start: a saved session is resumed (and synced once the account is fetched). */
    private void startApp() {
        // Clearing the session, the account state and the account config before login resembles a
        // new process, where login has only what the device saved.
        BackendClient.clearSession();
        BackendClient.accountState = null;
        BackendClient.clearAccountConfig();
        BackendClient.login(activity, true, null);
    }

    private void signIn() {
        // Sign-in is posted on the default EventBus as a LoginRequestEvent, and its answer comes
        // back asynchronously.
        EventBus.getDefault().post(new LoginRequestEvent(email, PASSWORD));
        // isLoggedIn alone is not enough here; the account state must also carry a device before
        // the tests read its token or start syncs.
        await(() -> BackendClient.isLoggedIn() && BackendClient.accountState.getDevice() != null);
    }

    /** Runs the main looper, where answers arrive, until cond holds (20 s at most). */
    private static void await(BooleanSupplier cond) {
        // The deadline is wall-clock time. A condition that already holds on the first check
        // returns at once, without idling the looper.
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs the main-looper tasks that have come due. The 10 ms sleep gives the
            // network and WorkManager threads time to post more of them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is wrapped in an unchecked exception so the lambdas and callers
                // need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until `count` sync requests have run, all of them successfully. */
    private void awaitSyncs(int count) {
        await(() -> {
            // The work list includes finished jobs, so the count is cumulative. In
            // eachSyncStartedByItsTriggerSendsItsChange, the four first syncs make 4, four more
            // make 8, and two more make 10.
            List<WorkInfo> work = get(() -> WorkManager.getInstance(context).getWorkInfosByTag(SyncWorker.class.getName()).get());
            // The size must match exactly, and every job must have succeeded. Any extra or failed
            // job keeps this false until await times out.
            return work.size() == count && work.stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED);
        });
    }

    /** Room refuses the main thread, as the app's callers know. */
    private static <T> T get(Callable<T> call) {
        try {
            // The call runs on a new thread while the caller blocks in task.get(). An exception
            // from the call comes back as an ExecutionException, wrapped here in a
            // RuntimeException.
            FutureTask<T> task = new FutureTask<>(call);
            new Thread(task).start();
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private BookDatabase db() {
        // getInstance hands out a shared instance. The fresh-install test clears its INSTANCE
        // field so that the next call opens the recreated books.db.
        return BookDatabase.getInstance(context);
    }

    private String token() throws Exception {
        // A separate login for the same account yields a second token. The first test uses it to
        // act as another install that wrote data earlier.
        return ApiClient.accountApi.login(new Credentials(email, PASSWORD)).execute().body().getToken();
    }

    // What the screens write before they start a sync.

    private String addNote(String bookId, String text) {
        NotesVO note = new NotesVO(0.25f, bookId, 2, 5, "Chapter 2");
        note.setText(text);
        // updated is set to now so the note counts as freshly changed when it is synced.
        note.updated = System.currentTimeMillis();
        // insert returns the note's id. eachSyncStartedByItsTriggerSendsItsChange later passes it
        // to markDeleted2.
        return new NotesDatabase(context).insert(note);
    }

    private void addBook(String bookId, boolean withPlace) {
        BookDao books = db().getBookDao();
        Book2 book = new Book2();
        book.productId = bookId;
        get(() -> {
            // The book is inserted first and then read back, because the progress and folder
            // updates address it by its generated rowId.
            books.insertBook(book);
            long rowId = books.getBook(bookId).rowId;
            if (withPlace) {
                // The later assertions read 3 back as the last read chapter and 7 as the child
                // index, on the server config and on the restored book.
                books.updateUserProgress(3, 0, 0, System.currentTimeMillis(), rowId, 2, 7, true, null);
                books.updateFolderForIds("Openings", Collections.singletonList(rowId), true);
            }
            return null;
        });
    }

    private BookReview addReview(String bookId, int rating) {
        BookReview review = new BookReview(rating, "Clear", "Well explained lines");
        review.bookId = bookId;
        review.timeStamp = System.currentTimeMillis();
        // shouldSync marks the review for upload. eachSyncStartedByItsTriggerSendsItsChange waits
        // for it to read false again once the update has been sent.
        review.shouldSync = true;
        get(() -> {
            db().getReviewDao().insert(review);
            return null;
        });
        return review;
    }

    private static GtmScoreEntity score(String bookId, long correct) {
        GtmScoreEntity score = new GtmScoreEntity();
        score.bookId = bookId;
        // Only correct varies between callers: 6 here against 8 from the other install, so the
        // assertions can tell the two scores apart on the server and locally.
        score.correct = correct;
        score.attempts = 10L;
        score.duration = 300L;
        score.createdOn = score.lastUpdate = System.currentTimeMillis();
        return score;
    }

    private List<String> serverNotes(String token) throws Exception {
        return ApiClient.purchaseSyncApi.getNotes(token).execute().body().stream().map(Note::getNote).collect(Collectors.toList());
    }

    private List<String> serverBookmarks(String token) throws Exception {
        return ApiClient.purchaseApi.getBookmarks(email, token).execute().body().getEntries().stream()
                .map(Bookmark::getTitle).collect(Collectors.toList());
    }

    /** The book's notes not deleted (getByBook answers null for none). */
    private List<String> localNotes(String bookId) {
        List<NotesVO> notes = new NotesDatabase(context).getByBook(bookId);
        // Deleted notes are filtered out because they stay in the table until a sync removes them.
        return notes == null ? Collections.emptyList() : notes.stream().filter(n -> !n.deleted)
                .map(NotesVO::getText).collect(Collectors.toList());
    }

    private List<String> localBookmarks(String bookId) {
        return new BookmarkDaoImpl(context).getBookmarks(bookId).stream().map(b -> b.bookmarkName).collect(Collectors.toList());
    }

    @Test
    public void afterSignInSyncSendsWhatWasMadeOfflineAndPullsWhatTheAccountHolds() throws Exception {
        // another install already gave the account a note, a bookmark, a review and a score
        String other = token();
        Note held = new Note();
        held.setId(UUID.randomUUID().toString());
        held.setBookId("book.two");
        held.setChapterNo(4);
        held.setNote("Held note");
        ApiClient.purchaseSyncApi.saveNotes(Collections.singletonList(held), other).execute();
        Bookmark heldMark = new Bookmark();
        heldMark.setBookId("book.two");
        heldMark.setChapter("4");
        heldMark.setChildIndex(2);
        heldMark.setTitle("Held bookmark");
        ApiClient.purchaseApi.saveBookmark(email, heldMark, other).execute();
        ApiClient.sessionApi.postReview("book.two", new PostBookReview(5, "Held", "Fine"), other).execute();
        GTMScoreDTO heldScore = new GTMScoreDTO();
        heldScore.bookId = "book.two";
        heldScore.correct = 8L;
        ApiClient.registrationApi.saveGtmScores(Collections.singletonList(heldScore), other, false).execute();

        // made here while signed out
        addNote("book.one", "Offline note");
        new BookmarkDaoImpl(context).save(new BookmarkVO("Offline bookmark", "book.one", 2, 0.5f, 4), true);
        new MarkupDaoImpl(context).save(new Markup("m1", "book.one", 2, "chapter-2", "e4 first", 1L, "{}"), true);
        addReview("book.one", 4);
        addBook("book.one", true);
        get(() -> {
            db().getGuessTheMoveDao().insert(score("book.one", 6));
            ReadingProgressEntity period = new ReadingProgressEntity();
            period.bookId = "book.one";
            period.chapterNo = 2;
            period.startTime = System.currentTimeMillis() - 1000;
            period.endTime = System.currentTimeMillis();
            db().getStreakStatsDao().insert(period);
            return null;
        });
        new SqlitePuzzleHistoryDao(context).updateHistory(new PuzzlesHistoryEntity("book.one", 3, 0,
                PuzzleHistoryTable.PuzzleStatus.SOLVED, "Mate in two", System.currentTimeMillis()), true);
        new PuzzleDaoImpl(context).insert(new PuzzleEntity(null, "book.one", 3, 1, PuzzleProgressTable.ProgressStatus.IN_PROGRESS));

        // startApp after signIn repeats the app's start with a saved session, which resumes it and
        // then syncs.
        signIn();
        startApp();
        // A job that succeeded does not mean its answer has been applied. The wait below also
        // checks that nothing is left unsynced and that the review got a server id.
        awaitSyncs(8);
        await(() -> new NotesDatabase(context).getUnsynced(null).isEmpty()
                && new MarkupDaoImpl(context).getUnsynced(null).isEmpty()
                && get(() -> db().getReviewDao().findByBookId("book.one").reviewId) != null);

        // the server holds what was made here
        String token = BackendClient.accountState.getToken();
        assertTrue(serverNotes(token).contains("Offline note"));
        assertTrue(serverBookmarks(token).contains("Offline bookmark"));
        assertEquals("e4 first", ApiClient.bookApi.getChapterMarkups(email + "_book.one_chapter-2", token).execute()
                .body().getMarkups().get(0).getData().get("text"));
        assertTrue(ApiClient.sessionApi.getReviews(token).execute().body().stream()
                .anyMatch(r -> r.getBookId().equals("book.one") && r.getRating() == 4));
        // Only book.one got a config here, so the first entry is taken as that book's.
        UserBookConfig config = ApiClient.userBookApi.getUserBookConfigs(token).execute().body().get(0);
        assertEquals("Openings", config.getFolder());
        assertEquals(Integer.valueOf(7), config.getChildIndex());
        assertTrue(ApiClient.registrationApi.getGtmScores(token).execute().body().stream().anyMatch(s -> s.correct == 6L));
        assertEquals(3, ApiClient.resetApi.getPuzzleHistory(email, "0", token).execute().body().get(0).getChapterNo());
        assertTrue(new PuzzleDaoImpl(context).getUnsynced(null).isEmpty());
        // The single reading period, which ended a moment ago, is expected to give exactly one
        // streak date: today.
        assertEquals(Collections.singleton(LocalDate.now().toString()),
                ApiClient.passwordApi.getStreakStats(token).execute().body().getCurrentStreakDates());

        // and this install holds what the account held
        assertEquals(Collections.singletonList("Held note"), localNotes("book.two"));
        assertEquals(Collections.singletonList("Held bookmark"), localBookmarks("book.two"));
        assertEquals(Integer.valueOf(5), get(() -> db().getReviewDao().findByBookId("book.two").rating));
        assertEquals(Long.valueOf(8), get(() -> db().getGuessTheMoveDao().findByBookId("book.two").correct));
    }

    @Test
    public void eachSyncStartedByItsTriggerSendsItsChange() throws Exception {
        signIn();
        String token = BackendClient.accountState.getToken();
        String noteId = addNote("book.one", "First thought");
        BookmarkDaoImpl bookmarks = new BookmarkDaoImpl(context);
        bookmarks.save(new BookmarkVO("Key position", "book.one", 2, 0.5f, 4), true);
        MarkupDaoImpl marks = new MarkupDaoImpl(context);
        marks.save(new Markup("m1", "book.one", 2, "chapter-2", "e4 first", 1L, "{}"), true);
        BookReview review = addReview("book.one", 3);
        SyncWorker.syncNotes(context);
        SyncWorker.syncBookmarks(context);
        SyncWorker.syncMarkup(context);
        SyncWorker.syncReviews(context);
        awaitSyncs(4);
        await(() -> marks.getUnsynced(null).isEmpty() && new NotesDatabase(context).getUnsynced(null).isEmpty()
                && get(() -> db().getReviewDao().findByBookId("book.one").reviewId) != null);
        // The review id is assigned by the server and only exists locally after the first sync, so
        // it is read back here.
        String reviewId = get(() -> db().getReviewDao().findByBookId("book.one").reviewId);

        // the note edited, the bookmark and the marks removed, the review re-rated
        NotesVO note = new NotesDatabase(context).getByBook("book.one").get(0);
        note.setText("Second thought");
        new NotesDatabase(context).update(note);
        SyncWorker.syncNotes(context);
        BookmarkVO bookmark = bookmarks.getBookmarks("book.one").get(0);
        // markDeleted takes the row id as a string.
        bookmarks.markDeleted(String.valueOf(bookmark.rowId));
        SyncWorker.syncBookmarks(context);
        marks.markChapterDeleted("book.one", 2);
        SyncWorker.syncMarkup(context);
        // The review object kept from the insert does not have the server id yet. Setting it makes
        // the update and the next sync target the existing server review, which the assertions
        // below check.
        review.reviewId = reviewId;
        review.rating = 5;
        get(() -> {
            db().getReviewDao().update(review);
            return null;
        });
        SyncWorker.syncReviews(context);
        // Four more jobs on top of the first four make a total of eight.
        awaitSyncs(8);
        await(() -> marks.getDeleted(null).isEmpty() && new NotesDatabase(context).getUnsynced(null).isEmpty()
                && get(() -> !db().getReviewDao().findByBookId("book.one").shouldSync));
        assertEquals(Collections.singletonList("Second thought"), serverNotes(token));
        assertTrue(serverBookmarks(token).isEmpty());
        assertTrue(ApiClient.bookApi.getChapterMarkups(email + "_book.one_chapter-2", token).execute().body().getMarkups().isEmpty());
        // updated under its review id, not as a second review
        List<com.fenteria.backend.domain.BookReview> reviews = ApiClient.sessionApi.getReviews(token).execute().body();
        assertEquals(1, reviews.size());
        assertEquals(reviewId, reviews.get(0).getId());
        assertEquals(5.0, reviews.get(0).getRating(), 0);

        // then the note and the review deleted
        new NotesDatabase(context).markDeleted2(noteId);
        SyncWorker.syncNotes(context);
        get(() -> {
            // After markAsDirty, the next review sync is expected to remove the review on the
            // server and locally. The waits and asserts below check both.
            db().getReviewDao().markAsDirty("book.one");
            return null;
        });
        SyncWorker.syncReviews(context);
        awaitSyncs(10);
        // getByBook answers null once no note row remains, so null shows the soft-deleted note was
        // removed after upload.
        await(() -> new NotesDatabase(context).getByBook("book.one") == null
                && get(() -> db().getReviewDao().findByBookId("book.one")) == null);
        assertTrue(serverNotes(token).isEmpty());
        assertTrue(ApiClient.sessionApi.getReviews(token).execute().body().isEmpty());
    }

    @Test
    public void aFreshInstallOfTheSameAccountGetsItsNotesBookmarksPlacesAndPuzzleHistoryBack() throws Exception {
        signIn();
        addNote("book.one", "Remember the knight");
        new BookmarkDaoImpl(context).save(new BookmarkVO("Key position", "book.one", 2, 0.5f, 4), true);
        addBook("book.one", true);
        new SqlitePuzzleHistoryDao(context).updateHistory(new PuzzlesHistoryEntity("tactics primer", 4, 0,
                PuzzleHistoryTable.PuzzleStatus.SOLVED, "Open file", System.currentTimeMillis()), true);
        new PuzzleDaoImpl(context).insert(new PuzzleEntity(null, "tactics primer", 4, 1, PuzzleProgressTable.ProgressStatus.IN_PROGRESS));
        SyncWorker.syncNotes(context);
        SyncWorker.syncBookmarks(context);
        SyncWorker.syncUserBookConfig(context);
        SyncWorker.syncPuzzleHistory(context);
        awaitSyncs(4);
        await(() -> new NotesDatabase(context).getUnsynced(null).isEmpty() && new PuzzleDaoImpl(context).getUnsynced(null).isEmpty());

        // uninstalled; installed again with the book back in the library but not its place
        BackendClient.clearSession();
        BackendClient.accountState = null;
        BackendClient.clearAccountConfig();
        context.deleteFile("account.db");
        ReaderTestBase.clearStatic(BookDatabase.class, "INSTANCE");
        context.deleteDatabase("books.db");
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // The book comes back without its place, so the chapter, child index and folder checked
        // below can only have come from the account.
        addBook("book.one", false);
        BackendClient.login(activity, true, null);

        signIn();
        // the sign-in answer brings the book configs that restored books take on
        assertEquals(Integer.valueOf(7), BackendClient.accountState.getBookConfig("book.one").getChildIndex());
        startApp();
        // Four jobs ran before the reinstall. The app start after sign-in adds eight more, and
        // WorkManager still counts the first four.
        awaitSyncs(4 + 8);
        await(() -> !localNotes("book.one").isEmpty() && !localBookmarks("book.one").isEmpty()
                && "Openings".equals(get(() -> db().getBookDao().getBook("book.one").folder)));
        assertEquals(Collections.singletonList("Remember the knight"), localNotes("book.one"));
        assertEquals(Collections.singletonList("Key position"), localBookmarks("book.one"));
        Book2 book = get(() -> db().getBookDao().getBook("book.one"));
        assertEquals(Integer.valueOf(3), book.lastReadChapter);
        assertEquals(Integer.valueOf(7), book.childIndex);
        // the tactics chapter, as the trainer loads it, comes with its puzzle history and place
        PuzzlesResponse chapter = ApiClient.resetApi.getPuzzles("tactics primer", "4", false,
                BackendClient.accountState.getToken()).execute().body();
        // The server reports puzzle status as an int, compared here with the SOLVED ordinal.
        assertEquals(PuzzleHistoryTable.PuzzleStatus.SOLVED.ordinal(), chapter.getPuzzleStatus().get(0).getStatus());
        assertEquals(1, chapter.getChapterStatus().getLastSeenPuzzleIndex());
    }

    @Test
    public void purchasesKnownOnlyOnThisDeviceAreRegisteredWithTheAccount() throws Exception {
        signIn();
        // as the store's billing leaves them, a book and a Chess Publishing subscription
        for (String sku : new String[] {"com.fenteria.endgames", "com.fenteria.chesspub7"}) {
            PurchaseRecord record = new PurchaseRecord();
            record.setSku(sku);
            record.setPurchaseState(1);
            record.setPurchaseToken("token-" + sku);
            // The records go into the static cache that getUnsyncedProducts consults, as billing
            // would leave them after a purchase.
            BackendClient.bookInfoCache.put(sku, record);
        }
        String token = BackendClient.accountState.getToken();
        Callable<List<String>> held = () -> ApiClient.loginApi.getPurchases(email, null, token).execute().body()
                .stream().map(Purchase::getProductId).collect(Collectors.toList());
        List<Purchase> none = ApiClient.loginApi.getPurchases(email, null, token).execute().body();
        // The server list is still empty, so every cached product is a candidate. The assertion
        // expects only the book SKU to be registered, not the subscription SKU.
        PurchaseSyncHelper.uploadPurchasedBooks(PurchaseSyncHelper.getUnsyncedProducts(none));
        // The cache is cleared right after the call, so the cached records do not carry over into
        // later tests.
        BackendClient.bookInfoCache.clear();
        // The upload finishes asynchronously, so the test waits until the account lists a purchase
        // before checking which one.
        await(() -> !get(held).isEmpty());
        assertEquals(Collections.singletonList("com.fenteria.endgames"), get(held));
    }

    @Test
    public void aNoteTheServerRefusesIsSentAgainByTheNextSync() {
        signIn();
        String token = BackendClient.accountState.getToken();
        addNote("book.one", "Kept thought");
        // With a token the server refuses, this sync's upload fails and the note stays unsynced.
        BackendClient.accountState.setToken("expired");
        new NotesSync().sync(context);
        // There is no state to wait on for a refusal, so the looper is idled for a fixed 1.5 s to
        // let the failed answer arrive.
        long answered = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < answered) shadowOf(Looper.getMainLooper()).idle();
        BackendClient.accountState.setToken(token);
        // The same note is sent again with the valid token, which shows a refused upload is
        // retried by the next sync.
        new NotesSync().sync(context);
        await(() -> get(() -> serverNotes(token)).contains("Kept thought"));
    }

    @Test
    public void loggedOutSyncDoesNothing() {
        addNote("book.one", "Private note");
        // syncAll enqueues eight jobs. They still succeed while signed out, which is why
        // awaitSyncs(8) returns.
        SyncWorker.syncAll(context);
        awaitSyncs(8);
        assertFalse(BackendClient.isLoggedIn());
        List<?> pending = new NotesDatabase(context).getUnsynced(null);
        assertEquals(1, pending.size());
        // The note is still pending with its id, so nothing was uploaded or cleared.
        assertNotNull(((NotesVO) pending.get(0)).noteId);
    }
}
