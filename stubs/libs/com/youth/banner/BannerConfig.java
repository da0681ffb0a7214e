// Stand-in for the Banner library v1 (com.youth.banner), written for this project,
// with only the members the app calls.
package com.youth.banner;

/** The style and indicator-place values that the app names; they carry the library's numbers. */
public final class BannerConfig {
    /** Style with a "current/total" number indicator. */
    public static final int NUM_INDICATOR = 2;
    /** Indicator at the right. */
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
