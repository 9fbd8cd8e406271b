/*
 * Shows one fixed web page in a WebView, with an action-bar refresh button, a prompt view for
 * offline and error states, and a share menu. onCreateView routes inflation through
 * FragmentAspectj, which calls back into createFragmentView. onViewCreated then wires the views
 * and the refresh button, and onActivityCreated starts the first load through initData. The
 * WebViewClient's callbacks share an error flag that decides whether the page or an error prompt
 * is shown. The WebView's timers follow whether the app is in the foreground, and the WebView is
 * destroyed in onDestroy.
 */
package com.lorneza.app.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.js.WebJsBridge;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.WebUtils;
import com.lorneza.app.view.PromptView;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.Hashtable;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.shared.SocialProvider;
import mobi.brisatia.mobile.sdk.shared.SocialSharedProvider;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.DeviceInfo;

public class BullManFragment extends BaseContentFragment {

    /**
     * Static, so it is read once when the class loads. The same value serves the first load, the
     * retry fallback, cookie sync, sharing, the clipboard copy and the browser intent.
     */
    private static final String url = UrlConfig.getBullListUrl();
    private WebView webView;
    private PromptView promptView;
    private ProgressBar progressBar;
    /**
     * Fetched in onCreate; initViews reads its cache directory, so onCreate must have run before
     * initViews.
     */
    private ConfigService configService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configService = (ConfigService) getAppService("ConfigService");
    }

    /**
     * Set by the static initializer below and read by every onCreateView call to build its join
     * point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("BullManFragment.java", BullManFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.BullManFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 62);
    }

    /**
     * Called back through the closure with the array built in onCreateView. It runs the super
     * onCreateView and discards its result, then inflates fragment_web without attaching it to the
     * container. If inflation fails, it logs the error and returns null, and after 500 ms it
     * switches the activity to HomeFragment. onViewCreated and onActivityCreated both skip their
     * setup when there is no view.
     */
    static final View createFragmentView(BullManFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_web, container, false);
        } catch (Exception e) {
            Log.e(fragment.TAG, "inflate_xml_error", e);
            // Fall back to the home screen when the layout cannot be inflated
            fragment.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) fragment.getActivity()).setContentFragment(HomeFragment.class, "HomeFragment", null, 6);
                        }
                    });
                }
            }, 500);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The cast assumes the aspect hands back the View that createFragmentView produced.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new BullManFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable leaves as it came and no throws clause is
        // needed; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Lets the static createFragmentView reach the superclass onCreateView, since it cannot use
     * super itself.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            findViews(view);
            initViews(savedInstanceState);
            // onDestroyView turns this refresh button off again.
            getCustomActionBar().enableRefresh(true, 3);
            getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
                // Lives in the listener instance, so the throttle covers every click on this
                // button for as long as the view exists.
                long lastClickTime = 0;

                @Override
                public void onClick(View view) {
                    // A click less than 1200 ms after the last accepted one is only logged. For
                    // example, with an accepted click at t=5000, a click at 5800 gives 800, which
                    // fails the check; a click at 6300 gives 1300 and passes. An offline click
                    // also resets the window.
                    if (System.currentTimeMillis() - lastClickTime > 1200) {
                        if (DeviceInfo.isConnection(getActionBarActivity())) {
                            // The spinner stays on until onPageFinished or onReceivedError turns
                            // it off.
                            getCustomActionBar().refreshing(true);
                            webView.reload();
                        } else {
                            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
                        }
                        lastClickTime = System.currentTimeMillis();
                        // Tracked whether or not the device was connected.
                        AnalyticsProvider.getInstance().track2("news_refresh", EventConstants.newsRefresh(getString(R.string.action_menu_refresh)));
                    } else {
                        Log.d("click too quick");
                    }

                }
            });


        }


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No load is attempted when inflation failed and there is no view.
        if (getView() != null) {
            initData(savedInstanceState);
        }
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        webView = (WebView) view.findViewById(R.id.webView);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.menu_bullman);
        // Network images are not fetched during the first load; onPageFinished lifts the block,
        // and nothing sets it again.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebUtils.configureSettings(webView);
        WebUtils.configureCache(webView, configService.getCacheDir().getAbsolutePath());
        WebUtils.removeJavascriptInterfaces(webView);
        // Added after WebUtils has cleared interfaces, so the clearing cannot remove it; page
        // scripts reach WebJsBridge, which holds this fragment, under the name fdzq.
        webView.addJavascriptInterface(new WebJsBridge(this), "fdzq");
        webView.setBackgroundColor(getThemeAttrColor(R.attr.commonBackground));

        webView.setWebViewClient(new WebViewClient() {
            // State shared by the callbacks below: onPageStarted clears hasError, onReceivedError
            // sets both fields, and onPageFinished reads them. errorMessage is never cleared, but
            // it is shown only while hasError is true.
            boolean hasError;
            String errorMessage;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:" + url);
                // Returns the default result, so links load inside this WebView; the override only
                // adds logging.
                return super.shouldOverrideUrlLoading(view,url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                // Each UI change in these callbacks happens only when isEnable() is true.
                if (isEnable()) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            Hashtable<String, Long> loadTimes = new Hashtable<>();

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished " + hasError + ",error=" + errorMessage + ",url=" + url);
                if (isEnable()) {
                    getCustomActionBar().refreshing(false);
                    webView.getSettings().setBlockNetworkImage(false);
                    progressBar.setVisibility(View.GONE);
                    // If onReceivedError ran during this load, its description replaces the
                    // content in the prompt; otherwise the content is shown.
                    if (hasError) {
                        promptView.showPrompt(errorMessage);
                    } else {
                        promptView.showContent();
                    }
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isEnable()) {
                    getCustomActionBar().refreshing(false);
                }
                // Recorded even when isEnable() is false, so the next onPageFinished still sees
                // the failure.
                hasError = true;
                errorMessage = description;
                Log.d(TAG, "onReceivedError errorCode=" + errorCode + ",description=" + description + ",url=" + failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress step goes to the NBS JS monitor before the bar is updated.
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                if (isEnable())
                    progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        });
        // Tapping the prompt retries. When offline, it shows the disconnected prompt again. When
        // online, it reloads the WebView's current URL, or the fixed url when getUrl() is still
        // null because nothing has loaded.
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("setOnPromptClickListener");
                if (!DeviceInfo.isConnection(getActionBarActivity())) {
                    promptView.showPrompt(R.string.view_disconnected, R.mipmap.ic_empty_network);
                } else {
                    promptView.showContent();
                    webView.loadUrl(webView.getUrl() != null ? webView.getUrl() : url);
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Log.d("url:" + url);
        // Cookies are synced before the first load, so that request carries them.
        WebUtils.syncCookies(getContext(), url);
        if (DeviceInfo.isConnection(getActionBarActivity())) {
            webView.loadUrl(url);
        } else {
            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
        }
    }

    @Override
    public boolean isCleanStack() {
        return true;
    }


    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        // Adds a single share item; onMenuActionSelected sends its id to shareWebPage.
        actionMenu.addMenu(R.id.menu_share_id, R.string.action_menu_shared, getAttrTypedValue(R.attr.commonShareDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        switch (item.getId()) {
            case R.id.menu_share_id:
                shareWebPage();
                break;

        }

        // The base class still receives every selection, the share item included.
        return super.onMenuActionSelected(item);
    }

    public void openLoginFragment() {
        replaceFragment(UserLoginFragment.class, "UserLoginFragment", new Bundle());
    }

    public void shareWebPage() {
        SocialSharedProvider socialSharedProvider = SocialProvider.getInstance().getSocialSharedProvider();
        // The shared link is the fixed list url, not whatever page the WebView is showing now.
        socialSharedProvider.setShareWebContent(getActivity(), getString(R.string.bullman_share_title),
                getString(R.string.bullman_share_content), url, R.mipmap.ic_share_bullman, null);
        socialSharedProvider.openSharePane(getActivity(), true, false, false, ThemeFactory.instance().getDefaultThemeType(), null, new SocialSharedProvider.OnShareListener() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onSelect(int type) {
                // Only types 8, 9, 4, 29 and 30 are handled, and any other type does nothing here.
                // Each handled branch tracks share_app_content with its own label. Type 29 also
                // copies the url to the clipboard and shows a toast, and type 30 also opens the
                // url with an ACTION_VIEW intent.
                if (isEnable()) {

                    if (type == 8) {
                        //微信好友
                        AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("\u5fae\u4fe1\u597d\u53cb", getString(R.string.bullman_share_title), url));
                    } else if (type == 9) {
                        //微信朋友圈
                        AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("\u5fae\u4fe1\u670b\u53cb\u5708", getString(R.string.bullman_share_title), url));
                    } else if (type == 4) {
                        //新浪微博
                        AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("\u65b0\u6d6a\u5fae\u535a", getString(R.string.bullman_share_title), url));
                    } else if (type == 29) {
                        //复制链接
                        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(url);
                        ToastUtils.showToast(getContext(), getString(R.string.web_copy_url));
                        AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("\u590d\u5236\u94fe\u63a5", getString(R.string.bullman_share_title), url));

                    } else if (type == 30) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("\u6d4f\u89c8\u5668\u6253\u5f00", getString(R.string.bullman_share_title), url));
                    }
                }

            }


            @Override
            public void onCancel() {
                // These result callbacks only show a toast, and only while isEnable() is true.
                if (isEnable()) {
                    showToast(R.string.stock_details_share_cancel);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_failed);
                }
            }

            @Override
            public void onComplete(int type) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_complete);
                }
            }

            @Override
            public void onNoInstall(int i) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_no_install);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Refresh is turned off before super, so the listener set in onViewCreated is not left
        // active once the view is gone.
        getCustomActionBar().enableRefresh(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers acts on every WebView in the process, so it is called only when the
            // whole app has left the foreground, not on an ordinary fragment pause.
            if (!DeviceInfo.isForegroundApplication(getContext().getPackageName(), getContext())) {
                webView.pauseTimers();
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Mirrors onPause: timers resume only while the app is in the foreground.
            if (DeviceInfo.isForegroundApplication(getContext().getPackageName(), getContext())) {
                webView.resumeTimers();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView field outlives onDestroyView and is released only here.
            webView.destroy();
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
