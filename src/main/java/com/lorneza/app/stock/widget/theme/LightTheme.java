/*
 * Fills every color field of BaseTheme from the light_ resource set, matching BlackTheme field for
 * field so views call the same getters whichever theme is active. Scalar colors come from
 * Resources.getColor and indicator color lists from getColorArray. The package-private constructor
 * leaves creation to this package. ThemeFactory builds a new instance each time the light type is
 * chosen.
 */
package com.lorneza.app.stock.widget.theme;

import android.content.Context;
import android.content.res.Resources;

import com.lorneza.app.stock.R;

class LightTheme extends BaseTheme {


     LightTheme(Context context) {
		// The context field is set by super(context), and getColorArray below depends on it, so
		// this call must stay first. A missing light_ resource throws Resources.NotFoundException
		// out of the constructor.
		super(context);
		Resources res=context.getResources();
		stroke_color=res.getColor(R.color.light_stroke_color);
		longitude_color=res.getColor(R.color.light_longitude_color);
		latitude_color=res.getColor(R.color.light_latitude_color);
		zero_color=res.getColor(R.color.light_zero_color);
		default_color=res.getColor(R.color.light_default_color);
		// These hold the raw resource values. BaseTheme returns them swapped unless redUpGreenDown
		// is true, and a new instance starts with it false.
		increase_color=res.getColor(R.color.light_increase_color);
		decrease_color=res.getColor(R.color.light_decrease_color);

		tcv_default_color=res.getColor(R.color.light_tcv_default_color);
		tcv_gradient_color=res.getColor(R.color.light_tcv_gradient_color);
		tcv_close_line_color=res.getColor(R.color.light_tcv_close_line_color);
		tcv_mean_line_color=res.getColor(R.color.light_tcv_mean_line_color);
		tcv_increase_color=res.getColor(R.color.light_tcv_increase_color);
		tcv_decrease_color=res.getColor(R.color.light_tcv_decrease_color);
		flash_decrease_color=res.getColor(R.color.light_flash_decrease_color);
		flash_increase_color=res.getColor(R.color.light_flash_increase_color);
		tcv_vol_color=res.getColor(R.color.light_tcv_vol_color);
		
		crossline_color=res.getColor(R.color.light_crossline_color);
		crossline_bg_color=res.getColor(R.color.light_crossline_bg_color);
		crossline_circle_color=res.getColor(R.color.light_crossline_circle_color);
		crossline_text_color=res.getColor(R.color.light_crossline_text_color);

		kcv_default_color=res.getColor(R.color.light_kcv_default_color);
		kcv_increase_color=res.getColor(R.color.light_kcv_increase_color);
		kcv_decrease_color=res.getColor(R.color.light_kcv_decrease_color);

		kcv_ma_boll_color=getColorArray(R.array.light_kcv_ma_boll_color);
		kcv_ma_color=getColorArray(R.array.light_kcv_ma_color);
		kcv_vol_color=getColorArray(R.array.light_kcv_vol_color);
		kcv_vol_color_reverse=getColorArray(R.array.light_kcv_vol_color_reverse);
		kcv_vol_ma_color=getColorArray(R.array.light_kcv_vol_ma_color);
		kcv_macd_difdea_color=getColorArray(R.array.light_kcv_macd_difdea_color);
		kcv_macd_color=getColorArray(R.array.light_kcv_macd_color);
		kcv_macd_color_reverse=getColorArray(R.array.light_kcv_macd_color_reverse);
		kcv_kdj_color=getColorArray(R.array.light_kcv_kdj_color);
		kcv_rsi_color=getColorArray(R.array.light_kcv_rsi_color);
		kcv_bias_color=getColorArray(R.array.light_kcv_bias_color);
		kcv_brar_color=getColorArray(R.array.light_kcv_brar_color);
		kcv_cci_color=getColorArray(R.array.light_kcv_cci_color);
		kcv_dmi_color=getColorArray(R.array.light_kcv_dmi_color);
		kcv_cr_color=getColorArray(R.array.light_kcv_cr_color);
		kcv_psy_color=getColorArray(R.array.light_kcv_psy_color);
		kcv_dma_color=getColorArray(R.array.light_kcv_dma_color);
		kcv_trix_color=getColorArray(R.array.light_kcv_trix_color);
		// The plain and reverse candle arrays are both loaded so getKcv_candle_color can switch
		// between them by the flag without another resource read.
		kcv_candle_color=getColorArray(R.array.light_kcv_candle_color);
		kcv_candle_color_reverse=getColorArray(R.array.light_kcv_candle_color_reverse);
		
	}



}
