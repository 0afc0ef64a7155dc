/*
 * Sends locally recorded reading sessions to the server and removes each sent batch from the local
 * table. sync reads up to 100 rows, formats their start and end times as text, posts them, and
 * deletes those rows by rowId on success, repeating until no rows remain or a post returns false.
 */
package com.fenteria.sync;

import android.content.Context;
import android.util.Log;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.UserReadingProgress;
import com.fenteria.book.BookDatabase;
import com.fenteria.streakstats.ReadingProgressDao;
import com.fenteria.streakstats.ReadingProgressEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReadingProgressSync extends SyncPreferences implements Syncer {
    private static final String LOG_TAG = "i";

    /**
     * Syncing here means deleting: once the server has the rows they are removed, so getRecent
     * does not return them again and the loop moves on to newer rows.
     */
    private static void markProgressSynced(ReadingProgressDao readingProgressDao, List<ReadingProgressEntity> recentProgress) {
        List<Integer> deletedIds = new ArrayList<>();
        for (ReadingProgressEntity entity: recentProgress) {
            deletedIds.add(entity.rowId);
        }
        readingProgressDao.deleteByIds(deletedIds);
    }

    private List<UserReadingProgress> toUserReadingProgress(List<ReadingProgressEntity> recentProgress) {
        List<UserReadingProgress> batch = new ArrayList<>();
        for (ReadingProgressEntity prog: recentProgress) {
            UserReadingProgress userProgress =
                    new UserReadingProgress(prog.bookId, prog.chapterNo, formatTime(prog.startTime), formatTime(prog.endTime));
            batch.add(userProgress);
        }
        return batch;
    }

    @Override
    public boolean sync(Context context) {
        try {
            ReadingProgressDao readingProgressDao = BookDatabase.getInstance(context).getStreakStatsDao();

            List<ReadingProgressEntity> recentProgress;
            do {
                recentProgress = readingProgressDao.getRecent(100);
                if (recentProgress != null && recentProgress.size() > 0) {
                    List<UserReadingProgress> batch = toUserReadingProgress(recentProgress);

                    boolean success = BackendClient.trackReadingProgress(batch);
                    if (success) {
                        markProgressSynced(readingProgressDao, recentProgress);
                    } else {
                        // A false reply stops the loop but sync still returns true; only an
                        // exception gives false. Unsent rows stay for the next call.
                        break;
                    }
                }
            } while (recentProgress != null && recentProgress.size() > 0);

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error syncing reading progress: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Uses the device's default time zone and a new formatter per call, so no formatter is shared
     * between threads; for example, 0 in a UTC zone gives 01/01/1970, 00:00:00.
     */
    String formatTime(long time) {
        return new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss", Locale.US).format(new Date(time));
    }
}
