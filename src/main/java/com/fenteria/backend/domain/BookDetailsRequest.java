package com.fenteria.backend.domain;

/**
 * Asks for a book's zip url and password. credentials holds the account e-mail or a Play
 * purchase token.
 */
public class BookDetailsRequest {
    private String bookId;
    private String credentials;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
