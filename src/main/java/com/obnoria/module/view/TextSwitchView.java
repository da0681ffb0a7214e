/*
 * A TextSwitcher that rotates through a list of strings for a scrolling notice. Each new line
 * slides in and the old one slides out, using the animations loaded in init. A java.util.Timer
 * thread ticks at a fixed rate and posts a message to a Handler, so advancing the index and
 * calling setText run on the thread that created the view. Ticking starts only when
 * setTextStillTime schedules a task, and the timer is cancelled when the view leaves the window.
 */
package com.obnoria.module.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obnoria.module.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动公告所用textview
 */
public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    /**
     * The what code that the timer task posts and the handler acts on.
     */
    private static final int MSG_CHANGE = 1;	// 切换

    private List<String> resources;
    /**
     * Starts at -1, so the first tick shows item 0.
     */
    private int index = -1;
    private Timer timer;
    private Context context;

    public TextSwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        resources = new ArrayList<>();
        if (timer == null) {
            timer = new Timer();
        }
        // A placeholder keeps the list non-empty, so a tick before setResources shows "".
        resources.add("");
        // setFactory calls makeView for the switcher's two children and must run before any
        // setText.
        this.setFactory(TextSwitchView.this);

        //动画
        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.content_to_top);
        this.setInAnimation(inAnimation);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.content_to_out);
        this.setOutAnimation(outAnimation);
    }

    /**
     * 设置资源
     *
     * @param resources
     */
    public void setResources(List<String> resources) {
        // The list must not be empty: next() would then divide by zero.
        this.resources = resources;
    }

    /**
     * 设置文字停留时间
     *
     * @param time
     */
    public void setTextStillTime(long time) {
        if (timer == null) {
            timer = new Timer();
        } else {
            // Each call schedules another task on the same timer. The first tick comes after 1 ms,
            // then one tick every time ms.
            timer.scheduleAtFixedRate(new MyTask(), 1, time);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHANGE) {
                index = next();
                updateText();
            }
            super.handleMessage(msg);
        }
    };


    private class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread and only posts a message, leaving all view work to the
            // handler.
            mHandler.sendEmptyMessage(MSG_CHANGE);
        }
    }

    /**
     * Wraps past the last item, e.g. size 3: 2 → 3 → 0, also after setResources gave a shorter list.
     */
    private int next() {
        int i = index + 1;
        if (i > resources.size() - 1) {
            i = i % resources.size();
        }
        return i;
    }

    private void updateText() {
        // index is always in range here, because next() wraps it before this call.
        this.setText(resources.get(index));
    }

    public int getIndex() {
        return index;
    }

    /**
     * The screen is gone with the view, so the rotation's timer thread stops with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            // Set to null so a later setTextStillTime sees no timer instead of a cancelled one.
            timer = null;
        }
    }

    @Override
    public View makeView() {
        // Called once for each of the two children: a single line of 12sp dark grey text.
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setTextColor(Color.parseColor("#323232"));
        textView.setTextSize(12);
        return textView;
    }
}
