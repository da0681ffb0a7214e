// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), written for this project,
// with only the members the app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
