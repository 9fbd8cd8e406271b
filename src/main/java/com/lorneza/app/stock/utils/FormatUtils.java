package com.lorneza.app.stock.utils;

import com.lorneza.app.stock.quote2.QuoteUtils;

/**
 * Number formatting for trade figures; the rules are those of QuoteUtils ("--" for invalid or,
 * in the IfValid forms, zero values).
 */
public class FormatUtils {

    private FormatUtils() {
    }

    public static double toDouble(Object value) {
        return QuoteUtils.toDouble(value);
    }

    public static long toLong(String value) {
        return QuoteUtils.toLong(value);
    }

    public static double roundDoubleGrouped(double value, int digit) {
        return QuoteUtils.roundDoubleGrouped(value, digit);
    }

    public static String formatGrouped(double value, int digit) {
        return QuoteUtils.formatGrouped(value, digit);
    }

    public static String formatGroupedIfValid(double value, int digit) {
        return QuoteUtils.formatGroupedIfValid(value, digit);
    }

    public static String formatSigned(double value, int digit) {
        return QuoteUtils.formatSigned(value, digit);
    }

    public static String formatSignedIfValid(double value, int digit) {
        return QuoteUtils.formatSignedIfValid(value, digit);
    }

    public static String formatSignedPercentSuffix(double value, int digit) {
        return QuoteUtils.formatSignedPercentSuffix(value, digit);
    }

    /** A volume in 万/亿/万亿 units. */
    public static String formatVolume(String volume, int digit) {
        return QuoteUtils.formatVolume(volume, digit);
    }
}
