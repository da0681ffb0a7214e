package com.obnoria.module.http

/**
 * match is the text looked for, case-insensitively, in an exception's toString() in
 * MyObservableSubscriber.onError; message is the text then passed to onFailed.
 */
enum class HttpConstants(val match: String, val message: String) {
    FAIL_TIMEOUT("failed to connect", "请求超时，请刷新重试"),
    FAIL_JOSNPARSEEROOR("JsonSyntaxException", "JSON数据解析异常"),
    FAIL_UNKNOWNHOST("UnknownHostException", "请检查网络连接"),
    FAIL_400("HTTP 400", "无效的请求"),
    FAIL_401("HTTP 401", "您的账号正在别处登录，请重新登录"),
    FAIL_441("HTTP 441", "您的账号已被冻结，请联系客服"),
    FAIL_404("HTTP 404", "请检查路径"),
    FAIL_411("HTTP 411", "非法请求"),
    FAIL_413("HTTP 413", "请求实体过大"),
    FAIL_500("HTTP 500", "请检查网络连接"),
    FAIL_502("HTTP 502", "请检查网络连接"),
    FAIL_504("HTTP 504", "请检查网络连接"),
    FAIL_TIMEOUT2("SocketTimeoutException", "连接超时"),
    FAIL("9999", "请求失败")
}
