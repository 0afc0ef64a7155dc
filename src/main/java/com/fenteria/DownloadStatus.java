/*
 * Result object passed from a download to its listener: the code and message come from
 * doInBackground, which adds the book and sample flag; the second constructor sets only rowId.
 */
package com.fenteria;

import com.fenteria.book.Book2;

public class DownloadStatus {
    public Book2 book;
    public boolean sample;
    public String message;
    public DownloadCode code;
    public long rowId;

    public DownloadStatus(String path, DownloadCode code) {
        this.message = path;
        this.code = code;
    }

    @Override
    public String toString() {
        return "DownloadStatus{" +
                "msgOrPath='" + message + '\'' +
                ", code=" + code +
                ", rowId=" + rowId +
                '}';
    }

    public DownloadStatus(long bookId) {
        rowId = bookId;
    }

    public enum DownloadCode {
        SUCCESS, FAILED
    }
}
