/*
 * Defines the two product type strings sent to Play Billing, inapp and subs, and a list of both.
 */
package com.fenteria.billing;

import java.util.Arrays;
import java.util.List;

public class ProductTypes {
    public static final String TYPE_INAPP = "inapp";
    public static final String TYPE_SUBS = "subs";
    public static final List<String> ALL_TYPES = Arrays.asList(TYPE_INAPP, TYPE_SUBS);
}
