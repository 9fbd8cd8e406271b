/*
 * Shows a portfolio's day and night risk figures, a risk level, an icon and warning lines in one
 * inflated layout. The constructor caches the child views, and updateView maps the grade string
 * and the sign of the night value onto colors, texts and icons. Colors come from theme attributes
 * through getThemeAttrColor. A help icon holds a tooltip URL as its tag and passes its clicks to
 * the listener set through setListener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.interfaces.QuestionClickListener;

public class TradeAccountRiskView extends LinearLayout {

    private static final String TAG = TradeAccountRiskView.class.getSimpleName();
    private ImageView mIconImage;
    private TextView mLevelText;
    private TextView mValueText1;
    private TextView mValueText2;
    private TextView mWarningText1;
    private TextView mWarningText2;
    private QuestionClickListener mListener;

    public TradeAccountRiskView(Context context) {
        this(context, null);
    }

    public TradeAccountRiskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeAccountRiskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing attachToRoot as true makes the layout's children children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_trade_account_risk, this, true);
        mIconImage = findViewById(R.id.iv_icon);
        mLevelText = findViewById(R.id.list_item_action_level);
        mValueText1 = findViewById(R.id.tv_value_1);
        mValueText2 = findViewById(R.id.tv_value_2);
        mWarningText1 = findViewById(android.R.id.text1);
        mWarningText2 = findViewById(android.R.id.text2);

        // The URL is stored as the view's tag, so the listener receives it along with the clicked
        // view.
        findViewById(android.R.id.icon).setTag(UrlConfig.getMobileUrl("fdzq/Tooltip/ping-cang-feng-xian.html"));
        findViewById(android.R.id.icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setListener has been called. The field is read at click
                // time, so a later call still takes effect.
                if (mListener != null) {
                    mListener.onQuestionClicked(v);
                }
            }
        });
    }

    public void updateView(Portfolio portfolio) {
        mValueText1.setText(QuoteUtils.formatStringDecimals(portfolio.getDay_wind(), 2));
        mValueText2.setText(QuoteUtils.formatStringDecimals(portfolio.getNight_wind(), 2));
        String grade = portfolio.getSafe_grade();
        // A null grade is turned into an empty string because a switch on a null String throws a
        // NullPointerException.
        if (TextUtils.isEmpty(grade)) {
            grade = "";
        }
        switch (grade) {
            // Grade "1" shows high risk and grade "2" shows extreme risk. Both use the error color
            // and the danger icon, and add the day warning with the arrears amount.
            case "1":
            case "2":
                mLevelText.setTextColor(getThemeAttrColor(R.attr.commonTextError));
                mLevelText.setText(TextUtils.equals("1", grade) ? R.string.level_high_risk : R.string.level_extreme_risk);
                mIconImage.setImageResource(R.mipmap.ic_status_dangerous);
                mValueText1.setTextColor(getThemeAttrColor(R.attr.commonTextError));
                setWarning(false, portfolio.getArrears_amount());
                break;
            default:
                // Other grades only reset the day value color. The level text, icon and warnings
                // keep whatever an earlier call or the layout set.
                mValueText1.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                break;
        }
        // A negative night value always colors the night figure as an error, but only grade "0"
        // switches to the companion level and the night warning. For example, grade "1" with night
        // "-5" keeps the high-risk text and day warning and only recolors the night figure.
        if (QuoteUtils.parseGroupedDouble(portfolio.getNight_wind()) < 0) {
            if (TextUtils.equals("0", grade)) {
                mLevelText.setTextColor(getThemeAttrColor(R.attr.commonAdvertiseText));
                mLevelText.setText(R.string.level_risk_companion);
                mIconImage.setImageResource(R.mipmap.ic_status_risk_companion);
                setWarning(true, portfolio.getArrears_amount());
            }
            mValueText2.setTextColor(getThemeAttrColor(R.attr.commonTextError));
        } else {
            mValueText2.setTextColor(getThemeAttrColor(R.attr.commonTextContent));
        }
    }

    /**
     * Resolves the attribute against the context's theme and returns 0 if it has no color. The
     * typed array is recycled in finally, even when getColor throws.
     */
    @ColorInt
    public int getThemeAttrColor(@AttrRes int attrResId) {
        TypedArray arr = getContext()
                .obtainStyledAttributes(null, new int[]{attrResId});
        try {
            return arr.getColor(0, 0);
        } finally {
            arr.recycle();
        }
    }

    private void setWarning(boolean isNightRisk, String amount) {
        mWarningText1.setVisibility(View.VISIBLE);
        mWarningText2.setVisibility(View.VISIBLE);
        // Both warning lines are made visible. isNightRisk only chooses which label the first line
        // shows.
        mWarningText1.setText(isNightRisk ? R.string.risk_level_night : R.string.risk_level_day);
        mWarningText2.setText(getResources().getString(R.string.risk_suggested_amount, amount));
    }

    public void setListener(QuestionClickListener listener) {
        this.mListener = listener;
    }
}
