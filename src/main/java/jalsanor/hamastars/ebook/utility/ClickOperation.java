/*
 * Shows, hides or briefly flashes a highlight overlay passed in as a plain Object; each method
 * silently ignores null or anything that is not an ImageView.
 */
package jalsanor.hamastars.ebook.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

public class ClickOperation {

	final static String DEV = "ClickOperation";

	public ClickOperation() {

	}

	public static void showHighLight(Object o) {
		if (o == null)
			return;
		if (o instanceof ImageView) {
			ImageView img = (ImageView) o;
			img.setVisibility(ImageView.VISIBLE);
			img.bringToFront();
		}
	}

	public static void hideHighLight(Object o) {
		if (o == null)
			return;
		if (o instanceof ImageView) {
			ImageView img = (ImageView) o;
			img.setVisibility(ImageView.GONE);
		}
	}

	public static void playClickHighLight(final Object view) {
		
		if (view == null)
			return;

		if (view instanceof ImageView) {
			
			final ImageView img = (ImageView) view;
			// Fades alpha from 0 to 1 over 60 ms, then the end listener fades it back to 0 over 80
			// ms. The view flashes for about 140 ms and ends fully transparent, and its visibility
			// is never changed.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			animator.setDuration(60);
			animator.addListener(new AnimatorListenerAdapter(){
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
					animator.setDuration(80);
					animator.start();
					
				}
				
			});
			
			animator.start();
			
		}
		
	}

}
