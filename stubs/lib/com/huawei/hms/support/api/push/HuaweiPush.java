// Stand-in for Huawei HMS 2.x push (com.huawei.hms.support.api.push.HuaweiPush). Every call needs a
// connected client; the stand-in's client never connects (no HMS Core), so each call is refused:
// results carry CLIENT_NOT_CONNECTED and switches and tags change nothing.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;

import java.util.List;
import java.util.Map;

import mobi.brisatia.mobile.logging.Log;

public class HuaweiPush {
    private static final String TAG = "HuaweiPush";
    public static final Api<Void> PUSH_API = new Api<>("HuaweiPush.API");

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(statusOf(client)));
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            statusOf(client);
        }

        public static void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
            statusOf(client);
        }

        public static void setTags(HuaweiApiClient client, Map<String, String> tags) {
            statusOf(client);
        }

        public static void deleteTags(HuaweiApiClient client, List<String> keys) {
            statusOf(client);
        }

        public static PendingResult<GetTagResult> getTags(HuaweiApiClient client) {
            return new PendingResult<>(new GetTagResult(statusOf(client)));
        }

        private static int statusOf(HuaweiApiClient client) {
            if (client == null || !client.isConnected()) {
                Log.w(TAG, "client not connected");
                return Result.CLIENT_NOT_CONNECTED;
            }
            return 0;
        }
    }
}
