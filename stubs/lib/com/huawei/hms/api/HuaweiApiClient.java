// Stand-in for Huawei HMS 2.x (com.huawei.hms.api.HuaweiApiClient): the connection to HMS Core.
// No HMS Core is present here, so connect() reports SERVICE_MISSING to the failure listener and the
// client stays disconnected.
package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {
    private final Context context;
    private final List<Api<?>> apis;
    /**
     * Stored but never called in this stub; HMS calls onConnected after a successful connect.
     */
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;

    public interface ConnectionCallbacks {

        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    private HuaweiApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        connectionCallbacks = builder.connectionCallbacks;
        failedListener = builder.failedListener;
    }

    // Asynchronous, as in HMS: the outcome arrives on the main thread.
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    /**
     * Always false here, even after connect(); in HMS it becomes true once the connection
     * succeeds.
     */
    public boolean isConnected() {
        return false;
    }

    public static class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
