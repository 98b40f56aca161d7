package com.telrono.skineditorcreatorminecraft;

/**
 * Holds only the key parts that EditorActivity's key builders append. Their text is not part of
 * this build, so both are empty.
 */
public class PreviewActivity {

    public static String keySuffixOne() {
        return "";
    }

    public static String keySuffixTwo() {
        return "";
    }
}
