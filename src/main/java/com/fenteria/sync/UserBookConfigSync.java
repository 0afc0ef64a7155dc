/*
 * Synchronizes per-book reading state with the server. sync uploads every dirty book as a
 * UserBookConfig and clears the dirty flags once the save succeeds. Then, when the account's
 * config update time is positive and differs from the one stored under USER_BOOK_CONFIG_TIME_KEY,
 * it fetches the server's configs, writes each into the book table and stores the new time.
 * Exceptions, including an IOException rethrown by the upload, are logged and give false.
 */
package com.fenteria.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.UserBookConfig;
import com.fenteria.book.Book2;
import com.fenteria.book.BookDao;
import com.fenteria.book.BookDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserBookConfigSync extends SyncPreferences implements Syncer {
    private static final String LOG_TAG = "m";
    public static final String USER_BOOK_CONFIG_TIME_KEY = "la_ubc_mo_tm";
    BookDao userBookConfigDao;

    /**
     * Null local fields skip their setter and leave UserBookConfig's own defaults; folder is the
     * one field always copied, null included.
     */
    private UserBookConfig toUserBookConfig(Book2 dirtyBook) {
        UserBookConfig userBookConfig = new UserBookConfig();
        userBookConfig.setBookId(dirtyBook.productId);
        if (dirtyBook.lastReadChapter != null) {
            userBookConfig.setChapter(dirtyBook.lastReadChapter);
        }
        if (dirtyBook.childIndex != null) {
            userBookConfig.setChildIndex(dirtyBook.childIndex);
        }
        userBookConfig.setFolder(dirtyBook.folder);

        if (dirtyBook.lastUsed != null) {
            userBookConfig.setLastReadDate(dirtyBook.lastUsed);
        }
        if (dirtyBook.useCount != null) {
            userBookConfig.setReadCount(dirtyBook.useCount);
        }

        if (dirtyBook.displayMode != null) {
            userBookConfig.setDisplayMode(dirtyBook.displayMode);
        }

        if (dirtyBook.audioPlaybackPosition != null) {
            userBookConfig.setAudioPlaybackPosition(dirtyBook.audioPlaybackPosition);
        }

        return userBookConfig;
    }

    private boolean uploadDirtyBooks(List<Book2> dirtyBooks) {
        List<UserBookConfig> userBookConfigs = new ArrayList<>();
        for (Book2 book2: dirtyBooks) {
            UserBookConfig dirtyUserBookConfig = toUserBookConfig(book2);
            userBookConfigs.add(dirtyUserBookConfig);
        }

        // An IOException is rethrown unchecked so that sync's catch turns it into false, while a
        // false reply only leaves the dirty flags set for the next call.
        boolean success = false;
        try {
            success = BackendClient.saveUserBookConfigs(userBookConfigs);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return success;
    }

    /**
     * An empty or null folder from the server is stored as Main; every other field is passed
     * through as received, keyed by book id.
     */
    private void applyServerConfigs(List<UserBookConfig> userBookConfigs) {
        for (UserBookConfig dirtyUserBookConfig: userBookConfigs) {
            String folder = dirtyUserBookConfig.getFolder();
            if (TextUtils.isEmpty(folder)) {
                folder = "Main";
            }
            userBookConfigDao.updateReadingState(dirtyUserBookConfig.getChapter(), dirtyUserBookConfig.getLastReadDate(),
                    dirtyUserBookConfig.getChildIndex(), folder, dirtyUserBookConfig.getReadCount(), false,
                    dirtyUserBookConfig.getDisplayMode(), dirtyUserBookConfig.getAudioPlaybackPosition(), dirtyUserBookConfig.getBookId());
        }
    }

    @Override
    public boolean sync(Context rootView) {
        try {
            userBookConfigDao = BookDatabase.getInstance(rootView).getBookDao();
            AccountConfig accountConfig = BackendClient.loadAccountConfig();

            List<Book2> dirtyBooks = userBookConfigDao.getDirtyBooks();
            if (dirtyBooks.size() > 0) {

                boolean success = uploadDirtyBooks(dirtyBooks);
                if (success) {
                    userBookConfigDao.clearDirtyFlags();
                }
            }


            long syncedConfigTime = getPreferenceLong(rootView, USER_BOOK_CONFIG_TIME_KEY);

            if (accountConfig != null && accountConfig.getLastUserBookConfigUpdateTime() > 0 && accountConfig.getLastUserBookConfigUpdateTime() != syncedConfigTime) {
                List<UserBookConfig> userBookConfigs = BackendClient.fetchUserBookConfigs();
                if (userBookConfigs != null && userBookConfigs.size() > 0) {
                    applyServerConfigs(userBookConfigs);
                }
                // The time is stored even when the fetch returns null or nothing, so the same
                // server time is not fetched again. Example: stored 500 and server 500 skip the
                // pull; server 700 fetches and stores 700.
                putPreferenceLong(rootView, USER_BOOK_CONFIG_TIME_KEY, accountConfig.getLastUserBookConfigUpdateTime());
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error syncing markups: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Storing a time here makes the next sync skip the pull until the server reports a different
     * time.
     */
    public void markConfigUpdated(Context context, long updated) {
        putPreferenceLong(context, USER_BOOK_CONFIG_TIME_KEY, updated);
    }
}
