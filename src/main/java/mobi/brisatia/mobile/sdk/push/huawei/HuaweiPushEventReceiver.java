/*
 * Turns a push intent from the system into a callback bundle. onReceive logs every extra, decodes
 * the "selfshow_info" bytes as UTF-8 JSON text, and extraBundle pulls the title, content and an
 * extras string out of its nested objects. The bundle goes to the shared PushProvider's message
 * callback, if one is registered, even when it is empty.
 */
package mobi.brisatia.mobile.sdk.push.huawei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushEventReceiver;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import mobi.brisatia.mobile.sdk.push.PushProvider;

import org.json.JSONObject;

@NBSInstrumented
public class HuaweiPushEventReceiver extends PushEventReceiver {
	private static final String TAG="HuaweiPushReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive  intent="+intent.getExtras());
		for(String key:intent.getExtras().keySet()) {
			byte[] value=intent.getExtras().getByteArray(key);
			Log.i(TAG,"key="+key+",value="+(value!=null?new String(value):intent.getExtras().get(key)));
		}
		String msg=null;
		try {
			// If the extra is absent, this throws and the error is logged. msg then stays null and
			// the callback gets an empty bundle.
			msg= new String(intent.getExtras().getByteArray("selfshow_info"), "UTF-8");
			Log.i(TAG, "msg:"+msg);
		} catch (Exception e) {
			Log.e(TAG, "onReceive:",e);
		}
		if(PushProvider.getInstance().getPushMessageCallback()!=null){
			PushProvider.getInstance().getPushMessageCallback().receiveCustomMessage(context,extraBundle(msg));
		}
	}
	private Bundle extraBundle(String msg){
		Bundle bundle=new Bundle();
		if(!TextUtils.isEmpty(msg)) {
			try{
				// Bad JSON, or a missing key read with getString, throws into the catch below, so
				// the bundle keeps only the keys put before the failure.
				JSONObject object=NBSJSONObjectInstrumentation.init(msg);
				if(object.has("msgContent")){
					JSONObject msgContent=object.getJSONObject("msgContent");
					if(msgContent.has("psContent")){
						JSONObject psContent=msgContent.getJSONObject("psContent");
						bundle.putString("title", psContent.getString("notifyTitle"));
						bundle.putString("content", psContent.getString("content"));
						if(psContent.has("param")){
							JSONObject param= psContent.getJSONObject("param");
							if(param.has("intentUri") && !TextUtils.isEmpty(param.getString("intentUri"))){
								String intentUri=param.getString("intentUri");
								Log.d(TAG,"intentUri "+intentUri);
								// Keeps the text after the first '?' up to and including the last
								// '}', so "a?{"k":1}#x" gives {"k":1}. With no '}' the end index
								// is 0, and substring throws unless there is also no '?'.
								bundle.putString("extras", intentUri.substring(intentUri.indexOf('?')+1,intentUri.lastIndexOf('}')+1));
							}

						}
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
