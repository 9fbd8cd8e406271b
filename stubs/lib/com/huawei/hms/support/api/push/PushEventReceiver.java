// Stand-in for Huawei HMS 2.x push (com.huawei.hms.support.api.push.PushEventReceiver): the
// broadcast receiver for notification events; subclasses handle them in onReceive.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
