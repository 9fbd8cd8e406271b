/*
 * Shows the Saxo message list for the current account, with pull-to-refresh and a prompt view for
 * loading, empty and error states. onCreateView hands view creation to the fragment aspect's
 * around advice, whose closure calls back into onCreateViewBody to inflate the layout.
 * onActivityCreated then binds views, wires listeners and starts loading. initData first shows any
 * list cached in the session under "saxo_message_" plus the user id, then fetches from the server.
 * Fetched items are merged in front of the adapter's items, and unread ids are reported in one
 * request. When that request succeeds, the list is marked read and written back to the same
 * session key.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.SaxoMessageAdapter;
import com.lorneza.app.model.message.SaxoMessage;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.lang.invoke.MethodHandles;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SaxoMessageListFragment extends BaseContentFragment {
    // Join point describing onCreateView for the analytics aspect
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    private PromptView promptView;
    private ListView listView;
    /**
     * Built once in onCreate, so its items survive a destroyed and recreated view. Loads merge
     * into these items, and markMessagesRead scans them.
     */
    private SaxoMessageAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RxApiRequest apiRequest;
    private AccountManager accountManager;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static initializer and builds the static join point for executions of
     * onCreateView. Each onCreateView call combines it with the live arguments through
     * Factory.makeJP.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SaxoMessageListFragment.java", SaxoMessageListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.message.SaxoMessageListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 53);
    }

    /**
     * Creates the request helper, account manager and adapter before any view exists, because
     * initViews, initData and the load callbacks all use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        adapter = new SaxoMessageAdapter(getContext());


    }

    /**
     * Target of the around closure. It runs the base class's onCreateView through
     * superOnCreateView, then inflates fragment_list_refresh without attaching it to container and
     * returns that inflated view.
     */
    static final View onCreateViewBody(SaxoMessageListFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.superOnCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        return view;
    }

    /**
     * Wraps view creation in FragmentAspectj's around advice. The state array's order must match
     * the indexes SaxoMessageListCreateViewClosure.run reads, or its casts throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is created inside the fragment aspect's around advice
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(
                    new SaxoMessageListCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the advice, checked or not, is rethrown unchanged.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Order matters: findViews fills the view fields that initViews wires up, and initData may
     * show cached messages and starts a load that updates those views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {

        // These ids must exist in fragment_list_refresh, or the fields stay null and initViews
        // fails.
        promptView = view.findViewById(R.id.promptView);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.message_notice_saxo);
        // The list shows the adapter created in onCreate directly, with no paging wrapper.
        listView.setAdapter(adapter);
        // A click only runs the tracing engine's enter and exit calls around the analytics
        // aspect's item-click hook; nothing else is done with the item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private static JoinPoint.StaticPart onItemClickStaticPart = null;

            static {
                initJoinPoints();
            }

            private static void initJoinPoints() {
                // An anonymous class has no name to write .class with, so lookupClass() supplies
                // the listener's own class to the join point factory.
                Factory factory = new Factory("SaxoMessageListFragment.java",
                        MethodHandles.lookup().lookupClass());
                onItemClickStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onItemClick",
                        "com.lorneza.app.fragment.message.SaxoMessageListFragment$1",
                        "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"),
                        80);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    JoinPoint joinPoint = Factory.makeJP(onItemClickStaticPart, this, this,
                            new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
                    AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(joinPoint);
                    NBSEventTraceEngine.onItemClickExit();
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows any Throwable without declaring it, by casting to the inferred unchecked
            // type. The RuntimeException return type only lets callers write throw sneakyThrow(t).
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });

        // Pull-to-refresh reloads the whole list. There is no page state, so results merge into
        // what is already shown.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMessages();
            }
        });

        // Retrying from the prompt view runs the same load as a refresh.
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                loadMessages();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * The cache read here is the list markMessagesRead stores after a successful read request. It
     * is shown at once, and the server load runs whether or not a cache exists.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        List<SaxoMessage> messageList =
            (List<SaxoMessage>) getSession().get("saxo_message_" + accountManager.getUid());
        if (messageList != null && messageList.size() > 0) {
            showMessages(messageList);
        }
        loadMessages();
    }

    /**
     * Merges a list into the adapter and updates the prompt view. It is called both for the cached
     * list and for server results.
     */
    private void showMessages(List<SaxoMessage> messages) {
        // A null or empty result shows the empty prompt only when nothing is listed yet; otherwise
        // the current items stay visible. No read request is sent from this branch.
        if (messages == null || messages.isEmpty()) {
            if (adapter.getCount() == 0) {
                promptView.showPrompt(R.string.message_notice_saxo_empty, getAttrTypedValue(R.attr.emptyDrawable).resourceId);
            } else {
                adapter.notifyDataSetChanged();
                promptView.showContent();
            }
        } else {
            // Stores the id of the first item of the received list under "noticeSaxo_messageid"
            // plus the user id.
            getSession().saveString("noticeSaxo_messageid" + AccountManager.getInstance(getActivity()).getUid(), messages.get(0).getId());
            List<SaxoMessage> items = adapter.getItems();
            // Walks backwards and inserts each missing item at index 0, so new items keep their
            // received order at the top. Example: items [C] and fetched [A, B, C]. C is present
            // and skipped, B is inserted giving [B, C], then A giving [A, B, C]. Presence is
            // decided by List.contains, so by SaxoMessage.equals.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (!items.contains(messages.get(i))) {
                    items.add(0, messages.get(i));
                }
            }
            adapter.notifyDataSetChanged();
            promptView.showContent();
            // Sends one read request for the unread listed items, if any, after each non-empty load.
            markMessagesRead();
        }
    }

    /**
     * Requests the list with the account token from the server URL chosen by broker type. Each
     * callback checks isEnable() before it touches views.
     */
    private void loadMessages() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class, false)
            .getSaxoMessageList(accountManager.getToken()), "list", true, new OnDataLoader<List<SaxoMessage>>() {

            @Override
            public void onStart() {
                // The loading prompt is shown on every load, refreshes included, even when cached
                // items are listed.
                if (isEnable()) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<SaxoMessage> result) {
                handleMessages(result);
            }

            // The refresh indicator is closed as failed. With nothing listed, the error replaces
            // the content and is also toasted; otherwise the existing items stay on screen.
            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    refreshLayout.finishRefresh(false);
                    if (adapter.getCount() == 0) {
                        promptView.showPrompt(msg);
                        showToast(msg);
                    } else {
                        promptView.showContent();
                    }
                }
            }

            // Closes the refresh indicator as successful before merging, so it closes even when
            // the result is empty.
            public void handleMessages(List<SaxoMessage> messages) {
                if (isEnable()) {
                    refreshLayout.finishRefresh(true);
                    showMessages(messages);
                }
            }
        });

    }

    /**
     * Joins the ids of unread items with commas. Separators appear only between unread ids, so
     * unread A, read B, unread C gives "A,C".
     */
    private void markMessagesRead() {
        final StringBuilder sb = new StringBuilder();
        // Captured final for the success callback, which marks these same items read.
        final List<SaxoMessage> messages = adapter.getItems();
        for (int i = 0; i < messages.size(); i++) {
            SaxoMessage message = messages.get(i);
            if (!message.isRead()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(message.getId());
            }
        }
        // Nothing is sent when no item is unread.
        if (sb.length() == 0) {
            return;
        }
        // Sends all the joined ids in a single request, for example "A,C" for the case above.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class, false)
            .readSaxoMessageList(accountManager.getToken(), sb.toString()), null, true, new OnDataLoader<Object>() {

            @Override
            public void onStart() {
            }

            // Marks every item in the captured list read, including those that were already read,
            // then puts the list in the session as the cache initData reads.
            @Override
            public void onSuccess(Object result) {
                if (isEnable()) {
                    for (int i = 0; i < messages.size(); i++) {
                        messages.get(i).setRead(true);
                    }
                    getSession().put("saxo_message_" + accountManager.getUid(), messages);
                }
            }

            // A failed read request changes nothing, so the items stay unread and their ids are
            // sent again after the next non-empty load.
            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }


    /**
     * Request subscriptions held by apiRequest are released before the base class tears the view
     * down.
     */
    @Override
    public void onDestroyView() {
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    /**
     * Gives no up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Same unchecked rethrow as the listener's helper; onCreateView uses this one.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static onCreateViewBody a way to call the base class's onCreateView, which only an
     * instance method can reach through super.
     */
    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
