// Stand-in for Huawei HMS 2.x (com.huawei.hms.api.Api): names an HMS service a client is built for.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
