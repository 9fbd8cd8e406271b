/*
 * Input filter for numeric text fields. It accepts only digits and dots, limits digits after an
 * existing dot to decimalDigits, and refuses any edit whose resulting text is above maxValue or is
 * not a number. maxValue defaults to 1000000 unless the second constructor sets it.
 */
package com.lorneza.app.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    private static final String ZERO = "0";
    private static final String DOT = ".";
    Pattern pattern;
    /**
     * 小数位数
     */
    private int decimalDigits = 3;

    private int maxValue = 1000000;

    public DecimalInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        pattern = Pattern.compile("([0-9]|\\.)*");
    }


    public DecimalInputFilter(int decimalDigits, int maxValue) {
        this.decimalDigits = decimalDigits;
        this.maxValue = maxValue;
        pattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String inputed = source.toString();
        String destStr = dest.toString();
        if (!TextUtils.isEmpty(inputed)) {
            Matcher matcher = pattern.matcher(source);
            //如果单前已经包括小数点了
            if (destStr.contains(DOT)) {
                // 只允许数字和小数点
                if (!matcher.matches()) {
                    return "";
                }
                // Refuses a lone second dot. Pasted text that contains a dot passes this check,
                // but the parse below refuses it.
                if (DOT.equals(inputed)) {
                    return "";
                }
                int dotIndex = destStr.indexOf(DOT);
                // offset is the distance from the dot to the end of the replaced range. For
                // example, dest "1.23" with the cursor at the end gives dend 4, dotIndex 1 and
                // offset 3, so with decimalDigits 2 the digit is refused. Edits before the dot
                // give a negative offset and pass.
                int offset = dend - dotIndex;
                if (offset > decimalDigits) {
                    // Returning the replaced part of dest leaves the text unchanged. Every refusal
                    // from here on works this way.
                    return dest.subSequence(dstart, dend);
                }
            } else {
                if (!matcher.matches()) {
                    return "";
                }
                if (DOT.equals(source)) {
                    if (TextUtils.isEmpty(destStr)) {
                        return "";
                    }
                }
            }
            // Checks the value that the edit would produce. With maxValue
            // 1000000, "100000" plus "0" passes, and one more "0" is refused.
            String result = destStr.substring(0, dstart) + inputed + destStr.substring(dend);
            try {
                if (Double.parseDouble(result) > maxValue) {
                    return dest.subSequence(dstart, dend);
                }
            } catch (NumberFormatException e) {
                // Text that does not parse, such as "1.2.5", is refused the same way.
                return dest.subSequence(dstart, dend);
            }
            return inputed;
        }
        // An empty source is a deletion, and returning "" lets it through.
        return "";
    }
}
