/*
 * Handles image-grid actions described by OtherBean, where x picks the action and y is the image
 * index: 1 picks images, 2 previews them, 3 removes one. Picking needs every permission in
 * cameraPermiss, or else a camera permission request is started. An empty informationId makes the
 * picker replace the whole selection, including imgSelectMedia. Otherwise new picks are appended.
 * A removal ends with handler message 0 to redraw the grid.
 */
package com.obnoria.hyxad.activity.publish

import android.content.Intent
import android.text.TextUtils

import com.obnoria.module.activity.BaseActivityPermissionsDispatcher
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageSelector

import permissions.dispatcher.PermissionUtils

internal class OtherActionCallback(private val activity: ExactPublishActivity) : OnCallback<OtherBean> {


    override fun callback(t: OtherBean?) {

        /**
         * X  1----选择图片
         *    2----查看图片
         *    3----图片移除
         */
        if (t?.x == 1) {
            if (PermissionUtils.hasSelfPermissions(
                    activity,
                    *activity.cameraPermiss
                )
            ) {
                if (!TextUtils.isEmpty(activity.informationId)) {
                    // The append limit is what is left of nine. For example, 6 selected paths
                    // allow 3 more.
                    ImageSelector.selectImg(
                        activity,
                        9 - activity.imgSelectList.size,
                        AppendImagesCallback(
                            activity
                        )
                    )
                } else {
                    // Here the current imgSelectMedia is passed along with the full limit of nine,
                    // and ReplaceImagesCallback rebuilds the selection from the result.
                    ImageSelector.selectImg(
                        activity,
                        activity.imgSelectMedia,
                        9,
                        ReplaceImagesCallback(
                            activity
                        )
                    )
                }
            } else {
                BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(activity)
            }
        } else if (t?.x == 2) {
            // The preview gets the tapped index and all selected paths joined by
            // AppUtils.splitImg.
            activity.startActivity(
                Intent(activity, PreviewPicActivity::class.java)
                    .putExtra("index", t.y)
                    .putExtra(
                        "path",
                        AppUtils.splitImg(activity.imgSelectList)
                    )
            )
        } else if (t?.x == 3) {
            // imgSelectMedia is only trimmed in replace mode, when informationId is empty. A null
            // index removes item 0 from both lists.
            if (TextUtils.isEmpty(activity.informationId)) {
                activity.imgSelectMedia.removeAt(t.y?:0)
            }
            activity.imgSelectList.removeAt(t.y?:0)
            activity.handler.sendEmptyMessage(0)
        }
    }

}
