package com.fenteria.backend.domain;

import java.util.List;

/**
 * The session held in memory: account, session token, account config, purchases, this device and
 * the user's book configs. Not sent to the server.
 */
public class AccountState {
    private Account account;
    private String token;
    private AccountConfig accountConfig;
    private List<Purchase> purchases;
    private Device device;
    private List<UserBookConfig> userBookConfigs;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    public void setAccountConfig(AccountConfig accountConfig) {
        this.accountConfig = accountConfig;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setUserBookConfigs(List<UserBookConfig> userBookConfigs) {
        this.userBookConfigs = userBookConfigs;
    }

    /**
     * The config of the book with this product id, ignoring case; null when there is none.
     */
    public UserBookConfig getBookConfig(String sku) {
        if (userBookConfigs != null) {
            for (UserBookConfig config : userBookConfigs) {
                if (sku.equalsIgnoreCase(config.getBookId())) {
                    return config;
                }
            }
        }
        return null;
    }
}
