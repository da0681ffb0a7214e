/*
 * Groups helpers used across the app: converting between comma-joined strings and lists, coloring
 * part of a TextView, copying to the clipboard, installing input filters on an EditText, and
 * reading package data. The package lookups go through BaseApp.instance, and checkWechat reads
 * BaseApp.api, so those must be set up before these calls. No helper keeps state between calls.
 */
package com.obnoria.module.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnoria.module.BaseApp

object AppUtils {

    /**
     * 将逗号分隔的字符串拆分为列表 eg：1,2====>["1","2"]
     */
    fun splitImgs(file: String?): ArrayList<String> {
        // Null and "" both give an empty list rather than a list holding one empty string.
        if (file.isNullOrEmpty()) {
            return arrayListOf()
        } else {
            val strings = arrayListOf<String>()
            // With a comma, "1,2" gives ["1","2"] and empty pieces are kept, so "1,,2" gives
            // ["1","","2"]; without one, the whole string becomes the only element.
            if (file.contains(",")) {
                strings.addAll(file.split(","))
            } else {
                strings.add(file)
            }
            return strings
        }
    }

    fun splitImg(imgs: List<String>?): String {
        if (imgs.isNullOrEmpty()) {
            return ""
        }
        // The items joined by ",", so ["1","2"] gives "1,2", which splitImgs splits back.
        return imgs.joinToString(",")
    }

    /**
     * 设置文本指定位置的颜色（单个）
     */
    fun setPartColor(context: Context, tv: TextView, color: Int, content: String, start: Int, end: Int) {
        val spannableString = SpannableString(content)
        // color is a color resource id resolved through ContextCompat; start and end index into
        // content and must lie within it, or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge uncolored.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannableString
    }

    /**
     * 复制文本
     */
    fun copy(context: Context, content: String) {
        // The clip carries the fixed label "Label" and the content as plain text, replacing
        // whatever the clipboard held.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", content))
    }

    /**
     * 设置edittext保留几位小数
     */
    fun setDecimalFilter(editText: EditText, num: Int) {
        val filter = NumberDecimalFilter().setDigits(num)
        // Assigning a new array drops any filters already set, including a length limit from
        // setFilterMaxNum; calling one after the other leaves only the last.
        editText.filters = arrayOf<InputFilter>(filter)
    }

    /**
     * 设置edittext最大位数
     */
    fun setFilterMaxNum(editText: EditText, num: Int) {
        // Likewise replaces any decimal filter installed by setDecimalFilter.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(num))
    }

    /**
     * 获取版本号
     */
    fun getVersionName(): String {
        val packageManager = BaseApp.instance.packageManager
        var versionName = ""
        // If the package lookup fails, the exception is printed and the empty default is returned.
        try {
            versionName = packageManager.getPackageInfo(BaseApp.instance.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    /**
     * 手机是否安装QQ
     *
     * @return
     */
    fun checkQQ(): Boolean {
        var flag = false
        val pinfo = BaseApp.instance.packageManager?.getInstalledPackages(0)
        if (pinfo != null) {
            // Scans the installed packages and stops at the first whose name matches.
            for (i in pinfo.indices) {
                if (pinfo[i].packageName.equals("com.tencent.mobileqq")) {
                    flag = true
                    break
                }
            }
        }
        return flag
    }

    /**
     * 判断手机是否安装微信 以及版本问题
     *
     */
    fun checkWechat(): Boolean {

        // 570425345 为要求的微信最低SDK版本
        if (BaseApp.api == null) {
            // Without an api object the check cannot run, so it reports false.
            return false
        } else if (BaseApp.api?.isWXAppInstalled!! && BaseApp.api?.wxAppSupportAPI!! >= 570425345) {
            // True only when the app is reported installed and its supported API level reaches the
            // threshold.
            return true
        }

        return false

    }

    /**
     * 时间取空格前的部分
     */
    fun splitTime(time: String?): String {
        return if (TextUtils.isEmpty(time)) {
            ""
        } else {
            // Only the part before the first space is kept, so "a b" gives "a"; with no space the
            // whole string comes back.
            val result = time?.split(" ")
            if (result.isNullOrEmpty()) {
                ""
            } else {
                result[0]
            }
        }
    }


}
