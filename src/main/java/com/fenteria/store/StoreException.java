/*
 * Checked exception carrying only a message; the purchase code records it to the crash reporter
 * when billing fails.
 */
package com.fenteria.store;

public class StoreException extends Exception {
    public StoreException(String message) {
        super(message);
    }
}
