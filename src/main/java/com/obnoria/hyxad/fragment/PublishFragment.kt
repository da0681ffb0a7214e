/*
 * Shows three publish cards and a share icon. Tapping a card opens its publishing screen only
 * after two checks pass: identity certification, which applies only while the app-wide
 * verifyIdentity flag is 1, and then profile completion. A failed check opens a dialog that can
 * lead to the matching setup screen. Each time the fragment is shown again, onHiddenChanged
 * fetches the server setting into that flag, so the cards check against the last fetched value.
 * The share icon hands off to the hosting MainActivity.
 */
package com.obnoria.hyxad.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.hyxad.MainActivity
import com.obnoria.hyxad.MyApp
import com.obnoria.hyxad.R
import com.obnoria.hyxad.activity.personal.MyAuthenticationActivity
import com.obnoria.hyxad.activity.personal.PerfectInfoActivity
import com.obnoria.hyxad.activity.publish.ExactPublishActivity
import com.obnoria.hyxad.activity.publish.ExactSurveyActivity
import com.obnoria.hyxad.activity.publish.OrdinaryPublishActivity
import com.obnoria.hyxad.bean.SysBean
import com.obnoria.hyxad.custom.CusDialog
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.fragment.BaseFragment
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import com.blankj.utilcode.util.ToastUtils

/**
 *
 * 发布
 */
class PublishFragment : BaseFragment(), IClickListener {

    override fun layoutID(): Int {
        return R.layout.fragment_publish
    }

    override fun initView() {
        val  linTitle=requireView().findViewById<LinearLayout>(R.id.linTitle)
        // Hands the title container to the bar utility along with the host activity, so the title
        // area is set up once the view exists.
        MyBarUtils.setTitle2(requireActivity(),true,linTitle)
    }

    override fun initData() {

        // All three cards and the share icon register this fragment as their listener, so every
        // tap reaches onClickView.
        ImageLoader.showImage(requireActivity(),R.drawable.icon_card1,requireView().findViewById<RoundedImageView>(R.id.imgPublish1))
        ImageLoader.showImage(requireActivity(),R.drawable.icon_card2,requireView().findViewById<RoundedImageView>(R.id.imgPublish2))
        ImageLoader.showImage(requireActivity(),R.drawable.icon_card3,requireView().findViewById<RoundedImageView>(R.id.imgPublish3))
        requireView().findViewById<RoundedImageView>(R.id.imgPublish1).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.imgPublish2).setOnClickListener(this)
        requireView().findViewById<RoundedImageView>(R.id.imgPublish3).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgShare).setOnClickListener(this)

    }

    override fun onClickView(view: View?) {
        // A null view gives a null id, which falls to the empty else branch.
        when (view?.id) {

            R.id.imgPublish1 -> {

                // The flag comes from getSysCode. Comparing the nullable isPerfectCert with false
                // means a missing user bean or a null field does not block. For example,
                // verifyIdentity 1 with isPerfectCert false shows dialog type 0 and stops here.
                if (MyApp.getInstance().verifyIdentity==1&&MyApp.getUserBean()?.isPerfectCert==false){
                    alert(0)
                    return
                }

                // This runs only after the certification check, so a user who is both uncertified
                // and incomplete sees the certification prompt first.
                if (MyApp.getUserBean()?.isPerfectInfo==false){
                    alert(1)
                    return
                }
                startActivity(Intent(activity, OrdinaryPublishActivity::class.java))
            }
            // Uses the same two checks in the same order as the first card; only the target screen
            // differs.
            R.id.imgPublish2 -> {
                if (MyApp.getInstance().verifyIdentity==1&&MyApp.getUserBean()?.isPerfectCert==false){
                    alert(0)
                    return
                }


                if (MyApp.getUserBean()?.isPerfectInfo==false){
                    alert(1)
                    return
                }

                startActivity(Intent(activity, ExactPublishActivity::class.java))

            }
            // Same checks again; on success it opens the survey screen.
            R.id.imgPublish3 -> {
                if (MyApp.getInstance().verifyIdentity==1&&MyApp.getUserBean()?.isPerfectCert==false){
                    alert(0)
                    return
                }


                if (MyApp.getUserBean()?.isPerfectInfo==false){
                    alert(1)
                    return
                }
                startActivity(Intent(activity, ExactSurveyActivity::class.java))
            }
            // The cast assumes the fragment is hosted by MainActivity.
            R.id.imgShare -> {
                (activity as MainActivity).checkShare()
            }

            else -> {

            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The flag is refreshed only when the fragment becomes visible again. Until then, the card
        // checks use whatever verifyIdentity already holds.
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(),true)
            getSysCode("is_valid_cert","system")
        }
    }


    /**
     * Type 1 shows the profile-completion prompt; any other value shows the identity-certification
     * prompt. In both cases, a callback value of 1 means the user confirmed, and only then does
     * navigation happen.
     */
    fun alert(type:Int){
        if (type==1) {
            CusDialog.showUserAuth(requireActivity(), "请先完善信息\n 才可发布","去完善",object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    if (t==1) {
                        startActivity(Intent(activity, PerfectInfoActivity::class.java))
                    }
                }

            })
        }else{
            CusDialog.showUserAuth(requireActivity(), "请先认证身份\n 才可发布", object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    if (t==1) {
                        // Opens the certification screen with a status extra of 0.
                        startActivity(Intent(activity, MyAuthenticationActivity::class.java).putExtra("status",0))
                    }
                }

            })

        }
    }

    //获取系统设置code值 1-需要  0-不需要
    private fun getSysCode(key: String, type: String) {
        // Requests the is_valid_cert setting of type system and stores its codeValue in the shared
        // flag. A null codeValue becomes 0, which turns the certification check off.
        HttpRequest<ResultBean<SysBean>>().send(IHttpManager.request().getSysCode(key,type),object : MyObservableSubscriber<ResultBean<SysBean>>(){
            override fun onSuccess(t: ResultBean<SysBean>) {
                // On a server-side failure the message is toasted. Null data leaves the flag
                // unchanged.
                if (t.isSuccess){
                    val data = t.data
                    if (data!=null){
                        MyApp.getInstance().verifyIdentity=data.codeValue?.toInt() ?: 0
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
}
