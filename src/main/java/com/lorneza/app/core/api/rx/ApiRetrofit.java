/*
 * Holds the app-wide HTTP setup: a singleton created from a context and a cache directory, plus
 * two lazily built OkHttp clients, one with a disk cache and one without. getInstance throws until
 * createInstance has run, and the header, cache and Cache construction code all go through it, so
 * createInstance must come first. Both clients add device headers to every request and log each
 * network exchange. The cached client also rewrites cache headers so responses are reused for 30
 * minutes online and up to a day offline. Static helpers wrap files, bytes and strings into
 * request bodies or multipart parts.
 */
package com.lorneza.app.core.api.rx;

import android.content.Context;
import android.content.SharedPreferences;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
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

@NBSInstrumented
public class ApiRetrofit {
    private final static String TAG = "RxApiRequest";

    private Context context;
    private File cacheRootDir;

    /**
     * Replaced on every createInstance call, but the static clients are not rebuilt, so a new
     * cache directory does not affect a cached client that was already built.
     */
    private static ApiRetrofit apiRetrofit;
    private static OkHttpClient cacheClient;
    private static OkHttpClient httpClient;

    private ApiRetrofit() {
    }

    private void init(Context context, File cacheRootDir) {
        // The application context is kept so the singleton holds no short-lived context.
        this.context = context.getApplicationContext();
        this.cacheRootDir = cacheRootDir;
    }

    public static ApiRetrofit createInstance(Context context, File cacheRootDir) {
        if (context == null || cacheRootDir == null) {
            throw new IllegalArgumentException("Arguments context and cacheRootDir must not be null");
        }
        apiRetrofit = new ApiRetrofit();
        apiRetrofit.init(context, cacheRootDir);
        return apiRetrofit;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    /**
     * Null until okHttpClient(false) has run once; getCacheClient likewise needs
     * okHttpClient(true).
     */
    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static OkHttpClient getCacheClient() {
        return cacheClient;
    }

    /**
     * This throws instead of creating an instance, since the context and cache directory can only
     * come from createInstance.
     */
    public static ApiRetrofit getInstance() {
        if (apiRetrofit != null) {
            return apiRetrofit;
        } else {
            throw new IllegalArgumentException("Please invoke createInstance first");
        }

    }

    /**
     * The file is not read here; OkHttp streams it when the body is written, so a bad path fails
     * only when the request is sent.
     */
    public static RequestBody fromFile(String path) {
        return RequestBody.create(MediaType.parse("application/octet-stream"), new File(path));
    }
    /**
     * The part's filename is the last path segment. For example, key avatar with /sdcard/a/b.jpg
     * gives a part named avatar with filename b.jpg.
     */
    public static MultipartBody.Part fromFile(String key,String path) {
        File file=new File(path);
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData(key,file.getName(),requestBody);
    }
    public static MultipartBody.Part fromVideo(String key,String path) {
        File file=new File(path);
        RequestBody requestBody= RequestBody.create(MediaType.parse("video/mp4"), file);
        return MultipartBody.Part.createFormData(key,file.getName(),requestBody);
    }
    public static MultipartBody.Part fromImage(String key,String path) {
        File file=new File(path);
        // The suffix check ignores case and looks only for png; any other ending, such as .gif, is
        // sent as image/jpg.
        RequestBody requestBody= RequestBody.create(path.toLowerCase().endsWith("png")?MediaType.parse("image/png"):MediaType.parse("image/jpg"), file);
        return MultipartBody.Part.createFormData(key,file.getName(),requestBody);
    }
    public static MultipartBody.Part fromImage(String key,byte[] bytes,String type,String filename) {
        // Here type must equal lower-case png with no dot; anything else, including null, gives
        // image/jpg.
        RequestBody requestBody= RequestBody.create("png".equals(type)?MediaType.parse("image/png"):MediaType.parse("image/jpg"), bytes);
        return MultipartBody.Part.createFormData(key,filename,requestBody);
    }
    public static RequestBody fromJson(String json){
        return RequestBody.create(MediaType.parse("application/json"),json);
    }
    public static RequestBody fromString(String json){
        return RequestBody.create(MediaType.parse("text/plain"),json);
    }
    /**
     * Synchronized so two threads asking at once cannot build two clients of the same kind; each
     * client is built once and then reused for the life of the process.
     */
    static synchronized OkHttpClient okHttpClient(boolean cache) {
        OkHttpClient client = null;
        if (cache) {
            if (cacheClient == null) {
                // The order of interceptors matters. Application interceptors add headers and
                // force the cache when offline before the cache is consulted. The cache
                // interceptor, added again as a network interceptor, rewrites Cache-Control on
                // server responses before they are stored, which is what makes the 30-minute rule
                // apply. Logging sits closest to the wire, so cache hits are never logged.
                cacheClient = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true).followRedirects(true)
                        .cache(getCache()).readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                        .addInterceptor(getHeaderInterceptor())
                        .addInterceptor(getCacheInterceptor())
                        .addNetworkInterceptor(getCacheInterceptor())
                        .addNetworkInterceptor(getCustomLoggingInterceptor())
                        .build();
            }
            client = cacheClient;
        }else{
            if (httpClient == null) {
                // The plain client has no cache and no cache interceptor, so every request goes to
                // the network.
                httpClient = NBSOkHttp3Instrumentation.builderInit().retryOnConnectionFailure(true).followRedirects(true)
                        .readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
                        .addInterceptor(getHeaderInterceptor())
                        .addNetworkInterceptor(getCustomLoggingInterceptor())
                        .build();
            }
            client = httpClient;
        }
        return client;
    }

    public static long getCacheSize() {
        long size = 0;
        // Returns 0 if the cached client was never built or the size cannot be read.
        if (cacheClient != null && cacheClient.cache() != null) {
            try {
                size = cacheClient.cache().size();
            } catch (IOException e) {
                Log.e(TAG, "getCacheSize", e);
            }
        }
        return size;
    }

    public static void clearCache() {
        if (cacheClient != null && cacheClient.cache() != null) {
            try {
                // Deletes every stored response; an I/O failure is logged and otherwise ignored.
                cacheClient.cache().evictAll();
            } catch (IOException e) {
                Log.e(TAG, "clearCache", e);
            }
        }

    }
    private static Interceptor getHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // A request whose Agent header already equals the OS string passes through
                // unchanged, because addHeader below appends and would otherwise add a second copy
                // of each header.
                if(DeviceInfo.getOS().equals(originalRequest.header("Agent"))){
                    return chain.proceed(originalRequest);
                }
                // Device-Id comes from getUUID, so it stays the same across launches.
                Request request = originalRequest.newBuilder()
                        .addHeader("Version", DeviceInfo.getAppVersion(ApiRetrofit.getContext()))
                        .addHeader("Agent", DeviceInfo.getOS())
                        .addHeader("Accept-Language", "zh-CN")
                        .addHeader("Channel", DeviceInfo.getAppStringMetaData(ApiRetrofit.getContext(), "UMENG_CHANNEL"))
                        .addHeader("Device-Id", getUUID(ApiRetrofit.getContext()))
                        .build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Creates the device id on first use and stores it in a private preferences file, so later
     * calls and later launches return the same value.
     */
    private static String getUUID(Context context) {
        String uuid = null;
        final SharedPreferences preferences = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
        uuid = preferences.getString("UUID", null);
        if (uuid == null) {
            final SharedPreferences.Editor editor = preferences.edit();
            // 32 hex digits from the random UUID with its dashes removed, followed by the decimal
            // nanoTime value.
            uuid = UUID.randomUUID().toString().replace("-", "") + System.nanoTime();
            editor.putString("UUID", uuid);
            // commit writes synchronously, so the id is on disk before this request is sent.
            editor.commit();
        }

        return uuid;
    }

    private static Interceptor getCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // 没网强制从缓存读取
                if (!DeviceInfo.isConnection(ApiRetrofit.getContext())) {
                    // With FORCE_CACHE, OkHttp answers only from the cache and returns a 504
                    // response when nothing is stored.
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }

                Response response = chain.proceed(request);
                // Only successful responses are rewritten; error responses keep the server's
                // headers.
                if (response.isSuccessful()) {
                    if (DeviceInfo.isConnection(ApiRetrofit.getContext())) {
                        int maxAge = 30 * 60;
                        String cacheControl = "public, max-age=" + maxAge;
                        response = response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", cacheControl)
                                .build();
                    } else {
                        // 60 * 60 * 24 = 86400 seconds, so when offline a stored response up to
                        // one day past its freshness may still be served.
                        int maxStale = 60 * 60 * 24;
                        String cacheControl = "public, only-if-cached, max-stale=" + maxStale;
                        response = response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .header("Cache-Control", cacheControl)
                                .build();
                    }
                }
                return response;
            }
        };
    }

    private static Interceptor getCustomLoggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The clock spans the rest of the chain, so the idle figure in the log is the
                // request's round-trip time in milliseconds.
                long startTime = System.currentTimeMillis();
                Request request = chain.request();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("url:").append(request.url().url()).append("\n");
                stringBuilder.append("method:").append(request.method()).append("\n");
                stringBuilder.append("header:").append("\n").append(request.headers().toString());
                // Only form and multipart bodies are listed; other bodies, such as JSON, show up
                // only through the headers. Form fields are printed decoded as name=value lines.
                if (request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    if (formBody.size() > 0) {
                        for (int i = 0; i < formBody.size(); i++) {
                            stringBuilder.append("\n" + formBody.name(i) + "=" + formBody.value(i));
                        }
                    }
                } else if (request.body() instanceof MultipartBody) {
                    MultipartBody multipartBody = (MultipartBody) request.body();
                    if (multipartBody.size() > 0) {
                        for (int i = 0; i < multipartBody.size(); i++) {
                            stringBuilder.append("\n" + multipartBody.part(i));
                        }
                    }
                }

                Response response = chain.proceed(request);
                // The log line is written only after a response arrives, so a request that throws
                // is never logged.
                stringBuilder.append("\n").append("success:").append(response.isSuccessful()).
                        append(",code:" + response.code()).append(",idle:" + (System.currentTimeMillis() - startTime) + "ms")
                        .append(",message:").append(response.message()).append(",cache:" + response.cacheResponse());
                Log.d(TAG, stringBuilder.toString());
                return response;
            }

        };
    }

    private static Cache getCache() {
        // 50 * 1024 * 1024 = 52,428,800 bytes, kept in an http folder inside the directory given
        // to createInstance.
        return new Cache(new File(getInstance().cacheRootDir, "http"), 50 * 1024 * 1024);
    }
}
