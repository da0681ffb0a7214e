/*
 * Routes a share-board pick to ShareDialog.shareWeb with an empty img string, so the link card
 * uses the url, title and content that showShare stored. A null media and any other platform are
 * ignored.
 */
package com.obnoria.module.custom

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

internal object ShareWebBoardListener : ShareBoardlistener {
    override fun onclick(platform: SnsPlatform?, media: SHARE_MEDIA?) {
        if (media != null) {
            when (media) {
                SHARE_MEDIA.WEIXIN -> ShareDialog.shareWeb(SHARE_MEDIA.WEIXIN,"")
                SHARE_MEDIA.WEIXIN_CIRCLE -> ShareDialog.shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE,"")
                SHARE_MEDIA.QQ -> ShareDialog.shareWeb(SHARE_MEDIA.QQ,"")
                SHARE_MEDIA.QZONE -> ShareDialog.shareWeb(SHARE_MEDIA.QZONE,"")
            }
        }
    }

}
