/*
 * Sets up app-wide services when the process starts and turns incoming push messages into badge
 * counts, system notifications and intents that launch MainActivity. attachBaseContext installs
 * multidex first, then onCreate fixes the base-class flags before calling super.onCreate(). init,
 * the base-class hook, always looks up the ConfigService, and only in the main app process starts
 * the other subsystems in a fixed order, ending with a user refresh. The push callback registered
 * in initPush uses createMessageIntent and buildPushBundle to map a parsed PushMessage to activity
 * extras. exit cancels pending work before the base class shuts down.
 */
package com.lorneza.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.cache.DatabaseHelper;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.PushMessage;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.SmartRefreshHeader;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.im.IMClient;
import mobi.brisatia.mobile.sdk.push.PushProvider;
import mobi.brisatia.mobile.sdk.shared.SocialProvider;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ForthrightApplication extends CoreApplication {
	private final static String TAG = "ForthrightApplication";
	/**
	 * On API 21 and above the callers pick this icon instead of statusBarIcon, and both choices go
	 * through resolveStatusBarIcon so a missing drawable falls back to the app icon.
	 */
	private static final int statusBarIcon21 = R.mipmap.ic_statusbar_icon_21;
	private static final int statusBarIcon = R.mipmap.ic_statusbar_icon;
	private DatabaseHelper database;
	private AccountManager dataManager;
	private ConfigService configService;
	private com.squareup.leakcanary.RefWatcher refWatcher;
	/**
	 * Only this getter/setter pair touches this field; the push callbacks work through
	 * RedDotManager.getInstance(context) instead.
	 */
	private RedDotManager messageBadgeManager;

	public RedDotManager getMessageBadgeManager() {
		return messageBadgeManager;
	}

	public void setMessageBadgeManager(RedDotManager messageBadgeManager) {
		this.messageBadgeManager = messageBadgeManager;
	}

	/**
	 * Returns only what setDataManager stored; init and exit never read it and fetch
	 * AccountManager.getInstance(this) directly.
	 */
	public AccountManager getDataManager() {
		return this.dataManager;

	}

	protected void setDataManager(AccountManager manager) {
		this.dataManager = manager;
	}

	static {
		// Runs once at class load, before onCreate, so every SmartRefreshLayout created anywhere
		// in the app gets a SmartRefreshHeader with a 50-unit header height unless it sets its
		// own.
		SmartRefreshLayout.setDefaultRefreshHeaderCreater(new com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater() {
			@Override
			@NonNull
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				layout.setHeaderHeight(50.0F);//全局设置
				return new SmartRefreshHeader(context);
			}
		});
	}

	public com.squareup.leakcanary.RefWatcher getRefWatcher() {
		return refWatcher;
	}

	@Override
	public void onCreate() {
		NBSAppInstrumentation.applicationCreateBeginIns();
		try {
			// Loading AsyncTask here initializes its static state on the main thread, which on
			// older Android versions ties its internal handler to the main looper before any
			// background thread can touch the class first.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException", e);
		}

		// These flags are set before super.onCreate() so they are already in place for whatever
		// the base class does during its own onCreate.
		this.setDevMode(false);
		this.setStrictMode(false);
		this.setAsyncInit(false);
		super.onCreate();

		NBSAppInstrumentation.applicationCreateEndIns();
	}

	@Override
	protected void init() {
		// Fetched outside the process check so configService is set in every process, but only the
		// main process uses it, in initApi, initImageLoader and initStock.
		this.configService = (ConfigService) this.getAppService("ConfigService");

		// Secondary processes, such as one a push or IM library may spawn, skip all this setup.
		// Inside the main process the database comes first, and the network, image and quote
		// layers follow because they need the cache and image directories from configService.
		if (DeviceInfo.isAppProcess(this)) {
			this.initDatabase();
			this.initApi();
			this.initImageLoader();
			this.initTheme();
			this.initStock();
			this.initAnalytics();
			this.initIm();
			this.initSocial();
			this.initPush();
			this.initRefWatcher();

			final AccountManager dataManager = AccountManager.getInstance(this);
			// Comes last so the network layer and push registration are already in place when the
			// user data is reloaded.
			dataManager.refreshUser();
		}

	}

	private void initIm() {
		IMClient.initInstance(this, DynamicActivity.class, ChatFragment.class);
		// Sets the status-bar icon IMClient uses, with the same per-API-level choice and fallback
		// as the push notifications.
		IMClient.getInstance().setStatusIconId(resolveStatusBarIcon(this,Build.VERSION.SDK_INT >= 21 ? statusBarIcon21 : statusBarIcon));
	}

	private void initRefWatcher() {
		// refWatcher stays null when this check returns true, so callers of getRefWatcher()
		// must handle null.
		if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
			this.refWatcher = com.squareup.leakcanary.LeakCanary.install(this);
		}

	}
	private void initApi() {
		ApiRetrofit.createInstance(this,this.configService.getCacheDir());
	}
	private void initImageLoader() {
		// Passes the image directory from ConfigService and a fixed size argument of 52428800 to
		// the image loader's preload.
		ImageLoader.getInstance().preloadFile(this, this.configService.getImageDir(), 52428800);
	}

	private void initTheme() {
		final ThemeFactory factory = ThemeFactory.createInstance(this);
		// Both theme settings come from the session: THEME_TYPE defaults to 0 and
		// THEME_REDUPGREENDOWN defaults to true. A stored type of 1 selects AppTheme_Light, and
		// any other value, including the default 0, selects AppTheme_Black.
		factory.setDefaultTheme(this.getSession().getInt("THEME_TYPE", 0));
		factory.getDefaultTheme().setRedUpGreenDown(this.getSession().getBoolean("THEME_REDUPGREENDOWN", true));
		if (1 == ThemeFactory.instance().getDefaultThemeType()) {
			this.setTheme(R.style.AppTheme_Light);
		} else {
			this.setTheme(R.style.AppTheme_Black);
		}

	}

	private void initStock() {
		QuoteBridge.init(this, this.configService.getCacheDir().getPath());
	}

	private void initDatabase() {
		this.database = DatabaseHelper.getInstance(this);
		Log.d("Database: Name=" + this.database.getDataBaseName() + ", Version=" + this.database.getDataBaseVersion());
	}

	private void initSocial() {
		SocialProvider.initInstance(this, false);
		SocialProvider.getInstance().configPlatforms(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.setCatchUncaughtExceptions(true);
		// Turns off MobclickAgent's automatic per-activity duration tracking, while its
		// uncaught-exception capture stays on.
		MobclickAgent.openActivityDurationTrack(false);
	}
	private void initAnalytics() {
		AnalyticsProvider.getInstance().init(this,false);
	}

	private void initPush() {
		PushProvider.initPlatform(this);
		PushProvider.getInstance().init(this);
		PushProvider.getInstance().setDebug(getApplicationContext(),false);
		// The small icon depends on the API level, while the second icon argument is always the
		// plain statusBarIcon; both fall back to the app icon if their drawable cannot be loaded.
		PushProvider.getInstance().setNotificationStyle(getApplicationContext()
				, resolveStatusBarIcon(this,Build.VERSION.SDK_INT >= 21 ? statusBarIcon21 : statusBarIcon)
				, resolveStatusBarIcon(this,statusBarIcon)
				, 17
				, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		PushProvider.getInstance().setPushMessageCallback(new PushProvider.PushMessageCallback() {
			private static final String logTag = "PushProvider";
			// With a null message the intent still opens MainActivity, only without extras or an
			// action. FLAG_ACTIVITY_NEW_TASK is required because callers start it from a
			// non-activity context.
			private Intent createMessageIntent(Context context, PushMessage pushMessage) {
				final Intent intent = new Intent(context, MainActivity.class);
				if (pushMessage != null) {
					Bundle bundle = buildPushBundle(pushMessage);
					intent.putExtras(bundle);
					intent.putExtra("action", pushMessage.getType());
				} else {
					Log.e(logTag,"createMessageIntent pushMessage=null");
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;

			}
			@Override
			public void receiveNotification(Context context, Bundle extras) {

				// Receiving a notification adds one to the badge and opening one removes one, so a
				// count only goes back down through openNotification.
				RedDotManager.getInstance(context).increaseMineRedDotByOne();
				final String title = extras.getString("title");
				Log.i(logTag,"id:"+extras.getString("id") + ",title:"+title +",message:"+extras.getString("content")+",extras:"+extras.getString("extras"));

			}

			@Override
			public void openNotification(Context context, Bundle extras) {
				Log.i(logTag, "openNotification " + extras);
				RedDotManager.getInstance(context).decreaseMineRedDotByOne();
				// The payload is the JSON in the "extras" key. The message id comes from the
				// separate "id" key, and the activity is started even when parsing yields null.
				final PushMessage pushMessage = NBSGsonInstrumentation.fromJson(new Gson(), extras.getString("extras"), PushMessage.class);
				if (pushMessage != null) {
					pushMessage.setId(extras.getString("id"));
				}
				Log.d(logTag, "pushMessage=" + pushMessage);
				context.startActivity(createMessageIntent(context,pushMessage));
			}
			@Override
			public void receiveCustomMessage(Context context, Bundle extras) {
				Log.i(logTag, "receiveCustomMessage " + extras);
				// Custom messages are not shown by the push SDK itself, so this method counts them
				// and builds the system notification by hand.
				RedDotManager.getInstance(context).increaseMineRedDotByOne();
				final PushMessage pushMessage = NBSGsonInstrumentation.fromJson(new Gson(), extras.getString("extras"), PushMessage.class);
				if (pushMessage != null) {
					pushMessage.setId(extras.getString("id"));
				}

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				/**
				 * 适配android 8.0 系统
				 * */
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					String id = "102";
					String description = "channel_2";
					int importance = NotificationManager.IMPORTANCE_LOW;
					NotificationChannel mChannel = new NotificationChannel(id, description, importance);
					mChannel.setDescription(description);
					mChannel.enableLights(false);
					mChannel.enableVibration(false);
					notificationManager.createNotificationChannel(mChannel);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"102" );
				Random generator = new Random();
				// A random id is used both as the notification id and as the PendingIntent request
				// code, so a new message almost never replaces an earlier one or reuses its
				// PendingIntent; FLAG_CANCEL_CURRENT still replaces a PendingIntent on a rare id
				// collision.
				int notifyId = generator.nextInt();
				PendingIntent contentIntent = PendingIntent.getActivity(context,/*requestCode*/notifyId,/*intent*/ createMessageIntent(context, pushMessage),/*flags*/PendingIntent.FLAG_CANCEL_CURRENT);
				try {
					// If there is no title, the content text becomes the title. For example, title
					// "" and content "Market closed" gives a single-line notification reading
					// "Market closed".
					if (!TextUtils.isEmpty(extras.getString("title"))) {
						builder.setContentTitle(extras.getString("title")).setContentText(extras.getString("content"));
					} else {
						builder.setContentTitle(extras.getString("content"));
					}
					builder.setContentIntent(contentIntent)
							.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
							.setPriority(NotificationCompat.PRIORITY_MAX)// 设置该通知优先级
							.setAutoCancel(true)// 设置为可以自动取消
							.setOngoing(false)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
							.setSmallIcon(resolveStatusBarIcon(ForthrightApplication.this,Build.VERSION.SDK_INT >= 21 ? statusBarIcon21 : statusBarIcon))
							.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(),statusBarIcon ))
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					Notification notification = builder.build();
					notificationManager.notify(notifyId, notification);
				} catch (Exception e) {
					Log.e(logTag,"Notification build",e);
				}
			}

			@Override
			public void receiveToken(String token) {
				Log.i(logTag, "receiveToken token=" + token);
				// Sends the token together with the value of the active push platform, so the
				// account backend can tell which platform the token belongs to.
				AccountManager.getInstance(ForthrightApplication.this).registerDevice(PushProvider.getInstance().getPlatform().getValue(), token);
			}
		});
	}

	// Falls back to the application icon when the given icon cannot be loaded
	private int resolveStatusBarIcon(Context context ,int iconResId){
		try {
			// ContextCompat.getDrawable throws Resources.NotFoundException for an unknown id,
			// which the catch below turns into the same fallback as a null result.
			if (ContextCompat.getDrawable(context, iconResId) != null) {
				return iconResId;
			}
		} catch (Exception e) {
			Log.e(TAG,"getStatusBarSmallIcon",e);
		}
		return context.getApplicationInfo().icon;
	}

	/**
	 * pushMessage must not be null, as the null check in createMessageIntent ensures. Keys come
	 * from getString, which throws on a missing key, so keys put before the failing one stay in
	 * the bundle. For example, stock_detail data lacking "exchange" yields msgId, name, symbol and
	 * market only. Unknown types get just msgId.
	 */
	public Bundle buildPushBundle(PushMessage pushMessage) {
		Bundle bundle = new Bundle();
		bundle.putString("msgId", pushMessage.getId());

		if ("news".equals(pushMessage.getType())) {
			bundle.putBoolean("web_shared", true);
			bundle.putString("push_type", pushMessage.getType());
			// Report messages carry a complete URL, while other news URLs are appended as a url
			// parameter to the mobile read page without encoding.
			if ("report".equals(pushMessage.getSource())) {
				bundle.putString("web_url", pushMessage.getUrl());

			} else {
				bundle.putString("web_url", UrlConfig.getMobileUrl("fdzq/Message/read.html?url=" + pushMessage.getUrl()));
			}
		} else if ("ipoList".equals(pushMessage.getType())) {
			try {
				JSONObject data = NBSJSONObjectInstrumentation.init(pushMessage.getData());
				bundle.putString("type", data.getString("type"));
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		} else if ("stock_detail".equals(pushMessage.getType())) {
			try {
				JSONObject data = NBSJSONObjectInstrumentation.init(pushMessage.getData());
				bundle.putString("name", data.getString("name"));
				bundle.putString("symbol", data.getString("symbol"));
				bundle.putString("market", data.getString("market"));
				bundle.putString("exchange", data.getString("exchange"));
				bundle.putString("ei", data.getString("ei"));
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		} else if ("openWebView".equals(pushMessage.getType())) {
			try {
				JSONObject data = NBSJSONObjectInstrumentation.init(pushMessage.getData());
				// A missing "title" key throws before "url" is read, so such a message ends up
				// with no web_url at all.
				if (!TextUtils.isEmpty(data.getString("title"))) {
					bundle.putString("web_title", data.getString("title"));
				}
				bundle.putString("web_url", data.getString("url"));
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return bundle;
	}

	@Override
	protected void attachBaseContext(Context base) {
		NBSAppInstrumentation.attachBaseContextBeginIns(base);
		super.attachBaseContext(base);
		// MultiDex.install needs the base context set by super.attachBaseContext and must run
		// before any class from a secondary dex file is loaded.
		MultiDex.install(this);
		NBSAppInstrumentation.attachBaseContextEndIns();
	}

	@Override
	public void exit() {
		this.getSession().refresh();

		final AccountManager dataManager = AccountManager.getInstance(this);
		dataManager.cancelRequests();

		ImageLoader.getInstance().pauseRequests();
		// Lets MobclickAgent save its pending analytics data before the base class ends the
		// process, which is why it comes just before super.exit().
		MobclickAgent.onKillProcess(this);
		super.exit();
	}
}
