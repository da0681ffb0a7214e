/*
 * Shows the signed-in user's name, phone and head image, and opens an account screen for each row
 * tapped. Each time the fragment becomes visible, through onResume while not hidden or
 * onHiddenChanged to shown, it asks the server for userInfo. A successful answer is stored in
 * MyApp before the views are filled, so onClickView, which reads MyApp.getUserBean(), sees the
 * latest copy. All thirteen registered views report to onClickView, which turns the view id into
 * an Intent and starts it.
 */
package com.obnoria.hyxad.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.OpenVipActivity
import com.obnoria.hyxad.activity.personal.ContactCustomerActivity
import com.obnoria.hyxad.activity.personal.FeedbackActivity
import com.obnoria.hyxad.activity.personal.InvitationCodeActivity
import com.obnoria.hyxad.activity.personal.InvitationUserActivity
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.MyCollectActivity
import com.obnoria.hyxad.activity.personal.MyPublishActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.activity.personal.PersonalInfoActivity
import com.obnoria.hyxad.activity.personal.safety.SafetyCenterActivity
import com.obnoria.hyxad.activity.personal.wallet.MyWalletActivity
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils

/**
 * 我的: the signed-in user, and the way to the screens about the user's own account.
 */
class PersonalFragment : BaseFragment(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.fragment_personal
    }

    override fun initView() {
        // The layout must hold every one of these ids, because a missing one makes findViewById
        // return null and the setOnClickListener call then throws.
        for (id in intArrayOf(R.id.imgHead, R.id.linInfo, R.id.linWallet, R.id.linPublish, R.id.linCollect, R.id.linVip,
            R.id.linAuth, R.id.linPerfect, R.id.linSafety, R.id.linInviteCode, R.id.linInviteUser, R.id.linFeedback, R.id.linService)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // A fragment hidden behind another tab makes no request here; onHiddenChanged loads the
        // data when the fragment is shown again.
        if (!isHidden) getUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(), true)
            getUserInfo()
        }
    }

    override fun onClickView(view: View?) {
        // This is null until a userInfo answer has been stored, which gives status 0 and a null
        // shareCode.
        val user = MyApp.getUserBean()
        val target = when (view?.id) {
            R.id.imgHead, R.id.linInfo -> Intent(activity, PersonalInfoActivity::class.java)
            R.id.linWallet -> Intent(activity, MyWalletActivity::class.java)
            R.id.linPublish -> Intent(activity, MyPublishActivity::class.java).putExtra("index", 0)
            R.id.linCollect -> Intent(activity, MyCollectActivity::class.java)
            R.id.linVip -> Intent(activity, OpenVipActivity::class.java)
            R.id.linAuth -> Intent(activity, MyAuthenticationActivity::class.java)
                .putExtra("status", if (user?.isPerfectCert == true) 1 else 0)
            R.id.linPerfect -> Intent(activity, PerfectInfoActivity::class.java)
            R.id.linSafety -> Intent(activity, SafetyCenterActivity::class.java)
            R.id.linInviteCode -> Intent(activity, InvitationCodeActivity::class.java).putExtra("shareCode", user?.parentShareCode)
            R.id.linInviteUser -> Intent(activity, InvitationUserActivity::class.java)
            R.id.linFeedback -> Intent(activity, FeedbackActivity::class.java)
            R.id.linService -> Intent(activity, ContactCustomerActivity::class.java)
            else -> null
        }
        // An id outside the table gives null, and nothing is started.
        target?.let { startActivity(it) }
    }

    private fun getUserInfo() {
        HttpRequest().send(IHttpManager.request().userInfo(), object : MyObservableSubscriber<ResultBean<UserBean>>() {
            override fun onSuccess(t: ResultBean<UserBean>) {
                val data = t.data
                // The answer can arrive after the view is gone, and requireView would then throw;
                // a non-200 code or missing data leaves the stored user and the views as they
                // were.
                if (t.isSuccess && data != null && view != null) {
                    MyApp.setUserBean(data)
                    requireView().findViewById<TextView>(R.id.tvName).text = data.nickname
                    requireView().findViewById<TextView>(R.id.tvPhone).text = data.phone
                    ImageLoader.showImage(requireActivity(), data.headImg, requireView().findViewById<ImageView>(R.id.imgHead))
                }
            }

            // Failures are ignored, so the screen keeps the values it showed before.
            override fun onFailed(msg: String?) {
            }
        })
    }
}
