/*
 * Splits the notes screen into a view, implemented by NotesFragment, and a listener, implemented
 * by NotesPresenter. Positions passed between them index the presenter's current note list.
 */
package com.fenteria.notes;

import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.base.UiFeedback;

import java.util.List;

public interface NotesContract {

    interface NotesView extends UiFeedback.FeedbackSink {
        void setEmptyVisible(boolean visible);
        void showNotes(List<NoteItem> notes, int deletePosition);

        void showDeleteConfirm(String title, String message);

        void openBook(LocalBook libraryBook);
    }

    interface NotesListener {
        void onOpen(int position);
        void onDelete(int position);
        void onDeleteConfirmed();
        void load();
    }
}
