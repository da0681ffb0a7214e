/*
 * Bridges WebView JavaScript to a native image viewer: a page calls openImage with one image and a
 * list string, and each overload copies them into intent extras and starts PicPreviewActivity
 * through BaseApp.instance.
 */
package com.obnoria.module.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.obnoria.module.BaseApp
import com.obnoria.module.activity.PicPreviewActivity

class MJavascriptInterface(val context: Context, val imgs: Array<String>?) {

    @JavascriptInterface
    fun openImage(img: String, urls: String) {
        val intent = Intent(BaseApp.instance, PicPreviewActivity::class.java)
        val bundle = Bundle()
        bundle.putString("img", img)
        // urls is stored as one unsplit string under "imgs".
        bundle.putString("imgs", urls)
        intent.putExtras(bundle)
        // started from the application context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApp.instance.startActivity(intent)
    }

    @JavascriptInterface
    fun openImage(img: String, urls: String, position: Int) {
        val intent = Intent(BaseApp.instance, PicPreviewActivity::class.java)
        val bundle = Bundle()
        bundle.putString("img", img)
        bundle.putString("imgs", urls)
        // Only this overload adds "position"; on the receiving side Bundle.getInt returns 0 when
        // that key is absent.
        bundle.putInt("position",position)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApp.instance.startActivity(intent)
    }
}
