package jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion;

import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.Main;

/**
 * 隨機題「送出」按鈕 ("RQSendObjectFormatter"): ends the exam and shows its result
 * (Controller.endRecord, which in random-question mode also saves the score to the history).
 */
public class RQSendObject extends RQButtonObject {

	public RQSendObject(Context context) {
		super(context, "send", "送出", "Send");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.controller.endRecord();
			}
		});
	}
}
