/*
 * A custom layout that shows a stock's live quote (price, change and change rate) and a row of
 * tags for quote level, currency, financing leverage, short selling and mortgage, and passes taps
 * on them to one OnActionListener. initDynaData sets the parts that follow from the stock type
 * once and then calls updateDynaView. updateDynaView posts the price refresh to the UI thread,
 * flashes the price when the shown value changes, and reports the change through onPriceChange.
 * updateStockWarningView fills the leverage, short and mortgage tags from a StockDetail and stores
 * data in view tags, which the click handlers later pass to the listener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.quote.StockDetail;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ViewFlashAnimator;

import mobi.brisatia.mobile.logging.Log;

/**
 * 股票动态数据区域，包含价格等维护
 */

public class StockDynaView extends RelativeLayout {
    /**
     * Its current text is read back in updateDynaView as the previous price, so this view is the
     * only place the last shown price is kept.
     */
    private TextView mStockPrice;
    private TextView mStockCurrency;
    private TextView mStockChange;
    private TextView mStockRate;
    private TextView mFinancingMoneyLever; // 融资倍数
    private ImageView mStockDelayTag;
    private ImageView mStockShort;  // 展示冲空价格比率
    private TextView mMortgage; // 展示抵押价格比率

    /**
     * May stay null; every click handler and updateDynaView check it before calling, so taps and
     * updates before it is set are dropped.
     */
    private OnActionListener mListener;
    /**
     * Taken once from the default theme and used to map a change value to a text color.
     */
    private BaseTheme mTheme;

    public StockDynaView(Context context) {
        super(context);
        initViews(context);
    }


    public StockDynaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the children, so the findViewById calls below
        // find them; both constructors run this before any setter can touch the fields.
        LayoutInflater.from(context).inflate(R.layout.layout_stock_dyna, this);
        mTheme = ThemeFactory.instance().getDefaultTheme();

        mStockPrice = (TextView) findViewById(R.id.text_stock_price);
        mStockCurrency = (TextView) findViewById(R.id.text_stock_currency);
        mStockChange = (TextView) findViewById(R.id.text_stock_change);
        mStockRate = (TextView) findViewById(R.id.text_stock_rate);
        mFinancingMoneyLever = (TextView) findViewById(R.id.text_financing_money_lever);
        mStockDelayTag = (ImageView) findViewById(R.id.img_stock_delay_tag);
        mStockShort = (ImageView) findViewById(R.id.img_stock_short);
        mMortgage = (TextView) findViewById(R.id.text_stock_mortgage);
        // Taps within 2000 ms of the last accepted tap are only logged; each handler keeps its own
        // lastClick, so the three throttled views do not block one another.
        mStockDelayTag.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;
            @Override
            public void onClick(View v) {
             if (System.currentTimeMillis() - lastClick > 2000) {
                 if (mListener != null) {
                     String levelTag = "";
                     // Returning here skips the lastClick update, so a tap while the image has no
                     // drawable does not start the 2000 ms window.
                     if(mStockDelayTag.getDrawable() == null){
                        return;
                     }
                     // The level comes from setImageTagLevel, for example level 2 gives "hklv2";
                     // any level outside 0 to 3 matches no case and the listener receives an empty
                     // string.
                     switch (mStockDelayTag.getDrawable().getLevel()) {
                         case 0:
                             levelTag = "hkbmp";
                             break;
                         case 1:
                             levelTag = "uslv1";
                             break;
                         case 2:
                             levelTag = "hklv2";
                             break;
                         case 3:
                             levelTag = "uslv0";
                             break;
                     }
                     mListener.onImageTagClick(levelTag);
                 }
                 lastClick = System.currentTimeMillis();
             } else {
               Log.d("click too quick");
             }
            }
        });

        // Same 2000 ms throttle as the level tag, with its own lastClick; the view's tag holds the
        // StockDetail set by setFinanceLevelTag.
        mFinancingMoneyLever.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;
            @Override
            public void onClick(View v) {
             if (System.currentTimeMillis() - lastClick > 2000) {
                 if (mListener != null) {
                     mListener.onImageFinanceLevelClick(v);
                 }
                 lastClick = System.currentTimeMillis();
             } else {
               Log.d("click too quick");
             }
            }
        });

        // For HS exchange stocks setCurrencyText removes this listener, so this handler only fires
        // for other stocks.
        mStockCurrency.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;
            @Override
            public void onClick(View v) {
             if (System.currentTimeMillis() - lastClick > 2000) {
                 if (mListener != null) {
                     mListener.onTextCurrencyClick(v);
                 }
                 lastClick = System.currentTimeMillis();
             } else {
               Log.d("click too quick");
             }
            }
        });

        // Not throttled; the tag is the String set by setShortImgTagWithVisibility, which is ""
        // rather than null once that method has run.
        mStockShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String tag = (String) v.getTag();
                    mListener.onImageShortClick(tag);
                }
            }
        });

        // Not throttled; the listener gets the view, whose tag holds the StockDetail set by
        // setMortgageTag when the mortgage tag is shown.
        mMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onMortgageClick(v);
                }
            }
        });
    }

    /**
     * @param level 行情标识图片的级别
     */
    public void initDynaData(Stock stock, int level) {
        // A null stock is ignored. Currency is hidden for indexes and plates, and is chosen as US,
        // else HK, else HS; only HS stocks lose the currency drawables and click handler.
        if (stock != null) {
            setCurrencyShow(!stock.isIndex() && !stock.isPlate());

            setCurrencyText(stock.isUsExchange() ? getContext().getString(R.string.stock_currency_US)
                    : (stock.isHkExchange() ?
                    getContext().getString(R.string.stock_currency_HK) : getContext().getString(R.string.stock_currency_HS)), stock.isHsExchange());

            // The level set here is what the level tag's click handler later reads to choose its
            // tag string.
            setImageTagLevel(level, stock.isPlate());
            updateDynaView(stock);
        }
    }

    /**
     * 更新动态数据
     */
    public void updateDynaView(final Stock stock) {
        if (stock != null) {
            // Posting runs the refresh on the UI thread, so callers may be on any thread; the
            // stock is read when the runnable runs, not when it is posted.
            this.post(new Runnable() {
                @Override
                public void run() {
                    String newValue = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
                    // Read before setStockPrice overwrites the text, so it still holds the
                    // previous price.
                    String oldValue = mStockPrice.getText().toString();

                    // "--" is treated as a placeholder: "--" to "12.30" does not count as a change
                    // and does not flash, while "12.30" to "12.35" does.
                    boolean isChanged = !"--".equals(oldValue) && !"--".equals(newValue) && !TextUtils.equals(newValue, oldValue);

                    // The price color comes from the change value, not from the price; an empty
                    // formatted price leaves the old text in place.
                    setStockPrice(QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum()),
                            mTheme.getQuoteTextColor(stock.getChange()));

                    // A zero last price uses the IfValid formatters and the percent-suffix helper;
                    // otherwise plain signed formatting is used with "%" appended. The rate always
                    // has 2 decimals.
                    if (QuoteUtils.isZero(stock.getLastPrice())) {
                        setStockChange(QuoteUtils.formatSignedIfValid(stock.getChange(), stock.getDecimalBitNum()),
                                mTheme.getQuoteTextColor(stock.getChange()));
                        setStockRate(QuoteUtils.formatSignedPercentSuffix(stock.getRate(), 2),
                                mTheme.getQuoteTextColor(stock.getChange()));

                    } else {
                        setStockChange(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()),
                                mTheme.getQuoteTextColor(stock.getChange()));
                        setStockRate(QuoteUtils.formatSigned(stock.getRate(), 2) + "%",
                                mTheme.getQuoteTextColor(stock.getChange()));
                    }

                    if (isChanged) {
                        // Both strings are parsed with grouping removed, so "1,234.50" to
                        // "1,230.00" gives a delta of -4.5, which is passed to the flash animator.
                        double delta = QuoteUtils.parseGroupedDouble(newValue) - QuoteUtils.parseGroupedDouble(oldValue);
                        ViewFlashAnimator.flashBackgroundColor(mStockPrice, false, delta);
                    }

                    // Called on every update, including unchanged ones, so the listener must check
                    // isChanged itself.
                    if (mListener != null) {
                        mListener.onPriceChange(isChanged, newValue, oldValue);
                    }
                }
            });
        }
    }

    /**
     * 更新融资、沽空及抵押标识
     */
    public void updateStockWarningView(StockDetail stock, int tradeType) {
        // stock must not be null, because its level is read before any branch.
        Log.d("StockDetail:", "stock level: " + stock.getLevel());
        switch (tradeType){
            // In the trade type 3 branch, leverage shows only with CFD info and trade_as_cfd equal
            // to "1", and mortgage shows only with is_mortgage equal to "1". The short tag is not
            // touched here, so it keeps whatever state it had.
            case 3:
                StockDetail.CfdInfo cfdInfo = stock.getCfd_info();
                if( cfdInfo != null && TextUtils.equals(stock.getTrade_as_cfd(), "1")) {
                    setShowFinanceLevel(true);
                    setFinanceLevelTag(stock);
                    setFinanceLevelText(getContext().getString(R.string.stock_detail_CFD_level, cfdInfo.getLeverage_ratio()));
                } else {
                    setShowFinanceLevel(false);
                }

                StockDetail.Mortgage mortgage = stock.getMortgage();
                if( mortgage != null && TextUtils.equals(mortgage.getIs_mortgage(), "1")) {
                    String text = getContext().getString(R.string.stock_detail_mortgage_level, mortgage.getRate()) + "%";
                    setMortgageTag(stock);
                    setMortgageImgWithVisibility(text, View.VISIBLE);
                } else {
                    setMortgageImgWithVisibility("", View.GONE);
                }

                break;
            default:
                // For all other trade types, an empty or "N" level hides the leverage tag,
                // otherwise it shows the loan rate. The short tag follows going_short, and
                // mortgage is always hidden.
                if (TextUtils.isEmpty(stock.getLevel())
                        || TextUtils.equals("N", stock.getLevel())) {
                    setShowFinanceLevel(false);
                } else {
                    setShowFinanceLevel(true);
                    setFinanceLevelTag(stock);
                    setFinanceLevelText(getContext().getString(R.string.stock_detail_financial_level, stock.getLoan_rate()));
                }
                if (stock.getGoing_short() == null) {
                    setShortImgTagWithVisibility(null, View.GONE);
                } else {
                    setShortImgTagWithVisibility(stock.getGoing_short().getFee_rate_desc(), View.VISIBLE);
                }
                setMortgageImgWithVisibility("", View.GONE);
        }
    }

    /**
     * Empty text and color 0 are skipped and keep the previous value; the same rule holds for the
     * change and rate setters below.
     */
    private void setStockPrice(String price, int priceColor) {
        if (!TextUtils.isEmpty(price)) {
            mStockPrice.setText(price);
        }
        if(priceColor != 0){
            mStockPrice.setTextColor(priceColor);
        }
    }

    private void setStockChange(String stockChange, int changeColor) {
        if (!TextUtils.isEmpty(stockChange)) {
            mStockChange.setText(stockChange);
        }
        if(changeColor != 0){
            mStockChange.setTextColor(changeColor);
        }
    }

    private void setStockRate(String stockRate, int rateColor) {
        if (!TextUtils.isEmpty(stockRate)) {
            mStockRate.setText(stockRate);
        }

        if(rateColor != 0){
            mStockRate.setTextColor(rateColor);
        }
    }


    /**
     * Plates hide the level tag but still get the level set on the drawable.
     */
    private void setImageTagLevel(int tagLevel, boolean isPlate) {
        mStockDelayTag.getDrawable().setLevel(tagLevel);
        mStockDelayTag.setVisibility(isPlate ? View.GONE : View.VISIBLE);
    }

    public void setShowFinanceLevel(boolean isShow) {
        mFinancingMoneyLever.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setFinanceLevelText(String text) {
        mFinancingMoneyLever.setText(text);
    }

    public void setFinanceLevelTag(StockDetail detail) {
        mFinancingMoneyLever.setTag(detail);
    }

    private void setCurrencyShow(boolean isShow) {
        mStockCurrency.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Passing true removes the drawables and click listener for good; a later call with false does
     * not restore them.
     */
    public void setCurrencyText(String text, boolean showLeftImg) {
        mStockCurrency.setText(text);
        if (showLeftImg) {
            mStockCurrency.setCompoundDrawables(null, null, null, null);
            mStockCurrency.setOnClickListener(null);
        }
    }

    public void setShortImgTagWithVisibility(String text, int visibility) {
        // Storing "" for null keeps the String cast in the short click handler from ever seeing
        // null after this call.
        mStockShort.setTag(text == null ? "" : text);
        mStockShort.setVisibility(visibility);
    }

    private void setMortgageTag(StockDetail detail){
        mMortgage.setTag(detail);
    }

    private void setMortgageImgWithVisibility(String text, int visibility){
        // Text is set even when hiding, so a GONE call with "" also clears the old mortgage text.
        mMortgage.setVisibility(visibility);
        mMortgage.setText(text);
    }

    /**
     * Replaces any earlier listener; passing null turns all callbacks off.
     */
    public void setOnClickActionListener(OnActionListener listener) {
        mListener = listener;
    }

    /**
     * Click callbacks arrive on the UI thread through view listeners, and onPriceChange arrives
     * from the runnable posted in updateDynaView.
     */
    public interface OnActionListener {
        void onImageTagClick(String levelTag);

        void onImageFinanceLevelClick(View v);

        void onImageShortClick(String text);

        void onTextCurrencyClick(View v);

        void onMortgageClick(View v);

        void onPriceChange(boolean isChanged, String newValue, String oldValue);
    }
}
