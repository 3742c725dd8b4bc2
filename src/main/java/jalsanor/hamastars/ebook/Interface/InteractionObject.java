/*
 * Contract for interactive page elements that save and restore their state as RecordData, expose
 * layout parameters, a center point and a point-inside test, and switch answer feedback on and
 * off. That feedback covers correct, wrong and correct-answer icons, a hand, a hint and colour,
 * alongside calls that initialise, enable and disable interaction.
 */
package jalsanor.hamastars.ebook.Interface;

import android.graphics.Color;
import android.graphics.Point;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Record.RecordData;

public interface InteractionObject {
	/**
	 * Interface constant, so every implementer sees the same Color.RED value under this name.
	 */
	public static final int HintColor = Color.RED;
	public void RequestLayout();
	public RecordData getRecordData();
	public void setState(RecordData state);
	public RelativeLayout.LayoutParams getTheLayoutParams();
	public Point getCenter();
	/**
	 * Takes the point as two floats and answers whether it lies within the object, for hit
	 * testing.
	 */
	public boolean isInSide(float x, float y);
	public String getName();
	public int getOrderIndex();
	public String getFormatterType();
	public String getIdentifier();
	public void setAnswered(boolean isAnswered);
	public boolean getAnswered();
	public void setCorrect(boolean isCorrect);
	public boolean getCorrect();
	public void hideCorrectIcon();
	public void replyPicture();
	public void showCorrectAnswerIcon();
	public void hideCorrectAnswerIcon();
	public void initialInteraction();
	public void enableInteraction();
	public void disableInteraction();
	public void showCorrectIcon();
	public void showWrongIcon();
	public void showHand();
	public void hideHand();
	public void showHint();
	public void hideHint();
	public void showColor();
	public void hideColor();
}
