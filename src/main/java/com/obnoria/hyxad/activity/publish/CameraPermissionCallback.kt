/*
 * Acts once the camera permission is granted, using the activity's cameraType: 0 shows the
 * camera-choice popup, 1 opens a single-image picker for the video cover, and other values do
 * nothing. A denial shows a toast.
 */
package com.obnoria.hyxad.activity.publish

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.module.callback.OnPermissionCallback
import com.obnoria.module.enumer.Constance
import com.obnoria.module.utils.ImageSelector

internal class CameraPermissionCallback(private val activity: ExactPublishActivity) : OnPermissionCallback {
    override fun success(constance: Constance) {
        when (constance) {
            Constance.PERMISSION_CAMERA -> {
                if (activity.cameraType == 0) {
                    // A null popup gives a null isShowing, which throws NullPointerException. A
                    // popup already on screen is left alone.
                    if (activity.popupChooseCamera?.isShowing != null) {
                        if (!activity.popupChooseCamera?.isShowing!!) {
                            activity.popupChooseCamera?.showPopupWindow()
                        }
                    } else {
                        throw NullPointerException()
                    }

                } else if (activity.cameraType == 1) {
                    ImageSelector.selectSingle(activity, VideoCoverResultCallback(activity))
                } else {

                }
            }
            else -> {}
        }
    }

    override fun fail() {
        ToastUtils.showShort("拒绝权限后不能使用相机")
    }
}
