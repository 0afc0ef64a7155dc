package com.fenteria.util;

/** An icon IconDrawable can draw: a glyph of the system font. */
public interface IconSource {
    String getGlyph();
}
