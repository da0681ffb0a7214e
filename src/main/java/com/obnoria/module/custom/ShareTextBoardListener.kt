/*
 * Routes a share-board pick to ShareDialog.shareText, which sends the stored content as text and
 * subject. Only the four board platforms are handled, and a null media is dropped.
 */
package com.obnoria.module.custom

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

internal object ShareTextBoardListener : ShareBoardlistener {
    override fun onclick(platform: SnsPlatform?, media: SHARE_MEDIA?) {
        if (media != null) {
            when (media) {
                SHARE_MEDIA.WEIXIN -> ShareDialog.shareText(SHARE_MEDIA.WEIXIN)
                SHARE_MEDIA.WEIXIN_CIRCLE -> ShareDialog.shareText(SHARE_MEDIA.WEIXIN_CIRCLE)
                SHARE_MEDIA.QQ -> ShareDialog.shareText(SHARE_MEDIA.QQ)
                SHARE_MEDIA.QZONE -> ShareDialog.shareText(SHARE_MEDIA.QZONE)
            }
        }
    }

}
