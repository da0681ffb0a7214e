/*
 * Base screen that subclasses extend. It fixes portrait mode, sets the layout and then runs the
 * subclass setup hooks. It also reports resume and pause to analytics, keeps one reusable loading
 * dialog, and launches video capture, video picking and image preview. Runtime permissions flow in
 * this order: `checkPermission` grants at once if the group is already held, and otherwise asks
 * the generated `BaseActivityPermissionsDispatcher`. The system result comes back through
 * `onRequestPermissionsResult` to the annotated handlers, which call `success` or `fail` on
 * `permissionCallback`. Callers must set that callback first, because a null callback drops every
 * result.
 */
package com.obnoria.module.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.obnoria.module.bean.MessageBean
import com.obnoria.module.bean.PageBean
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.callback.OnPermissionCallback
import com.obnoria.module.custom.CustomDialog
import com.obnoria.module.enumer.Constance
import com.obnoria.module.utils.CMD
import com.obnoria.module.utils.FileUtils
import com.obnoria.module.utils.PermissUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
abstract class BaseActivity :
    AppCompatActivity() {
    companion object{
        /**
         * Evaluated once, when the companion is first touched. `startVideo` creates this directory
         * if it is missing and places each temporary recording in it.
         */
        val TEMP_FILE_PATH=FileUtils.videoCacheDir
    }

    /**
     * Created lazily by `showLoading` and then kept. `dismissDialog` only hides it, so the same
     * instance is shown again next time.
     */
    private var dialog: Dialog? = null
    /**
     * Receives `success(group)` when a permission group is held and `fail()` when it is refused.
     * Every result path checks it for null first, so leaving it unset silently drops the result.
     */
    var permissionCallback: OnPermissionCallback? = null
        private set

    fun setPermissionCallback(callback: OnPermissionCallback?) {
        permissionCallback = callback
    }
    var cameraPermiss = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    var filePermiss = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    var alertPermiss = arrayOf(
            Manifest.permission.SYSTEM_ALERT_WINDOW
    )
    var localPermiss = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    var callPermiss = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * Layout resource passed to `setContentView` in `onCreate`; it is inflated before `initView`
     * runs.
     */
    abstract fun layoutID(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//只竖屏，禁止旋转屏幕
        setContentView(layoutID())
        // Set on every creation, so each new screen starts paging from 1 whatever an earlier
        // screen left in this shared value.
        PageBean.DEF_NUM = 1
        // `initView` runs before `initData`, so data loading can rely on the views already being
        // bound.
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Posted on every resume, including each return from another activity, not only on the
        // first start.
        EventBus.getDefault().post(MessageBean(CMD.ACTION_INIT_OSS))
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Reuses the cached dialog and shows it only when it is not already visible. If `showLoading2`
     * returns null, nothing is shown and the next call tries again.
     */
    fun showLoading() {
        if (dialog == null) {
            dialog = CustomDialog.showLoading2(this)
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }


    fun requestPermissionDemo() {
        //1、动态检查权限
        PermissUtils.requestPermission(object : PermissionUtils.FullCallback{
            //2、可以选择性的申请，部分权限通过会在Success中回调
            override fun onGranted(permissionsGranted: MutableList<String>) {
                permissionsGranted?.forEach{
                    //TODO 通过
                    LogUtils.e("====成功的==="+it)
                }
            }
            override fun onDenied(
                permissionsDeniedForever: MutableList<String>,
                permissionsDenied: MutableList<String>
            ) {
                permissionsDenied?.forEach{
                    //TODO 拒绝
                    LogUtils.e("====失败的==="+it)
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Maps a permission group to its array. If the permissions are already granted, it calls
     * `success` synchronously. Otherwise the generated dispatcher asks the system, and the answer
     * arrives later through the annotated methods. For example, `PERMISSION_FILE` with both
     * storage permissions held calls `success(PERMISSION_FILE)` at once and shows no system
     * dialog. Groups not listed here, such as the alert-window group, do nothing.
     */
    fun checkPermission(constance: Constance) {
        when (constance) {
            Constance.PERMISSION_FILE -> {
                if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *filePermiss)) {
                    if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_FILE)
                } else BaseActivityPermissionsDispatcher.showPermissionFileWithPermissionCheck(this)
            }
            Constance.PERMISSION_CALL -> {
                if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *callPermiss)) {
                    if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_CALL)
                } else BaseActivityPermissionsDispatcher.showPermissionCallWithPermissionCheck(this)
            }
            Constance.PERMISSION_CAMERA -> {
                if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
                    if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_CAMERA)
                } else BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
            }
            Constance.PERMISSION_LOCATION -> {
                if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(this, *localPermiss)) {
                    if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_LOCATION)
                } else BaseActivityPermissionsDispatcher.showPermissionLocationWithPermissionCheck(this)
            }
            else -> {}
        }
    }

    @NeedsPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
    fun showPermissionAlertWindow() {
    }

    fun showPermissionAUDIO() {
    }

    @NeedsPermission(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Called by the dispatcher once every camera and storage permission has been granted, so it
     * completes the same path as the already-granted branch.
     */
    fun showPermissionCAMERA() {
        if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_CAMERA)
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showPermissionLocation() {
        if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_LOCATION)
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    fun showPermissionCall() {
        if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_CALL)
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionFile() {
        if (permissionCallback != null) permissionCallback!!.success(Constance.PERMISSION_FILE)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * All six denial handlers below show the same toast and call `fail()`. `fail()` carries no
     * group, so a callback shared between groups cannot tell which one was refused.
     */
    fun showCameraDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Runs instead of the denial handler when the user has chosen never to be asked again. Later
     * requests for this group therefore fail without showing a system dialog.
     */
    fun showCameraNeverAskForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    fun showCallDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    fun showCallNeverAskForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showLocationDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showLocationNeverAskForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showFileDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showFileNeverAskForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
        if (permissionCallback != null) permissionCallback!!.fail()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, none of the annotated grant or denial methods would ever run
        // after the system permission dialog closes.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the share SDK after `super`, so fragments and subclasses still
        // receive them first.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 支付宝支付的回调
     */
    val aliCallback: OnCallback<String> =
        OnCallback<String> { s -> if (s != null && s.contains("9000")) { } }

    /**
     * The JVM names are renamed so that the generated accessors do not clash with the explicit
     * `getVideoPath`/`setVideoPath` functions below, which have the same signatures.
     */
    @get:JvmName("videoPathValue") @set:JvmName("videoPathValue")
    var videoPath=""

    fun getVideoPath() = videoPath
    fun setVideoPath(path: String) {
        videoPath = path
    }
    /**
     * Request codes passed to `startActivityForResult`. `RESULT_VIDEO` marks a camera recording
     * and `RESULT_VIDEO_2` marks a picked video; subclasses compare them in `onActivityResult`.
     */
    val RESULT_VIDEO=2
    val RESULT_VIDEO_2=3

    fun startVideo(){
        val file = File(TEMP_FILE_PATH)
        if (!file.exists()) {
            // `mkdir` creates only the last path segment and reports failure by returning false,
            // which is not checked here; the catch handles thrown exceptions only.
            try {
                file.mkdir()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // Stored before launching the camera so the result handler can find the file the recorder
        // was told to write.
        videoPath = FileUtils.makeTmpVideoPath(TEMP_FILE_PATH)
        val videoFile = File(videoPath)
        // From Android 7.0 on, passing a raw file URI to another app throws, so a content URI is
        // issued through `FileProvider`. The authority string must match the provider declared
        // with that authority.
        val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                    this,
                    AppUtils.getAppPackageName() + ".fileprovider",
                    videoFile)
        } else {
            Uri.fromFile(videoFile)
        }
        val intent = Intent()
                .apply {
                    action = MediaStore.ACTION_VIDEO_CAPTURE
                    putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra("autofocus", true)//自动对焦
                    putExtra("fullScreen", false)//不全屏
                    putExtra("showActionIcons", false)//不显示编辑图标
                    // The duration limit is given in seconds, so recordings stop at 20 seconds.
                    putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20) //时长限制20秒
                }
        startActivityForResult(intent, RESULT_VIDEO)
    }

    fun startAlbum(){
        val intent_select = Intent(Intent.ACTION_GET_CONTENT)
        intent_select.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*")
        startActivityForResult(intent_select, RESULT_VIDEO_2)
    }

    /**
     * `index` selects which image the preview opens on. The whole list is joined by `splitImg`
     * into a single `path` extra for `PreviewPicActivity` to split again.
     */
    fun banJump2Pics(index: Int, pics: List<String>) {
        startActivity(
            Intent(this, PreviewPicActivity::class.java)
                .putExtra("index", index)
                .putExtra("path", com.obnoria.module.utils.AppUtils.splitImg(pics)))
    }

    fun finishRefresh(smartRefreshLayout: SmartRefreshLayout?) {
        // Both calls are made so that whichever of refresh or load-more is in progress stops; a
        // null layout is ignored.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }
}
