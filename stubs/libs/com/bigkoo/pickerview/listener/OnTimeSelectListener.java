// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project,
// with only the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
