package mobi.brisatia.mobile.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.PoolManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads URLs to files over okhttp on a named pool of PoolManager, reporting to a
 * DownloadResponseHandler on the main thread.
 */
public class DownloadHttpClient {
    private static final String TAG = "DownloadHttpClient";
    private static final int POOL_SIZE = 2;
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String name;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadHttpClient(String name) {
        this.name = name;
    }

    /** A client whose downloads run on the pool named "download-" + name. */
    public static DownloadHttpClient build(String name) {
        return new DownloadHttpClient(name);
    }

    /**
     * Downloads url to the file at path, trying again up to retries more times on failure. The
     * caller's tag (a Context, a screen's name) is only logged.
     */
    public long send(Object tag, final String url, final DownloadResponseHandler handler, final int retries, final String path) {
        final long id = NEXT_ID.getAndIncrement();
        Log.d(TAG, "send " + id + " tag=" + tag + " url=" + url + " path=" + path);
        handler.onWait();
        PoolManager.getPool("download-" + name, POOL_SIZE).execute(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; ; attempt++) {
                    try {
                        download(id, url, new File(path), handler);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFinish(id);
                            }
                        });
                        return;
                    } catch (final IOException e) {
                        new File(path).delete();
                        // An interrupted transfer is a stop; a timeout (also an InterruptedIOException)
                        // is a failure like any other, unless the thread itself was interrupted.
                        if (e instanceof InterruptedIOException
                                && (!(e instanceof SocketTimeoutException) || Thread.currentThread().isInterrupted())) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onStop(id);
                                }
                            });
                            return;
                        }
                        if (attempt >= retries || Thread.currentThread().isInterrupted()) {
                            Log.e(TAG, "download " + id + " failed", e);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onFailure(e, e.getMessage() == null ? e.toString() : e.getMessage());
                                }
                            });
                            return;
                        }
                    }
                }
            }
        });
        return id;
    }

    private void download(final long id, String url, File file, final DownloadResponseHandler handler) throws IOException {
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            ResponseBody body = response.body();
            final long total = body.contentLength();
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart(id, total);
                }
            });
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long start = System.currentTimeMillis();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("stopped");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long millis = Math.max(1, System.currentTimeMillis() - start);
                        final int speed = (int) (done * 1000 / millis);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgressUpdate(id, percent, speed);
                            }
                        });
                    }
                }
            }
        } finally {
            response.close();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
