package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.Loader.Config;

public class AudioSender {
    final String DEV = "AudioSender";
    public AudioRecord audioRecord;
    public boolean isRecording = false;
    public byte[] buffer;
    public int bufferSize;
    public Thread recordThread;
    public int port;
    public DataOutputStream dos;
    int sendCounter = 0;
    final double MinMicVolumeUpper = 0.03;
    final double MinMicVolumeLower = 0.015;
    final int minCount = 70;

    final int frequency = 11025;
    final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    final int channels = 1;
    final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    Context context;
    int fileCount = 0;
    private boolean needSaveWAVFile = false;

    public AudioSender(Context c) {
        this.context = c;

        File f = new File("/sdcard/hamaAudio/");
        f.mkdirs();
    }

    public void startRecord() {
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            public void run() {
                try {
                    audioRecord.startRecording();
                    sendAudioData(false);
                } catch (Exception e) {

                }
            }
        });
        try {
            bufferSize = AudioRecord.getMinBufferSize(frequency,
                    channelConfiguration, audioEncoding);
            Log.i(DEV,"AudioRecord initail bufferSize="+bufferSize);
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION, frequency,
                    channelConfiguration, audioEncoding, bufferSize);
            // The capture buffer was sized from getMinBufferSize, but reads are done in 512-byte
            // chunks, which is 256 samples or about 23 ms at 11025 Hz.
            bufferSize = 512;
            buffer = new byte[bufferSize];
            // The thread is started only after audioRecord and buffer exist, because its body uses
            // both right away.
            recordThread.start();

            Log.i(DEV,"bufferSize="+bufferSize);
        } catch (Throwable t) {
            Log.e(DEV,"Recording Failed t=" + t.toString());
        }
    }

    private static final String AudioName = "/sdcard/hamaAudio/old";
    private static final String NewAudioName = "/sdcard/hamaAudio/new";

    /**
     * Reads fixed-size chunks and broadcasts each one until a run of more than 70 quiet chunks
     * (about 1.6 s at 512 bytes each); one loud chunk resets the run and sending resumes.
     */
    private void sendAudioData(boolean doVoiceActivityDetection) {
        fileCount = 0;
        byte[] buf = new byte[bufferSize];
        int readResult;
        long noMoveBytes = 0;
        while (isRecording) {
            readResult = audioRecord.read(buf, 0, bufferSize);
            // Negative results are error codes from AudioRecord, so those chunks are skipped; a
            // zero-length read still counts toward the quiet run.
            if (readResult > -1) {
                double currentVolume = GetVolume(buf);

                noMoveBytes++;

                if (currentVolume > 0.03) {
                    noMoveBytes = 0;
                }
                // skip sending after a run of quiet buffers
                if (noMoveBytes > 70) {
                    continue;
                }
                sendAudioData(doVoiceActivityDetection, buf);

            }
        }
    }

    /**
     * When the flag is set, a 44-byte WAV header is put in front of the chunk so that it is a
     * standalone file; for a 512-byte chunk the data size is 512 and the RIFF size is 548.
     */
    public void sendAudioData(boolean isMotionStart, byte[] byteStream) {
        if (isMotionStart) {
            long lengthNoHeader = byteStream.length;
            byte[] header = getWaveFileHeaderByte(lengthNoHeader, 36 + lengthNoHeader, frequency,
                    channels, (long) frequency * 2);
            byteStream = combineTwoByte(header, byteStream);
        }
        Intent i = new Intent(Config.PackageName + "SERVICE_RECEIVER");
        i.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        // The receiver tells audio from video by the extra key and uses port to route it.
        bundle.putByteArray("AudioStream", byteStream);
        bundle.putInt("port", port);

        i.putExtras(bundle);
        context.sendBroadcast(i);
    }

    // RMS of the 16-bit little-endian samples, scaled to 0..1
    public double GetVolume(byte[] audioData) {

        long v = 0;
        int i = 0;
        // Assumes an even length; an odd length would read one byte past the end.
        for (i = 0; i < audioData.length; i = i + 2) {
            short audioData_b = (short) (((audioData[i] & 0xff) | audioData[i + 1] << 8));
            v += audioData_b * audioData_b;
        }
        // 2*v/length is the sum of squares over the sample count, so value is the RMS amplitude;
        // full scale 32768 maps to 1.0, and 0.03 is about 983.
        double value = Math.sqrt(2 * v / audioData.length);
        return (value / 32768.0);
    }

    private byte[] subByte(byte[] pbyData, int pnSkip, int pnTotal) {
        byte[] rbyReturn = null;
        int i = 0;

        // Returns null when nothing can be taken; a request running past the end is cut to the
        // bytes that remain.
        if (pnTotal > 0 && pbyData.length > pnSkip) {
            if (pnSkip + pnTotal >= pbyData.length) {
                pnTotal = pbyData.length - pnSkip;
            }
            try {
                rbyReturn = new byte[pnTotal];
                for (i = pnSkip; i < pnSkip + pnTotal; i++) {
                    rbyReturn[i - pnSkip] = pbyData[i];
                }
            } catch (Exception err) {
            }
        }
        return rbyReturn;
    }

    private void sendData() {
        while (isRecording) {

            // Reads and sends only on even counts, but the counter also advances on odd passes, so
            // the loop spins without reading half the time.
            if (sendCounter % 2 == 0) {
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                if (bufferReadResult > -1) {

                    Log.d(DEV, "send record");
                    Intent i = new Intent(Config.PackageName + "SERVICE_RECEIVER");
                    i.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("AudioStream", buffer);
                    bundle.putInt("port", port);

                    i.putExtras(bundle);
                    context.sendBroadcast(i);
                } else {
                    Log.d(DEV,"bufferReadResult=" + bufferReadResult);
                }
            }
            sendCounter++;
        }
    }

    private void writeDateTOFile() {
        byte[] readData = new byte[bufferSize];
        FileOutputStream fos = null;
        try {
            File file = new File(AudioName + ".raw");
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);

        } catch (Exception t) {
            t.printStackTrace();
        }

        while (isRecording) {
            int i = -3;
            // Writes the whole buffer whenever read did not return -3 (ERROR_INVALID_OPERATION),
            // including after other error codes.
            if (i != audioRecord.read(readData, 0, bufferSize)) {
                try {
                    fos.write(readData);
                } catch (IOException e) {
                    Log.e(DEV, e.toString());
                }
            }
        }

        try {
            fos.close();
        } catch (IOException e) {
            Log.e(DEV,e.toString());

        }
    }

    private void copyWaveFile2(String inFilename, String outFilename, byte[] header) {
        FileInputStream in;
        FileOutputStream out;

        byte[] data = new byte[bufferSize];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);

            if (header == null) {
                Log.d(DEV, "header is null");
                return;
            } else {
                // The header is copied before any data, so the output is a valid WAV only if the
                // header lengths match the input size.
                out.write(header, 0, 44);
            }
            // Each pass writes the full buffer even when the last read was short, so the tail can
            // have stale bytes added.
            while (in.read(data) != -1) {
                out.write(data);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e(DEV,e.toString());
        } catch (IOException e) {
            Log.e(DEV,e.toString());
        }
    }

    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in;
        FileOutputStream out;
        long totalAudioLen;
        long totalDataLen;
        long longSampleRate = frequency;
        int channels = 1;
        long byteRate = 2 * frequency * channels;

        byte[] data = new byte[bufferSize];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            // The RIFF size counts the 36 header bytes after the size field plus the data; 1000
            // bytes of PCM gives 1036.
            totalDataLen = totalAudioLen + 36;

            WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);

            while (in.read(data) != -1) {
                out.write(data);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e(DEV,e.toString());
        } catch (IOException e) {
            Log.e(DEV,e.toString());
        }
    }

    private void WriteWaveFileHeader(
            FileOutputStream out, long totalAudioLen,
            long totalDataLen, long longSampleRate, int channels,
            long byteRate) throws IOException {
        byte[] header = getWaveFileHeaderByte(totalAudioLen, totalDataLen, longSampleRate,
                channels, byteRate);
        out.write(header, 0, 44);
    }

    /**
     * Builds a 44-byte canonical PCM WAV header with multi-byte fields in little-endian order;
     * channel count and rate are taken from the arguments.
     */
    public byte[] getWaveFileHeaderByte(long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate) {
        byte[] header = new byte[44];
        Log.d(DEV,"totalAudioLen=" + totalAudioLen);
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); //file-size (equals file-size - 8)
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // Mark "WAVE"
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // Mark "fmt "
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 0x10; // fmt chunk size
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte) channels;  // channels
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 0xff); //sampling rate
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);  //bytes per second
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align is fixed at 4, which fits 16-bit stereo; the mono callers pass a byte rate
        // of 2 bytes per frame.
        header[32] = 4;  // block align
        header[33] = 0;

        header[34] = 16;  // bits per sample
        header[35] = 0;
        header[36] = 'd';   //Mark "data"
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);  //data-size (equals file-size - 44).
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;
    }

    public byte[] combineTwoByte(byte[] array1, byte[] array2) {
        // A null first array returns the second array itself, not a copy.
        if (array1 == null) return array2;
        byte[] joinedArray = new byte[array1.length + array2.length];

        int index = 0;
        for (int i = 0; i < joinedArray.length; i++) {
            if (i < array1.length) {
                joinedArray[i] = array1[i];
            } else {
                joinedArray[i] = array2[index];
                index++;
            }
        }
        return joinedArray;
    }

    public void stopRecord() {
        isRecording = false;
        // Clearing the flag ends the read loop after its current read; interrupt alone does not
        // unblock AudioRecord.read.
        recordThread.interrupt();

        if (audioRecord != null) {
            audioRecord.stop();
        }
    }
}
