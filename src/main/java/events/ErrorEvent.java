package events;

/**
 * Posted when a server call fails.
 */
public class ErrorEvent {

    private final Throwable error;

    public ErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
