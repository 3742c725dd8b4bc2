/*
 * Draws a scaled, bordered rectangle on a whiteboard page that shows the exam result and stops the
 * countdown timer when tapped. After setAttributeDictionary stores this object's own entry and the
 * page's whole list, initial records the parent size and runs parseXml. parseXml may look up a
 * linked picture entry by identifier, reads position, size, border colour and an optional
 * background image, and stores the position and size as fractions of the design size. Those
 * fractions give the pixel margins and size now and again in reScaling, and dispatchDraw strokes
 * the border at that size over the children.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ExamFinishRectangleObject extends RectangleObject implements ScaleAbleObject,WhiteboardObject{
	
	  private static final String TAG = "TextObject";
	  /**
	   * All whiteboard object dictionaries of the page; parseXml scans this list for the entry
	   * whose Identifier matches BackgroundPictureObjectId.
	   */
	  public List<HashMap<String, Object> >whiteboardObjectDictionaryArray;
	  public int parentWidth = 0;
	  public int parentHeight = 0;
	  
	  /**
	   * Border colour used by dispatchDraw. It is set from the picture entry's BorderColor or from
	   * the decoder; otherwise it keeps its previous value, which is 0 on a new object.
	   */
	  public int color;
	  Context mContext;
	  String XFileName;
	  Drawable background;
	  public Bitmap backgroundBitmap;
	  protected HashMap<String, Object> picAttributeDictionary;
	  
	  
	  public RelativeLayout.LayoutParams layoutParams;

		/**
		 * Position and size as fractions of InitialTargetSize, kept so that reScaling can
		 * recompute pixels without reading the dictionaries again.
		 */
		private double scaleX;
	private double scaleY;
	 private double scaleW;
	  private double scaleH;
	  String picIdentifier="";
	  
	  /**
	   * Entry i becomes this object's own attributes through the superclass, and the full list is
	   * kept for the picture lookup. Call this before initial, because parseXml only searches when
	   * the list is non-null.
	   */
	  public void setAttributeDictionary(List<HashMap<String,Object>> whiteboardObjectDictionaryArray,
			int i) {
		 super.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
		  this.whiteboardObjectDictionaryArray=whiteboardObjectDictionaryArray;
		
	}

	  public ExamFinishRectangleObject(Context context)
	  {
		  super(context);
		  mContext = context;
	  }

	  /**
	   * parentWidth and parentHeight are stored before parseXml because parseXml multiplies the
	   * scale fractions by them.
	   */
	  public void initial(int parentWidth, int parentHeight)
	  {
		  super.initial(parentWidth,parentHeight);
		 DebugMessage.functionLog(TAG, "intital");
	    this.parentWidth = parentWidth;
	    this.parentHeight = parentHeight;
	   parseXml();
	  }
	  /**
	   * Draws after super.dispatchDraw so the border lies on top of the child layout and its
	   * background image. The rectangle spans from 0,0 to the layout width and height, so parseXml
	   * must have set layoutParams first.
	   */
	  public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
		
		if(Config.useSAXPaser==true)
		{
			// PixelSize must be a numeric string, or parseFloat throws NumberFormatException.
			paint.setStrokeWidth(Float.parseFloat(attributeDictionary.get("PixelSize").toString()));
		}
		else
		{
			paint.setStrokeWidth((float)Main.bookXmlDecoder.getWhiteboardObjectStrokeWidth());
		}
		paint.setColor(color);
		Rect rect = new Rect(0,0,layoutParams.width,layoutParams.height);

		canvas.drawRect(rect,paint);
	}
	  public void parseXml() {
		  super.parseXml();
		  if(attributeDictionary.containsKey("BackgroundPictureObjectId"))
			{	
			  picIdentifier = attributeDictionary.get("BackgroundPictureObjectId").toString();
			  picAttributeDictionary=null;
			  // The first entry whose Identifier equals picIdentifier wins, and every entry
			  // checked before it must carry an Identifier. If none matches,
			  // picAttributeDictionary stays null and this object's own bounds are used.
			  if(whiteboardObjectDictionaryArray!=null)
				  for(int i = 0;i<whiteboardObjectDictionaryArray.size();i++)
				  {
					  if(whiteboardObjectDictionaryArray.get(i).get("Identifier").toString().equals(picIdentifier))
					  {
						  picAttributeDictionary=whiteboardObjectDictionaryArray.get(i);
						  break;
					  }
				  }
			}
		    // This child layout fills the object (MATCH_PARENT below) and carries the click
		    // listener and any background image, so a tap anywhere inside the rectangle runs
		    // ExamFinish.
		    RelativeLayout m_RelativebtyLayout=null;
			  m_RelativebtyLayout = new RelativeLayout(getContext());
			  
			  m_RelativebtyLayout.setOnClickListener(ExamFinish); 
			  layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
				if (Config.useSAXPaser == true) {
					
					if (picAttributeDictionary != null) {
						
							// Each fraction is a design coordinate divided by the design size. For
							// example, X 100 with InitialTargetSize.Width 1000 gives scaleX 0.1.
							scaleX = Double.parseDouble(picAttributeDictionary.get(
									"BoundaryPoint.Bounds.Location.X").toString())
									/ Double.parseDouble(picAttributeDictionary.get(
											"InitialTargetSize.Width").toString());
							scaleY = Double.parseDouble(picAttributeDictionary.get(
									"BoundaryPoint.Bounds.Location.Y").toString())
									/ Double.parseDouble(picAttributeDictionary.get(
											"InitialTargetSize.Height").toString());
							scaleW = Double.parseDouble(picAttributeDictionary.get(
									"BoundaryPoint.Bounds.Size.Width").toString())
									/ Double.parseDouble(picAttributeDictionary.get(
											"InitialTargetSize.Width").toString());
							scaleH = Double.parseDouble(picAttributeDictionary.get(
									"BoundaryPoint.Bounds.Size.Height").toString())
									/ Double.parseDouble(picAttributeDictionary.get(
											"InitialTargetSize.Height").toString());
							// BorderColor must parse as a decimal int, or parseInt throws.
							color = Integer.parseInt(picAttributeDictionary.get("BorderColor").toString());
							
								// A missing or empty XFileName loads no image and makes this
								// object's own background transparent. Otherwise the loaded bitmap
								// becomes the child layout's background.
								if (picAttributeDictionary.containsKey("XFileName")) {
									if(!picAttributeDictionary.get("XFileName").toString().equals(""))
									{
										XFileName = picAttributeDictionary.get("XFileName").toString();
										backgroundBitmap = Main.loader.LoadImage(XFileName);
										
										background = new BitmapDrawable(null,
												backgroundBitmap);
										m_RelativebtyLayout.setBackground(background);
									}
									else
										setBackgroundColor(Color.TRANSPARENT);
									
								} else {
									setBackgroundColor(Color.TRANSPARENT);
								}
					} else {
						// Without a picture entry, this object's own bounds place it, and a
						// non-empty "BackgroundXFileName" gives its background image.
						scaleX = Double.parseDouble(attributeDictionary.get(
								"BoundaryPoint.Bounds.Location.X").toString())
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
						scaleY = Double.parseDouble(attributeDictionary.get(
								"BoundaryPoint.Bounds.Location.Y").toString())
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
						scaleW = Double.parseDouble(attributeDictionary.get(
								"BoundaryPoint.Bounds.Size.Width").toString())
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Width").toString());
						scaleH = Double.parseDouble(attributeDictionary.get(
								"BoundaryPoint.Bounds.Size.Height").toString())
								/ Double.parseDouble(attributeDictionary.get(
										"InitialTargetSize.Height").toString());
						// Unlike the picture branch, this branch reads no BorderColor, so color
						// keeps its previous value.
						if (attributeDictionary.containsKey("BackgroundXFileName")) {
							if(!attributeDictionary.get("BackgroundXFileName").toString().equals(""))
							{
							backgroundBitmap = Main.loader.LoadImage(
									attributeDictionary.get("BackgroundXFileName").toString());
							
							background = new BitmapDrawable(null,
									backgroundBitmap);
							m_RelativebtyLayout.setBackground(background);
							}
							else
							{
								setBackgroundColor(Color.TRANSPARENT);
							}}
						else {
							setBackgroundColor(Color.TRANSPARENT);
						}
					}
				} else {

					// The decoder path takes the current whiteboard object's values straight from
					// Main.bookXmlDecoder and sets no background image.
					scaleX = (double) Main.bookXmlDecoder.getWhiteboardObjectX()/ Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetWidth();
					scaleY = (double) Main.bookXmlDecoder.getWhiteboardObjectY()/Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetHeight();
					scaleW = (double) Main.bookXmlDecoder.getWhiteboardObjectWidth()/Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetWidth();
					scaleH = (double) Main.bookXmlDecoder.getWhiteboardObjectHeight()/Main.bookXmlDecoder
							.getWhiteboardObjectInitialTargetHeight();
					 color = Main.bookXmlDecoder
							.getWhiteboardObjectBorderColor();
				}


				// The casts truncate: with parentWidth 800 and scaleX 0.1, leftMargin is 80, and
				// with scaleW 0.333 the width 266.4 becomes 266.
				layoutParams.leftMargin = (int)(parentWidth * scaleX);
				layoutParams.topMargin = (int)(parentHeight* scaleY);
				layoutParams.width = (int)(parentWidth* scaleW);
				layoutParams.height = (int)(parentHeight* scaleH);
				setLayoutParams(layoutParams);
				m_RelativebtyLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				this.addView(m_RelativebtyLayout);
	}
	  
	  /**
	   * Recomputes pixels from the stored fractions for a new parent size. For example, scaleX 0.1
	   * in a parent 1200 wide moves leftMargin to 120.
	   */
	  public void reScaling(int parentWidth, int parentHeight) {
		   super.reScaling(parentWidth, parentHeight);
		    this.parentWidth = parentWidth;
		    this.parentHeight = parentHeight;
		    layoutParams.leftMargin = (int)(parentWidth * scaleX);
		    layoutParams.topMargin = (int)(parentHeight * scaleY);
		    layoutParams.width = (int)(parentWidth * scaleW);
		    layoutParams.height = (int)(parentHeight * scaleH);
		    setLayoutParams(layoutParams);
	  }

	/**
	 * Requires an Identifier entry; calling toString on a missing key throws NullPointerException.
	 */
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex() {
		// A missing LayerIndex gives layer 0, and a non-numeric one throws NumberFormatException.
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}
	
	// Shows the exam result and stops the countdown, unless in revise mode
	private OnClickListener ExamFinish = new OnClickListener() {

		@Override
		public void onClick(View v) {
            // In revise mode the tap does nothing.
            if(!GroupExamHandle.isExamReviseMode()){
                Main.controller.showExamResultView.setVisibility(View.VISIBLE);
                // Passes the formatted test time, the total score and the current score, in that
                // order.
                Main.controller.showExamResultView.setData(GroupExamHandle
                                .transformTestTime(GroupExamHandle.getTestTime()),
                        GroupExamHandle.getTotalScore(),
                        GroupExamHandle.getCurrentScore());
                Main.controller.countingDownLayout.stopTimer();
            }

		}
		
	};

}
