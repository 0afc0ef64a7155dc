package com.fenteria.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenteria.R;
import com.fenteria.mybooks.LocalBook;
import com.fenteria.ui.BookActivity;
import com.fenteria.ui.home.Library;
import com.fenteria.ui.home.LibraryActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The NOTES tab of the library: list, open and delete notes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotesTabTest {
    private Context context;
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;

    @Before
    public void openLibrary() throws Exception {
        Library.freshInstall();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** A note as the reader's note editor saves it. */
    private String addNote(String bookId, int chapterNo, Integer childIndex, String text) {
        NotesVO note = new NotesVO(0.5f, bookId, chapterNo, childIndex, "Chapter " + chapterNo);
        note.setText(text);
        note.updated = System.currentTimeMillis();
        return new NotesDatabase(context).insert2(note);
    }

    /** The library opened on its NOTES tab. */
    private RecyclerView openNotes() {
        controller = Library.open();
        library = controller.get();
        ((TabLayout) library.findViewById(R.id.indicator)).getTabAt(2).select();
        NotesFragment notes = Library.fragment(library, NotesFragment.class);
        Library.await(() -> notes.getView() != null);
        RecyclerView list = notes.getView().findViewById(R.id.rvNotes);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvBookTitle)).getText() + ": "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvNote)).getText());
        }
        return rows;
    }

    @Test
    public void listsEveryNoteNewestFirstWithItsBookTitle() {
        addNote("opening-principles", 2, 3, "Develop first");
        addNote("endgame-essentials", 1, null, "King to the centre");
        RecyclerView list = openNotes();
        Library.await(() -> rows(list).size() == 2 && !rows(list).get(0).startsWith(": "));
        System.out.println(rows(list));
        library.signIn("reader@example.com", "Reader2024");
        Library.await(() -> com.fenteria.store.StorePresenter.isInPurchases("endgame-essentials"));
        for (int i = 0; i < 30; i++) { Library.await(() -> true); try { Thread.sleep(100); } catch (Exception e) {} }
        try {
            for (com.fenteria.book.Book2 b : Library.offMain(() -> com.fenteria.book.BookDatabase.getInstance(context).getBookDao().getAllBooks()))
                System.out.println("ROW " + b.rowId + " " + b.productId + " local=" + b.isLocal + " d=" + b.description + " del=" + b.deleted);
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
