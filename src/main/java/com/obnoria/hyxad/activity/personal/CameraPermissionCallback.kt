/*
 * Handles the result of a camera permission request for ExactPublishProblemActivity. When the
 * camera permission is granted, the activity's cameraType picks the action. A value of 0 shows
 * popupChooseCamera unless it is already showing. A value of 1 opens a single-image picker, and
 * the compressed pick replaces videoCoverList and is drawn into imgCover. Other permission
 * constants do nothing, and a denial only shows a short toast.
 */
package com.obnoria.hyxad.activity.personal

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.hyxad.R
import com.obnoria.module.callback.OnPermissionCallback
import com.obnoria.module.enumer.Constance
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.ImageSelector

class CameraPermissionCallback(private val owner: ExactPublishProblemActivity) : OnPermissionCallback {
    override fun success(constance: Constance) {
        when (constance) {
            Constance.PERMISSION_CAMERA -> {
                if (owner.cameraType == 0) {
                    // The !! means popupChooseCamera must already be set when cameraType is 0.
                    if (!owner.popupChooseCamera?.isShowing!!) {
                        owner.popupChooseCamera?.showPopupWindow()
                    }
                } else {
                    if (owner.cameraType == 1) {
                        ImageSelector.selectSingle(owner, object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                if (!result.isNullOrEmpty()) {
                                    // The list is cleared only when the picker returns something,
                                    // so a null or empty result keeps the previous cover.
                                    owner.videoCoverList.clear()
                                    result.forEach {
                                        // Uncompressed items are skipped, so after the clear the
                                        // list can end up empty.
                                        if (it.isCompressed) {
                                            owner.videoCoverList.add(it.compressPath ?: "")
                                            // A null compressPath is passed on as an empty string,
                                            // both to the list and to the image loader.
                                            ImageLoader.showImage(owner, it.compressPath ?: "", owner.findViewById(R.id.imgCover))
                                            LogUtils.e("===选择的图片--" + it.compressPath)
                                        }
                                    }
                                }
                            }

                            override fun onCancel() {

                            }

                        })
                    }
                }
            }
            else -> {}
        }
    }

    override fun fail() {
        ToastUtils.showShort("拒绝权限后不能使用相机")
    }
}
