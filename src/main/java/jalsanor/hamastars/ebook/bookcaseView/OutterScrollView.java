/*
 * A ScrollView that never intercepts touch events, so its children always see touches before it
 * does.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

class OutterScrollView extends ScrollView{

		public OutterScrollView(Context context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return false;
		}
	}
