package search;

/**
 * Carries the text typed in the library's search field.
 */
public class SearchEvent {

    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
