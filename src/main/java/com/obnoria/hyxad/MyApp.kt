/*
 * Sets up the app process once at start. init() first publishes the instance in the companion,
 * then configures analytics, the default pull-to-refresh header and footer, logging, push, the
 * video player's log level and toast styling, and finally resets the image base URL. The companion
 * also holds the current UserBean, which screens share through getUserBean and setUserBean.
 */
package com.obnoria.hyxad

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpUrl
import com.obnoria.hyxad.utils.KeyUtils
import com.obnoria.module.BaseApp
import com.obnoria.module.utils.Keys
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MyApp : BaseApp() {

    companion object{
        /**
         * The JvmName annotations rename the generated property accessors so they don't clash on
         * the JVM with the explicit getInstance, getUserBean and setUserBean functions, which have
         * the same signatures.
         */
        @get:JvmName("instanceValue")
        lateinit var instance:MyApp
        @get:JvmName("userBeanValue") @set:JvmName("userBeanValue")
        var userBean: UserBean? = null

        fun getInstance() = instance
        fun getUserBean() = userBean
        fun setUserBean(bean: UserBean?) {
            userBean = bean
        }
        var restartTime:Long = 2L
        var downTime:Long = 2L
    }
    var verifyIdentity:Int = 0

    //友盟,极光键值表
    override fun appkeys(): Keys {
        // Supplies the shared KeyUtils object as the Keys table for the base class.
        return KeyUtils
    }

    override fun init() {
        // Set before any SDK setup, so code run during the later init calls can already reach
        // MyApp.instance; reading instance before this line throws
        // UninitializedPropertyAccessException.
        instance = this
        //友盟
        UMConfigure.init(this, keys?.UMENG_KEY(), "platform", 1, null)

        // AUTO makes the analytics SDK record page views by itself, with no per-screen calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)


        //自定义SmartRefreshLayout
        //全局设置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(
                R.color.white_f9,
                R.color.black_333
            ) //全局设置主题颜色
            // The creator runs for each SmartRefreshLayout that has no header of its own, and its
            // return value becomes that header.
            ClassicsHeader(context) //指定为经典Header
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->
            ClassicsFooter(context).setDrawableSize(30f) //指定为经典Footer
        }
        //关闭日志打印
        LogUtils.getConfig().setLogSwitch(false)


        //极光：开启调试模式
        JPushInterface.setDebugMode(true)

        // Debug mode is switched on before init, so it already applies while push starts.
        JPushInterface.init(this)


        //IjkPlayer日志级别
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        //toast弹窗
        ToastUtils.getDefaultMaker().setTextColor(Color.parseColor("#FFFFFF"))
        ToastUtils.getDefaultMaker().setBgColor(ContextCompat.getColor(this, R.color.red))
        // With the CENTER gravity and zero x and y offsets, toasts show in the middle of the
        // screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)

        //每次打开app重新设置url
        IHttpUrl.initBaseImgUrl()


    }

}
