package com.fenteria.backend.domain;

import java.util.List;

/**
 * The marks the server holds for one chapter.
 */
public class ChapterMarkups {
    private List<Markup> markups;

    public List<Markup> getMarkups() {
        return markups;
    }
}
