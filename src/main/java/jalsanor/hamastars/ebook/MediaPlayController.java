/*
 * Wraps one MediaPlayer that plays page audio and additional music objects, the latter with an
 * on-screen player view. A loadSound overload resets the player and picks its data source from
 * asset descriptors, a cipher URI, a decrypted temporary file or the plain path, depending on
 * Config flags; a playSound overload then prepares and starts it. The controller variant also
 * builds a new MediaPlayerView, keeps the triggering AdditionalFileObject and sets withController,
 * which stop, resume and destroy later check. stopSound resets the player and onDestroy releases
 * it, while the additional-music methods stop or pause playback and clear the object's highlight
 * on the UI thread.
 */
package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EmptyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MediaPlayerView;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MediaPlayController {
	private final String DEV = MediaPlayController.class.getSimpleName();

	private String filename;
	public MediaPlayer SoundPlayer;
	public boolean enableSound;

	private Context context;
	private MediaPlayerView mediaPlayerView = null;
	private boolean withController = false;
	/**
	 * Points at this instance. It is handed to each new MediaPlayerView and used by the
	 * close-click handler.
	 */
	private MediaPlayController mediaPlayController = null;
	public AdditionalFileObject additionalMusicObject = null;

	public MediaPlayController(Context context) {
		mediaPlayController = this;
		SoundPlayer = new MediaPlayer();
		enableSound = true;
		this.context = context;
	}
	
	
	/**
	 * Resets the player and looks up the audio name for the index, returning false when there is
	 * none. It sets no data source itself. When resources are not a plain single book, it attaches
	 * an error listener that logs what and extra and returns false; MediaPlayer treats that as
	 * unhandled, so the completion listener is also called.
	 */
	public boolean loadSound(int i) {
		filename = Main.bookXmlDecoder.getAudioFileName(i);
		SoundPlayer.reset();
		
		if(filename==null || filename.equals(""))
			return false;			
		
		Main.loader.LoadMedia(filename);
		
		try
		{
		
		if(!Config.resourceIsSingleBook || Config.apkExpansionFilesEnable)
		{

			SoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d("MediaPlayController", what + " " + extra);
					return false;
				}
			}
			);
		}
		}
		catch(Exception e)
		{
			Log.e(DEV, "loadSound(int sliceIndex) = " + e.toString());
		}
		
		
		return true;
	}
	
	
	/**
	 * Picks the data source in one of three ways: the single-book assets, the TellaRa cipher URI,
	 * or a plain or decrypted file. Returns false only for a null or empty name; a failure inside
	 * is logged and true is still returned.
	 */
	public boolean loadSound(String fileName) {
		this.filename = fileName;
		if(filename==null || filename.equals(""))
			return false;			
		
		// The single-book and plain branches use the path the loader returns. The cipher-URI
		// branch builds its own path from the target and resource directories.
		String filePath = Main.loader.LoadMedia(filename);
		DebugMessage.informationLog(DEV, "loadSound", filePath);
		
		try
		{
			if(Config.resourceIsSingleBook&&!Config.apkExpansionFilesEnable)
			{
				SoundPlayer.reset();
				// Keeps only the text after the last slash, so ".../audio/p1.mp3" becomes
				// "p1.mp3". That name is checked on the filesystem under the single-book Resource
				// folder and, if present, opened through the asset manager.
				String tmpFileName =  filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
				if(new File(Config.singleBookRootPath + "Resource/" +tmpFileName).exists())
				{
					AssetFileDescriptor afd = Config.assetManager.openFd(Config.singleBookRootPath + "Resource/" +tmpFileName);					
					SoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
				else
				{
					if(!new File(filePath).exists())
					{
						// Swaps the extension for .dat, so "x/p1.mp3" becomes "x/p1.dat". A path
						// with no dot makes substring throw, and the outer catch logs that.
						filePath = filePath.substring(0, filePath.lastIndexOf("."))+".dat";
					}
					SoundPlayer.setDataSource(filePath);
				}
			}
			else if(Config.isTellaraCipher)
			{
				filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + fileName;
				Log.d(DEV, "BackgroundMusicFileName filePath2 = " + filePath);
				SoundPlayer.reset();
				SoundPlayer.setDataSource(Config.lcde.get_uri(filePath));
			}
			else
			{
				SoundPlayer.reset();
				// Stays true unless decryption succeeds, so an IOException or
				// IllegalStateException caught below falls back to the raw file path.
				boolean usePlainAudio = true ;
				if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
					try {
						// decrypt the audio into a temporary file and play that
						File tempMp3 = File.createTempFile("audio", null);
						tempMp3.deleteOnExit();
						FileOutputStream fos = new FileOutputStream(tempMp3);
						
						FileInputStream fis = new FileInputStream(filePath);
						CipherInputStream cis = new CipherInputStream(fis,
								CipherInit.getDeCipher());
						byte[] b = FileOperation.getBytesFromInputStream(cis);
						fos.write(b);
						fos.close();
						Log.d(DEV, "BackgroundMusicFileName tmpFile=" + tempMp3.getAbsolutePath());
						fis = new FileInputStream(tempMp3);
						SoundPlayer.setDataSource(fis.getFD());
						usePlainAudio = false;
					} catch (IllegalStateException e) {
						Log.e(DEV, e.toString());
					} catch (IOException e) {
						Log.e(DEV, e.toString());
					}
				} 

				if (usePlainAudio) {
					SoundPlayer.setDataSource(filePath);
				}
			}

		}
		catch(Exception e)
		{
			Log.e(DEV, "loadSound = " + e.toString());
		}
		// Failures above are only logged, so true means a non-empty name, not a usable data
		// source.
		return true;
	}

	public String currentFileName() {
		return this.filename;
	}

	/**
	 * prepare runs synchronously and needs a data source from loadSound. The completion callback
	 * is set only for sound files and cleared otherwise, replacing whatever an earlier call
	 * registered.
	 */
	public void playSound(boolean mideaIsSoundFile) {
		try {
			SoundPlayer.prepare();
			SoundPlayer.start();
			if (mideaIsSoundFile) {
				SoundPlayer.setOnCompletionListener(Main.controller.mediaEventFunction.midiaComplete);
			} else {
				SoundPlayer.setOnCompletionListener(null);
			}			
		} catch (Exception e) {
			Log.e(DEV, "playSound = " + e.toString());
		}
	}
	
	public void playSound(MediaPlayer.OnCompletionListener callbackListener, AdditionalFileObject EventObject) {
		withController = true;
		try {
			// Any earlier player view is stopped and hidden, so only the latest view is
			// referenced. The new view joins the main layout only when enableMediaPlayView is set,
			// but the object receives it either way.
			if(mediaPlayerView != null){
				mediaPlayerView.stop();
				mediaPlayerView.hide();
				mediaPlayerView = null;
			}
			mediaPlayerView = new MediaPlayerView(context, mediaPlayController);

			if (Config.enableMediaPlayView) {
				Main.mainLayout.addView(mediaPlayerView);
			}
			additionalMusicObject = EventObject;
			EventObject.setMediaPlayerView(mediaPlayerView);
			SoundPlayer.prepare();
			SoundPlayer.start();

			SoundPlayer.setOnCompletionListener(callbackListener);
			SoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					MediaPlayController.this.mediaPlayerView.play(SoundPlayer);
					SoundPlayer.start();
				}
			});
		} catch (Exception e) {
			Log.e(DEV, "playSound = " + e.toString());
		}
	}

	/**
	 * withController is set by the controller playSound and never cleared in this class. After one
	 * controller playback, every resume also drives the view.
	 */
	public void resumeSound() {
		try {
			SoundPlayer.start();
			if (withController) {
				mediaPlayerView.play(SoundPlayer);
			}
		} catch (Exception e) {
			Log.e(DEV, "playSound = " + e.toString());
		}
	}

	/**
	 * reset returns the player to idle, so loadSound must run again before the next play.
	 */
	public void stopSound() {
		if (withController) {
			mediaPlayerView.stop();
		}
		additionalMusicObject = null;
		try {
			SoundPlayer.reset();
		} catch (Exception e) {
			Log.e(DEV, "stopSound = " + e.toString());
		}
	}

	// ============================
	// we will release all resources
	// ============================
	public void onDestroy() {
		if (withController) {
			mediaPlayerView.stop();
		}
		additionalMusicObject = null;
		try {
			// After release, this instance's SoundPlayer cannot be used again.
			SoundPlayer.release();
		} catch (Exception e) {
			Log.e(DEV, "onDestroy = " + e.toString());
		}
	}

	// ============================
	// Volume setting (0 - 100)
	// ============================
	public void setSoundVolume(float volume) {
		// Clamps to 0..100 and then scales to 0..1. For example, 150 becomes 1.0, 40 becomes 0.4
		// and -5 becomes 0.
		if (volume > 100) {
			volume = 100;
		} else if (volume < 0) {
			volume = 0;
		}
		volume = volume / 100;
		enableSound = true;
		try {
			SoundPlayer.setVolume(volume, volume);
		} catch (Exception e) {
			Log.e(DEV, "setSoundVolume = " + e.toString());
		}
	}

	// ============================
	// Volume turn off
	// ============================
	public void turnOffSound() {
		try {
			// Pauses without changing enableSound, so turnOnSound's start resumes from the paused
			// position.
			SoundPlayer.pause();
		} catch (Exception e) {
			Log.e(DEV, "turnOffSound = " + e.toString());
		}
	}

	// ============================
	// Volume turn on
	// ============================
	public void turnOnSound() {
		enableSound = true;
		try {
			SoundPlayer.start();
		} catch (Exception e) {
			Log.e(DEV, "turnOnSound = " + e.toString());
		}
	}
	
	/**
	 * stopAdditionalMusic runs first so the object's highlight is cleared while
	 * additionalMusicObject is still set, because stopSound then nulls it.
	 */
	public void onMediaPlayerViewCloseClick(){
		mediaPlayController.stopAdditionalMusic();
		mediaPlayController.stopSound();
		if(mediaPlayerView != null&&mediaPlayerView.getVisibility()==View.VISIBLE){
			mediaPlayerView.hide();
		}
	}
	
	/**
	 * The player is stopped only while it is playing. The highlight reset changes views, so it is
	 * posted through runOnUiThread, which needs context to be an Activity.
	 */
	public void stopAdditionalMusic(){
		if(SoundPlayer != null&&SoundPlayer.isPlaying()){
			SoundPlayer.stop();
			if(mediaPlayerView != null&&mediaPlayerView.getVisibility()==View.VISIBLE){
				mediaPlayerView.stop();
			}
		}	
		
		if(additionalMusicObject != null){
			additionalMusicObject.isOpening = false;
			if(additionalMusicObject.getIsShowPlayingState()){
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						additionalMusicObject.changeBackgroudColor(0, true);
						if(additionalMusicObject.childrenList!=null)
						{							
							for(EmptyObject eventObject: additionalMusicObject.childrenList){
								eventObject.hideBgColor();
							}
						}
					}
				});
			}
		}
	}
	/**
	 * Mirrors stopAdditionalMusic but pauses instead, so resumeSound can continue from the same
	 * point. The object is still marked as not opening, and its highlight is cleared.
	 */
	public void pauseAdditionalMusic(){
		if(SoundPlayer != null&&SoundPlayer.isPlaying()){
			SoundPlayer.pause();
			if(mediaPlayerView != null&&mediaPlayerView.getVisibility()==View.VISIBLE){
				mediaPlayerView.pause();
			}
		}	
		
		if(additionalMusicObject != null){
			additionalMusicObject.isOpening = false;
			if(additionalMusicObject.getIsShowPlayingState()){
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						additionalMusicObject.changeBackgroudColor(0, true);
						if(additionalMusicObject.childrenList!=null)
						{							
							for(EmptyObject eventObject: additionalMusicObject.childrenList){
								eventObject.hideBgColor();
							}
						}
					}
				});
			}
		}
	}
}
