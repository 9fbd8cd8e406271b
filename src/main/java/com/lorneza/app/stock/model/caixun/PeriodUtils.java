/*
 * Translates the period codes 1 to 15 into a bar length in minutes through getPeriod. Any code
 * outside that range gives 0.
 */
package com.lorneza.app.stock.model.caixun;

public class PeriodUtils {
    public static final int Min1_VALUE = 1;
    public static final int Min3_VALUE = 2;
    public static final int Min5_VALUE = 3;
    public static final int Min15_VALUE = 4;
    public static final int Min30_VALUE = 5;
    public static final int Min60_VALUE = 6;
    public static final int Min120_VALUE = 7;
    public static final int Min180_VALUE = 8;
    public static final int Min240_VALUE = 9;
    public static final int Day_VALUE = 10;
    public static final int Week_VALUE = 11;
    public static final int Month_VALUE = 12;
    public static final int Season_VALUE = 13;
    public static final int HalfYear_VALUE = 14;
    public static final int Year_VALUE = 15;

    /**
     * The minute codes return their minute count directly, so code 4 gives 15. From Day_VALUE
     * onward the result is a number of days times 1440, so a week is 10080 and a month counts 30
     * days, 43200.
     */
    public static int getPeriod(int value) {
        switch (value) {
            case Min1_VALUE:
                return 1;
            case Min3_VALUE:
                return 3;
            case Min5_VALUE:
                return 5;
            case Min15_VALUE:
                return 15;
            case Min30_VALUE:
                return 30;
            case Min60_VALUE:
                return 60;
            case Min120_VALUE:
                return 120;
            case Min180_VALUE:
                return 180;
            case Min240_VALUE:
                return 240;
            case Day_VALUE:
                return 24 * 60;
            case Week_VALUE:
                return 7 * 24 * 60;
            case Month_VALUE:
                return 30 * 24 * 60;
            case Season_VALUE:
                // 129600 is 90 days of 1440 minutes. The half-year and year cases double it to
                // 259200 (180 days) and then to 518400 (360 days).
                return 1296 * 100;
            case HalfYear_VALUE:
                return 2592 * 100;
            case Year_VALUE:
                return 5184 * 100;

        }
        // Any unknown code falls through to 0, so a caller that divides by the result must check
        // for zero first.
        return 0;
    }
}
