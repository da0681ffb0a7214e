/*
 * Declares the server endpoints as Retrofit methods, each bound to a path constant from IHttpUrl
 * and resolved against the base URL that IHttpManager configures. Every method returns an RxJava2
 * Observable of ResultBean around the payload. With the RxJava2 adapter, nothing is sent until
 * that Observable is subscribed, and each subscription sends its own request. Methods taking
 * pageNum and pageSize take them as strings and get their list wrapped in BaseResultBean. Several
 * paths serve more than one method: API_COMMENT is read with GET, written with POST and replied to
 * with PUT, and API_COLLECT is added with POST and removed with DELETE.
 */
package com.obnoria.hyxad.http

import com.obnoria.hyxad.bean.AreaBean
import com.obnoria.hyxad.bean.BaseBean
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.BillBean
import com.obnoria.hyxad.bean.CategoryBean
import com.obnoria.hyxad.bean.ConditionBean
import com.obnoria.hyxad.bean.CouponBean
import com.obnoria.hyxad.bean.EvaluateBean
import com.obnoria.hyxad.bean.FeedbackBean
import com.obnoria.hyxad.bean.HomeBean
import com.obnoria.hyxad.bean.InformationBean
import com.obnoria.hyxad.bean.JobBean
import com.obnoria.hyxad.bean.NoticeBean
import com.obnoria.hyxad.bean.PublishParam
import com.obnoria.hyxad.bean.QuestionBean
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.module.bean.PayBean
import com.obnoria.module.bean.ResultBean

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface IHttpService {

    //验证用户名
    @GET(IHttpUrl.API_VERIFY_USERNAME)
    fun verifyUser(@Query("account") account: String): Observable<ResultBean<BaseBean>>

    //验证手机号码
    @GET(IHttpUrl.API_VERIFY_PHONE)
    fun verifyPhone(@Query("account") account: String): Observable<ResultBean<Boolean>>

    //获取服务器系统时间
    @GET(IHttpUrl.API_TIMESTAMP)
    fun getSysTimestamp(@Query("phone") phone: String): Observable<ResultBean<String>>

    //获取服务器系统时间
    @GET(IHttpUrl.API_TIMESTAMP)
    fun getSysTimestamp(@Query("phone") phone: String, @Query("isValid") isValid: Boolean?): Observable<ResultBean<String>>

    //获取绑定邮箱验证码
    @GET(IHttpUrl.API_EMAIL_CODE)
    fun getEmailCode(@Query("mail") mail: String, @Query("isValidMail") isValidMail: Boolean): Observable<ResultBean<String>>

    //获取验证码
    @GET(IHttpUrl.API_VALID_CODE)
    fun getValidCode(@Query("account") account: String, @Query("secret") secret: String?): Observable<ResultBean<String>>

    //用户注册
    @FormUrlEncoded
    @POST(IHttpUrl.API_REGISTER)
    fun register(@Field("account") account: String, @Field("msgCode") msgCode: String,
                 @Field("password") password: String): Observable<ResultBean<UserBean>>

    //用户登录
    @FormUrlEncoded
    @POST(IHttpUrl.API_LOGIN)
    fun login(@FieldMap map: Map<String, String>): Observable<ResultBean<UserBean>>

    //更换登录密码
    @FormUrlEncoded
    @POST(IHttpUrl.API_CHANGE_LONG_PWD)
    fun changeLoginPwd(@Field("password") password: String, @Field("newPwd") newPwd: String): Observable<ResultBean<String>>

    //更换手机号码
    @FormUrlEncoded
    @POST(IHttpUrl.API_CHANGE_PHONE)
    fun changePhone(@Field("phone") phone: String, @Field("msgCode") msgCode: String,
                    @Field("newPhone") newPhone: String, @Field("newMsgCode") newMsgCode: String): Observable<ResultBean<String>>

    //验证身份后更换手机号码
    @FormUrlEncoded
    @POST(IHttpUrl.API_CHANGE_PHONE_2)
    fun changePhone2(@Field("newPhone") newPhone: String, @Field("newMsgCode") newMsgCode: String,
                     @Field("updateKey") updateKey: String): Observable<ResultBean<String>>

    //创建地区
    @FormUrlEncoded
    @POST(IHttpUrl.API_CREATE_DISTRICT)
    fun createDistrict(@Field("provinceId") provinceId: String,
                       @Field("cityId") cityId: String, @Field("areaId") areaId: String,
                       @Field("streetId") streetId: String,
                       @Field("name") name: String): Observable<ResultBean<String>>

    //设置登录密码
    @FormUrlEncoded
    @POST(IHttpUrl.API_FORGET_PWD_CHANGE)
    fun getForgetPwdChange(@Field("newPwd") newPwd: String, @Field("updateKey") updateKey: String): Observable<ResultBean<String>>

    //添加密保问题答案
    @POST(IHttpUrl.API_SYS_SECRET_SET)
    fun setSysSecret(@Body body: BaseBean): Observable<ResultBean<String>>

    //获取服务器密保问题列表
    @GET(IHttpUrl.API_SYS_SECRET_LIST)
    fun sysSecretList(): Observable<ResultBean<List<QuestionBean>>>

    //根据账号获取用户的密保问题
    @GET(IHttpUrl.API_MY_SECRET_LIST)
    fun getMySecretList(@Query("account") account: String): Observable<ResultBean<List<QuestionBean>>>

    //获取用户的密保答案
    @POST(IHttpUrl.API_MY_SECRET_LIST)
    fun getMySecretKey(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    //查询所有系统职业
    @GET(IHttpUrl.API_JOB_LIST)
    fun getJobList(): Observable<ResultBean<List<JobBean>>>

    /**
     * 以下为首页数据接口
     */
    //获取首页数据
    @GET(IHttpUrl.API_HOME_DATA)
    fun getHomeData(): Observable<ResultBean<HomeBean>>

    //分页获取排行榜
    @GET(IHttpUrl.API_HOME_RANKING)
    fun getRankList(@Query("pageNum") pageNum: String,
                    @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<UserBean>>>>

    //查询所有系统信息分类
    @GET(IHttpUrl.API_CATEOGRY_LIST)
    fun categoryList(): Observable<ResultBean<List<CategoryBean>>>

    /***
     * 以下为首页信息相关接口
     */
    //获取信息列表
    @GET(IHttpUrl.API_INFORMATION_LIST)
    fun informationList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseResultBean<List<InformationBean>>>>

    //信息详情接口
    @GET(IHttpUrl.API_INFORMATION_DETAIL)
    fun informationDetail(@Query("id") id: String): Observable<ResultBean<InformationBean>>

    //根据举报id查询信息详情
    @GET(IHttpUrl.API_INFORMATION_DETAIL)
    fun informationReportDetail(@Query("reportId") reportId: String): Observable<ResultBean<InformationBean>>

    //信息提交评论
    @FormUrlEncoded
    @POST(IHttpUrl.API_COMMENT)
    fun saveComment(@Field("infoId") infoId: String, @Field("content") content: String): Observable<ResultBean<String>>

    //分页查询指定信息的评论
    @GET(IHttpUrl.API_COMMENT)
    fun getCommentList(@Query("infoId") infoId: String,
                       @Query("pageNum") pageNum: String,
                       @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<EvaluateBean>>>>

    //信息举报
    @FormUrlEncoded
    @POST(IHttpUrl.API_REPORT)
    fun report(@Field("infoId") infoId: String, @Field("content") content: String): Observable<ResultBean<String>>

    //信息收藏
    @FormUrlEncoded
    @POST(IHttpUrl.API_COLLECT)
    fun collect(@Field("infoId") infoId: String): Observable<ResultBean<String>>

    //取消收藏
    @DELETE(IHttpUrl.API_COLLECT)
    fun cancelCollect(@Query("infoId") infoId: String): Observable<ResultBean<String>>


    //获取实名认证信息
    @GET(IHttpUrl.API_USER_CERTIFUCATION)
    fun getUserCer(): Observable<ResultBean<UserBean>>

    //提交实名认证
    @FormUrlEncoded
    @POST(IHttpUrl.API_USER_CERTIFUCATION)
    fun serUserCer(@Field("idNo") idNo: String, @Field("name") name: String): Observable<ResultBean<String>>

    //实名认证申诉
    @FormUrlEncoded
    @POST(IHttpUrl.API_USER_CERTIFUCATION_APPEAL)
    fun userCerAppeal(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //根据关键字查询系统码表
    @GET(IHttpUrl.API_SYS_CODE)
    fun getSysCode(@Query("codeKey") codeKey: String?,
                   @Query("type") type: String?): Observable<ResultBean<SysBean>>


    //获取用户信息
    @GET(IHttpUrl.API_USER_INFO)
    fun userInfo(): Observable<ResultBean<UserBean>>

    //查询区域信息列表
    @GET(IHttpUrl.API_AREA_LIST)
    fun getAreaList(@Query("level") level: String,
                    @Query("upCode") upCode: String?): Observable<ResultBean<List<AreaBean>>>

    //修改用户基本信息
    @FormUrlEncoded
    @POST(IHttpUrl.API_CHANGE_USER_INFO)
    fun changeUserInfo(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //分页获取收藏列表
    @GET(IHttpUrl.API_COLLECT_LIST)
    fun getCollectList(@Query("pageNum") pageNum: String,
                       @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<InformationBean>>>>

    //获取阿里云OSS上传信息
    @GET(IHttpUrl.API_OSS_VOUCHER)
    fun getOssVoucher(): Observable<ResultBean<String>>

    //修改支付密码
    @PUT(IHttpUrl.API_PAY_PWD_CHANGE)
    fun changePayPwd(@Query("payPassword") payPassword: String, @Query("newPayPassword") newPayPassword: String): Observable<ResultBean<String>>

    //忘记支付密码验证
    @PUT(IHttpUrl.API_PAY_PWD_CHANGE_VALID)
    fun changePayPwd2(@Query("updateKey") updateKey: String, @Query("newPayPassword") newPayPassword: String): Observable<ResultBean<String>>

    //设置支付密码
    @FormUrlEncoded
    @POST(IHttpUrl.API_PAY_PWD_SETTING)
    fun setPayPwd(@Field("payPassword") payPassword: String): Observable<ResultBean<String>>


    //设置推荐码
    @FormUrlEncoded
    @POST(IHttpUrl.API_SHARE_CODE_SET)
    fun setShareCode(@Field("fillShareCode") fillShareCode: String): Observable<ResultBean<String>>


    //分页查询交易记录
    @GET(IHttpUrl.API_BILL)
    fun getBill(@Query("inOut") inOut: String,
                @Query("pageNum") pageNum: String,
                @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<BillBean>>>>

    //查询就业状况
    @GET(IHttpUrl.API_CONDITION_LIST)
    fun getConditionList(@Query("pageNum") pageNum: String,
                         @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<ConditionBean>>>>

    // 查询指定条件地区列表
    @GET(IHttpUrl.API_DISTRICT_LIST)
    fun getDistrictList(@Query("streetId") streetId: String,
                        @Query("pageNum") pageNum: String,
                        @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<AreaBean>>>>


    /**
     * Has the same page parameters and result type as getConditionList, but goes to
     * API_CONDITION_LIST_2 under commonApi rather than API_CONDITION_LIST under api/user, so the
     * two differ only in which server path answers. Both parameters are non-null strings, so they
     * are always on the query string, sent exactly as the caller formatted them. Page 1 of 20 goes
     * out as pageNum=1&pageSize=20, with no numeric check on this side.
     */
    @GET(IHttpUrl.API_CONDITION_LIST_2)
    fun getConditionList1(@Query("pageNum") pageNum: String,
                          @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<ConditionBean>>>>

    /**
     * Pages through items for one conditionId from API_CONDITION_LIST_NEXT, which is
     * API_CONDITION_LIST_2 with an item segment appended. Query parameters follow declaration
     * order, so conditionId 7 on page 2 of 10 gives conditionId=7&pageNum=2&pageSize=10. The
     * result is declared with the same BaseResultBean of ConditionBean type as the top-level list,
     * so one result handler type fits both levels.
     */
    @GET(IHttpUrl.API_CONDITION_LIST_NEXT)
    fun getConditionList2(@Query("conditionId") conditionId: String,
                          @Query("pageNum") pageNum: String,
                          @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<ConditionBean>>>>


    /**
     * Reads one feedback record by id from API_FEEDBACK_DETAIL, under api/information, while
     * feedback below submits to API_FEEDBACK under api/user. The paths are separate constants, so
     * changing one leaves the other alone. feedback sends content, imgs and type as form fields,
     * and imgs is a single string field, so several images have to be packed into one string
     * before the call. Submitting returns only a ResultBean of String, not a FeedbackBean.
     */
    @GET(IHttpUrl.API_FEEDBACK_DETAIL)
    fun getFeedbackDetail(@Query("id") id: String): Observable<ResultBean<FeedbackBean>>

    // 反馈信息
    @FormUrlEncoded
    @POST(IHttpUrl.API_FEEDBACK)
    fun feedback(@Field("content") content: String, @Field("imgs") imgs: String,
                 @Field("type") type: String): Observable<ResultBean<String>>

    // 提现
    @FormUrlEncoded
    @POST(IHttpUrl.API_CASH_WITHDRAW)
    fun cashWithdraw(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    // 获取优惠券价格列表
    @GET(IHttpUrl.API_COUPON_LIST)
    fun getCouponList(): Observable<ResultBean<List<CouponBean>>>

    // 获取优惠券购买记录
    @GET(IHttpUrl.API_COUPON_RECORD)
    fun getCouponRecordList(@Query("pageNum") pageNum: String,
                            @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<BillBean>>>>

    //购买优惠券
    @GET(IHttpUrl.API_COUPON_BUY)
    fun couponBuy(@Query("id") id: String?,
                  @Query("payPassword") payPassword: String?): Observable<ResultBean<String>>

    // 发布精准调研
    @POST(IHttpUrl.API_EXACT_SURVEY_INFORMATION)
    fun exactPublishInformation(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    //查询准确调研列表
    @GET(IHttpUrl.API_EXACT_SURVEY_LIST)
    fun getExactSurveyList(@Query("pageNum") pageNum: String,
                           @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<InformationBean>>>>

    // 发布信息
    @POST(IHttpUrl.API_PUBLISH_INFORMATION)
    fun publishInformation(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    //查询准确调研调研id获取指定的一条记录
    @GET(IHttpUrl.API_MY_SURVEY_DETAIL)
    fun mySurveyDetail(@Query("id") id: String): Observable<ResultBean<InformationBean>>

    //查询信息id获取指定的一条记录
    @GET(IHttpUrl.API_MY_INFORMATION_DETAIL)
    fun myInformationDetail(@Query("id") id: String): Observable<ResultBean<InformationBean>>

    //根据调研id查询调研详情
    @GET(IHttpUrl.API_QUESTIONNAIRE_DETAIL)
    fun questionnaireDetail(@Query("id") id: String): Observable<ResultBean<InformationBean>>

    // 发布精准调研前需要的信息
    @POST(IHttpUrl.API_EXACT_SEARCH_CONDITION)
    fun searchExactCondition(@Body baseParam: PublishParam): Observable<ResultBean<ConditionBean>>

    // 发布信息前需要的信息
    @POST(IHttpUrl.API_SEARCH_CONDITION)
    fun searchCondition(@Body baseParam: PublishParam): Observable<ResultBean<ConditionBean>>

    //分页查询消息
    @GET(IHttpUrl.API_MSG_LIST)
    fun getMsgList(@Query("type") type: String,
                   @Query("pageNum") pageNum: String,
                   @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<NoticeBean>>>>

    /**
     * Takes no arguments and returns a single NoticeBean rather than a paged list. Its path,
     * API_MSG_NUM, is the parent of both API_MSG_LIST and API_MSG_READ. readMsg below posts one id
     * as a form field, so marking several messages read takes one call per id. getMsgList filters
     * by type and pages with string pageNum and pageSize, like the other paged queries here.
     */
    @GET(IHttpUrl.API_MSG_NUM)
    fun getMsgNum(): Observable<ResultBean<NoticeBean>>

    //设置已读
    @FormUrlEncoded
    @POST(IHttpUrl.API_MSG_READ)
    fun readMsg(@Field("id") id: String): Observable<ResultBean<String>>


    //添加信息红包
    @FormUrlEncoded
    @POST(IHttpUrl.API_APPEND_RED_PACKET)
    fun appendRedPacket(@Field("infoId") infoId: String,
                        @Field("expireTime") expireTime: String,
                        @Field("packetNum") packetNum: String,
                        @Field("payPassword") payPassword: String): Observable<ResultBean<String>>

    //分页查询推广用户列表
    @GET(IHttpUrl.API_EXTEND_USER_LIST)
    fun extendUsers(@Query("type") type: String,
                    @Query("pageNum") pageNum: String,
                    @Query("pageSize") pageSize: String): Observable<ResultBean<BaseResultBean<List<UserBean>>>>

    // 获取钱包信息
    @GET(IHttpUrl.API_WALLET_INFO)
    fun getWalletInfo(): Observable<ResultBean<UserBean>>

    //推广统计
    @GET(IHttpUrl.API_EXTEND_STATISTICS)
    fun extendStatistics(@Query("type") type: String): Observable<ResultBean<UserBean>>

    //查询完善信息对话框数据
    @GET(IHttpUrl.API_PERFECT_INFO)
    fun getPerfectInfo(): Observable<ResultBean<AreaBean>>

    //完善用户基本信息
    @POST(IHttpUrl.API_PERFECT_INFO)
    fun savePerfectInfo(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    //充值
    @FormUrlEncoded
    @POST(IHttpUrl.API_RECHARGE)
    fun rechargeAliPay(@Field("payMoney") payMoney: String, @Field("payWay") payWay: String): Observable<ResultBean<String>>

    //充值
    @FormUrlEncoded
    @POST(IHttpUrl.API_RECHARGE)
    fun rechargeWechat(@Field("payMoney") payMoney: String, @Field("payWay") payWay: String): Observable<ResultBean<PayBean>>

    //充值
    @FormUrlEncoded
    @POST(IHttpUrl.API_RECHARGE_VIP)
    fun rechargeAliPayVip(@Field("payWay") payWay: String): Observable<ResultBean<String>>

    //充值
    @FormUrlEncoded
    @POST(IHttpUrl.API_RECHARGE_VIP)
    fun rechargeWechatVip(@Field("payWay") payWay: String): Observable<ResultBean<PayBean>>

    //回复评论
    @PUT(IHttpUrl.API_COMMENT)
    fun replyComment(@Query("id") id: String, @Query("reply") reply: String): Observable<ResultBean<String>>


    //领取精准红包
    @POST(IHttpUrl.API_RECEIVE_SURVEY_RED_PACKET)
    fun receiveSurveyRedPacket(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    //领取信息红包
    @POST(IHttpUrl.API_RECEIVE_RED_PACKET)
    fun receiveRedPacket(@Body baseParam: BaseParam): Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST(IHttpUrl.API_BIND_EMAIL)
    fun bindEmail(@Field("mail") mail: String, @Field("mailCode") mailCode: String): Observable<ResultBean<String>>

}
