package events;

/**
 * Posted when a book has been downloaded and extracted. Not the analytics event of the same name.
 */
public class BookDownloadedEvent {

    private final String bookId;

    public BookDownloadedEvent(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
