/*
 * Sets the contract between a book-reading screen and its presenter. The presenter loads data and
 * handles chapter changes, bookmarks, notes, markups, reviews, rating and purchase. It reports
 * back through View2 calls that show, render or remove those items on the page.
 */
package com.fenteria.book;

import com.fenteria.billing.BillingApi;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.markups.Markup;
import com.fenteria.notes.NotesVO;
import com.fenteria.reviews.BookReview;
import com.fenteria.ui.base.UiFeedback;

import java.util.List;

public interface BookContract {


    /**
     * Screen side of the contract, which also takes UI feedback as a FeedbackSink; single-item
     * calls such as showNote sit beside list calls such as showNotes and showMarkups.
     */
    interface View2 extends UiFeedback.FeedbackSink {

        void highlightText(String text);

        void showReviewState(BookReview bookReview, boolean isNew, boolean showRate);

        void showNote(NotesVO note);

        void renderNote(NotesVO note);

        void showMarkup(Markup markup);

        void removeMarkupsDelayed(int delay);

        void showNotes(List<NotesVO> allNotes);

        void showMarkups(List<Markup> allMarkups);

        void removeNoteFromPage(String noteId);

        void setDueLinesVisible(boolean show);

        void refreshScriptsLater();

        void closeBook();

        void hideBuyButton();
    }

    interface Presenter {

        void loadData();

        /**
         * Chapter numbers are boxed Integer throughout the presenter, so null can arrive and each
         * implementation has to handle it.
         */
        void onChapterChanged(Integer chapterNo);

        void deleteBookmark(BookmarkVO bookmark);

        void removeReview(BookReview bookReview, boolean ignored, int hintIndex);

        void postReview(BookReview bookReview, int hintIndex);

        void saveNote(NotesVO note);

        void syncNote(NotesVO note);


        /**
         * Marks are removed by id, or by their text when the page gives no id.
         */
        void addMarkup(String markData, String text, Integer chapterNo);

        void removeMarkup(String markupId, String text, Integer chapterNo);

        /**
         * A bookmark records its place as a chapter number, a float scroll percent and a child
         * index.
         */
        void addBookmark(String name, String productId, Integer chapterNo, float scrollPercent, int childIndex);

        void removeAllMarkups(Integer chapterNo);
        void onNoteClicked(String noteId);

        void rateBook();
        void buy(BillingApi billingApi, String productId);

        /**
         * Returns a boolean that a caller can check before calling rateBook.
         */
        boolean canRateBook();

        void deleteNote(String noteId);
    }


}
