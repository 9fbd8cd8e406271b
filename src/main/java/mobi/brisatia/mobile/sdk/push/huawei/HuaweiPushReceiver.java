/*
 * Receives the HMS token, pass-through message and notification event callbacks and forwards them
 * to the shared PushProvider. It does so only while the provider's platform is HUAWEI, so another
 * active provider is left untouched. Message and event payloads are parsed by extraBundle into the
 * same title, content and extras keys that HuaweiPushEventReceiver produces.
 */
package mobi.brisatia.mobile.sdk.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;

import mobi.brisatia.mobile.sdk.push.PushProvider;

import org.json.JSONObject;

@NBSInstrumented
public class HuaweiPushReceiver extends PushReceiver {
	private static final String TAG="HuaweiPushReceiver";
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		Log.i(TAG, "onToken " + token+" extras: "+extras);
		if(PushProvider.getInstance().getPlatform()==PushProvider.Platform.HUAWEI){
			// Stores the token first, so getPushId returns it even when no callback is registered.
			PushProvider.getInstance().setPushId(token);
			if(PushProvider.getInstance().getPushMessageCallback()!=null){
				PushProvider.getInstance().getPushMessageCallback().receiveToken(token);
			}
		}
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		Log.i(TAG, "onPushMsg " + msg+" extras: "+bundle.getBundle("pushMsg"));
		String message=null;
		try {
			// A null msg array makes this throw. message then stays null and the callback gets an
			// empty bundle.
			message= new String(msg, "UTF-8");
			Log.i(TAG, "msg:"+message);
		} catch (Exception e) {
			Log.e(TAG, "onPushMsg:",e);
		}
		if(PushProvider.getInstance().getPlatform()==PushProvider.Platform.HUAWEI&&PushProvider.getInstance().getPushMessageCallback()!=null){
			PushProvider.getInstance().getPushMessageCallback().receiveCustomMessage(context,extraBundle(message));
		}
		return false;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		super.onEvent(context, event, extras);
		Log.i(TAG, "onEvent " + event+" extras: "+extras);
		if(Event.NOTIFICATION_OPENED.equals(event)||Event.NOTIFICATION_CLICK_BTN.equals(event)){
			// 0 is the default when the extra is absent, and no notification is cancelled in that
			// case.
			int notifyId = extras.getInt("pushNotifyId", 0);
			Log.i(TAG, "receive notifyId:" + notifyId);
			if(0!=notifyId){
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}
		// Runs for every event type, not only opens and button clicks, and a missing "pushMsg"
		// gives openNotification an empty bundle.
		String msg= extras.getString("pushMsg");
		Log.i(TAG, "msg:"+msg);
		if(PushProvider.getInstance().getPlatform()==PushProvider.Platform.HUAWEI&&PushProvider.getInstance().getPushMessageCallback()!=null){
			PushProvider.getInstance().getPushMessageCallback().openNotification(context,extraBundle(msg));
		}
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		Log.i(TAG, "onPushState " + pushState);
	}
	private Bundle extraBundle(String msg){
		Bundle bundle=new Bundle();
		if(!TextUtils.isEmpty(msg)) {
			try{
				JSONObject object=NBSJSONObjectInstrumentation.init(msg);
				Iterator<String> iterator = object.keys();
				while (iterator.hasNext()){//遍历JSONObject
					String key = iterator.next();
					// getString also returns non-string values as text, so
					// {"title":"Hi","msg":"Body","id":7} yields title=Hi, content=Body and id="7".
					String value = object.getString(key);
					Log.i(TAG, "key="+key+",value="+value);
					if("title".equals(key)){
						bundle.putString("title", value);
					}else if("msg".equals(key)) {
						bundle.putString("content", value);
					}else if("extras".equals(key)) {
						bundle.putString("extras", value);
					}else{
						// Any other key is copied under its own name. An exception partway through
						// keeps the keys already copied.
						bundle.putString(key, value);
					}
				}
			} catch (Exception e) {
				 Log.e(TAG, "extraBundle",e);
			}
			Log.i(TAG, "extraBundle "+bundle.toString());
		}
		return bundle;
	}
}
