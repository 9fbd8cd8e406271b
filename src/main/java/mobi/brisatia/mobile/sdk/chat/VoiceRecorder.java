/*
 * Records voice clips in one of two ways and plays or downloads clips, keeping every file it
 * writes under the directory given to setRecodeDir. With the AudioRecord path, startAudioRecorder
 * sets mIsRecording and starts a RecorderThread, which captures raw PCM until the flag drops,
 * encodes it to MP3 and posts RECORDER_STOP; RecorderHandler then runs handlerStopAudioRecorder on
 * its own thread to report the result. With the MediaRecorder path, recording to AMR and stopping
 * happen synchronously in startMediaRecorder and stopMediaRecorder. Remote clips are cached under
 * the MD5 of their URL plus its extension, and play, downloadAudio and addRecorder all use that
 * naming. Results reach the caller only through the listener interfaces.
 */
package mobi.brisatia.mobile.sdk.chat;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import mobi.brisatia.mobile.http.download.DownloadHttpClient;
import mobi.brisatia.mobile.http.download.DownloadResponseHandler;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.im.R;
import mobi.brisatia.mobile.utils.FileUtils;
import mobi.brisatia.mobile.utils.LameUtils;
import mobi.brisatia.mobile.utils.StringUtils;

public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    private static final String FILE_RAW = ".raw";
    private static final String FILE_MP3 = ".mp3";
    private static final String FILE_AMR = ".amr";

    /**
     * Message codes dispatched by handleMessage; RECORDER_STOP is posted only by RecorderThread
     * once capture and encoding have finished.
     */
    private static final int RECORDER_START = 1;
    private static final int RECORDER_STOP = 2;
    private static final int RECORDER_COUNT_START = 3;
    private static final int RECORDER_COUNT_STOP = 4;
    /**
     * At 60 000 ms the count-down fires at 60 000 - 10 000 = 50 000 ms and reports 10 seconds, and
     * the forced stop fires at 61 000 ms.
     */
    private static final long MAX_RECODER_MILLIS = 60 * 1000;
    /**
     * Clips must last strictly longer than this, so a span of exactly 1000 ms is still rejected as
     * too short.
     */
    private static final long MIN_RECODER_MILLIS = 1 * 1000;
    private static final long COUNT_RECODER_MILLIS = 10 * 1000;
    /**
     * Used for both the AudioRecord capture and the LameUtils encoder, so the encoder reads the
     * raw PCM at the rate it was captured.
     */
    private static final int SAMPLE_RATE = 16000;

    private Context mContext;
    private File mRecodeFile;
    private AudioRecord mAudioRecorder;
    private MediaRecorder mMediaRecorder;

    private long mStartTime;
    private long mEndTime;
    private RecorderHandler mHandler;

    /**
     * Volatile because the caller's thread writes it while RecorderThread polls it in its read
     * loop; clearing it is what ends a capture.
     */
    private volatile boolean mIsRecording;
    /**
     * Kept so that RECORDER_STOP, which arrives later, knows whether to report a result or stay
     * silent.
     */
    private boolean mIsCancel;

    private MediaPlayer mMediaPlayer;
    private boolean mIsPlaying;

    private File mRecodeDir;
    private DownloadHttpClient mDownloadHttpClient;
    private OnAudioRecorderListener mOnAudioRecorderListener;

    /**
     * Listener of the clip now playing, told onStop when playPath replaces that clip with another.
     */
    private OnPlayListener mCurrentOnPlayListener;

    public VoiceRecorder(Context context) {
        super();
        this.mContext = context;
        mDownloadHttpClient = DownloadHttpClient.build(TAG);
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // the handler-driven listener callbacks run on that thread.
        mHandler = new RecorderHandler(this);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setRecodeDir(String path) {
        mRecodeDir = new File(path);
        if (!mRecodeDir.exists()) mRecodeDir.mkdirs();
    }

    /**
     * One timestamp names both the .raw capture file and the .mp3 target, so the pair always
     * matches; mRecodeFile points at the MP3, which RecorderThread writes only after capture ends.
     */
    public void startAudioRecorder() {
        String time = System.currentTimeMillis() + "";
        mRecodeFile = new File(mRecodeDir, time + FILE_MP3);

        File file = new File(mRecodeDir, time + FILE_RAW);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Minimum size in bytes; RecorderThread reuses the number as a length in shorts for its
        // read buffer.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // If the constructor or startRecording throws IllegalStateException, the recorder is
        // released, the listener gets a failure text, and no thread or timed message is started.
        try {
            mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            mAudioRecorder.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage() + "");
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
            if (mOnAudioRecorderListener != null)
                mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_recorder_fail));
            return;
        }
        mIsRecording = true;
        // Drops messages left from an earlier session, so an old count-down or forced stop cannot
        // fire into this one.
        mHandler.removeMessages(RECORDER_START);
        mHandler.removeMessages(RECORDER_COUNT_START);
        mHandler.removeMessages(RECORDER_COUNT_STOP);
        // The flag is set before the thread starts; otherwise its while loop would see false and
        // exit at once.
        new RecorderThread(mHandler, mAudioRecorder, file, bufferSize).start();
        mHandler.sendEmptyMessage(RECORDER_START);
        mHandler.sendEmptyMessageDelayed(RECORDER_COUNT_START, MAX_RECODER_MILLIS - COUNT_RECODER_MILLIS);
        mHandler.sendEmptyMessageDelayed(RECORDER_COUNT_STOP, MAX_RECODER_MILLIS + 1000);
    }

    /**
     * Only clears the flag; the real stop happens later, when the thread posts RECORDER_STOP. On
     * cancel, onCancel fires here right away, and the handler later skips the result because
     * mIsCancel is true.
     */
    public void stopAudioRecorder(boolean isCancel) {
        mIsCancel = isCancel;
        if (mIsRecording) {
            mIsRecording = false;
        }
        if (mOnAudioRecorderListener != null && isCancel)
            mOnAudioRecorderListener.onCancel();
    }


    private void handlerStartAudioRecorder() {
        if (mOnAudioRecorderListener != null)
            mOnAudioRecorderListener.onStartRecorder();
    }

    /**
     * Converts to whole seconds, e.g. 10 000 ms gives 10.
     */
    private void handlerCountDownStart(long millisUntilFinished) {
        if (mOnAudioRecorderListener != null)
            mOnAudioRecorderListener.onCountDown((int) (millisUntilFinished / 1000));
    }

    /**
     * Runs after RecorderThread has encoded the MP3. The span between the thread's timestamps must
     * exceed 1000 ms, and then the decoded MP3 length decides the outcome: above 1 second reports
     * success with truncated seconds (3.7 gives 3); between 0 and 1 reports too short; -1 (missing
     * or unreadable file) reports failure.
     */
    private void handlerStopAudioRecorder(boolean isCancel) {
        if (mAudioRecorder != null) {
            try {
                // stop can throw if the recorder is no longer recording; this is only logged so
                // that release still runs.
                mAudioRecorder.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage() + "");
            }
            mAudioRecorder.release();
            mAudioRecorder = null;

            if (!isCancel) {
                if (mEndTime - mStartTime > MIN_RECODER_MILLIS) {
                    float voiceLength = getVoiceLength(mRecodeFile.getAbsolutePath());
                    if (voiceLength > 1) {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onStopRecorder(true, mRecodeFile.getAbsolutePath(), (int) voiceLength);
                    } else if (voiceLength > 0) {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_time_short));
                    } else {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_recorder_fail));
                    }

                } else {
                    if (mOnAudioRecorderListener != null)
                        mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_time_short));
                }
            }
        }
    }

    /**
     * Records AMR-NB straight to the file with no worker thread and no timed messages, so this
     * path has no 60-second limit and no count-down. mStartTime is set only once start succeeds.
     */
    public void startMediaRecorder() {
        mRecodeFile = new File(mRecodeDir, System.currentTimeMillis() + FILE_AMR);
        if (!mRecodeFile.getParentFile().exists()) {
            mRecodeFile.getParentFile().mkdirs();
        }
        // Creates the empty file in advance; a failure here is only logged, and MediaRecorder is
        // still pointed at the path.
        if (!mRecodeFile.exists()) {
            try {
                if (!mRecodeFile.createNewFile()) {
                    Log.d("createNewFile fail");
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            }
        }
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mRecodeFile.getAbsolutePath());
        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.e(TAG, "what=" + what + ",extra=" + extra);
            }
        });
        // Any failure in prepare or start releases the recorder, clears the flag and sends the
        // listener an error text.
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mIsRecording = true;
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            mIsRecording = false;
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mOnAudioRecorderListener != null)
                mOnAudioRecorderListener.onErrorRecorder("" + mContext.getString(R.string.input_voice_start_short));

        }
    }

    /**
     * Stops synchronously and takes the end time here. The length checks match
     * handlerStopAudioRecorder. If no MediaRecorder exists, it only clears the flag and reports a
     * cancel.
     */
    public void stopMediaRecorder(boolean isCancel) {
        mIsCancel = isCancel;
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws RuntimeException when no valid audio was received, for
                // example after a very short press; the error is logged and release still runs.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop fail", e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (!isCancel) {
                mEndTime = System.currentTimeMillis();
                if (mEndTime - mStartTime > MIN_RECODER_MILLIS) {
                    float voiceLength = getVoiceLength(mRecodeFile.getAbsolutePath());
                    if (voiceLength > 1) {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onStopRecorder(true, mRecodeFile.getAbsolutePath(), (int) voiceLength);
                    } else if (voiceLength > 0) {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_time_short));
                    } else {
                        if (mOnAudioRecorderListener != null)
                            mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_recorder_fail));
                    }
                } else {
                    if (mOnAudioRecorderListener != null)
                        mOnAudioRecorderListener.onErrorRecorder(mContext.getString(R.string.input_voice_time_short));
                }
            }

        }

        mIsRecording = false;
        if (mOnAudioRecorderListener != null && isCancel)
            mOnAudioRecorderListener.onCancel();
    }

    /**
     * Opens a throwaway MediaPlayer only to read the duration. It returns seconds as a float, e.g.
     * 2500 ms gives 2500 * 10 / 1000 / 10 = 2.5. It returns -1 if the file is absent, create
     * returns null, or anything throws.
     */
    private float getVoiceLength(String path) {
        MediaPlayer mediaPlayer;
        float length = -1;
        File uri = new File(path);
        if (uri.exists()) {
            try {
                mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(uri));
                if (mediaPlayer != null) {
                    length = mediaPlayer.getDuration() * 10.0f / 1000 / 10;
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "player init fail", e);
            }

        } else {
            Log.d(TAG, " not found file=" + path);
        }
        return length;

    }

    /**
     * A non-network URL returns silently and never calls the listener. The cache name is md5(url)
     * plus the text from the last '.', so ".../b.mp3" becomes md5 + ".mp3"; a URL with no '.'
     * makes substring(-1) throw.
     */
    public void downloadAudio(String url, final OnDownloadAudioListener listener) {
        if (!URLUtil.isNetworkUrl(url)) {
            Log.d(TAG, " not http url" + url);
            return;
        }
        String fileName;
        fileName = StringUtils.md5(url) + url.substring(url.lastIndexOf('.'));
        final File file = new File(mRecodeDir, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // On a cache hit the length is reported at once; otherwise it is measured from the file
        // after the download has written it.
        if (file.exists()) {
            if (listener != null) listener.onFinish((int) getVoiceLength(file.getAbsolutePath()));
        } else {
            Log.d(TAG, "start download url=" + url);
            mDownloadHttpClient.send(mContext, url, new DownloadResponseHandler() {
                @Override
                public void onFinish(long downloadSize) {
                    super.onFinish(downloadSize);
                    if (listener != null)
                        listener.onFinish((int) getVoiceLength(file.getAbsolutePath()));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (listener != null)
                        listener.onFailure();
                }

            }, 0, file.getAbsolutePath());
        }

    }


    /**
     * Anything not starting with "http" is played as a local path. Remote URLs use the same cache
     * name as downloadAudio and addRecorder, so a clip already cached plays without the network. A
     * download failure reports onStop with no onStart.
     */
    public void play(final String url, final OnPlayListener listener) {
        Log.d("play url=" + url);
        if (!url.startsWith("http")) {
            playPath(new File(url).getAbsolutePath(), listener);
        } else {
            String fileName = StringUtils.md5(url) + url.substring(url.lastIndexOf('.'));
            final File file = new File(mRecodeDir, fileName);
            if (file.exists()) {
                playPath(file.getAbsolutePath(), listener);
            } else {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Log.d(TAG, "start download url=" + url);
                mDownloadHttpClient.send(mContext, url, new DownloadResponseHandler() {
                    @Override
                    public void onFinish(long downloadSize) {
                        super.onFinish(downloadSize);
                        playPath(file.getAbsolutePath(), listener);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (listener != null)
                            listener.onStop();
                    }
                }, 0, file.getAbsolutePath());
            }
        }


    }

    /**
     * Keeps a single shared MediaPlayer. After a clip completes, its completion listener has
     * already released this same instance, so stop throws IllegalStateException here; the catch
     * then skips onStop for the finished listener, and the finally block still creates a fresh
     * player.
     */
    private void playPath(String path, final OnPlayListener listener) {
        Log.d("playPath:" + path);
        Uri uri = Uri.fromFile(new File(path));
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                if (mCurrentOnPlayListener != null)
                    mCurrentOnPlayListener.onStop();
            } catch (IllegalStateException e) {
                Log.d(TAG, e.getMessage() + "");
            } finally {
                mMediaPlayer = new MediaPlayer();
            }

        }
        // prepare is synchronous. Starting playback and calling onStart are left to the
        // OnPreparedListener set below.
        try {
            mCurrentOnPlayListener = listener;
            // Set before setup begins; it is cleared by the catch blocks on failure or by the
            // completion callback.
            mIsPlaying = true;
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();

            mMediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            if (listener != null)
                                listener.onStart();
                        }
                    });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.e("what=" + what);
                    return false;
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("what=" + what);
                    return false;
                }
            });
            // Releases the player at the end of a clip, but mMediaPlayer still refers to the
            // released instance until the next playPath or destroy.
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            if (mp != null) {
                                mp.stop();
                                mp.release();
                                mIsPlaying = false;
                                if (listener != null)
                                    listener.onStop();
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            mIsPlaying = false;
            if (listener != null)
                listener.onStop();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            mIsPlaying = false;
            if (listener != null)
                listener.onStop();
        }
    }

    /**
     * Returns true whenever exec and waitFor complete without throwing, whatever the process's
     * exit code; the process is destroyed in every case.
     */
    private boolean runCommand(String command) {
        boolean flag = false;
        Process child = null;
        try {
            child = Runtime.getRuntime().exec(command);
            child.waitFor();
            flag = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (child != null)
                    child.destroy();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return flag;
    }

    /**
     * Moves a local recording to the cache name derived from url, so a later play of that URL
     * finds it locally. The extension comes from the local file name, e.g. "123.mp3" becomes
     * md5(url) + ".mp3", and it must match the URL's extension to be found. The renameTo result is
     * only logged.
     */
    public void addRecorder(String url, String path) {
        File file = new File(path);
        Log.d("file.renameTo " + file.renameTo(new File(mRecodeDir, StringUtils.md5(url) + file.getName().substring(file.getName().lastIndexOf(".")))));
    }

    /**
     * Runs on the handler's thread. For RECORDER_COUNT_STOP it clears mIsCancel so that the forced
     * stop reports a result, then drops the flag; the thread then ends its loop and posts
     * RECORDER_STOP.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case RECORDER_START:
                handlerStartAudioRecorder();
                break;
            case RECORDER_STOP:
                handlerStopAudioRecorder(mIsCancel);
                break;
            case RECORDER_COUNT_START:
                handlerCountDownStart(COUNT_RECODER_MILLIS);
                break;
            case RECORDER_COUNT_STOP:
                mIsCancel = false;
                if (mIsRecording)
                    mIsRecording = false;
                break;
            default:
                break;
        }

    }

    /**
     * Removes pending messages first, so no count-down, forced stop or queued stop callback
     * reaches the listener afterwards. The player and recorders are stopped only if their flags
     * are set, and the Context is dropped last.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mIsPlaying) {
            mIsPlaying = false;
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (mIsRecording) {
            mIsRecording = false;
            if (mAudioRecorder != null) {
                try {
                    mAudioRecorder.stop();
                    mAudioRecorder.release();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                }
                mAudioRecorder = null;
            }
            if (mMediaRecorder != null) {
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e(TAG, e.getMessage());
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
        mContext = null;
    }

    public void setmOnAudioRecorderListener(
            OnAudioRecorderListener mOnAudioRecorderListener) {
        this.mOnAudioRecorderListener = mOnAudioRecorderListener;
    }

    /**
     * In the shown calls onStopRecorder always receives true as its first argument, and
     * voiceLength is in truncated whole seconds.
     */
    public interface OnAudioRecorderListener {
        void onStartRecorder();

        void onErrorRecorder(String error);

        void onCancel();

        void onCountDown(int time);

        void onStopRecorder(boolean isoom, String filePath, int voiceLength);
    }

    /**
     * voiceLength is in truncated whole seconds, or -1 cast to int when the length could not be
     * read.
     */
    public interface OnDownloadAudioListener {
        void onFinish(int voiceLength);

        void onFailure();
    }

    /**
     * onStop covers normal completion, replacement by another clip, and any setup or download
     * failure.
     */
    public interface OnPlayListener {
        void onStart();

        void onStop();
    }


    /**
     * An inner class, so it writes mStartTime and mEndTime on the enclosing recorder; the handler
     * reads them only after this thread posts RECORDER_STOP.
     */
    class RecorderThread extends Thread {
        Handler handler;
        int bufferSize;
        File rawFile;
        AudioRecord audioRecord;

        RecorderThread(Handler handler, AudioRecord audioRecord, File rawFile, int bufferSize) {
            this.handler = handler;
            this.bufferSize = bufferSize;
            this.audioRecord = audioRecord;
            this.rawFile = rawFile;
        }

        @Override
        public void run() {
            DataOutputStream dos = null;
            try {
                short[] buffer = new short[bufferSize];
                int bufferReadResult;
                mStartTime = System.currentTimeMillis();
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFile)));
                // read returns a negative error code on failure, and the for loop then writes
                // nothing, so the loop simply polls again.
                while (mIsRecording) {
                    //读取录音数据
                    bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    for (int i = 0; i < bufferReadResult; i++) {
                        // DataOutputStream writes each sample high byte first, and this is the
                        // layout handed to the encoder.
                        dos.writeShort(buffer[i]);//写入文件
                    }
                }
                dos.flush();
                // Taken once capture ends and before encoding, so the measured span excludes the
                // time spent encoding.
                mEndTime = System.currentTimeMillis();
                LameUtils lameUtils = new LameUtils(1, SAMPLE_RATE, 96);
                Log.d(rawFile.getAbsolutePath() + ">>>" + mRecodeFile.getAbsolutePath());
                Log.d("raw2mp3 " + lameUtils.raw2mp3(rawFile.getAbsolutePath(), mRecodeFile.getAbsolutePath()));
                // The raw file is deleted whatever raw2mp3 returned; only the MP3 is kept.
                FileUtils.deleteFile(rawFile.getAbsolutePath());
                handler.sendEmptyMessage(RECORDER_STOP);
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
                mIsRecording = false;
                handler.sendEmptyMessage(RECORDER_STOP);
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException", e);
                    }
                }
            }
        }
    }

    /**
     * A static class holding a weak reference, so delayed messages (up to 61 s) do not keep the
     * recorder alive; once the recorder is collected, messages are dropped.
     */
    final static class RecorderHandler extends Handler {
        private final WeakReference<VoiceRecorder> mVoiceRecorder;

        public RecorderHandler(VoiceRecorder voiceRecorder) {
            super();
            this.mVoiceRecorder = new WeakReference<>(voiceRecorder);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceRecorder recorder = this.mVoiceRecorder.get();
            if (recorder != null) {
                recorder.handleMessage(msg);
            }
        }
    }
}
