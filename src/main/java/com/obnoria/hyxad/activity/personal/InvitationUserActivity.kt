/*
 * Shows the users brought in by the current user: a header with month and overall totals, and a
 * paged list with each user's rebate and a progress bar. A radio group switches the shared `type`
 * between "1" and "8", and each switch reloads both the header and the list for that type.
 * Pull-to-refresh reloads page one and the header, while load-more fetches the next page. The page
 * number lives in the shared `PageBean.DEF_NUM` counter: it is moved before each request and moved
 * back when a load-more fails.
 */
package com.obnoria.hyxad.activity.personal

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseResultBean
import com.obnoria.hyxad.bean.UserBean
import com.obnoria.hyxad.http.IHttpManager
import com.obnoria.module.activity.BaseActivity
import com.obnoria.module.adapter.BaseRecyclerAdapter
import com.obnoria.module.bean.PageBean
import com.obnoria.module.bean.ResultBean
import com.obnoria.module.callback.IClickListener
import com.obnoria.module.custom.TitleView
import com.obnoria.module.http.HttpRequest
import com.obnoria.module.http.MyObservableSubscriber
import com.obnoria.module.utils.AppUtils
import com.obnoria.module.utils.ImageLoader
import com.obnoria.module.utils.MyBarUtils
import java.math.BigDecimal
import java.math.RoundingMode

class InvitationUserActivity : BaseActivity(), IClickListener {
    private var userAdapter: BaseRecyclerAdapter<UserBean>? = null
    private var userList: ArrayList<UserBean> = ArrayList()
    /**
     * Query type sent with both requests, and read at bind time to hide the progress row when it
     * is "8". Changing it without reloading leaves rows bound under the old type.
     */
    private var type: String = "1"

    /**
     * Only the title bar's back button is routed here, and it closes the screen.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_invitation_user
    }

    override fun initView() {
        MyBarUtils.setTitle(this, false, findViewById<TitleView>(R.id.titleView))
        ImageLoader.showImage(this, R.drawable.bg_share_img, findViewById<ImageView>(R.id.imgBg))

        findViewById<RecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(this)
        // The adapter holds the same `userList` instance that the request callbacks clear and
        // fill, so those callbacks only need to call `notifyDataSetChanged`.
        userAdapter = BaseRecyclerAdapter<UserBean>(
            userList,
            R.layout.view_invitation_user_list,
            object : BaseRecyclerAdapter.OnBindViewListener<UserBean> {
                @SuppressLint("DefaultLocale")
                override fun onItemViewBinding(
                    viewHolder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    // Rounded half up to two decimals.
                    val rebate = userList[position].rabateTotal?.setScale(2, RoundingMode.HALF_UP)
                    val text = String.format("返佣 ¥%.2f", rebate)
                    val rlProgress =
                        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlProgress)
                    val tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                    val tvProgress = viewHolder.itemView.findViewById<TextView>(R.id.tvProgress)
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                    val seekBar = viewHolder.itemView.findViewById<SeekBar>(R.id.seekBar)
                    val imgPic = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgPic)
                    // Type "8" rows show only the name, avatar and rebate, with no progress row.
                    if (type == "8")
                        rlProgress.visibility = View.GONE
                    else
                        rlProgress.visibility = View.VISIBLE
                    tvName.text = userList[position].nickname
                    // The seek bar only displays a value and the user cannot drag it.
                    seekBar.isEnabled = false
                    // Colors the text from index 2 to its end in red, so the first two characters
                    // of the label keep the default color.
                    AppUtils.setPartColor(
                        this@InvitationUserActivity,
                        tvPrice,
                        R.color.red,
                        text,
                        2,
                        text.length
                    )
                    // Percentage of total against node; a missing or non-positive node divides by 1
                    var progress =
                        if ((userList[position].node?.intValueExact() ?: 0) <= 0) userList[position].total?.divide(
                            BigDecimal(1), 2, BigDecimal.ROUND_UP
                        )?.multiply(BigDecimal("100")) else
                            userList[position].total?.divide(
                                userList[position].node,
                                2,
                                BigDecimal.ROUND_UP
                            )
                                ?.multiply(BigDecimal("100"))
                    // Always a whole number: the quotient keeps two decimals (ROUND_UP rounds
                    // away from zero), then ×100. For example, total 1 and node 3 give
                    // 0.34, then 34.00, which shows as 34%.
                    seekBar.progress = progress?.intValueExact() ?: 0
                    // Reads the same value as the seek bar, so the bar and the percentage label
                    // always agree.
                    tvProgress.text = "${progress?.intValueExact() ?: 0}%"
                    ImageLoader.showImage(
                        this@InvitationUserActivity,
                        userList[position].headImg,
                        R.drawable.icon_sctx,
                        imgPic
                    )
                }
            })
        // Turning off focus on the list keeps it from taking focus inside the refresh layout.
        findViewById<RecyclerView>(R.id.rvUserList).adapter = userAdapter
        findViewById<RecyclerView>(R.id.rvUserList).isFocusable = false
    }

    override fun initData() {
        // A pull refresh reloads both the header totals and page one of the list.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            extendStatistics()
            extendUserList(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            extendUserList(true)
        }
        // The first load uses the initial type "1", which matches the first radio button.
        extendStatistics()
        extendUserList(false)

        // Each tab change sets `type` before it reloads, so both requests send the new value.
        // Passing false resets the list to page one.
        findViewById<RadioGroup>(R.id.rbGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    type = "1"
                    extendStatistics()
                    extendUserList(false)
                }
                R.id.rb2 -> {
                    type = "8"
                    extendStatistics()
                    extendUserList(false)
                }
            }
        }
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * With isLoad true, the method appends the next page. With false, it replaces the list with
     * page one. The page size is fixed at 20.
     */
    private fun extendUserList(isLoad: Boolean) {
        if (isLoad)
            // The page number moves before the request goes out. For example, going from page 2 to
            // 3 and then failing sets it back to 2, so the next load-more asks for page 3 again.
            PageBean.DEF_NUM++
        else
            PageBean.DEF_NUM = 1
        HttpRequest<ResultBean<BaseResultBean<List<UserBean>>>>().send(
            IHttpManager.request().extendUsers(type, PageBean.DEF_NUM.toString(), "20"),
            object : MyObservableSubscriber<ResultBean<BaseResultBean<List<UserBean>>>>() {
                override fun onFailed(t: String?) {
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    // Only a load-more has moved the counter forward, so only a load-more rolls it
                    // back. A refresh already set it to 1.
                    if (isLoad) PageBean.DEF_NUM--
                    ToastUtils.showShort(t)
                }

                override fun onSuccess(t: ResultBean<BaseResultBean<List<UserBean>>>) {
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess()) {
                        // A refresh clears the old rows only once new data has arrived, so a
                        // failed refresh keeps the list that was shown before.
                        if (!isLoad) userList.clear()
                        t.data?.list?.let { userList.addAll(it) }
                        userAdapter?.notifyDataSetChanged()
                        // Load-more stays on until the number of rows held equals the server's
                        // total. For example, with a total of 45, pages of 20, 20 and 5 bring the
                        // size to 45, and load-more is then turned off.
                        if (userList.size == t.data?.total)
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        else
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    } else {
                        // A reply that arrives but is not a success also undoes a load-more's page
                        // step, the same as a failed request.
                        if (isLoad) PageBean.DEF_NUM--
                        ToastUtils.showShort(t.msg)
                    }
                }
            })
    }

    /**
     * Fills the month total and overall total for the current `type`. It runs separately from the
     * list request, so either one can finish first.
     */
    private fun extendStatistics() {
        HttpRequest<ResultBean<UserBean>>().send(
            IHttpManager.request().extendStatistics(type),
            object : MyObservableSubscriber<ResultBean<UserBean>>(this) {
                @SuppressLint("DefaultLocale")
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess()) {
                        t.data?.let {
                            // Both amounts are shown with two decimal places after a "¥ " prefix.
                            findViewById<TextView>(R.id.tvMonthTotal).text =
                                String.format("¥ %.2f", it.monthTotal)
                            findViewById<TextView>(R.id.tvTotal).text = String.format("¥ %.2f", it.allTotal)
                        }
                    }
                }

                // A failure here shows no message, so the header keeps its previous values.
                override fun onFailed(t: String?) {
                }
            })
    }
}
