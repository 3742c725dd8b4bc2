/*
 * Records microphone audio to a file through one MediaRecorder, which the constructor sets up with
 * the mic source, default container, AAC encoder and the given output path. Callers start with
 * startRecord, then finish with endRecord or stopRecord. Both release the recorder and set the
 * field to null, so each instance records once and a new one is needed for the next file.
 */
package jalsanor.hamastars.ebook.Media;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecorderClass {
	MediaRecorder mediaRecorder;
	final String DEV = "MediaRecorderClass";
	public boolean isRecording = false;
	File sendDirectory;
	int timer =5000;
	long finalTime = 0 ;
	int offset = 0;
	public String targetFilePath = null;
	public File targetFile = null;
	public Thread recordThread;
	Context context;

	public MediaRecorderClass(Context context , String targetFilePath) {
		this.context = context;
		this.targetFilePath = targetFilePath;
		Log.d(DEV, "targetFilePath=" + targetFilePath);
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// The source, format, encoder and output file must all be set before prepare, which
		// startRecord calls.
		mediaRecorder.setOutputFile(this.targetFilePath);
	}
	
	public void startRecord()
	{
		try
		{
			Log.d(DEV, "startRecord");
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			Log.e(DEV,"IllegalStateException "+e.toString());
		} catch (IOException e) {
			Log.e(DEV,"IOException "+e.toString());
		}
	}
	
	public void endRecord()
	{
		Log.d(DEV, "endRecord");
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
	}
	
	
	public void stopRecord()
	{
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		isRecording = false;
		recordThread.interrupt();
		if ( mediaRecorder != null )
			mediaRecorder.stop();
	}
}
