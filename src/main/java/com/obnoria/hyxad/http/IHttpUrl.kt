/*
 * Holds the paths named by IHttpService's annotations as constants on one object, together with
 * the base address, an update-check address and an image host. The relative API_ paths have no
 * leading slash, so Retrofit resolves them under the base path rather than the host root.
 * API_APP_UPDATE spells out a full address instead, so changing BASEURL leaves it as it is.
 * initBaseImgUrl is the only function, and it passes the image host to the inherited initImgUrl.
 */
package com.obnoria.hyxad.http

import com.obnoria.module.http.HttpUrl

/**
 * Values are const because IHttpService passes them as annotation arguments, and Kotlin accepts
 * only compile-time constants there.
 */
object IHttpUrl : HttpUrl() {

    /**
     * 域名号
     */
    const val BASEURL = "https://api.example/svc/"

    /**
     * verifyUser decodes this reply as a BaseBean, while verifyPhone decodes API_VERIFY_PHONE as a
     * Boolean.
     */
    const val API_VERIFY_USERNAME = "api/security/someValid"//验证用户名
    const val API_VERIFY_PHONE = "api/security/isRegistered"//验证手机号码
    const val API_TIMESTAMP = "api/security/getCurSysTimestamp"//获取服务器系统时间
    const val API_EMAIL_CODE = "api/security/mailCode"//获取绑定邮箱验证码
    const val API_VALID_CODE = "api/security/getMsgCode"//获取验证码
    const val API_REGISTER = "api/security/register"//用户注册
    const val API_LOGIN = "api/security/auth"//用户登录
    const val API_CHANGE_LONG_PWD = "api/security/updatePassword"//更换登录密码
    const val API_CHANGE_PHONE = "api/security/updatePhone"//更换手机号码
    const val API_CHANGE_PHONE_2 = "api/security/updatePhone/lose"//验证身份后更换手机号码
    const val API_FORGET_PWD_CHANGE = "api/security/updatePassword/forget"//设置登录密码
    const val API_SYS_SECRET_SET = "api/security/bind/question"//添加密保问题答案
    const val API_SYS_SECRET_LIST = "api/security/sys/security/question"//获取服务器密保问题列表
    /**
     * One path, two verbs: GET fetches questions by account and POST sends a BaseParam body to get
     * the answer key.
     */
    const val API_MY_SECRET_LIST = "api/security/forget"//根据账号获取用户的密保问题----获取密保答案
    const val API_JOB_LIST = "commonApi/industry"//查询所有系统职业
    const val API_HOME_DATA = "api/lobby/top"//获取首页数据
    const val API_HOME_RANKING = "api/lobby/rank"//分页获取排行榜
    const val API_CATEOGRY_LIST = "commonApi/type"//查询所有系统信息分类
    const val API_INFORMATION_LIST = "api/information/info/list"//获取信息列表
    /**
     * Shared by informationDetail and informationReportDetail, which differ only in sending id or
     * reportId as the query key.
     */
    const val API_INFORMATION_DETAIL = "api/information/info"//信息详情接口
    /**
     * Used with GET for the paged list, POST for a new comment and PUT for a reply, so editing it
     * moves all three.
     */
    const val API_COMMENT = "api/information/comment"//分页查询指定信息的评论----信息提交评论----回复评论
    const val API_REPORT = "api/information/info/report"//信息举报
    const val API_COLLECT = "api/information/collect"//收藏
    const val API_USER_CERTIFUCATION = "api/user/certification"//获取实名认证----实名认证
    const val API_SYS_CODE = "commonApi/getSysCode"//根据关键字查询系统码表
    const val API_USER_CERTIFUCATION_APPEAL = "api/user/identify/apply"//实名认证申诉
    /**
     * Same string as API_CHANGE_USER_INFO: userInfo reads it with GET and changeUserInfo writes
     * with a form POST, so only the verb separates them.
     */
    const val API_USER_INFO = "api/user/info"//获取用户信息
    const val API_AREA_LIST = "commonApi/area"//查询区域信息列表
    const val API_CHANGE_USER_INFO = "api/user/info"//修改用户基本信息
    const val API_COLLECT_LIST = "api/user/collect"//分页获取收藏列表
    const val API_OSS_VOUCHER = "commonApi/getOssPreUploadInfo"//获取阿里云OSS上传信息
    /**
     * Same string as API_PAY_PWD_SETTING: changePayPwd uses PUT with query values, setPayPwd uses
     * a form POST, and API_PAY_PWD_CHANGE_VALID adds a valid segment to it.
     */
    const val API_PAY_PWD_CHANGE = "api/security/bind/payPassword"//修改支付密码
    const val API_PAY_PWD_CHANGE_VALID = "api/security/bind/payPassword/valid"//验证身份后修改支付密码
    const val API_PAY_PWD_SETTING = "api/security/bind/payPassword"//设置支付密码
    const val API_SHARE_CODE_SET = "api/user/fillIn/shareCode"//设置推荐码
    const val API_BILL = "api/wallet/log/wallet"//分页查询交易记录
    const val API_CONDITION_LIST = "api/user/profile/condition"//查询就业状况
    const val API_DISTRICT_LIST = "commonApi/district"//查询指定条件地区列表
    /**
     * Parent path of API_CONDITION_LIST_NEXT, and read by getConditionList1.
     */
    const val API_CONDITION_LIST_2 = "commonApi/condition"//自定义条件填写
    const val API_CONDITION_LIST_NEXT = "commonApi/condition/item"//自定义条件填写----变换列表
    const val API_FEEDBACK_DETAIL = "api/information/feedback"//反馈详情
    const val API_FEEDBACK = "api/user/feedback"//提交反馈
    const val API_CASH_WITHDRAW = "api/wallet/withdraw/deposit"//提现
    const val API_COUPON_LIST  = "api/wallet/ticket/price"//获取优惠券价格列表
    const val API_COUPON_BUY  = "api/wallet/buy/ticket"//购买优惠卷
    const val API_COUPON_RECORD  = "api/wallet/log/ticket"//优惠券记录

    const val API_EXACT_SURVEY_LIST = "api/information/research/list"//准确调研列表

    const val API_EXACT_SURVEY_INFORMATION = "api/information/publish/research"//发布准确调研

    const val API_PUBLISH_INFORMATION = "api/information/publish/Info"//发布信息

    const val API_MY_SURVEY_DETAIL = "api/information/info/research"//查询准确调研调研id获取指定的一条记录

    const val API_MY_INFORMATION_DETAIL = "api/information/info/mine"//查询信息id获取指定的一条记录

    const val API_QUESTIONNAIRE_DETAIL = "api/information/research"//根据调研id查询调研详情

    const val API_EXACT_SEARCH_CONDITION = "api/information/refresh/research"//发布精准调研前需要的信息

    const val API_SEARCH_CONDITION = "api/information/refresh/Info"//发布信息前需要的信息

    const val API_MSG_LIST = "api/information/message/list"//分页查询消息

    const val API_MSG_NUM = "api/information/message"//查询消息数量

    const val API_MSG_READ = "api/information/message/read"//设置已读

    const val API_APPEND_RED_PACKET = "api/information/info/packet/append"//添加红包

    const val API_EXTEND_USER_LIST = "api/user/share/statistics/user"//分页查询推广用户列表

    const val API_WALLET_INFO = "api/wallet/info"//钱包信息

    const val API_CREATE_DISTRICT = "api/information/district"//创建地区

    const val API_PERFECT_INFO = "api/user/profile"//完善用户基本信息

    const val API_EXTEND_STATISTICS = "api/user/share/statistics"//推广统计

    /**
     * Shared by rechargeAliPay and rechargeWechat, which post identical fields and differ only in
     * result type; API_RECHARGE_VIP is this path plus a vip segment.
     */
    const val API_RECHARGE = "api/wallet/recharge"//充值

    const val API_RECHARGE_VIP = "api/wallet/recharge/vip"//充值

    const val API_RECEIVE_SURVEY_RED_PACKET = "api/information/research/packet"//领取精准调研红包

    const val API_RECEIVE_RED_PACKET = "api/information/info/packet"//领取信息红包

    /**
     * bindEmail posts mail and mailCode here as form fields.
     */
    const val API_BIND_EMAIL = "api/security/bind/mail"


    /**
     * 判断版本更新接口
     */
    const val API_APP_UPDATE = "https://api.example/svc/commonApi/app/update/android"

    /**
     * 图片域名
     */
    const val OSS_URL = "https://media.example/"

    /**
     * 初始化图片域名
     */
    fun initBaseImgUrl() {
        // Forwards OSS_URL to the inherited initImgUrl; nothing in this object calls it, so it
        // takes effect only when a caller invokes it.
        initImgUrl(OSS_URL)
    }
}
