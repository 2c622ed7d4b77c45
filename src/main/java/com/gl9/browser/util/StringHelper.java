package com.gl9.browser.util;

public class StringHelper {

    /**
     * The text after the last "/", e.g. "x/y/logo.png" gives "logo.png".
     */
    public static String getLastPathComponent(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
