/*
 * Drives social sharing through the Umeng share SDK from one process-wide object. Each showShare
 * variant stores title, content, url, bitmap and activity in fields that share, shareText and
 * shareWeb read later. The typed showShare overloads share straight to one platform. The others
 * open a share board whose listener calls back into share, shareText or shareWeb once a platform
 * is picked. Because the fields are shared, a later call overwrites what an open board will use,
 * and fields the latest call does not set keep their old values.
 */
package com.obnoria.module.custom

import android.app.Activity
import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener
import com.obnoria.module.R

object ShareDialog {
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mUrl: String? = null
    private var mBitmap: Bitmap? = null
    private var mActivity: Activity? = null
    /**
     * Logs failures only; results, cancellations and starts are ignored.
     */
    private val umShareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {

        }
        override fun onCancel(platform: SHARE_MEDIA) {

        }
        override fun onStart(share_media: SHARE_MEDIA) {

        }
        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            LogUtils.e("分享出错${t}")
        }
    }
    private val shareBoardlistener: ShareBoardlistener = ShareImageBoardListener
    private val shareBoardTextlistener: ShareBoardlistener = ShareTextBoardListener
    private val shareBoardWeblistener: ShareBoardlistener = ShareWebBoardListener
    /**
     * type maps 2 to WEIXIN_CIRCLE, 3 to QQ and 4 to QZONE, and any other value, e.g. 0 or 1, to
     * WEIXIN; no board opens and the resource-id shareWeb runs at once.
     */
    fun showShare(activity: Activity, type: Int, title: String?, content: String?, img: Int?, url: String) {
        mTitle = title
        mContent = content
        mUrl = url
        mActivity = activity
        shareWeb(
            when (type) {
                2 -> SHARE_MEDIA.WEIXIN_CIRCLE
                3 -> SHARE_MEDIA.QQ
                4 -> SHARE_MEDIA.QZONE
                else -> SHARE_MEDIA.WEIXIN
            }, img
        )
    }
    /**
     * Same platform mapping, but the thumbnail comes from the img string and goes through the
     * string shareWeb overload.
     */
    fun showShare(activity: Activity, type: Int, title: String?, content: String?, img: String?, url: String) {
        mTitle = title
        mContent = content
        mUrl = url
        mActivity = activity
        shareWeb(
            when (type) {
                2 -> SHARE_MEDIA.WEIXIN_CIRCLE
                3 -> SHARE_MEDIA.QQ
                4 -> SHARE_MEDIA.QZONE
                else -> SHARE_MEDIA.WEIXIN
            }, img
        )
    }
    /**
     * Stores the link fields and opens a four-platform board; the picked platform reaches shareWeb
     * through ShareWebBoardListener.
     */
    fun showShare(activity: Activity, id: String?, title: String, content: String, url: String) {
        mTitle = title
        mContent = content
        mUrl = url
        mActivity = activity

        ShareAction(activity)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
            .setShareboardclickCallback(shareBoardWeblistener)
            .open()
    }
    /**
     * Only content and activity are set here; shareText reads nothing else.
     */
    fun showShareText(activity: Activity, content: String) {
        mContent = content
        mActivity = activity
        ShareAction(activity)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
            .setShareboardclickCallback(shareBoardTextlistener)
            .open()
    }
    /**
     * A null bitmap leaves share falling back to whatever mUrl an earlier link share stored.
     */
    fun showShare(activity: Activity, bitmap: Bitmap?) {
        mBitmap = bitmap
        mActivity = activity
        ShareAction(activity)
            .setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
            .setShareboardclickCallback(shareBoardlistener)
            .open()
    }
    /**
     * Sends two actions to the chosen platform: first the image with content as text, then content
     * as both text and subject.
     */
    internal fun share(share_media: SHARE_MEDIA) {
        val image: UMImage
        image = if (mBitmap != null) {
            UMImage(mActivity, mBitmap)
        } else {
            UMImage(mActivity, mUrl)
        }
        val action: ShareAction
        action = ShareAction(mActivity).setPlatform(share_media).setCallback(umShareListener).withText(mContent)
            .withMedia(image)
        action.share()
        ShareAction(mActivity).setPlatform(share_media).setCallback(umShareListener).withText(mContent)
            .withSubject(mContent).share()
    }
    internal fun shareText(share_media: SHARE_MEDIA) {
        ShareAction(mActivity).setPlatform(share_media).setCallback(umShareListener).withText(mContent)
            .withSubject(mContent).share()
    }
    /**
     * Builds a link card from mUrl with mTitle and mContent, using img as the thumbnail; both the
     * string showShare and the web board call it.
     */
    internal fun shareWeb(share_media: SHARE_MEDIA, img: String?) {
        val web = UMWeb(mUrl)
        web.title = mTitle//标题
        web.description = mContent//描述
        val image = UMImage(mActivity, img)
        web.setThumb(image) //缩略图
        ShareAction(mActivity)
            .setPlatform(share_media)
            .setCallback(umShareListener)
            .withText(mContent)
            .withMedia(web)
            .share()
    }
    /**
     * Variant for resource-id thumbnails; a null img falls back to ic_launcher_background.
     */
    private fun shareWeb(share_media: SHARE_MEDIA, img: Int?) {
        val web = UMWeb(mUrl)
        web.title = mTitle//标题
        web.description = mContent//描述
        val image = UMImage(mActivity, img ?: R.drawable.ic_launcher_background)
        web.setThumb(image) //缩略图
        ShareAction(mActivity)
            .setPlatform(share_media)
            .setCallback(umShareListener)
            .withText(mContent)
            .withMedia(web)
            .share()
    }
}
