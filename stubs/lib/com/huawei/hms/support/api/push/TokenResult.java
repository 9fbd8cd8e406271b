// Stand-in for Huawei HMS 2.x (com.huawei.hms.support.api.push.TokenResult). The token itself
// reaches PushReceiver.onToken.
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Result;

public class TokenResult extends Result {

    public TokenResult(int statusCode) {
        super(statusCode);
    }
}
