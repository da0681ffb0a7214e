// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project,
// with only the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The shared frame of the pickers: a bar with "取消", the title and "确定", a divider line and a
 * row of wheels. show() opens it in a Dialog (dialog mode, or when the context is not an
 * Activity), otherwise at the bottom of the activity's content over a dimmed backdrop that closes
 * it when tapped. "确定" hands the current selection to the listener (returnData) and closes.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final TextView titleView;
    protected final View divider;
    protected final LinearLayout wheels;
    protected final TextView confirmButton;
    private final boolean dialogMode;
    private final LinearLayout panel;
    private Dialog dialog;
    private FrameLayout backdrop;

    protected BasePickerView(Context context, boolean dialogMode) {
        this.context = context;
        this.dialogMode = dialogMode;
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setPadding(pad, pad, pad, pad);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirmButton);
        panel.addView(bar);

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        panel.addView(wheels);
    }

    /** Hands the current selection to the listener, as "确定" does (without closing). */
    public abstract void returnData();

    public void show() {
        if (dialog != null && dialog.isShowing() || backdrop != null && backdrop.getParent() != null) return;
        if (dialogMode || !(context instanceof Activity)) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(panel);
            }
            dialog.show();
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        if (backdrop == null) {
            backdrop = new FrameLayout(context);
            backdrop.setBackgroundColor(0x60000000);
            backdrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            backdrop.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        content.addView(backdrop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        if (backdrop != null && backdrop.getParent() instanceof ViewGroup) {
            ((ViewGroup) backdrop.getParent()).removeView(backdrop);
        }
    }
}
