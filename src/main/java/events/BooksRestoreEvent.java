package events;

import java.util.List;

/**
 * Asks for the books of the given product ids to be restored, from the cloud purchases or from
 * the locally cached ones.
 */
public class BooksRestoreEvent {

    public enum Source {CLOUD, LOCAL}

    private final List<String> productIds;
    private final boolean oneTimeOnly;
    private final Source source;

    public BooksRestoreEvent(List<String> productIds, boolean oneTimeOnly, Source source) {
        this.productIds = productIds;
        this.oneTimeOnly = oneTimeOnly;
        this.source = source;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public boolean isOneTimeOnly() {
        return oneTimeOnly;
    }

    public Source getSource() {
        return source;
    }
}
