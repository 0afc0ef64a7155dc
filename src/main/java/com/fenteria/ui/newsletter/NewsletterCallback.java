package com.fenteria.ui.newsletter;

/**
 * Result of a newsletter subscription request.
 */
public interface NewsletterCallback {
    void onSubscribed();

    void onError();
}
