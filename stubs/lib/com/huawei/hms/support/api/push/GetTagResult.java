// Stand-in for Huawei HMS 2.x (com.huawei.hms.support.api.push.GetTagResult).
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.client.Result;

public class GetTagResult extends Result {

    public GetTagResult(int statusCode) {
        super(statusCode);
    }
}
