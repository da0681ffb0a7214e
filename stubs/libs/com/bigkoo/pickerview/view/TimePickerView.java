// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project,
// with only the members the app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Year, month and day wheels, kept inside the range given to the builder (either end may be
 * open). The date handed back keeps the time of day of the date set with setDate (default: now),
 * moved into the range if it falls outside.
 */
public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private Calendar selected = Calendar.getInstance();
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start, Calendar end,
                          boolean dialogMode) {
        super(context, dialogMode);
        this.listener = listener;
        this.start = start;
        this.end = end;
        year = wheel();
        month = wheel();
        day = wheel();
        updateWheels();
    }

    private NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                readWheels();
            }
        });
        wheels.addView(picker);
        return picker;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setDate(Calendar date) {
        selected = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        updateWheels();
    }

    /** Takes the date shown on the wheels as the selection (the day is cut to the month's length). */
    private void readWheels() {
        Calendar c = (Calendar) selected.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year.getValue());
        c.set(Calendar.MONTH, month.getValue() - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected = c;
        updateWheels();
    }

    private void updateWheels() {
        if (start != null && selected.before(start)) selected = (Calendar) start.clone();
        if (end != null && selected.after(end)) selected = (Calendar) end.clone();
        int y = selected.get(Calendar.YEAR);
        int m = selected.get(Calendar.MONTH);
        boolean startYear = start != null && y == start.get(Calendar.YEAR);
        boolean endYear = end != null && y == end.get(Calendar.YEAR);
        boolean startMonth = startYear && m == start.get(Calendar.MONTH);
        boolean endMonth = endYear && m == end.get(Calendar.MONTH);
        setRange(year, start != null ? start.get(Calendar.YEAR) : 1900,
                end != null ? end.get(Calendar.YEAR) : 2100, y);
        setRange(month, startYear ? start.get(Calendar.MONTH) + 1 : 1,
                endYear ? end.get(Calendar.MONTH) + 1 : 12, m + 1);
        setRange(day, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(Math.min(min, picker.getMaxValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }

    @Override
    public void returnData() {
        readWheels();
        if (listener != null) listener.onTimeSelect(selected.getTime(), confirmButton);
    }
}
