/*
 * Adds the compressed images from a picker result to the activity's selected paths and asks its
 * handler to redraw the grid. Cancelling does nothing.
 */
package com.obnoria.hyxad.activity.publish

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

internal class AppendImagesCallback(private val activity: ExactPublishActivity) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {

    }

    override fun onResult(result: MutableList<LocalMedia>?) {
        if (!result.isNullOrEmpty()) {
            for (media: LocalMedia in result) {
                // Uncompressed items add no path, but each item still sends a redraw.
                if (media.isCompressed) {
                    activity.imgSelectList.add(media.compressPath)
                }
                activity.handler.sendEmptyMessage(0)
            }
        }
    }
}
