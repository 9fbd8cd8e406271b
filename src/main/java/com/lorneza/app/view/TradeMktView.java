/*
 * Shows the trade screen's asset header: a fixed total-asset row, plus one swappable detail layout
 * chosen by broker type and account upgrade status. inflateLayout must run before any update or
 * mask call, because it looks up the value TextViews and risk image those methods write to.
 * updateHeaderViews copies figures the Portfolio already holds. updateMktValues recomputes market
 * value and profit from each product's last price, quantity, cost and rate, and for broker types 2
 * and 3 writes the totals back into the Portfolio. The shared isOpen flag, flipped by the eye
 * icon, stops both update paths so masked text stays masked.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.model.trade.Product;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * The header views come from layout_trade_asset; the child of the FrameLayout with id viewStub is
 * replaced on every inflateLayout call.
 */
public class TradeMktView extends LinearLayout {

    private ImageView mEyeImage;
    private ImageView mExchangeImage;
    private TextView mAssetText;
    private TextView mAssetLabelText;
    private TextView mCNYText;
    /**
     * Slots text1 to text5 are found again in whichever detail layout is current, so their meaning
     * depends on the broker path. For example, text2 shows total available cash for types 2 and 3
     * but avail_pp in the default path.
     */
    private TextView mValueText1;
    private TextView mValueText2;
    private TextView mValueText3;
    private TextView mValueText4;
    private TextView mValueText5;
    /**
     * Set only when the finance, saxo or ib layout is inflated, which is why every writer except
     * updateIBHeaderViews null-checks it.
     */
    private TextView mValueText6;
    /**
     * Found only in the finance layout; callers null-check it.
     */
    private TextView mValueText7;
    private ActionListener mActionListener;
    /**
     * Starts true (values shown). When false, update methods write nothing, so the masked text
     * from closeEyes stays until the eye is reopened.
     */
    private boolean isOpen = true;
    private StatusListener mStatusListener;
    /**
     * The android.R.id.title view of the current detail layout. On the type 3 path its tag holds a
     * String[2] of formatted long and short values, which its click handler passes to onCFDClick.
     */
    private View mClickedTitle;
    /**
     * Risk icon; updateImageLevel stores the int level in its tag and the risk text in its content
     * description, and the click handler reads both back.
     */
    private ImageView mLevelImage;

    public TradeMktView(@NonNull Context context) {
        this(context, null);
    }

    public TradeMktView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates with attachToRoot true, so the header children belong to this view. The detail area
     * stays empty until inflateLayout runs.
     */
    public TradeMktView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_trade_asset, this, true);
        mEyeImage = findViewById(R.id.img_trade_asset_setting);
        mExchangeImage = findViewById(R.id.text_trade_total_asset_exchange);
        mAssetText = findViewById(R.id.text_trade_total_asset);
        mAssetLabelText = findViewById(R.id.text_trade_total_asset_label);
        mCNYText = findViewById(R.id.text_trade_total_asset_rmb);
    }

    public void setActionListener(@NonNull ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setStatusListener(@NonNull StatusListener statusListener) {
        mStatusListener = statusListener;
    }

    /**
     * Picks the detail layout: type 3 gives saxo, type 2 gives ib, an account whose upgrade_status
     * is "0" gives finance, and anything else, including a null account, gives cash. It then
     * rewires the fixed header listeners and resets the total to its placeholder.
     */
    public void inflateLayout() {
        // This view's own tag marks that onCashInEntrance was already sent. Clearing it lets the
        // next updateSaxo or updateIB send it again if the account is still empty.
        setTag(null);
        if (AccountManager.getInstance(getContext()).getBrokerType() == 3) {
            inflate(R.layout.stub_trade_asset_saxo);
        } else if (AccountManager.getInstance(getContext()).getBrokerType() == 2) {
            inflate(R.layout.stub_trade_asset_ib);
        } else if (AccountManager.getInstance(getContext()).getAccount() != null && TextUtils.equals(AccountManager.getInstance(getContext()).getAccount().getUpgrade_status(), "0")) {
            inflate(R.layout.stub_trade_asset_finance);
        } else {
            inflate(R.layout.stub_trade_asset_cash);
        }
        // Listeners are set on every call, replacing the previous ones rather than stacking them.
        mAssetLabelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onAssetClick();
                }
                AnalyticsProvider.getInstance().track2("trade_asset_interpretation",
                        EventConstants.tradeAssetInterpretation("总资产提示"));
            }
        });
        mEyeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye flips, and the new state is reported, only when a StatusListener is set;
                // without one, a tap changes nothing.
                if (mStatusListener != null) {
                    isOpen = !isOpen;
                    mStatusListener.onSaveEyeStatus(isOpen);
                    if (isOpen) {
                        mEyeImage.setImageResource(R.mipmap.ic_trade_asset_open);
                        // Reopening asks the host for fresh values, because the masked strings
                        // written by closeEyes are not restored here.
                        mStatusListener.onUpdateAllAssetStatus();
                        AnalyticsProvider.getInstance().track2("trade_display_assets",
                                EventConstants.tradeDisplayAssets("展示资金"));
                    } else {
                        mEyeImage.setImageResource(R.mipmap.ic_trade_asset_close);
                        closeEyes();
                        //隐藏资金
                        AnalyticsProvider.getInstance().track2("trade_display_assets",
                                EventConstants.tradeDisplayAssets("隐藏资金"));
                    }
                }
            }
        });
        mExchangeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionListener != null) {
                    mActionListener.onExchangeClick();
                }
                //切换货币
                AnalyticsProvider.getInstance().track2("trade_switch_currency",
                        EventConstants.tradeSwitchCurrency());
            }
        });
        // Reset after each rebuild so a stale total from the previous layout is not left showing.
        mAssetText.setText(R.string.null_price_double);
    }

    /**
     * Does nothing if no viewStub is found. Otherwise it drops the previous detail view and
     * inflates with attachToRoot false before calling addView, so the new child is added exactly
     * once.
     */
    private void inflate(@LayoutRes int layoutRes) {
        FrameLayout viewStub = findViewById(R.id.viewStub);
        if (viewStub != null) {
            viewStub.removeAllViews();
            View view = LayoutInflater.from(getContext()).inflate(layoutRes, viewStub, false);
            viewStub.addView(view);
            switch (layoutRes) {
                // Cash layout: the upgrade button always forwards to onUpgradeBtnClick. The tips
                // text is clickable only for upgrade_status "1"; for "2" the tip loses its
                // drawables and the button shows the checking text. Other statuses get neither.
                case R.layout.stub_trade_asset_cash:
                    TextView tips = view.findViewById(R.id.text_tips);
                    TextView upgrade = view.findViewById(R.id.btn_upgrade);
                    upgrade.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mActionListener != null) {
                                mActionListener.onUpgradeBtnClick();
                            }
                        }
                    });
                    if (AccountManager.getInstance(getContext()).getAccount() != null && TextUtils.equals("1", AccountManager.getInstance(getContext()).getAccount().getUpgrade_status())) {
                        tips.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActionListener != null) {
                                    mActionListener.onUpgradeTipsClick();
                                }
                            }
                        });
                    } else if (AccountManager.getInstance(getContext()).getAccount() != null && TextUtils.equals("2", AccountManager.getInstance(getContext()).getAccount().getUpgrade_status())) {
                        // Passing null for all four sides removes every compound drawable around
                        // the tip text.
                        tips.setCompoundDrawables(null, null, null, null);
                        upgrade.setText(R.string.account_status_checking);
                    }
                    break;

                case R.layout.stub_trade_asset_finance:
                    // Finance layout: the icon toggles the expandable container, then falls
                    // through to the shared case below.
                    final ExpandableLinearLayout expandableLinearLayout = view.findViewById(R.id.ll_container);
                    mValueText7 = view.findViewById(R.id.text7);
                    view.findViewById(R.id.iv_icon).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (expandableLinearLayout.isExpanded()) {
                                expandableLinearLayout.collapse();
                            } else {
                                expandableLinearLayout.expand();
                            }
                            final ImageView imageView = (ImageView) view;
                            // isExpanded is read after expand or collapse, so the arrow picks its
                            // image from the state just requested.
                            imageView.setImageResource(expandableLinearLayout.isExpanded() ? R.mipmap.ic_down_gray : R.mipmap.ic_up_gray);
                        }
                    });
                    // the finance layout also carries the risk level image and text6
                case R.layout.stub_trade_asset_saxo:
                case R.layout.stub_trade_asset_ib:
                    // Reached by the finance, saxo and ib layouts.
                    mLevelImage = view.findViewById(R.id.img_account_safety);
                    mLevelImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActionListener != null) {
                                // Until updateImageLevel has run, the image has no tag and no
                                // description, so a tap reports level 0 with the safe-risk text.
                                final int level = v.getTag() != null ? (int) v.getTag() : 0;
                                String string = getResources().getString(R.string.trade_asset_risk_tips_safe);
                                if (v.getContentDescription() != null) {
                                    string = v.getContentDescription().toString();
                                }
                                Log.d("Image_Level_Click", "level: " + level + ", description: " + string);
                                mActionListener.onRiskLevelClick(level, string);
                            }
                            // Tracked on every tap, even when no ActionListener is set.
                            AnalyticsProvider.getInstance().track2("trade_account_risk",
                                    EventConstants.tradeAccountRisk("平仓风险提示"));
                        }
                    });
                    mValueText6 = view.findViewById(R.id.text6);
                    break;
                default:
                    break;
            }
            // The handler reads the broker type at click time, not at inflate time.
            mClickedTitle = view.findViewById(android.R.id.title);
            mClickedTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionListener != null) {
                        if (AccountManager.getInstance(getContext()).getBrokerType() == 2) {
                            mActionListener.onDebtClick();
                        } else if (AccountManager.getInstance(getContext()).getBrokerType() == 3) {
                            // "--" placeholders are used until updateSaxo has stored the long and
                            // short values on the title's tag.
                            String[] values = new String[]{"--", "--"};
                            if (view.getTag() != null) {
                                values = (String[]) view.getTag();
                                mActionListener.onCFDClick(values[0], values[1]);
                            } else {
                                mActionListener.onCFDClick(values[0], values[1]);
                            }
                            AnalyticsProvider.getInstance().track2("cfd_value",
                                    EventConstants.cfdValue());
                        } else {
                            mActionListener.onFrozenTipsClick();
                            AnalyticsProvider.getInstance().track2("trade_frozen_funds_interpretation",
                                    EventConstants.tradeFrozenFundsInterpretation("冻结资金提示"));
                        }
                    }
                }
            });
            // Looked up after the switch so every layout refreshes these five references.
            mValueText1 = view.findViewById(R.id.text1);
            mValueText2 = view.findViewById(R.id.text2);
            mValueText3 = view.findViewById(R.id.text3);
            mValueText4 = view.findViewById(R.id.text4);
            mValueText5 = view.findViewById(R.id.text5);

            // INVISIBLE keeps the exchange icon's space in the row while hiding it for types 2 and
            // 3.
            if (AccountManager.getInstance(getContext()).getBrokerType() == 2 || AccountManager.getInstance(getContext()).getBrokerType() == 3) {
                mExchangeImage.setVisibility(View.INVISIBLE);
            } else {
                mExchangeImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches on broker type. isUsd is used only by the default path.
     */
    public void updateHeaderViews(Portfolio portfolio, boolean isUsd) {
        switch (AccountManager.getInstance(getContext()).getBrokerType()) {
            case 2:
                updateIBHeaderViews(portfolio);
                break;

            case 3:
                updateSaxoHeaderViews(portfolio);
                break;

            default:
                updateAyersHeaderViews(portfolio, isUsd);
                break;
        }
    }

    /**
     * Label currency: "HKD" uses the hsd string, and every other base_ccy uses the USD string. The
     * label is set even while values are hidden.
     */
    private void updateSaxoHeaderViews(Portfolio portfolio) {
        String baseccy = getResources().getString(R.string.trade_fund_ccy_usd);
        switch(portfolio.getBase_ccy()){
            case "HKD":
                baseccy = getResources().getString(R.string.trade_fund_ccy_hsd);
                break;

            default:
                break;
        }
        mAssetLabelText.setText(getResources().getString(R.string.trade_total_asset_label, baseccy));
        if (isOpen) {
            mValueText2.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_cash(), 2));
            mValueText5.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_margin(), 2));
            if (mValueText6 != null) {
                mValueText6.setText(QuoteUtils.formatVolume(portfolio.getUsed_margin_value(), 2));
            }
            int level = 0;
            String description = getResources().getString(R.string.trade_asset_risk_tips_safe);
            // Higher margin_pct is worse. For example, with thresholds 80 and 90, a cur of 85
            // gives level 2, 95 gives level 3, and 50 stays at level 0. Both non-zero levels share
            // the danger text.
            double cur = QuoteUtils.toDouble(portfolio.getMargin_pct());
            double first_threshold = QuoteUtils.toDouble(portfolio.getFirst_threshold());
            double second_threshold = QuoteUtils.toDouble(portfolio.getSecond_threshold());
            if (cur >= first_threshold) {
                level = cur >= second_threshold ? 3 : 2;           // 危险
                description = getResources().getString(R.string.risk_value_danger);
            }
            updateImageLevel(level, description);
            // Opens the risk dialog automatically once: a non-zero level, combined with the
            // listener reporting that it has not been shown, triggers onRiskLevelClick as if
            // tapped. Saving false then stops later refreshes from reopening it.
            if (level != 0 && mStatusListener.checkRiskDialogNotDisplayed()) {
                mActionListener.onRiskLevelClick(level, description);
                mStatusListener.saveDialogAutoDisplayStatus(false);
            }
        }
    }

    /**
     * The label is formatted with the US or HK currency string, and it is applied even while
     * values are hidden.
     */
    private void updateAyersHeaderViews(Portfolio portfolio, boolean isUsd) {
        mAssetLabelText.setText(String.format(getContext().getString(R.string.trade_total_asset_label),
                isUsd ? getContext().getString(R.string.stock_currency_US) : getContext().getString(R.string.stock_currency_HK)));
        if (isOpen) {
            // The CNY line is the parsed total_asset_cash times the type 1 rate. For example,
            // "1,000.00" at 0.9 gives 900 and shows "900.00". Both branches below write this same
            // text.
            double total_asset_rmb = QuoteUtils.parseGroupedDouble(portfolio.getTotal_asset_cash()) * mStatusListener.getCurrencyRate(1);
            String amtStrRMB = QuoteUtils.formatGrouped(total_asset_rmb, 2);
            // The USD branch reads the _usd counterparts of each field. The non-USD branch reads
            // the plain fields.
            if (isUsd) {
                mCNYText.setText(getContext().getString(R.string.trade_total_asset_cny, amtStrRMB));
                mValueText2.setText(QuoteUtils.formatVolume(portfolio.getAvail_pp_usd(), 2));
                mValueText4.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_cash_usd(), 2));
                mValueText5.setText(QuoteUtils.formatVolume(portfolio.getUsed_pp_usd(), 2));
                if (mValueText7 != null) {
                    mValueText7.setText(QuoteUtils.formatVolume(portfolio.getUsed_margin_value_usd(), 2));
                }
            } else {
                mCNYText.setText(getContext().getString(R.string.trade_total_asset_cny, amtStrRMB));
                mValueText2.setText(QuoteUtils.formatVolume(portfolio.getAvail_pp(), 2));
                mValueText4.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_cash(), 2));
                mValueText5.setText(QuoteUtils.formatVolume(portfolio.getUsed_pp(), 2));
                if (mValueText7 != null) {
                    mValueText7.setText(QuoteUtils.formatVolume(portfolio.getUsed_margin_value(), 2));
                }
            }
        }
    }

    private void updateIBHeaderViews(Portfolio portfolio) {
        // On this path the whole refresh, including the currency label, is skipped while values
        // are hidden.
        if (isOpen) {
            String baseccy;
            // "CNH" maps to the cny string and "HKD" to hsd. "USD" and any other code fall to the
            // USD string.
            switch (portfolio.getBase_ccy()) {
                case "CNH":
                    baseccy = getResources().getString(R.string.trade_fund_ccy_cny);
                    break;
                case "HKD":
                    baseccy = getResources().getString(R.string.trade_fund_ccy_hsd);
                    break;
                case "USD":
                default:
                    baseccy = getResources().getString(R.string.trade_fund_ccy_usd);
                    break;
            }
            mAssetLabelText.setText(getResources().getString(R.string.trade_total_asset_label, baseccy));
            mValueText2.setText(QuoteUtils.formatVolume(portfolio.getTotal_avail_cash(), 2));             //可用总资金
            mValueText5.setText(QuoteUtils.formatVolume(portfolio.getAvail_pp(), 2));                    //可用购买力
            // text6 shows a yes or no label from arrears == "1", coloured with the commonNormal
            // attribute when true and commonTextTitle otherwise.
            mValueText6.setText(TextUtils.equals("1", portfolio.getArrears()) ? "是" : "否");                                                         //是否欠款
            mValueText6.setTextColor(getThemeAttrColor(TextUtils.equals("1", portfolio.getArrears()) ? R.attr.commonNormal : R.attr.commonTextTitle));
            String safe_grade = portfolio.getSafe_grade();
            Log.d("UpdateIBHeadersViewError", "grade is: " + safe_grade);
            // Null or empty grades become "", because a switch on a null String throws a
            // NullPointerException.
            safe_grade = TextUtils.isEmpty(safe_grade) ? "" : safe_grade;
            int level = 0;
            String description = getResources().getString(R.string.trade_asset_risk_tips_safe);
            // Grade "1" gives level 2 and "2" gives level 3, both with the day-risk text. Any
            // other grade with a negative night_wind gives level -1 with the night-risk text;
            // otherwise the level stays 0.
            switch (safe_grade) {
                case "1":
                case "2":
                    level = TextUtils.equals("1", safe_grade) ? 2 : 3;    // 危险
                    description = getResources().getString(R.string.risk_level_day);
                    break;

                default:
                    if (QuoteUtils.parseGroupedDouble(portfolio.getNight_wind()) < 0) {
                        level = -1;
                        description = getResources().getString(R.string.risk_level_night);
                    }
                    break;
            }
            updateImageLevel(level, description);
            // Same one-time automatic dialog as the saxo path, now also covering level -1.
            if (level != 0 && mStatusListener.checkRiskDialogNotDisplayed()) {
                mActionListener.onRiskLevelClick(level, description);
                mStatusListener.saveDialogAutoDisplayStatus(false);
            }
        }
    }

    /**
     * Resolves a theme attribute against the context's theme with no AttributeSet. If the
     * attribute is not defined, it falls back to 0 (a transparent colour).
     */
    @ColorInt
    public int getThemeAttrColor(@AttrRes int attr) {
        TypedArray array = getContext().obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            // TypedArray instances are pooled, so recycle runs in finally even if getColor throws.
            array.recycle();
        }
    }

    /**
     * Masks every value slot, null-checking text6 and text7 because only some layouts have them.
     * The CNY line and risk icon are left unchanged.
     */
    public void closeEyes() {
        mAssetText.setText(R.string.trade_value_double_invisiable);
        mValueText1.setText(R.string.trade_value_invisiable);
        mValueText2.setText(R.string.trade_value_invisiable);
        mValueText3.setText(R.string.trade_value_invisiable);
        mValueText4.setText(R.string.trade_value_invisiable);
        mValueText5.setText(R.string.trade_value_invisiable);
        if (mValueText6 != null) {
            mValueText6.setText(R.string.trade_value_invisiable);
        }
        if (mValueText7 != null) {
            mValueText7.setText(R.string.trade_value_invisiable);
        }
    }

    /**
     * Writes placeholders for an empty account state. It leaves the CNY line and risk icon
     * untouched, as closeEyes does.
     */
    public void updateWithNoneValues() {
        mAssetText.setText(R.string.null_price_double);
        mValueText1.setText(R.string.null_price);
        mValueText2.setText(R.string.null_price);
        mValueText3.setText(R.string.null_price);
        mValueText4.setText(R.string.null_price);
        mValueText5.setText(R.string.null_price);
        if (mValueText6 != null) {
            mValueText6.setText(R.string.null_price);
        }
        if (mValueText7 != null) {
            mValueText7.setText(R.string.null_price);
        }
    }

    /**
     * Does nothing for a null Portfolio or while values are hidden. isUsd matters only on the
     * default path.
     */
    public void updateMktValues(Portfolio account, boolean isUsd) {
        if (account != null) {
            if (isOpen) {
                switch (AccountManager.getInstance(getContext()).getBrokerType()) {
                    case 2:
                        updateIB(account);
                        break;

                    case 3:
                        updateSaxo(account);
                        break;

                    default:
                        updateAyers(account, isUsd);
                        break;
                }
            }
        }
    }

    /**
     * Sums every product at last price times quantity, scaled by its rate. Products with
     * asset_type "CfdOnStock" are split into long or short by the sign of their value, and their
     * profit goes to total_pl_night. All others add profit to total_pl_day and value to
     * total_mkt_value_usd_night.
     */
    private void updateSaxo(Portfolio account) {
        List<Product> productList = account.getProducts();
        double total_pl_day = 0.0;
        double total_pl_night = 0.0;
        double total_mkt_value_night = 0.0;
        double total_mkt_value_s_night = 0.0;
        double total_mkt_value_usd_night = 0.0;
        for (Product product : productList) {
            // Quantity is parsed twice: as a double for market value and as a long for profit.
            double mktValue = product.getStock().getLastPrice() * QuoteUtils.toDouble(product.getQty());
            double rate = QuoteUtils.toDouble(product.getRate());
            long qty = QuoteUtils.toLong(product.getQty());
            double plVal = ((product.getStock().getLastPrice() - QuoteUtils.toDouble(product.getAvg_cost())) * qty);
            if (TextUtils.equals("CfdOnStock", product.getAsset_type())) {
                // For example, a CFD with qty -10 at 5.0 and rate 1 has value -50, so it adds to
                // the short total. One with qty 30 at 10.0 adds 300 to the long total.
                if (mktValue >= 0) {
                    total_mkt_value_night += mktValue * rate;
                } else {
                    total_mkt_value_s_night += mktValue * rate;
                }
                total_pl_night += plVal * rate;
            } else {
                total_pl_day += plVal * rate;
                total_mkt_value_usd_night += mktValue * rate;
            }
        }
        // Reuses the title's existing String[2] when present, then re-stores it so the CFD click
        // gets the latest formatted long and short values.
        Object tag = mClickedTitle.getTag();
        if (tag == null) {
            tag = new String[2];
        }
        ((String[]) tag)[0] = QuoteUtils.formatGrouped(total_mkt_value_night, 2);
        ((String[]) tag)[1] = QuoteUtils.formatGrouped(total_mkt_value_s_night, 2);
        mClickedTitle.setTag(tag);

        double cost_to_close = QuoteUtils.parseGroupedDouble(account.getCost_to_close());
        double total_avail_cash = QuoteUtils.parseGroupedDouble(account.getTotal_avail_cash());
        // The view's tag makes each callback fire once per change. An account with no cash and no
        // products sends onCashInEntrance a single time, with the trade account id, and the first
        // non-empty update sends onHideCashInEntrance a single time.
        if (total_avail_cash <= 0 && productList.isEmpty()) {
            if (getTag() == null) {
                setTag(AccountManager.getInstance(getContext()).getTradeAccount());
                mStatusListener.onCashInEntrance(AccountManager.getInstance(getContext()).getTradeAccount());
            }
        } else {
            if (getTag() != null) {
                setTag(null);
                mStatusListener.onHideCashInEntrance();
            }
        }
        // For example, cost_to_close 100, non-CFD value 200, CFD profit 40 and cash 500 give a
        // total of 840. CFD market value itself is not added.
        double total_asset = cost_to_close + (total_mkt_value_usd_night + total_pl_night + total_avail_cash);

        mAssetText.setText(QuoteUtils.formatGrouped(total_asset, 2));
        mValueText1.setText(QuoteUtils.formatGrouped(total_mkt_value_usd_night, 2));
        mValueText3.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(total_pl_night + total_pl_day));
        mValueText3.setText(QuoteUtils.formatSigned(total_pl_night + total_pl_day, 2));
        // Shows gross CFD exposure: long 300 and short -50 give 350.
        mValueText4.setText(QuoteUtils.formatGrouped(Math.abs(total_mkt_value_s_night) + total_mkt_value_night, 2));
        // Totals are stored unformatted via String.valueOf (for example "840.0"), so later reads
        // of the Portfolio see the recomputed values.
        account.setTotal_asset_cash(String.valueOf(total_asset));
        account.setTotal_mkt_value(String.valueOf(total_mkt_value_night));
        account.setTotal_mkt_value_s(String.valueOf(total_mkt_value_s_night));
        account.setTotal_mkt_value_usd(String.valueOf(total_mkt_value_usd_night));
        account.setNight_wind(String.valueOf(total_pl_day));
        account.setDay_wind(String.valueOf(total_pl_night));
    }

    /**
     * Adds up rate-scaled market value and profit, plus a loan value. The loan value counts val *
     * rate * loan_percent / 100 for each product whose level is not "N"; for example, 1000 at rate
     * 1 with loan_percent 60 adds 600.
     */
    private void updateAyers(Portfolio account, boolean isUSD) {
        double total_mkt_value = 0.0;
        double total_loan_percent = 0.0;
        double total_pl = 0.0;
        List<Product> list = account.getProducts();

        for (Product product : list) {
            double cur = product.getStock().getLastPrice();
            double val = cur * QuoteUtils.toDouble(product.getQty());
            double rate = QuoteUtils.toDouble(product.getRate());
            total_mkt_value += val * rate;

            double loan_percent = QuoteUtils.toDouble(product.getLoan_percent());
            long qty = QuoteUtils.toLong(product.getQty());
            if (!TextUtils.equals(product.getLevel(), "N")) {
                total_loan_percent += (val * rate) * (loan_percent / 100);
            }
            total_pl += ((product.getStock().getLastPrice() - QuoteUtils.toDouble(product.getAvg_cost())) * qty) * rate;
        }

        // Uses the Portfolio's stored total_asset_cash, not the asset_cash computed below.
        double total_asset_rmb = QuoteUtils.parseGroupedDouble(account.getTotal_asset_cash()) * mStatusListener.getCurrencyRate(1);
        String amtStrRMB = QuoteUtils.formatGrouped(total_asset_rmb, 2);
        double asset_cash;
        double total_mkt_value_init;
        double used_margin_value;
        // In USD, summed values are divided by the type 0 rate, and the asset adds avail cash and
        // used_pp. For example, 7800 at rate 7.8 is 1000; adding cash 500 and used_pp 200 gives
        // 1700.
        if (isUSD) {
            asset_cash = total_mkt_value / mStatusListener.getCurrencyRate(0) + QuoteUtils.toDouble(account.getTotal_avail_cash_usd());
            total_mkt_value_init = QuoteUtils.toDouble(account.getUsed_pp_usd());
            asset_cash += total_mkt_value_init;
            total_mkt_value = total_mkt_value / mStatusListener.getCurrencyRate(0);
            total_pl = total_pl / mStatusListener.getCurrencyRate(0);
            used_margin_value = QuoteUtils.toDouble(account.getUsed_margin_value_usd());
        } else {
            asset_cash = total_mkt_value + QuoteUtils.toDouble(account.getTotal_avail_cash());
            total_mkt_value_init = QuoteUtils.toDouble(account.getUsed_pp());
            asset_cash += total_mkt_value_init;
            used_margin_value = QuoteUtils.toDouble(account.getUsed_margin_value());
        }

        mValueText3.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(total_pl));
        mValueText3.setText(QuoteUtils.formatSigned(total_pl, 2));
        // The risk ratio is loan value over used margin, and it is computed only when used margin
        // is positive. Here higher is safer: thresholds 1.5, 1.2 and 1.0 with loan 1300 and used
        // 1000 give 1.3, hence level 1. No dialog opens automatically on this path.
        if (used_margin_value > 0) {
            double cur;
            if (isUSD) {
                cur = (total_loan_percent / mStatusListener.getCurrencyRate(0)) / used_margin_value;
            } else {
                cur = total_loan_percent / used_margin_value;
            }
            // Skipped when the current layout has no risk image, as with the cash layout on first
            // inflate.
            if (mLevelImage != null) {
                double firstThreshold = QuoteUtils.toDouble(account.getFirst_threshold());
                double secondThreshold = QuoteUtils.toDouble(account.getSecond_threshold());
                double thirdThreshold = QuoteUtils.toDouble(account.getThird_threshold());
                int level;
                String description;
                if (cur > firstThreshold) {
                    level = 0;                       // 安全
                    description = getResources().getString(R.string.trade_asset_risk_tips_safe);
                } else if (cur > secondThreshold) {
                    level = 1;                       // 低风险
                    description = getResources().getString(R.string.trade_asset_risk_tips_1);
                } else if (cur > thirdThreshold) {
                    level = 2;                       // 风险
                    description = getResources().getString(R.string.trade_asset_risk_tips_2);
                } else {
                    level = 3;                       // 危险
                    description = getResources().getString(R.string.trade_asset_risk_tips_3);
                }
                updateImageLevel(level, description);
            }
        }
        mCNYText.setText(getContext().getString(R.string.trade_total_asset_cny, amtStrRMB));
        mAssetText.setText(QuoteUtils.formatGrouped(asset_cash, 2));
        mValueText1.setText(QuoteUtils.formatGrouped(total_mkt_value, 2));
        // text6 shows the loan value, converted by the type 0 rate when in USD.
        if (mValueText6 != null) {
            mValueText6.setText(QuoteUtils.formatGrouped(isUSD ? total_loan_percent / mStatusListener.getCurrencyRate(0) : total_loan_percent, 2));
        }

    }

    /**
     * Splits each product's rate-scaled value into long or short by sign and sums profit from last
     * price minus avg_cost. Unlike updateSaxo, text4 keeps the short total signed.
     */
    private void updateIB(Portfolio account) {
        double total_mkt_value = 0.0;
        double total_mkt_value_s = 0.0;
        double total_pl = 0.0;

        for (Product product : account.getProducts()) {
            double mktValue = product.getStock().getLastPrice() * QuoteUtils.toDouble(product.getQty());
            double rate = QuoteUtils.toDouble(product.getRate());
            long qty = QuoteUtils.toLong(product.getQty());
            if (mktValue < 0) {
                total_mkt_value_s += mktValue * rate;
            } else {
                total_mkt_value += mktValue * rate;
            }
            total_pl += ((product.getStock().getLastPrice() - QuoteUtils.toDouble(product.getAvg_cost())) * qty) * rate;
        }

        double cash = QuoteUtils.toDouble(account.getTotal_avail_cash());
        double accrued_cash = QuoteUtils.toDouble(account.getAccrued_cash());
        // Uses exact zero comparisons, so any tiny residual in value, cash or accrued cash counts
        // as a non-empty account.
        if (total_mkt_value == 0.0 && total_mkt_value_s == 0.0 && cash == 0.0 && accrued_cash == 0.0) {
            if (getTag() == null) {
                setTag(AccountManager.getInstance(getContext()).getTradeAccount());
                mStatusListener.onCashInEntrance(AccountManager.getInstance(getContext()).getTradeAccount());
            }
        } else {
            if (getTag() != null) {
                setTag(null);
                mStatusListener.onHideCashInEntrance();
            }
        }
        // For example, cash 1000, long 500, short -200 and accrued 10 give 1310.
        double asset_cash = cash + (total_mkt_value + total_mkt_value_s) + accrued_cash;
        mAssetText.setText(QuoteUtils.formatGrouped(asset_cash, 2));
        mValueText1.setText(QuoteUtils.formatGrouped(total_mkt_value, 2));
        mValueText4.setText(QuoteUtils.formatGrouped(total_mkt_value_s, 2));
        mValueText3.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(total_pl));
        mValueText3.setText(QuoteUtils.formatSigned(total_pl, 2));
        account.setTotal_asset_cash(String.valueOf(asset_cash));
        account.setTotal_mkt_value(String.valueOf(total_mkt_value));
        account.setTotal_mkt_value_s(String.valueOf(total_mkt_value_s));
        account.setTotal_pl(String.valueOf(total_pl));
    }

    /**
     * Maps levels -1 to 3 to icons, and 0 or any unknown level to the safe icon. It expects
     * mLevelImage to be set and stores the level and text for the click handler.
     */
    private void updateImageLevel(int level, String description) {
        switch (level) {
            case 1:
                mLevelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_asset_low_risk));
                break;

            case 2:
                mLevelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_asset_dangerous));
                break;

            case 3:
                mLevelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_asset_dangerous_extreme));
                break;

            case -1:
                mLevelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_asset_risk_companion));
                break;

            case 0:
            default:
                mLevelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.ic_asset_safe));
                break;
        }
        mLevelImage.setTag(level);
        mLevelImage.setContentDescription(description);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Tap callbacks from the header. onRiskLevelClick is also called automatically by the saxo and
     * ib header refreshes.
     */
    public interface ActionListener {

        void onAssetClick();

        void onFrozenTipsClick();

        void onExchangeClick();

        void onUpgradeTipsClick();

        void onUpgradeBtnClick();

        void onDebtClick();

        /**
         * level ranges from -1 to 3; description is the risk text stored on the icon, or the safe
         * text if none is stored.
         */
        void onRiskLevelClick(int level, @NonNull String description);

        /**
         * Receives formatted long and short CFD totals, or "--" for both before any updateSaxo
         * call.
         */
        void onCFDClick(String longValue, String shortValue);
    }

    /**
     * Host-supplied state and callbacks. The header refresh and market paths call several of these
     * without a null check, so one should be set before updating.
     */
    public interface StatusListener {

        /**
         * Called with 1 as a multiplier for the CNY total line, and with 0 as a divisor when
         * converting to USD.
         */
        double getCurrencyRate(int type);

        void onSaveEyeStatus(boolean newStatus);

        void onUpdateAllAssetStatus();

        /**
         * Receives the trade account id from AccountManager when the account has nothing in it.
         */
        void onCashInEntrance(String fundAccountId);

        void onHideCashInEntrance();

        /**
         * Returning true allows one automatic risk dialog; saveDialogAutoDisplayStatus(false) is
         * then called right after it is shown.
         */
        boolean checkRiskDialogNotDisplayed();

        void saveDialogAutoDisplayStatus(boolean isAutoDisplay);
    }
}
