/*
 * A transparent FrameLayout overlay that sits over the content loader's web view, holds annotation
 * child views (brush strokes, sticky notes, bookmarks) and turns touch gestures into new
 * annotations. changeTouchEvent attaches one of three listeners according to the global touch
 * state. The draw listener builds a preview path and bounding box, then places a BrushObject sized
 * to the stroke. The erase listener drags a dashed rectangle, dims the annotations it hits, and
 * after a confirmation dialog removes them from the page's note dictionary. The sticky listener
 * drops a StickyObject centred on the touch point, and setSize keeps the overlay's size and offset
 * matched to the web view. The listeners and dispatchDraw share the paint, path, point list and
 * erase rectangle fields, so the preview drawn on screen is whatever the active listener last set
 * up.
 */
package jalsanor.hamastars.ebook.EPubReader.Content.Note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class NoteView extends FrameLayout
{
	/**
	 * Set to this in the constructor and cleared in release; the anonymous listeners use it to
	 * reach the overlay instead of NoteView.this.
	 */
	private NoteView noteView = null;
	private Context context = null;
	private EPubContentLoader contentLoader = null;
	/**
	 * Last params built by setSize; a call with rate -1 reuses them, so an earlier call with
	 * another rate must have set them or the margin writes hit null.
	 */
	private LayoutParams currentLayoutParams = null;
	
	public boolean isNoteTouched = false;
	
	//紀錄畫線
	private Paint drawingPaint = null;
	/**
	 * Recomputed on each ACTION_DOWN from the device pen size (1.5x for drawing, 3x for the erase
	 * outline); the draw listener also uses it to pad the new BrushObject's bounds.
	 */
	private float strokeWidth = 2f;
	private Path drawingPath = null;
	/**
	 * Bounding box of the stroke in progress: reset to the down point and widened on every move.
	 */
	private float minDrawingX = 0f;
	private float maxDrawingX = 0f;
	private float minDrawingY = 0f;
	private float maxDrawingY = 0f;
	/**
	 * Raw touch coordinates in this view's space; handed to the BrushObject on ACTION_UP, then
	 * dropped.
	 */
	private List<float[]> drawingPoints = null;
	/**
	 * Gesture start point, written on ACTION_DOWN by both the erase and the sticky listener.
	 */
	private float downX = 0;
	private float downY = 0;
	private PathEffect pathEffect = null;
	
	//刪除批注物件
	private Rect eraseRect = null;
	/**
	 * Filled on erase ACTION_UP; the dialog buttons read this field when the user answers, not a
	 * copy taken at that time.
	 */
	private List<NoteObject> shouldBeDeletedNoteObjectList = null;
	
	public NoteView(Context c, EPubContentLoader loader)
	{
		super(c);
		context = c;
		contentLoader = loader;
		
		noteView = this;
	}
	
	//改變批注物件的Touch事件
	public void changeTouchEvent()
	{
		// Cleared first so that any state other than the three handled ones leaves the overlay
		// with no listener at all.
		this.setOnTouchListener(null);
		if(EPubGlobalValue.currentTouchState.equals(EPubReader.TouchState.draw))
			this.setOnTouchListener(drawEvent);
		else if(EPubGlobalValue.currentTouchState.equals(EPubReader.TouchState.erase))
			this.setOnTouchListener(eraseEvent);
		else if(EPubGlobalValue.currentTouchState.equals(EPubReader.TouchState.stickyText))
			this.setOnTouchListener(stickyTextTouchEvent);
	}
	
	/**
	 * Example: with webViewWidth 800, height 600 and rate 1.5 the overlay becomes 1200x900; rate 1
	 * gives 800x600 with zero margins.
	 */
	public void setSize(float rate)
	{
		//rate為縮放比例，-1表示沿用目前的LayoutParams
		if (rate != -1) 
		{
			//WebView的大小為Phone的真實大小，可能需依loader的scale來調整大小
			currentLayoutParams = new LayoutParams((int)(EPubGlobalValue.webViewWidth * rate), (int)(EPubGlobalValue.webViewHeight * rate));
		}
		
		//判斷NoteView與WebView的偏移情形
		if (rate == 1) //左右滑動或沒有偏移 值為1
		{
			//左右滑動或沒有偏移，NoteView與WebView沒有相對偏移，設定NoteView 座標為0
			currentLayoutParams.leftMargin = 0;
			currentLayoutParams.topMargin = 0;
		}
		else
		{
			//WebView滑動的距離，與NoteView偏移的距離會相同
			currentLayoutParams.leftMargin = -contentLoader.currentContent.getScrollX();
			// Margins are the negated scroll, so a web view scrolled to x=300 puts the overlay at
			// leftMargin -300 and annotations move with the content.
			currentLayoutParams.topMargin = -contentLoader.currentContent.getScrollY();
		}
		
		currentLayoutParams.rightMargin = -Integer.MAX_VALUE;
		currentLayoutParams.bottomMargin = -Integer.MAX_VALUE;
		
		this.setLayoutParams(currentLayoutParams);
		
		//重新調整批注物件的大小
		for(int index = 0; index < this.getChildCount(); index++)
		{
			// Each annotation rescales itself to the overlay's new pixel size, so they stay
			// aligned after zooming.
			if (this.getChildAt(index) instanceof NoteObject)
			{
				NoteObject noteObj = (NoteObject)this.getChildAt(index);
				noteObj.reScale(currentLayoutParams.width, currentLayoutParams.height);
			}
		}
	}
	
	//改變書籤物件的狀態
	public void changeBookmarkState(boolean state, String location)
	{
		if(state)//增加一個標記
		{
			// Integer division: an 800x1280 web view gives 88, used as both width and height of
			// the bookmark, which is pinned to the top-right corner.
			int radius = Math.min(EPubGlobalValue.webViewHeight, EPubGlobalValue.webViewWidth) / 9;
			
			BookmarkObject ob = new BookmarkObject(context, contentLoader);
			LayoutParams param = new LayoutParams(radius, radius);
			param.gravity = Gravity.RIGHT;
			this.addView(ob, param);
			// The dictionary entry is added only after the view has been attached.
			ob.addIntoNoteDictionary(contentLoader, location);
		}
		else//移除標記
		{
			//先將本頁面的bookmark標籤移除
			for(int index = 0; index < this.getChildCount(); index++)
			{
				// Only bookmark children are released here; other annotations on the page are
				// untouched.
				if (this.getChildAt(index) instanceof BookmarkObject)
				{
					BookmarkObject ob = (BookmarkObject)this.getChildAt(index);
					ob.release();
				}
			}
			
			//將NoteDictionary中的bookmark標籤也移除
			if (EPubGlobalValue.fullScreenType != 0)
			{
				//若是全螢幕，則是判斷pageName
				List<HashMap<String, Object>> pageList = EPubReader.fixedLayoutNoteController.getDictionaryListOfPage(contentLoader.currentPage);
				// Fixed layout: only the first bookmark entry stored for the current page is
				// removed.
				for(int index = 0; index < pageList.size(); index++)
				{
					if (pageList.get(index).get("Name").toString().equals("bookmark"))
					{
						pageList.remove(index);
						break;
					}
				}
			}
			else
			{
				//若是分段lazy load，則是判斷是否介於scrollPosition ~ scrollPosition + webViewWidth的位置
				List<HashMap<String, Object>> pageList = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(contentLoader.getHrefPath());
				for(int index = 0; index < pageList.size(); index++)
				{
					if (pageList.get(index).get("Name").toString().equals("bookmark"))
					{
						//計算新的位置
						float leftLocation = (float)contentLoader.scrollPosition / (float)contentLoader.currentContent.getContentWidth();
						float rightLocation = (float)(contentLoader.scrollPosition + EPubGlobalValue.webViewWidth) / (float)contentLoader.currentContent.getContentWidth();
						float oldLocation = Float.parseFloat(pageList.get(index).get("Location").toString());
						if (leftLocation <= oldLocation && oldLocation < rightLocation)
						{
							pageList.remove(index);
							break;
						}
					}
				}
			}
		}
	}
	
	//清空NoteView上的批注物件
	public void cleanNote()
	{
		// Each annotation releases itself before removeAllViews detaches whatever is still
		// attached.
		for (int index = 0; index < this.getChildCount(); index++)
		{
			if (this.getChildAt(index) instanceof NoteObject)
			{
				NoteObject noteObject = (NoteObject)this.getChildAt(index);
				noteObject.release();
			}
		}
		//清空後，會將目前的值，改為原本的 TouchState.none
		EPubGlobalValue.currentTouchState = EPubReader.TouchState.none;
		// With the state now none, this leaves the overlay without a touch listener.
		changeTouchEvent();
		this.removeAllViews();
	}
	
	/**
	 * After this call contentLoader is null, so setSize or changeBookmarkState must not be called
	 * on the same instance.
	 */
	public void release()
	{
		cleanNote();
		
		//釋放drawingPoints變數
		if (drawingPoints != null)
		{
			drawingPoints.clear();
			drawingPoints = null;
		}
		
		//釋放drawingPath變數
		if (drawingPath != null)
		{
			drawingPath.reset();
			drawingPath = null;
		}
		
		//釋放drawingPaint變數
		if (drawingPaint != null)
		{
			drawingPaint.reset();
			drawingPaint = null;
		}
		
		//釋放shouldBeDeletedNoteObjectList變數
		if (shouldBeDeletedNoteObjectList != null)
		{
			shouldBeDeletedNoteObjectList.clear();
			shouldBeDeletedNoteObjectList = null;
		}
		
		pathEffect = null;
		eraseRect = null;
		
		noteView = null;
		context = null;
		
		contentLoader.removeView(this);
		// The loader stops pointing at this overlay, so it can create a fresh one later.
		contentLoader.noteView = null;
		contentLoader = null;
		
		currentLayoutParams = null;
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) 
	{
		// Children are drawn first, so the stroke preview and the erase rectangle appear above
		// existing annotations.
		super.dispatchDraw(canvas);
		
		if (this.drawingPath != null)
		{
			if (this.drawingPaint != null)
				canvas.drawPath(this.drawingPath, this.drawingPaint);
		}
		
		// The rectangle uses the shared paint, which the erase listener has set to a dashed black
		// stroke.
		if( (this.eraseRect != null) && EPubGlobalValue.currentTouchState.equals(EPubReader.TouchState.erase) )
		{
			if(this.drawingPaint!=null)
				canvas.drawRect(this.eraseRect, this.drawingPaint);
		}
	}
	
	//貼字標事件
	private OnTouchListener stickyTextTouchEvent = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					downX = event.getX();
					downY = event.getY();
					break;
					
				}
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				{
					//400*326
					float scale = Math.min(noteView.getLayoutParams().width / 1024f, noteView.getLayoutParams().height / 768f);
					StickyObject ob = new StickyObject(context, contentLoader);
					LayoutParams param = new LayoutParams((int)(400 * scale), (int)(326 * scale));
					// The note is centred on the touch-down point: downX 500 with a width of 400
					// gives leftMargin 300.
					param.leftMargin = (int)(downX - (param.width/2));
					param.topMargin = (int)(downY - (param.height/2));
					param.rightMargin = -Integer.MAX_VALUE;
					param.bottomMargin = -Integer.MAX_VALUE;
					noteView.addView(ob, param);
					ob.addIntoNoteDictionary(contentLoader);
					//開始狀態給normal
					ob.setStatus("normal");
					// Rescaled right after being added, so its content matches the overlay's
					// current size.
					ob.reScale(noteView.getLayoutParams().width, noteView.getLayoutParams().height);
					//貼字標結束後，會將目前的值，改為原本的 TouchState.none
					EPubReader.ePubToolBar.toolBarButton.resetButtonState();
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				default:
					break;
			}
			// Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP arrive
			// at this listener.
			return true;
		}
	};
	
	//刪除事件
	private OnTouchListener eraseEvent = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					// The rectangle, dash effect and paint are created lazily and then reused
					// across erase gestures.
					if (eraseRect == null)
						eraseRect = new Rect();
					if(pathEffect == null)
						pathEffect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f, 0.5f }, 0);
					if(drawingPaint == null)
						drawingPaint = new Paint();
					// The paint may be left over from drawing, so style, dash, width and colour
					// are all set again here.
					strokeWidth = 3 * CheckDeviceLayout.getPenSizeByDeviceDpi();
					drawingPaint.setStyle(Paint.Style.STROKE);
					drawingPaint.setPathEffect(pathEffect);
					drawingPaint.setStrokeWidth(strokeWidth);
					drawingPaint.setColor(Color.BLACK);
					break;
				case MotionEvent.ACTION_MOVE:
				{
					// The rectangle is normalised whichever way the finger drags. For example,
					// down at (200,300) and a move to (120,350) give left 120, right 200, top 300
					// and bottom 350.
					if (downX < event.getX())
					{
						eraseRect.left = (int)downX;
						eraseRect.right = (int)event.getX();
					}
					else
					{
						eraseRect.left = (int)event.getX();
						eraseRect.right = (int)downX;
					}
					
					if (downY < event.getY())
					{
						eraseRect.top = (int)downY;
						eraseRect.bottom = (int)event.getY();
					}
					else
					{
						eraseRect.top = (int)event.getY();
						eraseRect.bottom = (int)downY;
					}
					
					//與刪除範圍有交集的物件透明度設為0.3，其餘恢復為1
					for(int index = 0; index < noteView.getChildCount(); index++)
					{
						if (noteView.getChildAt(index) instanceof NoteObject)
						{
							NoteObject noteObj = (NoteObject)noteView.getChildAt(index);
							// Hidden annotations are skipped and keep their current alpha.
							if (noteObj.getVisibility() == View.VISIBLE)
							{
								if( noteObj.hitTest(eraseRect) )
									noteObj.setAlpha(.3f);
								else
									noteObj.setAlpha(1f);
							}
						}
					}
					
					// Redraws the overlay so dispatchDraw shows the updated rectangle.
					noteView.invalidate();
					break;
					
				}
				case MotionEvent.ACTION_UP:
				{
					if (shouldBeDeletedNoteObjectList == null)
						shouldBeDeletedNoteObjectList = new ArrayList<NoteObject>();
					else
						shouldBeDeletedNoteObjectList.clear();
					
					for(int index = 0; index < noteView.getChildCount(); index++)
					{
						if(noteView.getChildAt(index) instanceof NoteObject)
						{
							//不可以刪除bookmark
							if ((noteView.getChildAt(index) instanceof BookmarkObject))
								continue;
							
							NoteObject noteObj = (NoteObject)noteView.getChildAt(index);
							if ( (noteObj.getVisibility() == View.VISIBLE) && noteObj.hitTest(eraseRect) )
							{
								//批注若有交集，則將放入ArrayList中存起來
								shouldBeDeletedNoteObjectList.add(noteObj);
							}
						}
					}
					//移除批注物件
					if (shouldBeDeletedNoteObjectList.size() > 0)
					{
						// Not cancelable, so the user must press yes or no, and one of the two
						// handlers always runs.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setTitle(Utility.getString("eraseMsg", "是否刪除選取物件?"));
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(Utility.getString("yesMsg", "是"), new DialogInterface.OnClickListener() 
						{
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	// Deletion looks up the page dictionary of the current layout
					        	// type, and each note is matched by its Identifier; only
					        	// the first match per note is removed.
					        	List<HashMap<String, Object>> pageList = (EPubGlobalValue.fullScreenType != 0)
					        			? EPubReader.fixedLayoutNoteController.getDictionaryListOfPage(contentLoader.currentPage)
					        			: EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(contentLoader.getHrefPath());
					        	for(int index = 0; index < shouldBeDeletedNoteObjectList.size(); index++)
					        	{
					        		String identifier = shouldBeDeletedNoteObjectList.get(index).attributeDictionary.get("Identifier").toString();
					        		for(int n = 0; n < pageList.size(); n++)
					        		{
					        			if (identifier.equals(pageList.get(n).get("Identifier")))
					        			{
					        				pageList.remove(n);
					        				break;
					        			}
					        		}
					        		// The view is released only after its dictionary entry has
					        		// been looked up and removed.
					        		shouldBeDeletedNoteObjectList.get(index).release();
					        	}
					        	//刪除結束後，會將目前的值，改為原本的 TouchState.none
					        	EPubReader.ePubToolBar.toolBarButton.resetButtonState();
					        }
					    });
						
						alertDialog.setNegativeButton(Utility.getString("noMsg", "否"), new DialogInterface.OnClickListener() 
						{
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	// On "no", the dimmed annotations go back to full opacity and the
					        	// dictionary is left unchanged.
					        	for(int index = 0; index < shouldBeDeletedNoteObjectList.size(); index++)
					        	{
					        		shouldBeDeletedNoteObjectList.get(index).setAlpha(1.0f);
					        	}
					        }
					    });
						
						alertDialog.show();
					}
					
					// Clearing the rectangle stops dispatchDraw from drawing it; the next
					// ACTION_DOWN creates a new one.
					eraseRect = null;
					
					noteView.invalidate();
					
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				default:
					break;
			}
			return true;
		}
	};
	
	//增加批注物件
	private OnTouchListener drawEvent = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					if(drawingPath == null)
						drawingPath = new Path();
					if(drawingPaint == null)
						drawingPaint = new Paint();
					strokeWidth = 1.5f * CheckDeviceLayout.getPenSizeByDeviceDpi();
					drawingPaint.setStyle(Paint.Style.STROKE);
					drawingPaint.setStrokeWidth(strokeWidth);
					drawingPaint.setColor(Color.RED);
					// Clears any dash left on the paint by the erase listener, which keeps its
					// paint between gestures.
					drawingPaint.setPathEffect(null);
					if(drawingPoints == null)
						drawingPoints = new ArrayList<float[]>();
					
					// The first point starts both the saved point list and the preview path.
					drawingPoints.add(new float[]{event.getX(), event.getY()});
					
					drawingPath.moveTo(event.getX(), event.getY());
					minDrawingX = event.getX();
					maxDrawingX = event.getX();
					minDrawingY = event.getY();
					maxDrawingY = event.getY();
					
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if(event.getX() < minDrawingX)
						minDrawingX = event.getX();
					if(maxDrawingX < event.getX())
						maxDrawingX = event.getX();
					if(event.getY() < minDrawingY)
						minDrawingY = event.getY();
					if(maxDrawingY < event.getY())
						maxDrawingY = event.getY();
					
					// Depends on an earlier ACTION_DOWN having created drawingPoints and
					// drawingPath.
					drawingPoints.add(new float[]{event.getX(), event.getY()});
					
					drawingPath.lineTo(event.getX(), event.getY());
					noteView.invalidate();
					
					break;
					
				}
				case MotionEvent.ACTION_UP:
				{
					BrushObject ob = new BrushObject(context, contentLoader);
					// Bounds are padded by one stroke width on each side. For example, x from 100
					// to 300 with strokeWidth 3 gives width 206 and leftMargin 97.
					LayoutParams param = new LayoutParams((int)(maxDrawingX - minDrawingX + 2 * strokeWidth), (int)(maxDrawingY - minDrawingY + 2 * strokeWidth));
					param.leftMargin = (int)(minDrawingX - strokeWidth);
					param.topMargin = (int)(minDrawingY - strokeWidth);
					param.rightMargin = -Integer.MAX_VALUE;
					param.bottomMargin = -Integer.MAX_VALUE;
					noteView.addView(ob, param);
					// Receives the raw overlay-space points; the list is cleared only after this
					// call returns.
					ob.drawLine(drawingPoints);
					ob.addIntoNoteDictionary(contentLoader);
					
					// Dropping the point list, path and paint ends the preview in dispatchDraw and
					// makes the next stroke start fresh.
					drawingPoints.clear();
					drawingPoints = null;
					
					drawingPath.reset();
					drawingPath = null;

					drawingPaint.reset();
					drawingPaint = null;
					
					noteView.invalidate();
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				default:
					break;
			}
			return true;
		}
	};
}
