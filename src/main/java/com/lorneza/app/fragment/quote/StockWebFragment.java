/*
 * Hosts a web page in a WebView inside a fragment. onCreate reads the URL and titles from the
 * arguments, onCreateView inflates the layout through the analytics advice, and onActivityCreated
 * binds the views, configures the WebView and starts the first load. While a page loads, the
 * WebViewClient records errors; when the page finishes, those errors decide whether the prompt
 * view shows the page, the error text or a no-network state, and tapping the prompt retries. Links
 * that match the detail, module, report, announcement or PDF viewer patterns open in a new
 * DynamicActivity, and for one tab a JavaScript bridge lets the page swap the root fragment to
 * stock details.
 */
package com.lorneza.app.fragment.quote;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.WebUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.PromptView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.DeviceInfo;

public class StockWebFragment extends BaseContentFragment {
    /**
     * Join point descriptions, built once by the static initializer and passed to Factory.makeJP
     * on every onCreateView call and every long click.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart;
    private static JoinPoint.StaticPart onLongClickStaticPart;
    private AccountManager appSession;
    /**
     * Set from the arguments in onCreate and null when there are none; title decides whether the
     * JavaScript bridge is added, and webTitle prefixes the title of opened detail pages.
     */
    private String webUrl, webTitle, title;
    private WebView webView;
    private ProgressBar progressBar;
    private Bundle arguments;
    private PromptView promptView;
    private ConfigService configService;
    private LinearLayout rootView;

    static {
        // Runs at class load, so both static parts exist before any instance can call
        // onCreateView.
        initStaticParts();
    }

    // AspectJ join point metadata used by the analytics advice
    private static void initStaticParts() {
        // The signature strings give the modifiers, name, declaring type, parameter types and
        // names, exceptions and return type; the modifier string 1 is the public bit of
        // java.lang.reflect.Modifier.
        Factory factory = new Factory("StockWebFragment.java", StockWebFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockWebFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 67);
        // The declaring type is StockWebFragment$1, the first anonymous class in this file, which
        // is the long-click listener set in initViews.
        onLongClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onLongClick", "com.lorneza.app.fragment.quote.StockWebFragment$1",
                "android.view.View", "v", "", "boolean"), 107);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSession = AccountManager.getInstance(getActivity());
        configService = (ConfigService) getAppService("ConfigService");
        // These fields must be set before onActivityCreated, because initViews and initData read
        // title, webUrl and configService.
        arguments = getArguments();
        if (arguments != null) {
            webUrl = arguments.getString("web_url");
            webTitle = arguments.getString("web_title");
            title = arguments.getString("title", null);
        }
    }

    /**
     * StockWebFragmentCreateViewClosure.run calls this when the advice proceeds. The base
     * onCreateView is still invoked but its return value is dropped, and fragment_web is inflated
     * unattached (false) so that the fragment manager adds it to container.
     */
    static final View proceedOnCreateView(StockWebFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.superOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Builds the join point for this call and packs the arguments in the order that
            // StockWebFragmentCreateViewClosure.run reads them. The View returned is whatever the
            // advice returns, so the layout reaches the framework only if the advice proceeds
            // through the closure.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(
                    new StockWebFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the original Throwable unwrapped, checked or not; it never
            // returns, so the throw keyword only gives the method a terminating statement.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view that onCreateView returned; findViews must run first because
        // initViews and initData use the fields it fills.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        promptView = (PromptView) view.findViewById(R.id.promptView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled,AddJavascriptInterface")
    protected void initViews(Bundle savedInstanceState) {
        // Keeps child views, the WebView included, from taking focus, as do the WebView's own
        // setFocusable calls below.
        rootView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Network images stay blocked until onPageFinished lifts the block for the loaded page.
        webView.getSettings().setBlockNetworkImage(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebUtils.configureSettings(webView);
        WebUtils.configureCache(webView, configService.getCacheDir().getAbsolutePath());
        WebUtils.removeJavascriptInterfaces(webView);
        // The bridge is exposed to page script as fdzq only when the title argument equals the
        // stock_tab_base string; a null title never matches.
        if (TextUtils.equals(title, getString(R.string.stock_tab_base))) {
            webView.addJavascriptInterface(new StockDetailJsBridge(), "fdzq");
        }
        webView.setBackgroundColor(getThemeAttrColor(R.attr.commonBackground));
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Analytics is notified first; returning true then consumes the long click, so the
                // WebView gets no default long-press handling.
                try {
                    JoinPoint joinPoint = Factory.makeJP(onLongClickStaticPart, this, this, v);
                    ViewOnClickListenerAspectj.aspectOf().onViewLongClickAOP(joinPoint);
                    return true;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Per-load error state: reset in onPageStarted, set by onReceivedError and read in
            // onPageFinished.
            int errorCode;
            boolean hasError;
            String errorMessage;
            long pageStartTime;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While isEnable() is false, every URL gets default handling and the favicon and
                // redirect checks are skipped.
                if (!isEnable()) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url != null && url.toLowerCase().contains("favicon.ico")) {
                    return true;
                } else if (url != null && (url.contains(".lorneza.com/detail.html?")
                        || url.contains(".lorneza.com/app-h5/module")
                        || url.contains(".lorneza.com/report-detail.html?")
                        || url.contains("/stockweb/stock/announcement/detail?")
                        || url.contains("/pdf/web/viewer.html?"))) {
                    // A matching link opens in a new DynamicActivity that hosts WebFragment, with
                    // the URL passed for both loading and sharing; returning true stops this
                    // WebView from navigating.
                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", url);
                    // Module pages get no web_title; other pages get webTitle plus the news_detail
                    // string, so a null webTitle gives just news_detail.
                    if (!url.contains(".lorneza.com/app-h5/module")) {
                        bundle.putString("web_title", (webTitle != null ? webTitle : "") + getString(R.string.news_detail));
                    }
                    bundle.putBoolean("web_shared", true);
                    bundle.putString("share_url", url);
                    intent.putExtra("class", WebFragment.class.getName());
                    intent.putExtra("args", bundle);
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The error fields are cleared for each load, so a failure on a previous page
                // cannot make this one show a prompt.
                pageStartTime = System.currentTimeMillis();
                Log.d(TAG, "onPageStarted ");
                errorCode = 0;
                errorMessage = "";
                hasError = false;
                if (isEnable())
                    promptView.showContent();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Elapsed milliseconds since onPageStarted, used only in the log line.
                long idle = System.currentTimeMillis() - pageStartTime;
                Log.d(TAG, "onPageFinished idle=" + idle + "ms," + hasError + " ,code = " + errorCode + ",error=" + errorMessage + ",url=" + url);
                if (isEnable()) {
                    webView.getSettings().setBlockNetworkImage(false);
                    progressBar.setVisibility(View.GONE);
                    if (hasError) {
                        // The WebView is hidden on error; the prompt click listener makes it
                        // visible again before retrying.
                        webView.setVisibility(View.GONE);
                        // Error code -1 (WebViewClient.ERROR_UNKNOWN), or a description containing
                        // unknown, falls back to the generic disconnected prompt; any other code,
                        // for example -2, shows the WebView's own description text.
                        if (errorCode != -1 && !errorMessage.contains("unknown")) {
                            promptView.showPrompt(errorMessage);
                        } else {
                            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
                        }
                    } else {
                        promptView.showContent();
                    }

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the prompt is chosen later in onPageFinished.
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                errorMessage = description;
                this.errorCode = errorCode;
                Log.e("onReceivedError", failingUrl + "  errorCode = " + errorCode + ",description=" + description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the default JavaScript alert with the app dialog. result.confirm runs
                // from the button and from cancel, so the blocked alert() call in page script
                // returns either way, and returning true tells the WebView the alert is handled.
                final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
                dialog.setMessage(message);
                dialog.setRightButtonInfo(getString(R.string.common_dialog_known),
                        new CommonBigAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                result.confirm();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only calls super; the page title is not used here.
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress update goes to the monitoring library's JS monitor and, while
                // isEnable() is true, to the progress bar.
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                if (isEnable()) {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                // Retry handler: when offline it shows the disconnected prompt again; when online
                // it unhides the WebView and reloads the current URL, or webUrl if nothing has
                // loaded yet.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Log.d("setOnPromptClickListener");
                if (!DeviceInfo.isConnection(getActionBarActivity())) {
                    promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
                } else {
                    promptView.showContent();
                    if (!webView.isShown()) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    webView.loadUrl(webView.getUrl() != null ? webView.getUrl() : webUrl);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private class StockDetailJsBridge {
        @JavascriptInterface
        public void stock_detail(String json) {
            JsonObject object = null;
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                object = element.getAsJsonObject();
            } catch (Exception e) {
                Log.e("JSToStockDetail", "data error: " + e);
            }
            final Bundle stockBundle = new Bundle();
            if (object != null) {
                String name = "";
                String exchange = "";
                String symbol = "";
                String market = "";
                // A missing or JSON-null field stays an empty string.
                if (object.has("name") && !object.get("name").isJsonNull()) {
                    name = object.get("name").getAsString();
                }
                if (object.has("exchange") && !object.get("exchange").isJsonNull()) {
                    exchange = object.get("exchange").getAsString();
                }
                if (object.has("symbol") && !object.get("symbol").isJsonNull()) {
                    symbol = object.get("symbol").getAsString();
                }
                if (object.has("market") && !object.get("market").isJsonNull()) {
                    market = object.get("market").getAsString();
                }

                // All four fields must be non-empty, while ei is optional. For example, {name:N,
                // exchange:E, symbol:S, market:M} builds Stock(N, S, M) with exchange E, and a
                // missing symbol makes the call a no-op.
                if (!TextUtils.isEmpty(name)
                        && !TextUtils.isEmpty(exchange)
                        && !TextUtils.isEmpty(symbol)
                        && !TextUtils.isEmpty(market)) {
                    Stock stock = new Stock(name, symbol, market);
                    stock.setExchange(exchange);
                    if (object.has("ei") && !object.get("ei").isJsonNull())
                        stock.setEi(object.get("ei").getAsString());
                    stockBundle.putParcelable("stock", stock);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The outermost parent fragment performs the replacement; if it is not
                            // a BaseContentFragment, nothing is shown.
                            Fragment fragment = getRootFragment(StockWebFragment.this);
                            if (fragment instanceof BaseContentFragment) {
                                ((BaseContentFragment) fragment).replaceFragment(StockDetailsFragment.class,
                                        "StockDetailsFragment",
                                        stockBundle);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Log.d("url:" + webUrl + " ,!ishidden = " + !isHidden());
        // Cookies are synced for webUrl before the first load; when offline, the disconnected
        // prompt is shown instead and a later prompt click retries.
        WebUtils.syncCookies(getContext(), webUrl);
        if (DeviceInfo.isConnection(getActionBarActivity())) {
            webView.loadUrl(webUrl);
        } else {
            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
        }
    }

    @Override
    public void onDestroyView() {
        // webView is null if findViews never ran; otherwise it is destroyed together with the
        // fragment's view.
        if (webView != null)
            webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Walks getParentFragment until no parent is left and returns the topmost ancestor, or the
     * fragment itself when it has no parent.
     */
    private Fragment getRootFragment(Fragment fragment) {
        if (fragment.getParentFragment() != null)
            return getRootFragment(fragment.getParentFragment());
        else
            return fragment;
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as is without
     * being declared; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static proceedOnCreateView access to BaseContentFragment.onCreateView, which a
     * static method cannot call through super.
     */
    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
