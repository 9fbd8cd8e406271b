/*
 * Supplies two shared OkHttp clients, one with a disk cache and cache-rewriting interceptors and
 * one without, and builds Retrofit instances on top of them. getClient creates each client on its
 * first request and returns that same client afterwards. As a result, the context and directory
 * given to the first cached call fix the cache for as long as the class is loaded. getCacheSize
 * and clearCache act only on the cached client and do nothing before it exists. Both clients log
 * every network exchange through loggingInterceptor.
 */
package com.lorneza.app.stock.quote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.DeviceInfo;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * OkHttpClient封装
 */
@NBSInstrumented
public class QuoteHttpClient {
    private static final String TAG = "QuoteHttp";
    /**
     * Both clients are built lazily by getClient and then kept. Arguments passed to later calls no
     * longer change them.
     */
    private static OkHttpClient cachedClient;
    private static OkHttpClient plainClient;

    private QuoteHttpClient() {

    }

    /**
     * The cache holds 50 * 1024 * 1024 = 52,428,800 bytes, in a quote_http subdirectory of the
     * given directory.
     */
    private static Cache createCache(String httpCacheDirectory) {
        return new Cache(new File(httpCacheDirectory, "quote_http"), 50 * 1024 * 1024);
    }


    /**
     * 获取OkHttpClient
     *
     * @param cached true 添加缓存
     * @return
     */
    public static OkHttpClient getClient(Context context, boolean cached, String httpCacheDirectory) {
        // cached selects which singleton to build or return. The cached client adds
        // cacheInterceptor twice. As an application interceptor it rewrites requests before the
        // cache is consulted. As a network interceptor it rewrites network responses before they
        // are stored. Both copies hold the application context, not the caller's context.
        if (cached) {
            if (cachedClient == null) {
                cachedClient = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true).followRedirects(true).readTimeout(10, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
                        .cache(createCache(httpCacheDirectory))
                        .addInterceptor(cacheInterceptor(context.getApplicationContext()))
                        .addNetworkInterceptor(cacheInterceptor(context.getApplicationContext()))
                        .addNetworkInterceptor(loggingInterceptor())

                        .build();
            }
            return cachedClient;
        } else {
            // The plain client has no cache and only the logging interceptor.
            if (plainClient == null) {
                plainClient = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true).followRedirects(true).readTimeout(10, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
                        .addNetworkInterceptor(loggingInterceptor()).build();
            }
            return plainClient;
        }
    }

    public static long getCacheSize() {
        // Returns 0 when no cached client exists yet, or when reading the size throws; the failure
        // is logged.
        if (cachedClient != null && cachedClient.cache() != null) {
            try {
                return cachedClient.cache().size();
            } catch (IOException e) {
                Log.e(TAG, "getCacheSize", e);
            }
        }
        return 0;
    }

    public static void clearCache() {
        // Removes every stored entry from the cache. Before the cached client has been built, this
        // does nothing.
        if (cachedClient != null && cachedClient.cache() != null) {
            try {
                cachedClient.cache().evictAll();
            } catch (IOException e) {
                Log.e(TAG, "clearCache", e);
            }
        }
    }

    /**
     * retrofit
     *
     * @param baseUrl
     * @return
     */
    public static Retrofit newRetrofit(Context context, String baseUrl, boolean cached, String httpCacheDirectory) {
        // Callbacks touch views: they run on the main thread, as Retrofit does by default on Android.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(getClient(context, cached, httpCacheDirectory))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Retrofit tries converters in order, so String and primitive bodies go to the scalars
     * converter and everything else goes to Gson. No callback executor is set, so Retrofit's
     * platform default applies.
     */
    public static Retrofit newJsonRetrofit(Context context, String baseUrl, boolean cached, String httpCacheDirectory) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClient(context, cached, httpCacheDirectory))
                .build();
    }

    /**
     * Turns the object into a body typed application/json; charset=utf-8, with the text produced
     * by the instrumented toString for JSONObject.
     */
    public static RequestBody toRequestBody(JSONObject value) {
        return RequestBody
                .create(MediaType.parse("application/json; charset=utf-8")
                        , value instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) value) : value.toString());
    }

    private static Interceptor cacheInterceptor(final Context context) {
        Interceptor interceptor = new Interceptor() {
            // Cache lifetimes are in seconds: maxAge 60 * 60 = 3,600 (1 hour) for responses stored
            // while online, and maxStale 60 * 60 * 8 = 28,800 (8 hours) for responses stored while
            // offline.
            int maxAge = 60 * 60;
            int maxStale = 60 * 60 * 8;

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // When offline, the request is forced to the cache. With no cached copy, OkHttp
                // answers 504 instead of going to the network.
                if (!DeviceInfo.isConnection(context.getApplicationContext())) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }
                Response response = chain.proceed(request);
                if (response.isSuccessful()) {
                    // Connectivity is checked again after the response. Online, the header becomes
                    // public, max-age=3600. Offline, it becomes public, only-if-cached,
                    // max-stale=28800.
                    if (DeviceInfo.isConnection(context.getApplicationContext())) {
                        response = response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", "public, max-age=" + maxAge)
                                .build();
                    } else {
                        response = response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", "public, only-if-cached, max-stale=" +
                                        maxStale)
                                .build();
                    }
                }
                return response;
            }
        };
        return interceptor;
    }


    private static Interceptor loggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The start time is taken before proceeding, so idle reports the elapsed
                // milliseconds of the whole exchange.
                long time = System.currentTimeMillis();
                Request request = chain.request();
                StringBuilder builder = new StringBuilder();
                builder.append("url:").append(request.url().url())
                        .append("\nmethod:").append(request.method())
                        .append("\nheader:\n").append(request.headers().toString());
                // Form bodies add each name=value pair and multipart bodies add each part's
                // toString. Other body types are not printed.
                if (request.body() instanceof FormBody) {
                    FormBody body = (FormBody) request.body();
                    if (body.size() > 0) {
                        for (int i = 0; i < body.size(); i++) {
                            builder.append("\n" + body.name(i) + "=" + body.value(i));
                        }
                    }
                } else if (request.body() instanceof MultipartBody) {
                    MultipartBody body = (MultipartBody) request.body();
                    if (body.size() > 0) {
                        for (int i = 0; i < body.size(); i++) {
                            builder.append("\n" + body.part(i));
                        }
                    }
                }
                Response response = chain.proceed(request);
                builder.append("\nsuccess:").append(response.isSuccessful()).append(",code:" + response.code())
                        .append(",idle:" + (System.currentTimeMillis() - time) + "ms").append(",message:")
                        .append(response.message()).append(",cache:" + response.cacheResponse());
                // Logged at debug level only after a response arrives, so a request that throws is
                // never logged.
                Log.d(TAG, builder.toString());
                return response;
            }
        };
    }

    /**
     * gzip 压缩请求体
     */
    @Deprecated
    private static Interceptor gzipInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                    return chain.proceed(originalRequest);
                }
                Request compressedRequest = originalRequest.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), compressBody(originalRequest.body()))
                        .build();
                return chain.proceed(compressedRequest);
            }

            private RequestBody compressBody(final RequestBody body) {
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        return -1;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        body.writeTo(gzipSink);
                        gzipSink.close();
                    }
                };
            }
        };
    }


}
