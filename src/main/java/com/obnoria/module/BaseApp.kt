/*
 * Base Application that stores itself as the process-wide instance, asks the subclass for its
 * Keys, configures WeChat, QQ and Umeng from them, and creates the shared IWXAPI before handing
 * off to the subclass init hook.
 */
package com.obnoria.module

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.obnoria.module.utils.Keys

abstract class BaseApp : Application() {

    var keys: Keys? = null

    var tokenHeader = "token"

    companion object {
        /**
         * JvmName keeps the generated property getter from clashing with the explicit
         * getInstance() below.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: BaseApp
            private set

        fun getInstance() = instance

        var api: IWXAPI? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        // Keys must be set before the platform calls below, which read them.
        keys = appkeys()
        PlatformConfig.setWeixin(keys?.WECHAT_ID(), keys?.WECHAT_SEC())
        PlatformConfig.setQQZone(keys?.QQ_ID(), keys?.QQ_KEY())
        UMConfigure.init(this, keys?.UMENG_KEY(), "platform", 1, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        api = WXAPIFactory.createWXAPI(this, null)
        api?.registerApp(keys?.WECHAT_ID())
        // Runs last, so subclasses see keys and api already set.
        init()
    }

    abstract fun init()

    abstract fun appkeys(): Keys

}
