/*
 * Empty final class with no fields or methods, so it carries no behavior.
 */
package com.fenteria.ui.home;

public final class HomePlaceholder {

}
