package com.fenteria.book;

import com.fenteria.billing.BillingApi;
import com.fenteria.bookmarks.BookmarkVO;
import com.fenteria.markups.Markup;
import com.fenteria.notes.NotesVO;
import com.fenteria.reviews.BookReview;
import com.fenteria.ui.base.UiFeedback;

import java.util.List;

public interface BookContract {


    interface View2 extends UiFeedback.FeedbackSink {

        void showHtml(String html);

        void showReviewDialog(BookReview bookReview, boolean isAdmin, boolean isForCrash);

        void showNoteDetails(NotesVO note);

        void showNoteDialog(NotesVO note);

        void showMarkup(Markup markup);

        void showLastChapterRead(int lastChapterRead);

        void showNotes(List<NotesVO> allNotes);

        void showMarkups(List<Markup> allMarkups);

        void showTitle(String title);

        void setProgressVisible(boolean isVisible);

        void refreshView();

        void closeView();

        void refreshMenu();
    }

    interface Presenter {

        void loadBook(String productId);

        /**
         * Chapter numbers are boxed Integer throughout the presenter, so null can arrive and each
         * implementation has to handle it. showLastChapterRead, by contrast, takes a plain int.
         */
        void loadMarkups(Integer chapterNo);

        void saveBookmark(BookmarkVO bookmark);

        void submitReview(BookReview bookReview, boolean isAdmin, int offset);

        void updateReview(BookReview bookReview, int offset);

        void saveNote(NotesVO note);

        void loadNotes();


        /**
         * The chapter callbacks take both bookId and productId, and implementations must not
         * assume the two are equal.
         */
        void onChapterOpened(String bookId, String productId, Integer chapterNo);

        void onChapterClosed(String bookId, String productId, Integer chapterNo);

        void saveReadingPosition(String bookId, String productId, Integer chapterNo, float yPosPer, int childCount);

        void restoreChapter(Integer chapterNo);
        void loadReview(String productId);

        void syncProgress();
        void purchase(BillingApi billingApi, String productId);

        boolean isPurchased();

        void deleteNote(NotesVO note);
    }


}
