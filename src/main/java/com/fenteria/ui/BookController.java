package com.fenteria.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.fenteria.book.BookDatabase;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.streakstats.ReadingProgressDao;
import com.fenteria.streakstats.ReadingProgressEntity;
import com.fenteria.sync.SyncWorker;
import com.fenteria.ui.home.RecentBookStore;
import com.fenteria.util.AppConstants;
import com.fenteria.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Process-wide holder of the open book. setBook must run before any method that reads currentBook.
 */
public class BookController {
	private static final String TAG = "BookController";
	private static BookController instance;
	public LocalBook currentBook;
	public long bookId;
	public String fileName;
	private long lastActivityTime;
	public String productId;
	
	private BookController() {
		
	}
	
	public static float dpToPx(float dp, Context context){
	    // Scales by densityDpi / 160; e.g. 10dp at 480dpi gives 30px.
	    return (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static float contentHeightToPx(float height, Context context) {
		return dpToPx(height, context);
	}

	public String getBookDirectory(Context context) {
		String subDir = FileUtils.stripFileExtension(fileName);
		return context.getExternalFilesDir(null) + File.separator + subDir;
	}
	
	public String getChapterFile(Context context, int chapterNum) {
		// Throws if chapterNum is outside the chapter array.
		String chapterPath = currentBook.getChapters()[chapterNum];
		return getBookDirectory(context) + File.separator + chapterPath;
	}

	public static BookController getInstance() {
		if (instance != null)
			return instance;
		
		return instance = new BookController();
	}
	
	public float getScrollPercent(WebView webView) { 
		// E.g. scrollY 500, top 0 and content height 2000 give 0.25.
		return (webView.getScrollY() - webView.getTop()) / ((float) webView.getContentHeight()); 
	}

	public static float pxToDp(float px, Context context){
	    return (px / ((float) context.getResources().getDisplayMetrics().density));
	}

	public float toScrollFraction(float dp, float contentHeight,Context context){ 
		return dp / contentHeightToPx(contentHeight, context);
	}

	public int scrollPercentToY(WebView webView, float scrollPos) {
		if (scrollPos > 0) {
			// Maps a fraction back to a Y offset; e.g. top 0, height 2000 and 0.25 give 500. Zero
			// or negative positions return 0.
			float h = webView.getContentHeight(), top = webView.getTop();
			return Math.round(top + (h - top) * scrollPos);
		} else return 0;
	}
	
	// Values above 1 are treated as pixels and converted to dp; fractions are returned unchanged.
	public static float toDpIfPixels(float position, Context context) {
		// E.g. 900 at density 3.0 gives 300, while 0.4 stays 0.4. Exactly 1.0 counts as a
		// fraction.
		return (position > 1.0f ?  position/context.getResources().getDisplayMetrics().density : position);		
	}

	public String getFirstChapterFile(Context context) {
		// Chapter index 1 is used, not 0.
		return getChapterFile(context, 1);
	}

	public void setBook(LocalBook book) {
		this.currentBook = book;
		bookId = book.getRowId();
		fileName = book.getBookFile();
		productId = book.getProductId();
	}

	public boolean hasValidChapters() {
		// True only for row ids up to the number of preloaded books.
		return (currentBook.getRowId() <= AppConstants.BOOK_IDS.length);
	}

	public boolean isComplete() {
		return currentBook.isSample();
	}
	
	public void openChapter(int chapterNum) {
		// Opening a chapter resets the position and restarts the clock that saveStreakStat uses as
		// session start.
		lastActivityTime = System.currentTimeMillis();
		currentBook.setLastChapterNo(chapterNum);
		currentBook.setScrollY(0);
		currentBook.setChildIndex(null);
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
		// Database work runs off the calling thread, and the sync starts only after the write.
		new Thread() {
			@Override
			public void run() {
				BookDatabase roomDatabase = BookDatabase.getInstance(context);
				roomDatabase.getBookDao().updatePurchased(productId, true, currentBook.getProductId());
				SyncWorker.syncUserBookConfig(context);
			}
		}.start();
	}

	public void saveProgress(WebView webView, int gameNo, Context context, boolean forgetThisBook, int childIndex) {
		// The in-memory book is updated first on the calling thread; the background write reads
		// these values.
		currentBook.setScrollY(webView.getScrollY());
		currentBook.setLastGameNo(gameNo);
		currentBook.setChildIndex(childIndex);
		new Thread() {
			@Override
			public void run() {
				boolean fullUnlocked = currentBook.isSample()==false;
				BookDatabase bookDatabase = BookDatabase.getInstance(context);
				// Each save increments the stored use count by one.
				bookDatabase.getBookDao().updateUserProgress(currentBook.getLastChapterNo(), currentBook.getScrollY(),
						currentBook.getLastGameNo(), System.currentTimeMillis(), bookId, currentBook.getUseCount() + 1,
						currentBook.getChildIndex(), fullUnlocked, currentBook.getAudioPlaybackPosition());
				SyncWorker.syncUserBookConfig(context);
			}
		}.start();
		// This runs without waiting for the database write.
		if (forgetThisBook) {
			RecentBookStore.clearLastBook(context);
		}
		else 
			RecentBookStore.setLastBookRowId(context, bookId);
	}
	
	public void saveStreakStat(Context context) {
		// Captured before the thread starts, so the session start is fixed; the end time is taken
		// when the thread runs.
		long startTime = lastActivityTime;
		new Thread() {
			@Override
			public void run() {
		        ReadingProgressDao dao = BookDatabase.getInstance(context).getStreakStatsDao();
		        ReadingProgressEntity entity = new ReadingProgressEntity();
        	    entity.productId = currentBook.getProductId();
        	    entity.chapterNo = currentBook.getLastChapterNo();
        	    entity.startTime = startTime;
        	    entity.endTime = System.currentTimeMillis();
        	    dao.insert(entity);
		        SyncWorker.syncReadingProgress(context);
			}
		}.start();
	}
}
