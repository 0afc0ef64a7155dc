/*
 * Callback contract that delivers either a loaded account configuration or an error message.
 */
package com.fenteria.config;

import com.fenteria.backend.domain.AccountConfig;

public interface AccountConfigListener {
    void onConfigLoaded(AccountConfig accountConfig);

    void onConfigError(String message);
}
