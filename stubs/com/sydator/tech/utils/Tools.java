package com.sydator.tech.utils;

/** Stand-in for the host app's helpers. */
public class Tools {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
