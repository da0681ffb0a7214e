/*
 * Handles taps on the publish screen's image grid, choosing the action by the x field of an
 * OtherBean: 1 picks images, 2 previews them and 3 deletes one. It works on two lists owned by
 * ExactPublishProblemActivity. imgSelectList holds the image paths shown on screen. imgSelectMedia
 * holds the picker's own selection. After each change it sends message 0 to the activity's handler
 * so the grid is redrawn. Picking needs every camera permission first; without them it only starts
 * the permission request.
 */
package com.obnoria.hyxad.activity.personal

import android.content.Intent
import android.text.TextUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.module.activity.BaseActivityPermissionsDispatcher
import com.obnoria.module.activity.PreviewPicActivity
import com.obnoria.module.bean.OtherBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.ImageSelector
import permissions.dispatcher.PermissionUtils
import java.io.Serializable

class ImageSelectCallback(private val owner: ExactPublishProblemActivity) : OnCallback<OtherBean> {
    override fun callback(t: OtherBean?) {
        // A null bean or any x other than 1, 2 or 3 does nothing.
        when (t?.x) {
            1 -> {
                if (PermissionUtils.hasSelfPermissions(owner, *owner.cameraPermiss)) {
                    // With detailId set, only the free slots are offered and picks are appended, e.g.
                    // 4 images already present allows 5 more; otherwise the picker reopens on
                    // imgSelectMedia with the full cap of 9.
                    if (!TextUtils.isEmpty(owner.detailId)) {
                        ImageSelector.selectImg(owner, 9 - owner.imgSelectList.size, object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                result?.run {
                                    if (result.isNotEmpty()) {
                                        result.forEach {
                                            if (it.isCompressed) {
                                                // Only compressed picks get a path, but the refresh
                                                // below runs for every item.
                                                owner.imgSelectList.add(it.compressPath)
                                            }
                                            // One refresh message is sent per picked item rather
                                            // than per batch, so picking 3 images sends 3
                                            // messages.
                                            owner.handler.sendEmptyMessage(0)
                                        }
                                    }
                                }
                            }

                            override fun onCancel() {

                            }
                        })
                    } else {
                        // imgSelectMedia is passed in as the earlier selection so the picker
                        // reopens with it, and the result then replaces it entirely.
                        ImageSelector.selectImg(owner, owner.imgSelectMedia, 9, object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: MutableList<LocalMedia>?) {
                                result?.run {
                                    if (result.isNotEmpty()) {
                                        owner.imgSelectMedia.clear()
                                        // Paths under FileUtils.root are dropped because the new
                                        // picker result supplies them again. Entries that do not
                                        // start with that root stay in place ahead of the new
                                        // picks.
                                        val iterator = owner.imgSelectList.iterator()
                                        while (iterator.hasNext()) {
                                            val next = iterator.next()
                                            if (next.startsWith(FileUtils.root)) {
                                                iterator.remove()
                                            }
                                        }
                                        result.forEach {
                                            owner.imgSelectMedia.add(it)
                                            if (it.isCompressed) {
                                                owner.imgSelectList.add(it.compressPath)
                                            }
                                            owner.handler.sendEmptyMessage(0)
                                        }
                                    }
                                }
                            }

                            override fun onCancel() {

                            }
                        })
                    }
                } else {
                    // When any camera permission is missing, only the permission request is made
                    // and no picker opens.
                    BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(owner)
                }
            }
            2 -> {
                // The tapped position y goes in as "index", and the whole imgSelectList, joined by
                // AppUtils.splitImg, goes in as "path".
                owner.startActivity(Intent(owner, PreviewPicActivity::class.java).putExtra("index", t?.y as Serializable?)
                        .putExtra("path", AppUtils.splitImg(owner.imgSelectList)))
            }
            3 -> {
                if (TextUtils.isEmpty(owner.detailId)) {
                    // imgSelectMedia is only kept when detailId is empty, so only then is it removed
                    // in step with imgSelectList. A null y removes index 0.
                    owner.imgSelectMedia.removeAt(t?.y ?: 0)
                }
                // y must be a valid index into imgSelectList, and also into imgSelectMedia when
                // detailId is empty, or removeAt throws.
                owner.imgSelectList.removeAt(t?.y ?: 0)
                // Message 0 redraws the grid so the deletion shows.
                owner.handler.sendEmptyMessage(0)
            }
        }
    }
}
