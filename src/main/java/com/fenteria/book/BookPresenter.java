/*
 * Drives the reading screen for one local book: it loads and edits the current chapter's markups,
 * notes and bookmarks, handles the user's review, and can start a purchase from inside the book.
 * Store reads and writes mostly run on a cached thread pool, and results go back through the view
 * interface. The chapter lists held in fields are replaced on each onChapterChanged. Server
 * markups arrive through ChapterMarkupsCallback and its tasks, which reuse this presenter's
 * executor, markup store, view and loadMarkups. loadData should run first, since it sets
 * trainerChecked only after reading the stored review, and review prompts wait for that flag.
 */
package com.fenteria.book;

import android.app.Activity;

import app.analytics.Analytics;
import app.analytics.AnalyticsEvents;

import com.fenteria.bookmarks.BookmarkDaoImpl;

import com.fenteria.DownloadStatus;
import com.fenteria.ResourceIds;
import com.fenteria.StoreBook;
import com.fenteria.analytics.events.BookPurchasedEvent;
import com.fenteria.analytics.events.ReviewEvent;
import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.BookCategory;
import com.fenteria.backend.domain.SRLineActionResponse;
import com.fenteria.billing.BillingApi;
import com.fenteria.billing.PurchaseRecord;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.config.RemoteConfigManager;
import com.fenteria.markups.Markup;
import com.fenteria.markups.MarkupDao;
import com.fenteria.markups.MarkupDaoImpl;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.notes.NotesDao;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.positiontrainer.SpacedRepCallbacks;
import com.fenteria.reviews.BookReview;
import com.fenteria.reviews.BookReviewDao;
import com.fenteria.store.BookItem;
import com.fenteria.store.PurchaseCallback;
import com.fenteria.store.PurchaseLauncher;
import com.fenteria.store.PurchaseManager;
import com.fenteria.store.StoreBookController;
import com.fenteria.store.StoreCache;
import com.fenteria.store.StoreContract;
import com.fenteria.store.StoreListener;
import com.fenteria.store.StorePresenter;
import com.fenteria.sync.SyncWorker;
import com.fenteria.ui.BookActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookPresenter implements BookContract.Presenter, PurchaseCallback, StoreListener {

	private static final String TAG = "e";
	/**
	 * Shared by the background steps here and by the chapter-markup tasks, which reach it through
	 * this package-visible field.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();
	final BookContract.View2 view;
	private final LocalBook localBook;
	/**
	 * Read once at construction, so a later login or logout is not seen by this presenter.
	 */
	private final boolean loggedIn;
	/**
	 * Lower-cased product id that keys the review, markup, note and server lookups.
	 */
	final String bookId;

	/**
	 * Remote-config read count; shouldPromptReview only prompts once the book's use count is above
	 * it.
	 */
	private final int sampleChapterLimit;

	private NotesDao noteStore;
	/**
	 * Notes of the current chapter, replaced by loadNotes and null until loadNotes or saveNote
	 * sets it.
	 */
	private List<NotesVO> notes;
	private List<Markup> markups;
	/**
	 * Cached review for bookId, set by loadData, rateBook and postReview, and cleared after a
	 * delete.
	 */
	private BookReview review;
	MarkupDao markupStore;
	private final BookReviewDao reviewStore;
	private final BookmarkDaoImpl bookmarkStore;
	/**
	 * Overwritten by _startSamplePurchase with the activity it is given.
	 */
	private Activity activity;


	public BookPresenter(BookContract.View2 view, Activity activity, final LocalBook localBook) {
		this.view = view;
		this.activity = activity;
		this.localBook = localBook;
		loggedIn = BackendClient.isLoggedIn();
		bookId = localBook.getProductId().toLowerCase();
		markupStore = new MarkupDaoImpl(activity.getApplicationContext());
		noteStore = new NotesDatabase(activity.getApplicationContext());
		reviewStore = BookDatabase.getInstance(this.activity).getReviewDao();
		bookmarkStore = new BookmarkDaoImpl(activity.getApplicationContext());

		sampleChapterLimit = RemoteConfigManager.getInstance().getBookReadCount();
	}

	/**
	 * Set to SAMPLE before each launch and read by onPurchaseSuccess for the analytics event.
	 */
	private AnalyticsEvents.StoreEvents.PurchaseSource purchaseType;

	@Override
	public void buy(final BillingApi billingHelper, String productId) {
		// If the book is already in StoreCache, the purchase starts at once. Otherwise the store
		// is loaded first and the lookup is retried in showRecents.
		final StoreBook storeBook = StoreCache.findBook(productId);
		if ( storeBook != null ) {
			_startSamplePurchase(activity, billingHelper, storeBook);
		} else {
			//Fetch store response and then start purchase.
			view.showProgressResources(true, ResourceIds.String.working, ResourceIds.String.cp_please_wait);
			// Only showRecents does anything here. Every other view callback is empty, so
			// loading the store does not update this screen.
			StorePresenter storePresenter = new StorePresenter(new StoreContract.StoreView() {
				@Override public void setRefreshing(boolean show) { }
				@Override public void showSearchResults(List<BookItem> storeBookVOS) { }
				@Override public void showRecents(List<BookItem> books) {
					view.showProgressResources(false, ResourceIds.String.working, ResourceIds.String.cp_please_wait);
					// The store load has now filled the cache; a book still missing gets an error
					// toast that points the user to the store.
					final StoreBook foundBook = StoreCache.findBook(productId);
					if ( foundBook != null ) {
						_startSamplePurchase(activity, billingHelper, foundBook);
					} else {
						view.showToastRes(ResourceIds.String.msg_err_purchase_try_store, true);
					}
				}
				@Override public void hideLoading() { }
				@Override public void showToast(String message, boolean isLong) { }
				@Override public void showBooks(List<BookItem> books) { }
				@Override public void showCategories(ArrayList<BookCategory> categories, BookCategory category) {}
				@Override public void showToastRes(int message, boolean isLong) { }
				@Override public void showToastWithGravity(int message, boolean isLong, int gravity) { }
				@Override public void showMessage(String productId, boolean isSample) {}
				@Override public void showEmpty() {}
				@Override public void showLink(String url, String bookId) { }
				@Override public void showProgress(boolean show, String title, String message) { }
				@Override public void showProgressResources(boolean show, int title, int message) {}
				@Override public void showProgressWithResTitle(boolean show, int title, String message) {}
				@Override public void hideProgress() {}
			}, activity);
			// Giving the store presenter the billing helper loads the store (cache or server) and
			// queries the purchases, after which the list arrives in showRecents.
			storePresenter.setBillingHelper(billingHelper);
		}
	}

	/**
	 * A new PurchaseManager is built with this presenter as its callback, so the purchase result
	 * comes back to onPurchaseSuccess or onPurchaseError.
	 */
	private void _startSamplePurchase(Activity activity, BillingApi billingHelper, StoreBook storeBookVO) {
		this.activity=activity;
		PurchaseLauncher purchaseLauncher = new PurchaseManager(this);
		this.purchaseType = AnalyticsEvents.StoreEvents.PurchaseSource.SAMPLE;
		purchaseLauncher.launch(storeBookVO, activity, billingHelper);
	}

	/**
	 * Deletes one markup in the background. A markup that never reached the server is removed from
	 * the store; a synced one is only marked deleted and a markup sync is started so the server
	 * copy can follow. The in-memory object is flagged deleted in both cases.
	 */
	private void syncMarkup(final Markup markup) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				String markupId = markup.getMarkupId();
				if (markup.isLocalOnly() ) {
					markupStore.deleteById(markupId);
				} else {
					markupStore.markDeleted(markupId);
					SyncWorker.syncMarkup(activity);
				}
				markup.setDeleted(true);
			}
		});

	}

	private BookReview fetchReview() {
		return reviewStore.findByBookId(bookId);
	}

	/**
	 * Maps a chapter index to its key, for example a chapter named "Chapter One" gives
	 * "chapterone". The index must lie within the chapters array.
	 */
	private String chapterKey(int chapterNo) {
		return toChapterKey(localBook.getChapters()[chapterNo]);
	}

	/**
	 * Linear search by id. Markups with a null id are skipped, and null is returned when nothing
	 * matches.
	 */
	private Markup findMarkup(List<Markup> markups, String markupId) {
		for (Markup markup : markups) {
			if(markup.getMarkupId() != null && markup.getMarkupId().equals(markupId))
				return markup;
		}
		return null;
	}

	/**
	 * Asks the server for this chapter's markups for the signed-in account; ChapterMarkupsCallback
	 * handles the reply. Signed-out users get no request.
	 */
	private void fetchChapterMarkups(final int chapterNo) {
		if ( !loggedIn ) {
			return;
		}

		final String chapterKey = chapterKey(chapterNo);

		// Falls back to the lower-cased email when the Firebase UID is null or empty.
		String firebaseUID = BackendClient.accountState.getAccount().getFirebaseUID();
		if (firebaseUID == null || firebaseUID.length() == 0) {
			firebaseUID = BackendClient.accountState.getAccount().getEmail().toLowerCase();
		}
		// Key format is uid_book_chapterkey, for example UID "u1", book "abc" and chapter key
		// "chapterone" give "u1_abc_chapterone".
		final String k = firebaseUID + "_" + bookId.toLowerCase() + "_" + chapterKey;
		ApiClient.bookApi.getChapterMarkups(k, BackendClient.accountState.getToken()).enqueue(
				new ChapterMarkupsCallback(this, chapterNo, chapterKey));
	}

	private void loadChapterNotes(Integer chapterNo) {
		loadNotes(chapterNo);
	}
	private NotesVO findNoteById(String noteId) {
		for (NotesVO note : notes ) {
			if (noteId.equals(note.noteId)) {
				return note;
			}
		}
		return null;
	}

	private boolean hasReview() {
		return review != null;
	}

	private boolean trainerChecked;
	/**
	 * A chapter qualifies when it is exactly the middle index or lies past 80% of the chapter
	 * count. With 10 chapters, chapter 5 qualifies, and so do 9 and up, since 8 is not above 8.0.
	 * The use count must also exceed sampleChapterLimit. A book with no chapters array never
	 * qualifies.
	 */
	private boolean shouldPromptReview(Integer chapterNo) {
		boolean chapterBoolean = false;
		String chapters[] = localBook.getChapters();
		if ( chapters != null ) {
			int last = chapters.length;
			if ( chapterNo == last / 2 || chapterNo > (last * .80)) {
				chapterBoolean = true;
			}
		}
		return localBook.getUseCount() > sampleChapterLimit && chapterBoolean;
	}

	/**
	 * A review counts as posted once it has a server id, and this decides update versus insert
	 * below.
	 */
	private boolean isReviewPosted(BookReview review) {
		return review != null && review.reviewId != null;
	}

	/**
	 * Shows the stored markups first, then asks the server, whose callback may replace them. Both
	 * steps run in order inside one executor task.
	 */
	private void loadChapterMarkups(final int chapterNo) {
		this.executor.submit(new Runnable() {
			@Override
			public void run() {
				loadMarkups(chapterNo);
				fetchChapterMarkups(chapterNo);
			}
		});
	}

	private boolean reviewPromptShown;
	/**
	 * Replaces the markups field with the store's list for the chapter and shows it. It is
	 * package-visible so ChapterMarkupsSaveTask can reload after saving server markups.
	 */
	final void loadMarkups(Integer chapterNo) {
		markups = markupStore.getMarkups(bookId, chapterNo);
		if ( markups != null ) {
			view.showMarkups(markups);
		}
	}

	private void reloadMarkups(final Integer chapterNo) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				loadMarkups(chapterNo);
			}
		});
	}

	/**
	 * The chapter name is passed to the store along with the index, and the result replaces the
	 * notes field.
	 */
	private void loadNotes(final Integer chapterNo) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				String chapterName = localBook.getChapters()[chapterNo];
				notes = noteStore.getByChapter(bookId, chapterNo, chapterName);
				if( notes != null ) {
					view.showNotes(notes);
				}
			}
		});
	}

	/**
	 * Removes only the first note with this id and does nothing when none matches.
	 */
	private void removeNote(String noteId) {
		Iterator<NotesVO> iterator = notes.iterator();
		while(iterator.hasNext()) {
			if( noteId.equals(iterator.next().noteId) ) {
				iterator.remove();
				break;
			}
		}
	}

	private String toChapterKey(String chapterName ) {
		return chapterName.toLowerCase().replaceAll(" ", "");
	}

	/**
	 * Passes the cached review to the view, with isNew set when there is none, and logs the prompt
	 * with hint -1.
	 */
	private void showReviewDialog(boolean showRate) {
		BookReview bookReview = review;
		boolean isNew = bookReview == null;
		view.showReviewState(bookReview, isNew, showRate);
		ReviewEvent.forBook(bookId, -1).logShown(activity);
		// Once this is set, onChapterChanged never prompts again for this presenter.
		reviewPromptShown = true;
	}

	/**
	 * cancelled means the user dismissed the prompt. The review is then stored as ignored with
	 * syncing off, so onChapterChanged will not prompt for it again. Otherwise a posted review is
	 * marked dirty for the sync worker and an unposted one is deleted locally.
	 */
	@Override
	public void removeReview(final BookReview review, boolean cancelled, int hintNo) {
		final boolean posted = isReviewPosted(review);
		// ignore/un-ignore
		if ( cancelled ) {
			review.bookId = bookId;
			review.shouldSync = false;
			// mark as ignored by the user
			review.ignore = 1;

			final int finalHintNo = hintNo;
			this.executor.submit(new Runnable() {
				@Override
				public void run() {
					if (posted) {
						reviewStore.update(review);
					} else {
						reviewStore.insert(review);
					}
					ReviewEvent.forBook(bookId, finalHintNo).logIgnored(activity);
				}
			});

			// The cache is updated at once, so later checks see the ignore flag before the store
			// write finishes.
			this.review = review;
			view.showToastRes(ResourceIds.String.ignore_review_dialog, true);

		} else {

			final int finalHintNo1 = hintNo;
			this.executor.submit(new Runnable() {
				@Override
				public void run() {
					if (posted) {
						reviewStore.markAsDirty(review.bookId);
					} else {
						reviewStore.delete(review);
					}
					SyncWorker.syncReviews(activity);
					ReviewEvent.forBook(bookId, finalHintNo1).logDeleted(activity);
					// Cleared only after the store work, so hasReview stays true until then.
					BookPresenter.this.review = null;
				}
			});
			view.showToastRes(ResourceIds.String.review_deleted, true);
		}
	}

	/**
	 * A bookmark that exists only locally is removed by row id; a synced one is marked deleted by
	 * its row id as a string. Bookmark sync runs in both cases.
	 */
	@Override
	public void deleteBookmark(BookmarkVO bookmark) {
		if(bookmark.isLocalOnly())
			bookmarkStore.deleteById(bookmark.rowId);
		else
			bookmarkStore.markDeleted(String.valueOf(bookmark.rowId));
		SyncWorker.syncBookmarks(activity);
		view.showToastRes(ResourceIds.String.bookmark_deleted, false);
	}

	@Override
	public void onPurchaseError(int errorCode) {
		view.showToast(activity.getString(ResourceIds.String.error_purchase,errorCode), true);
	}

	/**
	 * Stamps the review with this book and the current time, turns syncing on, and clears the
	 * delete and ignore flags. It is then inserted or updated in the background, depending on
	 * whether it has a server id. The toast differs by login state.
	 */
	@Override
	public void postReview(final BookReview eValue, int eno) {
		final boolean updated = isReviewPosted(eValue);

		eValue.bookId = bookId;
		eValue.timeStamp = System.currentTimeMillis();
		eValue.shouldSync = true;
		eValue.dirtyDeleted = false;
		//unset ignore
		eValue.ignore = 0;
		final int finalEno = eno;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (!updated) {
					reviewStore.insert(eValue);
				} else {
					reviewStore.update(eValue);
				}

				review = eValue;
				SyncWorker.syncReviews(activity);
				ReviewEvent.forBook(bookId, finalEno).logPosted(activity);
			}
		});

		if (loggedIn) {
			view.showToastRes(ResourceIds.String.review_success_thank_you, true);
		} else {
			view.showToastRes(ResourceIds.String.review_post_login_msg, true);
		}
	}

	@Override
	public void onChapterChanged(Integer chapter) {
		// Each chapter change reloads that chapter's markups, first local and then server, and its
		// notes.
		loadChapterMarkups(chapter);
		loadChapterNotes(chapter);
		boolean hasReview = hasReview();
		boolean open = canRateBook();
		boolean ignored = false;
		if(review != null) {
			ignored = review.ignore == 1;
		}
		// Prompts at most once per presenter, and only for an opened full book without a review
		// that the user has not ignored. It also waits for loadData's background lookup to set
		// trainerChecked.
		if ( !reviewPromptShown && !hasReview && open && trainerChecked
				&& shouldPromptReview(chapter) && !ignored ) {
			showReviewDialog(false);
		}
	}

	/**
	 * Blank selections are ignored. The view gets a lightweight markup at once, while the full
	 * markup is saved on the calling thread, added to the in-memory list and queued for sync.
	 */
	@Override
	public void addMarkup(String markupData, String text, Integer chapterNo) {
		if ( text == null || text.trim().isEmpty()) {
			return;
		}

		final Markup markup;
		// A local id: "xx" followed by a random UUID.
		final String markupId = "xx" + UUID.randomUUID().toString();
		view.showMarkup(new Markup(markupId, text, markupData));
		String chapterKey = chapterKey(chapterNo);
		long now = System.currentTimeMillis();
		markup = new Markup(markupId, bookId, chapterNo, chapterKey, text, now, markupData);
		markupStore.save(markup, true);
		if (markups == null ) {
			markups = new ArrayList<>();
		}
		markup.setShouldSync(true);
		markups.add(markup);
		SyncWorker.syncMarkup(activity);
	}

	@Override
	public void onNoteClicked(String noteId) {
		if ( noteId != null ) {
			NotesVO note = findNoteById(noteId);
			view.showNote(note);
		}
	}

	@Override
	public void onPurchaseSuccess(StoreBook storeBookVO, boolean sample, PurchaseRecord purchase) {
		if (activity == null) {
			return;
		}
		boolean isFreeSample = purchaseType == AnalyticsEvents.StoreEvents.PurchaseSource.SAMPLE &&
				localBook.isDefaultSample();
		
		new BookPurchasedEvent(storeBookVO.productId, purchaseType,
				null, null, false, isFreeSample).send(activity);

		new StoreBookController(activity, this).download(storeBookVO,
				sample, AnalyticsEvents.BookDownloadEvents.DownloadSource.SAMPLE);
		// A book already owned comes without a purchase record, so there is no sale to log.
		if (purchase != null) {
			Analytics.logPurchase(activity, storeBookVO.productId, purchase.getOrderId(),
					purchase.getCurrencyCode(), purchase.getPriceAmount());
		}
	}

	@Override
	public void onSuccess(DownloadStatus androidNotificationType) {
		view.showToastRes(ResourceIds.String.purchase_success, true);
		view.hideBuyButton();
	}

	@Override
	public void rateBook() {
		if (loggedIn) {

			executor.submit(new Runnable() {
				@Override
				public void run() {
					review = fetchReview();
					boolean show = review == null ||
							review.rating == null;
					showReviewDialog(show);
				}
			});
		} else {
			view.showToastRes(ResourceIds.String.login_to_rate_book, true);
		}
	}

	@Override
	public void syncNote(NotesVO note) {
		removeNote(note.noteId);
		notes.add(note);
		view.removeNoteFromPage(note.noteId);
		view.renderNote(note);
		SyncWorker.syncNotes(activity);
	}

	@Override
	public void removeAllMarkups(Integer chapterNo) {
		// The page is cleared at once, before the store work.
		view.removeMarkupsDelayed(0);
		view.showToastRes(ResourceIds.String.done, false);
		// Unsynced markups of the chapter are deleted and the rest are marked deleted, then sync
		// runs and the chapter is reloaded.
		markupStore.deleteUnsynced(bookId, chapterNo);
		markupStore.markChapterDeleted(bookId, chapterNo);
		SyncWorker.syncMarkup(activity);
		reloadMarkups(chapterNo);
	}

	@Override
	public boolean canRateBook() {
		boolean available = StorePresenter.isInPurchases(bookId);
		return !localBook.isSample() && available;
	}

	@Override
	public void deleteNote(String noteId) {
		if ( noteId != null ) {
			removeNote(noteId);
			view.removeNoteFromPage(noteId);
		}
	}

	@Override
	public void loadData() {

		executor.submit(new Runnable() {
			@Override
			public void run() {
				review = fetchReview();
				// trainerChecked becomes true only after the review lookup, so onChapterChanged
				// cannot prompt before the stored review is known.
				trainerChecked = true;
			}
		});

		// Asks the spaced-repetition backend about this book. When lines are due, the view shows
		// them and a toast. Errors and null responses are ignored.
		BackendClient.requestSpacedRepLine(localBook.getProductId(), new SpacedRepCallbacks.LineActionListener() {
			@Override
			public void onLineActionSuccess(SRLineActionResponse successResponse) {
				if (successResponse == null)
					return;

				if (successResponse != null && successResponse.getLinesDue() > 0) {
					view.setDueLinesVisible(true);
					view.showToastRes(ResourceIds.String.position_trainer_due, true);
				}
			}

			@Override
			public void onLineActionError(String message) {
			}
		});
	}

	@Override
	public void removeMarkup(String markupId, String title, Integer chapter) {
		if(markupId == null ) {
			if ( !(title == null || title.trim().isEmpty()) ) {
				view.highlightText(title);
				if (markups != null) {
					Iterator<Markup> iter = markups.iterator();
					while (iter.hasNext()) {
						Markup markup = iter.next();
						if (markup.getText().contains(title)) {
							syncMarkup(markup);
							iter.remove();
							break;
						}
					}
				}
			}
		} else {
			Markup markup = findMarkup(markups, markupId);
			if(markup != null ) {
				syncMarkup(markup);
			}
		}
	}

	@Override
	public void saveNote(NotesVO notesVO) {
		if ( notes == null ) {
			notes = new ArrayList<>();
		}
		notesVO.setShouldSync(true);
		notes.add(notesVO);
		view.renderNote(notesVO);
		SyncWorker.syncNotes(activity);
	}

	@Override
	public void addBookmark(String chapterTitle, String markupData, Integer chapterNo, float textPercentage, int position) {
		BookmarkVO bookmarkVO = new BookmarkVO(chapterTitle, markupData, chapterNo, textPercentage, position);
		bookmarkStore.save(bookmarkVO, true);
		view.showToastRes(ResourceIds.String.bookmark_added, false);
		SyncWorker.syncBookmarks(activity);
	}

	/***
	 * Purchase callback
	 * */
	@Override
	public void onFailure(DownloadStatus webProductStatus) {
		view.showToast(webProductStatus.message, true);
	}
}
