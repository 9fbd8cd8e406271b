/*
 * Runs an IPO subscription screen. It takes the offer terms either from fragment arguments or,
 * when an IPO id is passed, from an ipoDetail request, and turns the quantity tiers into picker
 * labels. It then loads the account's available cash and recomputes the payable-amount preview
 * whenever the tier, the cash/financing mode or a fraction button changes. qtyList and the three
 * parallel label lists are read by the picker, selectPercent, refreshPreview and onSubmitClicked
 * through the shared selectedIndex. Submitting first ensures a trade login, by fingerprint or
 * trade password, then shows a confirmation dialog and sends ipoAdd. On success the screen is
 * replaced by the IPO order tabs.
 */
package com.lorneza.app.fragment.ipo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.ipo.IpoInfo;
import com.lorneza.app.model.trade.AvailFund;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.FeeCalculator;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.pickerview.PickFactory;
import com.lorneza.app.view.pickerview.PickerListener;
import com.lorneza.app.view.pickerview.PickerViewManager;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * IPO 交易页面。
 * 用户在此选择申购数量、交易类型（现金/融资），并完成提交申购流程。
 */
public class IPOTradeFragment extends BaseContentFragment {

    // ── 费用相关 ──────────────────────────────────────────────
    /** 手续费 */
    private double charge = 0;
    /** 融资手续费 */
    private double loanCharge = 0;

    // ── 当前选中的档位 ────────────────────────────────────────
    /** 选中的档位索引，-1 表示未选 */
    private int selectedIndex = -1;
    /** IPO 档位列表 */
    private List<IpoInfo.QtyListBean> qtyList = new ArrayList<>();

    // ── 选择器数据 ────────────────────────────────────────────
    private ArrayList<String> pickItems = new ArrayList<>();
    /**
     * qtyTexts, amountTexts and pickItems run parallel to qtyList and are read with the same
     * index. They are cleared together before being rebuilt, so each list must get exactly one
     * entry per tier, in tier order.
     */
    private ArrayList<String> qtyTexts = new ArrayList<>();
    private ArrayList<String> amountTexts = new ArrayList<>();

    // ── 可用资金 ──────────────────────────────────────────────
    private double availableCash;

    // ── 页面参数 ──────────────────────────────────────────────
    private String accountId, shareName, exchangeCode, productCode;
    /**
     * Raw strings from arguments or IpoInfo. maxMarginRatio and interestRate are percentages that
     * are divided by 100 into marginRatio and dailyInterestRate. interestDays and issuePriceRange
     * are parsed as doubles when the preview and the confirm dialog use them, so they must hold
     * plain numbers.
     */
    private String interestDays, maxMarginRatio, issuePriceRange, interestRate;
    private AccountManager accountManager;
    /**
     * Holds whichever loading dialog loadAvailableFunds or submitOrder opened last; dismissLoading
     * closes it and clears the field.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * One request helper serves all calls, so onDestroy can drop every subscription at once.
     */
    private RxApiRequest apiRequest;
    /** 融资比例（0~1） */
    private double marginRatio = 0;
    /** 利率（0~1） */
    private double dailyInterestRate = 0;
    /**
     * When non-empty, onActivityCreated fetches the offer terms by this id instead of using the
     * terms passed in the arguments.
     */
    private String ipoId;

    // ── View 引用 ─────────────────────────────────────────────
    private TextView accountText, shareNameText, numText, moneyText, financingEnableText;
    private TextView financingLeverText;
    private TextView financingStyleText, cashStyleText;
    private LinearLayout financingLayout, financingAbleLayout;
    private RelativeLayout numPickLayout;
    private AutofitTextView availableMoneyText, availableCashText, financingMoneyValueText;
    private AutofitTextView expectedInterestValueText, takeOutHkDollarValueText;
    private ImageView financingMoneyImage, expectedInterestImage;
    private TextView errorTipsText;
    private TextView oneFourthText, oneThirdText, halfText, fullText;
    private Button submitButton;
    private LinearLayout confirmLayout;

    // ── 状态 ──────────────────────────────────────────────────
    /** true=现金交易，false=融资交易 */
    private boolean isCashMode = true;
    /** 当前需支付金额 */
    private double payableAmount = 0;
    /** 当前融资金额 */
    private double financingAmount = 0;
    /** 当前预期利息 */
    private double expectedInterest = 0;
    /** 标的代码 */
    private String symbol;
    /** 选中的申购金额（-1 表示未选） */
    private double selectedAmount = -1;

    /**
     * Built anew each time the picker opens and kept only so onSupportNavigateUp can close a
     * picker that is still showing.
     */
    private PickerViewManager pickerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();

        if (getArguments() != null) {
            accountId = getArguments().getString("mIPOAccount");
            shareName = getArguments().getString("mIPOName");
            exchangeCode = getArguments().getString("mIPOExchangeCode");
            productCode = getArguments().getString("mIPOProductCode");
            interestDays = getArguments().getString("mInterestDay");
            maxMarginRatio = getArguments().getString("maxMarginRatio");
            issuePriceRange = getArguments().getString("mIssuePriceRange");
            interestRate = getArguments().getString("mInterestRate");
            // Replaces the empty default list with the argument list, which may be null; the check
            // below handles that case.
            qtyList = getArguments().getParcelableArrayList("mIpoQtyListInfo");

            // charge and loanCharge stay 0 when the argument is missing or empty; a non-numeric
            // value would make parseDouble throw.
            if (!TextUtils.isEmpty(getArguments().getString("charge"))) {
                charge = Double.parseDouble(getArguments().getString("charge"));
            }
            if (!TextUtils.isEmpty(getArguments().getString("loan_charge"))) {
                loanCharge = Double.parseDouble(getArguments().getString("loan_charge"));
            }

            // Both values are needed. If either is missing, marginRatio and dailyInterestRate stay
            // 0, so the financing preview computes with no leverage or interest. Example: "90" and
            // "5" give 0.9 and 0.05.
            if (maxMarginRatio != null && interestRate != null) {
                marginRatio = Double.parseDouble(maxMarginRatio) / 100;
                dailyInterestRate = Double.parseDouble(interestRate) / 100;
            }

            ipoId = getArguments().getString("ipo_id");
        }

        // Labels are built only when tiers exist. exchangeCode must already be set here, because
        // buildQtyOptions compares it. This runs before any view exists, so it only fills the
        // string lists.
        if (qtyList == null || qtyList.size() == 0) return;
        buildQtyOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ipo_trade, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before either branch, because setupUi and refreshPreview write
        // to them directly.
        findViews(getView());

        // Without an id, the argument terms are used at once. With one, setupUi and loadData are
        // deferred until applyIpoInfo runs on the detail response.
        if (TextUtils.isEmpty(ipoId)) {
            initViews(savedInstanceState);
            initData(savedInstanceState);
        } else {
            loadIpoDetail(ipoId);
        }
    }

    // ── 视图初始化 ────────────────────────────────────────────

    @Override
    protected void findViews(View v) {
        // Every later method assumes these fields are non-null, so this lookup has to finish
        // before setupUi or any preview refresh.
        accountText = (TextView) v.findViewById(R.id.text_trade_account);
        shareNameText = (TextView) v.findViewById(R.id.text_trade_share_name);
        numPickLayout = (RelativeLayout) v.findViewById(R.id.layout_trade_num_pick);
        numText = (TextView) v.findViewById(R.id.text_trade_num);
        moneyText = (TextView) v.findViewById(R.id.text_trade_money);
        availableMoneyText = (AutofitTextView) v.findViewById(R.id.tex_trade_avaliable_money);
        availableCashText = (AutofitTextView) v.findViewById(R.id.tex_trade_avaliable_cash);
        submitButton = (Button) v.findViewById(R.id.button_submit);
        financingEnableText = (TextView) v.findViewById(R.id.text_financing_enalbe);
        financingAbleLayout = (LinearLayout) v.findViewById(R.id.layout_financing_able);
        cashStyleText = (TextView) v.findViewById(R.id.text_trade_style_cash);
        financingStyleText = (TextView) v.findViewById(R.id.text_trade_style_financing);
        financingLayout = (LinearLayout) v.findViewById(R.id.layout_financing);
        financingLeverText = (TextView) v.findViewById(R.id.text_financing_money_lever);
        financingMoneyImage = (ImageView) v.findViewById(R.id.image_financing_money);
        financingMoneyValueText = (AutofitTextView) v.findViewById(R.id.text_financing_money_value);
        expectedInterestImage = (ImageView) v.findViewById(R.id.image_expected_interest);
        expectedInterestValueText = (AutofitTextView) v.findViewById(R.id.text_expected_interest_value);
        takeOutHkDollarValueText = (AutofitTextView) v.findViewById(R.id.text_take_out_hk_dollar_value);
        errorTipsText = (TextView) v.findViewById(R.id.text_error_tips);
        oneFourthText = (TextView) v.findViewById(R.id.text_trade_one_fourth);
        oneThirdText = (TextView) v.findViewById(R.id.text_trade_one_third);
        halfText = (TextView) v.findViewById(R.id.text_trade_half);
        fullText = (TextView) v.findViewById(R.id.text_trade_full);
        confirmLayout = (LinearLayout) v.findViewById(R.id.layout_eipo_comfirm);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Setup lives in setupUi so that applyIpoInfo can run the same steps after the detail
        // request returns.
        setupUi();
    }

    /**
     * 根据申购数据初始化 UI（标题、账户、比例条等）
     */
    protected void setupUi() {
        setTitle(R.string.IPO_trade_title);

        // 是否支持融资
        if (maxMarginRatio == null || "0".equals(maxMarginRatio)) {
            // A null or "0" ratio means no financing. The financing tab is hidden and isCashMode
            // is left as it is, which is true unless a tab click changed it.
            financingEnableText.setVisibility(View.VISIBLE);
            financingAbleLayout.setVisibility(View.GONE);
        } else {
            financingEnableText.setVisibility(View.GONE);
            financingAbleLayout.setVisibility(View.VISIBLE);
            // When financing is offered, the screen opens in financing mode.
            isCashMode = false;
        }

        // HK 账户提示文字
        if (accountManager.getAccount() != null && accountManager.getAccount().isHKAccount()) {
            errorTipsText.setText(buildHkTipsText());
            // A LinkMovementMethod is required for the ClickableSpans in the tips text to receive
            // taps; without it the links are inert.
            errorTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // updateModeTabs ends in refreshPreview, so the preview is drawn for the current mode
        // before the account row is filled.
        updateModeTabs();
        updateAccountInfo();

        // setOnClickListener replaces any earlier listener, so calling setupUi again after a
        // detail load does not stack handlers.
        bindClickListeners();
    }

    /**
     * 构建 HK 账户"可用港元不足"提示文字（含可点击链接）
     */
    private SpannableString buildHkTipsText() {
        // The spans use fixed character ranges 9–13 and 14–18 of the resource string. The text
        // must be at least 18 characters long, and a translation that moves words shifts the
        // links.
        SpannableString ss = new SpannableString(
                getResources().getString(R.string.IPO_trade_hk_dollar_insufficient));

        // 跳转港币入金页面的链接
        ss.setSpan(new UnderlineSpan(), 9, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle b = new Bundle();
                b.putString("web_url",
                        UrlConfig.getMobileUrl("app/module/hkDepositCurrencyBank.html"));
                // Opens the HK-dollar deposit page in place of this fragment, with the URL passed
                // under "web_url".
                replaceFragment(WebFragment.class, "WebFragment", b);
            }

            // Overriding updateDrawState without calling super drops ClickableSpan's default link
            // colour and underline, so the separate ForegroundColorSpan and UnderlineSpan give the
            // link its look.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(
                getThemeAttrColor(R.attr.commonTextLink)), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 跳转交易页面的链接
        ss.setSpan(new UnderlineSpan(), 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The second link leaves for the trade screen through setContentFragment instead
                // of a web page.
                setContentFragment(TradeFragment.class, "TradeFragment", null, 2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(
                getThemeAttrColor(R.attr.commonTextLink)), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The only data loaded here is the available cash; the tiers and terms are already in
        // place by the time this runs.
        loadData();
    }

    private void loadData() {
        loadAvailableFunds();
    }

    /**
     * 将 IPO 档位列表转换为选择器文本列表
     */
    private void buildQtyOptions() {
        // Appends exactly one entry per tier to qtyTexts, amountTexts and pickItems, in tier
        // order, so all three stay index-aligned with qtyList. Nothing is cleared here, so callers
        // must clear the lists first. HKEX labels use 港元 and every other exchange uses 美元.
        for (IpoInfo.QtyListBean bean : qtyList) {
            if (exchangeCode.equals("HKEX")) {
                // A tier whose quantity is exactly "0", such as the one applyIpoInfo inserts, gets
                // fixed zero labels without going through QuoteUtils.
                if (bean.getQty().equals("0")) {
                    qtyTexts.add("0股");
                    amountTexts.add("（0.00港元）");
                    pickItems.add("0股" + "（0.00港元）");
                } else {
                    // Quantity is formatted with 0 decimals and amount with 2, and the picker row
                    // concatenates the same two pieces.
                    qtyTexts.add(QuoteUtils.formatVolume(bean.getQty(), 0) + "股");
                    amountTexts.add("（" + QuoteUtils.formatVolume(bean.getAmount(), 2) + "港元）");
                    pickItems.add(QuoteUtils.formatVolume(bean.getQty(), 0) + "股"
                            + "（" + QuoteUtils.formatVolume(bean.getAmount(), 2) + "港元）");
                }
            } else {
                if (bean.getQty().equals("0")) {
                    qtyTexts.add("0股");
                    amountTexts.add("（0.00美元）");
                    pickItems.add("0股" + "（0.00美元）");
                } else {
                    qtyTexts.add(QuoteUtils.formatVolume(bean.getQty(), 0) + "股");
                    amountTexts.add("（" + QuoteUtils.formatVolume(bean.getAmount(), 2) + "美元）");
                    pickItems.add(QuoteUtils.formatVolume(bean.getQty(), 0) + "股"
                            + "（" + QuoteUtils.formatVolume(bean.getAmount(), 2) + "美元）");
                }
            }
        }
    }

    /**
     * 根据当前交易类型更新 Tab 选中状态和面板显隐
     */
    private void updateModeTabs() {
        if (isCashMode) {
            cashStyleText.setSelected(true);
            financingStyleText.setSelected(false);
            financingLayout.setVisibility(View.GONE);
            // The confirm section is shown only in financing mode, together with the financing
            // panel.
            confirmLayout.setVisibility(View.GONE);
        } else {
            cashStyleText.setSelected(false);
            financingStyleText.setSelected(true);
            financingLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
        }
        // 切换交易类型时重置比例选择
        highlightPercent(0);
        // The selected tier and selectedAmount are kept, so the chosen quantity survives a mode
        // switch; only the fraction highlight is cleared and the preview is recomputed for the new
        // mode.
        refreshPreview();
    }

    // ── 点击事件 ──────────────────────────────────────────────

    private void bindClickListeners() {
        // 申购数量选择
        numPickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickItems != null) {
                    showQtyPicker(pickItems);
                }
            }
        });

        // 提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an active trade session, the confirmation dialog opens directly. Otherwise
                // the user authenticates first, and onSubmitClicked runs only after success.
                if (accountManager.isTradeLoggedIn()) {
                    onSubmitClicked();
                } else {
                    FingerprintGuider fingerprintGuider = new FingerprintGuider(getActivity(), getChildFragmentManager());
                    fingerprintGuider.setCallback(new FingerprintGuider.Callback2() {
                        @Override
                        public void onGuideEnd() {
                            // The callback can arrive after the fragment has gone, so isEnable
                            // guards every continuation.
                            if (isEnable()) onSubmitClicked();
                        }

                        @Override
                        public void onGuideFailed(CharSequence error) {
                            if (isEnable()) showToast(error.toString());
                        }
                    });

                    // The fingerprint route is used only if the device supports it and a stored
                    // fingerprint token exists; otherwise the trade password dialog is shown.
                    if (fingerprintGuider.checkFingerprintAvail(getActivity()) &&
                            !TextUtils.isEmpty(accountManager.getFingerprintToken())) {
                        fingerprintGuider.startFingerprintAuth(true);
                    } else {
                        TradePasswordFragment tradePasswordFragment = TradePasswordFragment.newInstance();
                        tradePasswordFragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                            @Override
                            public void onTradeTokenReceived(String token) {
                                if (isEnable()) onSubmitClicked();
                            }

                            @Override
                            public void onCancel() {}
                        });
                        tradePasswordFragment.show(getChildFragmentManager(), "TradePasswordFragment");
                    }
                }
            }
        });

        // 现金 / 融资 Tab 切换
        cashStyleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab only flips the mode flag and lets updateModeTabs redo the panels and
                // the preview.
                isCashMode = true;
                updateModeTabs();
            }
        });

        financingStyleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCashMode = false;
                updateModeTabs();
            }
        });

        // 融资金额说明弹窗
        financingMoneyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
                dialog.setMessage(R.string.IPO_trade_financing_dialog_message);
                // Not cancelable, so back or outside taps cannot close it; the right button's
                // listener performs no extra action.
                dialog.setCancelable(false);
                dialog.show();
                dialog.setRightButtonInfo(getString(R.string.user_submit),
                        new CommonBigAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
            }
        });

        // 预期利息说明弹窗
        expectedInterestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
                dialog.setMessage(R.string.IPO_trade_interest_dialog_message);
                dialog.setCancelable(false);
                dialog.show();
                dialog.setRightButtonInfo(getString(R.string.user_submit),
                        new CommonBigAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
            }
        });

        // IPO 交易规则链接
        findViewById(R.id.text_IPO_trade_tips2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url",
                        UrlConfig.getMobileUrl("app-h5/module/EIPO.html"));
                // Unlike the deposit link, the rules page opens in a new DynamicActivity, which
                // receives the fragment class name and its argument bundle.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        });

        // 按比例计算（1/4）
        oneFourthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight comes first because selectPercent may reset the highlight to none when
                // cash is short; reversing the order would leave the button lit. The numbers 4, 3,
                // 2 and 1 are divisors of availableCash.
                highlightPercent(4);
                selectPercent(4);
                // Each fraction button sends the same analytics event, labelled with that button's
                // text.
                AnalyticsProvider.getInstance().track2("new_share_position", EventConstants.positionEvent(
                        getString(R.string.IPO_trade_money_one_fourth)));
            }
        });

        // 按比例计算（1/3）
        oneThirdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightPercent(3);
                selectPercent(3);
                AnalyticsProvider.getInstance().track2("new_share_position", EventConstants.positionEvent(
                        getString(R.string.IPO_trade_money_one_third)));
            }
        });

        // 按比例计算（1/2）
        halfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightPercent(2);
                selectPercent(2);
                AnalyticsProvider.getInstance().track2("new_share_position", EventConstants.positionEvent(
                        getString(R.string.IPO_trade_money_half)));
            }
        });

        // 按比例计算（全仓）
        fullText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightPercent(1);
                selectPercent(1);
                AnalyticsProvider.getInstance().track2("new_share_position", EventConstants.positionEvent(
                        getString(R.string.IPO_trade_money_full)));
            }
        });
    }

    /**
     * 按可用资金的 1/fraction 自动选择最优档位
     */
    private void selectPercent(int fraction) {
        // Example: availableCash 20000 with fraction 4 gives targetCash 5000. qtyList must be
        // non-empty, since tier 0 is read below.
        double targetCash = availableCash / fraction;

        // The cost of tier 0 is the floor. In financing mode only the own share plus both fees
        // counts: amount 10000, ratio 0.9, loanCharge 100 and charge 50 give 1000 + 150 = 1150.
        double minAmount = isCashMode
                ? Double.parseDouble(qtyList.get(0).getAmount())
                : Double.parseDouble(qtyList.get(0).getAmount()) * (1 - marginRatio) + loanCharge + charge;

        // When even tier 0 is out of reach, tier 0 is selected and the fraction highlight is
        // cleared.
        if (targetCash < minAmount) {
            highlightPercent(0);
            selectedIndex = 0;
            selectedAmount = Double.parseDouble(qtyList.get(selectedIndex).getAmount());
            refreshPreview();
            return;
        }

        // Scans from the last tier down and stops at the first affordable one, so the
        // highest-index tier that fits wins. Example: tiers [0, 3000, 6000] in cash mode with
        // target 5000 give index 1. If no tier fits, the selection is left unchanged.
        for (int i = qtyList.size() - 1; i >= 0; i--) {
            double amount = Double.parseDouble(qtyList.get(i).getAmount());
            double requiredCash = isCashMode ? amount : amount * (1 - marginRatio) + loanCharge + charge;
            if (targetCash >= requiredCash) {
                selectedIndex = i;
                selectedAmount = Double.parseDouble(qtyList.get(i).getAmount());
                refreshPreview();
                return;
            }
        }
    }

    /**
     * 高亮选中的比例按钮，其他按钮取消高亮
     */
    private void highlightPercent(int id) {
        // Passing 0, or any value other than 1 to 4, clears all four buttons.
        oneFourthText.setSelected(id == 4);
        oneThirdText.setSelected(id == 3);
        halfText.setSelected(id == 2);
        fullText.setSelected(id == 1);
    }

    /**
     * 更新账户信息区域（账户类型、股票名称）
     */
    private void updateAccountInfo() {
        // Without tiers, the account label and title are not set, and so neither is symbol.
        if (qtyList == null || qtyList.size() == 0) return;

        if (accountManager.getAccount() != null && accountManager.getAccount().isHKAccount()) {
            accountText.setText(getResources().getString(R.string.trade_account_hk));
        } else {
            accountText.setText(getResources().getString(R.string.trade_account_global));
        }

        // buildTitle also stores symbol as a side effect; the confirm dialog later shows that
        // value.
        shareNameText.setText(buildTitle(shareName));
    }

    /**
     * 构建带样式的股票名称 Spannable（名称大字 + 代码小字）
     */
    private Spannable buildTitle(String name) {
        StringBuilder count = new StringBuilder();
        // Example: productCode "01234" on HKEX with name "ABC" gives symbol "01234.HK" and text
        // "ABC  01234.HK". Other exchanges get "." plus the exchange code.
        if (exchangeCode.equals("HKEX")) {
            count.append(productCode).append(".HK");
        } else {
            count.append(productCode).append(".").append(exchangeCode);
        }
        symbol = count.toString();
        count.insert(0, name + "  ");

        Spannable spannable = new SpannableString(count.toString());
        // With dip=true the sizes are in dp. The name is drawn at 15 and everything after it,
        // including the two spaces and the code, at 12.
        spannable.setSpan(new AbsoluteSizeSpan(15, true), 0, name.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(12, true), name.length(), count.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    // ── 网络请求 ──────────────────────────────────────────────

    /**
     * 通过 IPO ID 加载 IPO 详情
     */
    private void loadIpoDetail(String ipoId) {
        apiRequest.subscriber(
                apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).ipoDetail(ipoId),
                true,
                new OnDataLoader<IpoInfo>() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onSuccess(IpoInfo data) {
                        // The handler defers to onDetailLoaded, which checks that the fragment is
                        // still attached before touching views.
                        onDetailLoaded(data);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // On failure only a toast appears; setupUi and loadData never run, so the
                        // screen keeps its layout defaults.
                        if (isEnable()) showToast(message);
                    }
                });
    }

    private void onDetailLoaded(IpoInfo data) {
        if (!isEnable()) return;
        applyIpoInfo(data);
    }

    /**
     * 将 IPO 详情数据应用到本地字段并刷新 UI
     */
    private void applyIpoInfo(IpoInfo data) {
        // Response fields overwrite the argument values, including any tiers given in the
        // arguments.
        shareName = data.getName();
        exchangeCode = data.getExchange_code();
        productCode = data.getProduct_code();
        interestDays = data.getInterest_day();
        maxMarginRatio = data.getMax_margin_ratio();
        issuePriceRange = data.getIssue_price_range();
        interestRate = data.getInterest_rate();
        qtyList = data.getQty_list();
        // A null tier list becomes empty so the zero tier can still be inserted.
        if (qtyList == null) qtyList = new ArrayList<>();

        // 在列表头部插入"0股"选项
        IpoInfo.QtyListBean zeroBean = new IpoInfo.QtyListBean();
        zeroBean.setAmount("0.00");
        zeroBean.setQty("0");
        zeroBean.setId("0");
        // Tier 0 is always "0 shares / 0.00" after this. Choosing it sets selectedAmount to 0,
        // which refreshPreview treats as nothing to submit.
        qtyList.add(0, zeroBean);

        // If the response leaves a fee empty, the value from the arguments, or 0, is kept.
        if (!TextUtils.isEmpty(data.getCharge())) {
            charge = Double.parseDouble(data.getCharge());
        }
        if (!TextUtils.isEmpty(data.getLoan_charge())) {
            loanCharge = Double.parseDouble(data.getLoan_charge());
        }

        // Any labels already built earlier are cleared here, so the lists match the new tiers.
        qtyTexts.clear();
        amountTexts.clear();
        pickItems.clear();
        if (qtyList != null && qtyList.size() != 0) {
            buildQtyOptions();
        }

        // Converted the same way as in onCreate; if either value is missing, the earlier ratios
        // stay.
        if (maxMarginRatio != null && interestRate != null) {
            marginRatio = Double.parseDouble(maxMarginRatio) / 100;
            dailyInterestRate = Double.parseDouble(interestRate) / 100;
        }

        // The views are configured before the fund request starts, and loadData uses the exchange
        // and product codes just set.
        setupUi();
        loadData();
    }

    /**
     * 加载账户可用资金
     */
    private void loadAvailableFunds() {
        // The portfolioSymbol request is sent with the session token, the trade token and the
        // stock's product and exchange codes, and returns the AvailFund figures.
        apiRequest.subscriber(
                apiRequest.api(
                        UrlConfig.getServerUrl(accountManager.getBrokerType()),
                        ApiService.class
                ).portfolioSymbol(
                        accountManager.getToken(),
                        accountManager.getTradeToken(),
                        productCode,
                        exchangeCode
                ),
                true,
                new OnDataLoader<AvailFund>() {
                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(
                                    getActivity(),
                                    getResources().getString(R.string.common_loading));
                        }
                    }

                    @Override
                    public void onSuccess(AvailFund data) {
                        onFundLoaded(data);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // On failure availableCash keeps its previous value, 0 at first, so any
                        // positive payable amount shows the insufficient-funds tip.
                        if (isEnable()) {
                            dismissLoading();
                            showToast(message);
                        }
                    }
                });
    }

    private void onFundLoaded(AvailFund data) {
        if (!isEnable()) return;
        dismissLoading();

        // Only avail_cash_hkd feeds availableCash, which is used by selectPercent and the
        // insufficient-funds check; total_avail_cash is shown but takes no part in the
        // calculations. A null field leaves the earlier value in place.
        if (data.getAvail_cash_hkd() != null) {
            availableCash = Double.parseDouble(data.getAvail_cash_hkd());
            availableMoneyText.setText(formatMoney(exchangeCode, availableCash, 2));
        }
        if (data.getTotal_avail_cash() != null) {
            availableCashText.setText(formatMoney(exchangeCode, Double.parseDouble(data.getTotal_avail_cash()), 2));
        }

        // Recomputes the preview so the insufficient-funds tip reflects the new cash figure.
        refreshPreview();
    }

    /**
     * 提交 IPO 申购订单
     */
    private void submitOrder() {
        // selectedIndex must point at a tier here, and its quantity string must parse as an int.
        // maxMarginRatio is sent as the raw percentage, e.g. "90" becomes 90.0, not the 0.9
        // fraction.
        apiRequest.subscriber(
                apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).ipoAdd(
                        accountManager.getToken(),
                        accountManager.getTradeToken(),
                        exchangeCode,
                        productCode,
                        Integer.parseInt(qtyList.get(selectedIndex).getQty()),
                        // 现金模式传 0，融资模式传最大融资比例
                        isCashMode ? 0d : Double.parseDouble(maxMarginRatio)
                ),
                true,
                new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(
                                    getActivity(),
                                    getResources().getString(R.string.common_submitting));
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        onOrderSubmitted(data);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            dismissLoading();
                            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
                            // The dialog depends on the error code. For "1502", its confirm button
                            // pops the back stack. For "1501", it offers cancel plus, for HK
                            // accounts only, a deposit link. Any other code gets a single left
                            // button.
                            switch (code) {
                                case "1502":
                                    dialog.setMessage(message);
                                    dialog.setRightButtonInfo(getString(R.string.user_submit),
                                            new CommonBigAlertDialog.OnButtonClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    popBackStack();
                                                }
                                            });
                                    break;
                                case "1501":
                                    dialog.setMessage(message);
                                    dialog.setLeftButtonInfo(getString(R.string.trade_cancel_dialog_cancel),
                                            new CommonBigAlertDialog.OnButtonClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            });
                                    if (accountManager.getAccount().isHKAccount()) {
                                        dialog.setRightButtonInfo(getString(R.string.trade_menu_cash_in),
                                                new CommonBigAlertDialog.OnButtonClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Bundle b = new Bundle();
                                                        b.putString("web_url",
                                                                UrlConfig.getMobileUrl("app/module/hkDepositCurrencyBank.html"));
                                                        replaceFragment(WebFragment.class, "WebFragment", b);
                                                    }
                                                });
                                    }
                                    break;
                                default:
                                    dialog.setMessage(message);
                                    dialog.setLeftButtonInfo(getString(R.string.user_submit),
                                            new CommonBigAlertDialog.OnButtonClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            });
                                    break;
                            }
                            // Shown only after the buttons for the chosen case are set.
                            dialog.show();
                        }
                    }
                });
    }

    private void onOrderSubmitted(String data) {
        if (!isEnable()) return;
        dismissLoading();
        // The loading dialog is closed before the success toast, and the screen then leaves for
        // the order list.
        ToastUtils.showSuccessToast(getContext(), getString(R.string.IPO_trade_submit_success));

        Bundle bundle = new Bundle();
        bundle.putString("curTab", "IpoOrderDetailFragment");
        // Replaces this screen with the IPO order tabs, passing "IpoOrderDetailFragment" under
        // "curTab".
        replaceFragment(IPOOrderTabFragment.class, "IPOTabFragment", bundle);
    }

    // ── 数量选择器 ────────────────────────────────────────────

    /**
     * 显示申购数量选择器，选择后更新预览
     */
    private void showQtyPicker(ArrayList<String> items) {
        if (qtyList == null) return;

        pickerManager = new PickFactory().getPickViewManager();
        // With nothing chosen yet, the picker starts at position 1 rather than 0.
        pickerManager.setCurrentPosition(selectedIndex == -1 ? 1 : selectedIndex);
        pickerManager.fillData(getContext(), items, new PickerListener.OnPickerListener() {
            @Override
            public void OnSelectPickerView(int pos, int posDay, int posYearMonth) {
                // The picked position indexes qtyList and the label lists alike, which relies on
                // them staying parallel.
                selectedIndex = pos;
                // A manual pick clears the fraction highlight, so trackSubmit reports "-" for it.
                highlightPercent(0);
                selectedAmount = Double.parseDouble(qtyList.get(selectedIndex).getAmount());
                refreshPreview();
            }
        });
    }

    // ── 金额预览刷新 ──────────────────────────────────────────

    /**
     * 根据当前选中档位和交易模式刷新价格预览区域
     */
    private void refreshPreview() {
        // Called from many callbacks, including network responses, so it returns early once the
        // fragment is detached.
        if (!isEnable()) return;

        // Labels change only once a tier is chosen; until then numText keeps its layout default.
        // Submit is enabled here, but the branches below may disable it again.
        if (selectedIndex != -1) {
            submitButton.setEnabled(true);
            numText.setText(qtyTexts.get(selectedIndex));
            moneyText.setVisibility(View.VISIBLE);
            moneyText.setText(amountTexts.get(selectedIndex));
        }

        if (isCashMode) {
            // ── 现金交易预览 ──
            if (selectedAmount < 0) {
                takeOutHkDollarValueText.setText(getString(R.string.IPO_trade_money_value_default));
                submitButton.setEnabled(false);
                errorTipsText.setVisibility(View.GONE);
                return;
            }

            if (selectedAmount == 0) {
                takeOutHkDollarValueText.setText(getString(R.string.IPO_trade_money_value_zero));
                submitButton.setEnabled(false);
                errorTipsText.setVisibility(View.GONE);
                return;
            }

            // The same FeeCalculator call serves both modes, because isCashMode is passed in; the
            // fee formula lives there.
            payableAmount = FeeCalculator.calcNetAmount(
                    selectedAmount, charge, marginRatio, loanCharge, isCashMode);

            takeOutHkDollarValueText.setText(formatMoney(exchangeCode, payableAmount, 2));
            submitButton.setEnabled(true);

            // The tip appears when the payable amount exceeds available cash, while the submit
            // button stays enabled.
            if (payableAmount > availableCash) {
                errorTipsText.setVisibility(View.VISIBLE);
            } else {
                errorTipsText.setVisibility(View.GONE);
            }

        } else {
            // ── 融资交易预览 ──
            financingLeverText.setText(
                    String.format(getString(R.string.IPO_trade_financing_money_lever), maxMarginRatio));

            if (selectedAmount < 0) {
                financingMoneyValueText.setText(getString(R.string.IPO_trade_money_value_default));
                expectedInterestValueText.setText(getString(R.string.IPO_trade_money_value_default));
                takeOutHkDollarValueText.setText(getString(R.string.IPO_trade_money_value_default));
                errorTipsText.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                return;
            }

            if (selectedAmount == 0) {
                financingMoneyValueText.setText(getString(R.string.IPO_trade_money_value_zero));
                expectedInterestValueText.setText(getString(R.string.IPO_trade_money_value_zero));
                takeOutHkDollarValueText.setText(getString(R.string.IPO_trade_money_value_zero));
                errorTipsText.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                return;
            }

            // 融资金额
            financingAmount = FeeCalculator.calcAmount(selectedAmount, marginRatio);
            financingMoneyValueText.setText(formatMoney(exchangeCode, financingAmount, 2));

            // 预期利息
            expectedInterest = FeeCalculator.calcInterest(
                    financingAmount, dailyInterestRate, Double.parseDouble(interestDays));
            expectedInterestValueText.setText(formatMoney(exchangeCode, expectedInterest, 2));

            // 需支付金额
            payableAmount = FeeCalculator.calcNetAmount(
                    selectedAmount, charge, marginRatio, loanCharge, isCashMode);
            takeOutHkDollarValueText.setText(formatMoney(exchangeCode, payableAmount, 2));

            submitButton.setEnabled(true);

            if (payableAmount > availableCash) {
                errorTipsText.setVisibility(View.VISIBLE);
            } else {
                errorTipsText.setVisibility(View.GONE);
            }
        }
    }

    // ── 工具方法 ──────────────────────────────────────────────

    /**
     * 根据市场返回带货币单位的格式化金额字符串
     */
    private String formatMoney(String exchange, double amount, int scale) {
        // HKEX amounts use the HK currency format and every other exchange the US one. scale sets
        // the decimals: 3 for the issue price, 2 for amounts.
        if (exchange.equals("HKEX")) {
            return String.format(
                    getResources().getString(R.string.IPO_list_issue_price_HK_money),
                    QuoteUtils.formatGrouped(amount, scale));
        }
        return String.format(
                getResources().getString(R.string.IPO_list_issue_price_US_money),
                QuoteUtils.formatGrouped(amount, scale));
    }

    // ── 提交确认 ──────────────────────────────────────────────

    /**
     * 点击提交按钮：弹出确认弹窗
     */
    private void onSubmitClicked() {
        // Depends on refreshPreview having run for the current tier: payable, financing and
        // interest are the last values it stored, and selectedIndex must be valid.
        String style = isCashMode
                ? getString(R.string.IPO_trade_style_cash)
                : getString(R.string.IPO_trade_style_financing);

        // issuePriceRange is parsed as a single number, so it must not hold a range with two
        // bounds.
        String price = formatMoney(exchangeCode, Double.parseDouble(issuePriceRange), 3);
        String money = qtyTexts.get(selectedIndex) + amountTexts.get(selectedIndex);
        String amount = formatMoney(exchangeCode, payableAmount, 2);
        // In cash mode these hold leftovers from any earlier financing preview, but the dialog
        // hides the rows that show them.
        String financing = formatMoney(exchangeCode, financingAmount, 2);
        String interest = formatMoney(exchangeCode, expectedInterest, 2);

        showConfirmDialog(shareName, symbol, style, price, money, amount, financing, interest, isCashMode);
        // The submit event is tracked when the dialog opens, before the user confirms or cancels.
        trackSubmit();
    }

    private void trackSubmit() {
        // "-" is reported when no fraction button is highlighted, for example after a manual pick
        // or a mode switch.
        String percent = "-";
        if (oneFourthText.isSelected())    percent = getString(R.string.IPO_trade_money_one_fourth);
        else if (oneThirdText.isSelected()) percent = getString(R.string.IPO_trade_money_one_third);
        else if (halfText.isSelected())     percent = getString(R.string.IPO_trade_money_half);
        else if (fullText.isSelected())     percent = getString(R.string.IPO_trade_money_full);

        // A match on the broker string picks one of the two account-type labels used for
        // analytics.
        String broker = accountManager.getAccount().getBroker().equals("FDInternational") ? "国际户" : "香港户";
        String style = isCashMode
                ? getString(R.string.IPO_trade_style_cash)
                : getString(R.string.IPO_trade_style_financing);

        AnalyticsProvider.getInstance().track2("new_share_submit", EventConstants.accountTypeContractSubscription(
                broker, productCode, style, percent));
    }

    /**
     * 显示申购确认弹窗
     */
    private void showConfirmDialog(String name, String countryName, String style, String price, String money,
                                   String amount, String financing, String interest, boolean cash) {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());

        // 股票名称（过长截断）
        if (name.length() > 15) name = name.substring(0, 15) + "...";
        if (containsChinese(name) && name.length() > 8) name = name.substring(0, 8) + "...";

        // The countryName parameter carries the stock symbol built in buildTitle.
        dialog.setSpecialStyleTitle(name, countryName);
        dialog.setContentView(R.layout.layout_content_ipo);

        TextView styleText = (TextView) dialog.findViewById(R.id.text_dialog_ipo_style);
        TextView priceText = (TextView) dialog.findViewById(R.id.text_dialog_ipo_price);
        AutofitTextView numText = (AutofitTextView) dialog.findViewById(R.id.text_dialog_ipo_num);
        TextView purchaseText = (TextView) dialog.findViewById(R.id.text_dialog_ipo_puichasing_power);
        LinearLayout financeLayout = (LinearLayout) dialog.findViewById(R.id.layout_dialog_ipo_finaning);
        TextView financeMoneyText = (TextView) dialog.findViewById(R.id.text_dialog_ipo_financing_money);
        TextView financeInterestText = (TextView) dialog.findViewById(R.id.text_dialog_ipo_financing_interest);

        styleText.setText(style);
        priceText.setText(price);
        numText.setText(money);
        purchaseText.setText(amount);

        // The financing rows appear only for a financing order.
        if (!cash) {
            // 融资模式：显示融资明细
            financeLayout.setVisibility(View.VISIBLE);
            financeMoneyText.setText(financing);
            financeInterestText.setText(interest);
        } else {
            financeLayout.setVisibility(View.GONE);
        }

        dialog.setLeftButtonInfo(getString(R.string.trade_cancel_dialog_cancel),
                new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        dialog.setRightButtonInfo(getString(R.string.IPO_trade_confirm_dialog_confirm),
                new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order is sent only from the confirm button; cancel does nothing
                        // further.
                        submitOrder();
                    }
                });
        dialog.show();
    }

    /**
     * 判断字符串是否包含中文字符
     */
    public boolean containsChinese(String input) {
        boolean flag = false;
        if (input != null) {
            for (char c : input.toCharArray()) {
                // 0x4E00–0x9FA5 lies within the CJK Unified Ideographs block. The loop stops at
                // the first match, and null or empty input returns false.
                if (c >= 0x4E00 && c <= 0x9FA5) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    // ── 生命周期 ──────────────────────────────────────────────

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The field is cleared so that a second call, such as from onDestroy after a response,
            // does nothing.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Drops every subscription made through apiRequest, then closes any loading dialog that is
        // still open.
        if (apiRequest != null) apiRequest.unAllSubscription();
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // An open quantity picker is closed first, and the superclass still handles the up
        // navigation.
        if (pickerManager != null && pickerManager.getPickView() != null
                && pickerManager.getPickView().isShowing()) {
            pickerManager.getPickView().dismiss();
            pickerManager = null;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
