package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.EssayQuestionObjectFormatter;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageSection extends Section{
	
	/** Log tag */
	String DEV="ImageSection";
	
	private Context context;
	/** 此頁的所有有互動的object */
	public List<InteractionObject> interactionObjectList;
	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams layoutParams;

	public String procdureSliceType;
	public int sliceIndex;
	/** 此頁的所有互動的物件的的屬性對話盒 */
	private List<HashMap<String, Object>> interactionObjectDictionaryArray;
	public HashMap<String, RecordData> recordDictionary;
	/** 頁面編號 */
	public int page;
	public boolean hasLimitedObject = false;
	private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;
	
	/**
	 * Builds one interaction object for each attribute dictionary on this page, chosen by
	 * FormatterType and, for touch and essay formatters, by the slice type. It adds each object to
	 * the view, stores it in interactionObjectList and returns that list. Every dictionary must
	 * contain "FormatterType", and layoutParams must be set beforehand, because every initial call
	 * reads its width and height. Unknown formatter types are skipped silently.
	 */
	public List<InteractionObject> loadInteractionObject(String procdureSliceType,int sliceIndex){
		this.procdureSliceType = procdureSliceType;
		this.sliceIndex = sliceIndex;
		interactionObjectList = new ArrayList<InteractionObject>();

		// With the SAX parser turned off, or with no attribute dictionaries, the list comes back
		// empty, but the previous list is still replaced.
		if(Config.useSAXPaser && interactionObjectDictionaryArray != null){
			for (int i = 0; i < interactionObjectDictionaryArray.size(); i++) {
				String formatterType = interactionObjectDictionaryArray.get(i).get("FormatterType").toString();
				if (formatterType.equals("Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter") == true) {
					JumpRectangleObject jumpRectangleObject = new JumpRectangleObject(context);
					jumpRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					jumpRectangleObject.FormatterType = formatterType;
					jumpRectangleObject.initial(layoutParams.width, layoutParams.height);
					addViewByLayer(jumpRectangleObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(jumpRectangleObject);
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter") == true) {
					ConnectorObject connectorObject = new ConnectorObject(context);
					connectorObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					connectorObject.FormatterType = formatterType;
					connectorObject.intital(layoutParams.width, layoutParams.height);
					addViewByLayer(connectorObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(connectorObject);
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") == true) {
					// One touch-rectangle formatter yields different classes depending on the
					// slice: an input box for interactive slices, a touch rectangle for general
					// and drag-drop slices, and either one for exam slices according to
					// InteractiveType. For any other slice type nothing is created.
					if (procdureSliceType.equals("Wellero.Project.InteractiveProcedureSliceFormatter") == true) {
						InteractiveInputRectangleObject interactiveInputRectangleObject = new InteractiveInputRectangleObject(context);
						interactiveInputRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveInputRectangleObject.setRecordDictionary(recordDictionary);
						interactiveInputRectangleObject.FormatterType = formatterType;
						interactiveInputRectangleObject.procdureSliceType = procdureSliceType;
						interactiveInputRectangleObject.sliceIndex = sliceIndex;
						interactiveInputRectangleObject.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(interactiveInputRectangleObject, interactionObjectDictionaryArray.get(i));
						interactionObjectList.add(interactiveInputRectangleObject);
					} else if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") == true
							|| procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter") == true) {
						InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
						interactiveTouchRectangleObject.page = page;
						interactiveTouchRectangleObject.imageSection = this;
						interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveTouchRectangleObject.FormatterType = formatterType;
						interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
						interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
						interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
						// In scroll mode the rectangle goes into linearLayout rather than being
						// layered, and it is not added to the front-raising list.
						if(Config.imageViewPlusScrollView){
							linearLayout.addView(interactiveTouchRectangleObject, true);
						} else {
							addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
							
						}
						interactionObjectList.add(interactiveTouchRectangleObject);
						if(Config.imageViewPlusScrollView == false){
							addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
						}
					} else if (procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter") == true) {
						// An exam-slice entry that has no InteractiveType, or has a value not
						// listed here, produces no object.
						if (interactionObjectDictionaryArray.get(i).containsKey("InteractiveType") == true) {
							String interactiveType = interactionObjectDictionaryArray.get(i).get("InteractiveType").toString();
							if (interactiveType.equals("InteractiveCorrectRect") == true
									|| interactiveType.equals("InteractiveConnector") == true) {
								InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
								interactiveTouchRectangleObject.page = page;
								interactiveTouchRectangleObject.imageSection = this;
								interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
								interactiveTouchRectangleObject.FormatterType = formatterType;
								interactiveTouchRectangleObject.interactiveType = interactiveType;
								interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
								interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
								interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
								addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
								interactionObjectList.add(interactiveTouchRectangleObject);
								
								addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
							} else if (interactiveType.equals("InteractiveInput") == true) {
								InteractiveInputRectangleObject interactiveInputRectangleObject = new InteractiveInputRectangleObject(context);
								interactiveInputRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
								interactiveInputRectangleObject.setRecordDictionary(recordDictionary);
								interactiveInputRectangleObject.FormatterType = formatterType;
								interactiveInputRectangleObject.procdureSliceType = procdureSliceType;
								interactiveInputRectangleObject.sliceIndex = sliceIndex;
								interactiveInputRectangleObject.initial(layoutParams.width, layoutParams.height);
								addViewByLayer(interactiveInputRectangleObject, interactionObjectDictionaryArray.get(i));
								interactionObjectList.add(interactiveInputRectangleObject);
							}
						}
					}
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.EssayQuestionObjectFormatter") == true) {
					if (procdureSliceType.equals("Wellero.Project.InteractiveProcedureSliceFormatter") == true) {
						EssayQuestionObjectFormatter essayQuestionObjectFormatter = new EssayQuestionObjectFormatter(context);
						essayQuestionObjectFormatter.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						essayQuestionObjectFormatter.setRecordDictionary(recordDictionary);
						essayQuestionObjectFormatter.FormatterType = formatterType;
						essayQuestionObjectFormatter.procdureSliceType = procdureSliceType;
						essayQuestionObjectFormatter.sliceIndex = sliceIndex;
						essayQuestionObjectFormatter.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(essayQuestionObjectFormatter, interactionObjectDictionaryArray.get(i));
						interactionObjectList.add(essayQuestionObjectFormatter);
					} else {
						InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
						interactiveTouchRectangleObject.page = page;
						interactiveTouchRectangleObject.imageSection = this;
						interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveTouchRectangleObject.FormatterType = formatterType;
						interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
						interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
						interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
						if(Config.imageViewPlusScrollView){
							linearLayout.addView(interactiveTouchRectangleObject, true);
						} else {
							addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
						}
						interactionObjectList.add(interactiveTouchRectangleObject);
						
						if(Config.imageViewPlusScrollView == false){
							addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
						}
					}
				} else if(formatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter") == true){
					Log.d("kkk","Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter");
					InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
					interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					interactiveTouchRectangleObject.FormatterType = formatterType;
					interactiveTouchRectangleObject.imageSection = this;
					interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
					interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
					addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(interactiveTouchRectangleObject);
					addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
				}
				else if(formatterType.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter") == true){
					/** 新增本物件 */
					LimitedRangeObject limitedRangeObject = new LimitedRangeObject(context);
					limitedRangeObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					limitedRangeObject.FormatterType = formatterType;
					limitedRangeObject.page = page;
					limitedRangeObject.procdureSliceType = procdureSliceType;
					limitedRangeObject.sliceIndex = sliceIndex;
					limitedRangeObject.initial(layoutParams.width, layoutParams.height);
					if(Config.imageViewPlusScrollView){
						Log.d(DEV,"add LimitedRangeObject");
						linearLayout.addView(limitedRangeObject, true);					
					}else{
						addViewByLayer(limitedRangeObject, interactionObjectDictionaryArray.get(i));
					}
					
					interactionObjectList.add(limitedRangeObject);
					// The flag is set once and never cleared in this class, so it stays true
					// across later calls.
					hasLimitedObject = true;
				}
			}
			
			// Touch rectangles gathered during the loop are raised above every view added after
			// them, so later objects such as jump or connector rectangles cannot cover them. The
			// list is null when no touch rectangle was collected.
			if(Config.validCorrectAndErrorRectangle == true && tempInteractiveTouchRectangleObjectList != null){
				for (int k = 0; k < tempInteractiveTouchRectangleObjectList.size(); k++) {
					tempInteractiveTouchRectangleObjectList.get(k).bringToFront();
				}
			}
		}
		
		return interactionObjectList;
	}

	/**
	 * Returns whether a picture object in the list has the given identifier.
	 */
	public boolean hasID(String id,List<PictureObject> mList){
		try {
			boolean hasID = false;
			for(int i=0;i< mList.size();i++){
				if(mList.get(i).identifier.equals(id)){
					hasID = true;
					return hasID;
				}else{
					hasID = false;
				}
			}
			return hasID;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Returns whether an interactive touch rectangle in the list has the given identifier.
	 */
	public boolean hasPicID(String id,List<InteractionObject> mList){
		boolean hasID = false;
		
		for(int i=0;i< mList.size();i++){
			if(mList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){
				if(mList.get(i) instanceof InteractiveTouchRectangleObject){
					if(((InteractiveTouchRectangleObject) mList.get(i)).identifier.equals(id)){
						hasID = true;
						break;
					}else{
						hasID = false;
					}
				}
			}
		}
		return hasID;
	}
	
	/**
	 * The list is created lazily, so it stays null until the first touch rectangle is added.
	 */
	private void addToInteractiveTouchRectangleObjectList(InteractiveTouchRectangleObject interactiveTouchRectangleObject){
		if(tempInteractiveTouchRectangleObjectList == null){
			tempInteractiveTouchRectangleObjectList = new ArrayList<InteractiveTouchRectangleObject>();
		}
		tempInteractiveTouchRectangleObjectList.add(interactiveTouchRectangleObject);
	}
	
	public boolean gethasLimitedObject(){
		return hasLimitedObject;
	}

	/** 
	 * 範本的 water mark 圖示 
	 * 利用層級 Layout Relative 做疊加
	 */
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	RelativeLayout.LayoutParams TrialParams;
	double trailScaleW, trailScaleH;

	/***
	 * 浮水印位置
	 */
	public void loadPermanentWatermark() {
		/*浮水印位置*/
		TrialPicture = new ImageView(context);
		TrialParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TrialParams.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		TrialParams.topMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("watermark.png");
		TrialPicture.setImageBitmap(TrialBitmap);
		
		// The cast to double keeps the division fractional. Integer division would reduce any
		// bitmap smaller than the page to 0.
		trailScaleW = TrialBitmap.getWidth() / (double) layoutParams.width;
		trailScaleH = TrialBitmap.getHeight() / (double) layoutParams.height;
		
		TrialPicture.setLayoutParams(TrialParams);
		TrialPicture.setVisibility(View.VISIBLE);
		TrialPicture.bringToFront();
		addView(TrialPicture);
	}
	
	private boolean beforeWaterMarkOpenDate = false;
	/**
	 * Chooses a corner watermark from the expiry mode: the default trial image when the mode is 1,
	 * an image from the map when the mode is 2 with "Default", an aligned custom image when the
	 * mode is 2 with "Custom", or the reader badge when the jar watermark is on. After that it
	 * optionally adds a centre watermark.
	 */
	public void loadExpireDayPicture(){
		// length is a device-scaled unit. Custom watermark margins are three times this value.
		float length = (float) ((CheckDeviceLayout.scaledRatioByDpi() / 10.0F)*(CheckDeviceLayout.getDeviceSize(context)));
		Log.d("CheckExpireDay","Config.CheckExpireDay="+GlobalSetting.CheckExpireDay+"" +" WatermarkType="+Main.controller.WatermarkType);
		if((GlobalSetting.CheckExpireDay==1)||(GlobalSetting.CheckExpireDay==2&&Main.controller.WatermarkType.equals("Default"))){// CSM default
			Log.d("CheckExpireDay","本書為試用版"+" MODE="+Main.controller.playMode.toString()+" page="+page);
			// Watermarks are added only on even pages in the two double-page modes, so a two-page
			// spread carries one mark; single-page mode marks every page.
			if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
				TrialPicture = new ImageView(context);
				TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Unlike loadPermanentWatermark, these margins are raw pixels and are not scaled
				// by DPI.
				TrialParams.rightMargin = 5;
				TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				TrialParams.topMargin = 5;

				if (GlobalSetting.CheckExpireDay == 1) {// 預設的
					Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("watermark.png");
					TrialPicture.setImageBitmap(TrialBitmap);
					trailScaleW = TrialBitmap.getWidth()
							/ (double) layoutParams.width;
					trailScaleH = TrialBitmap.getHeight()
							/ (double) layoutParams.height;
				} else {
					// The first five characters of WatermarkStr are dropped and the rest is the
					// key into watermarkImageHashMap. A string shorter than five characters makes
					// substring throw.
					String Bate64FileName = Main.controller.WatermarkStr
							.substring(5);
					if (Main.controller.watermarkImageHashMap
							.containsKey(Bate64FileName)) {
						byte[] decodedString;
						String Bate64 = Main.controller.watermarkImageHashMap
								.get(Bate64FileName);
						try {
							decodedString = Base64.decode(Bate64,
									Base64.DEFAULT);
							Bitmap decodedByte = BitmapFactory
									.decodeStream(new ByteArrayInputStream(
											decodedString));
							// BitmapFactory returns null for bytes it cannot decode. In that case
							// the ImageView stays empty and the earlier scale values are kept.
							if (decodedByte != null) {
								// The custom image is set as the background, not the image bitmap,
								// so it is stretched to the view's bounds instead of being drawn
								// at its own size.
								TrialPicture.setBackground(new BitmapDrawable(
										null, decodedByte));

								trailScaleW = decodedByte.getWidth()
										/ (double) layoutParams.width;
								trailScaleH = decodedByte.getHeight()
										/ (double) layoutParams.height;
							}
						} catch (Exception e) {
							DebugMessage.errorLog(DEV, "loadExpireDayPicture",
									"Exception: " + e.toString());
						}
					}
				}
				TrialPicture.setLayoutParams(TrialParams);
				TrialPicture.setVisibility(View.VISIBLE);
				TrialPicture.bringToFront();
				addView(TrialPicture);
			}
		} else if(GlobalSetting.CheckExpireDay==2&&Main.controller.WatermarkType.equals("Custom")){// 客戶自定
			Log.d("CheckExpireDay","本書為試用版"+" MODE="+Main.controller.playMode.toString()+" page="+page);
			if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
				TrialPicture = new ImageView(context);
				TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				Log.d("CheckExpireDay",Main.controller.WatermarkHorizontalAlignment+" "+Main.controller.WatermarkVerticalAlignment);
				// Any alignment value other than those listed leaves that axis at RelativeLayout's
				// default, which is left for horizontal and top for vertical, with no margin.
				if(Main.controller.WatermarkHorizontalAlignment.equals("Left")){
					TrialParams.leftMargin = (int)(length*3);
				}else if(Main.controller.WatermarkHorizontalAlignment.equals("Right")){
					TrialParams.rightMargin = (int)(length*3);
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if(Main.controller.WatermarkVerticalAlignment.equals("Top")){
					TrialParams.topMargin = (int)(length*3);
				}else if(Main.controller.WatermarkVerticalAlignment.equals("Bottom")){
					TrialParams.bottomMargin = (int)(length*3);
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				
				
				String Bate64FileName = Main.controller.WatermarkStr.substring(5);
				if (Main.controller.watermarkImageHashMap.containsKey(Bate64FileName)) {
					byte[] decodedString;
					String Bate64 = Main.controller.watermarkImageHashMap.get(Bate64FileName);
					try {
						decodedString = Base64.decode(Bate64, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));
						if (decodedByte != null){
							TrialPicture.setBackground(new BitmapDrawable(null, decodedByte));
							
							trailScaleW = decodedByte.getWidth() / (double) layoutParams.width;
							trailScaleH = decodedByte.getHeight() / (double) layoutParams.height;
						}
					} catch (Exception e) {
						String msg = "Exception: "+ e.toString();
						DebugMessage.errorLog(DEV, "loadExpireDayPicture",msg);
					}
				}
				
				TrialPicture.setLayoutParams(TrialParams);
				TrialPicture.setVisibility(View.VISIBLE);
				TrialPicture.bringToFront();
				addView(TrialPicture);
			}
		} else { // CSM ,非試用的版
			if(Config.enableJARwaterMark) {
				Log.d("CheckExpireDay","本書為正式版, 且開啟JAR版浮水印");
				if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
					TrialPicture = new ImageView(context);
					TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					TrialParams.rightMargin = 5;
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TrialParams.bottomMargin = 5;
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
					Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("wellero_reader.png");
					trailScaleW = TrialBitmap.getWidth() / (double) layoutParams.width;
					trailScaleH = TrialBitmap.getHeight() / (double) layoutParams.height;
					TrialPicture.setImageBitmap(TrialBitmap);
					TrialPicture.setLayoutParams(TrialParams);
					TrialPicture.setVisibility(View.VISIBLE);
					TrialPicture.bringToFront();
					addView(TrialPicture);
				}
			}
		}

		// This runs after every branch, so a watermark built above is still hidden when
		// Config.enableWatermark is false or beforeWaterMarkOpenDate is true. It is skipped only
		// when no ImageView was created.
		if ((TrialPicture != null) && (Config.enableWatermark == false || beforeWaterMarkOpenDate == true)) {
			TrialPicture.setVisibility(View.GONE);
		}
		
		Log.i(DEV, "Show Center Water");
		if(Config.getEnableCenterWatermark() ==true){
			
			// A non-empty CenterWatermarkStr selects an image watermark from the map. Otherwise a
			// rotated text watermark is drawn.
			if(Main.controller.CenterWatermarkStr.equals("")==false){
				DebugMessage.informationLog(DEV, "loadCSIMPicture", "Show center water with ebook editor");
				String Bate64FileName = Main.controller.CenterWatermarkStr.substring(5);
				CenterTrialPicture = new ImageView(context);
				CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (Main.controller.watermarkImageHashMap.containsKey(Bate64FileName)) {
					DebugMessage.informationLog(DEV, "loadCSIMPicture", "Have Bate64 data:"+ Bate64FileName);
					byte[] decodedString;
					String Bate64 = Main.controller.watermarkImageHashMap.get(Bate64FileName);
					// This decode has no try block, so malformed Base64 data throws out of the
					// method.
					decodedString = Base64.decode(Bate64, Base64.DEFAULT);
					Bitmap TrialBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));
					CenterTrialPicture.setImageBitmap(TrialBitmap);
				}
				
				RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(CenterTrialPicture, tempLayoutParams);
				CenterTrialPicture.setVisibility(View.VISIBLE);
			}else{
				/** 中間的浮水印 */
				SharedPreferences settings = context.getSharedPreferences( Config.sharedPreferenceName, Context.MODE_PRIVATE);
				// The alpha defaults to 0.25, which makes the text three-quarters transparent.
				float alpha = settings.getFloat("WaterMarkAlpha", 0.25f);
				String text = settings.getString("WatermarkText", "");
				
				if(Config.isMeetingHub){
					if(context.getPackageName().contains("conference.taipei")){
						text = Main.bookData.getRoomName() + "\n"+ GlobalSetting.EMail + "\n" + new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis()));
					}else{
						// For meeting-hub packages other than the conference one, saved watermark
						// text is used in preference to the generated account and time text.
						if(text.equals("")){
							text = GlobalSetting.Account + "\n"+ new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis())) + "\n" + Main.bookData.getRoomName();	
						}
					}
				}else{
					text = GlobalSetting.Account + "\n"+ new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis()));
				}
				centerTextWaterMark = new TextView(context);
				// With the base size of 110, a board size of 10 gives a text size of 110. The
				// value scales linearly, so a board size of 5 gives 55.
				centerTextWaterMark.setTextSize((float)(textWaterMarkTextSize * CheckDeviceLayout.getMotherBoardSize(context, layoutParams.width, layoutParams.height)/10.0));
				centerTextWaterMark.setAlpha(alpha);
				// Rotating by -45 degrees tilts the text upward across the page. Together with
				// MATCH_PARENT and centre gravity, this keeps it centred over the whole page.
				centerTextWaterMark.setRotation(-45);
				centerTextWaterMark.setTextColor(Color.BLACK);
				centerTextWaterMark.setGravity(Gravity.CENTER);
				centerTextWaterMark.setBackgroundColor(Color.TRANSPARENT);
				centerTextWaterMark.setText(text);
				
				RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				tempLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(centerTextWaterMark, tempLayoutParams);
				centerTextWaterMark.setVisibility(View.VISIBLE);
			}
		}
	}
	/** 中間的浮水印 */
	private TextView centerTextWaterMark = null;
	/**
	 * The base text size before board scaling is divided by 10 in loadExpireDayPicture.
	 */
	private float textWaterMarkTextSize = 55*2;
}
