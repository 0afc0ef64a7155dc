/*
 * Gathers what a login returns into one mutable bean: the account, its config, the purchases, a
 * token and per-book configs. It has plain getters and setters and no validation. The setters
 * store list references as given, so later changes made through the caller's list show up through
 * the getters.
 */
package com.fenteria.backend.domain;

import java.util.List;

public class LoginResponse {
    private Account account;

    private AccountConfig accountConfig;
    private List<String> purchases;
    private String token;
    private List<UserBookConfig> userBookConfigs;

    public Account getAccount() {
        return account;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    public List<String> getPurchases() {
        return purchases;
    }

    public String getToken() {
        return token;
    }

    public List<UserBookConfig> getUserBookConfigs() {
        return userBookConfigs;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setAccountConfig(AccountConfig accountConfig) {
        this.accountConfig = accountConfig;
    }

    public void setPurchases(List<String> purchases) {
        this.purchases = purchases;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserBookConfigs(List<UserBookConfig> userBookConfigs) {
        this.userBookConfigs = userBookConfigs;
    }

    @Override
    public String toString() {
        // purchases is left out of this string, while the token is printed in full.
        return "LoginResponse{" +
                "account=" + account +
                ", token='" + token + '\'' +
                ", userBookConfigs=" + userBookConfigs +
                ", accountConfig=" + accountConfig +
                '}';
    }
}
