// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this project,
// with only the members the app calls.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Sharing to WeChat/QQ is not available in this build: share() and open() report to the
 * UMShareListener (if one is set) that sharing is not available, through onError, right away.
 * No share board is shown, so the ShareBoardlistener is never called.
 */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withSubject(String subject) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    public void share() {
        reportUnavailable();
    }

    public void open() {
        reportUnavailable();
    }

    private void reportUnavailable() {
        if (callback != null) {
            callback.onError(platform, new UnsupportedOperationException(
                    "Sharing is not available here (Umeng share stand-in)"));
        }
    }
}
