package com.fenteria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenteria.backend.domain.Book;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * The store catalogue kept between runs: the last list in the file books.json and the server time
 * of the last sync in preferences.
 */
public class BookStore {
    private static final String FILE = "books.json";
    private static final String PREFS = "book_store";
    private static final String KEY_SYNC_TIME = "last_sync_time";
    /** A stored list younger than this is used without asking the server. */
    private static final long FRESH_MS = 24 * 60 * 60 * 1000L;

    public static long getLastSyncTime(Context context) {
        return prefs(context).getLong(KEY_SYNC_TIME, 0L);
    }

    public static void setLastSyncTime(Context context, long time) {
        PrefsUtils.apply(prefs(context).edit().putLong(KEY_SYNC_TIME, time));
    }

    /** Forgets the list and the sync time, so the next fetch gets the whole catalogue. */
    public static void clearBooks(Context context) {
        file(context).delete();
        PrefsUtils.apply(prefs(context).edit().remove(KEY_SYNC_TIME));
    }

    /** The stored list when it was saved within the last day, else null. */
    public static List<Book> loadFreshBooks(Context context) {
        File file = file(context);
        return System.currentTimeMillis() - file.lastModified() < FRESH_MS ? loadBooks(context) : null;
    }

    /** The stored list, or null when there is none. */
    public static synchronized List<Book> loadBooks(Context context) {
        File file = file(context);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, new TypeToken<List<Book>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void saveBooks(Context context, List<Book> books) {
        try (Writer writer = new FileWriter(file(context))) {
            new Gson().toJson(books, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
