package com.fenteria.util;

public class BitMasks {

    /** The mask with the bit flipped. */
    public static int toggle(int bit, int mask) {
        return mask ^ bit;
    }
}
