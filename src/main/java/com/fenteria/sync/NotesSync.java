/*
 * Keeps the local notes table and the server's notes in step. sync opens a NotesDatabase into
 * notesDao, queues a server delete for rows marked deleted and an upload for unsynced rows, then
 * imports the server's full note set when the account's last notes change time differs from the
 * one stored under NOTES_TIME_KEY. The delete and upload finish in Retrofit callbacks after sync
 * has returned, while the import runs inline through notesDao. Any exception inside sync is logged
 * and turns into false.
 */
package com.fenteria.sync;

import android.content.Context;
import android.util.Log;

import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.Note;
import com.fenteria.notes.NotesDao;
import com.fenteria.notes.NotesDatabase;
import com.fenteria.notes.NotesVO;
import com.fenteria.ui.BookController;
import com.fenteria.util.AppUtils;

import events.SyncEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotesSync extends SyncPreferences implements Syncer {
    private static final String LOG_TAG = "g";
    private static final String NOTES_TIME_KEY = "la_not_mo_tm";
    /**
     * Caps each of the two local reads per sync call, since sync reads each list once: with 120
     * unsynced notes, one call sends 50 and the other 70 stay unsynced until later calls.
     */
    private static final Integer BATCH_SIZE = 50;
    /**
     * Assigned at the start of every sync call; importServerNotes reads it, so it must run only
     * after sync has set it.
     */
    NotesDao notesDao;

    public NotesSync() {
    }


    /**
     * Copies a local note into the server model field by field; scrollPercent is cast to double
     * for topPercent, and noteId becomes the server id.
     */
    private Note toNote(NotesVO markup) {
        Note note = new Note();


        note.setNote(markup.getText());
        note.setBookId(markup.bookId);
        note.setChapter(markup.chapter);
        note.setId(markup.noteId);

        note.setChildIndex(markup.childIndex);
        note.setTopPercent((double) markup.scrollPercent);

        note.setChapterNo(markup.chapterNo);

        return note;
    }

    private List<Note> toNotesVOs(List<SyncData> unsyncedMarkups, Context rootView) {
        List<Note> notes = new ArrayList<>();
        for (SyncData smd : unsyncedMarkups) {
            NotesVO notesVO = (NotesVO) smd;
            // Overwrites scrollPercent on the row object itself with the pxToDp result before
            // toNote copies it, so the caller's list holds converted values afterwards.
            notesVO.scrollPercent = BookController.pxToDp(notesVO.scrollPercent, rootView);

            Note note = toNote(notesVO);
            notes.add(note);
        }


        return notes;
    }

    private void deleteNotesOnServer(List<SyncData> shallowDeletedData, final Context context) {
        final List<String> ids = collectNoteIds(shallowDeletedData);
        // The request is queued and this method returns at once. Local rows are removed only in
        // onResponse, and onFailure leaves them in place for the next sync. The answer may come
        // while sync still reads and writes through notesDao, so it opens its own DAO.
        ApiClient.purchaseSyncApi.deleteNotes(ids, BackendClient.accountState.getToken()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    new NotesDatabase(context).deleteByIds(ids);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

    }

    /**
     * Replaces the synced local notes with the server's set: each note becomes a NotesVO, with a
     * null chapterNo stored as 0 and topPercent, when present, rounded through
     * AppUtils.roundPercent. A null or empty server set leaves the table untouched, because
     * deleteSynced runs only when there is something to insert.
     */
    private void importServerNotes() {
        Set<Note> notes = BackendClient.fetchNotes();
        if (notes != null) {
            List<NotesVO> markupVOs = new ArrayList<>();

            for (Note note : notes) {
                Integer markupNo = note.getChapterNo();
                if (markupNo == null) {
                    markupNo = 0;
                }
                NotesVO markupVO = new NotesVO(markupNo, note.getBookId(), note.getId(),
                        note.getNote(), note.getChildIndex(), note.getChapter(), note.getUpdated());

                if (note.getTopPercent() != null) {
                    markupVO.scrollPercent = AppUtils.roundPercent(note.getTopPercent());
                }

                markupVOs.add(markupVO);
            }

            if (markupVOs.size() > 0) {
                notesDao.deleteSynced();
                notesDao.insertAll(markupVOs, false);
            }
        }
    }

    private List<String> collectNoteIds(List<SyncData> shallowDeletedData) {
        List<String> ids = new ArrayList<String>();
        for (SyncData smd : shallowDeletedData) {
            NotesVO notesVO = (NotesVO) smd;
            ids.add(notesVO.noteId);
        }
        return ids;
    }

    private void uploadNotes(final List<SyncData> unsyncedNotes, Context rootView) {
        final List<Note> notes = toNotesVOs(unsyncedNotes, rootView);

        // Rows are marked synced only after a successful response, using ids from the same list
        // that was sent; a failure leaves them unsynced for the next call.
        ApiClient.purchaseSyncApi.saveNotes(notes, BackendClient.accountState.getToken()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    List<String> ids = collectNoteIds(unsyncedNotes);
                    new NotesDatabase(rootView).markAllSynced(ids);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    @Override
    public boolean sync(Context rootView) {
        try {
            notesDao = new NotesDatabase(rootView);
            AccountConfig accountConfig = BackendClient.loadAccountConfig();

            List<SyncData> shallowDeletedData = notesDao.getDeleted(BATCH_SIZE);
            if (shallowDeletedData.size() > 0) {
                deleteNotesOnServer(shallowDeletedData, rootView);
            }

            List<SyncData> unsyncedNotes = notesDao.getUnsynced(BATCH_SIZE);
            if (unsyncedNotes.size() > 0) {
                uploadNotes(unsyncedNotes, rootView);
            }

            long syncedConfigTime = getPreferenceLong(rootView, NOTES_TIME_KEY);

            // Example: stored 1000 and server 1000 skip the import; server 1500 imports, stores
            // 1500 and posts SyncEvent, so later calls skip again until the server time changes. A
            // server time of 0 never imports.
            if (accountConfig.getLastNotesChangeTime() > 0 && accountConfig.getLastNotesChangeTime() != syncedConfigTime) {
                importServerNotes();
                putPreferenceLong(rootView, NOTES_TIME_KEY, accountConfig.getLastNotesChangeTime());
                EventBus.getDefault().post(new SyncEvent());
            }

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error syncing notes: " + e.getMessage(), e);
            return false;
        }
    }
}
