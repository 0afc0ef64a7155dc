/*
 * Keeps one shared record of the open book and turns its reading state into file paths, scroll
 * positions and stored rows. setBook fills the book field and caches its row id, file name and
 * product id, which the path, purchase, mode and progress methods read. openChapter and
 * updateLastActivity stamp the activity time that saveStreakStat later uses as the start of a
 * session. Each save method updates the in-memory book at once, then writes to BookDatabase and
 * requests a SyncWorker sync on a new thread.
 */
package com.fenteria.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fenteria.book.Book2;
import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.streakstats.ReadingProgressDao;
import com.fenteria.streakstats.ReadingProgressEntity;
import com.fenteria.store.StorePresenter;
import com.fenteria.sync.SyncWorker;
import com.fenteria.ui.home.RecentBookStore;
import com.fenteria.util.AppConstants;
import com.fenteria.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Process-wide holder of the open book. setBook must run before any method that reads book.
 */
public class BookController {
	private static final String TAG = "BookController";
	private static BookController instance;
	public LocalBook book;
	public long bookId;
	public String fileName;
	private long lastActivityTime;
	public String sku;
	
	private BookController() {
		
	}
	
	public static float dpToPx(float dp, Context context){
	    // DENSITY_DEFAULT is 160, so at 320 dpi a value of 10 dp becomes 10 * 320 / 160 = 20 px.
	    return (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static float contentHeightToPx(float height, Context context) {
		return dpToPx(height, context);
	}

	public String getBookDirectory(Context context) {
		String subDir = FileUtils.stripFileExtension(fileName);
		// The book's files sit in a subdirectory of the app's external files directory, named by
		// stripping the extension from fileName.
		return context.getExternalFilesDir(null) + File.separator + subDir;
	}
	
	public String getChapterFile(Context context, int chapterNum) {
		// chapterNum indexes the book's chapter array directly, so a number outside its bounds
		// throws ArrayIndexOutOfBoundsException.
		String chapterPath = book.getChapters()[chapterNum];
		return getBookDirectory(context) + File.separator + chapterPath;
	}

	public static BookController getInstance() {
		if (instance != null)
			return instance;
		
		return instance = new BookController();
	}
	
	public float getScrollPercent(WebView webView) { 
		// Example: scrollY 600, top 0 and content height 2000 give (600 - 0) / 2000 = 0.3.
		return (webView.getScrollY() - webView.getTop()) / ((float) webView.getContentHeight()); 
	}

	public static float pxToDp(float px, Context context){
	    return (px / context.getResources().getDisplayMetrics().density);
	}

	public float toScrollFraction(float dp, float contentHeight,Context context){ 
		// The content height is converted with dpToPx first. At 320 dpi, 400 over a content height
		// of 1000 gives 400 / 2000 = 0.2.
		return dp / contentHeightToPx(contentHeight, context);
	}

	public int getScrollY(WebView webView, float scrollPos) {
		if (scrollPos > 0) {
			// Maps the fraction onto the span from the view's top to its content height. Top 100,
			// height 2000 and 0.5 give round(100 + 1900 * 0.5) = 1050. Zero or negative fractions
			// go to the top.
			float h = webView.getContentHeight(), top = webView.getTop();
			return Math.round(top + (h - top) * scrollPos);
		} else return 0;
	}
	
	// Values above 1 are treated as pixels and converted to dp; fractions are returned unchanged.
	public static float toDpIfPixels(float position, Context context) {
		// With density 2.0, 300 becomes 150 while 0.4 stays 0.4. A value of exactly 1.0 is kept as
		// a fraction.
		return (position > 1.0f ?  position/context.getResources().getDisplayMetrics().density : position);		
	}

	public String getFirstChapterFile(Context context) {
		return getChapterFile(context, 1);
	}

	public void setBook(LocalBook book) {
		// The cached fields below are copied once here. Later changes to the book object do not
		// reach them until setBook runs again.
		this.book = book;
		bookId = book.getRowId();
		fileName = book.getBookFile();
		sku = book.getProductId();
	}

	public boolean hasValidChapters() {
		return (book.getRowId() <= AppConstants.BOOK_IDS.length);
	}

	public boolean isComplete() {
		return book.isSample();
	}

	public boolean isPurchased() {
		return StorePresenter.isInPurchases(sku);
	}

	/**
	 * Keeps the chapter's quiz/text mode ("quiz" or "text") on the book, which the reader reapplies
	 * after each page load, and stores it for sync.
	 */
	public void setChapterMode(String mode, Context context) {
		// The in-memory change is made on the calling thread so it takes effect at once. The
		// database write and the sync follow on a separate thread.
		book.setDisplayMode(mode);
		new Thread() {
			@Override
			public void run() {
				BookDatabase.getInstance(context).getBookDao().updateDisplayMode(mode, true, sku.toLowerCase());
				SyncWorker.syncUserBookConfig(context);
			}
		}.start();
	}

	/** A note's text as page HTML: markup characters escaped, line breaks kept. */
	public static String formatNote(String text, Context context) {
		// Null yields an empty string. For example, a<b followed by a line break becomes
		// a&lt;b<br/>.
		return text == null ? "" : TextUtils.htmlEncode(text).replace("\n", "<br/>");
	}
	
	public void openChapter(int chapterNum) {
		// Resetting the scroll and child index makes the new chapter open at its top. The time
		// stamp starts a new activity interval for saveStreakStat.
		lastActivityTime = System.currentTimeMillis();
		book.setLastChapterNo(chapterNum);
		book.setScrollY(0);
		book.setChildIndex(null);
	}

	public void updateLastActivity() {
		lastActivityTime = System.currentTimeMillis();
	}

	public void recordStreak(Context appContext) {
		saveStreakStat(appContext);
	}

	public List<NotesVO> getNotes(Context context, String productId) {
		NotesDatabase dao = new NotesDatabase(context);
		List<NotesVO> allNotes = dao.getByBook(productId);
		return allNotes;
	}

	public void setPurchased(String productId, Context context) {
		new Thread() {
			@Override
			public void run() {
				BookDatabase roomDatabase = BookDatabase.getInstance(context);
				// The purchased book's row stops being a sample (i_s = 0) and is marked for sync.
				Book2 row = roomDatabase.getBookDao().getBook(book.getProductId().toLowerCase());
				if (row != null) {
					row.isLocal = 0;
					row.isDirty = true;
					roomDatabase.getBookDao().updateBook(row);
				}
				SyncWorker.syncUserBookConfig(context);
			}
		}.start();
	}

	public void saveProgress(WebView webView, int gameNo, Context context, boolean forgetThisBook, int childIndex) {
		// The in-memory book is updated synchronously. The thread below reads the book's fields
		// when it runs, so it stores whatever values the book holds at that moment.
		book.setScrollY(webView.getScrollY());
		book.setLastGameNo(gameNo);
		book.setChildIndex(childIndex);
		book.setUseCount(book.getUseCount() + 1);
		new Thread() {
			@Override
			public void run() {
				boolean fullUnlocked = book.isSample()==false;
				BookDatabase bookDatabase = BookDatabase.getInstance(context);
				bookDatabase.getBookDao().updateUserProgress(book.getLastChapterNo(), book.getScrollY(),
						book.getLastGameNo(), System.currentTimeMillis(), bookId, book.getUseCount(),
						book.getChildIndex(), fullUnlocked, book.getAudioPlaybackPosition());
				SyncWorker.syncUserBookConfig(context);
			}
		}.start();
		// forgetThisBook drops the book from the recent-book store. Otherwise its row id becomes
		// the last opened book.
		if (forgetThisBook) {
			RecentBookStore.clearLastBook(context);
		}
		else 
			RecentBookStore.setLastBookRowId(context, bookId);
	}
	
	public void saveStreakStat(Context context) {
		// The start time is copied before the thread starts, so a later updateLastActivity cannot
		// move it. The chapter and product id, by contrast, are read from book inside the thread.
		long startTime = lastActivityTime;
		new Thread() {
			@Override
			public void run() {
		        ReadingProgressDao dao = BookDatabase.getInstance(context).getStreakStatsDao();
		        ReadingProgressEntity entity = new ReadingProgressEntity();
        	    entity.bookId = book.getProductId();
        	    entity.chapterNo = book.getLastChapterNo();
        	    entity.startTime = startTime;
        	    entity.endTime = System.currentTimeMillis();
        	    dao.insert(entity);
		        SyncWorker.syncReadingProgress(context);
			}
		}.start();
	}
}
