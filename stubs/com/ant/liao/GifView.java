/*
 * Stub replacement for com.ant.liao.GifView (the GIF player library, not served on Maven).
 * Only the members the app calls: a View that plays GIF bytes. Decoding is handed to the
 * platform's own GIF decoder: android.graphics.ImageDecoder / AnimatedImageDrawable on API 28+,
 * android.graphics.Movie before that.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;

public class GifView extends View {

	/** How frames are shown while decoding; the platform decoder always plays as it decodes. */
	public enum GifImageType {
		WAIT_FINISH(0), SYNC_DECODER(1), COVER(2);

		final int nativeInt;

		GifImageType(int i) {
			nativeInt = i;
		}
	}

	private GifImageType imageType = GifImageType.SYNC_DECODER;
	private Drawable drawable;
	private Movie movie;
	private long movieStart = 0;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Decodes the GIF bytes and starts playing them. */
	public void setGifImage(byte[] gif) {
		destroy();
		if (gif == null || gif.length == 0) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(gif)));
				drawable.setCallback(this);
				if (drawable instanceof Animatable) {
					((Animatable) drawable).start();
				}
			} catch (Exception e) {
				Log.e("GifView", "decode failed: " + e);
				drawable = null;
			}
		} else {
			movie = Movie.decodeByteArray(gif, 0, gif.length);
			movieStart = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	/** Stops the animation and lets go of the decoded frames. */
	public void destroy() {
		if (drawable != null) {
			if (drawable instanceof Animatable) {
				((Animatable) drawable).stop();
			}
			drawable.setCallback(null);
			drawable = null;
		}
		movie = null;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == drawable || super.verifyDrawable(who);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 1, h = 1;
		if (drawable != null) {
			w = Math.max(1, drawable.getIntrinsicWidth());
			h = Math.max(1, drawable.getIntrinsicHeight());
		} else if (movie != null) {
			w = Math.max(1, movie.width());
			h = Math.max(1, movie.height());
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int vw = getWidth();
		int vh = getHeight();
		if (drawable != null) {
			drawable.setBounds(0, 0, vw, vh);
			drawable.draw(canvas);
		} else if (movie != null && movie.width() > 0 && movie.height() > 0) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration();
			movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
			canvas.save();
			canvas.scale((float) vw / movie.width(), (float) vh / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (duration > 0) {
				postInvalidateOnAnimation();
			}
		}
	}
}
