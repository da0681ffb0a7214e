/*
 * Configures CusWebview settings, then loads either a URL or an HTML fragment wrapped in a fixed
 * page template. optionHtmlWebView and optionUrlWebView wrap content with image CSS and a font
 * size. loadUrl only opens a URL. The webViewLoad overloads choose between loadUrl and a template
 * from getHtmlData or getHtmlData2, based on the string's prefix. The two overloads without
 * Context also register MJavascriptInterface as window.imagelistener and install MyWebViewClient.
 * Its page callbacks run the script from addImageClickListener, which sends each image click to
 * that interface. Every setting is written onto the passed view and stays there for later loads.
 */
package com.obnoria.module.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obnoria.module.BaseApp
import com.obnoria.module.custom.CusWebview

object WebViewUtils {

    fun optionHtmlWebView(
        content: String?,
        webView: CusWebview
    ) {
        // Both null and "" become the placeholder paragraph. A string of only spaces is not empty,
        // so it passes through unchanged and shows a blank page.
        val content1 = content?.let {
            if (it == "") {
                "<p>暂无详情</p>"
            } else
                content
        } ?: run {
            "<p>暂无详情</p>"
        }


        //设置自适应屏幕
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = "UTF-8"

        // "auto !important" overrides width and height attributes written in the content, so
        // images show at their natural size, not at fixed sizes.
        val head = "<head>" +
                "<style>" +
                "img{width:" +
                "auto" +
                "!important;height:auto !important;}" +
                "</style>" +
                "</head>"
        // A null base URL makes the page load as about:blank, so relative links and image paths in
        // content do not resolve against any site.
        webView.loadDataWithBaseURL(
            null, "<html>" + head + "<div style='margin-top:20px;font-size:12px'>" + content1 + "</div>" + "</html>",
            "text/html",
            "UTF-8", null
        )

    }

    /**
     * Unlike optionHtmlWebView, content is used without a null or empty check. Images are
     * stretched to the full width, and url becomes the base URL, so a relative src such as "a.png"
     * resolves against it.
     */
    fun optionUrlWebView(
        content: String,
        webView: CusWebview, url: String
    ) {
        //设置自适应屏幕
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = "UTF-8"

        val head = "<head>" +
                "<style>" +
                "img{width:" +
                "100%" +
                "!important;height:auto !important;}" +
                "</style>" +
                "</head>"
        webView.loadDataWithBaseURL(
            url, "<html>" + head + "<div style='margin-top:20px;font-size:15px'>" + content + "</div>" + "</html>",
            "text/html",
            "UTF-8", null
        )

    }


    fun loadUrl(
        webView: CusWebview,
        url: String
    ) {
        val webSettings: WebSettings = webView.getSettings()
        // The mixed-content setter exists only from API 21. Compatibility mode lets some http
        // subresources load inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        webSettings.pluginState = WebSettings.PluginState.ON
        //允许js代码
        webSettings.javaScriptEnabled = true

        // The two lines below are set again further down, and those later assignments win: the
        // page ends up with a wide viewport and loads zoomed out to fit it.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = false
        //设置自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadsImagesAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        //支持通过JS打开新窗口
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式
        //允许webview对文件的操作
        webSettings.allowFileAccess = true
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)

        // The initial scale is given in percent, so 25 starts the page at a quarter of its size.
        webView.setInitialScale(25)

        webView.loadUrl(url)
    }


    /**
     * textColor is placed into the body style as given, so "#333333" becomes color:#333333. The
     * viewport meta turns off user scaling, and every image is forced to the full page width.
     */
    private fun getHtmlData2(
        bodyHTML: String,
        textColor: String
    ): String {
        return "<html> <head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}</style></head> <body style=\"margin: 0; padding: 15;font-size:14px;color:$textColor; word-wrap:break-word; word-break:break-all;\">$bodyHTML</body></html>"
    }

    /**
     * 加载富文本
     *
     * @param bodyHTML 网络链接或者本地地址 传递字符串调用
     */
    fun webViewLoad(
        bodyHTML: String,
        webView: CusWebview
    ) {
        // A new one-element array is made on each call and handed, together with the application
        // instance, to the interface registered below.
        val imageUrl = arrayOf("")

        webView.isScrollContainer = false
        webView.isScrollbarFadingEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        //设置自适应屏幕，两者合用
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //禁止缩放
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        // Appends to the view's current user agent, so each call adds another suffix: calling
        // twice on one view gives ".../qssd/qssd".
        webSettings.userAgentString = webSettings.userAgentString + "/qssd";
        webSettings.domStorageEnabled = true
        //file页面的脚本不能读取其他本地文件
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(false)
        // Registered before the load below, so the page being loaded can reach it as
        // window.imagelistener, which the click script calls. Registering under the same name
        // again replaces the earlier object.
        webView.addJavascriptInterface(
            MJavascriptInterface(BaseApp.getInstance(), imageUrl),
            "imagelistener"
        )
        // Without this client, no click handlers are attached to images.
        webView.webViewClient = MyWebViewClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android5.0以上 https页面不加载http内容
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Strings starting with "http" (this covers https) or "file" are opened as URLs. Anything
        // else, such as "<p>text</p>", is treated as body HTML and wrapped by getHtmlData.
        if (bodyHTML.startsWith("http") || bodyHTML.startsWith("file")) {
            webView.loadUrl(bodyHTML)
        } else {
            webView.loadDataWithBaseURL("", getHtmlData(bodyHTML), "text/html", "UTF-8", "")
        }
    }


    /**
     * 加载富文本
     *
     * @param bodyHTML 网络链接或者本地地址 传递字符串调用
     */
    fun webViewLoad(
        bodyHTML: String,
        webView: CusWebview,
        textColor: String
    ) {

        // Same as the overload above, except that the inline HTML path uses getHtmlData2 to apply
        // textColor to the body text.
        val imageUrl = arrayOf("")
        webView.isScrollContainer = false
        webView.isScrollbarFadingEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        //设置自适应屏幕，两者合用
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //禁止缩放
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        // As in the other overloads, this keeps appending to the view's current user agent on
        // every call.
        webSettings.userAgentString = webSettings.userAgentString + "/qssd";
        webSettings.domStorageEnabled = true
        //file页面的脚本不能读取其他本地文件
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(false)
        webView.addJavascriptInterface(
            MJavascriptInterface(BaseApp.getInstance(), imageUrl),
            "imagelistener"
        )
        webView.webViewClient = MyWebViewClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android5.0以上 https页面不加载http内容
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        if (bodyHTML.startsWith("http") || bodyHTML.startsWith("file")) {
            webView.loadUrl(bodyHTML)
        } else {
            webView.loadDataWithBaseURL("", getHtmlData2(bodyHTML, textColor), "text/html", "UTF-8", "")
        }
    }


    /**
     * Keeps link navigation inside this WebView. It turns JavaScript back on at both page start
     * and page finish, because the injected click script needs it.
     */
    class MyWebViewClient : WebViewClient() {


        /**
         * Returning false lets this WebView load the request itself instead of passing it to
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false

        }


        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            view?.let {
                it.settings?.let { settings ->
                    settings.javaScriptEnabled = true
                }
            }

            super.onPageStarted(view, url, favicon)
            // At page start the images may not be in the document yet, so onPageFinished runs the
            // script again. view!! throws if the callback gets a null view.
            addImageClickListener(view!!)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            view?.let {
                it.settings?.let { settings ->
                    settings.javaScriptEnabled = true
                }
            }
            super.onPageFinished(view, url)
            // A second run replaces each image's onclick rather than adding a handler, so one
            // click still makes one call.
            addImageClickListener(view!!)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // the default implementation cancels loads with certificate errors
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Collects every image src into imgUrlStr with a '^^' prefix each; for two images a and b the
     * string is "^^a^^b". Each image's onclick calls openImage with the clicked src, that whole
     * string and its index. Because let gives every handler its own i, and the handlers read
     * imgUrlStr only when clicked, a click on b sends index 1 and the complete string.
     */
    private fun addImageClickListener(webView: WebView) {
        webView.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "var imgUrlStr='';" +
                    "for(let i=0;i<objs.length;i++) " +
                    " {imgUrlStr+='^^'+objs[i].src;" +
                    "    objs[i].onclick=function() " + "     " +
                    "      {           window.imagelistener.openImage(this.src,imgUrlStr,i);      }  }" +
                    "})()"
        )
    }

    /**
     * 加载富文本
     *
     * @param bodyHTML 网络链接或者本地地址 传递字符串调用
     */
    fun webViewLoad(
        context: Context,
        bodyHTML: String, webView: CusWebview
    ) {

        // Sets the same view and settings as the other overloads, but registers no JavaScript
        // interface and installs no MyWebViewClient, so image clicks are not reported.
        webView.isScrollContainer = false
        webView.isScrollbarFadingEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        val webSettings = webView.settings
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        //设置自适应屏幕，两者合用
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //禁止缩放
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.userAgentString = webSettings.userAgentString + "/qssd";
        webSettings.domStorageEnabled = true
        //file页面的脚本不能读取其他本地文件
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android5.0以上 https页面不加载http内容
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Uses the same prefix rule as the other overloads: "http" and "file" strings load as
        // URLs, and everything else is wrapped by getHtmlData.
        if (bodyHTML.startsWith("http") || bodyHTML.startsWith("file")) {
            webView.loadUrl(bodyHTML)
        } else {
            webView.loadDataWithBaseURL("", getHtmlData(bodyHTML), "text/html", "UTF-8", "")
        }
    }


    /**
     * Uses the same template as getHtmlData2 but sets no text color, so the text keeps the
     * WebView's default color.
     */
    private fun getHtmlData(bodyHTML: String): String {
        return "<html> <head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}</style></head> <body style=\"margin: 0; padding: 15; word-wrap:break-word; word-break:break-all;\">$bodyHTML</body></html>"
    }


}
