// Stand-in for the Banner library v1 (com.youth.banner), written for this project,
// with only the members the app calls.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Page transition classes for Banner.setBannerAnimation. */
public final class Transformer {
    /** Plain slide: no extra transform of the pages. */
    public static final Class<? extends ViewPager.PageTransformer> Default = Plain.class;

    private Transformer() {
    }

    private static class Plain implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
