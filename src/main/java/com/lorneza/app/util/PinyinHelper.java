/*
 * Converts text to pinyin by passing each char through pinyin4j with one shared output format
 * (lower case, no tone marks, ü written as v), keeping the first reading of each Chinese char and
 * any other char as it is. One instance is made lazily and reused, and getInstance is synchronized
 * so two threads cannot each create one.
 */
package com.lorneza.app.util;

import android.content.Context;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import mobi.brisatia.mobile.logging.Log;

/**
 * Spells Chinese characters in pinyin (lower case, no tones) through pinyin4j.
 */
public class PinyinHelper {

    private static final String TAG = "PinyinHelper";
    private static PinyinHelper instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The context argument is not used; every caller gets the same instance.
     */
    public static synchronized PinyinHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * The pinyin of each Chinese character of text (its first reading), joined; other characters
     * are kept as they are. "平安A" gives "pinganA".
     */
    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // A null text throws NullPointerException here; an empty text gives "".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Log.w(TAG, "pinyin format: " + e);
            }
            // pinyin4j gives null for a char it has no reading for, such as a Latin letter or
            // digit, so that char is appended unchanged; a char with several readings contributes
            // only its first.
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
