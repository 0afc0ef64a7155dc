/*
 * Holds the e-mail and password for one login attempt; afterRegistration starts false and is the
 * only field that can change after construction.
 */
package events;

/**
 * Asks for a login with the given e-mail and password.
 */
public class LoginRequestEvent {

    private final String email;
    private final String password;
    private boolean afterRegistration;

    public LoginRequestEvent(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setAfterRegistration(boolean afterRegistration) {
        this.afterRegistration = afterRegistration;
    }
}
