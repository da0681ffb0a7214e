/*
 * Holds shared command constants: two string actions named after HTTP 401 and 441, and distinct
 * integer codes for update events.
 */
package com.obnoria.module.utils

/**
 * 消息广播指令集合
 */

object CMD {

    const val ACTION_HTTP_401 = "action_http_401"
    const val ACTION_HTTP_441 = "action_http_441"

    const val UPDATE_ADDRESS = 4
    const val UPDATE_PLAYER = 1
    const val UPDATE_CONDITION = 5
    const val UPDATE_MY_WALLET = 6
    const val UPDATE_SUBJECT = 3
    const val UPDATE_MSG_NUM = 2
    const val ACTION_INIT_OSS = 22

}
