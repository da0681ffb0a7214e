/*
 * Invitation screen that shows the user's avatar, nickname and invite code, loads a description
 * into a web view, and opens a share popup. initData builds default share text from the stored
 * share code, then sends three independent requests: two system settings and the user profile,
 * each updating the screen when it returns. A share_content reply replaces the share text in
 * shareContent, which the popup reads when it opens. When the fragment is shown again, it redraws
 * the user details from the cached bean without a new request.
 */
package com.obnoria.hyxad.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.InvitationRulesActivity
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.CusWebview
import com.obnoria.module.custom.TitleView
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.popup.PopupShare
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import com.obnoria.module.utils.WebViewUtils

/**
 *
 * 分享
 */
class ShareFragment : BaseFragment(), IClickListener {

    /**
     * Created in initData; the share tap dereferences it, so initData must run first.
     */
    private var popupShare: PopupShare? = null
 /**
  * Holds the built default until the share_content setting arrives, then holds the server text.
  */
 private var  shareContent=""
 /**
  * Holds the last fetched description; it is only written here and passed straight to initWeb.
  */
 private var  webContent=""

    override fun layoutID(): Int {
        return R.layout.fragment_share
    }

    override fun initView() {

        MyBarUtils.setTitle(requireActivity(),false,requireView().findViewById<TitleView>(R.id.titleView))
        // Hides the title view's back button.
        requireView().findViewById<TitleView>(R.id.titleView).imgBack.visibility=View.GONE
    }

    override fun initData() {
        popupShare = PopupShare(requireActivity())
        shareContent="云帆下载地址 http://invite.example/share?fillShareCode="+MyApp.getUserBean()?.shareCode

        ImageLoader.showImage(requireActivity(),R.drawable.bg_share_img,requireView().findViewById<ImageView>(R.id.imgBg))
        // The three requests run independently, so their replies may arrive in any order.
        getSysCode("share_describe")
        getSysCode("share_content")
        getUserInfo()
        requireView().findViewById<TextView>(R.id.tvRules).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvInvitationCode).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCopy).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.imgUserHead).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShare).setOnClickListener(this)

    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tvRules -> {
                startActivity(Intent(activity, InvitationRulesActivity::class.java))
            }
            // Both the copy label and the invite code text copy the raw share code, or an empty
            // string when no user bean is stored.
            R.id.tvCopy, R.id.tvInvitationCode -> {
                AppUtils.copy(requireActivity(),MyApp.getUserBean()?.shareCode ?: "")
                ToastUtils.showShort("已复制到剪切板")
            }
            R.id.tvShare -> {
                // Opens only when the popup is not already showing, so repeated taps do not reopen
                // it. The data is pushed right after showing.
                if (!popupShare!!.isShowing) {
                    popupShare!!.showPopupWindow()
                    // Sends whatever shareContent holds at tap time: the default text if
                    // share_content has not arrived yet.
                    popupShare!!.updateData("云帆",shareContent,"http://invite.example/share?fillShareCode="+MyApp.getUserBean()?.shareCode,R.drawable.logo)
                }
            }
            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(),false)
            // Redraws only from the cached bean. When none is stored, the previous views stay as
            // they are.
            val userBean = MyApp.getUserBean()
            if (userBean!=null)
                updateInfo(userBean)

        }
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo() {
        HttpRequest<ResultBean<UserBean>>().send(IHttpManager.request().userInfo(),object : MyObservableSubscriber<ResultBean<UserBean>>(){
            override fun onSuccess(t: ResultBean<UserBean>) {
                // Stores the fresh bean globally so onHiddenChanged and the copy and share actions
                // use it. Failures and null data change nothing.
                if (t.isSuccess){
                    val data = t.data
                    if (data!=null){
                        MyApp.setUserBean(data)
                        updateInfo(data)
                    }

                }
            }

            override fun onFailed(t: String?) {

            }

        })


    }


    private fun updateInfo(user: UserBean) {
        // Passes a default avatar drawable alongside headImg for the image loader to use.
        ImageLoader.showImage(requireActivity(), user.headImg, R.drawable.icon_sctx, requireView().findViewById<RoundedImageView>(R.id.imgUserHead))
        requireView().findViewById<TextView>(R.id.tvNickname).text = user.nickname
        // Shows the share code after the label prefix.
        requireView().findViewById<TextView>(R.id.tvInvitationCode).text = String.format("邀请码：%s", user.shareCode)

    }


    private fun getSysCode(key: String) {
        // Both keys are requested with the type system_information. Unlike getUserInfo, this
        // subscriber receives the activity.
        HttpRequest<ResultBean<SysBean>>().send(IHttpManager.request().getSysCode(key,"system_information"),object : MyObservableSubscriber<ResultBean<SysBean>>(activity){
            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess){
                    val data = t.data
                    if (data!=null){



                        // Any key other than share_content is treated as the description, so
                        // share_describe ends up in the web view. A null codeValue becomes an
                        // empty string in both branches.
                        if (key=="share_content"){
                            shareContent = data.codeValue ?:""
                        }else{
                            webContent = data.codeValue ?:""
                            initWeb(webContent)
                        }



                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {

                ToastUtils.showShort(t)
            }

        })
    }

    fun initWeb(content: String) {
        // Makes the web view background transparent before the content is loaded.
        requireView().findViewById<CusWebview>(R.id.webView)?.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
        WebViewUtils.webViewLoad(content, requireView().findViewById<CusWebview>(R.id.webView)!!)
    }

}
