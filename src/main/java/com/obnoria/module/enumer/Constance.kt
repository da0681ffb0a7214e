/*
 * Each setting carries a pair of string keys. FIRST_AGREEMENT uses the same string for both, while
 * the others add a trailing 2.
 */
package com.obnoria.module.enumer

enum class Constance (val v1:String,val v2:String) {
    TOKEN("token1","token2"),
    FIRST_OPEN("first_open","first_open2"),
    FIRST_AGREEMENT("first_agreement","first_agreement"),
    PERMISSION_CAMERA("permission_camera","permission_camera2"),
    PERMISSION_FILE("permission_file","permission_file2"),
    PERMISSION_LOCATION("permission_location","permission_location2"),
    PERMISSION_CALL("permission_call","permission_call2")
}
