/*
 * Lists the user's trading accounts fetched from the trade API. The user can open an account that
 * is still in progress through a web page, or tap a finished account to switch the signed-in
 * account to it. onCreate prepares the request helper and AccountManager; onViewCreated then finds
 * the container and calls initData, which fetches the list behind a loading dialog and hands it to
 * renderAccounts. renderAccounts builds a row for each account with status 1, 2 or 3 and tags the
 * row with its bean. Row clicks lead to switchAccount, which asks for confirmation, restores a
 * User stored in the session and moves the row selection.
 */
package com.lorneza.app.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.user.AccountListInfo;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class TradeAccountFragment extends BaseContentFragment {
    /**
     * Built once by the static initializer and reused for every onCreateView join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;
    /**
     * Holds one row per rendered account, and switchAccount walks its children to move the
     * selection.
     */
    private LinearLayout accountContainer;

    /**
     * Non-null only while the loading dialog is showing, and dismissLoading resets it.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Created in onCreate; its subscriptions are dropped in onDestroyView.
     */
    private RxApiRequest apiRequest;
    private AccountManager accountManager;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("TradeAccountFragment.java", TradeAccountFragment.class);
        // Describes onCreateView by name, declaring class, parameter types and names, and return
        // type, so each join point carries that signature.
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.TradeAccountFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 52);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getActivity());
    }

    /**
     * This is the view-building body. The base onCreateView is called but its View is discarded,
     * and the layout is inflated with attachToRoot false for the fragment system to attach.
     */
    static final View createFragmentView(TradeAccountFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_account, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The join point records this fragment as both this and target, along with the
            // original three arguments.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // Slot order must match the closures' casts: fragment, inflater, container, bundle,
            // join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new TradeAccountOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.user_trade_acc_manage);
        // findViews must run before initData because the response is drawn into accountContainer.
        findViews(view);
        initData(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        accountContainer = (LinearLayout) findViewById(R.id.layout_container);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 获取账号列表
        if (isEnable()) {
            // The request starts only when isEnable() holds and is sent with the current account
            // token.
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                    .openAccountList(accountManager.getToken()), true, new OnDataLoader<AccountListInfo>() {
                @Override
                public void onSuccess(AccountListInfo o) {
                    handleAccountList((AccountListInfo) o);
                }

                @Override
                public void onStart() {
                    // Stored here so dismissLoading can close it on both success and failure.
                    loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_loading));
                    Log.d("h5OpenAccount onStart");
                }

                public void handleAccountList(AccountListInfo data) {
                    Log.d("h5OpenAccount onSuccess ");
                    // Dismisses before the isEnable() check so the dialog closes even when the
                    // list is not drawn.
                    dismissLoading();

                    // The list is cached in AccountManager in every case; only the drawing depends
                    // on isEnable().
                    accountManager.setAccountList(data);
                    if (isEnable()) {
                        renderAccounts(data);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    Log.d(TAG, "h5OpenAccount onFailure code:" + code + "," + message);
                    dismissLoading();
                    if (isEnable()) {
                        // Shows the server's message as-is; the code is only logged.
                        showToast(message);
                    }
                }
            });
        }

    }

    private void renderAccounts(AccountListInfo data) {
        if (isEnable()) {
            // Cleared first so that a repeat render replaces the rows instead of adding more.
            accountContainer.removeAllViews();
            // 账户列表需要在App中突出显示当前登陆账户
            // 但是返回的数据中，并不能很好地标记当前的登陆账户，
            // 因此需要用当前登陆用户的Uid和Broker来进行对比得出
            String brokerUid = String.format("%s_%s", accountManager.getCurrentUser().getBroker(), accountManager.getCurrentUser().getUid());
            // brokerUid joins broker and uid with an underscore, so broker HK with uid 42 gives
            // HK_42. Finished rows build the same key to find the current account.
            for (final AccountListInfo.AccountListsBean item : data.getAccount_lists()) {
                View itemView;
                // Status 3 shows a finished row with the account number and type. Statuses 1 and 2
                // show an open button. Any other status gets no row at all.
                if (item.getStatus_num() == 3) {
                    // 已完成/已开户
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_account_finish, accountContainer, false);
                    TextView textStatus = itemView.findViewById(R.id.tv_status);
                    textStatus.setText(R.string.acc_status_4);
                    TextView txtTitle = itemView.findViewById(R.id.tv_title);
                    txtTitle.setText(item.getBroker_name());
                    TextView accountNo = itemView.findViewById(R.id.tv_account);
                    accountNo.setText(item.getTrade_account());
                    TextView accountType = itemView.findViewById(R.id.tv_account_type);
                    // Only account type M shows as margin; any other value, including null, shows
                    // as cash.
                    accountType.setText(TextUtils.equals(item.getAccount_type(), "M") ? R.string.user_trade_acc_margin : R.string.user_account_cash);

                    // Marks the row of the signed-in account as selected, and the row click checks
                    // this flag.
                    itemView.setSelected(TextUtils.equals(String.format("%s_%s", item.getBroker(), item.getUid()), brokerUid));
                } else if(item.getStatus_num() == 1 || item.getStatus_num() == 2) {
                    itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_account_open, accountContainer, false);
                    TextView textStatus = itemView.findViewById(R.id.tv_status);
                    textStatus.setText(R.string.acc_status_0);
                    TextView txtTitle = itemView.findViewById(R.id.tv_title);
                    txtTitle.setText(item.getBroker_name());

                    Button btnOpen = itemView.findViewById(R.id.btn_open);
                    // The button label comes from the server's status name.
                    btnOpen.setText(item.getStatus_name());
                    // The listener captures this loop's item, so each button opens its own
                    // account's URL.
                    itemView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
                        private static JoinPoint.StaticPart onClickStaticPart = null;

                        static {
                            initStaticParts();
                        }

                        private static void initStaticParts() {
                            Factory factory = new Factory("TradeAccountFragment.java", TradeAccountFragment.class);
                            // Each anonymous listener class keeps its own descriptor, named after
                            // its nested class.
                            onClickStaticPart = factory.makeSJP("method-execution",
                                    factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.user.TradeAccountFragment$2",
                                    "android.view.View", "v", "", "void"), 130);
                        }

                        @Override
                        public void onClick(View v) {
                            try {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("web_url", item.getOpen_url());
                                    bundle.putBoolean("web_shared", false);
                                    // Replaces this fragment with a WebFragment for the account's
                                    // open URL with sharing off, then tracks the open event for
                                    // that broker.
                                    replaceFragment(WebFragment.class, "WebFragment", bundle);
                                    AnalyticsProvider.getInstance().track2("open_account",
                                            EventConstants.openAccountType(item.getBroker_name(), "我的"));
                                } finally {
                                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            } catch (Throwable throwable) {
                                throw sneakyThrow(throwable);
                            }
                        }

                        // Rethrows any throwable without declaring it.
                        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    });
                } else {
                    continue;
                }

                // The bean becomes the row tag for the click handler, and switchAccount compares
                // tags by reference.
                itemView.setTag(item);
                accountContainer.addView(itemView);
                // Every added row gets this listener, but it acts only on finished rows that are
                // not already selected.
                itemView.setOnClickListener(new View.OnClickListener() {
                    private static JoinPoint.StaticPart onClickStaticPart = null;

                    static {
                        initStaticParts();
                    }

                    private static void initStaticParts() {
                        Factory factory = new Factory("TradeAccountFragment.java", TradeAccountFragment.class);
                        onClickStaticPart = factory.makeSJP("method-execution",
                                factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.user.TradeAccountFragment$3",
                                "android.view.View", "v", "", "void"), 146);
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
                            try {
                                AccountListInfo.AccountListsBean tag = (AccountListInfo.AccountListsBean) v.getTag();
                                Log.d("ClickTag", "Clicked view's tag: " + tag);
                                // Rows with an open status and the current account's row fall
                                // through without doing anything.
                                if(tag != null && tag.getStatus_num() == 3 && !v.isSelected()) {
                                    switchAccount(tag);
                                }
                            } finally {
                                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        } catch (Throwable throwable) {
                            throw sneakyThrow(throwable);
                        }
                    }

                    // Rethrows any throwable without declaring it.
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Both back paths report RESULT_OK, pop this fragment and consume the event.
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Same handling as up navigation, so the caller gets the same result either way.
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    /**
     * The null check and the reset make a second call do nothing, which matters because both
     * success and failure call this.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void switchAccount(final AccountListInfo.AccountListsBean tag) {
        // Asks for confirmation first; Cancel has no listener and only closes the dialog.
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setMessage(R.string.acc_status_switch)
                .setLeftButtonInfo(getString(R.string.cancel), null)
                .setRightButtonInfo(getString(R.string.ok), new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        AccountManager manager = AccountManager.getInstance(getActivity());
                        String broker = tag.getBroker();
                        String brokerUid = String.format("%s_%s", broker, tag.getUid());
                        // Looks up the saved User under broker_uid first and then under the broker
                        // alone, for example HK_42 and then HK.
                        User userByBrokerLine = (User) getSession().getSerializable(brokerUid);
                        if (userByBrokerLine == null) {
                            userByBrokerLine = (User) getSession().getSerializable(broker);
                        }
                        // If neither key is stored, the user is logged out instead of switched,
                        // and the trace exit is still called to pair the enter.
                        if (userByBrokerLine == null) {
                            manager.logout2();
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }

                        int childAccount = accountContainer.getChildCount();
                        // Selects only the row whose tag is the very bean that was tapped;
                        // reference equality works because renderAccounts set these same objects
                        // as tags.
                        for(int i = 0; i < childAccount; i ++) {
                            View childAt = accountContainer.getChildAt(i);
                            Object tag1 = childAt.getTag();
                            Log.d("Click", "Tag: " + tag + ", Tag1: " + tag1);
                            childAt.setSelected(tag == tag1);
                        }

                        // The user and auth are updated before MainActivity is notified, so the
                        // activity sees the new account.
                        manager.setUser(userByBrokerLine);
                        manager.updateUserAuth(userByBrokerLine.getUid(), userByBrokerLine.getToken());

                        if(getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).onAccountSwitched();
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
        // Centres the confirmation text before the dialog is shown.
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes every request still pending when the view goes away.
        apiRequest.unAllSubscription();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The return type lets callers write throw, and the unchecked cast
        // lets checked throwables from the advice pass through unwrapped.
        throw (T) thrown;
    }

    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the static createFragmentView reach the base onCreateView, which only an instance
        // method can call through super.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
