/*
 * Sizes title bars to sit below the status bar. Most helpers first set the status bar icon mode
 * through BarUtils, then, on API 19 and up, make the view 50dp plus the status bar height tall and
 * pad its top by the status bar height, so content keeps a 50dp band. Overloads differ in the view
 * type, the LayoutParams class built for the parent, and the vertical gravity applied. The helpers
 * keep no state, but each call replaces the view's layout params and padding outright.
 */
package com.obnoria.module.utils

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.obnoria.module.custom.TitleView

object MyBarUtils {
    /**
     * Worked example: with a 72 px status bar on a density-3 screen, dp2px(50f) is 150, so the bar
     * becomes 222 px tall with 72 px top padding, leaving 150 px for content; BOTTOM gravity pins
     * children to the bottom of that band.
     */
    fun setTitle(activity: FragmentActivity, isBlack:Boolean, layout: RelativeLayout) {
        // isBlack goes straight to light mode: true asks for dark status bar icons.
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        // Below API 19 only the icon mode changes; the view keeps its XML size and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LinearLayout params fit a LinearLayout parent; a fresh params object also drops any
            // margins or weight set in XML.
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            // setPadding sets all four sides, so left, right and bottom padding from XML become 0.
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }

    /**
     * With no gravity call here, the text keeps its own gravity inside the padded area.
     */
    fun setTitle(activity: FragmentActivity, isBlack:Boolean, layout: TextView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }

    fun setTitleRL2(activity: FragmentActivity, isBlack:Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // New RelativeLayout params carry no rules, so XML positioning such as alignment to
            // siblings is lost.
            var layoutParams=RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Centres children vertically instead of at the bottom; this only shows when children are
     * shorter than the 50dp band.
     */
    fun setTitle(activity: FragmentActivity, isBlack:Boolean, layout: LinearLayout) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
        }
    }

    fun setTitle(activity: FragmentActivity, isBlack:Boolean, layout: FrameLayout) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }
    /**
     * Unlike the LinearLayout setTitle overload, this builds RelativeLayout params and leaves
     * gravity unchanged.
     */
    fun setTitle2(activity: FragmentActivity, isBlack:Boolean, layout: LinearLayout) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }
    /**
     * Does the same work as the AppCompatActivity overload below, but Kotlin sends
     * AppCompatActivity arguments to that more specific overload, so a change here won't reach
     * those callers.
     */
    fun setTitle(activity: FragmentActivity, isBlack:Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }

    fun setTitle(activity: AppCompatActivity,isBlack:Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }
    fun setTitleRL(activity: AppCompatActivity,isBlack:Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }

    /**
     * FrameLayout params built this way have no gravity, so the bar sits at the frame's top-start.
     */
    fun setTitleFL(activity: AppCompatActivity,isBlack:Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }

    fun setTitleCL(activity: AppCompatActivity, isBlack: Boolean, layout: TitleView) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // New ConstraintLayout params have no constraints, so any constraints from XML are
            // dropped.
            var layoutParams=ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }
    fun setTitleRelay(activity: AppCompatActivity,isBlack:Boolean, layout: RelativeLayout) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }

    fun setTitleCtl(activity: AppCompatActivity,isBlack:Boolean, layout: Toolbar) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces the Toolbar's params with new CollapsingToolbarLayout params, so any
            // collapse mode set in XML falls back to the defaults.
            var layoutParams=CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
        }
    }
    /**
     * Despite sharing its name with the TitleView overload, this takes a RelativeLayout and also
     * applies BOTTOM gravity, using FrameLayout params for a FrameLayout parent.
     */
    fun setTitleFL(activity: AppCompatActivity,isBlack:Boolean, layout: RelativeLayout) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            layout.setPadding(0, statusHeight, 0, 0);
            layout.layoutParams=layoutParams
            layout.setVerticalGravity(Gravity.BOTTOM)
        }
    }
    /**
     * Takes the content height in dp instead of 50 and never touches icon mode; for example, dp=44
     * at density 3 with a 72 px status bar gives 132+72=204 px.
     */
    fun setTitle(dp: Float, layout: FrameLayout) {
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,SizeUtils.dp2px(dp) + statusHeight);
            layout.layoutParams =layoutParams
            layout.setPadding(0, statusHeight, 0, 0);
        }
    }
    fun setTitle(activity: Activity, relayout: RelativeLayout) {
        // Always requests light mode, so the caller gets no choice of icon colour.
        BarUtils.setStatusBarLightMode(activity, true);
        var statusHeight = BarUtils.getStatusBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            var layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f) + statusHeight);
            relayout.layoutParams =layoutParams
            relayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            relayout.setPadding(0, statusHeight, 0, 0);
        }
    }
    fun setTitle2(activity: Activity, layout: LinearLayout) {
        BarUtils.setStatusBarLightMode(activity, true);
        var statusHeight = BarUtils.getStatusBarHeight();
        // Keeps the existing layout params, so a fixed height doesn't grow: the top padding takes
        // statusHeight out of the content area, while a wrap_content height grows by it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layout.setVerticalGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(0, statusHeight, 0, 0);
        }
    }
    /**
     * Only sets the icon mode and resizes no view; AppCompatActivity arguments resolve here, and
     * other FragmentActivity arguments resolve to the overload below.
     */
    fun setTitle(activity: AppCompatActivity, isBlack:Boolean) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
    }
    fun setTitle(activity: FragmentActivity, isBlack:Boolean) {
        BarUtils.setStatusBarLightMode(activity, isBlack);
    }


}
