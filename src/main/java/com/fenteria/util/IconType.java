/*
 * A fixed set of icons, each constant carrying the glyph string that getGlyph hands to
 * IconDrawable.
 */
package com.fenteria.util;

public enum IconType implements IconSource {
    USER("\uD83D\uDC64"),
    ENVELOPE("\u2709"),
    KEY("\uD83D\uDD11"),
    MOBILE_PHONE("\uD83D\uDCF1"),
    INFO_SIGN("\u2139"),
    PLUS_SQUARE("\u229E"),
    MINUS_SQUARE("\u229F"),
    EDIT("\u270E");

    private final String glyph;

    IconType(String glyph) {
        this.glyph = glyph;
    }

    @Override
    public String getGlyph() {
        return glyph;
    }
}
