/*
 * Builds and shows the app's fixed-size modal dialogs from two layouts. The confirmation-style
 * dialogs use dialog_user_info_auth and the icon alerts use dialog_base_alert. Every function
 * follows the same steps: inflate, fill the texts, attach the view to a Dialog with the
 * transparent loading style, size the window from the screen width, wire the buttons, then show
 * it. Each call builds a fresh Dialog and shares no state with the others. Callers get back the
 * dialog that is already showing, so they can dismiss it themselves; any OnCallback is only told 1
 * when the positive button is tapped.
 */
package com.obnoria.hyxad.custom

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.hyxad.R
import com.obnoria.module.callback.OnCallback

object CusDialog {

    /**
     * Shows content text with a fixed confirm label. Only the close image has a listener here, so
     * tapping the close image is the only way the user can dismiss it, since it is also made
     * non-cancelable.
     */
    fun showBaseView(context: Context, content:String): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_user_info_auth, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val imgClose = relativeLayout.findViewById<ImageView>(R.id.imgClose)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        // The Dialog is created before its content view is set; the window attributes are read
        // only after setContentView so the size change applies to the final window.
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        tvContent.text = content
        tvSure.text = "确认"
        // Non-cancelable means the back key and outside taps do not close the dialog; only the
        // wired click listeners dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        val window = dialog.window
        // lps stays null when the dialog has no window; the safe calls below then skip resizing,
        // and window?.attributes is not assigned at all.
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        // Both dimensions come from the screen width, not height. For a 1080 px wide screen this
        // gives 756 x 648, because toInt truncates 1080 * 0.7 = 756.0 and 1080 * 0.6 = 648.0.
        lps?.width = (displayWidth * 0.7).toInt()
        lps?.height = (displayWidth * 0.6).toInt()
        // Assigning the attributes back to the window is what applies the new width and height;
        // mutating lps alone does not resize an attached window.
        window?.attributes = lps
        imgClose.setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.show()
        return dialog
    }

    /**
     * Variant with a positive-action callback. An empty content string falls back to a built-in
     * default message, and the confirm label is left as the layout defines it.
     */
    fun showUserAuth(context: Context,content:String, onCallback: OnCallback<Int>?): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_user_info_auth, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val imgClose = relativeLayout.findViewById<ImageView>(R.id.imgClose)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        // TextUtils.isEmpty treats an empty string as missing, so passing "" shows the default
        // message rather than a blank area.
        if(TextUtils.isEmpty(content)){
            tvContent.text = "实名认证和完善信息\n才可领取红包"
        }else{
            tvContent.text = content
        }
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        // Square window: with a 1080 px width both sides become 756.
        lps?.height = (displayWidth * 0.7).toInt()
        window?.attributes = lps
        // The callback is invoked before dismissal and always receives 1. A null onCallback just
        // closes the dialog.
        tvSure.setOnClickListener { v: View? ->
            onCallback?.callback(1)
            dialog.dismiss()
        }
        // Closing through the image never notifies the callback, so callers can tell confirm from
        // close by whether callback fires.
        imgClose.setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.show()
        return dialog
    }

    /**
     * Same as the three-argument showUserAuth but lets the caller relabel the confirm button. An
     * empty buttonContent keeps the layout's own label.
     */
    fun showUserAuth(context: Context,content:String,buttonContent:String, onCallback: OnCallback<Int>?): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_user_info_auth, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val imgClose = relativeLayout.findViewById<ImageView>(R.id.imgClose)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        if(!TextUtils.isEmpty(buttonContent)){
            tvSure.text = buttonContent
        }
        if(TextUtils.isEmpty(content)){
            tvContent.text = "实名认证和完善信息\n才可领取红包"
        }else{
            tvContent.text = content
        }
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        lps?.height = (displayWidth * 0.7).toInt()
        window?.attributes = lps
        tvSure.setOnClickListener { v: View? ->
            onCallback?.callback(1)
            dialog.dismiss()
        }
        imgClose.setOnClickListener { v: View? -> dialog.dismiss() }
        dialog.show()
        return dialog
    }


    /**
     * Icon alert whose single confirm button only dismisses. imgId must be a drawable resource id,
     * since it goes straight to setImageResource.
     */
    fun showAlert(context: Context,imgId:Int,content:String): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val ivType = relativeLayout.findViewById<ImageView>(R.id.imgType)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        tvContent.text = content
        ivType.setImageResource(imgId)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        // The alert window is wider than tall. On a 1080 px wide screen it is 756 x 540.
        lps?.height = (displayWidth * 0.5).toInt()
        window?.attributes = lps
        tvSure.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }
    /**
     * Same alert, but the confirm button reports 1 to onCallback before dismissing.
     */
    fun showAlert(context: Context,imgId:Int,content:String,onCallback: OnCallback<Int>?): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val ivType = relativeLayout.findViewById<ImageView>(R.id.imgType)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        tvContent.text = content
        ivType.setImageResource(imgId)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        lps?.height = (displayWidth * 0.5).toInt()
        window?.attributes = lps
        tvSure.setOnClickListener { onCallback?.callback(1)
            dialog.dismiss() }
        dialog.show()
        return dialog
    }
    /**
     * Two-button alert: the single confirm button is hidden and the bottom row from the shared
     * module's resources is shown instead. All three listeners only dismiss, so this overload
     * reports nothing back to the caller.
     */
    fun showAlert(context: Context,imgId:Int,content:String,type:Int ): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val ivType = relativeLayout.findViewById<ImageView>(R.id.imgType)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val tvComplete = relativeLayout.findViewById<TextView>(R.id.tvComplete)
        val tvCancel = relativeLayout.findViewById<TextView>(R.id.tvCancel)
        // linBottom is looked up by an id from the module's R class, not this app's. The inflated
        // dialog_base_alert must contain a view with that id, or the visibility change fails on a
        // null view.
        val linBottom = relativeLayout.findViewById<LinearLayout>(com.obnoria.module.R.id.linBottom)
        tvSure.visibility = View.GONE
        linBottom.visibility = View.VISIBLE
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        // Only type 0 overrides the tvComplete label with a fixed text. Any other value keeps the
        // label from the layout.
        if(type == 0){
            tvComplete.text = "充值"
        }
        tvContent.text = content
        ivType.setImageResource(imgId)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        lps?.height = (displayWidth * 0.5).toInt()
        window?.attributes = lps
        // tvSure is GONE in this variant, so this listener cannot be triggered from the UI.
        tvSure.setOnClickListener { dialog.dismiss() }
        tvComplete.setOnClickListener { dialog.dismiss() }
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }
    /**
     * Two-button alert with a callback. Only tvComplete notifies onCallback with 1, and cancel
     * dismisses without notifying it.
     */
    fun showAlert(context: Context,imgId:Int,content:String,type:Int,onCallback: OnCallback<Int>?): Dialog {
        val displayWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        val relativeLayout = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = relativeLayout.findViewById<View>(R.id.dialogView)
        val ivType = relativeLayout.findViewById<ImageView>(R.id.imgType)
        val tvContent = relativeLayout.findViewById<TextView>(R.id.tvContent)
        val tvSure = relativeLayout.findViewById<TextView>(R.id.tvSure)
        val tvComplete = relativeLayout.findViewById<TextView>(R.id.tvComplete)
        val tvCancel = relativeLayout.findViewById<TextView>(R.id.tvCancel)
        val linBottom = relativeLayout.findViewById<LinearLayout>(com.obnoria.module.R.id.linBottom)
        tvSure.visibility = View.GONE
        linBottom.visibility = View.VISIBLE
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        if(type == 0){
            tvComplete.text = "充值"
        }
        tvContent.text = content
        ivType.setImageResource(imgId)
        dialog.setCancelable(false)
        dialog.setContentView(dialogView)
        val window = dialog.window
        var lps: WindowManager.LayoutParams? = null
        if (window != null) {
            lps = window.attributes
        }
        lps?.width = (displayWidth * 0.7).toInt()
        lps?.height = (displayWidth * 0.5).toInt()
        window?.attributes = lps
        tvSure.setOnClickListener { dialog.dismiss() }
        // The callback runs before dismiss, so the callback code still sees the dialog as showing.
        tvComplete.setOnClickListener {  onCallback?.callback(1)
            dialog.dismiss() }
        // Cancel closes silently; callers learn of a cancel only by the callback never being
        // called.
        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }
}
