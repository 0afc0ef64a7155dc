package events;

/**
 * A message for the user; an error message is shown longer.
 */
public class MessageEvent {

    private final String message;
    private final boolean error;

    public MessageEvent(String message) {
        this(message, false);
    }

    public MessageEvent(String message, boolean isError) {
        this.message = message;
        this.error = isError;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }
}
