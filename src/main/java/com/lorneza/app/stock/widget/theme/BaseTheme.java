/*
 * Holds the colors that the stock quote and chart widgets draw with. A subclass constructor fills
 * the fields from Android color resources, and views read them back through getters. Rising and
 * falling colors are stored once and swapped at read time by the redUpGreenDown flag, so one theme
 * object serves both conventions without reloading resources. getQuoteTextColor picks the default,
 * rising or falling color from the sign of a number. Protected fields stay 0 or null until a
 * subclass assigns them.
 */
package com.lorneza.app.stock.widget.theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.lorneza.app.stock.quote2.QuoteUtils;

public class BaseTheme {
	protected Context context;
    /**
     * Starts false in every new instance, so the rising and falling getters return the opposite
     * stored field until setRedUpGreenDown(true) is called.
     */
    private boolean redUpGreenDown = false;

	public BaseTheme(Context context) {
		this.context = context;
	}
	

	/**
	 * Reads each entry of a resource array as a color, and an undefined entry becomes 0. The
	 * TypedArray must not be used after recycle, which is why the colors are copied into a plain
	 * int array first. An empty resource array gives a zero-length result.
	 */
	protected int[] getColorArray(int idArray) {
		TypedArray typedArray = context.getResources().obtainTypedArray(idArray);
		int[] colors=new int[typedArray.length()];
		for(int i=0;i<typedArray.length();i++){
			colors[i]=typedArray.getColor(i, 0);
		}
		typedArray.recycle();
		return colors;

	}


	protected int increase_color;
	
	protected int decrease_color;
	
	protected int default_color;


    public int getQuoteTextColor(double data) {
        // The sign of what QuoteUtils.roundDouble(data, 3) returns selects the color, not the sign
        // of data itself: positive gives getIncreaseColor, negative gives getDecreaseColor, and
        // exactly 0 keeps the default.
        double dwPrice = QuoteUtils.roundDouble(data, 3);
        int color=getDefaultColor();
        if (dwPrice > 0.) {
            color = getIncreaseColor();
        } else if (dwPrice < 0.) {
            color = getDecreaseColor();
        }
        return color;
    }

    /**
     * Makes the same choice as the one-argument form, but a zero result yields the caller's
     * defaultColor instead of the theme default.
     */
    public int getQuoteTextColor(double data,int defaultColor) {
        double dwPrice = QuoteUtils.roundDouble(data, 3);
        int color=defaultColor;
        if (dwPrice > 0.) {
            color = getIncreaseColor();
        } else if (dwPrice < 0.) {
            color = getDecreaseColor();
        }
        return color;
    }
	
	/**
	 * With the flag true this returns increase_color, and with it false it returns decrease_color.
	 * For example, a theme left at the initial false colors a positive change with decrease_color.
	 */
	public int getIncreaseColor() {
        return redUpGreenDown?increase_color:decrease_color;
	}


	public int getDecreaseColor() {
        return redUpGreenDown?decrease_color:increase_color;
	}
	
	public int getDefaultColor() {
		return default_color;
	}

    public boolean isRedUpGreenDown() {
        return redUpGreenDown;
    }

    public void setRedUpGreenDown(boolean redUpGreenDown) {
        this.redUpGreenDown = redUpGreenDown;
    }

	protected int stroke_color;

	public int getStroke_color() {
		return stroke_color;
	}

	protected int longitude_color;
	protected int latitude_color;

	public int getLongitude_color() {
		return longitude_color;
	}

	public int getLatitude_color() {
		return latitude_color;
	}
	
	
	protected int zero_color;

	public int getZero_color() {
		return zero_color;
	}

	
	protected int tcv_default_color;
	protected int tcv_gradient_color;
	protected int tcv_close_line_color;
	protected int tcv_mean_line_color;
	protected int tcv_increase_color;
	protected int tcv_decrease_color;
	protected int flash_increase_color;
	protected int flash_decrease_color;
	protected int tcv_vol_color;

	public int getTcv_default_color() {
		return tcv_default_color;
	}

	public int getTcv_gradient_color() {
		return tcv_gradient_color;
	}

	public int getTcv_close_line_color() {
		return tcv_close_line_color;
	}

	public int getTcv_mean_line_color() {
		return tcv_mean_line_color;
	}

	/**
	 * This getter follows the same flag swap as getIncreaseColor, as do the flash, kcv rising and
	 * falling, candle, volume and MACD getters. Every other getter returns its field as stored.
	 */
	public int getTcv_increase_color() {
        return redUpGreenDown?tcv_increase_color:tcv_decrease_color;
	}

	public int getTcv_decrease_color() {
        return redUpGreenDown?tcv_decrease_color:tcv_increase_color;
	}

	public int getFlash_increase_color() {
		return redUpGreenDown?flash_increase_color:flash_decrease_color;
	}

	public int getFlash_decrease_color() {
		return redUpGreenDown?flash_decrease_color:flash_increase_color;
	}

	public int getTcv_vol_color() {
		return tcv_vol_color;
	}

	protected int crossline_color;
	protected int crossline_bg_color;
	protected int crossline_circle_color;
	protected int crossline_text_color;

	public int getCrossline_color() {
		return crossline_color;
	}

	public int getCrossline_bg_color() {
		return crossline_bg_color;
	}

	public int getCrossline_circle_color() {
		return crossline_circle_color;
	}

	public int getCrossline_text_color() {
		return crossline_text_color;
	}


	protected int kcv_default_color;
	protected int kcv_increase_color;
	protected int kcv_decrease_color;

	/**
	 * Filled by getColorArray in the subclass constructor. Their lengths come from the resources,
	 * not from this class.
	 */
	protected int[] kcv_ma_boll_color;
	protected int[] kcv_ma_color;
	protected int[] kcv_vol_color;
	protected int[] kcv_vol_color_reverse;
	protected int[] kcv_vol_ma_color;
	protected int[] kcv_macd_difdea_color;
	protected int[] kcv_macd_color;
	protected int[] kcv_macd_color_reverse;
	protected int[] kcv_kdj_color;
	protected int[] kcv_rsi_color;
	protected int[] kcv_bias_color;
	protected int[] kcv_brar_color;
	protected int[] kcv_cci_color;
	protected int[] kcv_dmi_color;
	protected int[] kcv_cr_color;
	protected int[] kcv_psy_color;
	protected int[] kcv_dma_color;
	protected int[] kcv_trix_color;

	protected int[] kcv_candle_color;
	protected int[] kcv_candle_color_reverse;

	public int getKcv_default_color() {
		return kcv_default_color;
	}

	public int getKcv_increase_color() {
        return redUpGreenDown?kcv_increase_color:kcv_decrease_color;
	}

	public int getKcv_decrease_color() {
        return redUpGreenDown?kcv_decrease_color:kcv_increase_color;
	}

	/**
	 * Returns the stored array itself, so a caller writing into it changes the colors for every
	 * later reader.
	 */
	public int[] getKcv_candle_color() {
		return redUpGreenDown?kcv_candle_color:kcv_candle_color_reverse;
	}

	public int[] getKcv_ma_boll_color() {
		return kcv_ma_boll_color;
	}

	public int[] getKcv_ma_color() {
		return kcv_ma_color;
	}

	public int[] getKcv_vol_color() {
		return redUpGreenDown?kcv_vol_color:kcv_vol_color_reverse;
	}

	public int[] getKcv_vol_ma_color() {
		return kcv_vol_ma_color;
	}

	public int[] getKcv_macd_difdea_color() {
		return kcv_macd_difdea_color;
	}

	public int[] getKcv_macd_color() {
		return redUpGreenDown?kcv_macd_color:kcv_macd_color_reverse;
	}

	public int[] getKcv_kdj_color() {
		return kcv_kdj_color;
	}

	public int[] getKcv_rsi_color() {
		return kcv_rsi_color;
	}

	public int[] getKcv_bias_color() {
		return kcv_bias_color;
	}

	public int[] getKcv_brar_color() {
		return kcv_brar_color;
	}

	public int[] getKcv_cci_color() {
		return kcv_cci_color;
	}

	public int[] getKcv_dmi_color() {
		return kcv_dmi_color;
	}

	public int[] getKcv_cr_color() {
		return kcv_cr_color;
	}

	public int[] getKcv_psy_color() {
		return kcv_psy_color;
	}

	public int[] getKcv_dma_color() {
		return kcv_dma_color;
	}

	public int[] getKcv_trix_color() {
		return kcv_trix_color;
	}
}
