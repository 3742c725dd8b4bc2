/*
 * Makes a whiteboard rectangle respond to touch through a JumpPageEventFunction, or, for a
 * PathFileName type, to clicks through the controller's file-opening handler. The constructor
 * attaches the touch listener and, when Config.clickHighlight is set, adds a hidden highlight
 * image. parseXml reads the jump target, order index and identifier, and for PathFileName stores
 * the file name as the view's tag and swaps the touch listener for the click handler.
 * enableInteraction and disableInteraction attach or clear these listeners, and the show and hide
 * methods set the flags that setColor reads.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.EventFunction.JumpPageEventFunction;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class JumpRectangleObject extends RectangleObject implements InteractionObject {
	public String identifier;
	/**
	 * Read from JumpToProcedureSliceIndex with the SAX parser; keeps 0 when that attribute is
	 * absent.
	 */
	public int jumpTargetPage;
	/**
	 * showColor starts true, so the box is drawn in its own color until hideColor or showHint
	 * changes it.
	 */
	public boolean showColor = true, showHint = false;
	public String FormatterType, InteractiveType, PathUrl;
	public int orderIndex;
	public ImageView highlightView;

	/**
	 * Set only by parseXml; decides which listener enableInteraction restores.
	 */
	boolean isPathFileName = false;
	private boolean isAnswered = false;
	String DEV = "JumpRectangleObject";
	Context context;
	JumpPageEventFunction jumpPageEventFunction;
	public JumpRectangleObject(Context context) {
		super(context);
		this.context = context;
		jumpPageEventFunction = new JumpPageEventFunction(this, context);
		Log.d(DEV, "initial JumpRectangleObject");
		setOnTouchListener(jumpPageEventFunction);
		// highlightView stays null when Config.clickHighlight is off.
		if(Config.clickHighlight)
			initailHighlightView();
	}
	private void initailHighlightView() {
		// add highlight view
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap highlightBitmap = LoadAssetsImage.loadBitmap("clickhighlight.png");
		highlightView.setImageBitmap(highlightBitmap);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		addView(highlightView, params);
		// Added hidden; when made visible it fills the box, centred.
		highlightView.setVisibility(View.GONE);
	}

	@Override
	public void setColor() {
		// Here a hint takes precedence over color, the reverse of the order in
		// InteractiveInputRectangleObject.
		if(showHint){
			paint.setColor(Color.RED);
			Log.d(DEV, "showHint "  );
		}else if (showColor) {
			paint.setColor(color);
			Log.d(DEV, "showColor "  );
		}else{
			paint.setColor(Color.TRANSPARENT);
			Log.d(DEV, "Color.TRANSPARENT "  );
		}
	}

	@Override
	public void initialInteraction() {

	}

	@Override
	public void setState(RecordData recordData) {

	}

	@Override
	public void showCorrectIcon() {

	}

	@Override
	public void showWrongIcon() {

	}

	@Override
	public void hideCorrectIcon() {

	}

	@Override
	public void replyPicture() {

	}

	@Override
	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	@Override
	public boolean getAnswered() {
		return isAnswered;
	}

	@Override
	public RecordData getRecordData() {
		return null;
	}

	@Override
	public Point getCenter() {
		return null;
	}

	@Override
	public void enableInteraction() {
		Log.d(DEV, "enableInteraction");
		if (isPathFileName) {
			// open the attached file with an external app instead of jumping
			setOnTouchListener(null);
			setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
		} else
			setOnTouchListener(jumpPageEventFunction);
	}

	@Override
	public void disableInteraction() {
		// Clears both the click listener and the touch jump listener while disabled.
		setOnClickListener(null);
		setOnTouchListener(null);
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getOrderIndex() {
		return orderIndex;
	}

	@Override
	public LayoutParams getTheLayoutParams() {
		return layoutParams;
	}

	@Override
	public void parseXml() {
		super.parseXml();
		//SAX Parser
		if (Config.useSAXPaser) {
			if (attributeDictionary.containsKey("JumpToProcedureSliceIndex"))
				jumpTargetPage = Integer.parseInt(attributeDictionary.get("JumpToProcedureSliceIndex").toString());

			// RectangleOrderIndex and Identifier are read without checks, so the attributes must
			// contain them; PathUrl is likewise required whenever InteractiveType is present.
			orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());
			identifier = attributeDictionary.get("Identifier").toString();
			if (attributeDictionary.containsKey("InteractiveType")) {
				InteractiveType = attributeDictionary.get("InteractiveType").toString();
				PathUrl = attributeDictionary.get("PathUrl").toString();
			}

			if (InteractiveType != null) {
				if (InteractiveType.equals("PathFileName")) {
					isPathFileName = true;
					if (attributeDictionary.containsKey("PathFileName")) {
						setTag(attributeDictionary.get("PathFileName").toString());
					}
					// Done here too, so the box opens the file even before enableInteraction runs.
					setOnTouchListener(null);
					setOnClickListener(Main.controller.clickFunction.AdditionalFileOpenByOutterAPP);
				}
			}
			Log.d(DEV, "parseXml identifier="+identifier );
		} else {
			//Custom Parser
			jumpTargetPage = Main.bookXmlDecoder.getWhiteboardObjectJumpTarget();
			identifier = Main.bookXmlDecoder.getWhiteboardObjectIdentifier();
			orderIndex = Main.bookXmlDecoder.getWhiteboardObjectRectangleOrderIndex();
		}
	}

	@Override
	public void showHint() {
		// change color to red
		showHint = true;
		showColor = false;

	}

	@Override
	public void showColor() {
		// use the color on paint
		showColor = true;
		showHint = false;
	}

	@Override
	public void showHand() {

	}
	@Override
	public void hideHand(){}
	@Override
	public void hideHint() {
		showHint = false;
	}

	@Override
	public void hideColor() {
		showColor = false;
	}

	@Override
	public boolean getCorrect() {
		// Reports correct whatever setCorrect is given, since setCorrect ignores its argument.
		return true;
	}
	@Override
	public void setCorrect(boolean correct){}
	@Override
	public void hideCorrectAnswerIcon() {

	}

	@Override
	public void showCorrectAnswerIcon() {

	}

	@Override
	public String getFormatterType() {
		return FormatterType;
	}

	@Override
	public void RequestLayout() {
		requestLayout();
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public boolean isInSide(float x, float y) {
		Log.d(DEV, "bound: x=("+layoutParams.leftMargin+","+(layoutParams.leftMargin + layoutParams.width)+
				"),  y=("+layoutParams.topMargin + "," + (layoutParams.topMargin + layoutParams.height)+")");
		// Inclusive bounds, as in the input box; the log above prints the same ranges checked
		// here.
		if ((x >= layoutParams.leftMargin && x <= layoutParams.leftMargin + layoutParams.width)
				&& ((y >= layoutParams.topMargin && y <= layoutParams.topMargin + layoutParams.height)))
			return true;
		return false;
	}

}
