package events;

import com.fenteria.backend.domain.Account;

/**
 * Posted when the server has created an account. The password travels with it so the new
 * account can be signed in at once.
 */
public class AccountRegisteredEvent {

    private final Account account;
    private final String password;

    public AccountRegisteredEvent(Account account, String password) {
        this.account = account;
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
