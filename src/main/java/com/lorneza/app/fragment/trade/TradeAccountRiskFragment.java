/*
 * Shows the trading account's risk and asset panels and routes the deposit, currency-exchange,
 * repay and help-question taps. onCreate reads the portfolio from the arguments. onCreateView goes
 * through FragmentAspectj to inflate the root layout. onViewCreated then picks one of two stub
 * layouts by broker type, fills its panels from the portfolio and wires the listeners. Exchange
 * and repay both go through verifyTradePassword, which opens TradeExchangeVerifyFragment at once
 * or after a password-setting, fingerprint or password step. accountManager and portfolio are
 * shared by all of these steps.
 */
package com.lorneza.app.fragment.trade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.more.TradeSetPasswordFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.TradeAccountRiskView;
import com.lorneza.app.view.TradeCashAccountView;
import com.lorneza.app.view.TradeFinanceAccountView;
import com.lorneza.app.view.TradeSaxoAccountRiskView;
import com.lorneza.app.view.TradeSaxoAssetView;
import com.lorneza.app.view.interfaces.QuestionClickListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 账户风控
 */
public class TradeAccountRiskFragment extends BaseContentFragment implements QuestionClickListener {
    /**
     * Read from the "portfolio" argument and may be null; when null the panels are inflated but
     * never updated. It is also handed to every TradeExchangeVerifyFragment this class opens.
     */
    private Portfolio portfolio;
    private TextView cashInText;
    /**
     * Hidden in the non-2 broker branch of findViews, so its click listener only matters for
     * broker type 2.
     */
    private TextView exchangeText;
    /**
     * Created in onCreate; its subscriptions are cancelled in onDestroyView.
     */
    private RxApiRequest apiRequest;
    private AccountManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        portfolio = getArguments().getParcelable("portfolio");
        apiRequest = new RxApiRequest();
        // Must be set before findViews, which reads the broker type to choose the stub layout.
        accountManager = AccountManager.getInstance(getContext());
    }

    /**
     * Filled once by the static block and shared by every onCreateView call on this class.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeAccountRiskFragment.java", TradeAccountRiskFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeAccountRiskFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 56);
    }

    /**
     * Calls the superclass onCreateView only for its side effects and discards the view it
     * returns. It then inflates this fragment's own layout without attaching it, leaving the
     * container to the fragment framework.
     */
    static final View onCreateViewAdvice(TradeAccountRiskFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_trade_account_risk, container, false);
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeAccountRiskViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initViews, because initViews sets listeners on the two text
        // views that findViews looks up.
        findViews(view);
        initViews(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.trade_menu_account);// 动态设置标题
    }

    @Override
    protected void findViews(View view) {
        cashInText = (TextView) view.findViewById(R.id.text_cash_in);
        exchangeText = (TextView) view.findViewById(R.id.text_exchange);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewStub);
        // A ViewStub can only be inflated once and is removed from its parent afterwards, so
        // findViews can run only once for each created view. Any broker type other than 2,
        // including 0, takes this first branch.
        if (accountManager.getBrokerType() != 2) {
            // The layout resource has to be set before inflate(), which replaces the stub with
            // that layout.
            viewStub.setLayoutResource(R.layout.stub_account_risk_saxo);
            View layout = viewStub.inflate();
            TradeSaxoAccountRiskView saxoAccountRiskView = (TradeSaxoAccountRiskView) layout.findViewById(R.id.view_risk);
            TradeSaxoAssetView saxoAssetView = (TradeSaxoAssetView) layout.findViewById(R.id.view_finance);
            // Registering this fragment as QuestionClickListener sends help taps from both panels
            // to onQuestionClicked.
            saxoAccountRiskView.setListener(this);
            saxoAssetView.setListener(this);
            if (portfolio != null) {
                saxoAccountRiskView.update(portfolio);
                saxoAssetView.update(portfolio);
            }
            exchangeText.setVisibility(View.GONE);
        } else {
            viewStub.setLayoutResource(R.layout.stub_account_risk_ib);
            View layout = viewStub.inflate();
            TradeAccountRiskView accountRiskView = (TradeAccountRiskView) layout.findViewById(R.id.view_risk);
            TradeFinanceAccountView financeAccountView = (TradeFinanceAccountView) layout.findViewById(R.id.view_finance);
            TradeCashAccountView cashAccountView = (TradeCashAccountView) layout.findViewById(R.id.view_cash);
            accountRiskView.setListener(this);
            financeAccountView.setListener(this);
            cashAccountView.setListener(this);
            // The tapped currency is passed on as the currency for the verify dialog. unitTotal is
            // not used here.
            cashAccountView.setRePayOnClickListener(new TradeCashAccountView.OnRepayClick() {
                @Override
                public void onClick(String shware, double unitTotal) {
                    verifyTradePassword(shware);
                    AnalyticsProvider.getInstance().track2("repayment", EventConstants.repayment("账户页面"));
                }
            });
            if (portfolio != null) {
                accountRiskView.updateView(portfolio);
                financeAccountView.updateView(portfolio);
                // The cash panel gets only portfolio.getCash(), while the other two panels get the
                // whole portfolio.
                cashAccountView.updateView(portfolio.getCash());
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        cashInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same broker-type test as findViews, so the deposit page matches the
                // layout that was inflated. The relative path is turned into a full URL by
                // UrlConfig.getMobileUrl.
                String url = accountManager.getBrokerType() == 2 ? "app/module/ibDepositCurrencyBank.html" : "app/module/saxoDepositCardStyle.html";
                bundle.putString("web_url", UrlConfig.getMobileUrl(url));
                // DynamicActivity receives the fragment class name under "class" and its arguments
                // under "args". The web fragment reads its page from "web_url".
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
                AnalyticsProvider.getInstance().track2("account", EventConstants.accountClick(getString(R.string.trade_deposit_now)));
            }
        });
        exchangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null currency, whereas the repay path passes the currency that was
                // tapped.
                verifyTradePassword(null);
                AnalyticsProvider.getInstance().track2("currency_exchange", EventConstants.currencyExchange("账户页面"));
                AnalyticsProvider.getInstance().track2("account", EventConstants.accountClick(getString(R.string.trade_menu_exchange)));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // Turns off action-bar refresh and cancels pending requests before the view goes away.
        getCustomActionBar().enableRefresh(false);
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onQuestionClicked(@NotNull View view) {
        Log.d("TradeAccountRiskFragment", "Clicked view's tag: " + view.getTag());
        Intent intent = new Intent(getActivity(), DynamicActivity.class);
        Bundle bundle = new Bundle();
        // The tapped view's tag has to be a String URL, because any other tag type makes this cast
        // throw ClassCastException.
        bundle.putString("web_url", (String) view.getTag());
        intent.putExtra("class", WebFragment.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Each path ends at the same TradeExchangeVerifyFragment with the same portfolio and currency.
     * The paths differ only in how the trade session is obtained first.
     */
    private void verifyTradePassword(final String currency) {
        // A trade session already exists, so the verify dialog opens without any authentication
        // step.
        if (accountManager.isTradeLoggedIn()) {
            new TradeExchangeVerifyFragment.Factory().newInstance(getContext(), portfolio, currency)
                    .show(getFragmentManager(), "TradeExchangeVerifyFragment");
        } else {
            //如果是盈透证券 设置交易密码
            if (2 == accountManager.getBrokerType()
                    && accountManager.getAccountInfo().getSet_trade_pwd() == 0) {
                TradeSetPasswordFragment f = TradeSetPasswordFragment.newInstance();
                // After the new password yields a token, the verify dialog opens. Cancelling does
                // nothing, so the exchange or repay request is dropped.
                f.setPasswordSetListener(new TradePasswordFragment.TradeAuthListener() {
                    @Override
                    public void onTradeTokenReceived(String token) {
                        new TradeExchangeVerifyFragment.Factory().newInstance(getContext(), portfolio, currency)
                                .show(getFragmentManager(), "TradeExchangeVerifyFragment");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The password dialogs are shown on the child fragment manager, while the verify
                // dialog uses the fragment's own manager.
                f.show(getChildFragmentManager(), "TradeSetPasswordFragment");


            } else {
                final FingerprintGuider fingerprintGuider = new FingerprintGuider(getActivity(), getChildFragmentManager());
                fingerprintGuider.setCallback(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        // isEnable() guards the asynchronous callbacks, so dialogs and toasts only
                        // appear while the fragment is still usable.
                        if (isEnable()) {
                            new TradeExchangeVerifyFragment.Factory().newInstance(getContext(), portfolio, currency)
                                    .show(getFragmentManager(), "TradeExchangeVerifyFragment");
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errMsg) {
                        if (isEnable()) {
                            showToast(errMsg.toString());
                        }
                    }
                });

                // Fingerprint is used only when the device supports it and a fingerprint token is
                // stored. An empty token falls back to password entry.
                if (fingerprintGuider.checkFingerprintAvail(getActivity())
                        && !TextUtils.isEmpty(accountManager.getFingerprintToken())) {
                    // If Fingerprint auth is available, start fingerprint auth flow
                    fingerprintGuider.startFingerprintAuth(true);
                } else {
                    // Password entry is the fallback when there is no fingerprint. A token from it
                    // opens the verify dialog, and cancelling ends the flow.
                    TradePasswordFragment tradePasswordFragment = TradePasswordFragment.newInstance();
                    tradePasswordFragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                        @Override
                        public void onTradeTokenReceived(String token) {
                            if (isEnable()) {
                                new TradeExchangeVerifyFragment.Factory().newInstance(getContext(), portfolio, currency)
                                        .show(getFragmentManager(), "TradeExchangeVerifyFragment");
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    tradePasswordFragment.show(getChildFragmentManager(), "TradePasswordFragment");
                }
            }
        }
    }
}
