/*
 * Builds Android dialogs for loading indicators, two-button prompts, caller-supplied layouts and
 * an agreement page, all from one object that keeps no state between calls. Each method inflates a
 * layout, looks up child views by ID, wraps the root in a Dialog with a style resource, and most
 * size the window from ScreenUtils screen dimensions. Button handlers dismiss the dialog first,
 * then report through OnCallback: null for cancel and 1 for confirm. The two loading methods and
 * showLoginAlert return without showing, so the caller must call show(); the others show the
 * dialog themselves and return it for later dismissal.
 */
package com.obnoria.module.custom

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.module.R
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.WebViewUtils

/**
 *
 * 功能描述：自定义弹出对话框
 *
 */
object CustomDialog {

    /**
     * 加载动画
     */
    fun showLoading(activity: Activity): Dialog {
        //加载布局
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null)
        //加载自定义的布局文件
        val layout = view.findViewById<LinearLayout>(R.id.dialog_view)
        // The animation starts before the Dialog exists, so it is already running when the caller
        // shows the dialog; nothing in this method clears it when the dialog is dismissed.
        val img = view.findViewById<ImageView>(R.id.img)
        val hyperspaceJumpAnimation =
            AnimationUtils.loadAnimation(activity, R.anim.loading_anim)
        img.startAnimation(hyperspaceJumpAnimation)
        // Not cancelable, so back press and outside taps leave it open; the caller must keep the
        // returned Dialog, call show(), and later call dismiss().
        val loadingDialog = Dialog(activity, R.style.loading_dialog)
        loadingDialog.setCancelable(false)
        //设置布局
        loadingDialog.setContentView(
            layout,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            )
        )
        return loadingDialog
    }

    /**
     * 加载动画2
     */
    fun showLoading2(activity: Activity): Dialog {
        //加载布局
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_lottie, null)
        //加载自定义的布局文件
        val layout = view.findViewById<LinearLayout>(R.id.linContent)
        // tvAppName is looked up here but never used after this line.
        val waveView = view.findViewById<WaveView>(R.id.waveView)
        val tvAppName = view.findViewById<GradientColorTextView>(R.id.tvAppName)

        // Calls View's clearAnimation and then WaveView's own no-argument startAnimation on the
        // freshly inflated view, before any dialog exists.
        waveView.clearAnimation()

        waveView.startAnimation()

        // Uses a different style resource from showLoading; the rest of the setup follows the same
        // non-cancelable pattern.
        val loadingDialog = Dialog(activity, R.style.loading_dialog_trans)
        loadingDialog.setCancelable(false)
        //设置布局
        loadingDialog.setContentView(
            layout,
            LinearLayout.LayoutParams(
                (ScreenUtils.getScreenWidth() * 0.3).toInt(),
                (ScreenUtils.getScreenWidth() * 0.15).toInt()
            )
        )
        // Runs on every dismissal path, so the view animation is cleared however the dialog
        // closes.
        loadingDialog.setOnDismissListener {
            waveView.clearAnimation()
        }
        return loadingDialog
    }

    /**
     * 通用对话框（无标题 双按钮）
     * content
     * 回调 null 代表第一个 1 代表第二个
     */
    fun showBaseView(context: Context, content: String, callback: OnCallback<Int>): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_base_view, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val loadingDialog = Dialog(context, R.style.loading_dialog)
        // When content is null or empty, the text from the layout file stays in place.
        if (!TextUtils.isEmpty(content)){

            tvContent.text = content
        }
        // Cancelable: back press or an outside tap closes the dialog without calling the callback,
        // so callers see neither null nor 1 in that case.
        loadingDialog.setCancelable(true)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        // Both sides come from screen width, so height does not follow screen height. For example,
        // 1080 px gives 756 x 540 px.
        params?.width = (dialogWidth * 0.7).toInt()
        params?.height = (dialogWidth * 0.5).toInt()
        // The changed attributes must be assigned back for the window to apply them. If window is
        // null, params is null and the safe call skips the assignment.
        loadingDialog.window?.attributes = params
        // The dialog is dismissed before the callback, so the callback runs with the dialog
        // already closing; null means the cancel button was tapped.
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }
        // Shown here, unlike showLoading and showLoginAlert, so callers must not call show()
        // again.
        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 显示通用对话框
     * @param layoutRes 布局文件的资源
     */
    fun showBaseView(context: Context, layoutRes: Int): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        // Inflating with a null parent ignores the root's layout_* attributes, so the window
        // attributes below decide the size.
        val view: View = inflater.inflate(layoutRes, null)

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        // No click listeners are attached; callers wire buttons through the returned Dialog's
        // findViewById.
        loadingDialog.setCancelable(true)
        //设置布局
        loadingDialog.setContentView(view)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        params?.width = (dialogWidth * 0.7).toInt()
        params?.height = (dialogWidth * 0.5).toInt()
        loadingDialog.window?.attributes = params
        loadingDialog.show()
        return loadingDialog
    }

    /**
     *  提示的对话框（无标题 双按钮）
     */
    fun showAlert(context: Context, msg: String, callback: OnCallback<Int>): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        val loadingDialog =
            Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        // Wider and shorter than showBaseView. For example, 1080 px gives 864 x 432 px.
        params?.width = (dialogWidth * 0.8).toInt()
        params?.height = (dialogWidth * 0.4).toInt()
        loadingDialog.window?.attributes = params
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     *  提示的对话框（可控制是否隐藏按钮）
     */
    fun showAlert(context: Context, msg: String, isShowClose: Boolean?,
                  isShowSure: Boolean?): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        // Passing true hides the confirm button, and passing true for isShowClose hides the cancel
        // button; null or false leaves the button visible.
        if (isShowSure != null && isShowSure) {
            tvSure.visibility = View.GONE
        }
        if (isShowClose != null && isShowClose) {
            tvCancel.visibility = View.GONE
        }

        val loadingDialog =
            Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        params?.width = (dialogWidth * 0.8).toInt()
        params?.height = (dialogWidth * 0.4).toInt()
        loadingDialog.window?.attributes = params
        // These buttons only dismiss the dialog; this overload has no callback.
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        return loadingDialog
    }

    /**
     *  提示的对话框（无标题 双按钮）
     */
    fun showAlert(context: Context, msg: String, isGoneClose: Boolean?,
                  isGoneSure: Boolean?, callback: OnCallback<Int>): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        // A null flag counts as false, so the button stays visible.
        if (isGoneSure != null && isGoneSure) {
            tvSure.visibility = View.GONE
        }
        if (isGoneClose != null && isGoneClose) {
            tvCancel.visibility = View.GONE
        }

        val loadingDialog =
            Dialog(context, R.style.loading_dialog)
        // Unlike the other showAlert overloads, this dialog is not cancelable: only the visible
        // buttons, or the caller through the returned Dialog, can close it.
        loadingDialog.setCancelable(false)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        params?.width = (dialogWidth * 0.8).toInt()
        params?.height = (dialogWidth * 0.4).toInt()
        loadingDialog.window?.attributes = params
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }



    /**
     *  提示的对话框（无标题 双按钮），由调用方显示
     */
    fun showLoginAlert(context: Context, msg: String, isGoneClose: Boolean?,
                       isGoneSure: Boolean?, callback: OnCallback<Int>): Dialog {
        //获取屏幕宽度
        val dialogWidth = ScreenUtils.getScreenWidth()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        if (!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        if (isGoneSure != null && isGoneSure) {
            tvSure.visibility = View.GONE
        }
        if (isGoneClose != null && isGoneClose) {
            tvCancel.visibility = View.GONE
        }

        val loadingDialog =
            Dialog(context, R.style.loading_dialog)
        // Cancelable: back press or an outside tap closes it with no callback.
        loadingDialog.setCancelable(true)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        params?.width = (dialogWidth * 0.8).toInt()
        params?.height = (dialogWidth * 0.4).toInt()
        loadingDialog.window?.attributes = params
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }
        // Returned unshown, so the caller decides when to call show().
        return loadingDialog
    }

    /**
     * 服务协议和隐私政策
     */
    fun showAgreementContent(context: Context, msg: String): Dialog {
        //获取屏幕宽高
        val dialogWidth = ScreenUtils.getScreenWidth()
        // Only this method uses screen height. For example, 1080 x 1920 gives a window of 864 x
        // 1344 px.
        val dialogHeight = ScreenUtils.getScreenHeight()
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_agreement_content, null)
        //加载自定义的布局文件
        val layout = view.findViewById<View>(R.id.dialog_view)
        val tvAlert = view.findViewById<TextView>(R.id.tvAlert)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val webView = view.findViewById<CusWebview>(R.id.webView)
        // The title is fixed here rather than passed in by the caller.
        tvAlert.text = "服务协议和隐私政策"
        // INVISIBLE, not GONE, keeps the cancel button's space in the layout, so the confirm
        // button stays in the same position.
        tvCancel.visibility = View.INVISIBLE
        // msg goes to WebViewUtils together with the web view, not to tvContent.
        WebViewUtils.webViewLoad(msg, webView)
        val loadingDialog =
            Dialog(context, R.style.loading_dialog)
        // Not cancelable, so the visible confirm button is the only way for the user to close it.
        loadingDialog.setCancelable(false)
        //设置布局
        loadingDialog.setContentView(layout)
        //设置布局属性
        val params = loadingDialog.window?.attributes
        params?.width = (dialogWidth * 0.8).toInt()
        params?.height = (dialogHeight * 0.7).toInt()
        loadingDialog.window?.attributes = params
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
        }
        loadingDialog.show()
        return loadingDialog
    }
}
