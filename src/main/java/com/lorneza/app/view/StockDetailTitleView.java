/*
 * Title bar for a stock detail screen, showing an exchange badge, the name with its symbol, and a
 * status/time line. setTitleName is the main entry and accepts at most one update per second. It
 * sets the badge and writes a measuring version of the name. About 100 ms later it reads how many
 * characters were ellipsized and rewrites the name so the symbol stays visible. It then calls
 * updateStockStatus to fill the time line, which setTimeTextAndColor can also overwrite
 * independently.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.stock.model.Stock;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

public class StockDetailTitleView extends LinearLayout {
    private TextView mExchangeText;
    private TextView mNameText;
    private TextView mTimeText;
    private TextView mEllipsize;
    /**
     * Wall-clock milliseconds of the last accepted setTitleName call. Because it starts at 0, the
     * first call passes the throttle.
     */
    private long mLastUpdateTime;


    public StockDetailTitleView(Context context) {
        super(context);
        initViews(context);
    }

    public StockDetailTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_stock_title, this);
        mExchangeText = findViewById(R.id.text_stock_exchange);
        mNameText = findViewById(R.id.text_stock_name);
        mTimeText = findViewById(R.id.text_stock_time);
        mEllipsize = findViewById(R.id.text_stock_ellipsize);
    }

    /**
     * 设置时间文本及颜色
     *
     * @param enable                为 true 时展示 tradeTime 并使用 enableTextColor，否则展示 nonTradeLabelOrHideIt 并使用主题内容文字颜色
     * @param tradeTime             enable 为 true 时的显示文本
     * @param nonTradeLabelOrHideIt enable 为 false 时的显示文本
     * @param enableTextColor       enable 为 true 时的文字颜色
     */
    public void setTimeTextAndColor(boolean enable, String tradeTime, String nonTradeLabelOrHideIt, int enableTextColor) {
        mTimeText.setText(enable ? tradeTime : nonTradeLabelOrHideIt);
        final int color;
        if (enable) {
            color = enableTextColor;
        } else {
            // When not trading, the color comes from the current theme's commonTextContent
            // attribute instead of the caller.
            color = getThemeAttrColor(R.attr.commonTextContent);
        }
        mTimeText.setTextColor(color);
    }

    @ColorInt
    public int getThemeAttrColor(@AttrRes int attrColor) {
        // With a null attribute set, only the theme supplies the value. If it does not resolve, 0
        // (fully transparent) is returned. The finally block recycles the array even if getColor
        // throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, new int[]{attrColor});
        try {
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public void updateStockStatus(Stock stock) {
        if (stock != null) {
            // IPO status 1 or 2 takes precedence over the quote time. Any other value builds the
            // normal status line.
            if (stock.getIpoStatus() == 1) {
                mTimeText.setText(R.string.stock_ipo_start);
            } else {
                if (stock.getIpoStatus() == 2) {
                    mTimeText.setText(R.string.stock_ipo_stop);
                } else {
                    // getQuoteStatus is used as an index into the quote_status array, so it must
                    // be in range or this throws. getTime is in seconds and is scaled to
                    // milliseconds before being formatted in the stock's own time zone. US stocks
                    // get an extra suffix.
                    String timeStatus = getResources().getStringArray(R.array.quote_status)[stock.getQuoteStatus()]
                            + " " + TimeUtils.formatMdHms(stock.getTime() * 1000L, stock.getTimeZone())
                            + (stock.isUsExchange() ? " " + getContext().getString(R.string.stock_time_us) : "");
                    mTimeText.setText(timeStatus);
                }
            }
        }
    }

    public void setTitleName(final Stock stock) {
        // Calls within 1000 ms of the last accepted one are ignored entirely, including the status
        // update. With calls at 0, 400 and 1200 ms, only the first and third apply. Because the
        // gap exceeds the 100 ms delay below, each posted check runs before the next one can be
        // queued.
        if (stock != null && System.currentTimeMillis() - mLastUpdateTime >= 1000) {
            mExchangeText.setText(stock.getExchange());
            if (stock.isUsExchange()) {
                mExchangeText.setBackgroundResource(R.drawable.bg_exchange_us);
            } else if (stock.isHkExchange()) {
                mExchangeText.setBackgroundResource(R.drawable.bg_exchange_hk);
            } else {
                mExchangeText.setBackgroundResource(R.drawable.bg_exchange_hs);
            }

            // 代码放在名称前面，省略的字符数即名称需截掉的字符数
            String nameStr = ".(" + stock.getSymbol() + ")" + stock.getName();
            // The measuring text has the same characters as the final ".(symbol)" suffix, just
            // placed in front, so its length equals the truncated form.
            mNameText.setText(nameStr);
            // The delay gives the text view time to lay out the measuring text. If no layout
            // exists yet, the count is treated as 0 and the full form is used.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int ellipsisCount = mNameText.getLayout() == null ? 0 : mNameText.getLayout().getEllipsisCount(0);
                    Log.d("StockDetailTitleView", "Name ellipsisCount=" + ellipsisCount);

                    if (ellipsisCount > 0) {
                        String subNameStr;
                        // Example: the name "ABCDEFGH" with 3 ellipsized characters becomes
                        // "ABCDE.(symbol)". If the count reaches the name's length, only
                        // "(symbol)" remains.
                        if (stock.getName().length() > ellipsisCount) {
                            subNameStr = stock.getName()
                                    .substring(0, stock.getName().length() - ellipsisCount)
                                    + ".(" + stock.getSymbol() + ")";
                        } else {
                            subNameStr = "(" + stock.getSymbol() + ")";
                        }
                        mNameText.setText(subNameStr);
                        // A truncated name shows the ellipsis marker and makes the whole title
                        // clickable, opening a dialog with the full name.
                        mEllipsize.setVisibility(VISIBLE);
                        setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonBigAlertDialog.creatDialog(getContext())
                                        .setMessage(stock.getName())
                                        .setRightButtonInfo(getContext().getString(R.string.common_dialog_known), null)
                                        .show();
                            }
                        });
                    } else {
                        // Without truncation, the marker is hidden and the click listener removed,
                        // undoing any earlier truncated state.
                        String singleNameStr = stock.getName() + "(" + stock.getSymbol() + ")";
                        mEllipsize.setVisibility(GONE);
                        setOnClickListener(null);
                        mNameText.setText(singleNameStr);
                    }
                }
            }, 100);

            // The timestamp is taken right after posting the check. The status line is filled
            // immediately rather than after the delay.
            mLastUpdateTime = System.currentTimeMillis();
            updateStockStatus(stock);
        }
    }
}
