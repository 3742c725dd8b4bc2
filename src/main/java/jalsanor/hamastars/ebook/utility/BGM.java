/*
 * Plays one raw audio resource as looping background music through a single MediaPlayer, with
 * play, pause, resume and stop controls. The static bgm field holds the most recently constructed
 * instance, and getSelf creates one on first use. The public context must be set before play,
 * because MediaPlayer.create loads the resource through it.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.media.MediaPlayer;

public class BGM{
	
	public Context context = null;
	private MediaPlayer mediaPlayer = null;
	public static BGM bgm;
	private int bgmId = -1;
	
	public BGM() {
		bgm = this;
	}

	public static BGM getSelf(){
		if(null == bgm){
			bgm = new BGM();
		}
		return bgm;
	}
	
	//聽啟動
	public void play(int bgmId){
		if(mediaPlayer != null){
			// The old player is released before a new one is created, so only one player holds
			// audio resources at a time.
			mediaPlayer.release();
		}
		this		.bgmId = bgmId;
		mediaPlayer = MediaPlayer.create(context, bgmId);
		mediaPlayer.setOnCompletionListener(this.completionListener);
		mediaPlayer.start();
	}
	
	//聽恢復
	public void resume(){
		if(mediaPlayer != null){
			try{
				mediaPlayer.start();
			}
			catch(Exception e){
				//ignore
			}
		}else{
			// After stop the player is null, so resume restarts the last bgmId from its beginning
			// instead of continuing where it stopped.
			play(bgmId);
		}
	}
	
	//聽暫停
	public void pause(){
		if(mediaPlayer != null){
			try{
				mediaPlayer.pause();
			}
			catch(Exception e){
				//ignore
			}
		}
	}
	
	//聽停止
	public void stop(){
		if(mediaPlayer != null){
			try{
				mediaPlayer.release();
				mediaPlayer = null;
			}
			catch(Exception e){
				//ignore
			}
		}
	}
	
	//播放完畢後重新播放
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mp){
			// Looping works by building a fresh player on each completion, not by setting the
			// player to loop.
			play(bgmId);
		}
	};
	

	
}
