/*
 * Hosts the app's four bottom tabs as fragments in one container and runs the app-wide setup a
 * main screen needs: camera permission, a broadcast receiver for two HTTP status actions, storage
 * credentials, system config values, the first-run policy dialog and an update check. A RadioGroup
 * drives show(), which builds one FragmentTransaction that hide() and the tab branch both use
 * before it is committed. The activity exposes itself through a static instance and listens on
 * EventBus to refresh message counts or storage credentials. Every resume reloads the user profile
 * and sets the push alias.
 */
package com.obnoria.hyxad

import android.app.ActivityManager
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.FragmentTransaction

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.obnoria.hyxad.bean.OssBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.fragment.HomeFragment
import com.obnoria.hyxad.fragment.PersonalFragment
import com.obnoria.hyxad.fragment.PublishFragment
import com.obnoria.hyxad.fragment.ShareFragment
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.hyxad.service.AppReceiver
import com.obnoria.hyxad.utils.AESUtil
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnPermissionCallback
import com.obnoria.module.custom.CustomDialog
import com.obnoria.module.enumer.Constance
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.popup.PopupShare
import com.obnoria.module.update.UpdataAPP
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.ClickUtils
import com.obnoria.module.utils.GsonUtils
import com.obnoria.module.utils.OssUtils
import com.obnoria.module.utils.SharePreUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Click handling has no branches yet, so onClickView reacts to no view.
 */
class MainActivity : BaseActivity(), IClickListener {

    override fun onClickView(view: View?) {
        when (view?.id) {
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_main
    }

    /**
     * Each tab fragment stays null until its tab is first shown; show() then fills it from the
     * fragment manager by tag or creates it.
     */
    private var homeFragment: HomeFragment? = null
    private var publishFragment: PublishFragment? = null
    private var shareFragment: ShareFragment? = null
    private var personalFragment: PersonalFragment? = null
    private var curIndex = 0
    /**
     * show() assigns this before anything reads it, so hide() and the tab branches must run only
     * inside show().
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    private var popupShare: PopupShare? = null
    override fun initView() {
        // The isRegistered guard keeps a second initView call from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        instance = this
        // Each radio button maps to a tab index, for example rb3 maps to show(2), the share tab.
        findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    show(0)
                }
                R.id.rb2 -> {
                    show(1)
                }
                R.id.rb3 -> {
                    show(2)
                }
                R.id.rb4 -> {
                    show(3)
                }
            }
        }
    }

    /**
     * Selects the third button, so the share tab appears through the same listener as a user tap.
     */
    fun checkShare() {
        findViewById<RadioGroup>(R.id.rbGroup).check(R.id.rb3)
    }

    override fun initData() {
        // The home tab is shown directly, because no radio change fires on start to do it.
        show(0)
        // The success and fail callbacks only log the result; the tabs load whether or not the
        // permission is granted.
        setPermissionCallback(object : OnPermissionCallback{
            override fun success(constance: Constance) {
                when(constance){
                    Constance.PERMISSION_FILE -> LogUtils.e("====文件权限以获取")
                    Constance.PERMISSION_LOCATION -> LogUtils.e("====定位权限以获取")
                    Constance.PERMISSION_CALL -> LogUtils.e("====拨号权限以获取")
                    Constance.PERMISSION_CAMERA -> LogUtils.e("====相机权限以获取")
                    else -> {}
                }
            }

            override fun fail() {
                LogUtils.e("====权限以获取失败")
            }
        })
        checkPermission(Constance.PERMISSION_CAMERA)
        registerAppReceiver()
        getOssInfo()
        // The certificate flag is fetched on every start, but the privacy policy is fetched only
        // while "isfirst" is still true; the success handler later sets it to false.
        getSysCode("is_valid_cert", "system")
        if (SharePreUtils.getBool(this, "isfirst", true)) {
            getSysCode("privacy_policy", "system_information")
        }
        UpdataAPP.updataApp(
            this,
            "https://update.example/commonApi/app/update/android"
        )
    }

    /**
     * The user profile is reloaded on each resume, so MyApp.userBean and the push alias follow any
     * changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    /**
     * Hides every known tab, then adds or shows the chosen one in a single transaction. For
     * example, show(1) on first use hides home, adds a new PublishFragment under "tag2" and
     * commits both steps together.
     */
    private fun show(index: Int) {
        curIndex = index
        fragmentTransaction = supportFragmentManager.beginTransaction()
        hide()
        when (index) {
            0 -> {
                // The tag lookup finds a fragment the manager still holds after the activity is
                // recreated, so no duplicate is added on top of it.
                homeFragment = supportFragmentManager.findFragmentByTag("tag1") as HomeFragment?
                if (homeFragment == null){
                    homeFragment = HomeFragment()
                    fragmentTransaction.add(R.id.linRootView, homeFragment!!, "tag1")
                }else{
                    fragmentTransaction.show(homeFragment!!)
                }
            }

            1 -> {
                publishFragment = supportFragmentManager.findFragmentByTag("tag2") as PublishFragment?
                if (publishFragment == null){
                    publishFragment = PublishFragment()
                    fragmentTransaction.add(R.id.linRootView, publishFragment!!, "tag2")
                }else{
                    fragmentTransaction.show(publishFragment!!)
                }
            }

            2 -> {
                shareFragment = supportFragmentManager.findFragmentByTag("tag3") as ShareFragment?
                if (shareFragment == null){
                    shareFragment = ShareFragment()
                    fragmentTransaction.add(R.id.linRootView, shareFragment!!, "tag3")
                }else{
                    fragmentTransaction.show(shareFragment!!)
                }
            }

            3 -> {
                personalFragment = supportFragmentManager.findFragmentByTag("tag4") as PersonalFragment?
                if (personalFragment == null){
                    personalFragment = PersonalFragment()
                    fragmentTransaction.add(R.id.linRootView, personalFragment!!, "tag4")
                }else{
                    fragmentTransaction.show(personalFragment!!)
                }
            }

        }
        // commitAllowingStateLoss lets the switch commit even after state has been saved, at the
        // cost of the switch being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Fragments that were never shown are null and are skipped. This writes to
     * fragmentTransaction, so it needs show() to have started a transaction first.
     */
    fun hide() {
        homeFragment?.let {
            fragmentTransaction.hide(it)
        }

        publishFragment?.let {
            fragmentTransaction.hide(it)
        }

        shareFragment?.let {
            fragmentTransaction.hide(it)
        }

        personalFragment?.let {
            fragmentTransaction.hide(it)
        }
    }


    /**
     * 获取配置信息
     */
    private fun getSysCode(key: String, type: String) {
        val request = HttpRequest()
        request.send(
            IHttpManager.request().getSysCode(key, type),
            object : MyObservableSubscriber<ResultBean<SysBean>>() {
                override fun onSuccess(t: ResultBean<SysBean>) {
                    // The key picks what the value is used for. If codeValue is null, the number
                    // defaults to 0 for the certificate flag and 2 for the restart time, and an
                    // empty text is used for the policy dialog.
                    if (t.isSuccess()) {
                        t.data?.let { sysbean ->
                            if (key == "privacy_policy"){
                                SharePreUtils.saveBool(this@MainActivity, "isfirst", false)
                                CustomDialog.showAgreementContent(
                                    this@MainActivity,
                                    sysbean.codeValue ?: ""
                                )
                            }else if (key == "is_valid_cert"){
                                // toInt() throws on a value that is not a number; only a null
                                // value falls back to 0.
                                MyApp.instance.verifyIdentity = sysbean.codeValue?.toInt()?:0
                            }else{
                                MyApp.restartTime = sysbean.codeValue?.toLong()?:2
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed by returning true. The activity finishes only when
            // ClickUtils.isMultiClick(2000) reports true; otherwise a toast asks the user to press
            // again.
            if (ClickUtils.isMultiClick(2000)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs on the main thread, so it can call into the home fragment directly; if that fragment
     * was never created, a message-count update is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        when (event.type) {
            CMD.UPDATE_MSG_NUM -> {
                homeFragment?.getMsgNum()
            }
            CMD.ACTION_INIT_OSS -> {
                getOssInfo()
            }
        }
    }


    /**
     * Registered in initData and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    private var appReceiver: AppReceiver? = null

    private fun registerAppReceiver() {
        appReceiver = AppReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(CMD.ACTION_HTTP_401)
            addAction(CMD.ACTION_HTTP_441)
        }
        registerReceiver(appReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        // Wrong answers saved under "answer_wrong" are cleared only when the whole app leaves the
        // foreground, not when another activity of the app covers this one.
        if (!isAppOnForeground()) SharePreUtils.clear(this, "answer_wrong")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static reference stops other code from reaching this destroyed activity.
        instance = null
        PictureFileUtils.deleteAllCacheDirFile(this)
        unregisterReceiver(appReceiver)
        EventBus.getDefault().unregister(this)
    }

    fun isAppOnForeground(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName
        val appProcesses = activityManager.runningAppProcesses
        // A null process list counts as background, which makes onStop clear the saved answers.
        if (appProcesses == null) return false
        for (appProcess in appProcesses) {
            // Only this app's own process, found by a name equal to the package name, with
            // foreground importance counts as the foreground.
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    private fun getUserInfo() {
        val request = HttpRequest()
        request.send(
            IHttpManager.request().userInfo(),
            object : MyObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            MyApp.userBean = it
                            // The alias is set with sequence 1 and an empty text when the user has
                            // no id; a failed request leaves the previous profile and alias in
                            // place.
                            JPushInterface.setAlias(this@MainActivity, 1, it.id?:"")
                            LogUtils.e("====别名===${t.data?.id ?: ""}")
                        }
                    }
                }

                override fun onFailed(t: String) {
                }
            }
        )
    }

    /**
     * Called at start and again on ACTION_INIT_OSS, so the credentials can be reloaded without
     * restarting the activity.
     */
    fun getOssInfo(){
        val request = HttpRequest()
        request.send(
            IHttpManager.request().getOssVoucher(),
            object : MyObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        // The response data is encrypted text. It is decrypted with AESUtil and a
                        // fixed key, then parsed into an OssBean.
                        val bean = GsonUtils.asEntity<OssBean>(AESUtil.aesDecrypt(t.data,"AES_KEY_16_CHARS"), OssBean::class.java)
                        // Every field passes through the null-safe call, so a bean that fails to
                        // parse reaches initAliOss as all-null arguments.
                        OssUtils.get().initAliOss(bean?.AccessKeyId, bean?.AccessKeySecret, bean?.SecurityToken, bean?.bucketName, bean?.endpoint)
                    } else {
                        ToastUtils.showLong(t.msg)
                    }
                }

                override fun onFailed(t: String) {
                    ToastUtils.showLong(t)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Set in initView and cleared in onDestroy; it is null whenever no MainActivity is alive.
         */
        var instance: MainActivity? = null
    }
}
