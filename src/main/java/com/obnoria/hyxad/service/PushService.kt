package com.obnoria.hyxad.service

import cn.jpush.android.service.JCommonService

/**
 * 继承 cn.jpush.android.service.JCommonService
 */
class PushService : JCommonService() {
}
