/*
 * Implements the PushProvider contract on top of an HMS HuaweiApiClient. init builds and connects
 * the client, and once connected it requests a token. The token arrives asynchronously and is
 * stored through setPushId, so getPushId can return null until then. Each operation that needs the
 * service first checks the connection: when disconnected it only starts a reconnect and drops the
 * request, and otherwise it runs the call on a new thread. isEnable decides availability from the
 * EMUI API level read through reflection, the installed version code of com.huawei.hwid and the
 * SDK level.
 */
package mobi.brisatia.mobile.sdk.push.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.GetTagResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.brisatia.mobile.sdk.push.PushProvider;

public class HuaweiPushProvider extends PushProvider {
	private static final String TAG="HuaweiPushProvider";
	/**
	 * Token cached by setPushId, and null until the first token callback.
	 */
	private String pushId;
	/**
	 * Set only in init, so init must run before any method that uses the client.
	 */
	private HuaweiApiClient client;
	@Override
	public boolean isEnable(Context context) {
		int emuiApiLevel=getEmuiApiLevel();
		int hwid=getHwid(context);
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Requires an EMUI API level of at least 9, a com.huawei.hwid version code of at least
		// 20401300 and any SDK level other than 24. A missing package or property yields 0 and so
		// disables the provider.
		boolean  bool=emuiApiLevel>=9&&hwid>=20401300&& Build.VERSION.SDK_INT!=24;
		Log.d(TAG,"emuiApiLevel="+emuiApiLevel+",Hwid="+hwid+",sdk="+sdk+" ===> isEnable="+bool);
		return  bool;
	}

	@Override
	public Platform getPlatform() {
		return Platform.HUAWEI;
	}

	@Override
	public void init(Context context) {
		client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API)
				.addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected() {
						Log.d(TAG,"onConnected");
						// Each connection or reconnection asks for a fresh token. The token itself
						// is delivered to setPushId, not to this callback.
						getToken();
					}
					/**
					 * Connection suspension callback, rewrite to carry out
					 * custom operation
					 */
					@Override
					public void onConnectionSuspended(int cause) {
						Log.d(TAG,"onConnectionSuspended "+cause);
					}
				}).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
					/**
					 * Connection failure callback, rewrite to carry out custom
					 * operation
					 */
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.d(TAG,"onConnectionFailed "+result.getErrorCode());
					}
				}).build();
		client.connect();
	}

	@Override
	public void setDebug(Context context, boolean debug) {
		Log.v(TAG, "setDebug 不支持");
	}

	private void getToken() {
		// The result callback only logs, and the token value is not read here.
		HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback( new ResultCallback<TokenResult>() {
			@Override
			public void onResult(final TokenResult result) {
				Log.d(TAG, "getToken async...,success");
			}
		});
	}
	@Override
	public String getPushId(Context context) {
		// Returns the cached id right away. A missing id triggers a connect or a token request,
		// and its result shows up on a later call.
		if(!client.isConnected()) {
			Log.d(TAG, "getPushId isConnected:false connect...");
			client.connect();
		}else{
			if (TextUtils.isEmpty(pushId)) {
				Log.d(TAG, "getPushId async...");
				getToken();
			}
		}
		return pushId;
	}
	
	@Override
	public void setPushId(String pushId) {
		this.pushId=pushId;
	}

	@Override
	public void reportNotificationOpened(Context context,String msgId) {
	}

	@Override
	public void pausePush(final Context context) {
		if(!client.isConnected()) {
			Log.d(TAG,"pausePush isConnected:false connect...");
			client.connect();
		}else{
			// Turns off both normal and notification messages, and resumePush turns both back on.
			new Thread(){
				@Override
				public void run() {
					HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client,false);
					HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client,false);
				}
			}.start();
		}
	}

	@Override
	public void resumePush(final Context context) {
		if(!client.isConnected()) {
			Log.d(TAG,"resumePush isConnected:false connect...");
			client.connect();
		}else{
			new Thread(){
				@Override
				public void run() {
					HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client,true);
					HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client,true);
				}
			}.start();
		}
	}

	@Override
	public void setAlias(final Context context,final String alias) {
		if(!client.isConnected()) {
			Log.d(TAG,"setAlias isConnected:false connect...");
			client.connect();
		}else{
			// The alias is written as the value of one tag whose key is the literal "tag".
			final Map<String, String> map = new HashMap<>();
			map.put("tag",alias);
			new Thread(){
				@Override
				public void run() {
					HuaweiPush.HuaweiPushApi.setTags(client, map);
				}
			}.start();
		}

	}
	@Override
	public void unsetAlias(final Context context,final String alias) {
		if(!client.isConnected()) {
			Log.d(TAG,"unsetAlias isConnected:false connect...");
			client.connect();
		}else{
			final List<String> list = new ArrayList<>();
			// Deletes the tag keyed "tag" that setAlias writes, so the alias argument is not
			// needed to find it.
			list.add("tag");
			new Thread(){
				@Override
				public void run() {
					HuaweiPush.HuaweiPushApi.deleteTags(client, list);
				}
			}.start();
		}
	}

	@Override
	public List<String> getAllAlias(final Context context) {
		if(!client.isConnected()) {
			Log.d(TAG,"getAllAlias isConnected:false connect...");
			client.connect();
		}else{
			new Thread(){
				@Override
				public void run() {
					HuaweiPush.HuaweiPushApi.getTags(client)
							.setResultCallback(new ResultCallback<GetTagResult>() {
								@Override
								public void onResult(final GetTagResult result) {

								}
							});
				}
			}.start();
		}
		// Returns an empty list at once, whatever the tag query on the background thread returns.
		return new ArrayList<String>();
	}

	@Override
	public void setAcceptTime(Context context, int i, int i1, int i2, int i3) {
		Log.v(TAG, "setAcceptTime 不支持");
	}

	@Override
	public void setNotificationStyle(Context context, int i, int i1, int i2, int i3) {

	}

	private static int getEmuiApiLevel(){
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			String ret = (String)get.invoke(c, "ro.build.hw_emui_api_level");
			String hwVersionName = (String)get.invoke(c, "ro.build.version.emui");
			Log.d(TAG, "ro.build.hw_emui_api_level="+ret+",ro.build.version.emui="+hwVersionName);
			// isDigitsOnly accepts the empty string, hence the isEmpty check. A value too large
			// for an int makes parseInt throw, and the catch turns that into 0.
			if(!TextUtils.isEmpty(ret)&&TextUtils.isDigitsOnly(ret)){
				return Integer.parseInt(ret);
			}
		}catch (Exception e){
			Log.e(TAG, "getEmuiApiLevel",e);
		}
		return 0;
	}
	private static int getHwid(Context context){
		PackageManager packageManager=context.getPackageManager();
		int pushMinApk=0;
		try {
			// If the package is not installed, this throws NameNotFoundException and the version
			// code stays at 0.
			PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
			if( packageInfo != null ){
				pushMinApk=packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getHwid",e);
		}
		return pushMinApk;

	}
}
