/*
 * Gates six BaseActivity actions behind Android permissions. Each ...WithPermissionCheck extension
 * runs its action at once when the permissions are already held, and otherwise starts a request
 * tagged with a request code. Five of them use the runtime permission dialog, whose answer the
 * activity must pass into onRequestPermissionsResult here. The overlay one opens a system settings
 * screen, whose return must be passed into onActivityResult here. Both handlers map the request
 * code back to the action, or to a Denied or NeverAsk handler.
 */
package com.obnoria.module.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request codes 0 to 5 are all distinct, so the when in each result handler can tell the requests
 * apart, and a new request needs an unused value. Code 1 goes through startActivityForResult
 * rather than requestPermissions.
 */
private const val REQUEST_SHOWPERMISSIONALERTWINDOW = 1

private const val REQUEST_SHOWPERMISSIONAUDIO = 0

private const val REQUEST_SHOWPERMISSIONCALL = 3

private const val REQUEST_SHOWPERMISSIONCAMERA = 2

private const val REQUEST_SHOWPERMISSIONFILE = 4

private const val REQUEST_SHOWPERMISSIONLOCATION = 5

private val PERMISSION_SHOWPERMISSIONAUDIO = arrayOf("android.permission.RECORD_AUDIO")

private val PERMISSION_SHOWPERMISSIONALERTWINDOW = arrayOf("android.permission.SYSTEM_ALERT_WINDOW")

/**
 * The camera request also asks for both storage permissions, and hasSelfPermissions passes only
 * when all three are granted, so holding the camera permission alone still shows the dialog.
 */
private val PERMISSION_SHOWPERMISSIONCAMERA = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

private val PERMISSION_SHOWPERMISSIONCALL = arrayOf("android.permission.CALL_PHONE")

private val PERMISSION_SHOWPERMISSIONFILE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

private val PERMISSION_SHOWPERMISSIONLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION")

fun BaseActivity.showPermissionCAMERAWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONCAMERA)) {
        showPermissionCAMERA()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONCAMERA, REQUEST_SHOWPERMISSIONCAMERA)
    }
}

fun BaseActivity.showPermissionLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONLOCATION)) {
        showPermissionLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONLOCATION, REQUEST_SHOWPERMISSIONLOCATION)
    }
}

fun BaseActivity.showPermissionAlertWindowWithPermissionCheck() {
    // Overlay access is switched on from a system settings page, not the runtime dialog, so
    // Settings.canDrawOverlays is also checked, and either check passing runs the action.
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONALERTWINDOW) || Settings.canDrawOverlays(this)) {
        showPermissionAlertWindow()
    } else {
        // The package: URI opens the overlay page for this app. The settings screen returns no
        // grant results, so onActivityResult below repeats the same check when code 1 comes back.
        startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), REQUEST_SHOWPERMISSIONALERTWINDOW);
    }
}
fun BaseActivity.showPermissionCallWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONCALL)) {
        showPermissionCall()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONCALL, REQUEST_SHOWPERMISSIONCALL)
    }
}

fun BaseActivity.showPermissionAUDIOWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONAUDIO)) {
        showPermissionAUDIO()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONAUDIO, REQUEST_SHOWPERMISSIONAUDIO)
    }
}

fun BaseActivity.showPermissionFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONFILE)) {
        showPermissionFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONFILE, REQUEST_SHOWPERMISSIONFILE)
    }
}

/**
 * This shares only its name with Activity.onRequestPermissionsResult: with two parameters it is a
 * separate extension, so BaseActivity's own override has to call it. A request code not listed
 * falls through and nothing runs.
 */
fun BaseActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWPERMISSIONAUDIO -> {
            // verifyPermissions passes only when every entry in grantResults is granted, so for
            // the file request a denial of either storage permission counts as a denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionAUDIO()
            }
        }
        REQUEST_SHOWPERMISSIONCAMERA-> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionCAMERA()
            } else {
                // Right after a denial, a rationale flag that is still true means a plain refusal
                // the app may ask about again, and that case goes to the Denied handler.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSIONCAMERA)) {
                    // Never Ask Again is checked, or device policy prohibits the app from having that permission.
                    showCameraNeverAskForPermission()
                } else {
                    showCameraDeniedForPermission()
                }
            }
        }
        REQUEST_SHOWPERMISSIONLOCATION-> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionLocation()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSIONLOCATION)) {
                    // Never Ask Again is checked, or device policy prohibits the app from having that permission.
                    showLocationNeverAskForPermission()
                } else {
                    showLocationDeniedForPermission()
                }
            }
        }
        REQUEST_SHOWPERMISSIONCALL-> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionCall()
            }else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSIONCALL)) {
                    showCallNeverAskForPermission()
                } else {
                    showCallDeniedForPermission()
                }
            }
        }
        REQUEST_SHOWPERMISSIONFILE-> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionFile()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWPERMISSIONFILE)) {
                    showFileNeverAskForPermission()
                } else {
                    showFileDeniedForPermission()
                }
            }
        }
    }
}

/**
 * This is also a separate extension that BaseActivity's activity-result override must call. Codes
 * other than 1 are ignored, and if overlay access is still off when the user comes back, nothing
 * runs.
 */
fun BaseActivity.onActivityResult(requestCode: Int) {
    if (requestCode == REQUEST_SHOWPERMISSIONALERTWINDOW){
        if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONALERTWINDOW) || Settings.canDrawOverlays(this)) {
            showPermissionAlertWindow()
        }
    }
}

/**
 * The same checks called as BaseActivityPermissionsDispatcher.xxx(activity).
 */
object BaseActivityPermissionsDispatcher {
    fun showPermissionCAMERAWithPermissionCheck(activity: BaseActivity) = activity.showPermissionCAMERAWithPermissionCheck()
    fun showPermissionLocationWithPermissionCheck(activity: BaseActivity) = activity.showPermissionLocationWithPermissionCheck()
    fun showPermissionCallWithPermissionCheck(activity: BaseActivity) = activity.showPermissionCallWithPermissionCheck()
    fun showPermissionFileWithPermissionCheck(activity: BaseActivity) = activity.showPermissionFileWithPermissionCheck()
    fun onRequestPermissionsResult(activity: BaseActivity, requestCode: Int, grantResults: IntArray) =
        activity.onRequestPermissionsResult(requestCode, grantResults)
}
