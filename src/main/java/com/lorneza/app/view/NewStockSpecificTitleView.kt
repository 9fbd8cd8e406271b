/*
 * Builds a 48dp-high centred row with a two-character exchange badge 16dp wide, followed by a
 * 150dp title that shows one line and ends in an ellipsis. Callers fill it through
 * setExchangeText, which also picks the badge background, and through setTitleText.
 */
package com.lorneza.app.view

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorneza.app.R

class NewStockSpecificTitleView @JvmOverloads constructor(
        context: Context, attributes: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attributes, defStyleAttr) {

    private val exchange: TextView
    private val title: TextView


    init {
        exchange = TextView(context)
        title = TextView(context)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        gravity = Gravity.CENTER
        title.setTextAppearance(context, R.style.Common_TextView_Title)
        exchange.setTextAppearance(context, R.style.Common_TextView_Exchange)
        title.maxLines = 1
        title.ellipsize = TextUtils.TruncateAt.END
        title.gravity = Gravity.CENTER_VERTICAL
        // The length filter runs whenever text is set, so a longer code such as "HKEX" is shown as
        // "HK".
        exchange.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))
        exchange.gravity = Gravity.CENTER
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()

        val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(exchange, params)
        val width1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, resources.displayMetrics).toInt()
        val params1 = LayoutParams(width1, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The 5 is raw pixels, not dp, so the gap gets physically smaller on denser screens.
        params1.setMargins(5, 0, 0, 0)
        addView(title, params1)
    }

    fun setExchangeText(exchange: String) {
        this.exchange.text = exchange
        // Matching uses the full parameter, not the filtered text, so "HKEX" still gets the HK
        // background though only two letters show. An unknown code keeps whatever background the
        // badge had before.
        when (exchange) {
            "HK", "HKEX", "HKSE" -> this.exchange.setBackgroundResource(R.drawable.bg_exchange_hk)
            "US" -> this.exchange.setBackgroundResource(R.drawable.bg_exchange_us)
            "SHA" -> this.exchange.setBackgroundResource(R.drawable.bg_exchange_hs)
            "SZA" -> this.exchange.setBackgroundResource(R.drawable.bg_exchange_hs)
            else -> return
        }
    }

    fun setTitleText(title: CharSequence) {
        this.title.text = title
    }
}
