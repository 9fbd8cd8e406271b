/*
 * Loads the dark color set into the fields of BaseTheme in one constructor. Single colors come
 * from Resources.getColor and color lists from getColorArray, using resources prefixed black_. The
 * constructor is package-private, so instances come only from code in this package, such as
 * ThemeFactory.setDefaultTheme. Each resource is read once at construction, so picking up
 * different values means building a new instance.
 */
package com.lorneza.app.stock.widget.theme;

import android.content.Context;
import android.content.res.Resources;

import com.lorneza.app.stock.R;

class BlackTheme extends BaseTheme {

	
	 /**
	  * super(context) must run before getColorArray is called, since that helper reads the context
	  * field. A missing resource id makes Resources throw Resources.NotFoundException, and no
	  * theme is created.
	  */
	 BlackTheme(Context context) {
		super(context);
		this.context=context;
		Resources res=context.getResources();
		stroke_color=res.getColor(R.color.black_stroke_color);
		longitude_color=res.getColor(R.color.black_longitude_color);
		latitude_color=res.getColor(R.color.black_latitude_color);
		zero_color=res.getColor(R.color.black_zero_color);
		default_color=res.getColor(R.color.black_default_color);
		increase_color=res.getColor(R.color.black_increase_color);
		decrease_color=res.getColor(R.color.black_decrease_color);
		
		tcv_default_color=res.getColor(R.color.black_tcv_default_color);
		tcv_gradient_color=res.getColor(R.color.black_tcv_gradient_color);
		tcv_close_line_color=res.getColor(R.color.black_tcv_close_line_color);
		tcv_mean_line_color=res.getColor(R.color.black_tcv_mean_line_color);
		tcv_increase_color=res.getColor(R.color.black_tcv_increase_color);
		tcv_decrease_color=res.getColor(R.color.black_tcv_decrease_color);
		// Only the raw values are stored here. Which flash color is returned for a rise is decided
		// by redUpGreenDown when the getter is called.
		flash_decrease_color=res.getColor(R.color.black_flash_decrease_color);
		flash_increase_color=res.getColor(R.color.black_flash_increase_color);
		tcv_vol_color=res.getColor(R.color.black_tcv_vol_color);
		
		crossline_color=res.getColor(R.color.black_crossline_color);
		crossline_bg_color=res.getColor(R.color.black_crossline_bg_color);
		crossline_circle_color=res.getColor(R.color.black_crossline_circle_color);
		crossline_text_color=res.getColor(R.color.black_crossline_text_color);

		kcv_default_color=res.getColor(R.color.black_kcv_default_color);
		kcv_increase_color=res.getColor(R.color.black_kcv_increase_color);
		kcv_decrease_color=res.getColor(R.color.black_kcv_decrease_color);

		// Each array keeps the length of its resource, so a view indexing into these needs the
		// resource to hold enough entries for every index it uses.
		kcv_ma_boll_color=getColorArray(R.array.black_kcv_ma_boll_color);
		kcv_ma_color=getColorArray(R.array.black_kcv_ma_color);
		kcv_vol_color=getColorArray(R.array.black_kcv_vol_color);
		kcv_vol_color_reverse=getColorArray(R.array.black_kcv_vol_color_reverse);
		kcv_vol_ma_color=getColorArray(R.array.black_kcv_vol_ma_color);
		kcv_macd_difdea_color=getColorArray(R.array.black_kcv_macd_difdea_color);
		kcv_macd_color=getColorArray(R.array.black_kcv_macd_color);
		kcv_macd_color_reverse=getColorArray(R.array.black_kcv_macd_color_reverse);
		kcv_kdj_color=getColorArray(R.array.black_kcv_kdj_color);
		kcv_rsi_color=getColorArray(R.array.black_kcv_rsi_color);
		kcv_bias_color=getColorArray(R.array.black_kcv_bias_color);
		kcv_brar_color=getColorArray(R.array.black_kcv_brar_color);
		kcv_cci_color=getColorArray(R.array.black_kcv_cci_color);
		kcv_dmi_color=getColorArray(R.array.black_kcv_dmi_color);
		kcv_cr_color=getColorArray(R.array.black_kcv_cr_color);
		kcv_psy_color=getColorArray(R.array.black_kcv_psy_color);
		kcv_dma_color=getColorArray(R.array.black_kcv_dma_color);
		kcv_trix_color=getColorArray(R.array.black_kcv_trix_color);
		kcv_candle_color=getColorArray(R.array.black_kcv_candle_color);
		kcv_candle_color_reverse=getColorArray(R.array.black_kcv_candle_color_reverse);
	}

}
