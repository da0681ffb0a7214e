/*
 * Opens the PictureSelector gallery with preset options and passes the picked media to the
 * caller's OnResultCallbackListener through forResult. Every entry point uses MyImageEngine for
 * thumbnails, the WeChat style, a camera tile, a three-column grid and a minimum of one item.
 * Compressed copies are written under FileUtils.path, the prefix that ImageLoader.showImage loads
 * as is instead of adding HttpUrl.IMAGE_URL. The methods differ in media type, single or multiple
 * mode, maximum count and whether an earlier selection is restored.
 */
package com.obnoria.module.utils

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.obnoria.module.conf.MyImageEngine

import java.util.ArrayList

object ImageSelector {
	/**
	 * 支持传入已选图片
	 * @param activity Activity
	 * @param onCallback
	 */
	fun select(
		activity: Activity,
		list: List<LocalMedia>,
		onCallback: OnResultCallbackListener<LocalMedia>
	) {
		// Images and videos can both be picked, up to nine items in all. The list passed in shows
		// as already selected, so its items count toward the nine. Picked and recorded videos are
		// both limited to 60 seconds, and the compression threshold is 200 KB.
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofAll())
			.loadImageEngine(MyImageEngine())
			.selectionMode(PictureConfig.MULTIPLE)
			.isWeChatStyle(true)
			.isCamera(true)
			.maxSelectNum(9)
			.selectionMedia(list)
			.minSelectNum(1)
			.videoMaxSecond(60)
			.imageSpanCount(3)
			.recordVideoSecond(60)
			.previewVideo(true)
			.compress(true)
			.minimumCompressSize(200) //kb
			.synOrAsy(true)
			.compressSavePath(FileUtils.path)
			.isWithVideoImage(false)
			.forResult(onCallback)
	}

	/**
	 * 单选图片
	 * @param activity Activity
	 * @param onCallback OnResultCallbackListener<LocalMedia>
	 */
	fun selectSingle(
		activity: Activity,
		onCallback: OnResultCallbackListener<LocalMedia>
	) {
		// With SINGLE mode and isSingleDirectReturn, tapping one image returns it at once, with no
		// confirm step.
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofImage())
			.loadImageEngine(MyImageEngine())
			.selectionMode(PictureConfig.SINGLE)
			.isSingleDirectReturn(true)
			.isWeChatStyle(true)
			.isCamera(true)
			.maxSelectNum(1)
			.minSelectNum(1)
			.imageSpanCount(3)
			.compress(true)
			.minimumCompressSize(200) //kb
			.synOrAsy(true)
			.compressSavePath(FileUtils.path)
			.forResult(onCallback)
	}

	/**
	 * 选择图片
	 * @param activity Activity
	 * @param selectList 不加入已选图片传入空List
	 * @param max Int
	 * @param onCallback OnResultCallbackListener<LocalMedia>
	 */
	fun selectImg(
		activity: AppCompatActivity,
		selectList: ArrayList<LocalMedia>,
		max: Int,
		onCallback: OnResultCallbackListener<LocalMedia>
	) {
		// selectList restores an earlier selection, and its items count toward max.
		// previewImage(false) turns off the full-screen image preview.
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofImage())
			.loadImageEngine(MyImageEngine())
			.selectionMode(PictureConfig.MULTIPLE)
			.selectionMedia(selectList)
			.isWeChatStyle(true)
			.isCamera(true)
			.maxSelectNum(max)
			.minSelectNum(1)
			.imageSpanCount(3)
			.compress(true)
			.minimumCompressSize(200) //kb
			.previewImage(false)
			.synOrAsy(true)
			.compressSavePath(FileUtils.path)
			.forResult(onCallback)
	}

	/**
	 * Uses the same options as the overload above, but starts with no earlier selection.
	 */
	fun selectImg(
		activity: AppCompatActivity,
		max: Int,
		onCallback: OnResultCallbackListener<LocalMedia>
	) {
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofImage())
			.loadImageEngine(MyImageEngine())
			.selectionMode(PictureConfig.MULTIPLE)
			.isWeChatStyle(true)
			.isCamera(true)
			.maxSelectNum(max)
			.minSelectNum(1)
			.imageSpanCount(3)
			.compress(true)
			.minimumCompressSize(200) //kb
			.previewImage(false)
			.synOrAsy(true)
			.compressSavePath(FileUtils.path)
			.forResult(onCallback)
	}

	/**
	 * 单选视频
	 * @param activity AppCompatActivity
	 * @param selectList ArrayList<LocalMedia>
	 * @param onCallback OnResultCallbackListener<LocalMedia>
	 */
	fun selectVideo(
		activity: AppCompatActivity,
		selectList: ArrayList<LocalMedia>,
		onCallback: OnResultCallbackListener<LocalMedia>
	) {
		// Picks exactly one video, which is returned on tap. selectList marks an earlier pick as
		// selected.
		PictureSelector.create(activity)
			.openGallery(PictureMimeType.ofVideo())
			.loadImageEngine(MyImageEngine())
			.selectionMode(PictureConfig.SINGLE)
			.isWeChatStyle(true)
			.isCamera(true)
			.selectionMedia(selectList)
			.isSingleDirectReturn(true)
			.minVideoSelectNum(1)
			.maxVideoSelectNum(1)
			.videoMaxSecond(60)
			.imageSpanCount(3)
			.recordVideoSecond(60)
			.previewVideo(false)
			.compress(true)
			.minimumCompressSize(200) //kb
			.synOrAsy(true)
			.compressSavePath(FileUtils.path)
			.isWithVideoImage(false)
			.forResult(onCallback)
	}


}
