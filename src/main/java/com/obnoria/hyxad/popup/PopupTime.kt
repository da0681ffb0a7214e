/*
 * Shows a popup for choosing a start date and an end date with PickerUtils time pickers, writing
 * each choice as year-month-day text into its TextView. Each picker is opened with the other
 * side's chosen Calendar, so whatever bound PickerUtils applies comes from the current opposite
 * pick. Complete reads the two TextViews, not the Calendars, fills the shared BaseParam and hands
 * it to onItemClickListener before dismissing. Cancel resets all state and reports null but leaves
 * the popup open. The popup slides down from above its own position and back up, 450 ms each way.
 */
package com.obnoria.hyxad.popup

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.obnoria.hyxad.R
import com.obnoria.hyxad.bean.BaseParam
import com.obnoria.module.callback.OnCallback
import com.obnoria.module.utils.DateUtils
import com.obnoria.module.utils.picker.PickerUtils
import razerdp.basepopup.BasePopupWindow
import java.util.Calendar
import java.util.Date

class PopupTime : BasePopupWindow {
    /**
     * One instance lives as long as the popup, so every Complete hands the listener the same
     * object with its two fields overwritten.
     */
    private val baseParam: BaseParam
    /**
     * Set only by the start picker and cleared by Cancel; the end picker receives it as its first
     * Calendar argument.
     */
    var startCalendar: Calendar? = null
    var endCalendar: Calendar? = null
    private var activity:Activity?=null;

    var onItemClickListener: OnCallback<BaseParam>? = null
        private set

    fun setOnItemClickListener(listener: OnCallback<BaseParam>?) {
        onItemClickListener = listener
    }

    constructor(context: Activity) : super(context) {
        baseParam = BaseParam()
        activity=context
        setBackPressEnable(true)
        setAlignBackground(true)
        // Fully transparent background; the sized constructor below does not set one.
        setBackgroundColor(Color.parseColor("#00000000"))
        init()
    }

   constructor(context: Activity,w:Int,h:Int) : super(context) {
        baseParam = BaseParam()
        activity=context
       // Only h is applied here.
       setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        init()
    }

    private fun init() {

      val linStart:LinearLayout=findViewById(R.id.linStart)
      val linEnd:LinearLayout=findViewById(R.id.linEnd)
      val tvStartTime:TextView=findViewById(R.id.tvStartTime)
      val tvEndTime:TextView=findViewById(R.id.tvEndTime)
      val tvComplete:TextView=findViewById(R.id.tvComplete)
      val tvCancel:TextView=findViewById(R.id.tvCancel)

      linStart.setOnClickListener(object : View.OnClickListener {
          override fun onClick(view: View?) {
             // Passes null as the first Calendar and the current end pick as the second, the
             // mirror of the end picker's call.
             PickerUtils.getInstance(context).showTimePickerView(null,endCalendar,
                 object : OnTimeSelectListener {
                     override fun onTimeSelect(date: Date?, v: View?) {
                         // A new Calendar per pick, so a Calendar already handed to the end picker
                         // is not changed in place.
                         startCalendar = Calendar.getInstance()
                         startCalendar?.time = date
                         // date can be null here, in which case null milliseconds go to
                         // DateUtils.toYMD.
                         tvStartTime.setText(DateUtils.toYMD(date?.time))
                     }

                 })
          }

      })
        linEnd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PickerUtils.getInstance(context).showTimePickerView(startCalendar,null,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            endCalendar = Calendar.getInstance()
                            endCalendar?.time = date
                            tvEndTime.setText(DateUtils.toYMD(date?.time))
                        }
                    })
            }
        })

        tvComplete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var startTime=tvStartTime.getText().toString().trim()
                var endTime=tvEndTime.getText().toString().trim()
                // Only both fields blank yields a null result. If only a start was picked, minTime
                // gets its text and maxTime gets the empty string, not null.
                if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                    baseParam.maxTime=null
                    baseParam.minTime=null
                    onItemClickListener?.callback(null)
                } else {
                    baseParam.maxTime=endTime
                    baseParam.minTime=startTime
                    onItemClickListener?.callback(baseParam)
                }
                dismiss()
            }

        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Text and Calendars are cleared together so that Complete, which reads the text,
                // and the pickers, which read the Calendars, agree afterward.
                tvStartTime.text=""
                tvEndTime.text=""
                startCalendar=null
                endCalendar=null
                baseParam.maxTime=null
                baseParam.minTime=null
                onItemClickListener?.callback(null)
            }

        })

    }

    override fun onCreateShowAnimation(): Animation {
        // Y moves from -1 to 0 of the popup's own height, so it enters from directly above its
        // final place.
        val mAnimation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f)
        mAnimation.setDuration(450)
        return mAnimation
    }

    override fun onCreateDismissAnimation(): Animation {
        // The reverse of the show animation: Y moves from 0 to -1 of its own height.
        val mAnimation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f)
        mAnimation.setDuration(450)
        return mAnimation
    }

    override fun onCreateContentView(): View {
       return createPopupById(R.layout.popup_time_select)
    }

}
