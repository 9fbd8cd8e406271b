package mobi.brisatia.mobile.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import mobi.brisatia.mobile.logging.Log;

/**
 * Encodes raw PCM (signed 16-bit big-endian samples, as DataOutputStream.writeShort writes them)
 * to MP3, through the jump3r encoder.
 */
public class LameUtils {
    private static final String TAG = "LameUtils";

    private final int channels;
    private final int sampleRate;
    private final int bitRate;

    /** bitRate in kbit/s. */
    public LameUtils(int channels, int sampleRate, int bitRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /** Encodes the raw file into the MP3 file; true when it was written. */
    public boolean raw2mp3(String rawPath, String mp3Path) {
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, true);
        LameEncoder encoder = new LameEncoder(format, bitRate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
            int n;
            while ((n = readFully(in, pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "raw2mp3 " + rawPath, e);
            return false;
        } finally {
            encoder.close();
        }
    }

    /** Fills the buffer as far as the stream allows; the count read, 0 at the end. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1) {
            total += n;
        }
        return total;
    }
}
