package jalsanor.hamastars.ebook.synchronism;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays raw PCM pushed from outside through an AudioTrack at 11025 Hz, mono, 16-bit; the format
 * must match the sender's capture format.
 */
public class AudioReceiver {
    final String DEV = "AudioReceiver";
    final int frequency = 11025;
    byte[] bytes_pkg = null;
    public boolean isReceiving = false;
    // audio
    protected AudioTrack m_out_trk;
    protected int m_out_buf_size;
    protected byte[] m_out_bytes;
    int writeCount = 0;
    Thread receiverThread;
    public String userID;
    byte[] bytesBuffer;

    public AudioReceiver() {
    }

    public void getByteFromRemote(byte[] audioBytes) {

        if (audioBytes == null) {
            Log.d(DEV,"bytes_pkg=null");
        } else if (m_out_trk == null) {
            Log.d(DEV,"m_out_trk is null");
        } else {
            // In stream mode write blocks until the track has room, so the caller's thread is
            // paced by playback.
            int writeResult = m_out_trk.write(audioBytes, 0, audioBytes.length);
            writeCount++;
            if (writeCount % 50 == 0) {
                // Logs only on every 50th write; the value printed as writeCount is the byte count
                // returned by write.
                Log.d(DEV," userID write " + audioBytes.length + "  writeCount= " + writeResult);
            }
        }
    }

    public void startReceive() {
        isReceiving = true;
        // init must run before play because it creates the track; if init fails, m_out_trk stays
        // null and play throws.
        init();
        writeCount = 0;
        m_out_trk.play();
    }

    public void stopReceive() {
        writeCount = 0;
        isReceiving = false;
        m_out_trk.stop();
        // Clearing the track makes later incoming packets log and drop instead of writing to a
        // stopped track.
        m_out_trk = null;
    }

    public void init() {
        try {
            // The buffer is the platform minimum for this rate and format, which keeps playback
            // latency low.
            m_out_buf_size = AudioTrack.getMinBufferSize(frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC,
                    frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
                    AudioTrack.MODE_STREAM);

            // Sized to one minimum buffer.
            m_out_bytes = new byte[m_out_buf_size];
        } catch (Exception e) {
            Log.e("AudioReceiver", "e=" + e.toString());
        }
    }

    public void free() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.d("sleep exceptions..." + "/n", "");

        }
    }
}
