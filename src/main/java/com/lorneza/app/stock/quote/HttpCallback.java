package com.lorneza.app.stock.quote;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import mobi.brisatia.mobile.logging.Log;

import okhttp3.Response;

/**
 * Callback of a polling HTTP task. The task thread hands each response to onResponse, which reads
 * the body as responseClass (String as text, any other class from JSON) and reports onSuccess, or
 * onError for an HTTP error status; onSuccess, onError and onFailure run on the main thread.
 */
public class HttpCallback {
    private static final String TAG = "HttpCallback";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void onStart() {
    }

    /**
     * Returns true to go on polling, false to stop.
     */
    public boolean onResponse(Response response, Class responseClass) throws IOException {
        final int code = response.code();
        try {
            if (!response.isSuccessful()) {
                final String message = response.message();
                post(new Runnable() {
                    @Override
                    public void run() {
                        onError(code, message);
                    }
                });
                return false;
            }
            String text = response.body() != null ? response.body().string() : null;
            final Object body = responseClass == null || responseClass == String.class
                    ? text : new Gson().fromJson(text, responseClass);
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, body);
                }
            });
            return true;
        } catch (RuntimeException e) {
            // an unreadable body counts as a failed attempt
            Log.e(TAG, "onResponse " + response.request().url(), e);
            throw new IOException(e);
        } finally {
            response.close();
        }
    }

    public void onSuccess(int statusCode, Object responseBody) {
    }

    public void onError(int errorNo, String strMsg) {
    }

    /**
     * Called by the task thread for a failed attempt.
     */
    public void onFailure(final Throwable error, final Object content) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content != null ? content.toString() : null);
            }
        });
    }

    public void onFailure(Throwable error, String content) {
    }

    /**
     * Called when the task ends without being cancelled, with the number of attempts made.
     */
    public void onComplete(int times) {
    }

    private void post(Runnable runnable) {
        if (!cancelled) {
            handler.post(runnable);
        }
    }
}
