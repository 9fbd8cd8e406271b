package com.lorneza.app.stock.quote2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * 行情工具类
 */
public class QuoteUtils {

    /**
     * Placeholder for missing, zero or unparseable values. Several methods below use the same
     * literal directly.
     */
    public static final String EMPTY_VALUE = "--";
    public static final boolean IS_ENABLED = true;
    private static final String TAG = "QuoteUtils";

    private QuoteUtils() {
        // utility class
    }

    /**
     * 以万、亿、万亿为单位格式化数值
     *
     * @param volume 原始值
     * @param digit  保留位数
     * @return 格式化后的值
     */
    public static String formatVolume(Object volume, final int digit) {
        // Bands: above 999,999,999,999 the value is divided by 10^12 with 万亿, above 99,999,999 by
        // 10^8 with 亿, above 9,999 by 10^4 with 万. Anything else prints its integer part. Example:
        // 123456789 with digit 2 gives 1.23亿. Negative values never reach a band and print
        // truncated.
        double paramNum = toDouble(volume);
        return (isNaNOrInfinite(paramNum)) ? "--" : ((paramNum) > 999999999999d) ? String
                .format("%." + digit + "f", paramNum / 1000000000000d) + "万亿"
                : ((paramNum) > 99999999d) ? String.format(
                        "%." + digit + "f",
                        paramNum / 100000000d) + "亿"
                        : ((paramNum) > 9999d) ? String.format(
                                "%." + digit + "f",
                                paramNum / 10000d) + "万" : String.valueOf((int) paramNum);
    }

    /**
     * 格式化大数，不为空且不为0时显示
     *
     * @param param 原始大数
     * @return 格式化后的值
     */
    public static String formatCompact(Object param) {
        // Zero, null, empty and unparseable input print --. Example: 1234567 gives 1.2M, 2500
        // gives 2.5K and 999 gives 999. Negatives print as a truncated integer with no unit.
        double paramNum = toDouble(param);
        return (isZero(paramNum) || isNaNOrInfinite(paramNum)) ? "--"
                : paramNum >= 1000000 ? String.format("%.1f", paramNum / 1000000) + "M"
                        : (paramNum >= 1000 && paramNum < 1000000) ? String.format("%.1f",
                                paramNum / 1000) + "K"
                                : String.valueOf((int) paramNum);

    }

    /**
     * 根据时间戳格式化时间
     *
     * @param pattern 格式: yyyy-MM-dd HH:mm:ss
     * @param time    时间戳
     * @return 格式化后的时间
     */
    public static String formatTime(String pattern, long time) {
        return TimeUtils.format(time, pattern);
    }

    /**
     * 将日期转化为秒数
     *
     * @param date 格式: yyyyMMdd
     * @return 时间戳(秒);如果传入时间异常返回 -1
     */
    public static long parseDateToSeconds(String date) {
        // SimpleDateFormat parses in the default time zone, so the result is local midnight. Null
        // or malformed input is logged and returns -1.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        long time = -1;
        try {
            time = format.parse(date).getTime() / 1000;
        } catch (Exception e) {
            Log.e(TAG, "convertLong", e);
        }
        return time;
    }

    /**
     * 保留原始小数位值
     *
     * @param price 浮点数
     * @return 格式化后的值
     */
    public static String formatSameScale(String price) {
        // digit is the count of characters after the last dot, or 0 when there is no dot.
        // Example: "12.340" keeps 3 decimals, while "1200" gives 1,200. price must not be null,
        // since it is read before the try.
        int digit = price.lastIndexOf('.') < 0 ? 0 : price.length() - price.lastIndexOf('.') - 1;
        String format = "--";
        try {
            format = formatGrouped(Double.valueOf(price), digit);
        } catch (Exception e) {
            // ingore
        }
        return format;
    }

    /**
     * 格式化为指定位值的数据，包含千分位
     *
     * @param price 原始值
     * @param digit 需要保留指定位值
     * @return 格式化后的值
     */
    public static String formatStringDecimals(String price, int digit) {
        String format = "--";
        try {
            // Null or non-numeric text returns --.
            format = formatGrouped(Double.valueOf(price), digit);
        } catch (Exception e) {
            // ingore
        }
        return format;
    }

    /**
     * 格式化非百分比为数据
     *
     * @param param 原始值
     * @param digit 需要保留指定位值
     * @return 格式化后的值
     */
    public static double roundDouble(double param, int digit) {
        // Rounds by formatting to text and parsing back. Example: 1.23456 with digit 2 gives 1.23.
        return toDouble(String.format("%." + digit + "f", param));
    }

    /**
     * 格式化非百分比为数据
     *
     * @param param 原始值
     * @param digit 需要保留指定位值
     * @return 格式化后的值
     */
    public static double roundDoubleGrouped(double param, int digit) {
        return toDouble(String.format("%." + digit + "f", param));
    }

    /**
     * 格式化为指定位值的数据，包含千分位
     *
     * @param param 原始值
     * @param digit 需要保留指定位值
     * @return 格式化后的值
     */
    public static String formatGrouped(double param, int digit) {
        // Example: 1234567.891 with digit 2 gives 1,234,567.89. NaN and infinities give --.
        // Separators follow the default locale.
        return (isNaNOrInfinite(param)) ? "--"
                : String.format("%," + "." + digit + "f", param);
    }

    /**
     * 格式化非百分比为带正负数据，正负绝对值为0单独处理
     *
     * @param predictPriceToBeReturned 原始值
     * @param digit                    需要保留指定位值
     * @return 格式化后的值
     */
    public static String formatSigned(double predictPriceToBeReturned, int digit) {
        // Only an exact zero drops the sign, so 0 prints 0.00. A value that merely rounds to zero,
        // such as 0.001 with digit 2, still prints +0.00. Example: 1.5 gives +1.50.
        return (isNaNOrInfinite(predictPriceToBeReturned)) ? "--"
                : isZero(predictPriceToBeReturned) ? String.format("%,"
                + "." + digit + "f", predictPriceToBeReturned)
                : String.format("%+,"
                        + "." + digit + "f", predictPriceToBeReturned);
    }

    /**
     * 格式化百分比，带%
     *
     * @param decimal 原始值
     * @param digit   需要保留指定位值
     * @return 格式化后的值, 带千分位
     */
    public static String formatPercentPlain(double decimal, int digit) {
        // The value is not multiplied by 100: 0.64 with digit 2 gives 0.64%.
        return (isNaNOrInfinite(decimal)) ? "--" : String.format("%," + "."
                + digit + "f%%", decimal);
    }

    /**
     * 格式化百分比，带正负号和%
     *
     * @param decimal 原始值
     * @param digit   需要保留指定位值
     * @return 格式化后的值, 带千分位
     */
    public static String formatSignedPercent(double decimal, int digit) {
        // Zero keeps its sign here: 0 with digit 2 gives +0.00%.
        return (isNaNOrInfinite(decimal)) ? "--" : String.format("%+,"
                + "." + digit + "f%%", decimal);
    }

    /**
     * 格式化百分号，如0.64%，若值为0则为--
     *
     * @param decimalPercent 原始百分号
     * @param digit          保留小数
     * @return 拼接后的值
     */
    public static String formatPercentSuffix(double decimalPercent, int digit) {
        // Exact zero gives -- instead of 0.00%.
        return isZero(decimalPercent) || isNaNOrInfinite(decimalPercent) ? "--" : formatGrouped(decimalPercent, digit) + "%";
    }

    /**
     * 格式化带正负号的百分号，如+0.64%，若值为0则为--
     *
     * @param decimalPercent 原始百分号
     * @param digit          保留小数
     * @return 拼接后的值
     */
    public static String formatSignedPercentSuffix(double decimalPercent, int digit) {
        // Example: 0.64 with digit 2 gives +0.64%, and -0.5 gives -0.50%.
        return isZero(decimalPercent) || isNaNOrInfinite(decimalPercent) ? "--" : formatSigned(decimalPercent, digit) + "%";
    }

    /**
     * 格式化数值，带千分位，若值为0则为--
     *
     * @param decimalPercent 原始值
     * @param digit          保留小数
     * @return 格式化后的值
     */
    public static String formatGroupedIfValid(double decimalPercent, int digit) {
        return isZero(decimalPercent) || isNaNOrInfinite(decimalPercent) ? "--" : formatGrouped(decimalPercent, digit);
    }

    /**
     * 格式化带正负号的数值，若值为0则为--
     *
     * @param decimalPercent 原始值
     * @param digit          保留小数
     * @return 格式化后的值
     */
    public static String formatSignedIfValid(double decimalPercent, int digit) {
        return isZero(decimalPercent) || isNaNOrInfinite(decimalPercent) ? "--" : formatSigned(decimalPercent, digit);
    }

    /**
     * Null or empty gives --. Whitespace-only text is returned as is.
     */
    public static String orDash(String param) {
        return (param == null || param.length() == 0) ? "--" : param;
    }

    /**
     * 获取带千分位分割符的值
     *
     * @param paramStr 带千分位分割符的字符串
     * @return 可以转化double的值
     */
    public static double parseGroupedDouble(String paramStr) {
        // Null, empty or unparseable text returns 0. DecimalFormat uses the default locale's
        // separators and stops at the first character it cannot read, so "1,234.5abc" gives 1234.5
        // in an English locale.
        double d = 0;
        if (!isEmptyString(paramStr)) {
            DecimalFormat format = new DecimalFormat();
            format.setGroupingUsed(true);
            try {
                d = format.parse(paramStr).doubleValue();
            } catch (Exception e) {
                // ingore
            }
        }
        return d;
    }

    /**
     * 安全取模
     *
     * @param ori    被除数
     * @param second 除数
     * @return 余数；任一为0时返回 -1
     */
    public static long safeModulo(long ori, long second) {
        // Returns -1 when either operand is 0, which also avoids division by zero. Java's % takes
        // the dividend's sign, so -7 % 3 is also -1.
        long num = -1;
        if (Math.abs(ori) != 0 && Math.abs(second) != 0) {
            try {
                num = ori % second;
            } catch (Exception e) {
                // ingore
            }
        }
        return num;
    }

    /**
     * 有偏移的取模
     *
     * @param ori    原始double
     * @param second second double
     * @param digit  偏移
     * @return 取模后的long
     */
    public static long scaledModulo(double ori, double second, int digit) {
        // Both operands are scaled by 10^digit and rounded half-up to whole numbers before taking
        // the remainder. Example: 1.25 and 0.1 with digit 2 give 125 % 10 = 5. A divisor that
        // rounds to 0, such as 0.004 at digit 2, ends in the catch and returns -1.
        long num = -1;
        if (Math.abs(ori) != 0 && Math.abs(second) != 0) {
            BigDecimal oriValue = BigDecimal.valueOf(Math.pow(10, digit)
                    * ori).setScale(0, BigDecimal.ROUND_HALF_UP);
            BigDecimal secondValue = BigDecimal.valueOf(Math.pow(10, digit)
                    * second).setScale(0, BigDecimal.ROUND_HALF_UP);
            try {
                num = oriValue.longValue() % secondValue.longValue();
            } catch (Exception e) {
                // ingore
            }
        }
        return num;
    }

    /**
     * 判断是否为0
     *
     * @param mDouble 浮点数
     * @return true-为0, false-非0
     */
    public static boolean isZero(double mDouble) {
        // Exact comparison. Both 0.0 and -0.0 count as zero, but 1e-10 does not.
        return Math.abs(mDouble) == 0;
    }

    public static boolean isNaNOrInfinite(double mDouble) {
        return Double.isNaN(mDouble) || Double.isInfinite(mDouble);
    }

    /**
     * 判断是否为无效值: 0、NaN 或无穷
     */
    public static boolean isInvalid(double mDouble) {
        return isZero(mDouble) || isNaNOrInfinite(mDouble);
    }

    /**
     * 判断是否为空字符串
     *
     * @param str 字符串
     * @return true-为空, false-非空
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0 || "".equals(str);
    }

    /**
     * 安全转化为String，若为null，则为空
     *
     * @param value obj
     * @return String
     */
    public static String toStringOrEmpty(Object value) {
        return (value == null) ? "" : String.valueOf(value);
    }

    /**
     * 安全转化为String，若为null或空,则为"--"
     *
     * @param value obj
     * @return String
     */
    public static String toDisplayString(Object value) {
        String text = toStringOrEmpty(value);
        return isEmptyString(text) ? "--" : text;
    }

    /**
     * 安全转化为Double，若为null或空,则为0
     *
     * @param value obj
     * @return double
     */
    public static double toDouble(Object value) {
        String text = toStringOrEmpty(value);
        // Null or empty gives 0, but text that fails to parse gives NaN. The formatters above then
        // print -- for it.
        double num = isEmptyString(text) ? 0 : Double.NaN;
        try {
            num = Double.parseDouble(text);
        } catch (Exception e) {
            // ingore
        }
        return num;
    }

    /**
     * 安全转化为int，若为null或空,则为0
     *
     * @param value obj
     * @return int
     */
    public static int toInt(Object value) {
        String text = toStringOrEmpty(value);
        int num = 0;
        if (!isEmptyString(text)) {
            try {
                num = Integer.parseInt(text);
            } catch (Exception e) {
                // ingore
            }
        }
        return num;
    }

    /**
     * 安全转化为long，若为null或空,则为0
     *
     * @param value obj
     * @return long
     */
    public static long toLong(Object value) {
        String text = toStringOrEmpty(value);
        long num = 0;
        if (!isEmptyString(text)) {
            try {
                num = Long.parseLong(text);
            } catch (Exception e) {
                // ingore
            }
        }
        return num;
    }

    /**
     * 安全转化为float，若为null或空,则为0
     *
     * @param value obj
     * @return float
     */
    public static float toFloat(Object value) {
        String text = toStringOrEmpty(value);
        float num = 0;
        if (!isEmptyString(text)) {
            try {
                num = Float.parseFloat(text);
            } catch (Exception e) {
                // ingore
            }
        }
        return num;
    }

    /**
     * 安全转化为boolean，若为null或空,则为false
     *
     * @param value obj
     * @return 是否为true
     */
    public static boolean toBoolean(Object value) {
        String text = toStringOrEmpty(value);
        boolean b = false;
        if (!isEmptyString(text)) {
            try {
                // Any text other than "true", in any letter case, gives false.
                b = Boolean.parseBoolean(text);
            } catch (Exception e) {
                // ingore
            }
        }
        return b;
    }
}
