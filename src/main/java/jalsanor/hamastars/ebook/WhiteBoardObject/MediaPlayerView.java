package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import jalsanor.hamastars.ebook.MediaPlayController;

/**
 * 附加音訊的播放列: play/pause, the position (seek bar and time) and a close button for the audio
 * that a MediaPlayController plays for an AdditionalFileObject. Close hands back to
 * MediaPlayController.onMediaPlayerViewCloseClick().
 */
public class MediaPlayerView extends LinearLayout {
	private final MediaPlayController mediaPlayController;
	private MediaPlayer mediaPlayer;
	private final Button playPauseButton;
	private final SeekBar seekBar;
	private final TextView timeText;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isPlaying = false;

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isPlaying) {
				handler.postDelayed(this, 500);
			}
		}
	};

	public MediaPlayerView(Context context, MediaPlayController controller) {
		super(context);
		this.mediaPlayController = controller;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xCC202020);
		setPadding(12, 6, 12, 6);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		setLayoutParams(params);

		playPauseButton = new Button(context);
		playPauseButton.setText("||");
		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying) {
					mediaPlayController.pauseAdditionalMusic();
				} else {
					mediaPlayController.resumeSound();
				}
			}
		});
		addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mediaPlayer != null) {
					try {
						mediaPlayer.seekTo(progress);
					} catch (IllegalStateException e) {
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		timeText.setText("00:00 / 00:00");
		addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Button closeButton = new Button(context);
		closeButton.setText("X");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayController.onMediaPlayerViewCloseClick();
			}
		});
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void play(MediaPlayer player) {
		mediaPlayer = player;
		isPlaying = true;
		setVisibility(View.VISIBLE);
		playPauseButton.setText("||");
		try {
			seekBar.setMax(Math.max(0, player.getDuration()));
		} catch (IllegalStateException e) {
		}
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	public void pause() {
		isPlaying = false;
		playPauseButton.setText(">");
		handler.removeCallbacks(progressUpdater);
		updateProgress();
	}

	public void stop() {
		isPlaying = false;
		playPauseButton.setText(">");
		handler.removeCallbacks(progressUpdater);
		seekBar.setProgress(0);
		mediaPlayer = null;
	}

	public void hide() {
		stop();
		setVisibility(View.GONE);
		if (getParent() != null) {
			((android.view.ViewGroup) getParent()).removeView(this);
		}
	}

	private void updateProgress() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			seekBar.setMax(Math.max(0, duration));
			seekBar.setProgress(position);
			timeText.setText(format(position) + " / " + format(duration));
		} catch (IllegalStateException e) {
		}
	}

	private static String format(int ms) {
		int seconds = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
