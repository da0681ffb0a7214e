/*
 * Sets the video cover from the compressed images of a picker result. Each one is shown in
 * imgCover and its path is logged. An empty result or a cancel leaves the cover as it was.
 */
package com.obnoria.hyxad.activity.publish

import com.blankj.utilcode.util.LogUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.hyxad.R
import com.obnoria.module.utils.ImageLoader

internal class VideoCoverResultCallback(private val activity: ExactPublishActivity) :
    OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {

    }

    override fun onResult(result: MutableList<LocalMedia>?) {
        if (!result.isNullOrEmpty()) {
            // The cover list is cleared only for a non-empty result. Uncompressed items add
            // nothing, so the list can end up empty.
            activity.videoCoverList.clear()
            for (media: LocalMedia in result) {
                if (media.isCompressed) {
                    activity.videoCoverList.add(media.compressPath ?: "")
                    ImageLoader.showImage(
                        activity,
                        if (media.compressPath != null) media.compressPath!! else "",
                        activity.findViewById(R.id.imgCover)
                    )

                    LogUtils.e("===选择的图片--" + media.compressPath)
                }
            }
        }
    }

}
