/*
 * Java declarations of native audio calls: open a path, read PCM samples into a short buffer,
 * query the sample rate, close.
 */
package jalsanor.hamastars.ebook.synchronism;

public class NativeMP3Decoder {
	
	private int ret = 0;

	public native int initAudioPlayer(String audioPath, int ioBufMode);

	public native int getAudioBuf(short[] rawPcmm, int readByte);

	public native int getAudioSamplerate();

	public native void closeAduioFile();
}
