package jalsanor.hamastars.magicvr.Utility.Speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Records the microphone into a WAV file (16 kHz, 16-bit, mono PCM), the format the speech
 * service takes. Needs RECORD_AUDIO.
 */
public class MicroPhoneUtility {
    private static final String TAG = "MicroPhoneUtility";
    public static final int SAMPLE_RATE = 16000;

    /**
     * Records for the given time and blocks until the WAV file is written.
     * @param filePath the WAV file
     * @param ms recording time in milliseconds
     */
    public static void startRecord(String filePath, int ms) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 5);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            byte[] buffer = new byte[bufferSize];
            long total = (long) SAMPLE_RATE * 2 * ms / 1000;
            long endTime = System.currentTimeMillis() + ms;
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                while (pcm.size() < total && System.currentTimeMillis() < endTime) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        pcm.write(buffer, 0, (int) Math.min(read, total - pcm.size()));
                    } else {
                        Thread.sleep(20);
                    }
                }
                audioRecord.stop();
            } else {
                LogUtility.errorLog(TAG, "startRecord", "AudioRecord not initialized");
                Thread.sleep(ms);
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "startRecord", e.toString());
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        writeWav(filePath, pcm.toByteArray());
    }

    /** Writes 16 kHz 16-bit mono PCM data with a RIFF/WAVE header. */
    public static void writeWav(String filePath, byte[] pcm) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int byteRate = SAMPLE_RATE * 2;
        byte[] header = new byte[44];
        writeString(header, 0, "RIFF");
        writeInt(header, 4, 36 + pcm.length);
        writeString(header, 8, "WAVE");
        writeString(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, 1);
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, 2);
        writeShort(header, 34, 16);
        writeString(header, 36, "data");
        writeInt(header, 40, pcm.length);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(header);
            fos.write(pcm);
            fos.close();
        } catch (IOException e) {
            LogUtility.errorLog(TAG, "writeWav", e.toString());
        }
    }

    private static void writeString(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
        b[offset + 2] = (byte) (v >> 16);
        b[offset + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] b, int offset, int v) {
        b[offset] = (byte) v;
        b[offset + 1] = (byte) (v >> 8);
    }
}
