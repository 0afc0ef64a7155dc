package events;

import com.fenteria.backend.domain.Account;

/**
 * Posted when the server has saved changes to the account.
 */
public class AccountUpdatedEvent {

    private final Account account;

    public AccountUpdatedEvent(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
