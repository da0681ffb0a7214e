// Stand-in for the Banner library v1 (com.youth.banner), written for this project,
// with only the members the app calls.
package com.youth.banner;

/**
 * The app passes these and the plain numbers 2 and 7 interchangeably to setBannerStyle and
 * setIndicatorGravity, so the constants carry those values.
 */
public final class BannerConfig {
    /** Style with a "current/total" number indicator. */
    public static final int NUM_INDICATOR = 2;
    /** Indicator at the right. */
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
