/*
 * Storage contract for per-puzzle attempt history within a book chapter: adding, updating with a
 * solved or failed outcome, bulk replacement, lookup, an existence check and deletion, plus the
 * sync operations from SyncDao.
 */
package com.fenteria.puzzles;

import com.fenteria.db.SyncDao;

import java.util.List;

public interface PuzzleHistoryDao extends SyncDao {

    boolean addHistory(PuzzlesHistoryEntity history);

    void updateHistory(PuzzlesHistoryEntity history, boolean solved);

    void replaceAll(List<PuzzlesHistoryEntity> history);

    List<PuzzlesHistoryEntity> findHistory(String bookId, int chapterNo);

    boolean exists(String bookId, int chapterNo);

    void deleteHistory(String bookId, int chapter);
}
