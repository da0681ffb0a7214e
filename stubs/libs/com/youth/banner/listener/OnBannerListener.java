// Stand-in for the Banner library v1 (com.youth.banner), written for this project,
// with only the members the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
