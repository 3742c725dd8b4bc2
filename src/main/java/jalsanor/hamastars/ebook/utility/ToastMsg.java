package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast that shows itself when constructed. The text size (sp) and the time it stays (seconds)
 * may be given; it can be built on any thread, the toast is shown on the main thread.
 */
public class ToastMsg {

	static final int DEFAULT_TEXT_SIZE = 20;

	private Toast toast;

	public ToastMsg(Context context, String msg) {
		this(context, msg, DEFAULT_TEXT_SIZE, -1);
	}

	public ToastMsg(Context context, String msg, int textSize) {
		this(context, msg, textSize, -1);
	}

	/**
	 * @param seconds how long the toast stays; a value of zero or less uses the short duration.
	 */
	public ToastMsg(final Context context, final String msg, final int textSize, final double seconds) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				TextView text = new TextView(context);
				text.setText(msg);
				text.setTextSize(textSize);
				text.setTextColor(Color.WHITE);
				text.setGravity(Gravity.CENTER);
				text.setPadding(24, 12, 24, 12);
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(Color.argb(200, 40, 40, 40));
				bg.setCornerRadius(16);
				text.setBackground(bg);

				toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
				toast.setView(text);
				toast.setDuration(seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
				if (seconds > 0) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					}, (long) (seconds * 1000));
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
