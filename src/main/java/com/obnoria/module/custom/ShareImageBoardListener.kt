/*
 * Routes a pick on the image share board to ShareDialog.share for WEIXIN, WEIXIN_CIRCLE, QQ or
 * QZONE. A null media or any other platform does nothing, and the platform argument is ignored.
 */
package com.obnoria.module.custom

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

internal object ShareImageBoardListener : ShareBoardlistener {
    override fun onclick(platform: SnsPlatform?, media: SHARE_MEDIA?) {
        if (media != null) {
            when (media) {
                SHARE_MEDIA.WEIXIN -> ShareDialog.share(SHARE_MEDIA.WEIXIN)
                SHARE_MEDIA.WEIXIN_CIRCLE -> ShareDialog.share(SHARE_MEDIA.WEIXIN_CIRCLE)
                SHARE_MEDIA.QQ -> ShareDialog.share(SHARE_MEDIA.QQ)
                SHARE_MEDIA.QZONE -> ShareDialog.share(SHARE_MEDIA.QZONE)
            }
        }
    }

}
