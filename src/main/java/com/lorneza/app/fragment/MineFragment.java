/*
 * Builds the account tab: it shows the signed-in user's name, avatar and trade account status, or
 * register and login buttons when signed out, and routes row taps to settings, about, account
 * pages, web pages or login, tracking each routed tap. View creation passes through the
 * FragmentAspectj aspect, which builds the layout through onCreateViewAdvice; onViewCreated then
 * wires views, and onActivityCreated adds the message badge, starts the user-info and upgrade
 * requests and may show a one-time settings guide. Services set in onCreate (account manager,
 * request holder, observer manager) are shared by all later steps, and onDestroyView cancels
 * requests, unregisters the observer and empties the view cache. Views are read through a per-id
 * cache so repeated updates avoid repeated lookups.
 */
package com.lorneza.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.RedDotManager;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.message.MessageCenterFragment;
import com.lorneza.app.fragment.more.AboutFragment;
import com.lorneza.app.fragment.more.SettingsFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;
import com.lorneza.app.fragment.user.UserInfoFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.fragment.user.UserRegisterFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.Upgrade;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.badgeview.BadgeTextView;
import com.lorneza.app.view.highlight.HighLight;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@NBSInstrumented
public class MineFragment extends BaseContentFragment implements View.OnClickListener {
    private AccountManager accountManager;
    /**
     * Registered in initViews and unregistered in onDestroyView; it delivers the
     * updateMessageCenterRedPot event handled below.
     */
    private ObserverManager observerManager;
    /**
     * Holds the subscriptions for the info and upgrade requests so onDestroyView can cancel them
     * all at once.
     */
    private RxApiRequest apiRequest;
    /**
     * The most recently created badge over the message menu item; kept only so a later false
     * red-dot event can hide it.
     */
    private BadgeTextView badgeTextView;
    /**
     * Stored by findViews because showSettingsGuide highlights this row and reads its position on
     * screen.
     */
    private View settingsView;
    /**
     * Maps view ids to views found by findCachedView; emptied in onDestroyView so a rebuilt view
     * hierarchy never gets views from the old one.
     */
    private SparseArray<View> viewCache;

    public MineFragment() {
        // Capacity 10 is only the starting size; the map grows if more ids are cached.
        viewCache = new SparseArray<>(10);
    }

    /**
	 * 获取单例
	 */
    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
	 *是否每次清空栈
	 */
    @Override
    public boolean isCleanStack() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
	 * fragment创建
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services are obtained before any view exists because initViews, onClick and the loaders
        // all use them.
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
        // The cast assumes the app service registered under this key is an ObserverManager; any
        // other type fails here with ClassCastException.
        observerManager = (ObserverManager) getAppService("ObserverManager");
    }

    /**
	 * 装载fragment 根view
	 */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        // Builds the join point static part once per class load, before any instance can call
        // onCreateView.
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("MineFragment.java", MineFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.MineFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 115);
    }

    /**
     * Real view-building body, reached through the closure: it runs the superclass onCreateView,
     * discards what that returns, and inflates fragment_mine without attaching it to container,
     * since the fragment manager attaches the returned view.
     */
    static final View onCreateViewAdvice(MineFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_mine, container, false);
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
            // Whatever the aspect returns is cast to View; when it proceeds with the closure that
            // is the layout inflated by onCreateViewAdvice.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MineFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A static method cannot call super, so this instance method gives onCreateViewAdvice a
        // path to BaseContentFragment.onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
	 * view创建完成
	 */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_mine);
        // findViews has to run first: it wires the click listeners and sets settingsView, which
        // showSettingsGuide reads later.
        findViews(view);
        initViews(savedInstanceState);
    }

    /**
	 * activity创建
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A badge is attached only when the stored red-dot count is above zero; with zero no badge
        // view is created here.
        if (RedDotManager.getInstance(getContext()).getMineRedDot() > 0) {
            badgeTextView = new BadgeTextView(getActivity());
            // The menu item view is looked up through the activity, not through this fragment's
            // own view.
            badgeTextView.setTargetView(getActivity().findViewById(R.id.menu_message_id));
            badgeTextView.setmDefaultTopPadding(20);
            badgeTextView.setmDefaultRightPadding(20);
            badgeTextView.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));

        }


        // Both network requests start here, after the view exists, because their callbacks write
        // into views through findCachedView.
        initData(savedInstanceState);
        showSettingsGuide();
    }

    /**
	 * fragment数据初始化
	 */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //加载账号信息
        loadUserInfo();
        //检查更新
        checkUpgrade();
    }

    /**
	 * 查找并监听view
	 *
	 * @param view
	 */
    @Override
    protected void findViews(View view) {
        // All these rows share this fragment's onClick, which picks the action by view id.
        view.findViewById(R.id.layout_mine_account).setOnClickListener(this);
        view.findViewById(R.id.ll_container).setOnClickListener(this);
        view.findViewById(R.id.text_mine_help).setOnClickListener(this);
        view.findViewById(R.id.text_mine_class).setOnClickListener(this);
        view.findViewById(R.id.text_mine_contacts).setOnClickListener(this);
        view.findViewById(R.id.text_mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_about).setOnClickListener(this);
        settingsView = view.findViewById(R.id.text_mine_settings);
        settingsView.setOnClickListener(this);
    }

    /**
	 * 初始化views
	 *
	 * @param savedInstanceState
	 */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so the subscription lasts as long as the view
        // does.
        observerManager.register(this);
        // Signed in shows the user block and binds the cached account with flag false, so the
        // status warning dialog is not shown at this point; signed out shows the tour block with
        // its own register and login handlers.
        if (accountManager.isLoggedIn()) {
            findViewById(R.id.fl_user).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tour).setVisibility(View.GONE);
            if (accountManager.getAccount() != null) {
                bindUserInfo(accountManager.getAccount(), false);
            }
        } else {
            findViewById(R.id.ll_tour).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_user).setVisibility(View.GONE);
            findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentFragment(UserRegisterFragment.class, "UserRegisterFragment", null);
                }
            });
            findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLogin();
                }
            });
        }
    }

    private void openLogin() {
        // Login receives an empty Bundle, while register is opened with null arguments.
        setContentFragment(UserLoginFragment.class, "UserLoginFragment", new Bundle());
    }

    /**
	 * 在DynamicActivity中打开网页
	 *
	 * @param args
	 */
    private void openWebPage(String title, String args) {
        // Opens WebFragment inside DynamicActivity: the "class" extra names the fragment class and
        // the "args" extra carries the url and title under web_url and web_title.
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", args);
        bundle.putString("web_title", title);
        intent.putExtra("class", WebFragment.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
	 * view事件监听点击会回调该方法
	 */
    @Override
    public void onClick(View v) {
        // Stays empty for an id outside the switch, so such a click still sends a user_list event
        // with an empty label.
        String label = "";
        switch (v.getId()) {
            case R.id.text_mine_settings:
                // Settings, feedback, account and trade account all need a signed-in state and a
                // loaded account; otherwise login opens and the early return skips the tracking
                // call.
                if (accountManager.isLoggedIn() && accountManager.getAccount() != null) {
                    label = getString(R.string.mine_settings);
                    replaceFragment(SettingsFragment.class, "SettingsFragment", null);
                } else {
                    openLogin();
                    return;
                }
                break;
            case R.id.layout_mine_about:
                label = getString(R.string.mine_about);
                replaceFragment(AboutFragment.class, "AboutFragment", null);
                break;
            case R.id.text_mine_contacts:
                label = getString(R.string.mine_service);
                // The page title and the tracked label come from the same string resource, and the
                // path goes through UrlConfig.getMobileUrl.
                openWebPage(getString(R.string.mine_service), UrlConfig.getMobileUrl("fdzq/Contact/index.html"));
                break;
            case R.id.text_mine_feedback:
                if (accountManager.isLoggedIn() && accountManager.getAccount() != null) {
                    label = getString(R.string.mine_feedback);
                    openWebPage(getString(R.string.mine_feedback), UrlConfig.getMobileUrl("app-h5/module/feedback.html"));
                } else {
                    openLogin();
                    return;
                }
                break;
            case R.id.text_mine_class:
                label = getString(R.string.mine_class);
                openWebPage(getString(R.string.mine_class), UrlConfig.getMobileUrl("stockschool"));
                break;
            case R.id.text_mine_help:
                label = getString(R.string.mine_help);
                openWebPage(getString(R.string.mine_help), UrlConfig.getMobileUrl("fdzq/Service/index.html"));
                break;
            case R.id.layout_mine_account:
                if (accountManager.isLoggedIn() && accountManager.getAccount() != null) {
                    label = getString(R.string.mine_info);
                    replaceFragment(UserInfoFragment.class, "UserInfoFragment", null);
                } else {
                    openLogin();
                    return;
                }
                break;
            case R.id.ll_container:
                if (accountManager.isLoggedIn() && accountManager.getAccount() != null) {
                    label = getString(R.string.user_trade_acc_manage);
                    replaceFragment(TradeAccountFragment.class, "TradeAccountFragment", null);
                } else {
                    openLogin();
                    return;
                }
                break;
        }
        // Reached only by branches that did not return, so only the taps that open a destination
        // are recorded.
        AnalyticsProvider.getInstance().track2("user_list", EventConstants.userList(label));
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // The icon resource comes from the current theme attribute, so it follows the active
        // theme.
        menu.addMenu(R.id.menu_message_id, R.string.action_menu_message_center, getAttrTypedValue(R.attr.commonMessageDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        switch (item.getId()) {
            case R.id.menu_message_id:
                // Nothing happens unless isEnable() is true; without a cached account login opens
                // instead.
                if (isEnable()) {
                    if (accountManager.getAccount() != null) {
                        replaceFragment(MessageCenterFragment.class, MessageCenterFragment.class.getName(), null);
                        // The red-dot count is read before resetMineRedDot, so the event records
                        // whether a dot was showing when the item was tapped.
                        AnalyticsProvider.getInstance().track2("message_center", EventConstants.messageCenter(getString(R.string.menu_mine), (RedDotManager.getInstance(getContext()).getMineRedDot() > 0)));
                        RedDotManager.getInstance(getContext()).resetMineRedDot();
                    } else {
                        openLogin();
                    }
                }
                break;
        }
        // The superclass still receives every item, including this one.
        return super.onMenuActionSelected(item);
    }

    /**
     * Called through observerManager: true places a new badge on the menu icon, false hides the
     * last badge created, if any.
     */
    @Subscribe("updateMessageCenterRedPot")
    public void updateMessageCenterRedPot(final boolean isShowRed) {
        if (isEnable()) {
            if (isShowRed) {
                badgeTextView = new BadgeTextView(getActivity());
                badgeTextView.setTargetView(getActivity().findViewById(R.id.menu_message_id));
                badgeTextView.setmDefaultTopPadding(20);
                badgeTextView.setmDefaultRightPadding(20);
                badgeTextView.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));
            } else {
                // badgeTextView is still null when no badge has been created, and then there is
                // nothing to hide.
                if (badgeTextView != null)
                    badgeTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
	 * 绑定账号信息
	 *
	 * @param user
	 */
    private void bindUserInfo(User user, boolean flag) {
        // TextUtils.isEmpty treats null as empty too, so a missing nickname falls back to the
        // mobile number.
        if (TextUtils.isEmpty(user.getNickname())) {
            setText(R.id.text_mine_account_nickname, user.getMobile());
        } else {
            setText(R.id.text_mine_account_nickname, user.getNickname());
        }
        // An empty avatar URL leaves the current image as it is rather than resetting it to the
        // placeholder.
        if (!TextUtils.isEmpty(user.getHead_portrait())) {
            loadAvatar(R.id.image_mine_account_avatar, getAttrTypedValue(R.attr.defaultAvatarDrawable).resourceId, user.getHead_portrait());
        }
        String name_stauus = user.getNickname_status();
        String avatar_status = user.getAvatar_status();
        Log.d("user_status$avatar", "status: " + avatar_status);
        Log.d("user_status$name", "status: " + name_stauus);
        // flag is false when binding the cached account and true after a fresh server load, which
        // decides whether a dialog may appear.
        showStatusWarning(name_stauus, avatar_status, flag);
        // Broker types 0 to 3 each pick their account-name string; a process below 4 shows
        // user_trade_acc_status_0 instead, and any other broker type leaves text_type unchanged.
        // E.g. type 1 with process 5 shows user_trade_acc_status followed by trade_account_hk.
        if (accountManager.getBrokerType() == 0) {//综合账户
            if (user.getProcess() < 4) {
                setText(R.id.text_type, R.string.user_trade_acc_status_0);
            } else {
                setText(R.id.text_type, getString(R.string.user_trade_acc_status) + getString(R.string.trade_account_global));
            }
        } else if (1 == accountManager.getBrokerType()) {//香港账户
            if (user.getProcess() < 4) {
                setText(R.id.text_type, R.string.user_trade_acc_status_0);
            } else {
                setText(R.id.text_type, getString(R.string.user_trade_acc_status) + getString(R.string.trade_account_hk));
            }
        } else if (2 == accountManager.getBrokerType()) {//ib账户
            if (user.getProcess() < 4) {
                setText(R.id.text_type, R.string.user_trade_acc_status_0);
            } else {
                setText(R.id.text_type, getString(R.string.user_trade_acc_status) + getString(R.string.trade_account_ib));
            }
        } else if (3 == accountManager.getBrokerType()) {//sb账户
            if (user.getProcess() < 4) {
                setText(R.id.text_type, R.string.user_trade_acc_status_0);
            } else {
                setText(R.id.text_type, getString(R.string.user_trade_acc_status) + getString(R.string.trade_account_sb));
            }

        }
    }

    /**
     * Shows a warning dialog only when flag is true, at least one status equals "3", and the
     * uid-keyed flag is unset; both buttons save that flag, so each uid sees it until answered
     * once. E.g. nickname "3" with avatar "1" picks the nickname-only message.
     */
    private void showStatusWarning(String nickname_status, String avatar_status, boolean flag) {
        if (!TextUtils.equals("3", nickname_status) && !TextUtils.equals("3", avatar_status)) {
            return;
        } else {
            // The key combines the uid with "_Warning", e.g. uid 42 gives "42_Warning", so each
            // account keeps its own answer.
            if (!getSession().getBoolean(accountManager.getUid() + "_Warning", false)) {
                if (flag) {
                    String content;
                    if (TextUtils.equals("3", nickname_status) && TextUtils.equals("3", avatar_status)) {
                        content = getString(R.string._status_6, "昵称与头像");
                    } else if (TextUtils.equals("3", nickname_status)) {
                        content = getString(R.string._status_6, "昵称");
                    } else {
                        content = getString(R.string._status_6, "头像");
                    }
                    CommonBigAlertDialog warningDialog = CommonBigAlertDialog.creatDialog(getActivity()).setMessage(content).setLeftButtonInfo(getString(R.string.action_delay), new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSession().saveBoolean(accountManager.getUid() + "_Warning", true);
                        }
                    }).setRightButtonInfo(getString(R.string.action_update), new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSession().saveBoolean(accountManager.getUid() + "_Warning", true);
                            replaceFragment(UserInfoFragment.class, "UserInfoFragment", null);
                        }
                    });
                    // Outside taps cannot dismiss the dialog, so it only closes through a button,
                    // and each button saves the flag.
                    warningDialog.setCanceledOnTouchOutside(false);
                    warningDialog.show();
                }
            }
        }
    }

    private void loadUserInfo() {
        // Runs when either an account is cached or the manager reports a signed-in state.
        if (accountManager.getAccount() != null || accountManager.isLoggedIn()) {
            // Captured once so the request and the returned user use the same token value.
            final String token = accountManager.getToken();
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).info(
                    token, accountManager.getTradeToken()), true, new OnDataLoader<User>() {
                @Override
                public void onSuccess(User data) {
                    handleUser(data);
                }

                @Override
                public void onStart() {
                }

                public void handleUser(User user) {
                    // isEnable() guards against binding into a view that may be gone when the
                    // response arrives; a null user is ignored.
                    if (isEnable() && user != null) {
                        if (!TextUtils.isEmpty(token)) {
                            // The fetched user gets the request's token before it replaces the
                            // stored account, so the stored account keeps that token.
                            user.setToken(token);
                        }
                        accountManager.setUser(user);
                        // A trade_login of "0" drops the stored trade token.
                        if ("0".equals(user.getTrade_login())) {
                            accountManager.clearTradeToken();
                        }
                        // Binds from accountManager after setUser, with flag true so the status
                        // warning can appear after a fresh load.
                        bindUserInfo(accountManager.getAccount(), true);
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    if (isEnable()) {
                        // The server's error text is shown as is, and only while the fragment is
                        // enabled.
                        showToast(error);
                    }
                }
            });
        }
    }

    /**
	 * 检查更新
	 */
    private void checkUpgrade() {
        apiRequest.subscriber(apiRequest.api(UrlConfig
                        .getTradeApiUrl(), ApiService.class, false).upgrade(
                accountManager.getToken()), true, new OnDataLoader<Upgrade>() {
            @Override
            public void onSuccess(Upgrade data) {
                handleUpgrade(data);
            }

            @Override
            public void onStart() {
            }

            // The Upgrade content is not inspected: any successful response shows the update dot,
            // and a failure hides it.
            public void handleUpgrade(Upgrade upgrade) {
                if (isEnable()) {
                    findCachedView(R.id.view_update_dot).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String code, String error) {
                if (isEnable()) {
                    findCachedView(R.id.view_update_dot).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels the subscriptions opened by loadUserInfo and checkUpgrade before the view goes
        // away.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        observerManager.unregister(this);
        // Cached views belong to the hierarchy being destroyed; clearing forces fresh lookups once
        // a new view is created.
        viewCache.clear();
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child fragment pops the back stack, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            popBackStack();
        }
    }


    private void showSettingsGuide() {
        // The guide is shown only to signed-in users and only until SETTINGS_GUIDE has been saved.
        if (!accountManager.isLoggedIn()) {
            return;
        }
        if (!getSession().getBoolean("SETTINGS_GUIDE", false)){
            // The cast assumes the host activity is a BaseNavigationFragmentActivity; the mask
            // view it supplies becomes the anchor of the overlay.
            final FrameLayout flParent = ((BaseNavigationFragmentActivity) getActivity()).getMaskView();
            ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(true);
            // 0xb2000000 is ARGB black with alpha 0xb2, i.e. 178 of 255, about 70% opaque.
            final HighLight highLight = new HighLight(getActivity()).anchor(flParent)
                    .maskColor(0xb2000000).addHighLight(settingsView,
                            getView(),
                            R.layout.view_settings_guide,
                            new HighLight.OnPosCallback() {
                                @Override
                                public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    marginInfo.gravity = 1;
                                    int[] location = new int[2];
                                    settingsView.getLocationInWindow(location);
                                    settingsView .getLocationOnScreen(location);
                                    // Places the guide layout 100dp above the settings row's
                                    // screen y: e.g. a row at y 1500px with 100dp equal to 300px
                                    // at 3x density gives a topMargin of 1200.
                                    int height  = location[1] -(int) ViewUtils.dpToPx(getActivity(),100);
                                    marginInfo.topMargin=(float)height;
                                    rectF.top -= 55;
                                    rectF.bottom-=65;
                                    Log.d(TAG,"height : "+location[1]);
                                }
                            });
            // A tap removes the overlay, saves SETTINGS_GUIDE so the guide is not shown again, and
            // hides the mask.
            highLight.setClickLisener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highLight.remove();
                    getSession().saveBoolean("SETTINGS_GUIDE", true);
                    // The activity may already be gone by the time the tap arrives, so the mask is
                    // hidden only when it still exists.
                    if (getActivity() != null) {
                        ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(false);
                    }
                }
            });
            highLight.show();
        }
    }


    @SuppressWarnings("unchecked")
    private <T extends View> T findCachedView(@IdRes int id) {
        // Each id is looked up once and then served from the cache; a missing id throws instead of
        // returning null, so callers can cast and use the result directly.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                throw new RuntimeException("No id " + id + " found, have you forgotten to declare it in xml?");
            }

            viewCache.put(id, view);
        }
        return (T) view;
    }

    /**
     * Both setText overloads and loadAvatar cast the cached view, so an id that points to the
     * wrong view type fails with ClassCastException.
     */
    void setText(@IdRes int id, String text) {
        ((TextView) findCachedView(id)).setText(text);
    }

    void setText(@IdRes int id, @StringRes int textRes) {
        ((TextView) findCachedView(id)).setText(textRes);
    }

    void loadAvatar(@IdRes int id, @DrawableRes int placeholderRes, @Nullable String url) {
        ImageView imageView = (ImageView) findCachedView(id);
        // A null or empty URL sets the placeholder directly; otherwise ImageLoader gets the URL
        // together with the placeholder.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
        } else {
            ImageLoader.getInstance().displayUrlWithPlaceholder(url, placeholderRes, imageView);
        }
    }
}
