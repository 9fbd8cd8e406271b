/*
 * Shows a pop-up for one stock explaining margin financing (FINANCE, the default) or short selling
 * (SHORT). A factory method sets "msg" and, optionally, "exchange", and a caller may change the
 * stage with setStage before showing it. onCreate reads the arguments. onViewCreated finds the
 * views and sends both button clicks to onClick. onActivityCreated fills in the texts from the
 * stage and, for FINANCE, from the login and account state, sometimes putting a different listener
 * on the ok button. Every navigation goes through the topmost ancestor fragment, and the dialog is
 * dismissed after it.
 */
package com.lorneza.app.fragment.quote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountUpgradeFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.util.UrlConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

@NBSInstrumented
public class StockDetailsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * From "msg". In SHORT it is shown in tipView; in FINANCE it is formatted into the support
     * text.
     */
    private String message;
    /**
     * Set only by newInstanceWithExchange, otherwise null. It is read only in the FINANCE branch
     * for broker type 2.
     */
    private String exchange;
    private TextView titleView;
    private TextView messageView;
    private TextView tipView;
    private TextView subTipView;
    private Button cancelButton;
    private Button okButton;
    /**
     * Not stored in the arguments, so a dialog recreated by the system returns to FINANCE.
     * setStage takes effect only before onActivityCreated.
     */
    private Stage stage = Stage.FINANCE;
    private AccountManager accountManager;

    public static StockDetailsDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("msg", message);

        StockDetailsDialogFragment fragment = new StockDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static StockDetailsDialogFragment newInstanceWithExchange(String message, String exchange) {
        Bundle args = new Bundle();
        args.putString("msg", message);
        args.putString("exchange", exchange);
        StockDetailsDialogFragment fragment = new StockDetailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factories always set arguments. An instance built any other way has null arguments
        // and fails here.
        message = getArguments().getString("msg", null);
        exchange = getArguments().getString("exchange", null);
        accountManager = AccountManager.getInstance(getActivity());
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }


    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsDialogFragment.java", StockDetailsDialogFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsDialogFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 83);
    }

    /**
     * Holds the real view-creation steps that the closure runs. The superclass result is discarded
     * and the dialog layout is returned without being attached.
     */
    static final View onCreateViewBody(StockDetailsDialogFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_stock_details, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsDialogFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(android.R.id.title);
        messageView = (TextView) view.findViewById(R.id.text);
        tipView = (TextView) view.findViewById(R.id.text1);
        subTipView = (TextView) view.findViewById(R.id.text2);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        // Both buttons start on onClick. onActivityCreated may replace the ok listener afterwards,
        // so the btn_ok case runs only in the branches that keep it.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the two Stage values exist, and both are handled. In FINANCE the checks run in
        // order: not logged in leads to login; an unfinished account opening leads to trade
        // status; broker type 2 gets a tip only; upgrade status "0" gets a help page; any other
        // account leads to upgrade.
        switch (stage) {
            case SHORT:
                titleView.setText(R.string.stock_detail_short_title);
                messageView.setText(R.string.stock_detail_short_tip);
                // An empty or null message hides tipView instead of showing a blank line.
                if (TextUtils.isEmpty(message)) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setText(message);
                }
                subTipView.setText(R.string.stock_detail_short_msg);
                cancelButton.setText(R.string.stock_detail_short_get);
                okButton.setText(R.string.dialog_i_have_know);
                break;
            case FINANCE:
                titleView.setText(R.string.stock_detail_financial_title);
                // A null message is formatted by getString into the text as "null".
                messageView.setText(getString(R.string.stock_detail_financial_support, message));
                tipView.setVisibility(View.GONE);
                subTipView.setVisibility(View.GONE);
                cancelButton.setText(R.string.stock_detail_financial_get);
                if (!accountManager.isLoggedIn()) {//未登录
                    okButton.setText(R.string.trade_user_login);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replaceRootFragment(UserLoginFragment.class, "UserLoginFragment");
                        }
                    });
                } else if (accountManager.getAccount() != null) {
                    // Example: process 3 takes this branch, and the ok button opens trade status
                    // instead of dismissing.
                    if (accountManager.getAccount().getProcess() < 4) {//开户未审核通过
                        okButton.setText(R.string.trade_open_account);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Fragment rootFragment = getRootFragment(StockDetailsDialogFragment.this);
                                // If the root is not a BaseContentFragment, the click does nothing
                                // and the dialog stays open.
                                if (rootFragment instanceof BaseContentFragment) {
                                    ((BaseContentFragment) rootFragment).setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                                    dismiss();
                                }
                            }
                        });

                    } else {
                        // This branch only shows a tip, so the ok button keeps onClick, which
                        // dismisses.
                        if (accountManager.getBrokerType() == 2) {
                            if ("US".equalsIgnoreCase(exchange)) {
                                subTipView.setVisibility(View.GONE);
                            } else {
                                // The three Hong Kong codes share one label and match regardless
                                // of case, so "hkex" matches. Any other non-US code, including
                                // null, gets the other label.
                                if (("HK").equalsIgnoreCase(exchange) || ("HKEX").equalsIgnoreCase(exchange) || ("HKSE").equalsIgnoreCase(exchange)) {
                                    subTipView.setText(getString(R.string.stock_detail_financial_tip, "港股"));
                                } else {
                                    subTipView.setText(getString(R.string.stock_detail_financial_tip, "沪股通和深股通股票"));
                                }
                                subTipView.setVisibility(View.VISIBLE);
                            }
                            okButton.setText(R.string.dialog_i_have_know);
                        } else if (TextUtils.equals(accountManager.getAccount().getUpgrade_status()
                                , "0")) {//未开通
                            // Cancel is hidden because ok now opens the same help page that cancel
                            // opens in FINANCE.
                            cancelButton.setVisibility(View.GONE);
                            okButton.setText(R.string.stock_detail_financial_get);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                                    Bundle args = new Bundle();
                                    args.putString("web_title", getString(R.string.mine_help));
                                    args.putString("web_url", "https://promo.example/appActivetyPage/20180302-upgrade/");
                                    intent.putExtra("class", WebFragment.class.getName());
                                    intent.putExtra("args", args);
                                    startActivity(intent);
                                    // Logs the same analytics event as the FINANCE cancel path, so
                                    // both entry points are counted alike.
                                    AnalyticsProvider.getInstance().track2("stock_financing_hints", EventConstants.stockFinancingHints(getString(R.string.stock_detail_financial_get)));
                                    dismiss();
                                }
                            });
                        } else {
                            okButton.setText(R.string.mine_upgrade_account);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    replaceRootFragment(AccountUpgradeFragment.class, "AccountUpgradeFragment");
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // In SHORT, cancel opens the short-sale explanation page built by UrlConfig. In any other
        // stage it opens the help page and logs the analytics event. Both paths dismiss
        // afterwards.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (stage == Stage.SHORT) {
                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                    Bundle args = new Bundle();
                    args.putString("web_url", UrlConfig.getMobileUrl("app/module/comprehendShortSale.html"));
                    intent.putExtra("class", WebFragment.class.getName());
                    intent.putExtra("args", args);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                    Bundle args = new Bundle();
                    args.putString("web_title", getString(R.string.mine_help));
                    args.putString("web_url", "https://promo.example/appActivetyPage/20180302-upgrade/");
                    intent.putExtra("class", WebFragment.class.getName());
                    intent.putExtra("args", args);
                    startActivity(intent);
                    AnalyticsProvider.getInstance().track2("stock_financing_hints", EventConstants.stockFinancingHints(getString(R.string.stock_detail_financial_get)));
                }
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }


    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Replaces through the topmost ancestor. The dialog is dismissed only when that ancestor is a
     * BaseFragment; otherwise the click leaves it open.
     */
    private void replaceRootFragment(Class<? extends BaseContentFragment> clz, String name) {
        Fragment rootFragment = getRootFragment(this);
        if (rootFragment instanceof BaseFragment) {
            ((BaseFragment) rootFragment).replaceFragment(clz, name, null);
            dismiss();
        }
    }

    /**
     * Recurses up getParentFragment until a fragment has no parent. The depth equals the nesting
     * depth.
     */
    private Fragment getRootFragment(Fragment fragment) {
        if (fragment.getParentFragment() != null) {
            return getRootFragment(fragment.getParentFragment());
        }
        return fragment;
    }

    /**
     * Picks which content onActivityCreated shows and what cancel opens in onClick.
     */
    public enum Stage {
        /**
         * 融资
         */
        FINANCE,
        /**
         * 融券
         */
        SHORT,
    }

    /**
     * 弹窗提示阶段
     */
    public void setStage(Stage stage) {
        // Must be called before the dialog is shown, because the texts are chosen only once, in
        // onActivityCreated.
        this.stage = stage;
    }
}
