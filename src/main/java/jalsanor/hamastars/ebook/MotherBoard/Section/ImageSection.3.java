package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageSection extends Section{
	
	String DEV="ImageSection";
	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams TrialParams;
	
	public List<UserCreateObject> userCreateObjectList;
	public List<HashMap<String, Object>> userCreateObjectDictionaryArray;
	public List<VideoObjectInterface> VideoObjectListV2;
	public List<TextViewObject> TextViewObjectList;
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	public ArrayList<Object> whiteBoardObjectList;
	public String identifier;
	public String imagePath = "";
	private Bitmap thumbImage;
	private boolean beforeWaterMarkOpenDate = false;
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private Context context;
	public int page;
	
	
	public void loadCSIMPicture(){
		//資服竟賽版顯示浮水印
		if(GlobalSetting.isCSIM != 0 && GlobalSetting.isCSIM <= 18){
			Log.d("CheckExpireDay", "本書非資服競賽版 MODE=" + Main.controller.playMode.toString()+ " page="+Main.controller.CurrentSlice+ " sheet="+Main.controller.CurrentSheet);
			// The corner watermark is created only in singlePage and exam play modes. In other
			// modes TrialPicture stays null and the hide check below does nothing.
			if(Main.controller.playMode == GlobalSetting.PlayMode.singlePage || Main.controller.playMode == GlobalSetting.PlayMode.exam){
			TrialPicture = new ImageView(context);
			TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The size is a fixed 175 by 109 pixels, set 5 pixels in from the top-right corner.
			TrialParams.width = 175;
			TrialParams.height = 109;
			TrialParams.rightMargin = 5;
			TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			TrialParams.topMargin = 5;
			
			if(GlobalSetting.isCSIM == 17)  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark_csim17.png")));
			else if(GlobalSetting.isCSIM == 18)  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark_csim18.png")));
			else  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark.png")));
			TrialPicture.setLayoutParams(TrialParams);
			TrialPicture.setVisibility(View.VISIBLE);
			TrialPicture.bringToFront();
			addView(TrialPicture);
			}
		}else{
			Log.d("CheckExpireDay", "本書非資服競賽版");
		}
		if(TrialPicture != null){
			// The watermark is added first and then hidden, so it stays in the view tree with GONE
			// visibility.
			if(Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
			TrialPicture.setVisibility(View.GONE);
			}
		}
		Log.i(DEV, "Show Center Water");
		//顯示中央浮水印
		if(Main.controller.CenterWatermarkStr.equals("") == false && Config.getEnableCenterWatermark()){
			Log.i(DEV, "Have Show Center Water");
			// The first five characters of CenterWatermarkStr are skipped and the rest is the key
			// into watermarkImageHashMap. For a value like "abcdeXYZ" the key is "XYZ". A
			// non-empty string shorter than five characters throws StringIndexOutOfBoundsException
			// here.
			String watermarkUid = Main.controller.CenterWatermarkStr.substring(5);
			CenterTrialPicture = new ImageView(context);
			CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// When no image is stored under the key, the ImageView is still added full-size, with
			// no image in it.
			if(Main.controller.watermarkImageHashMap.containsKey(watermarkUid)){
				Log.i(DEV, "Have Bate64 data:"+watermarkUid);
				// The flag 0 is Base64.DEFAULT. BitmapFactory.decodeStream returns null for bytes
				// it cannot decode, and setImageBitmap(null) then leaves the view empty.
				byte[] decodeByte = Base64.decode(Main.controller.watermarkImageHashMap.get(watermarkUid), 0);
				Bitmap bitMap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodeByte));
				CenterTrialPicture.setImageBitmap(bitMap);
			}
			addView(CenterTrialPicture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			CenterTrialPicture.setVisibility(View.VISIBLE);
		}
	}
	public void loadUserCreateObject(){
		if(userCreateObjectDictionaryArray != null){
			Log.d(DEV, "userCreateObjectDictionaryArray size = "+ userCreateObjectDictionaryArray.size());
			for(HashMap<String, Object> map : userCreateObjectDictionaryArray){
				// Entries without FormatterType are skipped. Entries with an unknown FormatterType
				// fall through every branch and are ignored.
				if(map.containsKey("FormatterType") == false)
					continue;
				Log.d(DEV, "FormatterType = "+ map.get("FormatterType").toString());
				if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")){
					Log.d(DEV, "add BrushObject");
					BrushObject brobj = new BrushObject(context);
					brobj.setAttributeDictionary(map);
					brobj.initital(layoutParams.width,layoutParams.height);
					addViewByLayer(brobj, map);
					userCreateObjectList.add(brobj);
				
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.StickyObjectFormatter")){
					Log.d(DEV, "add StickyObject");
					StickyObject stickyObj = new StickyObject(context);
					stickyObj.setImageSection(this);
					stickyObj.setAttributeDictionary(map);
					stickyObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(stickyObj, map);
					userCreateObjectList.add(stickyObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.WebSearchObjectFormatter")){
					Log.d(DEV, "add WebSearchObject");
					WebSearchObject webSearchObj = new WebSearchObject(context,this);
					webSearchObj.setAttributeDictionary(map);
					webSearchObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(webSearchObj, map);
					userCreateObjectList.add(webSearchObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter")){
					Log.d(DEV, "add HyperLinkObject");
					HyperLinkObject hyperLinkObj = new HyperLinkObject(context);
					hyperLinkObj.setAttributeDictionary(map);
					hyperLinkObj.setImageSection(this);
					hyperLinkObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(hyperLinkObj, map);
					userCreateObjectList.add(hyperLinkObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")){
					EditTextObjectV2 edittextobj = new EditTextObjectV2(context);
					edittextobj.setAttributeDictionary(map);
					edittextobj.setImageSection(this);
					edittextobj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(edittextobj, map);
					userCreateObjectList.add(edittextobj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.MarkObjectFormatter")){//標籤
					//找出標籤物件
					for(int i = 0; i < whiteBoardObjectList.size(); i++){
						if(whiteBoardObjectList.get(i) instanceof MarkObject){
							MarkObject markOj = (MarkObject)whiteBoardObjectList.get(i);
							if(markOj.getIdentifier().equals(map.get("Identifier").toString())){
								markOj.setText(map.get("MarkContent").toString());
							}
						}
					}
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.AnnotationObjectFormatter")){//註解物件
					AnnotationObject annObj = new AnnotationObject(context);
					annObj.setAttributeDictionary(map);
					annObj.setImageSection(this);
					annObj.initial(layoutParams.width,layoutParams.height);
					// This passes the object's own attributeDictionary rather than map. The layer
					// is read from whatever setAttributeDictionary stored.
					addViewByLayer(annObj, annObj.attributeDictionary);
					userCreateObjectList.add(annObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.PhotoObjectFormatter")){//照片物件
					boolean exist = false;
					if(map.containsKey("XFileNameBase64"))
						exist = true;
					else if(map.containsKey("XFileName")){
						if(map.get("XFileName").toString().contains(".")){
							//檢查檔案是否存在
							String filePath = Main.loader.LoadMedia(map.get("XFileName").toString());
							File file = new File(filePath);
							if(file.exists() == false){
								// When the media file is missing, a file with the same base name
								// and a ".dat" extension counts as present instead. This only runs
								// when XFileName contains a dot, but lastIndexOf works on the
								// resolved path. If that path had no dot, lastIndexOf would return
								// -1 and substring would throw.
								String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
								File file2 = new File(datFile);
								exist = file2.exists();
							}else{
								exist = true;
							}
						}
					}
					if(exist){					
						PhotoObject photoObj = new PhotoObject(context);
						photoObj.imageSection = this;
						photoObj.setAttributeDictionary(map);
						photoObj.initial(layoutParams.width,layoutParams.height);
						// A photo whose background stays null after initial() is neither shown nor
						// tracked in userCreateObjectList.
						if(photoObj.getBackground() !=null){
							addViewByLayer(photoObj, map);
							userCreateObjectList.add(photoObj);
							Log.d(DEV,"add PhotoObject success");
						}
					}
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")){//影片物件
					Log.d(DEV,"add VideoObjectFormatter");
					// The video is added when VideoFileName is absent. It is skipped only when
					// neither the named file nor its ".dat" twin exists.
					boolean exist = true;
					if(map.containsKey("VideoFileName")){
						Log.d(DEV,"VideoFileName "+map.get("VideoFileName").toString());
						String filePath = Main.loader.LoadMedia(map.get("VideoFileName").toString());
						Log.d(DEV,"filePath = "+filePath);
						File file = new File(filePath);
						if(file.exists() == false){
							// Unlike the photo branch, this one does not check for a dot first. A
							// resolved path with no "." makes lastIndexOf return -1, and
							// substring(0, -1) throws.
							String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
							File file2 = new File(datFile);
							exist = file2.exists();
						}
					}
					Log.d(DEV,"add VideoObjectFormatter exist="+exist);
					if(exist){	
						VideoObjectV3 videoObject=new VideoObjectV3(context);
						videoObject.imageSection = this;
						
						videoObject.setAttributeDictionary(map);
						videoObject.setParent(layoutParams.width,layoutParams.height);
						videoObject.parseXml();
						videoObject.page = this.page;
						VideoObjectListV2.add(videoObject);
						addViewByLayer(videoObject, map);
						userCreateObjectList.add(videoObject);
						Log.d(DEV,"add VideoObject success");
					}
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter")){//錄音物件
					Log.d(DEV,"add AudioMemoObjectFormatter");
					boolean exist = true;
					if(map.containsKey("XFileName")){
						String filePath = Main.loader.LoadMedia(map.get("XFileName").toString());
						File file = new File(filePath);
						if(file.exists() == false){
							// This has the same ".dat" fallback and the same risk with a dotless
							// path as the video branch.
							String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
							File file2 = new File(datFile);
							exist = file2.exists();
						}
					}
					
					if(exist){	
						AudioMemoObject audioObject=new AudioMemoObject(context);
						audioObject.imageSection = this;
						audioObject.setAttributeDictionary(map);
						audioObject.intital(layoutParams.width,layoutParams.height);
						addViewByLayer(audioObject, map);
						userCreateObjectList.add(audioObject);
					}
					
				}
			}
			// Visibility is applied only after every object has been created, so all of them
			// follow isNoteHidden. A PhotoObject whose attribute Visibility is the string "false"
			// is also sent to the background when notes are shown.
			for(int i = 0; i < userCreateObjectList.size(); i++){
				if(Main.controller.isNoteHidden){
					((View)userCreateObjectList.get(i)).setVisibility(View.GONE);
				}else{
					((View)userCreateObjectList.get(i)).setVisibility(View.VISIBLE);
					if(userCreateObjectList.get(i) instanceof PhotoObject){
						if(userCreateObjectList.get(i).getAttribute().containsKey("Visibility") &&
								userCreateObjectList.get(i).getAttribute().get("Visibility").equals("false")){
							((PhotoObject)userCreateObjectList.get(i)).hideToBackGround();
						}
					}
				}
				// Every object is rescaled to the section size. Objects that do not implement
				// ScaleAbleObject throw ClassCastException here; it is caught and logged, so the
				// loop continues.
				try{
					((ScaleAbleObject)userCreateObjectList.get(i)).reScaling(layoutParams.width,layoutParams.height);
				}catch(Exception e){
					Log.d(DEV,"ScaleAbleObject error: "+e.toString());
				}
			}
		}else{
			Log.d(DEV, "userCreateObjectDictionaryArray is null");
		}
		
		// This runs even when userCreateObjectDictionaryArray is null.
		this.updateGalleryImageByNotes();
	}
	

	
	/**
	 * This removes user-created views from the layout and from every layer list.
	 * userCreateObjectList itself is not cleared.
	 */
	public void removeUserCreateObject(){
		Log.d("changeNoteSource","ImageSection removeUserCreateObject");
		for(int i = 0; i < userCreateObjectList.size(); i++){
			UserCreateObject userCreateObject = userCreateObjectList.get(i);
			if(userCreateObject instanceof BrushObject){
				this.removeView((BrushObject)userCreateObject);
				Log.d("changeNoteSource","remove BrushObject View "+i);
			}else if(userCreateObject instanceof StickyObject){
				this.removeView((StickyObject)userCreateObject);
				Log.d("changeNoteSource","remove StickyObject View "+i);
			}else if(userCreateObject instanceof WebSearchObject){
				this.removeView((WebSearchObject)userCreateObject);
				Log.d("changeNoteSource","remove WebSearchObject View "+i);
			}else if(userCreateObject instanceof HyperLinkObject){
				this.removeView((HyperLinkObject)userCreateObject);
			}else if(userCreateObject instanceof EditTextObject){
				this.removeView((EditTextObject)userCreateObject);
			}else if(userCreateObject instanceof PhotoObject){
				this.removeView((PhotoObject)userCreateObject);
			}else if(userCreateObject instanceof VideoObjectV3){
				this.removeView((VideoObjectV3)userCreateObject);
			}else if(userCreateObject instanceof AudioMemoObject){
				this.removeView((AudioMemoObject)userCreateObject);
			}
		}
		ArrayList<View> layerArrayList;
	    for(int layer : whiteboardObjectLayerDic.keySet()){
	    	layerArrayList = whiteboardObjectLayerDic.get(layer);
	    	// Removing at index i shifts the next element down into slot i, so i-- makes the loop
	    	// test that slot again instead of skipping it. Only the user-created types listed here
	    	// are dropped; any other view in the layer stays put.
	    	for(int i = 0; i < layerArrayList.size(); i++){
	    		if(layerArrayList.get(i) instanceof BrushObject||
	    				layerArrayList.get(i) instanceof StickyObject||
	    				layerArrayList.get(i) instanceof WebSearchObject||
	    				layerArrayList.get(i) instanceof HyperLinkObject||
	    				layerArrayList.get(i) instanceof EditTextObject||
	    				layerArrayList.get(i) instanceof PhotoObject||
	    				layerArrayList.get(i) instanceof VideoObjectV3||
	    				layerArrayList.get(i) instanceof AudioMemoObject) {
	    			layerArrayList.remove(i);
	    			i--;
	    		}
	    	}
	    }
	}
	
	/**
	 * This acts on every loaded slice in ProcedureSliceList, not only this section. It assumes
	 * each section is an ImageSection; any exception ends the loop and is logged.
	 */
	public void hideUserCreateObject(){
		try{
			for(int i = 0; i < Main.controller.ProcedureSliceList.size(); i++){
				if(Main.controller.ProcedureSliceList.get(i).isLoaded){
					for(int j = 0; j < ((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.size(); j++){
						((View)((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.get(j)).setVisibility(View.GONE);
					}
				}
			}
		}catch(Exception e){
			DebugMessage.errorLog(DEV, "hideUserCreateObject", "Exception: "+e.toString());
		}
	}

	/**
	 * This mirrors hideUserCreateObject and makes every user object visible in all loaded slices.
	 */
	public void showUserCreateObject(){
		try{
			for(int i = 0; i < Main.controller.ProcedureSliceList.size(); i++){
				if(Main.controller.ProcedureSliceList.get(i).isLoaded){
					for(int j = 0; j < ((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.size(); j++){
						((View)((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.get(j)).setVisibility(View.VISIBLE);
					}
				}
			}
		}catch(Exception e){
			DebugMessage.errorLog(DEV, "showUserCreateObject", "Exception: "+e.toString());
		}
	}
	
	
	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	@Override
	public Bitmap getImage() {
		return thumbImage;
	}

	@Override
	public String getImagePath() {
		return imagePath;
	}
	
	
	/**
	 * Only TextViewObjectFormatter2 entries are added, and only when Config.randomQuestion is
	 * true. An entry without FormatterType throws a NullPointerException.
	 */
	public void loadWhiteBoardObjectToLinearLayout(){
		linearLayout.setParent(layoutParams.width, layoutParams.height);
		if(TextViewObjectList == null)
			TextViewObjectList = new ArrayList<>();
		if(this.whiteboardObjectDictionaryArray != null){
			for(int i = 0; i < whiteboardObjectDictionaryArray.size(); i++){
				
				if(whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.TextViewObjectFormatter2")){
					if(Config.randomQuestion == true){
						TextViewObject textViewObj = new TextViewObject(context);
						textViewObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						textViewObj.intital(layoutParams.width,layoutParams.height);
						linearLayout.addView(textViewObj,true);
						
						TextViewObjectList.add(textViewObj);
					}
				}
			}
		}
	}
	
}
