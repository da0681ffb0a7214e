// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), written for this project,
// with only the members the app calls.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Builds the header of every SmartRefreshLayout created after it is installed. */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
