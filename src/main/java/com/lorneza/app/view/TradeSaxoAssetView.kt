/*
 * Fills an asset summary panel from a Portfolio: a title naming the base currency, total asset,
 * available cash and margin, used margin, market values, and two signed figures with their sum.
 * Portfolio string fields are parsed or formatted through QuoteUtils to two decimals, and the
 * signed figures also take a colour from the default theme's quote colouring for that value. The
 * question icon carries a tooltip URL as its tag and forwards clicks to the listener given to
 * setListener. update can be called repeatedly, and each call overwrites every field it sets.
 */
package com.lorneza.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorneza.app.R
import com.lorneza.app.model.trade.Portfolio
import com.lorneza.app.stock.quote2.QuoteUtils
import com.lorneza.app.stock.widget.theme.ThemeFactory
import com.lorneza.app.util.UrlConfig
import com.lorneza.app.view.interfaces.QuestionClickListener

class TradeSaxoAssetView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attributes, defStyleAttr) {

    private val title: TextView

    private val asset: TextView

    private val text1: TextView
    private val text2: TextView
    private val text3: TextView

    private val text4: TextView
    private val text5: TextView
    private val text6: TextView
    private val text7: TextView

    private val text8: TextView
    private val text9: TextView
    private val text: TextView

    init {

        LayoutInflater.from(context).inflate(R.layout.view_trade_saxo_account_asset, this)

        title = findViewById(android.R.id.title)
        asset = findViewById(R.id.text_trade_total_asset)

        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)

        text4 = findViewById(R.id.text4)
        text5 = findViewById(R.id.text5)
        text6 = findViewById(R.id.text6)
        text7 = findViewById(R.id.text7)

        text8 = findViewById<TextView>(R.id.tv_value_1)
        text9 = findViewById<TextView>(R.id.tv_value_2)
        text = findViewById<TextView>(R.id.text)

        findViewById<View>(android.R.id.icon).tag = UrlConfig.getMobileUrl("fdzq/Tooltip/zi-chan-xin-xi.html")
        findViewById<View>(android.R.id.icon).setOnClickListener {
            listener?.onQuestionClicked(it)
        }

    }

    /**
     * Null until setListener is called; icon clicks before then do nothing because of the safe
     * call.
     */
    private var listener: QuestionClickListener? = null
    fun setListener(listener: QuestionClickListener) {
        this.listener = listener
    }

    fun update(portfolio: Portfolio) {

        // Only a base_ccy of exactly "HKD" selects the first string; any other value, null
        // included, falls back to the second.
        val ccy = when(portfolio.base_ccy) {

            "HKD" -> resources.getString(R.string.trade_fund_ccy_hsd)

            else -> resources.getString(R.string.trade_fund_ccy_usd)
        }


        title.setText(resources.getString(R.string.asset_value_asset, ccy))

        text8.setText(QuoteUtils.formatVolume(portfolio.total_avail_cash, 2))
        text9.setText(QuoteUtils.formatVolume(portfolio.total_avail_margin, 2))
        text.setText(QuoteUtils.formatVolume(portfolio.used_margin_value, 2))


        asset.setText(QuoteUtils.formatVolume(portfolio.total_asset_cash, 2))

        // text4 is formatted straight from the string field, while text5 to text7 come from the
        // parsed doubles below.
        text4.setText(QuoteUtils.formatVolume(portfolio.total_mkt_value_usd, 2))

        val t = QuoteUtils.toDouble(portfolio.total_mkt_value)
        val s = QuoteUtils.toDouble(portfolio.total_mkt_value_s)


        // Adds the magnitude of s to t, so a negative s still raises the total: t 1000 and s -300
        // give 1300.
        text5.setText(QuoteUtils.formatGrouped(t + Math.abs(s), 2))

        text6.setText(QuoteUtils.formatGrouped(t, 2))

        text7.setText(QuoteUtils.formatGrouped(s, 2))

        val n = QuoteUtils.toDouble(portfolio.night_wind)
        val d = QuoteUtils.toDouble(portfolio.day_wind)

        // text1 shows the sum of night_wind and day_wind, coloured for that sum: n 12.5 and d -20
        // give -7.5; text2 and text3 show each part on its own.
        text1.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(n + d))
        text1.setText(QuoteUtils.formatSigned((n + d), 2))

        text2.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(n))
        text2.setText(QuoteUtils.formatSigned((n), 2))

        text3.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(d))
        text3.setText(QuoteUtils.formatSigned((d), 2))
    }
}
