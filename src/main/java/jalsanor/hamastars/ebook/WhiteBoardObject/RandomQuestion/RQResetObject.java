package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.Main;

/**
 * 隨機題「重置」按鈕 ("RQResetObjectFormatter"): clears the answers of every page
 * (Controller.resetInteraction).
 */
public class RQResetObject extends RQButtonObject {

	public RQResetObject(Context context) {
		super(context, "reset", "重置", "Reset");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.controller.resetInteraction();
			}
		});
	}
}
