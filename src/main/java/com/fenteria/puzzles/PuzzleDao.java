/*
 * Storage contract for per-chapter puzzle progress, on top of the sync operations inherited from
 * SyncDao.
 */
package com.fenteria.puzzles;

import com.fenteria.db.SyncDao;

public interface PuzzleDao extends SyncDao {
    void insert(PuzzleEntity puzzle);

    PuzzleEntity findByBookAndChapter(String bookId, int chapterNo);

    void update(PuzzleEntity puzzle);
}
