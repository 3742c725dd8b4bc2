package jalsanor.hamastars.ebook;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.AuthenticationDialog;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;

public class Controller {
	String DEV ="Controller";
	
	public MediaPlayController backgroundMusicController;
	public MediaPlayController additionMusicController;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public PageTurnEffrect pageTurnEffrect;
	public Thread screenShotSynThread;
	public boolean screenShotEnable;
	public int CurrentSlice = 0;
	public int CurrentSheet = 0;
	public ImageCache imageCache;
	public GlobalSetting.PlayMode playMode;
	public GlobalSetting.PlayState playState;
	public GlobalSetting.NoteSource noteSource;
	public GlobalSetting.CurrentTouchState currentTouchState;
	private Context activity;
	
	//白板書寫完成要儲存的資料庫
	public HashMap<String,List<HashMap<String, Object>>> localSaveHashtable = null;
	public HashMap<String,List<HashMap<String, Object>>> downloadSaveHashtable= null;
	
	public AuthenticationDialog authenticationDialog;
	public MediaEventFunction mediaEventFunction;
	public MediaPlayController mediaPlayController;
	public void releaseOrRestoreWhiteBoardObject(){
		//CurrentSlice 目前要播放的這一頁  SheetLeftPageIndex 左頁 SheetRightPageIndex 右頁 
		//頁面Gone 釋放記憶體 時機
		if(playMode==PlayMode.doublePage || playMode==PlayMode.doublePageExam){
			if(ProcedureSliceList!=null)for(int i=0;i<ProcedureSliceList.size();i++){
				if(ProcedureSliceList.get(i).isLoaded){
					// In double-page modes both visible pages of the sheet are kept in memory, and
					// every other loaded slice is released and then restored to its initial state.
					if(i!=SheetRightPageIndex && i!=SheetLeftPageIndex){
						ProcedureSliceList.get(i).releasePictureObject();
						ProcedureSliceList.get(i).releaseAdditionalObject();
						ProcedureSliceList.get(i).releaseIntroductionView();
						ProcedureSliceList.get(i).restoreObject();
					}
				}
					
			}
		}else{
			if(ProcedureSliceList!=null)for(int i=0;i<ProcedureSliceList.size();i++){
				if(ProcedureSliceList.get(i).isLoaded){
					// In single-page modes only CurrentSlice is kept in memory.
					if(i!=CurrentSlice){
						ProcedureSliceList.get(i).releasePictureObject();
						ProcedureSliceList.get(i).releaseAdditionalObject();
						ProcedureSliceList.get(i).releaseIntroductionView();
						ProcedureSliceList.get(i).restoreObject();
					}
				}
					
			}
		}
	}
	public void releaseSearchObject(){
		for(int i=0;i<ProcedureSliceList.size();i++){
			if(ProcedureSliceList.get(i).isLoaded){
				ProcedureSliceList.get(i).releaseSearchObject();
			}
		}
	}
	public void releaseIntroductionView(){
		ProcedureSliceList.get(CurrentSlice).releaseIntroductionView();
	}
	public void releaseAdditionalFileObject(String path){
		ProcedureSliceList.get(CurrentSlice).releaseAdditionalFileObject(path);
	}
	/**
	 * Returns null only when ProcedureSliceList is null. An out-of-range CurrentSlice still throws
	 * IndexOutOfBoundsException.
	 */
	public GeneralProcedureSlice currentProcedureSlice(){
		GeneralProcedureSlice slice = null;
		try {
			slice = ProcedureSliceList.get(CurrentSlice);
		} catch (NullPointerException e) {
			Log.e(DEV,"currentProcedureSlice NullPointerException e="+e.toString());
		}
		return slice;
	}
	public GeneralProcedureSlice getIndexProcedureSlice(int sliceIndex){
		GeneralProcedureSlice slice = null;
		// Out-of-range indexes, including -1 and size, return null instead of throwing. Callers
		// that chain a method call on the result still fail on null.
		if(sliceIndex>-1 && sliceIndex<ProcedureSliceList.size()){
			slice = ProcedureSliceList.get(sliceIndex);
		}

		return slice;
	}
	
	/**
	 * If the slice's audio cannot be loaded, the page is advanced instead by a timer that runs for
	 * the slice's intervalSecond.
	 */
	public void playSoundAndJumpPage() {
		if(mediaPlayController.loadSound(currentProcedureSlice().getAudioPath()))
			mediaPlayController.playSound(true);
		else{
			mediaEventFunction.starTimer(getIntervalSecond());
		}
		
	}
	public void playSound(int lastPageIndex,boolean isJumpPage){
		String currentFileName = Main.controller.mediaPlayController.currentFileName();
		Log.d("playSound", "playSound currentFileName="+currentFileName+" sliceAudioPath="+getIndexProcedureSlice(lastPageIndex).getAudioPath());
		if(isJumpPage){//是否是頁面jump到下一頁
			if( mediaPlayController.loadSound(getIndexProcedureSlice(lastPageIndex).getAudioPath()))
				mediaPlayController.playSound(false);
		}else{
			// When nothing has been played yet (currentFileName is null) and the call is not a
			// jump, no sound is started.
			if(currentFileName!=null){
				if(currentFileName.equals(getIndexProcedureSlice(lastPageIndex).getAudioPath())){
					Log.d("playSound", "前一次播放已經是相同的 所以不用在重播");
				}else{
					Log.d("playSound", "前一次播放不同 播旁白 停止附件圖影定位Media");
					// A different narration replaces the current one, and any attachment audio
					// that is still playing is stopped so the two do not overlap.
					if( mediaPlayController.loadSound(getIndexProcedureSlice(lastPageIndex).getAudioPath())){
						mediaPlayController.playSound(false);}
					if(additionMusicController.SoundPlayer.isPlaying()){
						additionMusicController.stopSound();
					}
				}
			}
			
		}
		
	}
	public void playSound(){
		if(mediaPlayController.loadSound(currentProcedureSlice().getAudioPath())){
			mediaPlayController.playSound(false);
		
		}
	}
	public int getIntervalSecond(){
		return currentProcedureSlice().intervalSecond ;
	}
	
	public int getPlayBackgroundMusic(){
		return currentProcedureSlice().PlayBackgroundMusic ;
	}
	public int getBackgroundMusicVolume(){
		return currentProcedureSlice().BackgroundMusicVolume ;
	}
	public void endRecord() {
		authenticationDialog = new AuthenticationDialog(activity);
		if (authenticationDialog.builder == null) {
			authenticationDialog.initial();
		}else {
			authenticationDialog.release();
		}
		
	}
	public boolean  checkExamEnable(){
		if(Config.doubleCanExam){
			if(playMode==PlayMode.doublePage || playMode==PlayMode.doublePageExam){
				// Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before
				// they are read. A negative left index means the sheet has no left page.
				sheetToIndex(CurrentSheet);
				boolean hasInteraction = false;
				if(SheetLeftPageIndex>=0){
					hasInteraction = (getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount()>0);
				}
				
				if(hasInteraction){
					return true;
				}
				// On the last sheet the right page can fall past the end of the list, so only the
				// left page's result counts.
				if(SheetRightPageIndex>=ProcedureSliceList.size()){//右頁面索引不可以超出實際頁數
					return hasInteraction;
				}
				hasInteraction = (getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount()>0);
				return hasInteraction;
			}
			else
				return currentProcedureSlice().getInteractionObjectCount()>0;
			
		}
		else{
			return currentProcedureSlice().getInteractionObjectCount()>0;
		}
	}
	public boolean checkInteractionObjectCount(){
		int sheet = sheetCalculate(CurrentSlice);
		if(sheet==0){
			return false;
		}
		// Sheet n covers slices 2n-1 and 2n. Sheet 0 has no pair and reports no interaction. For
		// example, sheet 2 checks slices 3 and 4.
		boolean hasInteraction = (getIndexProcedureSlice(sheet*2 -1).getInteractionObjectCount()>0);
			if(hasInteraction){	
				return true;
			}
			if((getIndexProcedureSlice(sheet*2) != null) && (getIndexProcedureSlice(sheet*2).getInteractionObjectCount()>0)){
				return true;
			}
		return false;
	}
	public void exam(){
		// Toggles between each page mode and its exam counterpart. Any other mode is left
		// unchanged, but hints are still relaid.
		if(playMode.equals(PlayMode.singlePage))
			playMode = PlayMode.exam;
		else if(playMode.equals(PlayMode.exam))
			playMode = PlayMode.singlePage;
		else if(playMode.equals(PlayMode.doublePage))
			playMode = PlayMode.doublePageExam;
		else if(playMode.equals(PlayMode.doublePageExam)){
			playMode = PlayMode.doublePage;
		}												
		adjustHintLayout();
	}
	
	public void singlePage(){
		changeMode(PlayMode.singlePage);
		adjustHintLayout();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
	}
	
	public void play() {
		DebugMessage.functionLog(DEV, "play");
		playState = PlayState.play;
		switch (playMode) {
		case singlePage:
			DebugMessage.informationLog(DEV, "play", "singlePage");
			playSoundAndJumpPage();
			break;
		case exam:
			DebugMessage.informationLog(DEV, "play", "exam");
			// An exam page with an empty interaction list behaves like normal playback. A null
			// list falls through to enabling interaction.
			if(currentProcedureSlice().interactionObjectList!=null && currentProcedureSlice().interactionObjectList.size()==0){
				playSoundAndJumpPage();
				break;
			}
			playSound();
			
			currentProcedureSlice().enableInteraction();
			break;
		case doublePage:
		case doublePageExam:
			DebugMessage.informationLog(DEV, "play", "doublePage");
			playSoundAndJumpPage();
			break;
		default:
			break;
		}	
		adjustHintLayout();
		currentProcedureSlice().autoPlayMedia();
	}
	
	public void playMovie(){
		GeneralProcedureSlice slice = currentProcedureSlice();
		slice.autoPlayMovie();
	}
	
	public void playMovie(int sliceIndex){
		if(sliceIndex<0||sliceIndex>=ProcedureSliceList.size()) return;
		GeneralProcedureSlice slice = ProcedureSliceList.get(sliceIndex);
		slice.autoPlayMovie();
	}
	
	public void stop() {
		// Stopping only has an effect while playing, so repeated calls are harmless.
		if(playState == PlayState.play){//if目前頁面正在播
			if(Config.showPageTurnEffect){
				pageTurnEffrect.clearflipEvent();
			}
			playState = PlayState.stop;
			switch (playMode) {
			case singlePage:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case exam:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case doublePage:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case doublePageExam:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			default:
				break;
			}
			disableInteraction();
			adjustHintLayout();
		}
		
	}
	
	public void disableInteraction(){
		DebugMessage.functionLog(DEV, "disableInteraction");
		for(int i = 0; i < ProcedureSliceList.size(); i++){
			if(ProcedureSliceList.get(i).isLoaded){
				ProcedureSliceList.get(i).disableInteraction();
			}
		}
	}
	
	public void adjustHintLayout(){
		DebugMessage.functionLog(DEV, "adjustHintLayout");
		for(int i = 0; i < ProcedureSliceList.size(); i++){
			if(ProcedureSliceList.get(i).isLoaded){
				DebugMessage.informationLog(DEV, "adjustHintLayout", "Config.doubleCanExam = false");
				DebugMessage.informationLog(DEV, "adjustHintLayout", "adjustHintLayout i="+i+" CurrentSlice="+CurrentSlice+"  playMode="+playMode);
				// Non-current slices get the exam layout even in singlePage mode. Only the current
				// exam slice switches its layout according to playState.
				if(i!=CurrentSlice){//不是當前頁面的Slice
					switch (playMode) {
					case singlePage:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case exam:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case doublePage:
					case doublePageExam:
						ProcedureSliceList.get(i).normalLayout();
						break;
					default:
						break;
					}
				}else{//當前頁面Slice
					switch (playMode) {
					case singlePage:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case exam:													
						switch(playState){
						case play:
							DebugMessage.informationLog(DEV, "adjustHintLayout", "play");
							ProcedureSliceList.get(i).examAndPlayLayout();
							break;
						case stop:
							DebugMessage.informationLog(DEV, "adjustHintLayout", "stop");
							ProcedureSliceList.get(i).examLayout();
							break;
						default:
							break;
						}
						break;
					case doublePage:
					case doublePageExam:
						ProcedureSliceList.get(i).normalLayout();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * Writes a StickyDraw.IntegerPathList element with one IntegerPath child per int array in the
	 * list. Serializer errors are printed and swallowed, so the surrounding document can end up
	 * with unbalanced tags.
	 */
	private void setPathListToSerializer(Object obj,XmlSerializer serializer){
		List<int[]> pathList = (List<int[]>) obj; //IntegerPath
		int[] path = null;
		try {
			serializer.startTag("", "StickyDraw.IntegerPathList");
			for(int i = 0; i < pathList.size(); i++)
        	{
        		serializer.startTag("", "IntegerPath");
        		path = (int[]) pathList.get(i);//IntegerPath
        		// Each path is a flattened x,y array, read the same way as in
        		// setPointsToSerializer, and a trailing odd value is ignored. The list is cast
        		// without a check, so any other element type throws ClassCastException here, which
        		// the catch clauses below do not handle.
        		for(int j = 0; j < path.length/2; j++)
        		{
        			serializer.startTag("", "Point");
        			serializer.attribute("", "X", String.valueOf(path[j*2]));
        			serializer.attribute("", "Y", String.valueOf(path[j*2+1]));
        			serializer.endTag("", "Point");
        		} 
        		serializer.endTag("", "IntegerPath");
        	}
			serializer.endTag("", "StickyDraw.IntegerPathList");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setPointsToSerializer(Object obj,XmlSerializer serializer){
		int[] points = null;
		
		points = (int[]) obj;
		try 
		{
			serializer.startTag("", "Points");
			// The int array holds flattened pairs, x0,y0,x1,y1,... so {10,20,30,40} writes two
			// Points, (10,20) and (30,40). With an odd length the last value is dropped, and an
			// empty array writes an empty Points tag.
			for(int k = 0; k < points.length/2; k++)
			{
				serializer.startTag("", "Point");
				serializer.attribute("", "X", String.valueOf(points[k*2]));
				serializer.attribute("", "Y", String.valueOf(points[k*2+1]));
				serializer.endTag("", "Point");
			}
			serializer.endTag("", "Points");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tears down every player and worker. Any exception is swallowed, so one null member skips all
	 * the releases that follow it.
	 */
	public void onDestroy() {
		try{
			stopVideo();
			stopAnimation();
			microphoneStop();
			gravitySensorStop();
			additionMusicController.onDestroy();
			backgroundMusicController.onDestroy();
			mediaPlayController.onDestroy();
			mediaEventFunction.onDestroy();
			imageCache.onDestroy();
			// The flag is cleared before the interrupt so the screenshot thread can notice it and
			// exit.
			screenShotEnable = false;
			if(screenShotSynThread!=null){
				screenShotSynThread.interrupt();
				screenShotSynThread = null;
			}
			
		}catch(Exception e){
		}
		 
	}
	
	public void erase(){
		currentTouchState = CurrentTouchState.erase;
		adjustTouchState();
	}
	
	/**
	 * Saves every loaded slice, then collects each slice's user-created objects keyed by
	 * sliceIndex as a string. The whole Note document is built in memory and only written to the
	 * chosen file at the end, so an IOException thrown before that point leaves the existing file
	 * untouched.
	 */
	public void writeUploadXML(){
		Log.d(DEV,"writeUploadXML");
		try {
			HashMap<String,List<HashMap<String, Object>>> hashtable = new HashMap<String,List<HashMap<String, Object>>>();
			for(GeneralProcedureSlice slice : ProcedureSliceList)
			{
				// Only loaded slices are saved first. Unloaded slices still contribute whatever
				// getUserCreateObjectDictionaryArray returns, and a null list leaves that slice
				// out of the file entirely.
				if(slice.isLoaded)
					slice.save();//GeneralProcedureSlice的 save方法
				
			    List<HashMap<String, Object>> list = slice.getUserCreateObjectDictionaryArray();
			    if(list!=null){
			    	hashtable.put(""+slice.sliceIndex, list);
			    }
			}
			
			String dictionaryPath;
			// The target file and the cache field it refreshes depend on the mode. The overwrite
			// flag takes precedence over noteSource, and every source other than local goes to
			// downloadSaveFile.xml and downloadSaveHashtable.
			if(Config.isSaveAlwaysOverwriteUserCreateXML){
				dictionaryPath = Config.getTargetDirectoryPath()+"/userCreateObjectDictionaryUPLOAD.xml";
				localSaveHashtable = hashtable;
			} else if(noteSource == GlobalSetting.NoteSource.local){
				dictionaryPath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+Main.currentNoteID+File.separator+Config.userCreateObjectDictionaryFileName+".xml";
				localSaveHashtable = hashtable;
			} else {
				dictionaryPath = Config.getTargetDirectoryPath()+"/downloadSaveFile.xml";
				downloadSaveHashtable = hashtable;
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// 寫入筆記資訊
			serializer.startTag("", "Note");
			serializer.startTag("", "UserData");
			serializer.startTag("", "LoginID");
			serializer.text(GlobalSetting.Account);
			serializer.endTag("", "LoginID");
			serializer.startTag("", "PassWord");
			serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
			serializer.endTag("", "PassWord");
			serializer.startTag("", "FileName");
			// The book name is the last path segment after '/'. If the path has no '/',
			// lastIndexOf returns -1 and the whole path is used.
			String bookName = Config._TargetDirectoryPath.substring(Config._TargetDirectoryPath.lastIndexOf("/")+1);
			serializer.text(bookName);
			serializer.endTag("", "FileName");
			serializer.endTag("", "UserData");
			// 寫入筆記一併之附件資料
			if(Config.noteXMLExtendSource){
				serializer.startTag("", "SourceDataList");
				Set<String> key = hashtable.keySet();
				// HashMap key order is unspecified, so the order of pages in the output is not
				// sorted by slice index.
				for(Iterator it = key.iterator(); it.hasNext();){
					String s = (String)it.next();
					List<HashMap<String, Object>> LocalData = hashtable.get(s);
					for(int index=0;index<LocalData.size();index++){
						HashMap<String, Object> item = LocalData.get(index);
						// Calling equals on the FormatterType value throws NullPointerException
						// when the key is missing. That exception is not an IOException, so it
						// escapes this method.
						if(item.get("FormatterType").equals("Wellero.AddIns.Whiteboard.PhotoObjectFormatter")){
							Log.d(DEV,"writeUploadXML.writePhotoObject");
							serializer.startTag("", "SourceData");					
							String fileName = item.get("XFileName").toString();
							String w = item.get("BoundaryPoint.Bounds.Size.Width").toString();
							String h = item.get("BoundaryPoint.Bounds.Size.Height").toString();
							Log.d(DEV,"PhotoObjectFormatter fileName = "+fileName+" width = "+w+" height = "+h);
							// Width and height are stored as strings and must parse as integers,
							// otherwise NumberFormatException escapes the method. The picture is
							// reloaded at that size and embedded in the file as Base64.
							Bitmap image = Main.loader.LoadImage(fileName, Integer.parseInt(w), Integer.parseInt(h));
							byte[] dataArray = FileOperation.Bitmap2Bytes(image, null);
							serializer.attribute("", "XFileName",fileName);
							serializer.attribute("", "XFileNameBase64",Base64.encodeToString(dataArray, Base64.DEFAULT));
							serializer.endTag("", "SourceData");
						}else if(item.get("FormatterType").equals("Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter")){
							Log.d(DEV,"writeUploadXML.writeAudioObject");
							serializer.startTag("", "SourceData");					
							String fileName = item.get("XFileName").toString();
							Log.d(DEV,"AudioMemoObjectFormatter fileName = "+fileName);
							byte[] dataArray = FileOperation.getBytesFromFile(new File(Main.loader.LoadMedia(fileName)));
							serializer.attribute("", "XFileName",fileName);
							serializer.attribute("", "XFileNameBase64",Base64.encodeToString(dataArray, Base64.DEFAULT));
							serializer.endTag("", "SourceData");
						}
						
					}
					
				}
				serializer.endTag("", "SourceDataList");
			}
			// 寫入筆記
			serializer.startTag("", "ProcedureSliceList");
			Set<String> key = hashtable.keySet();
			for(Iterator it = key.iterator(); it.hasNext();){
			     String s = (String)it.next();
			     Log.d("hashtable", s);
			     List<HashMap<String, Object>> LocalData = hashtable.get(s);
			     serializer.startTag("", "ProcedureSlice");
			     // The page attribute is the slice index string used as the hashtable key.
			     serializer.attribute("", "page", s);
			     serializer.startTag("", "UserCreateObjectList");
			     for(int index=0;index<LocalData.size();index++){
			     	serializer.startTag("", "UserCreateObject");
			     	HashMap<String, Object> item = LocalData.get(index);
			     	Set<String> keys = item.keySet();
			     	for(Iterator attribute = keys.iterator(); attribute.hasNext();){
			     		String attributeKey = (String)attribute.next();
			     		// Every attribute except the point and path data is written first, because
			     		// XmlSerializer only accepts attributes before any child tag is started.
			     		// Points and IntegerPathList become nested child tags in the second pass
			     		// over the same keys.
			     		if(!attributeKey.equals("Points") && !attributeKey.equals("StickyDraw.IntegerPathList")){//point path需要另外建立tag
			     			Object obj = item.get(attributeKey);
				     	    serializer.attribute("", attributeKey, obj.toString());
				     	    Log.d("hashtable","\t"+attributeKey+" obj = "+obj.toString()+" class = "+obj.getClass());
			     		}
			     	    
			     	}
			     	
			     	// This second pass must come after all attributes have been written. Calling
			     	// startTag inside setPointsToSerializer or setPathListToSerializer closes the
			     	// UserCreateObject start tag, and any attribute added after that throws
			     	// IllegalStateException.
			     	for(Iterator attribute = keys.iterator(); attribute.hasNext();){
			     		String attributeKey = (String)attribute.next();
			     	    Object obj = item.get(attributeKey);
			     	    if(attributeKey.equals("Points")){
			     	    	setPointsToSerializer(obj, serializer);//point
			     	    }else if(attributeKey.equals("StickyDraw.IntegerPathList")){
			     	    	setPathListToSerializer(obj, serializer);//path
			     	    }			
			     	}
			     	serializer.endTag("", "UserCreateObject");
			     }
			     serializer.endTag("", "UserCreateObjectList");
			     serializer.endTag("", "ProcedureSlice");
			}
			serializer.endTag("", "ProcedureSliceList");
			serializer.endTag("", "Note");
			serializer.endDocument();
			FileWriter writer2 = new FileWriter(dictionaryPath);
			writer2.write(writer.toString());
			writer2.close();
			
		}catch (IOException e) {
			Log.e(DEV,"writeUploadXML error : "+e.toString());
		}
	}
	
}
