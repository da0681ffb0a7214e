package com.obnoria.module.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.obnoria.module.R
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.conf.GlideApp
import com.obnoria.module.http.HttpUrl

/**
 * Every overload returns early when imageView is null. The video loaders take a non-null view
 * instead.
 */
object ImageLoader {
	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, file: String?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		if (file?.isNotEmpty() == true) {
			// Strings under FileUtils.path or FileUtils.root, or starting with "http" (so "https"
			// too), load as given. Anything else gets HttpUrl.IMAGE_URL in front, so "a.jpg"
			// becomes IMAGE_URL + "a.jpg". The test runs on the untrimmed string, so a leading
			// space sends a full URL to the prefixed branch.
			if (file.startsWith(FileUtils.path) || file.startsWith(FileUtils.root) || file.startsWith("http")) {
				GlideApp.with(context).load(file.trim()).placeholder(R.drawable.bg_img_def)
					.error(R.drawable.bg_img_def).centerCrop().into(imageView)
			} else {
				GlideApp.with(context).load(HttpUrl.IMAGE_URL + file.trim())
					.placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def)
					.centerCrop().into(imageView)
			}
		} else {
			// A null or empty path lands here with no placeholder or error drawable set, unlike
			// the other string overloads, so the view gets no default image.
			GlideApp.with(context).load(file?.trim())
				.centerCrop().into(imageView)
		}
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param imageView ImageView
	 */
	fun showImage2(context: Context, file: String?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		if (file?.isNotEmpty() == true) {
			// Routing is the same as in showImage, but without centerCrop, so the view's own
			// scaleType applies.
			if (file.startsWith(FileUtils.path) || file.startsWith(FileUtils.root) || file.startsWith("http")) {
				GlideApp.with(context).load(file.trim()).placeholder(R.drawable.bg_img_def)
					.error(R.drawable.bg_img_def).into(imageView)
			} else {
				GlideApp.with(context).load(HttpUrl.IMAGE_URL + file.trim())
					.placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def)
					.into(imageView)
			}
		} else {
			GlideApp.with(context).load(file?.trim()).placeholder(R.drawable.bg_img_def)
				.error(R.drawable.bg_img_def).into(imageView)
		}
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param imageView ImageView
	 */
	fun showImageUrl(context: Context, file: String?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		// The path is always prefixed, even a full URL. A null file becomes IMAGE_URL followed by
		// the text "null".
		GlideApp.with(context).load(HttpUrl.IMAGE_URL + file?.trim())
			.placeholder(R.drawable.bg_img_def)
			.error(R.drawable.bg_img_def).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param def Drawable
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, file: String?, def: Int, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		if (file?.isNotEmpty() == true) {
			if (file.startsWith(FileUtils.path) || file.startsWith(FileUtils.root) || file.startsWith("http")) {
				GlideApp.with(context).load(file.trim()).placeholder(def).error(def)
					.centerCrop().into(imageView)
			} else if (file.startsWith("file")) {
				GlideApp.with(context).load(file.trim()).placeholder(def).error(def)
					.centerCrop().into(imageView)
			} else {
				GlideApp.with(context).load(HttpUrl.IMAGE_URL + file.trim())
					.placeholder(def).error(def).centerCrop().into(imageView)
			}
		} else {
			GlideApp.with(context).load(file?.trim()).placeholder(def).error(def)
				.centerCrop().into(imageView)
		}
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param def Drawable
	 * @param imageView ImageView
	 */
	fun showImage2(context: Context, file: String?, def: Int, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		if (file?.isNotEmpty() == true) {
			if (file.startsWith(FileUtils.path) || file.startsWith(FileUtils.root) || file.startsWith("http")) {
				GlideApp.with(context).load(file.trim()).placeholder(def).error(def)
					.into(imageView)
			} else if (file.startsWith("file")) {
				GlideApp.with(context).load(file.trim()).placeholder(def).error(def)
					.into(imageView)
			} else {
				GlideApp.with(context).load(HttpUrl.IMAGE_URL + file.trim()).placeholder(def)
					.error(def).into(imageView)
			}
		} else {
			GlideApp.with(context).load(file?.trim()).placeholder(def).error(def)
				.into(imageView)
		}
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param file String?
	 * @param def Drawable
	 * @param error Drawable
	 * @param imageView ImageView
	 */
	fun showImage(
		context: Context,
		file: String?,
		def: Int,
		error: Int,
		imageView: ImageView?
	) {
		if (imageView == null) {
			return
		}
		if (file?.isNotEmpty() == true) {
			if (file.startsWith(FileUtils.path) || file.startsWith(FileUtils.root) || file.startsWith("http")) {
				// The placeholder is shown while loading and the error drawable on failure, so the
				// two can differ here.
				GlideApp.with(context).load(file.trim()).placeholder(def).error(error)
					.centerCrop().into(imageView)
			} else {
				GlideApp.with(context).load(HttpUrl.IMAGE_URL + file.trim())
					.placeholder(def).error(error).centerCrop().into(imageView)
			}
		} else {
			GlideApp.with(context).load(file?.trim()).placeholder(def).error(error)
				.centerCrop().into(imageView)
		}
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param resId Int
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, resId: Int?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(resId).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param resDrawable Drawable
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, resDrawable: Drawable?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(resDrawable).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param resId Int
	 * @param def Drawable
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, resId: Int?, def: Int, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(resId).placeholder(def).error(def).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param resId Int
	 * @param def Drawable
	 * @param error Drawable
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, resId: Int?, def: Int, error: Int, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(resId).placeholder(def).error(error).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param bitmap Bitmap
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, bitmap: Bitmap?, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(bitmap).into(imageView)
	}

	/**
	 * 加载图片文件
	 * @param context Context
	 * @param bitmap Bitmap
	 * @param def Drawable
	 * @param imageView ImageView
	 */
	fun showImage(context: Context, bitmap: Bitmap?, def: Int, imageView: ImageView?) {
		if (imageView == null) {
			return
		}
		GlideApp.with(context).load(bitmap).placeholder(def).error(def).into(imageView)
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param videoUrl String?
	 * @param imageView ImageView
	 */
	fun loadVideoImg(context: Context, videoUrl: String?, imageView: ImageView) {
		// frame is in microseconds, so 100000 takes the frame 0.1 s into the video. The options
		// are applied to this request only, not to the context's RequestManager.
		Glide.with(context)
			.asDrawable().apply(
				RequestOptions()
					.frame(100000)
					.centerCrop()
					.placeholder(R.drawable.bg_img_def)
					.error(R.drawable.bg_img_def)
			)
			.load(videoUrl)
			.into(imageView)
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param url String?
	 * @param imageView ImageView
	 */
	fun loadVideoImgUrl(context: Context, url: String?, imageView: ImageView) {
		// A url that does not start with "http" is prefixed. A null url becomes IMAGE_URL followed
		// by "null".
		if (url?.startsWith("http") == true) {
			Glide.with(context)
				.asDrawable().apply(
					RequestOptions()
						.frame(100000)
						.centerCrop()
						.placeholder(R.drawable.bg_img_def)
						.error(R.drawable.bg_img_def)
				)
				.load(url)
				.into(imageView)
		} else {
			Glide.with(context)
				.asDrawable().apply(
					RequestOptions()
						.frame(100000)
						.centerCrop()
						.placeholder(R.drawable.bg_img_def)
						.error(R.drawable.bg_img_def)
				)
				.load(HttpUrl.IMAGE_URL + url)
				.into(imageView)
		}
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param url String?
	 * @param imageView ImageView
	 */
	fun loadVideoImg2(context: Context, url: String?, imageView: ImageView) {
		// Routing is the same as in loadVideoImgUrl, but without centerCrop.
		if (url?.startsWith("http") == true) {
			Glide.with(context)
				.asDrawable().apply(
					RequestOptions()
						.frame(100000)
						.placeholder(R.drawable.bg_img_def)
						.error(R.drawable.bg_img_def)
				)
				.load(url)
				.into(imageView)
		} else {
			Glide.with(context)
				.asDrawable().apply(
					RequestOptions()
						.frame(100000)
						.placeholder(R.drawable.bg_img_def)
						.error(R.drawable.bg_img_def)
				)
				.load(HttpUrl.IMAGE_URL + url)
				.into(imageView)
		}
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param videoUrl String?
	 * @param imageView ImageView
	 */
	fun loadVideoImg(context: Context, videoUrl: String?, def: Int, imageView: ImageView) {
		// The url is always prefixed, so a full URL passed here also gets IMAGE_URL in front.
		Glide.with(context)
			.asDrawable().apply(
				RequestOptions()
					.frame(100000)
					.centerCrop()
					.placeholder(def)
					.error(def)
			)
			.load(HttpUrl.IMAGE_URL + videoUrl)
			.into(imageView)
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param resId Int
	 * @param imageView ImageView
	 */
	fun loadVideoImg(context: Context, resId: Int?, imageView: ImageView) {
		Glide.with(context)
			.asDrawable().apply(
				RequestOptions()
					.frame(100000)
					.centerCrop()
			)
			.load(resId)
			.into(imageView)
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param resId Int?
	 * @param def Int
	 * @param imageView ImageView
	 */
	fun loadVideoImg(context: Context, resId: Int?, def: Int, imageView: ImageView) {
		Glide.with(context)
			.asDrawable().apply(
				RequestOptions()
					.frame(100000)
					.centerCrop()
					.error(def)
					.placeholder(def)
			)
			.load(resId)
			.into(imageView)
	}

	/**
	 * 加载视频缩略图
	 * @param context Context
	 * @param videoUrl String?
	 * @param imageView ImageView
	 * @param onCallback OnCallback<BitmapDrawable>
	 */
	fun loadVideoImg(
		context: Context,
		videoUrl: String?,
		imageView: ImageView,
		onCallback: OnCallback<BitmapDrawable>
	) {
		val requestBuilder = Glide.with(context)
			.asDrawable().apply(
				RequestOptions()
					.frame(100000)
					.centerCrop()
			)
		// The listener belongs to this one request, so it hears only this video's frame.
		requestBuilder.listener(object : RequestListener<Drawable> {
			override fun onResourceReady(
				resource: Drawable?,
				model: Any?,
				target: Target<Drawable>?,
				dataSource: DataSource?,
				isFirstResource: Boolean
			): Boolean {
				// A video frame is decoded as a BitmapDrawable.
				onCallback.callback(resource as BitmapDrawable)
				// Returning false lets Glide still put the frame into imageView after the
				// callback.
				return false
			}

			override fun onLoadFailed(
				e: GlideException?,
				model: Any?,
				target: Target<Drawable>?,
				isFirstResource: Boolean
			): Boolean {
				// onCallback is not called on failure. Returning false leaves the error handling
				// to Glide.
				return false
			}
		})
		requestBuilder.load(videoUrl).into(imageView)
	}


}
