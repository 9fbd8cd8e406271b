/*
 * Guides a signed-in user toward a Hong Kong trading account: it inflates a guide layout, finds
 * the account whose broker is "FDHongKong", and wires taps to open that account's sign-up page,
 * switch to the trade-account screen, dial a service line or open a help page. onCreate must run
 * first, because it sets accountManager and apiRequest. After that, onActivityCreated runs
 * findViews, initData and initViews in that order. View creation goes through FragmentAspectj,
 * which gets a closure that calls onCreateViewAdvice back. A successful result from the
 * trade-account screen closes this guide with RESULT_OK.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;
import com.lorneza.app.model.user.AccountListInfo;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.PushProvider;

public class AccountHKOpenGuide extends BaseContentFragment {

    /**
     * Set in onCreate. initData checks it for null, but initViews calls getBrokerType on it
     * directly, so onCreate must have run before onActivityCreated.
     */
    private AccountManager accountManager;
    /**
     * Created in onCreate and released in onDestroyView, which drops every subscription it holds.
     */
    private RxApiRequest apiRequest;

    private Button verifyIdCardButton;
    private TextView loginText;
    private TextView phoneText;
    private TextView helpText;
    private TextView questionText;
    private ImageView logoImage;

    /**
     * Stays null when the account list is missing or no entry matches. In that case tapping the
     * verify button only records the analytics event.
     */
    private AccountListInfo.AccountListsBean hkAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
    }

    /**
     * Filled by the static initializer below when the class loads, before any instance exists, so
     * onCreateView always has it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountHKOpenGuide.java", AccountHKOpenGuide.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountHKOpenGuide",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 57);
    }

    /**
     * Holds the real body of view creation and is reached only through the closure when the aspect
     * proceeds. Passing false for attachToRoot leaves adding the returned view to container to the
     * fragment framework.
     */
    static final View onCreateViewAdvice(AccountHKOpenGuide fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        View view = inflater.inflate(R.layout.fragment_account_hk_guide, container, false);
        return view;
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
            // Whatever the aspect returns is cast to View, so the aspect has to hand back the
            // value the closure produced.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountHKOpenGuideOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure leaves the cast unchecked, so the original throwable is rethrown as is.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)"; the
        // method never returns normally.
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is the layout onCreateView returned. findViews fills the widget fields that
        // initViews uses, and initData sets hkAccount, which the verify listener reads later.
        findViews(getView());
        initData(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        // Each cast assumes the id exists in fragment_account_hk_guide. A missing id yields null,
        // and initViews then fails when it sets a listener.
        verifyIdCardButton = (Button) view.findViewById(R.id.button_verify_id_card);
        loginText = (TextView) view.findViewById(R.id.text_login);
        phoneText = (TextView) view.findViewById(R.id.text_phone);
        helpText = (TextView) view.findViewById(R.id.text_help);
        questionText = (TextView) view.findViewById(R.id.text_question);
        logoImage = (ImageView) view.findViewById(R.id.imgView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Every level is checked, so a missing list leaves hkAccount null instead of throwing.
        if (accountManager != null && accountManager.getAccountList() != null && accountManager.getAccountList().getAccount_lists() != null) {
            for (AccountListInfo.AccountListsBean accountInfo : accountManager.getAccountList().getAccount_lists()) {
                // The loop never breaks, so if two entries match, the last one wins.
                // TextUtils.equals also accepts a null broker and simply returns false.
                if (TextUtils.equals(accountInfo.getBroker(), "FDHongKong")) {
                    hkAccount = accountInfo;
                }
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.account_hk_open_guide_title);

        verifyIdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tracked on every tap, before the null check, so it is recorded even
                // when no page opens.
                AnalyticsProvider.getInstance().track2("open_account", EventConstants.openAccountType(getString(R.string.trade_account_hk), "ipo"));
                if (hkAccount != null) {
                    // With an empty title, openWebPage leaves out "web_title", and the web screen
                    // chooses its own heading.
                    openWebPage("", hkAccount.getOpen_url());
                }
            }
        });

        // The string resource holds HTML markup, which fromHtml turns into styled text.
        loginText.setText(Html.fromHtml(getString(R.string.account_hk_open_guide_login_hk)));
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 comes back through onFragmentResult. A RESULT_OK there closes
                // this guide as well.
                replaceFragmentForResult(TradeAccountFragment.class, "TradeAccountFragment", null, 101);
            }
        });

        phoneText.setText(Html.fromHtml(getString(R.string.account_hk_open_guide_kefu)));
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnable()) {
                    Intent intent = new Intent();
                    // NEW_TASK lets the dialer start as its own task. ACTION_DIAL only fills in
                    // the number and never places the call itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:400-555-0100"));
                    startActivity(intent);
                }
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help and question links open the same service page and differ only in the
                // title they pass.
                openWebPage(getString(R.string.mine_help), UrlConfig.getMobileUrl("fdzq/Service/index.html"));
            }
        });
        questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(getString(R.string.account_hk_open_guide_question), UrlConfig.getMobileUrl("fdzq/Service/index.html"));
            }
        });
        // broker type selects the guide image
        switch (accountManager.getBrokerType()) {
            case 2:
                logoImage.setImageResource(R.drawable.account_hk_guide_ib);
                break;
            case 3:
                logoImage.setImageResource(R.drawable.account_hk_guide_saxo);
                break;
            // Broker types other than 2 and 3 keep whatever image the layout declares for imgView.
            default:
                break;
        }
    }

    private void showReloginDialog() {
        final CommonBigAlertDialog alertDialog = CommonBigAlertDialog.creatDialog(getContext());
        alertDialog.setMessage(R.string.account_hk_open_guide_dialog_content);
        alertDialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        alertDialog.setRightButtonInfo(getString(R.string.account_hk_open_guide_dialog_relogin), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnable()) {
                    if (PushProvider.getInstance() == null) {
                        PushProvider.initPlatform(app);
                    }
                    String pushId = PushProvider.getInstance().getPushId(getContext());
                    String platform = PushProvider.getInstance().getPlatform().getValue();
                    logOut(pushId, platform);
                    accountManager.logout2();
                    popBackStack();
                }
            }
        });
    }

    private void logOut(String pushId, String platform) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).loginOut(
                accountManager.getToken(), pushId, platform), null, true, new OnDataLoader() {
            @Override
            public void onSuccess(Object t) {
                logSuccess((String) t);
            }

            @Override
            public void onStart() {
                Log.d("loginOut onStart ");
            }

            public void logSuccess(String data) {
                Log.d("login onSuccess " + data);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "loginOut onFailure code:" + code + "," + message);
            }
        });
    }

    /**
     * DynamicActivity receives the fragment to show by class name under "class", and that
     * fragment's arguments under "args". The URL is always passed, while the title is optional.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        // isEmpty is true for both null and "", so either one leaves the title key absent.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("web_title", title);
        }
        intent.putExtra("class", WebFragment.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed on. Any other result code leaves the guide open so the user can
        // pick another option.
        if (resultCode == Activity.RESULT_OK) {
            // The result is set before popping, so whoever opened this guide sees success once it
            // closes.
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Releases the requests apiRequest still holds before the base class tears down the view.
        // The null check covers a view destroyed without onCreate having set the field.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }
}
