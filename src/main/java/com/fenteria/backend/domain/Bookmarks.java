package com.fenteria.backend.domain;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The account's bookmarks as the server lists them.
 */
public class Bookmarks {
    private Collection<Bookmark> entries = new ArrayList<>();

    public Collection<Bookmark> getEntries() {
        return entries;
    }
}
