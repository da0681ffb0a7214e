/*
 * Gives the picture-selector library Glide-backed image loading. Every override trims the URL,
 * shows bg_img_def while loading and on failure, center-crops, and loads into the given ImageView.
 * The long-image overloads leave the SubsamplingScaleImageView and the completion callback
 * untouched, so long images also go into the plain ImageView. Only loadAsGifImage decodes the
 * source as an animated GIF.
 */
package com.obnoria.module.conf

import android.content.Context
import android.widget.ImageView
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.obnoria.module.R

class MyImageEngine :ImageEngine{
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView
    ) {
        // GlideApp is the generated Glide entry point; with(context) ties the request to the
        // lifecycle behind that context.
        GlideApp
            .with(context)
            .load(url.trim())
            .placeholder(R.drawable.bg_img_def)
            .error(R.drawable.bg_img_def)
            .centerCrop()
            .into(imageView)
    }
    /**
     * Same request as the three-argument overload; longImageView and callback are not used.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        GlideApp
            .with(context)
            .load(url.trim())
            .placeholder(R.drawable.bg_img_def)
            .error(R.drawable.bg_img_def)
            .centerCrop()
            .into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {

        GlideApp
            .with(context)
            .load(url.trim())
            .placeholder(R.drawable.bg_img_def)
            .error(R.drawable.bg_img_def)
            .centerCrop()
            .into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        // asGif makes Glide decode an animated GIF, so a source that is not a GIF fails and shows
        // the error drawable.
        GlideApp.with(context).asGif().load(url.trim())
            .placeholder(R.drawable.bg_img_def).error(R.drawable.bg_img_def).centerCrop()
            .into(imageView)
    }

    /**
     * Grid thumbnails and folder covers use the same request as the preview overloads above.
     */
    override fun loadGridImage(
        context: Context,
        url: String,
        imageView: ImageView
    ) {
        GlideApp
            .with(context)
            .load(url.trim())
            .placeholder(R.drawable.bg_img_def)
            .error(R.drawable.bg_img_def)
            .centerCrop()
            .into(imageView)

    }

    override fun loadFolderImage(
        context: Context,
        url: String,
        imageView: ImageView
    ) {

        GlideApp
            .with(context)
            .load(url.trim())
            .placeholder(R.drawable.bg_img_def)
            .error(R.drawable.bg_img_def)
            .centerCrop()
            .into(imageView)
    }

}
