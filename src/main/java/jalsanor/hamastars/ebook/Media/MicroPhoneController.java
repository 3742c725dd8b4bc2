/*
 * Detects a loud blow into the microphone and plays an animation in response. start launches a
 * worker that loops while the volatile isRun flag is true, calling isBlowing. isBlowing records 8
 * kHz mono 16-bit PCM and reads buffers until a sample is loud enough. Each hit posts message 1 to
 * the handler, which calls Main.controller.playBlowAnimation. stop clears isRun, interrupts the
 * worker, clears Main.controller.audioObject and stops the AudioRecord.
 */
package jalsanor.hamastars.ebook.Media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jalsanor.hamastars.ebook.Main;

public class MicroPhoneController
{
	private AudioRecord audioRecord;
	private int bufferSize;
	// 缓冲区字节大小
	private int minSize;
	private static int SAMPLE_RATE_IN_HZ = 8000;
	final String DEV = "MicroPhone";
	public Thread recordThread;
	private volatile boolean isRun = false;
	final double dB_THRESHOLD = 35.0d;
	public double dB;

	/**
	 * Handler() binds to the looper of the thread that builds this object, so the animation call
	 * runs there rather than on the worker thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == 1 )
			{
				Main.controller.playBlowAnimation();
			}
		}
	};

	public MicroPhoneController()
	{
		minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize);
	}

	public void stop()
	{
		Log.d(DEV, "stop");
		isRun = false;
		if (recordThread != null)
			recordThread.interrupt();
		Main.controller.audioObject = null;
		try
		{
			if ( audioRecord != null )
				audioRecord.stop();
		}
		catch (Exception ex)
		{
			Log.e(DEV,ex.toString());
		}
	}
	
	public void start()
	{
		if ( ! isRun )
		{
			Log.d(DEV, "start");
			recordThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						isRun = true;
						while ( isRun )
						{
							// isBlowing stops recording after a hit, and the next pass of this
							// loop calls it again, which restarts recording.
							if ( isBlowing() )
							{
								handler.sendEmptyMessage(1);
							}
						}
					}
				});
			recordThread.start();
		}
	}

	// Blocks until a sample louder than the threshold is read or recording is stopped
	public boolean isBlowing()
	{
		Log.d(DEV, "go in isBlowing");
		short[] buffer = new short[minSize];
		try
		{
			audioRecord.startRecording();
		
			while (isRun)
			{
				audioRecord.read(buffer, 0, minSize);
				int v = 0;
				for (short s : buffer)
				{
					// A hit needs a magnitude above 27000, close to the 16-bit maximum of 32767,
					// so only near-clipping input counts.
					if (Math.abs(s) > 27000) 
					{
						v = Math.abs(s);
						audioRecord.stop();
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception ex)
		{
			isRun = false;
			return false;
		}
	}
}
