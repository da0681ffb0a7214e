/*
 * Input filter for a numeric text field that lets DigitsKeyListener keep only digits and a decimal
 * point, then limits how many digits may follow the point. A "." typed at the start becomes "0.",
 * and a digit typed after a lone "0" is refused.
 */
package com.obnoria.module.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * 数据输入限制
 * 输入框输入和过滤器逻辑的限制
 */
public class NumberDecimalFilter extends DigitsKeyListener {

    /**
     * 小数点后的位数
     */
    private int digits = 2;

    public NumberDecimalFilter() {
        // Unsigned, with a decimal point allowed.
        super(false, true);
    }

    /**
     * 自动校正
     *
     * @param source
     * @param start
     * @param end
     * @param dest
     * @param dstart 原来的开始
     * @param dend   原来的结果
     * @return
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A non-null result from the parent means characters were removed, so the filtered text
        // replaces the source range.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered != null) {
            source = filtered;
            start = 0;
            end = filtered.length();
        }
        //删除等特殊字符，直接返回
        int startLength = end - start;
        if (startLength == 0) {
            return source;
        }
        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }
        // Refusing any input other than a point when the field is exactly "0" stops text such as
        // "05".
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }
        int dindex = 0;
        int dlength = dest.length();
        while (dindex < dstart) {
            if (dest.charAt(dindex++) == '.') {
                // A point already lies before the cursor. For dest "1.5", cursor 3, typing "7":
                // dindex is 2, and 3-2+1 = 2 ≤ 2, so it is accepted. With dest "1.57", 4-2+1 = 3 >
                // 2, so it is refused.
                return dlength - dindex + startLength <= digits
                        ? new SpannableStringBuilder(source, start, end)
                        : "";
            }
        }
        int sindex = start;
        while (sindex < end) {
            if (source.charAt(sindex++) == '.') {
                // The inserted text holds a point. The digits after it plus the text after dend
                // must fit. Pasting "3.456" into an empty field: sindex is 2, end is 5, 0-0+3 = 3
                // > 2, so it is refused.
                if (dlength - dend + (end - sindex) > digits) {
                    return "";
                } else {
                    break;
                }
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }



    /**
     * Returns this so the call can be chained after the constructor.
     */
    public NumberDecimalFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }


}
