/*
 * Requests the given runtime permissions only when they are not already granted; if they are,
 * permissCallback is never called.
 */
package com.obnoria.module.utils

import com.blankj.utilcode.util.PermissionUtils

object PermissUtils {

    fun requestPermission(
        permissCallback: PermissionUtils.FullCallback,
        vararg permiss: String,
    ) {

        if (!PermissionUtils.isGranted(*permiss)) {
            PermissionUtils.permission(*permiss)
                .callback(permissCallback).request()
        }

    }

}
