package events;

import java.util.List;

/**
 * Carries the product ids of local books that this account no longer owns.
 */
public class LoadingEvent {

    private final List<String> value;

    public LoadingEvent(List<String> value) {
        this.value = value;
    }

    public List<String> getValue() {
        return value;
    }
}
