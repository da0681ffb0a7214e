// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), written for this project,
// with only the members the app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A view shown at the top of the layout while a refresh runs. */
public interface RefreshHeader {
    View getView();

    /** Receives the colours resolved from RefreshLayout.setPrimaryColorsId. */
    void setPrimaryColors(int... colors);
}
