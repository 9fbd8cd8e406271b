/*
 * Sets up WebView settings, cache paths and the JavaScript bridge surface, and reports or deletes
 * the WebView's on-disk data under the app's data and cache directories. Cookie helpers write app
 * session values and OkHttp cookies into the shared CookieManager and can clear them. Small
 * parsers pull query parameters, host text and scheme out of URL strings. The class keeps no state
 * of its own, and the private constructor prevents instances.
 */
package com.lorneza.app.util;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.FileUtils;
import mobi.brisatia.mobile.utils.UrlUtils;

import okhttp3.Cookie;

/**
 * WebView相关工具
 * 
 */
public class WebUtils {
	private static final String TAG = "WebUtils";

	private WebUtils() {

	}

	/**
	 * 配置WebSettings
	 *
	 * @param webView
	 *            WebView
	 */
	public static void configureSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		// Pins page text at 100% so the system font scale does not resize web content.
		settings.setTextZoom(100);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		// 调整page到全屏
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSavePassword(false);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This is a static, process-wide switch, so it applies to every WebView in the app,
			// not only this one.
			WebView.setWebContentsDebuggingEnabled(false);
		}
		// 处理混合内容
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// UA增加应用标识字段
		settings.setUserAgentString(settings.getUserAgentString()+" brokerapp");
	}


	/**
	 * 移除Java脚本接口
	 * @param webView
	 *            WebView
	 */
	public static void removeJavascriptInterfaces(WebView webView) {
		// Detaches whatever objects are registered under these three fixed names, so page script
		// can no longer call them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("accessibility");
	}

	/**
	 * 配置webview缓存策略
	 *
	 * @param webView
	 *            WebView
	 * @param cacheDir
	 *            String
	 */
	public static void configureCache(WebView webView, String cacheDir) {
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Database and app cache share one directory; the app cache is capped at 50 * 1024 * 1024
		// = 52,428,800 bytes.
		webView.getSettings().setDatabasePath(cacheDir);
		webView.getSettings().setAppCachePath(cacheDir);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
	}

	/**
	 * 获取webcache大小
	 */
	public static long getWebCacheSize(Context context) {
		long cacheSize=0;
		try {
			// Sums the app_webview folder under the app data directory and the Chromium WebView
			// folder in the cache directory; any exception leaves the result at 0.
			cacheSize = FileUtils.getFolderSize(new File(findWebViewDir(context.getFilesDir().getParent())))
					+FileUtils.getFolderSize(new File(context.getCacheDir(), "org.chromium.android_webview"));
		} catch (Exception e) {}
		return cacheSize;
	}

	public static void clearWebCache(final Context context) {
		try {
			final String dataDir=findWebViewDir(context.getFilesDir().getParent());
			// On the main thread the deletion runs on a new thread and this method returns before
			// it finishes; off the main thread it runs on the calling thread. dataDir is resolved
			// first in both cases.
			if(Looper.myLooper()==Looper.getMainLooper()){
				new Thread(new Runnable(){
					@Override
					public void run() {
						FileUtils.delAllFile(new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath());
						FileUtils.delAllFile(dataDir);
					}
				}).start();
			}else{
				FileUtils.delAllFile(new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath());
				FileUtils.delAllFile(dataDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String findWebViewDir(String path ){
		String ret="";
		Log.e("file","file name:"+path);
		// listFiles returns null when the path is not a readable directory, and the loop then
		// throws; both callers catch it.
		File[] files=new File(path).listFiles();
		for (File file : files) {
			if(TextUtils.equals(file.getName(), "app_webview")){
				ret=file.getAbsolutePath();
				break;
			}
		}
		return ret;
	}

	public static void syncCookies(final Context context, final String url) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			if (null != cookieManager) {
				cookieManager.setAcceptCookie(true);
				// Every cookie here is keyed by the value UrlUtils.getHost returns for the url.
				cookieManager.setCookie(UrlUtils.getHost(url), "appVersion=" + DeviceInfo.getAppVersion(context));
				cookieManager.setCookie(UrlUtils.getHost(url), "token=" + AccountManager.getInstance(context).getToken());
				// The flag is the negation of the theme's red-up/green-down setting.
				cookieManager.setCookie(UrlUtils.getHost(url), "preferGreenUptrendRedDowntrend="+ !ThemeFactory.instance().getDefaultTheme().isRedUpGreenDown());
				cookieManager.setCookie(UrlUtils.getHost(url), "apptheme="+ ThemeFactory.instance().getDefaultThemeType());
				// The trade-account cookie is set on a fixed domain, and only when the broker type
				// equals 3.
				if(AccountManager.getInstance(context).getBrokerType() == 3){
					cookieManager.setCookie(".brokerapp.example", "uid-Live="+AccountManager.getInstance(context).getTradeAccount());
				}
				if(AccountManager.getInstance(context).getAccount() != null){
					cookieManager.setCookie(UrlUtils.getHost(url), "broker="+AccountManager.getInstance(context).getAccount().getBroker());
				}
				if(url != null){
					Log.d(TAG, "Cookie synced for "+UrlUtils.getHost(url));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "removeAllCookies" + e.getMessage());
		}
	}

	/**
	 * 移除所有Cookie
	 *
	 * @param context
	 *            Context
	 */
	public static void removeAllCookies(Context context) {
		try {
			// From Lollipop on, CookieManager clears cookies itself; before that CookieSyncManager
			// must be created before getInstance can be used, and sync persists the removal.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				if (null != cookieManager) {
					cookieManager.removeAllCookies(null);
				}
			} else {
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				if (null != cookieManager) {
					cookieManager.removeAllCookie();
				}
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {
			Log.e(TAG, "removeAllCookies" + e.getMessage());
		}
	}

	/**
	 * 同步Cookie
	 *
	 * @param context
	 *            Context
	 */
	public static void setCookies(Context context, List<Cookie> cookies) {
		// Created first so the CookieSyncManager.getInstance call in the loop has an instance to
		// return.
		CookieSyncManager
				.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		for (Cookie cookie : cookies) {
			// Each cookie is stored as "name=value" plus its domain attribute, under its own
			// domain; expiry, path and secure flags are not carried over.
			String cookieStr = (new StringBuilder())
					.append(cookie.name())
					.append("=")
					.append(cookie.value())
					.append(";    ")
					.append("domain=")
					.append(cookie.domain())
					.toString();

			cookieManager.setCookie(cookie.domain(),
					cookieStr);
			CookieSyncManager.getInstance().sync();
		}

	}

	/**
	 * 提取url中的query参数
	 *
	 * @param url
	 *            String
	 * @return HashMap
	 */
	public static HashMap<String, String> parseQueryParams(String url) {
		HashMap<String, String> queryParams = new HashMap<>();
		// %22 is turned back into a double quote before splitting; no other percent-escape is
		// decoded.
		if (url.contains("%22")) {
			url = url.replace("%22", "\"");
		}
		if (url.contains("?")) {
			int begin = url.indexOf("?");
			String param = url.substring(begin + 1);
			String[] splitParams = param.split("&");
			for (String s : splitParams) {
				// The limit of 2 keeps later '=' characters in the value, a key without '=' maps
				// to "", and a repeated key keeps its last value. Example: "?a=1&b=x=y&c" gives
				// a=1, b=x=y, c="".
				String[] split = s.split("=", 2);
				queryParams.put(split[0], split.length > 1 ? split[1] : "");
			}
		}
		return queryParams;
	}

	public static String getHost(String url) {
		if (url != null && url.contains("://")) {
			if (url.contains("?"))
				return url.substring(url.indexOf("://") + 3, url.indexOf("?"));
			else
				return url.substring(url.indexOf("://") + 3, url.length());
		}
		return null;
	}

	public static String getScheme(String url) {
		if (url != null && url.contains("://")) {
			return url.substring(0, url.indexOf("://"));
		}
		return null;
	}
}
