/*
 * Remembers the database row id of the last book in default SharedPreferences and resolves it
 * through the BookDatabase DAO into a LocalBook. The id -1 means none, either never set or removed
 * by clearLastBook. getLastBook returns null both for no id and for an id whose row no longer
 * exists. It queries the database, which LastBookPresenterImpl does on a background thread.
 */
package com.fenteria.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenteria.book.BookDatabase;
import com.fenteria.book.Book2;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.util.PrefsUtils;

public class RecentBookStore {

    private static final String TAG = RecentBookStore.class.getSimpleName();
    private static final String RECENT_FILE_NAME = "recent.dat";
    private static final String LAST_BOOK_KEY = "la_re_bo_ro";


    /**
     * Removing the key makes the getter fall back to -1, so getLastBook returns null.
     */
    public static void clearLastBook(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(LAST_BOOK_KEY);
        PrefsUtils.apply(editor);
    }

    public static LocalBook getLastBook(Context context) {
        long lastId = getLastBookRowId(context);
        // Only non-negative ids are looked up; the -1 default skips the query.
        if (lastId >= 0) {
            Book2 book = BookDatabase.getInstance(context).getBookDao().getBookById(lastId);
            if (book != null) {
                return new LocalBook(book);
            }
        }
        return null;
    }

    private static long getLastBookRowId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_BOOK_KEY, -1);
    }

    public static void setLastBookRowId(Context context, long rowid) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(LAST_BOOK_KEY, rowid);
        PrefsUtils.apply(editor);
    }
}
