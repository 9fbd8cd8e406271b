/*
 * Shows a paged list of CMS news items, marks a tapped item as read in the session and opens it in
 * WebFragment with a title and share data. onCreateView goes through FragmentAspectj using the
 * static join-point part set up at class load, and the closure calls back into createListView to
 * inflate the refresh-list layout. Once the activity is created, findViews, initViews and initData
 * run in that order, and initData then loads page 1. The page field is shared by load more,
 * pull-to-refresh, prompt retry and the request callbacks, which keep only replies for the latest
 * requested page and roll page back when a later page fails.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.HotpotMessageAdapter;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.message.HotpotMessage;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.utils.StringUtils;

public class HotpotMessageListFragment extends BaseContentFragment {

    private AccountManager user;
    private RxApiRequest apiRequest;
    private HotpotMessageAdapter adapter;
    private LoadMoreAdapter<HotpotMessage> loadMoreAdapter;
    private ViewStub viewStub;
    private PromptView promptView;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent to the server as the page size and compared with each reply's size to decide whether
     * more pages exist.
     */
    private static final int PAGE_SIZE = 10;//每页加载条数
    /**
     * Latest page requested: set to 1 by refresh, retry and initData, incremented by load more,
     * decremented when that page fails.
     */
    private int page = 1;//加载第一页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        user=AccountManager.getInstance(getContext());
        adapter = new HotpotMessageAdapter(this.getContext());
    }

    /**
     * Set by the static initializer below, so it is ready before onCreateView builds a join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("HotpotMessageListFragment.java", HotpotMessageListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.message.HotpotMessageListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 60);
    }

    /**
     * The aspect closure's target. It calls the superclass onCreateView, discards its result and
     * returns fragment_list_refresh inflated without attaching it to container.
     */
    static final View createListView(HotpotMessageListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        //init contentView
        View contentView = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createListView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new HotpotMessageListCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static createListView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews has to precede initViews, which dereferences promptView, listView and
        // refreshLayout.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View contentView) {
        promptView = (PromptView) contentView.findViewById(R.id.promptView);
        listView = (ListView) contentView.findViewById(R.id.listView);
		refreshLayout =contentView.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.message_hotpot_information);
        // Rows are added through loadMoreAdapter.addMoreData, and adapter.clear empties them when
        // a first page is shown.
        loadMoreAdapter = new LoadMoreAdapter<HotpotMessage>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setDividerHeight(0);
        listView.setAdapter(loadMoreAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点开设置已读
                HotpotMessage advertMessage = (HotpotMessage) parent.getItemAtPosition(position);
                // The row object is updated in place and the session entry records the read state
                // by md5 of the rid, so the mark also exists outside this list instance.
                advertMessage.setRead(true);
                getSession().put(StringUtils.md5(advertMessage.getRid()),true);
                Bundle args=new Bundle();
                // Both share_url and web_url carry the item URL, while share_title carries the
                // item's title.
                args.putString("web_title", getResources().getString(R.string.news_detail_title));
                args.putString("web_url", advertMessage.getUrl()); //打开指定url
                args.putBoolean("web_shared", true);
                args.putString("share_title", advertMessage.getTitle());
                args.putString("share_url", advertMessage.getUrl());
                replaceFragment(WebFragment.class, "WebFragment", args);
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incrementing before the request lets the callbacks check pageNum == page to
                // recognise the newest load.
                page += 1;
                loadPage(page);
            }
        });

		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Refresh restarts at page 1, which makes any late reply for a higher page stale.
				page = 1;
				loadPage(page);
			}
		});

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                loadPage(page);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        page = 1;
        loadPage(page);
    }

    private void loadPage(final int pageNum) {
        // Sends pageNum and PAGE_SIZE to the CMS endpoint. pageNum is final, so each set of
        // callbacks keeps the page it requested.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getCmsUrl(),ApiService.class,false).getNewInsider(pageNum,PAGE_SIZE), "lists",true, new OnDataLoader<List<HotpotMessage>>() {

            @Override
            public void onStart() {
                // Only first-page loads show the loading prompt, so appending pages leaves the
                // list visible.
                if (isEnable()&&pageNum == 1 ) {
                    promptView.showLoading();
                }
            }

            @Override
            public void onSuccess(List<HotpotMessage> object) {
                // Results that arrive once isEnable is false are dropped without touching the
                // views.
                // A reply for a page other than the latest one requested is dropped too.
                if (isEnable() && pageNum == page){
                    HotpotMessageListFragment.this.showMessages(object);
                    // finishRefresh runs only for an applied reply, so a dropped stale reply does
                    // not end the refresh; the reply for the current page does.
                    refreshLayout.finishRefresh(true);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (isEnable()){
                    refreshLayout.finishRefresh(false);
                    // A failed first page replaces the content with a prompt whose click reloads
                    // page 1.
                    if (pageNum == 1 ) {
                        promptView.showPrompt(errorMsg);
                    } else {
                        // If page 4 fails while page is still 4, page becomes 3 so the next load
                        // more requests 4 again. If a refresh has already moved page, it is kept.
                        if (page == pageNum) {
                            page = pageNum - 1;
                        }
                        showToast(errorMsg);
                    }
                }
            }
        });
    }

    private void showMessages(List<HotpotMessage> hotpotMessages) {
        // Uses the field page. onSuccess only calls this when page equals the reply's page.
        if (page == 1) {
            if (hotpotMessages != null && !hotpotMessages.isEmpty()) {
                // Saves the first item's rid under a key that includes the user id. parseInt
                // throws unless the rid is a decimal integer string.
                getSession().saveInt("hotpo_messageid" + AccountManager.getInstance(getActivity()).getUid(), Integer.parseInt(hotpotMessages.get(0).getRid()));
                adapter.clear();
                loadMoreAdapter.addMoreData(hotpotMessages);
                promptView.showContent();
            } else {
                // With an empty first page the old rows stay in the adapter, and the prompt shows
                // the empty text and the theme's empty drawable.
                promptView.showPrompt(R.string.message_hotpot_information_list_empty, getAttrTypedValue(R.attr.emptyMessageDrawable).resourceId);
            }
        } else {
            loadMoreAdapter.addMoreData(hotpotMessages);
            promptView.showContent();
        }
        // hasMore is true only for a full page of exactly 10 items. Fewer items, or a null list,
        // stop further loads.
        if (hotpotMessages != null && hotpotMessages.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
    }

    @Override
    public void onDestroyView() {
        // apiRequest comes from onCreate. The null check covers teardown of a view before that
        // ran.
        if (null != apiRequest) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
