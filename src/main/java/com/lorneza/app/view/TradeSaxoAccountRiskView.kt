/*
 * Shows a portfolio's margin risk as a coloured level label, a status icon and a dot placed along
 * a track between two threshold labels. The constructor inflates the layout and wires the question
 * icon, whose tag holds a tooltip URL, to the listener given to setListener. update parses
 * margin_pct and the two thresholds, sets texts and colours at once, then posts a Runnable that
 * places the dot after layout has positioned the threshold labels. At most one such Runnable is
 * pending, because update and onDetachedFromWindow both remove the previous one.
 */
package com.lorneza.app.view

import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorneza.app.R
import com.lorneza.app.model.trade.Portfolio
import com.lorneza.app.stock.quote2.QuoteUtils
import com.lorneza.app.util.UrlConfig
import com.lorneza.app.view.interfaces.QuestionClickListener

class TradeSaxoAccountRiskView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attributes, defStyleAttr) {

    private val icon: ImageView
    private val dot: View

    private val textRiskLevel: TextView
    private val textRiskValue: TextView
    private val textWarn: TextView

    private val text1: TextView
    private val text2: TextView

    init {

        LayoutInflater.from(context).inflate(R.layout.view_trade_saxo_account_risk, this)

        icon = findViewById<ImageView>(R.id.iv_icon)
        dot = findViewById(R.id.progress)

        textRiskLevel = findViewById(R.id.list_item_action_level)
        textRiskValue = findViewById(R.id.text1)
        // Shows 0% until the first update call replaces it.
        textRiskValue.setText(resources.getString(R.string.risk_value_current, "0%"))

        textWarn = findViewById(R.id.text2)

        text1 = findViewById(android.R.id.text1)
        text2 = findViewById(android.R.id.text2)

        // The tag travels with the view passed to onQuestionClicked, so the receiver gets the
        // tooltip URL along with the click.
        findViewById<View>(android.R.id.icon).tag = UrlConfig.getMobileUrl("fdzq/Tooltip/ping-cang-feng-xian.html")
        findViewById<View>(android.R.id.icon).setOnClickListener { v ->
            listener?.onQuestionClicked(v)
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

        val pct = QuoteUtils.toDouble(portfolio.margin_pct)
        val t1 = QuoteUtils.toDouble(portfolio.first_threshold)
        val t2 = QuoteUtils.toDouble(portfolio.second_threshold)

        textRiskValue.setText(resources.getString(R.string.risk_value_current, "$pct%"))

        // Cancels a positioning task from an earlier update that has not run yet, so an old
        // percentage cannot move the dot after this one.
        removeCallbacks(riskRunnable)

        // At or above the first threshold the level uses the error colour, and reaching the second
        // threshold picks the extreme label: pct 85, t1 80, t2 90 gives high risk.
        if(pct >= t1) {

            textRiskLevel.setTextColor(getThemeAttrColor(R.attr.commonTextError))
            textRiskLevel.setText(if(pct >= t2) R.string.level_extreme_risk else R.string.level_high_risk)

            icon.setImageResource(R.mipmap.ic_status_dangerous)
            textWarn.setVisibility(View.VISIBLE)

            val params = textRiskValue.layoutParams as LayoutParams
            params.gravity = Gravity.END
            textRiskValue.layoutParams = params


            // Posted rather than run now because the threshold labels' left and right are only
            // meaningful after layout.
            riskRunnable = Runnable {

                // Horizontal centres of the first and second threshold labels
                val x1 = (text1.left + ((text1.right - text1.left) / 2f))
                val x2 = (text2.left.toFloat() + ((text2.right - text2.left) / 2f))

                if(pct >= t2) {

                    // Beyond the second threshold the dot moves at most 20px further
                    var x = pct - t2

                    if(x > 20) {
                        x = 20.0
                    }

                    dot.setX((x + x2).toFloat())


                } else {

                    // Interpolates linearly between the two label centres: pct 85, t1 80, t2 90,
                    // x1 100, x2 300 gives x = 0.5 * 200 = 100, so the dot sits at 200.
                    val y = t2 - t1
                    val z = x2 - x1
                    val x = ((pct - t1) / y) * z

                    dot.setX((x + x1).toFloat())
                }

            }
            post(riskRunnable)

        } else {

            textRiskLevel.setTextColor(getThemeAttrColor(R.attr.commonTextTitle))

            riskRunnable = Runnable {

                val x1 = (text1.left + ((text1.right - text1.left) / 2f))

                // Below the first threshold the dot scales from zero to the first label's centre:
                // pct 40, t1 80, x1 100 gives x 50.
                val x = (pct / t1) * x1

                dot.setX(x.toFloat())


                // Past 90% of that span the value text is pinned to the end instead of following
                // the dot.
                if(x / x1 > 0.9) {

                    val params = textRiskValue.layoutParams as LayoutParams
                    params.gravity = Gravity.END
                    textRiskValue.layoutParams = params

                } else {

                    textRiskValue.setX(x.toFloat())
                }
            }
            post(riskRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(riskRunnable)
    }


    /**
     * Resolves a theme colour attribute to a colour int, giving 0 when it cannot be resolved; the
     * TypedArray is recycled in finally even if getColor throws.
     */
    fun getThemeAttrColor(@AttrRes colorAttr: Int): Int {

        var array: TypedArray? = null
        try {
            array = context.obtainStyledAttributes(null, intArrayOf(colorAttr))
            return array!!.getColor(0, 0)
        } finally {
            array?.recycle()
        }

    }

    /**
     * Holds the last posted positioning task so later calls can remove it.
     */
    private var riskRunnable: Runnable? = null
}
