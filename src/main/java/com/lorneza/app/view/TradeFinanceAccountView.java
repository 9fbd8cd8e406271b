/*
 * Shows an account's financial summary. The constructor inflates a fixed layout, keeps the title
 * and seven value views, and wires two help icons whose tags hold tooltip URLs. updateView then
 * fills those views from a Portfolio, choosing a currency label, a title variant, and a sign and
 * colour for profit. Icon clicks reach the caller only through the QuestionClickListener given to
 * setListener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.interfaces.QuestionClickListener;

/**
 * @info 账户财务信息模块
 */
public class TradeFinanceAccountView extends LinearLayout {

    private TextView mTitleText;
    /**
     * Kept from the constructor's lookups so that updateView can refresh text without searching
     * the hierarchy. Which Portfolio value each view shows is set in updateView, not by its
     * number.
     */
    private TextView mValueText1, mValueText2, mValueText3, mValueText4;
    private TextView mValueText5, mValueText6, mValueText7;
    /**
     * Stays null until setListener is called; both click handlers check for null and drop the
     * click.
     */
    private QuestionClickListener mListener;

    public TradeFinanceAccountView(Context context) {
        this(context, null, 0);
    }

    public TradeFinanceAccountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so inflating and wiring happen once however the
     * view is built. Inflating with this as root makes the layout's views children of this
     * LinearLayout.
     */
    public TradeFinanceAccountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_trade_account_finance, this, true);

        mTitleText = (TextView) findViewById(android.R.id.title);
        mValueText1 = (TextView) findViewById(R.id.text_trade_total_asset);
        mValueText2 = (TextView) findViewById(R.id.text_trade_asset_cash);
        mValueText3 = (TextView) findViewById(R.id.text_trade_asset_value);
        mValueText4 = (TextView) findViewById(R.id.text_trade_asset_used);
        mValueText5 = (TextView) findViewById(R.id.text_trade_asset_power);
        mValueText6 = (TextView) findViewById(R.id.text_trade_asset_total_loan);
        mValueText7 = (TextView) findViewById(R.id.text_trade_position_tplus);

        // The URL is stored as the view's tag, and the clicked view itself is passed to the
        // listener, so the listener can read the tooltip address from it.
        findViewById(android.R.id.icon).setTag(UrlConfig.getMobileUrl("fdzq/Tooltip/zi-chan-xin-xi.html"));
        findViewById(android.R.id.icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onQuestionClicked(view);
                }
            }
        });

        findViewById(android.R.id.text1).setTag(UrlConfig.getMobileUrl("fdzq/Tooltip/T+0.html"));
        findViewById(android.R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onQuestionClicked(view);
                }
            }
        });
    }

    /**
     * getBase_ccy() must not return null, because a switch on a null String throws
     * NullPointerException. Codes other than exactly CNH or HKD fall to the USD label.
     */
    public void updateView(Portfolio portfolio) {
        String ccy;
        switch (portfolio.getBase_ccy()) {
            case "CNH":
                ccy = getResources().getString(R.string.trade_fund_ccy_cny);
                break;

            case "HKD":
                ccy = getResources().getString(R.string.trade_fund_ccy_hsd);
                break;
            default:
                ccy = getResources().getString(R.string.trade_fund_ccy_usd);
                break;
        }
        // A limit of exactly "1" builds the title from the restricted wording and appends the
        // currency in parentheses. Any other value, including null, puts the currency inside the
        // title format.
        if (TextUtils.equals("1", portfolio.getLimit())) {
            mTitleText.setText(getResources().getString(R.string.user_account_magin, "限制"));
            mTitleText.append("(" + ccy + ")");
        } else {
            mTitleText.setText(getResources().getString(R.string.user_account_magin, ccy));
        }

        // The profit is parsed once and drives both the theme colour and the sign. For example, a
        // total_pl of "12.5" gives 12.5, so the text gets a leading plus; zero or a negative value
        // is shown as formatted.
        double dpl = QuoteUtils.toDouble(portfolio.getTotal_pl());
        mValueText2.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(dpl));
        mValueText1.setText(QuoteUtils.formatVolume(portfolio.getTotal_asset_cash(), 2));
        if (dpl > 0) {
            String str = String.format("%s%s", "+", QuoteUtils.formatVolume(portfolio.getTotal_pl(), 2));
            mValueText2.setText(str);
        } else {
            mValueText2.setText(QuoteUtils.formatVolume(portfolio.getTotal_pl(), 2));
        }
        mValueText3.setText(QuoteUtils.formatVolume(portfolio.getTotal_mkt_value(), 2));
        mValueText4.setText(QuoteUtils.formatVolume(portfolio.getTotal_mkt_value_s(), 2));
        mValueText5.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_cash(), 2));
        mValueText6.setText(QuoteUtils.formatVolume(portfolio.getAvail_pp(), 2));

        // When the T+0 value is null or empty, the view is left unchanged and keeps its earlier
        // text.
        String tPlus0 = portfolio.getT_plus_0();
        if (!TextUtils.isEmpty(tPlus0)) {
            mValueText7.setText(tPlus0);
        }
    }

    public void setListener(QuestionClickListener listener) {
        this.mListener = listener;
    }
}
