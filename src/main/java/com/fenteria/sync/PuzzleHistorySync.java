/*
 * Uploads local puzzle progress to the server in two stages, each drained in batches until its DAO
 * reports nothing unsynced. First, history rows are read 200 at a time, grouped by book and then
 * by chapter into UserPuzzleHistory entries and saved in one call per batch; then puzzle chapter
 * statuses are read 10 at a time, grouped by book and saved. A batch is marked synced only after
 * its save reports success, and a failed save throws, which sync catches and turns into false, so
 * the chapter stage never starts after a failed history save.
 */
package com.fenteria.sync;

import android.content.Context;
import android.util.Log;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.UserPuzzleChapterStatus;
import com.fenteria.backend.domain.UserPuzzleHistory;
import com.fenteria.backend.domain.UserPuzzleStatus;
import com.fenteria.puzzles.PuzzleDao;
import com.fenteria.puzzles.PuzzleDaoImpl;
import com.fenteria.puzzles.PuzzleEntity;
import com.fenteria.puzzles.PuzzleHistoryDao;
import com.fenteria.puzzles.PuzzlesHistoryEntity;
import com.fenteria.puzzles.SqlitePuzzleHistoryDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PuzzleHistorySync extends SyncPreferences implements Syncer {
    private static final String LOG_TAG = "h";
    private static final Logger LOGGER = Logger.getLogger(PuzzleHistorySync.class.getSimpleName());
    /**
     * Rows read per history batch; the chapter status stage uses its own batch of 10.
     */
    private static final Integer BATCH_SIZE = 200;
    private static final String PUZZLE_HISTORY_TIME_KEY = "la_puzhis_upd_tm";
    /**
     * Both DAOs are created at the start of every sync call; uploadHistory and
     * uploadChapterStatuses use them and must not run before that.
     */
    PuzzleHistoryDao puzzleHistoryDao;
    PuzzleDao puzzleDao;

    private List<UserPuzzleStatus> toUserPuzzleStatuses(List<SyncData> values) {
        List<UserPuzzleStatus> list = new ArrayList<>();
        for (SyncData smd: values) {
            PuzzlesHistoryEntity entity = (PuzzlesHistoryEntity) smd;
            list.add(toUserPuzzleStatus(entity));
        }
        return list;
    }

    private void checkStoredHistory(long syncedPuzzleHistoryModifiedTime) {
        List<UserPuzzleHistory> serverHistory = BackendClient.fetchPuzzleHistory(String.valueOf(syncedPuzzleHistoryModifiedTime));
        int historySize = serverHistory != null ? serverHistory.size() : 0;
        if (serverHistory != null) {
            for (UserPuzzleHistory history : serverHistory) {
                for (UserPuzzleStatus status : history.getPuzzleStatus()) {
                    int statVal = status.getStatus();
                }
            }
        }
    }

    /**
     * Status is sent as the enum's ordinal, so reordering that enum's constants changes the
     * numbers the server receives; counts and the last attempt time are copied as they are.
     */
    private static UserPuzzleStatus toUserPuzzleStatus(PuzzlesHistoryEntity localEntity) {
        UserPuzzleStatus entity = new UserPuzzleStatus();
        entity.setStatus(localEntity.getStatus().ordinal());
        entity.setPuzzleIndex(localEntity.getIndex());
        entity.setSolvedCount(localEntity.getSolved());
        entity.setFailedCount(localEntity.getFailed());
        entity.setLastAttemptTime(localEntity.getTimestamp());
        return entity;
    }

    private List<String> collectPuzzleIds(List<SyncData> unsyncedPuzzleBookStatus) {
        List<String> ids = new ArrayList<String>();
        for (SyncData smd: unsyncedPuzzleBookStatus) {
            PuzzleEntity entity = (PuzzleEntity) smd;
            ids.add(entity.getId());
        }
        return ids;
    }

    private List<String> collectHistoryIds(List<SyncData> rows) {
        List<String> ids = new ArrayList<String>();
        for (SyncData smd: rows) {
            PuzzlesHistoryEntity entity = (PuzzlesHistoryEntity) smd;
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * Buckets rows by book id, keeping each bucket in input order; a null book id forms a bucket
     * of its own, since HashMap accepts a null key.
     */
    private static Map<String, List<SyncData>> groupByBookId(List<SyncData> unsyncedHistory) {
        Map<String, List<SyncData>> historyByBookId = new HashMap<>();
        for (SyncData smd: unsyncedHistory) {
            PuzzlesHistoryEntity entity = (PuzzlesHistoryEntity) smd;
            String key = entity.getBookId();
            List<SyncData> chapterValues = historyByBookId.get(key);
            if (chapterValues == null) {
                chapterValues = new ArrayList<>();
                historyByBookId.put(key, chapterValues);
            }
            chapterValues.add(smd);
        }
        return historyByBookId;
    }

    /**
     * Same bucketing by chapter number within one book; the int key is boxed to Integer for the
     * map.
     */
    private static Map<Integer, List<SyncData>> groupByChapterNo(List<SyncData> bookValues) {
        Map<Integer, List<SyncData>> historyByChapter = new HashMap<>();
        for (SyncData smd: bookValues) {
            PuzzlesHistoryEntity entity = (PuzzlesHistoryEntity) smd;
            int key = entity.getChapterNo();
            List<SyncData> chapterValues = historyByChapter.get(key);
            if (chapterValues == null) {
                chapterValues = new ArrayList<>();
                historyByChapter.put(key, chapterValues);
            }
            chapterValues.add(smd);
        }
        return historyByChapter;
    }

    private UserPuzzleChapterStatus toChapterStatus(PuzzleEntity puzzleEntity) {
        UserPuzzleChapterStatus chapterStatus = new UserPuzzleChapterStatus();
        chapterStatus.setChapterNo(puzzleEntity.getChapterNo());
        chapterStatus.setLastSeenPuzzleIndex(puzzleEntity.getLastPuzzleIndex());
        // As in toUserPuzzleStatus, the status goes out as its enum ordinal.
        chapterStatus.setStatus(puzzleEntity.getStatus().ordinal());
        return chapterStatus;
    }

    /**
     * Builds one list of chapter statuses per book id and sends the whole map in one call. On
     * success the same rows' ids are marked synced in puzzleDao; on failure the
     * IllegalStateException ends sync's loop and the rows stay unsynced for the next sync call.
     */
    private void uploadChapterStatuses(List<SyncData> unsyncedPuzzleBookStatus) {
        Map<String, List<UserPuzzleChapterStatus>> bookChapters = new HashMap<String, List<UserPuzzleChapterStatus>>();

        for (SyncData smd: unsyncedPuzzleBookStatus) {
            PuzzleEntity puzzleEntity = (PuzzleEntity) smd;
            String bookId = puzzleEntity.getBookId();
            List<UserPuzzleChapterStatus> chapterStatuses = bookChapters.get(bookId);
            if (chapterStatuses == null) {
                chapterStatuses = new ArrayList<>();
                bookChapters.put(bookId, chapterStatuses);
            }
            chapterStatuses.add(toChapterStatus(puzzleEntity));
        }

        boolean success = BackendClient.saveUserPuzzleStatuses(bookChapters);
        if (success) {
            List<String> puzzleIds = collectPuzzleIds(unsyncedPuzzleBookStatus);
            puzzleDao.markAllSynced(puzzleIds);
        } else {
            throw new IllegalStateException("Saving chapter statuses failed");
        }
    }

    /**
     * Example: rows for book A chapter 1, book A chapter 2, book A chapter 1 and book B chapter 1
     * become three entries: A/1 with two statuses, A/2 and B/1 with one each. Entry order follows
     * HashMap iteration, so it is not fixed. After one successful save, all ids of the batch are
     * marked synced together.
     */
    private void uploadHistory(List<SyncData> unsyncedHistory) {
        List<UserPuzzleHistory> batch = new ArrayList<>();

        Map<String, List<SyncData>> historyByBookId = groupByBookId(unsyncedHistory);

        for (Map.Entry<String, List<SyncData>> bookValues: historyByBookId.entrySet()) {
            String bookId = bookValues.getKey();
            Map<Integer, List<SyncData>> historyByChapterNo = groupByChapterNo(bookValues.getValue());
            for (Map.Entry<Integer, List<SyncData>> chapterValues: historyByChapterNo.entrySet()) {
                Integer chapterNo = chapterValues.getKey();
                if (chapterValues.getValue() != null && chapterValues.getValue().size() > 0) {
                    UserPuzzleHistory userPuzzleHistory = new UserPuzzleHistory();
                    userPuzzleHistory.setBookId(bookId);
                    userPuzzleHistory.setChapterNo(chapterNo);
                    userPuzzleHistory.setPuzzleStatus(toUserPuzzleStatuses(chapterValues.getValue()));
                    batch.add(userPuzzleHistory);
                }
            }
        }

        boolean success = BackendClient.savePuzzleHistory(batch);
        if (success) {
            List<String> historyIds = collectHistoryIds(unsyncedHistory);
            puzzleHistoryDao.markAllSynced(historyIds);
        } else {
            throw new IllegalStateException("Saving puzzle history failed");
        }
    }

    @Override
    public boolean sync(Context context) {
        try {
            puzzleHistoryDao = new SqlitePuzzleHistoryDao(context);
            puzzleDao = new PuzzleDaoImpl(context);

            BackendClient.loadAccountConfig();

            List<SyncData> unsyncedHistory;

            // The loop ends when getUnsynced returns an empty list, or when a save fails. Rows leave
            // that list only through markAllSynced after a successful save.
            do {
                unsyncedHistory = puzzleHistoryDao.getUnsynced(BATCH_SIZE);
                if (unsyncedHistory.size() > 0) {
                    uploadHistory(unsyncedHistory);
                }
            } while (unsyncedHistory.size() > 0);

            // This stage is reached only after every history batch has been saved; it ends the
            // same way as the loop above, using batches of 10 rows.
            List<SyncData> unsyncedPuzzleBookStatus;
            do {
                unsyncedPuzzleBookStatus = puzzleDao.getUnsynced(10);
                if (unsyncedPuzzleBookStatus.size() > 0) {
                    uploadChapterStatuses(unsyncedPuzzleBookStatus);
                }
            } while(unsyncedPuzzleBookStatus.size() > 0);

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error syncing puzzle history: " + e.getMessage(), e);
            return false;
        }
    }
}
