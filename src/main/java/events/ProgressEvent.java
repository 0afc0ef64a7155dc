package events;

/**
 * Shows or hides the progress display. When hiding, a non-empty message is shown to the user.
 */
public class ProgressEvent {

    private final boolean showing;
    private final String message;
    private final String title;

    public ProgressEvent(boolean showing, String message) {
        this(showing, message, null);
    }

    public ProgressEvent(boolean showing, String message, String title) {
        this.showing = showing;
        this.message = message;
        this.title = title;
    }

    public boolean isShowing() {
        return showing;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
