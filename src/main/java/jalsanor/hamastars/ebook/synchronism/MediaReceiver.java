/*
 * Plays audio that arrives as byte packages: while receiving is on, each package is written to a
 * new temporary file under the ReceiveFile directory and played from that file by one shared
 * MediaPlayer. startReceive turns playback on, creating a player if stopReceive released the
 * previous one.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jalsanor.hamastars.ebook.Loader.Config;

public class MediaReceiver {
	final String DEV="MediaReceiver";

	MediaPlayer SoundPlayer;
	File receiveDirectory;
	public boolean isReceiving=false;
	
	public MediaReceiver() {
		SoundPlayer = new MediaPlayer();
		SoundPlayer.setVolume(1, 1);
		
		receiveDirectory=new File(Config.BaseTargetDirectoryPath+"/ReceiveFile");
		if(!receiveDirectory.exists())
			receiveDirectory.mkdirs();
	}
	
	public void getByteFromRemote(byte[] bytes_pkg)
	{
		// Packages that arrive before startReceive or after stopReceive are dropped, which also
		// keeps the released, null player from being used.
		if(!isReceiving) return;

		if(bytes_pkg==null)
			Log.d(DEV, "bytes_pkg=null");
		else
		{
			try {
				File tempMp3 = File.createTempFile("audio", null, receiveDirectory);
				Log.d(DEV, "tempMp3="+tempMp3.getAbsolutePath());
				FileOutputStream fos = new FileOutputStream(tempMp3);
				fos.write(bytes_pkg);
				fos.close();
				
				FileInputStream fis = new FileInputStream(tempMp3);
				try {
				// reset returns the player to its idle state so a new data source can be set while
				// an earlier package is still loaded or playing; each new package cuts off the
				// previous one.
				SoundPlayer.reset();
				SoundPlayer.setDataSource(fis.getFD());
				SoundPlayer.prepare();
				SoundPlayer.start();
				} finally {
					fis.close();
				}
			} catch (IllegalStateException e) {
				Log.e(DEV,e.toString());
			} catch (IOException e) {
				Log.e(DEV,e.toString());
			}
		}
	
	}
	public void startReceive()
	{
		if(SoundPlayer==null) {
			SoundPlayer = new MediaPlayer();
			SoundPlayer.setVolume(1, 1);
		}
		isReceiving=true;
	}
	public void stopReceive()
	{
		isReceiving=false;
		// After release, this MediaPlayer cannot be used again, so startReceive makes a new one.
		if(SoundPlayer!=null) {
			SoundPlayer.release();
			SoundPlayer=null;
		}
	}
}
