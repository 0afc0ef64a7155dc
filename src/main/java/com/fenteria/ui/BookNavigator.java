/*
 * Contract for opening a book at a depth with an action.
 */
package com.fenteria.ui;

public interface BookNavigator {


    void openBook(int depth, BookActivity.BookJsAction action);
}
