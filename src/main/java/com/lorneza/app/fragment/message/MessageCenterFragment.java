package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.MessageInfo;
import com.lorneza.app.util.UrlConfig;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * The message centre: one row for each message list (trade, notice, hot topics, announcements,
 * price alerts and, for Saxo accounts, Saxo messages), each with a dot while the server's newest
 * message of that kind is newer than the one the list last showed. Each list saves the id of the
 * newest message it shows under its session key (UrlConfig.KEY_*_MESSAGE_ID + uid).
 */
public class MessageCenterFragment extends BaseContentFragment implements View.OnClickListener {
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    /** Row, dot and list screen of each kind; the list screens are opened by name. */
    private static final int[] ROW_IDS = {R.id.layout_message_trade, R.id.layout_message_notice, R.id.layout_message_hotpot,
            R.id.layout_message_advert, R.id.layout_message_quote, R.id.layout_message_saxo};
    private static final int[] DOT_IDS = {R.id.dot_message_trade, R.id.dot_message_notice, R.id.dot_message_hotpot,
            R.id.dot_message_advert, R.id.dot_message_quote, R.id.dot_message_saxo};
    private static final Class<?>[] LISTS = {TradeMessageListFragment.class, NoticeMessageListFragment.class,
            HotpotMessageListFragment.class, AdvertMessageListFragment.class, QuoteMessageListFragment.class,
            SaxoMessageListFragment.class};
    private static final int SAXO = 5;

    private AccountManager accountManager;
    private RxApiRequest apiRequest;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("MessageCenterFragment.java", MessageCenterFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.message.MessageCenterFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 1);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getContext());
        apiRequest = new RxApiRequest();
    }

    static final Object onCreateViewBody(MessageCenterFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_message_center, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below, in this order.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MessageCenterCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.action_menu_message_center);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Saxo messages come from the Saxo broker only.
        findViewById(ROW_IDS[SAXO]).setVisibility(accountManager.getBrokerType() == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadMessageInfo();
    }

    @Override
    public void onDestroy() {
        apiRequest.unAllSubscription();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                // The list saves its newest id as it shows, so its dot goes now.
                findViewById(DOT_IDS[i]).setVisibility(View.GONE);
                replaceFragment(LISTS[i], LISTS[i].getSimpleName(), null);
                return;
            }
        }
    }

    /** The newest message of each kind, from the server. */
    private void loadMessageInfo() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).getMessageInfo(accountManager.getToken()),
                true, new OnDataLoader<MessageInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(MessageInfo data) {
                        if (isEnable() && data != null) {
                            showDots(data);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.w(TAG, "getMessageInfo " + code + " " + msg);
                    }
                });
    }

    private void showDots(MessageInfo info) {
        String uid = accountManager.getUid();
        setDot(0, isNewer(info.getTrade(), UrlConfig.KEY_TRADE_REMIND_MESSAGE_ID + uid));
        setDot(1, isNewer(info.getNotice(), UrlConfig.KEY_NOTICE_REMIND_MESSAGE_ID + uid));
        setDot(2, isNewer(info.getReference(), UrlConfig.KEY_HOT_POINT_MESSAGE_ID + uid));
        setDot(3, isNewer(info.getActivity(), UrlConfig.KEY_NOTICE_ADVERT_MESSAGE_ID + uid));
        setDot(4, isNewer(info.getReminder(), UrlConfig.KEY_NOTICE_QUOTE_MESSAGE_ID + uid));
        // Saxo ids are strings; any other id than the one last shown is new.
        MessageInfo.Message saxo = info.getSaxo_message();
        setDot(SAXO, saxo != null && saxo.getId() != null
                && !saxo.getId().equals(getSession().getString(UrlConfig.KEY_NOTICE_SAXO_MESSAGE_ID + uid, "")));
    }

    /** True when the message's numeric id is above the one saved under key (-1 when none). */
    private boolean isNewer(MessageInfo.Message message, String key) {
        if (message == null || message.getId() == null) {
            return false;
        }
        try {
            return Integer.parseInt(message.getId()) > getSession().getInt(key, -1);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void setDot(int index, boolean shown) {
        findViewById(DOT_IDS[index]).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
