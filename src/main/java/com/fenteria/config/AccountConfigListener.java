package com.fenteria.config;

import com.fenteria.backend.domain.AccountConfig;

/**
 * Receives either the loaded account configuration or a failure message.
 */
public interface AccountConfigListener {
    void onAccountLoaded(AccountConfig accountConfig);

    void onFailure(String message);
}
