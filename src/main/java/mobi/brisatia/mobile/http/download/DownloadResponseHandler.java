package mobi.brisatia.mobile.http.download;

import mobi.brisatia.mobile.logging.Log;

/**
 * Callbacks of one download, on the main thread. The long argument is the download's id.
 * onWait: queued; onStart: begun, with the size in bytes (-1 when unknown); onProgressUpdate:
 * percent done and speed in bytes a second; onFinish: the file is complete; onStop: the download
 * was stopped; onFailure: it failed, with a message.
 */
public class DownloadResponseHandler {
    private static final String TAG = "DownloadResponseHandler";

    public void onWait() {
        Log.v(TAG, "onWait");
    }

    public void onStart(long tag, long totalSize) {
        Log.v(TAG, "onStart " + tag + " size=" + totalSize);
    }

    public void onProgressUpdate(long tag, int count, int speed) {
        Log.v(TAG, "onProgressUpdate " + tag + " " + count + "% " + speed + "B/s");
    }

    public void onFinish(long tag) {
        Log.v(TAG, "onFinish " + tag);
    }

    public void onStop(long tag) {
        Log.v(TAG, "onStop " + tag);
    }

    public void onFailure(Throwable error, String content) {
        Log.e(TAG, "onFailure " + content, error);
    }
}
