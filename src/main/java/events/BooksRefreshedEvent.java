package events;

import com.fenteria.backend.domain.Purchase;

import java.util.List;

/**
 * Posted when the account's purchases have been loaded from the server.
 */
public class BooksRefreshedEvent {

    private final List<Purchase> purchases;
    public final boolean showDialog;

    public BooksRefreshedEvent(List<Purchase> purchases, boolean showDialog) {
        this.purchases = purchases;
        this.showDialog = showDialog;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
