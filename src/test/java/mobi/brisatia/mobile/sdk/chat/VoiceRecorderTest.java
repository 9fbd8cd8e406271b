/*
 * Records through VoiceRecorder from a fake microphone and checks the listener events each kind of
 * recording ends in: a normal stop reports an MP3 file with its length, a short one reports an
 * error, and a cancel reports only the cancel. The microphone is paced to real time, so the test's
 * sleeps decide how long each recording is. Encoding to MP3 happens on the recorder's thread, so
 * the helper encoded polls the cache directory and then feeds the player a length computed from
 * the file size. Events are collected as strings in order and compared as one list.
 */
package mobi.brisatia.mobile.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** VoiceRecorder's rules: what a recording ends in (an MP3 and its length, too short, cancelled) and its state. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    /**
     * Listener callbacks in arrival order, compared as a whole via List.toString.
     */
    private final List<String> events = new ArrayList<>();
    private VoiceRecorder recorder;
    private File dir;

    /** A microphone giving a 440 Hz tone at 16 kHz, in real time. */
    public static void toneMicrophone() {
        // Installed again before every test, since the source is shared by all AudioRecord
        // instances under Robolectric.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so each buffer continues the sine wave where the
            // previous one stopped.
            private long t;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Sleeps for as long as the samples last at 16 kHz, for example 1600 samples
                    // take 100 ms, so the recorder sees audio arrive at real speed.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, t++) {
                    // Amplitude 8000 stays well inside the 16-bit range of ±32767.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000));
                }
                return size;
            }
        });
    }

    /**
     * Waits until the recorder thread has turned the recording in dir into an MP3 and tells the
     * player its length (a constant 96 kbit/s), as a device's decoder would; returns the MP3.
     */
    public static File encoded(Context context, File dir) throws Exception {
        // Polls every 20 ms for up to 60 s, until an .mp3 exists and no .raw file remains in the
        // directory.
        long end = System.currentTimeMillis() + 60000;
        File[] mp3;
        do {
            Thread.sleep(20);
            mp3 = dir.listFiles((d, name) -> name.endsWith(".mp3"));
        } while ((mp3.length == 0 || dir.listFiles((d, name) -> name.endsWith(".raw")).length > 0)
                && System.currentTimeMillis() < end);
        // At 96 kbit/s, 96 bits are played per millisecond, so the length in ms is bytes × 8 / 96;
        // for example 24000 bytes give 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(mp3[0])),
                new ShadowMediaPlayer.MediaInfo((int) (mp3[0].length() * 8 / 96), 0));
        // Gives the recorder thread time to post its result, then idles the main looper so any
        // listener callback runs before the caller asserts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return mp3[0];
    }

    /** The whole seconds of an MP3 as the player above gives its length. */
    public static int seconds(File mp3) {
        // Uses the same bytes × 8 / 96 formula, then integer division by 1000 truncates, so 2000
        // to 2999 ms all give 2.
        return (int) (mp3.length() * 8 / 96) / 1000;
    }

    @Before
    public void setUp() {
        toneMicrophone();
        Context context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "audio");
        recorder = new VoiceRecorder(context);
        recorder.setRecodeDir(dir.getAbsolutePath());
        recorder.setmOnAudioRecorderListener(new VoiceRecorder.OnAudioRecorderListener() {
            @Override
            public void onStartRecorder() {
                events.add("start");
            }

            @Override
            public void onErrorRecorder(String error) {
                events.add(error);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onCountDown(int time) {
                events.add("count " + time);
            }

            @Override
            public void onStopRecorder(boolean isoom, String filePath, int voiceLength) {
                // The leading digits of the file name are replaced by "N", so the expected string
                // does not depend on the name the recorder generates.
                events.add(new File(filePath).getName().replaceAll("^\\d+", "N") + " " + voiceLength + "s");
            }
        });
    }

    /**
     * Idles the main looper after starting, so the recorder's start work and the "start" event
     * have run before isRecording is checked.
     */
    private void record(long millis, boolean cancel) throws Exception {
        recorder.startAudioRecorder();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isRecording());
        Thread.sleep(millis);
        recorder.stopAudioRecorder(cancel);
        assertFalse(recorder.isRecording());
    }

    @Test
    public void aRecordingIsEncodedToMp3AndReportedWithItsLength() throws Exception {
        // 2300 ms of paced audio is expected to give at least 2 whole seconds, and the reported
        // length must match seconds computed from the file.
        record(2300, false);
        File mp3 = encoded(RuntimeEnvironment.getApplication(), dir);
        assertEquals("[start, N.mp3 " + seconds(mp3) + "s]", events.toString());
        assertTrue(seconds(mp3) >= 2);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(2, in.read(head));
        }
        // An MPEG audio frame's sync word.
        assertEquals(0xFFE0, ((head[0] & 0xFF) << 8 | head[1] & 0xFF) & 0xFFE0);
    }

    @Test
    public void aRecordingOfASecondOrLessIsTooShort() throws Exception {
        // After 300 ms the recorder reports the "Recording too short" error instead of a stop
        // event; encoded still runs, so any late event would show up in the list.
        record(300, false);
        encoded(RuntimeEnvironment.getApplication(), dir);
        assertEquals("[start, Recording too short]", events.toString());
    }

    @Test
    public void aCancelledRecordingReportsOnlyTheCancel() throws Exception {
        // The cancel event is checked before and after waiting for encoding, so no stop event
        // arrives later.
        record(1500, true);
        assertEquals("[start, cancel]", events.toString());
        encoded(RuntimeEnvironment.getApplication(), dir);
        assertEquals("[start, cancel]", events.toString());
    }
}
