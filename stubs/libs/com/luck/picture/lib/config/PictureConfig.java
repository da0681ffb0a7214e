// Stand-in for PictureSelector v2 (com.luck.picture.lib), written for this project,
// with only the members the app calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** selectionMode: one item. */
    public static final int SINGLE = 1;
    /** selectionMode: up to maxSelectNum items. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
