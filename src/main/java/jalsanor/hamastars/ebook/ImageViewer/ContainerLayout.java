/*
 * Builds one gallery page as a stack of views: a full-size image, a rounded horizontal progress
 * bar near the bottom, a hidden video player with media controls, and a centred play button that
 * only video pages show. Pressing the play button hides the button, shows the player, loads the
 * stored video URL and starts playback while a spinner dialog waits. The prepared and error
 * listeners close that spinner. stopVideo and setVideoUrl share videoUrl, and a page with a URL
 * gets its play button back whenever playback is stopped.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ContainerLayout extends RelativeLayout {
	private Context _context = null;
	public ScaleImage imageView = null;
	public ProgressBar progressBar = null;
	public ProgressDialog waitingCircle = null;
	public RelativeLayout playButton = null;
	public VideoView player = null;
	/**
	 * Empty means an image-only page; stopVideo checks this to decide whether the play button
	 * comes back.
	 */
	private String videoUrl = "";

	public ContainerLayout(Context context, GalleryViewPager parent) {
		super(context);
		_context = context;

		imageView = new ScaleImage(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.SetViewPager(parent);
		addView(imageView);

		// 使ProgressBar 出現圓角
		int radius = 5;
		// Eight radii, one x/y pair per corner, round all four corners by 5; a second identical
		// shape is built so the track and the fill keep separate paint colours.
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null));
		// 進度條背景色
		sd.getPaint().setColor(Color.WHITE);
		ShapeDrawable pgd = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null));
		// 進度顏色
		pgd.getPaint().setColor(Color.BLUE);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Wrapping the fill in a left-anchored ClipDrawable lets the progress level reveal it from
		// the left, so progress 40 of max 100 shows 40% of the blue bar.
		progressBar.setProgressDrawable(new ClipDrawable(pgd, Gravity.LEFT, ClipDrawable.HORIZONTAL));
		progressBar.setBackground(sd);
		progressBar.setMax(100);

		// The bar is 80% of the screen width and 10 units tall scaled by density; on a
		// 1080-pixel-wide screen it is 864 pixels wide.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int) (Config.ScreenWidth * 0.8), (int) (10 * CheckDeviceLayout.scaledRatioByDpi()));
		// A top margin of 80% of the screen height places the bar in the lower part of the page.
		progressParams.topMargin = (int) (Config.ScreenHeight * 0.8);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(progressBar, progressParams);

		MediaController mediaController = new MediaController(context);
		player = new VideoView(context);
		mediaController.setAnchorView(player);
		mediaController.setMediaPlayer(player);
		player.setMediaController(mediaController);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(player, videoParams);
		// The player stays hidden until the play button is pressed.
		player.setVisibility(View.GONE);

		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		    	// Returning true marks the error as handled, so VideoView shows no default error
		    	// dialog. The player is reset, the page goes back to its play button and the error
		    	// codes are shown in a toast.
		    	mp.reset();
		    	stopVideo();
		    	// waitingCircle is assigned at the end of the constructor, and these listeners
		    	// only run later, so it is already set here.
		    	waitingCircle.dismiss();
	    		Toast.makeText(_context, Utility.getString("cannotPlay", "無法播放") + "(" + Integer.toString(what) + ", " + Integer.toString(extra) + ")", Toast.LENGTH_SHORT).show();
		        return true;
		    }
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mPlayer) {
            	waitingCircle.dismiss();             	
            }
        });

		// The button side is a fifth of the shorter screen edge, so 216 pixels on a 1080x1920
		// screen.
		int buttonSize = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 5;
		playButton = new RelativeLayout(context);
    	playButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("videostart.png")));
    	RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
    	playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	addView(playButton, playParams);
		playButton.setVisibility(View.GONE);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The spinner stays up until onPrepared or onError dismisses it.
		    	waitingCircle.show();
				playButton.setVisibility(View.GONE);
				player.setVisibility(View.VISIBLE);
				player.setVideoURI(Uri.parse(videoUrl));
				try {
					player.start();
				}
				catch(Exception e){
					playButton.setVisibility(View.VISIBLE);
					waitingCircle.dismiss();
				}
			}
		});

		waitingCircle = new ProgressDialog(context);
		waitingCircle.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingCircle.setMessage(Utility.getString("loadingpleasewait", "載入中..."));
	}

	public void stopVideo() {
		if(player.isPlaying()) {
			player.stopPlayback();
		}
		if(!videoUrl.equals(""))
			playButton.setVisibility(View.VISIBLE);
		player.setVisibility(View.GONE);
	}

	public void setVideoUrl(String url) {
		videoUrl = url;
		// A page that holds a video turns off scaling on its still image.
		imageView.setIsScaledEnabled(false);
	}
}
