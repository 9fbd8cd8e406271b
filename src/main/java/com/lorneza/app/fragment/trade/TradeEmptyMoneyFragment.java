/*
 * Shows the signed-in account and a button that opens a deposit web page. newInstance puts the
 * account text in the arguments and onCreate reads it back. onCreateView inflates the layout
 * through the analytics aspect. onViewCreated runs findViews and then initViews, and
 * onActivityCreated later runs initData. findViews must come first because the other two use the
 * views it stores.
 */
package com.lorneza.app.fragment.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.util.UrlConfig;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class TradeEmptyMoneyFragment extends BaseContentFragment {
    private TextView accountView;
    private TextView nextButton;
    /**
     * Read once in onCreate and shown by initData inside the account string resource.
     */
    private String account;

    public static TradeEmptyMoneyFragment newInstance(String account) {
        final Bundle args = new Bundle();
        final TradeEmptyMoneyFragment fragment = new TradeEmptyMoneyFragment();
        // This key must match the one read in onCreate.
        args.putString("args", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The default keeps account non-null when the key is missing.
        account = arguments.getString("args", "");
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeEmptyMoneyFragment.java", TradeEmptyMoneyFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeEmptyMoneyFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 45);
    }

    /**
     * Called back from the aspect closure. The superclass view is built but its result is
     * discarded, and this fragment's own layout is returned, inflated without attaching to
     * container.
     */
    static final View onCreateViewAdvice(TradeEmptyMoneyFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_empty_money, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeEmptyMoneyViewJoinPoint(state).linkClosureAndJoinPoint(69648));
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
        // The views are looked up here, before initViews sets the click handler on nextButton.
        findViews(view);
        initViews(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so accountView is already set when initData uses it.
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        accountView = view.findViewById(R.id.tv_account);
        nextButton = view.findViewById(R.id.btn_next);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DynamicActivity gets the fragment to host by class name under "class", and that
                // fragment's arguments as a nested bundle under "args".
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                // Broker type 2 selects the first page path and any other value selects the
                // second; either path goes through UrlConfig.getMobileUrl and is passed to
                // WebFragment as "web_url".
                bundle.putString("web_url", UrlConfig
                        .getMobileUrl(AccountManager.getInstance(getActivity()).getBrokerType() == 2 ?
                                "app/module/ibDepositCurrencyBank.html" : "app/module/saxoDepositCardStyle.html"));
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The account string fills the format argument of the trade_login_account resource.
        accountView.setText(getString(R.string.trade_login_account, account));
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
