/*
 * Adapts the banner library's ImageLoader so each page is a RoundedImageView that the app's utils
 * ImageLoader fills. The constructor picks the behavior: isLocalImg treats each path as a resource
 * id, and type 1 turns on rounded corners of radius dp. The banner calls createImageView to build
 * the view, then displayImage to fill it center-cropped with a fallback drawable.
 */
package com.obnoria.module.conf

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.loader.ImageLoader
import com.obnoria.module.R

class BannerImageConf : ImageLoader {
    private var radius = 8f
    private var type:Int= 0
    private var isLocalImg = false
    constructor()
    constructor(isLocalImg:Boolean) {
        this.isLocalImg = isLocalImg
    }
    constructor(type:Int) {
        this.type = type
    }
    constructor(type:Int,radius:Float) {
        this.type = type
        this.radius = radius
    }
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        if (context==null)return
        imageView?.scaleType=ImageView.ScaleType.CENTER_CROP
        if (isLocalImg){
            // With isLocalImg the path must be an integer string such as "12"; any other text
            // makes toInt throw NumberFormatException.
            com.obnoria.module.utils.ImageLoader.showImage(context,path.toString().toInt(),imageView)
        }else{
            // Only this exact asset path gets the launcher icon as its fallback; every other path
            // falls back to no_banner.
            if (path.toString()=="file:////android_asset/welcome.jpg"){
                com.obnoria.module.utils.ImageLoader.showImage(context, path.toString().trim(), R.mipmap.ic_launcher_round,imageView)

            }else{
                com.obnoria.module.utils.ImageLoader.showImage(context, path.toString().trim(), R.drawable.no_banner,imageView)

            }
        }
    }
    override fun createImageView(context: Context): ImageView {
        return RoundedImageView(context).apply {
            layoutParams= LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
           // radius is in dp, so the default 8f becomes 8 times the screen density in pixels, e.g.
           // 24 px at density 3; any type other than 1 keeps square corners.
           if (type==1){
               cornerRadius=SizeUtils.dp2px(radius).toFloat()

           }else{
               cornerRadius=0f
           }
        }
    }
}
