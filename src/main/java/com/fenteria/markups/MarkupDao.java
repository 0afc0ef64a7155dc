/*
 * Declares markup storage keyed by book id and chapter number: reads, single and batch inserts,
 * hard deletes, and a soft chapter delete, on top of SyncDao.
 */
package com.fenteria.markups;

import com.fenteria.db.SyncDao;

import java.util.List;

public interface MarkupDao extends SyncDao{
    void deleteByIds(List<String> ids);
    void deleteById(String id);
    void deleteUnsynced(String bookId, Integer chapterNo);
    List<Markup> getMarkups(String bookId, int chapterNo);
    void saveAll(List<Markup> markups);
    void deleteChapterMarkups(String bookId, int chapterNo);
    /**
     * shouldSync decides whether the stored row is flagged for syncing.
     */
    void save(Markup markup, boolean shouldSync);
    void markChapterDeleted(String bookId, int chapterNo);
}
