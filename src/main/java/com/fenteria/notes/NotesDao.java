/*
 * Declares storage operations for notes on top of SyncDao. insert returns the id it assigned.
 * loadAll runs on the supplied executor and hands its results to a callback instead of returning
 * them.
 */
package com.fenteria.notes;

import com.fenteria.db.SyncDao;

import java.util.List;
import java.util.concurrent.Executor;

public interface NotesDao extends SyncDao {
    void update(NotesVO notesVO);

    List<NotesVO> getByBook(String bookId);

    String insert(NotesVO notesVO);

    void loadAll(Executor executor, NotesDatabase.NotesCallback notesCallback);

    void insertAll(List<NotesVO> dataList, boolean isShouldSync);

    void deleteById(String id);

    public void deleteByChapter(String bookId, int chapterNo);

    public List<NotesVO> getByChapter(String book_id, int chapterNo, String chapter);

    public void deleteByIds(List<String> ids);

    void markDeleted2(String noteId);
}
