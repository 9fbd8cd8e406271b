/*
 * Hosts one web page in a fragment. onCreate reads the URL, title and share settings from the
 * arguments, onActivityCreated sets up the views, and initData loads the page when the device is
 * online. A WebViewClient catches special links (the "fdzq" command scheme, tel:, weixin: and PDF
 * links) and records load errors so the PromptView can replace a failed page, while a
 * WebChromeClient drives the progress bar, the title, JavaScript alerts and file uploads. An
 * upload goes through a permission check, an image-picker chooser and onActivityResult, which
 * compresses the image and passes its Uri to whichever WebView callback is pending. Pages call
 * native code through a bridge registered as "fdzq", and native code answers through
 * callJavascript.
 */
package com.lorneza.app.fragment.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.js.JsCallback;
import com.lorneza.app.js.WebJsBridge;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.WebUtils;
import com.lorneza.app.view.CommonAlertDialog;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.PromptView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.shared.SocialProvider;
import mobi.brisatia.mobile.sdk.shared.SocialSharedProvider;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.StorageUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 网页容器
 */
@NBSInstrumented
public class WebFragment extends BaseContentFragment implements JsCallback {

    private PromptView promptView;
    private ProgressBar progressBar;
    /**
     * Pending callback from the older openFileChooser path. It is set just before the picker
     * starts and set back to null once it has a value, so the page gets at most one answer.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Pending callback from onShowFileChooser. When both callbacks are set, onActivityResult
     * serves uploadCallback first and cancelFileChooser serves this one first.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    private AccountManager appHelper;
    /**
     * Request code for the gallery/camera chooser. onRequestPermissionsResult and onActivityResult
     * both use it to continue or finish an upload.
     */
    private final static int requestCodePickImage = 100;

    /**
     * The three codes below pick the branch onActivityResult takes. Each branch sends its result
     * back to the page as a JavaScript call named by a "callback" value.
     */
    private final static int requestCodeScan = 200;
    private final static int requestCodeIdcardFirst = 201;
    private final static int requestCodeIdcardSecond = 202;
    /**
     * Code passed to requestPermissions in requestPermissionsAndPickFile and checked in
     * onRequestPermissionsResult.
     */
    private final static int requestCodePermissions = 1;

    /**
     * Name of the temporary file the camera writes to through the FileProvider Uri.
     * onActivityResult reads the same file when the result carries no data Uri.
     */
    private static final String tempCameraFileName = "temp_camera.jpg";
    private Bundle arguments;
    private String webUrl;
    private String webTitle;
    private boolean webShared;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private int shareIcon;
    /**
     * Size limit in KB. A picked image larger than this is replaced by a reduced copy in
     * toCompressedUri. initData lowers it to 1000 for two fixed start URLs.
     */
    private int maxImageSizeKb = 5000;
    /**
     * Created lazily on the first denial and then reused for later denials.
     */
    private CommonBigAlertDialog grantDialog;
    /**
     * Provides the cache directory that initViews hands to the WebView cache setup.
     */
    private ConfigService configService;

    public WebFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = AccountManager.getInstance(getActivity());
        configService = (ConfigService) getAppService("ConfigService");
        // Without arguments every field keeps its default, so webUrl is null and initData shows
        // the disconnected prompt instead of loading anything.
        arguments = getArguments();
        if (arguments != null) {
            webUrl = arguments.getString("web_url");
            webTitle = arguments.getString("web_title");
            webShared = arguments.getBoolean("web_shared", false);
            shareTitle = arguments.getString("share_title");
            // Defaults to "" rather than null. shareWebPage then falls back to the default share
            // text resource.
            shareContent = arguments.getString("share_content", "");
            shareUrl = arguments.getString("share_url");
            // Defaults to 0 when the key is missing, and shareWebPage treats any value of 0 or
            // less as "use the default logo".
            shareIcon = arguments.getInt("share_icon");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view;

        // If inflating the layout throws, the method returns a null view and closes the screen 500
        // ms later. It finishes the host activity unless that is MainActivity, where it pops this
        // fragment instead.
        try {
            view = inflater.inflate(R.layout.fragment_web, container, false);
        } catch (Exception e) {
            Log.e(TAG, "inflate_xml_error",e);
            view = null;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(getActivity() instanceof MainActivity)) {
                                getActivity().finish();
                            } else {
                                popBackStack();
                            }
                        }
                    });

                }
            }, 500);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null view means inflation failed, so setup is skipped. The order matters: findViews
        // fills the fields initViews configures, and initData loads into the configured WebView.
        if (getView() != null) {
            findViews(getView());
            initViews(savedInstanceState);
            initData(savedInstanceState);
        }
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        webView = (WebView) view.findViewById(R.id.webView);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(webTitle)) {
            setTitle(webTitle);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(getThemeAttrColor(R.attr.commonBackground));
        WebUtils.configureSettings(webView);
        WebUtils.configureCache(webView, configService.getCacheDir().getAbsolutePath());
        // Existing interfaces are removed before the bridge is added under "fdzq", the same name
        // shouldOverrideUrlLoading treats as a command scheme.
        WebUtils.removeJavascriptInterfaces(webView);
        webView.addJavascriptInterface(new WebJsBridge(this), "fdzq");
        webView.setWebViewClient(new WebViewClient() {
            Hashtable<String, Long> pageTimes = new Hashtable<>();
            // errorCode, errorDesc and pageFailed hold the state of the current load.
            // onPageStarted resets them, onReceivedError sets them, and onPageFinished reads them
            // to choose between the page and a prompt.
            int errorCode = 0;
            String errorDesc;
            boolean pageFailed = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the fragment is not enabled, nothing is intercepted and the default
                // handling decides.
                if (isEnable()) {
                    progressBar.setProgress(0);
                    Log.d(TAG, "shouldOverrideUrlLoading " + url);
                    // Favicon requests are swallowed: returning true stops the WebView from
                    // loading them.
                    if (url != null && url.toLowerCase().contains("favicon.ico")) {
                        return true;
                    }
                    // A link ending in ".pdf" is reloaded through the URL built by
                    // UrlConfig.getPdfViewerUrl. URLs that already contain the viewer path are
                    // left alone, so they load normally and are not rewritten again.
                    if (url != null && url.toLowerCase().endsWith(".pdf") && !url.contains("pdf/web/viewer.html?file=")) {
                        Log.d(TAG, "toPdfViewerUrl=" + UrlConfig.getPdfViewerUrl(url));
                        view.loadUrl(UrlConfig.getPdfViewerUrl(url));
                        return true;
                    }
                    // For this one host the background is forced to white. The load itself is not
                    // intercepted and goes on below.
                    if (url != null && url.toLowerCase().contains("www.sec.gov")) {
                        webView.setBackgroundColor(Color.WHITE);
                    }
                    // URLs with the command scheme are never loaded. Only the "user/login" command
                    // acts, passing its "callback" query value to redirectToLogin; other commands
                    // and a null host are dropped without notice.
                    if ("fdzq".equals(WebUtils.getScheme(url))) {
                        String commandName = WebUtils.getHost(url);
                        if (commandName != null) {
                            HashMap<String, String> commandParams = WebUtils.parseQueryParams(url);
                            Log.d(TAG, "parser commandParams  " + commandParams);
                            if ("user/login".equals(commandName)) {
                                redirectToLogin(commandParams.get("callback"));
                            }
                        }
                        return true;
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. A device without a dialer just logs the failure.
                    if (url != null && url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException android.intent.action.DIAL", e);
                        }
                        return true;
                    }
                    // Any weixin: URL only launches that app's launcher screen through openWeChat.
                    // The rest of the URL is not used.
                    if (url != null && url.startsWith("weixin:")) {
                        openWeChat();
                        return true;
                    }
                    Log.d(TAG, "do nothing  " + url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted url=" + url);
                // Resetting here stops an error from an earlier load from marking the next page as
                // failed.
                errorCode = 0;
                errorDesc = "";
                pageFailed = false;

                if (isEnable()) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    promptView.showContent();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished " + pageFailed + ",error= ,code = " + errorCode + errorDesc + ",url=" + url);
                if (isEnable()) {
                    progressBar.setVisibility(View.GONE);
                    // After a failed load the WebView is hidden. Code -1 or a description
                    // containing "unknown" shows the disconnected graphic, and any other error
                    // shows its description as text. The WebView stays hidden until the prompt's
                    // retry listener shows it again.
                    if (pageFailed) {
                        webView.setVisibility(View.GONE);
                        if (errorCode == -1 || errorDesc.contains("unknown")) {
                            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
                        } else {
                            promptView.showPrompt(errorDesc);
                        }
                    } else {
                        promptView.showContent();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                super.onReceivedError(view, errorCode, description, url);
                // This four-argument callback records the failure. onPageFinished then acts on it,
                // because that callback always runs after a load ends.
                pageFailed = true;
                errorDesc = description;
                this.errorCode = errorCode;
                Log.d(TAG, "errorCode=" + errorCode + ",description=" + description + ",url=" + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The instrumentation hook gets every progress value before the bar is updated.
                NBSWebChromeClient.initJSMonitor(view, newProgress);
                if (isEnable()) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (isEnable()) {
                    // The page's own title is used only when no web_title argument was given, so
                    // an explicit title always takes priority.
                    if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(webTitle)) {
                        setTitle(title);
                    }
                }
            }

            // 旧版 WebView 调用的文件选择回调（隐藏方法）
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The one-argument form forwards with an empty accept type. All three
                // openFileChooser forms ignore acceptType and capture and open the same picker.
                // Unlike onShowFileChooser, they start it without a permission check.
                if (isEnable()) {
                    this.openFileChooser(valueCallback, "");
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (isEnable()) {
                    uploadCallback = valueCallback;
                    startActivityForResult(createImagePickerIntent(), requestCodePickImage);
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (isEnable()) {
                    uploadCallback = valueCallback;
                    startActivityForResult(createImagePickerIntent(), requestCodePickImage);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The newer path stores its Uri[] callback and checks permissions before the
                // picker opens. The answer later comes through onActivityResult or
                // cancelFileChooser.
                if (isEnable()) {
                    WebFragment.this.filePathCallback = filePathCallback;
                    requestPermissionsAndPickFile();
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts appear in the app's own dialog instead of the WebView default. The dialog
                // cannot be dismissed by back or by an outside touch, so the JsResult is settled
                // only by cancel or confirm.
                if (!isEnable()) {
                    return true;
                }
                CommonAlertDialog alertDialog = CommonAlertDialog.creatDialog(getActivity());
                alertDialog.setTitle(R.string.common_dialog_title);
                alertDialog.setMessage(message);
                alertDialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                    }
                });
                alertDialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                return true;
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                // Retry on the prompt: while offline it shows the disconnected prompt again.
                // Otherwise it shows the content, makes the WebView visible (onPageFinished may
                // have hidden it) and reloads the current URL, or webUrl if nothing has loaded
                // yet.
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
            }
        });
        // The close button finishes a DynamicActivity and pops the fragment in any other host.
        // This is not the same test as the inflate-failure path in onCreateView, which checks for
        // MainActivity.
        getCustomActionBar().setLeftMenu(R.id.menu_close_id, R.string.action_menu_close,getAttrTypedValue(R.attr.commonCloseDrawable).resourceId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof DynamicActivity) {
                    getActivity().finish();
                } else {
                    popBackStack();
                }
            }
        });
    }

    /**
     * Only missing permissions are requested. Storage and camera are both needed because the
     * chooser includes camera apps that write to the temp file. If both are already granted, the
     * picker opens at once; otherwise onRequestPermissionsResult continues the flow.
     */
    private void requestPermissionsAndPickFile() {
        List<String> permissionsRequestList = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            permissionsRequestList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionChecker.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            permissionsRequestList.add(android.Manifest.permission.CAMERA);
        }
        if (!permissionsRequestList.isEmpty()) {
            String[] permissions = new String[permissionsRequestList.size()];
            permissionsRequestList.toArray(permissions);
            requestPermissions(permissions, requestCodePermissions);
        } else {
            startActivityForResult(createImagePickerIntent(), requestCodePickImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCodePermissions == requestCode) {
            // Empty arrays, as happens when the request is interrupted, count as a denial. The
            // dialog also cancels the pending chooser, so the page is not left waiting.
            if (grantResults.length == 0 || permissions.length == 0) {
                showPermissionDeniedDialog();
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // 0 is PERMISSION_GRANTED. For example, {storage, camera} with results {0, -1}
                // stops at index 1 and shows the denial dialog, and the picker does not open.
                if (grantResults[i] != 0) {
                    showPermissionDeniedDialog();
                    return;
                }
            }
            startActivityForResult(createImagePickerIntent(), requestCodePickImage);
        }
    }

    /**
     * Settles the pending upload with "nothing chosen", so the WebView can open another chooser
     * later. The newer callback gets an empty array and the older one gets null. Only one callback
     * is answered, checked in that order.
     */
    private void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{});
            filePathCallback = null;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
    }

    private void showPermissionDeniedDialog() {
        // Cancelling before showing the dialog means the page gets its answer even if the user
        // never opens the settings screen.
        cancelFileChooser();
        if (grantDialog == null) {
            grantDialog = CommonBigAlertDialog.creatDialog(getContext());
            grantDialog.setTitle(R.string.dialog_tips_title);
            grantDialog.setMessage(R.string.app_grand_not);
            grantDialog.setRightButtonInfo(getString(R.string.grand_app), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        // Opens this app's details page in system settings, where the user can
                        // grant the permissions by hand. A device without that screen shows a
                        // toast.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException", e);
                        showToast(R.string.common_activity_not_found);
                    }
                }
            });
        }
        grantDialog.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Log.d("url:" + webUrl);
        // Cookies are synced for the URL before it loads, so the first request already carries
        // them.
        WebUtils.syncCookies(getContext(), webUrl);
        // An empty URL or a missing connection shows the disconnected prompt without loading
        // anything. A later load happens only through the prompt's retry listener.
        if (!TextUtils.isEmpty(webUrl) && DeviceInfo.isConnection(getActionBarActivity())) {
            webView.loadUrl(webUrl);
        } else {
            promptView.showPrompt(R.string.view_disconnected, getAttrTypedValue(R.attr.emptyNetworkDrawable).resourceId);
        }
        // The match is on the exact string, trailing slash included. For these two start URLs the
        // limit drops from 5000 KB to 1000 KB.
        if ("https://dev-open.example/".equals(webUrl) || "http://open.example/".equals(webUrl)) {
            maxImageSizeKb = 1000;
        }
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        // The share item (id 1) is added only when a title was passed, web_shared is true and the
        // title does not contain the report-tab string. A null title means no item.
        if (webTitle != null && !webTitle.contains(getResources().getString(R.string.news_tab_report)) && webShared) {
            actionMenu.addMenu(1, R.string.action_menu_shared, getAttrTypedValue(R.attr.commonShareDrawable).resourceId, 1);
        }
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        // Id 1 opens the share pane. Every selection still returns the base class result.
        switch (item.getId()) {
            case 1:
                if (isEnable())
                    shareWebPage();
                break;
            default:
                break;
        }
        return super.onMenuActionSelected(item);
    }

    /**
     * Shares straight to one channel with no pane. The parameters hide the fields of the same
     * names, so empty values fall back to the page's title, the page's URL and the default text.
     * The page learns the outcome through onShareResult: "0" on completion and "1" on cancel,
     * error or a missing app.
     */
    public void shareLinkTo(final String channel, final String shareTitle, final String shareContent, final String shareUrl, String shareImgUrl) {
        Log.d("link", "link:" + shareUrl);
        SocialSharedProvider provider = SocialProvider.getInstance().getSocialSharedProvider();
        provider.setShareWebContent(getActivity(), TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareContent) ? getString(R.string.adviser_article_share_content) : shareContent, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl, R.mipmap.ic_share_logo_sequare, shareImgUrl);
        provider.shareTo(getActivity(), channel, true, false, false, ThemeFactory.instance().getDefaultThemeType(), new SocialSharedProvider.OnShareListener() {
            @Override
            public void onStart(int type) {
                Log.d("sendShare", "start");
            }

            @Override
            public void onSelect(int type) {
                Log.d("sendShare", "onSelect" + type);
                if (!isEnable())
                    return;
                // The type codes map to channels: 8, 9 and 4 are tracked under fixed channel
                // labels, 29 copies the URL to the clipboard, and 30 opens it in an external
                // browser. Other codes are not tracked. shareWebPage uses the same mapping.
                if (type == 8) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("微信好友", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 9) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("微信朋友圈", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 4) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("新浪微博", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 29) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the share URL, or the URL now loaded when none was given, matching
                    // the URL the share content uses.
                    cmb.setText(TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl);
                    ToastUtils.showSuccessToast(getContext(), getString(R.string.web_copy_url));
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("复制链接", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 30) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                    startActivity(intent);
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("浏览器打开", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                }
            }

            @Override
            public void onCancel() {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_cancel);
                    callJavascript("onShareResult", "1");
                }
                Log.d("sendShare", "onCancel");
            }

            @Override
            public void onError(int type, String errorMsg) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_failed);
                    callJavascript("onShareResult", "1");
                }
                Log.d("sendShare", "onError");
            }

            @Override
            public void onComplete(int type) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_complete);
                    callJavascript("onShareResult", "0");
                }
                Log.d("sendShare", "onComplete");
            }

            @Override
            public void onNoInstall(int type) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_no_install);
                    callJavascript("onShareResult", "1");
                }
                Log.d("sendShare", "onNoInstall");
            }
        });
    }

    /**
     * Opens the share pane using the values stored from the arguments and no image URL. The icon
     * comes from share_icon when it is positive. Unlike shareLinkTo, this listener only shows
     * toasts and does not report the outcome to the page.
     */
    public void shareWebPage() {
        SocialSharedProvider provider = SocialProvider.getInstance().getSocialSharedProvider();
        provider.setShareWebContent(getActivity(), TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareContent) ? getString(R.string.adviser_article_share_content) : shareContent, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl, shareIcon > 0 ? shareIcon : R.mipmap.ic_share_logo_sequare, null);
        provider.openSharePane(getActivity(), true, false, false, ThemeFactory.instance().getDefaultThemeType(), null, new SocialSharedProvider.OnShareListener() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onSelect(int type) {
                if (!isEnable()) return;
                if (type == 8) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("微信好友", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 9) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("微信朋友圈", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 4) {
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("新浪微博", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 29) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl);
                    ToastUtils.showSuccessToast(getContext(), getString(R.string.web_copy_url));
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("复制链接", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                } else if (type == 30) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens the share URL, or the current URL when none was given, in whatever app
                    // handles ACTION_VIEW for it.
                    String shareStr = TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl;
                    intent.setData(Uri.parse(shareStr));
                    startActivity(intent);
                    AnalyticsProvider.getInstance().track2("share_app_content", EventConstants.shareAppContent("浏览器打开", TextUtils.isEmpty(shareTitle) ? webView.getTitle() : shareTitle, TextUtils.isEmpty(shareUrl) ? webView.getUrl() : shareUrl));
                }
            }

            @Override
            public void onCancel() {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_cancel);
                }
            }

            @Override
            public void onError(int type, String errorMsg) {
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
            public void onNoInstall(int type) {
                if (isEnable()) {
                    showToast(R.string.stock_details_share_no_install);
                }
            }
        });
    }

    public void executeJavascript(String script) {
        // On API 19 and above the script is evaluated and its result ignored. Below that the
        // string is passed to loadUrl, so it runs only if it is a "javascript:" URL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

    private void openWeChat() {
        try {
            Intent intent = new Intent();
            // Launches the component named here directly, so the intent reaches only that app.
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task. Request code 0 matches no branch
            // in onActivityResult, so any result is ignored.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException", e);
            showToast(R.string.common_activity_not_found);
        }
    }

    public Intent createImagePickerIntent() {
        Intent picImageIntent = null;
        ArrayList<Intent> intents = new ArrayList<>();
        // 系统图库
        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 系统相机
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera intent writes the full photo to the temp file through a FileProvider Uri
        // whose authority is the package name plus ".fileprovider". onActivityResult reads that
        // file when no data Uri comes back.
        takeIntent.putExtra("return-data", true);
        String auth = getContext().getPackageName() + ".fileprovider";
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), auth, GalleryUtils.getTempFile(getActivity(), tempCameraFileName)));

        // 收集所有系统图库
        List<Intent> galleryIntents = collectResolvedIntents(getActivity(), intents, picIntent);
        // 收集所有系统相机
        List<Intent> chooserIntents = collectResolvedIntents(getActivity(), galleryIntents, takeIntent);
        // The last intent collected (a camera app if any exist) becomes the chooser's main target,
        // and the rest become initial intents. For example, gallery apps g1 and g2 plus camera app
        // c1 give a chooser for c1 with g1 and g2 added. The method returns null when no app
        // resolves either intent.
        if (chooserIntents.size() > 0) {
            picImageIntent = Intent.createChooser(chooserIntents.remove(chooserIntents.size() - 1), "选择");
            picImageIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents.toArray(new Parcelable[]{}));
        }
        return picImageIntent;
    }

    /**
     * 收集能处理该意图的所有应用的意图
     */
    private List<Intent> collectResolvedIntents(Context context, List<Intent> intents, Intent original) {
        // Adds one copy of the intent per resolving app, each pinned to that app's package, and
        // returns the same list it was given. Because of this, galleryIntents and chooserIntents
        // in createImagePickerIntent are a single list that both calls add to.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(original, 0);
        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent intent = new Intent(original);
            intent.setPackage(packageName);
            intents.add(intent);
        }
        return intents;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择了图库或者拍照
        if (requestCode == requestCodePickImage) {
            // A data Uri means the gallery returned a picture, and its file path is resolved and
            // compressed. No data Uri is read as a camera result, so the temp file is compressed
            // instead.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                // 压缩资源
                if (data != null && data.getData() != null) {
                    String path = GalleryUtils.getImagePath(getActivity(), data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        uri = toCompressedUri(path);
                    }
                } else if (!TextUtils.isEmpty(GalleryUtils.getTempFile(getActivity(), tempCameraFileName).getAbsoluteFile().getPath())) {
                    uri = toCompressedUri(GalleryUtils.getTempFile(getActivity(), tempCameraFileName).getAbsoluteFile().getPath());
                }
                // Once an image Uri exists, the media scanner is told about it and the Uri goes to
                // the pending callback, older form first. A null Uri cancels the chooser, so the
                // page still gets an answer.
                Log.e(TAG, "image upload " + uploadCallback + "/uri=" + uri);
                // 通知媒体库更新图片
                if (uri != null) {
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(uri);
                        uploadCallback = null;
                    } else if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{uri});
                        filePathCallback = null;
                    }
                } else {
                    cancelFileChooser();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled picker also answers the page with an empty result, which lets the
                // WebView open another chooser.
                cancelFileChooser();
            }
        } else if (requestCode == requestCodeScan) {
            // The "result" extra must be JSON with a "callback" field. That page function is then
            // called with the whole result string as one single-quoted argument, and any parse
            // failure is swallowed.
            if (data != null) {
                try {
                    String result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                        String cb = jsonObject.getString("callback");
                        webView.loadUrl("javascript:" + cb + "('" + result + "')");
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        } else if (requestCode == requestCodeIdcardFirst || requestCode == requestCodeIdcardSecond) {
            // Both ID card codes share one handler. Results without data are ignored.
            if (data != null) {
                handleIdCardResult(data);
            }
        }

    }

    /**
     * Sends the image bytes to the page as {"idcardImg": "<Base64 without line breaks>"}, passed
     * to the JavaScript function named by the "callback" extra. Any exception, such as a missing
     * image, is swallowed and the page gets no call.
     */
    private void handleIdCardResult(Intent data) {
        try {
            byte[] idcardImg = data.getByteArrayExtra("idcardImg");
            String cb = data.getStringExtra("callback");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("idcardImg", Base64.encodeToString(idcardImg, Base64.NO_WRAP));

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(cb).append("('").append(jsonObject.toString()).append("')");
            webView.loadUrl(sb.toString());
        } catch (Exception e) {
            //do nothing
        }
    }

    private Uri toCompressedUri(String path) {
        Uri uri = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                // The size is in whole KB by integer division. For example, 6,000,000 bytes is
                // 5859 KB, which is over 5000, so a reduced copy with the same file name is
                // written to the external cache directory. decodeFileRotated gets a budget of 5000
                // × 1024 = 5,120,000 bytes.
                if ((file.length() / 1024) > maxImageSizeKb) {
                    String absolutePath = StorageUtils.getExternalCacheDir(getActivity()).getAbsolutePath();
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    file = new File(absolutePath + File.separator + fileName);
                    // A cached file with that name is reused as it is, without decoding again.
                    if (!file.exists()) {
                        Bitmap bitmap = GalleryUtils.decodeFileRotated(path, (maxImageSizeKb * 1024));
                        if (bitmap != null) {
                            GalleryUtils.saveImage(absolutePath, fileName, bitmap);
                        }
                    }
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }
            // If the file does not exist, the Uri still points at the original path. Only an
            // exception makes this method return null, which makes onActivityResult cancel the
            // upload.
            if (uri == null) {
                uri = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompressImageUri ", e);
        }
        return uri;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            if (!DeviceInfo.isForegroundApplication(getContext().getPackageName(), getContext())) {
                // pauseTimers affects every WebView in the process, so timers pause only when the
                // whole app is in the background, not when another in-app screen covers this one.
                webView.pauseTimers();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Mirrors onPause: timers resume only when the app is in the foreground.
            if (DeviceInfo.isForegroundApplication(getContext().getPackageName(), getContext())) {
                webView.resumeTimers();
            }
        }
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "on destroy view");
        // Removes the close button that initViews put on the shared action bar.
        getCustomActionBar().clearLeftMenu();
        if (webView != null) {
            // Loads a blank page and clears history first, then detaches the WebView from its
            // parent, because a WebView must be out of the view hierarchy before destroy. Setting
            // the field to null lets onPause, onResume and the back handlers skip it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // Back first steps through the WebView's history. With no history left, a
            // DynamicActivity host is finished, and any other host falls to the base class.
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() > 0 && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                if (getActivity() instanceof DynamicActivity) {
                    getActivity().finish();
                    return true;
                }
            }
        }
        return super.onBackPressed();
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

    @Override
    public boolean onSupportNavigateUp() {
        if (webView != null) {
            // Up navigation follows the same rules as onBackPressed: WebView history first, then
            // finishing a DynamicActivity, then the base class.
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() > 0 && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                if (getActivity() instanceof DynamicActivity) {
                    getActivity().finish();
                    return true;
                }
            }
        }
        return super.onSupportNavigateUp();
    }

    private void redirectToLogin(String cb) {
        // Swaps in the login fragment, then hands the callback string to executeJavascript on this
        // WebView straight away.
        replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
        executeJavascript(cb);
    }

    /**
     * Returns the title passed in the arguments, not the page's title, so it is null when only the
     * page set a title.
     */
    @Override
    public CharSequence getTitle() {
        return webTitle;
    }

    /**
     * Returns the URL this fragment was opened with, not the URL now loaded.
     */
    public String getUrl() {
        return webUrl;
    }

    public void loadUrl(final String url) {
        // WebView methods must run on the UI thread, so the load is posted there, which lets this
        // be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

    }

    /**
     * Builds a call with the json string wrapped in single quotes. For example, ("onShareResult",
     * "0") becomes onShareResult('0'). Below API 19 it adds the "javascript:" prefix and runs
     * through loadUrl. The call is posted to the UI thread, just like loadUrl.
     */
    @Override
    public void callJavascript(@NotNull final String functionName, @NotNull final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    String script = functionName + "('" + json + "')";
                    Log.d("WebLoadScript", script);
                    webView.evaluateJavascript(script, null);
                } else {
                    String script = "javascript:" + functionName + "('" + json + "')";
                    webView.loadUrl(script);
                }
            }
        });

    }
}
