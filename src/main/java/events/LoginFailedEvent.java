/*
 * Holds the server's refusal message and the e-mail that was tried, both set once and only read
 * back.
 */
package events;

/**
 * Posted when the server refuses a login.
 */
public class LoginFailedEvent {

    private final String message;
    private final String email;

    public LoginFailedEvent(String message, String email) {
        this.message = message;
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }
}
