// Stand-in for Huawei HMS 2.x (com.huawei.hms.support.api.client.Result): the outcome of an HMS
// call, with its status code (0 = success).
package com.huawei.hms.support.api.client;

public class Result {
    // The client is not connected to HMS Core.
    public static final int CLIENT_NOT_CONNECTED = 907135001;
    private final int statusCode;

    public Result(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
