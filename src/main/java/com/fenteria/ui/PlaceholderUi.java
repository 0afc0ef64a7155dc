/*
 * Declares an empty final class with no members.
 */
package com.fenteria.ui;

public final class PlaceholderUi {
}
