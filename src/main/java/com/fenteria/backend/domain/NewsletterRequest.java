package com.fenteria.backend.domain;

/**
 * Newsletter subscription; tag names the platform the request came from.
 */
public class NewsletterRequest {
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String tag;

    public enum TAG {
        ANDROID
    }

    public NewsletterRequest(String email, String firstName, String lastName, String tag) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.tag = tag;
    }
}
