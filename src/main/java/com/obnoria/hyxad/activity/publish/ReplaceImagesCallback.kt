/*
 * Replaces the picked images with a new picker result and keeps paths that are not under
 * FileUtils.root. It then redraws the grid through handler message 0.
 */
package com.obnoria.hyxad.activity.publish

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.module.utils.FileUtils

internal class ReplaceImagesCallback(private val activity: ExactPublishActivity) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {

    }

    override fun onResult(result: MutableList<LocalMedia>?) {
        if (!result.isNullOrEmpty()) {
            // Only paths starting with FileUtils.root are removed. The others stay ahead of the
            // new picks.
            val iterator = activity.imgSelectList.iterator()
            while (iterator.hasNext()) {
                val path = iterator.next()
                if (path.startsWith(FileUtils.root)) {
                    iterator.remove()
                }
            }
            // imgSelectMedia takes every result item, even uncompressed ones that add no path, so
            // it can hold more items than imgSelectList gains.
            activity.imgSelectMedia.clear()
            for (media: LocalMedia in result) {
                activity.imgSelectMedia.add(media)
                if (media.isCompressed) {
                    activity.imgSelectList.add(media.compressPath)
                }
                activity.handler.sendEmptyMessage(0)
            }
        }
    }

}
