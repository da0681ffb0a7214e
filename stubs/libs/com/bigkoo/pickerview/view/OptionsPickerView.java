// Stand-in for Android-PickerView (com.bigkoo.pickerview), written for this project,
// with only the members the app calls.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Up to three linked wheels: the second shows the entries under the first wheel's choice, the
 * third those under the first two. Items are shown with toString(). A level without data is
 * hidden and reports index 0.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker[] columns = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final int[] selection = new int[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             Integer dividerColor, Integer textColorCenter, Integer contentTextSizeSp) {
        super(context, false);
        this.listener = listener;
        if (title != null) titleView.setText(title);
        if (dividerColor != null) divider.setBackgroundColor(dividerColor);
        for (int i = 0; i < columns.length; i++) {
            final int level = i;
            NumberPicker picker = new NumberPicker(context);
            picker.setWrapSelectorWheel(false);
            // Text colour and size are applied only on API 29 and later, where NumberPicker gained
            // setTextColor and setTextSize; on older devices both arguments are ignored, unlike
            // the library, whose wheels take them on any version.
            if (Build.VERSION.SDK_INT >= 29) {
                if (textColorCenter != null) picker.setTextColor(textColorCenter);
                if (contentTextSizeSp != null) {
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            contentTextSizeSp, context.getResources().getDisplayMetrics()));
                }
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    selection[level] = newVal;
                    for (int next = level + 1; next < selection.length; next++) selection[next] = 0;
                    refresh();
                }
            });
            picker.setVisibility(View.GONE);
            columns[i] = picker;
            wheels.addView(picker);
        }
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        selection[0] = selection[1] = selection[2] = 0;
        refresh();
    }

    private void refresh() {
        List<T> second = options2 != null && selection[0] < options2.size() ? options2.get(selection[0]) : null;
        List<List<T>> thirdGroup = options3 != null && selection[0] < options3.size() ? options3.get(selection[0]) : null;
        List<T> third = thirdGroup != null && selection[1] < thirdGroup.size() ? thirdGroup.get(selection[1]) : null;
        fill(0, options1);
        fill(1, second);
        fill(2, third);
    }

    private void fill(int level, List<?> items) {
        NumberPicker picker = columns[level];
        if (items == null || items.isEmpty()) {
            selection[level] = 0;
            picker.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        selection[level] = Math.min(selection[level], labels.length - 1);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(selection[level]);
        picker.setVisibility(View.VISIBLE);
    }

    @Override
    public void returnData() {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getVisibility() == View.VISIBLE) selection[i] = columns[i].getValue();
        }
        refresh();
        if (listener != null) listener.onOptionsSelect(selection[0], selection[1], selection[2], confirmButton);
    }
}
