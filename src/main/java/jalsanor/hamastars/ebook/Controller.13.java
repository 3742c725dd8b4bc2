package jalsanor.hamastars.ebook;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.MyFavoritePage;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class Controller {
	String DEV="Controller";
	
	public int CurrentSlice = 0;
	
	private Context activity;

	public String Identifier;

	public GlobalSetting.NoteSource noteSource;

	private int windowWidth;

	public List<GeneralProcedureSlice> ProcedureSliceList;

	public String randomQuestionV2Type;

	public RelativeLayout mainLayout;
	

	public boolean screenShotEnable;
	public Bitmap screenShotBitmap;
	Handler socketHandler;
	public Thread screenShotSynThread;
	private Runnable screenShotSyn_Runnalbe;


	public void notesUploadDialog() {

		LinearLayout baseLayout = new LinearLayout(activity);
		LayoutParams baseLayoutParm = new LayoutParams(this.windowWidth, LayoutParams.WRAP_CONTENT);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setLayoutParams(baseLayoutParm);

		LinearLayout baseLayout_Name = new LinearLayout(activity);
		LinearLayout baseLayout_Account = new LinearLayout(activity);
		LinearLayout baseLayout_Password = new LinearLayout(activity);

		baseLayout_Name.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout_Account.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout_Password.setOrientation(LinearLayout.HORIZONTAL);




		/* Name */
		TextView nameView = new TextView(activity);
		nameView.setText("  " + Config.StringsDic.get("name") + "  ");
		nameView.setTextSize(20);
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setPadding(5, 5, 5, 5);
		LayoutParams nameViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		editor = new CustomEditText(activity);
		editor.setTextSize(15);

		// When isControlYuan is set the name row is left empty and the name editor is prefilled
		// with the account instead.
		if(!Config.isControlYuan){
			baseLayout_Name.addView(nameView, nameViewParm);
			baseLayout_Name.addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}else {
			editor.setText(GlobalSetting.Account);
		}

        /* Account */
		TextView accView = new TextView(activity);
		accView.setText("  " + Config.StringsDic.get("account") + "  ");
		accView.setTextSize(20);
		accView.setSingleLine(true);
		accView.setEllipsize(TextUtils.TruncateAt.END);
		accView.setGravity(Gravity.CENTER_VERTICAL);
		accView.setPadding(5, 5, 5, 5);
		LayoutParams accViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		accEdit = new CustomEditText(activity);
		accEdit.setTextSize(15);
		accEdit.setPadding(5, 5, 5, 5);

		accEdit.setText(GlobalSetting.Account);

		baseLayout_Account.addView(accView, accViewParm);
		baseLayout_Account.addView(accEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        /* Password */
		TextView passView = new TextView(activity);
		passView.setText("  " + Config.StringsDic.get("password") + "  ");
		passView.setTextSize(20);
		passView.setSingleLine(true);
		passView.setEllipsize(TextUtils.TruncateAt.END);
		passView.setGravity(Gravity.CENTER_VERTICAL);
		passView.setPadding(5, 5, 5, 5);
		LayoutParams passViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		passEdit = new CustomEditText (activity);
		passEdit.setTextSize(15);
		passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		passEdit.setText(GlobalSetting.PassWord);

		passEdit.setPadding(5, 5, 5, 5);
		baseLayout_Password.addView(passView, passViewParm);
		baseLayout_Password.addView(passEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		// The name row is shown only when the notes file name is not taken from the account.
		if(!Config.notesFileNameEqualsAccount) {
			baseLayout.addView(baseLayout_Name);
		}
		baseLayout.addView(baseLayout_Account);
		baseLayout.addView(baseLayout_Password);

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setView(baseLayout);

		dialog.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// An empty name is only allowed when the account is used as the file name
				if (editor.getText().toString() == null || editor.getText().toString().equals(""))
				{
					if(Config.notesFileNameEqualsAccount == false){
						return;
					}
				}

				// The entered credentials are stored globally before the upload starts, so they
				// are prefilled the next time the dialog opens.
				GlobalSetting.Account = accEdit.getText().toString();
				GlobalSetting.PassWord = passEdit.getText().toString();
				// Upload the notes
				UpLoader noteUpLoad = new UpLoader(activity);

				noteUpLoad.setIdentifier(Identifier);
				CustomEditText thisedit = editor;
				if(Config.notesFileNameEqualsAccount)
				{
					thisedit = accEdit;
				}
				noteUpLoad.setUserEnterName(thisedit.getText()
						.toString());
				noteUpLoad.uploadNoteFile(noteSource);


			}
		});
		dialog.show();
	}

	/**
	 * Returns the left toolbar button size: the configured size if all buttons fit vertically,
	 * otherwise the largest whole size that fits. Sizing is applied only when modifyButtonSize is
	 * on.
	 */
	public float AutoCalulateLeftButtonSize() {
        
        int buttonSizeH = Config.buttonSize;
        

        int buttonNum = Config.buttonNum;
        if(GlobalSetting.isRandomQuestion)
        {
        	// In random question mode one button fewer is laid out, so the size is computed for
        	// count-1.
        	buttonNum = Config.buttonNum-1;
        }
        
        
        if(Config.modifyButtonSize == true)
        {
	        if(Config.buttonColumnNum==1)
	        {
	        	// Height check for a single column: total = size*count + gap*(count-1) must fit in
	        	// the screen height minus the system bar. Example: size 80, 8 buttons, gap 10
	        	// gives 80*8+10*7 = 710.
	        	if(buttonSizeH*buttonNum+Config.leftButtonGap*(buttonNum-1)<=Config.ScreenHeight-Config.systemBarHeight)
	 	        {
	 	        	return buttonSizeH;
	 	        }
	        	// shrink the buttons so that all of them fit
	        	else
	        	{
	        		// Integer division rounds down, so the shrunk buttons never overflow. Example:
	        		// usable height 600, gap 10, 8 buttons gives (600-70)/8 = 66.
	        		return  (Config.ScreenHeight-Config.systemBarHeight-(Config.leftButtonGap*(buttonNum-1)))/buttonNum; 
	        	}
	        }
	        else
	        {
	        	// Rows are the button count divided by columns, rounded up. Example: 7 buttons in
	        	// 3 columns give 2 full rows plus 1, so 3 rows.
	        	int row = buttonNum/Config.buttonColumnNum;
	        	// a partial row still needs a row
	        	if(buttonNum%Config.buttonColumnNum!=0)
	        	{
	        		row+=1;
	        	}
	        	
	        	if(buttonSizeH*row+Config.leftButtonGap*(row-1)<=Config.ScreenHeight-Config.systemBarHeight)
	        	{
	        		return buttonSizeH;
	        	}
	        	// shrink the buttons so that all rows fit
	        	else
	        	{
	        		// Same shrink rule as the single column case, applied per row instead of per
	        		// button.
	        		return  (Config.ScreenHeight-Config.systemBarHeight-(Config.leftButtonGap*(row-1)))/row; 
	        	}
	        }
        }
        else
        {
        	return buttonSizeH;
        }
        
     
   
    }
	
	/**
	 * Top toolbar counterpart of AutoCalulateLeftButtonSize, measured against the screen width.
	 */
	public float AutoCalulateTopButtonSize() {
        
        int buttonSize = Config.buttonSize;
        int buttonNum = Config.buttonNum;
        if(GlobalSetting.isRandomQuestion)
        {
        	buttonNum = Config.buttonNum-1;
        }
        
        if(Config.modifyButtonSize == true)
        {
	        if(Config.buttonColumnNum==1)
	        {
	        	// The top bar uses the full screen width with no system bar deduction, unlike the
	        	// left bar.
	        	if(buttonSize*buttonNum+Config.topButtonGap*(buttonNum-1)<=Config.ScreenWidth)
	 	        {
	 	        	return buttonSize;
	 	        }
	        	// shrink the buttons so that all of them fit
	        	else
	        	{
	        		return  (Config.ScreenWidth-(Config.topButtonGap*(buttonNum-1)))/buttonNum; 
	        	}
	        }
	        else
	        {
	        
	        	int row = buttonNum/Config.buttonColumnNum;
	        	// a partial row still needs a row
	        	if(buttonNum%Config.buttonColumnNum!=0)
	        	{
	        		row+=1;
	        	}
	        	
	        	if(buttonSize*row+Config.topButtonGap*(row-1)<=Config.ScreenWidth)
	        	{
	        		return buttonSize;
	        	}
	        	// shrink the buttons so that all rows fit
	        	else
	        	{
	        		return  (Config.ScreenWidth-(Config.topButtonGap*(row-1)))/row; 
	        	}
	        }
        }else
        	{
        	return buttonSize;
        }
    }

	///////////////////////////////////////////////////////////////////
	//
	// 加入分享問題收藏
	//
	///////////////////////////////////////////////////////////////////
	public void saveMyFavoriteQuestion(){

		// Every interaction group on the current slice is handed to saveMyFavoriteQuestionByID. A
		// group with no Identifier reuses the previous group's identifier, or the empty string for
		// the first group.
		GeneralProcedureSlice iSlice = ProcedureSliceList.get(CurrentSlice);

		/* Save Page Content */
		String name="";
		String identifier="";
		for(int ig=0;ig<iSlice.interactionObjectGroupList.size();ig++)
		{
			HashMap<String, Object> interactionObjectGroup = iSlice.interactionObjectGroupList
					.get(ig);
			
			/* Group Name */
			if (interactionObjectGroup.containsKey("Name") == true) {
				name = interactionObjectGroup.get("Name").toString();
				Log.d(DEV,"saveMyFavoriteQuestion name:"+name);
			}
			
			
			if (interactionObjectGroup.containsKey("Identifier") == true) {
				identifier = interactionObjectGroup.get("Identifier")
						.toString();
				Log.d(DEV,"saveMyFavoriteQuestion Identifier:"+identifier);
			}


			localRecordOperation.saveMyFavoriteQuestionByID(identifier);


		}

		// A star icon is added to the thumbnail each time this runs, so calling it twice on one
		// slice adds two stars.
		thumbnailView.put(String.valueOf(CurrentSlice), updateThumbnailViewByFavo(CurrentSlice));
		if(singleRowMenuAdapter!=null)
			singleRowMenuAdapter.notifyDataSetChanged();

		if(Config.isMultiLanguageEnable) {
			// The tw check reads languageState, while the other branches read defaultLanguage.
			// When none of them match, no toast is shown.
			if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoEN"), 25, 1.0);
			}
		}else {
			new ToastMsg(activity, Config.StringsDic.get("addFavorite"), 25, 1.0);
		}

	}

	public HashMap<String,View> thumbnailView;


	public void updateThumbnailViewAll(){
		Log.d("GalleryImageAdapter", "updateThumbnailViewAll");
		Log.d(DEV, "updateThumbnailViewAll");

		for (int slice = 0; slice < ProcedureSliceList.size(); slice++) {

			// A slice whose key is present with an empty or null list is left as it is. Only a
			// missing key clears the hint.
			if(localSaveHashtable.containsKey(""+slice)){

				List<HashMap<String, Object>> Pointlist = localSaveHashtable.get(""+slice);

				if(Pointlist != null && Pointlist.size()>0){
					updateThumbnailViewByNote(slice,true);
				}
			}else {
				updateThumbnailViewByNote(slice,false);
			}

		}
	}

	// Adds or removes the notes hint icon on the thumbnail of the given slice.
	public void updateThumbnailViewByNote(int slice,boolean notes){

		if(Config.notesGalleryHintEnable == false){
			return;
		}
		Log.d(DEV, slice+" "+notes);

		// Negative slice numbers are ignored. Slices without a thumbnail are skipped as well.
		if(slice<0){
			return;

		}else {
			View child =	thumbnailView.get(String.valueOf(slice));

			if (child == null){
				Log.d(DEV, "return");
				return;}
			ViewGroup childV = (ViewGroup) child;

			Boolean haveNoteshintImagge = false;
			if(notes==true){
				// The NotesHint tag marks the hint icon, so it is added at most once per
				// thumbnail.
				for(int i=0;i<childV.getChildCount();i++){

					if(childV.getChildAt(i).getTag() != null
							&& childV.getChildAt(i).getTag().equals("NotesHint")){
						haveNoteshintImagge = true;
					}
				}

				if(haveNoteshintImagge == false){
					ImageView notesHintImage = new ImageView(activity);
					notesHintImage.setTag("NotesHint");
					notesHintImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("gallerynote.png")));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(36,32);
					// The icon is placed 36+50 pixels from the right edge. The measured width is
					// used first and the layout width as a fallback before the first layout; with
					// neither, it stays at the left edge.
					if(childV.getWidth()!=0){
						layoutParams.leftMargin=childV.getWidth()-36-50;
					}
					else if(childV.getLayoutParams().width != 0){
						layoutParams.leftMargin=childV.getLayoutParams().width-36-50;
					}
					childV.addView(notesHintImage, layoutParams);

				}
			}
			else {
				for(int i=0;i<childV.getChildCount();i++){

					if(childV.getChildAt(i).getTag() != null
							&& childV.getChildAt(i).getTag().equals("NotesHint")){
						// Removing while looping forward shifts the next child into index i, and
						// that child is skipped.
						childV.removeViewAt(i);
					}
				}

			}
			thumbnailView.put(String.valueOf(slice), childV);

			if(singleRowMenuAdapter!=null)
				singleRowMenuAdapter.notifyDataSetChanged();

			// The bookmark adapter is refreshed only when the bookmark button exists.
			if(buttonController.bookmarkImageButton!=null){
				if(bookmarkMenuAdapter!=null)
					bookmarkMenuAdapter.notifyDataSetChanged();
			}

		}

	}

	public View updateThumbnailViewByFavo(int slice){

		View child =	thumbnailView.get(String.valueOf(slice));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(37,37);
		layoutParams.leftMargin=12;
		layoutParams.topMargin=11;
		ImageView FavoImage = new ImageView(activity);
		FavoImage.setLayoutParams(layoutParams);
		FavoImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("favostar.png")));
		// The thumbnail must be a RelativeLayout that is already in the map; a missing entry fails
		// here.
		RelativeLayout childV = (RelativeLayout) child;
		childV.addView(FavoImage);

		return child;
	}

	public void updateThumbnailViewByClick(){

		View child =	thumbnailView.get(String.valueOf(CurrentSlice));

		if (child == null){return;}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(33,33);
		layoutParams.leftMargin=15;
		layoutParams.topMargin=66;
		ImageView alreadyDoneImage = new ImageView(activity);
		alreadyDoneImage.setLayoutParams(layoutParams);
		alreadyDoneImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("alreadydone.png")));
		RelativeLayout childV = (RelativeLayout) child;
		childV.addView(alreadyDoneImage);

		thumbnailView.put(String.valueOf(CurrentSlice), child);
		// singleRowMenuAdapter must be set before this call; unlike the other updates, it is not
		// checked for null here.
		singleRowMenuAdapter.notifyDataSetChanged();
	}

	///////////////////////////////////////////////////////////////////
	//
	// 移除分享問題收藏
	//
	///////////////////////////////////////////////////////////////////
	public void removeMyFavoriteQuestion(){

		GeneralProcedureSlice iSlice = ProcedureSliceList.get(CurrentSlice);

		String identifier="";
		for(int ig=0;ig<iSlice.interactionObjectGroupList.size();ig++)
		{
			HashMap<String, Object> interactionObjectGroup = iSlice.interactionObjectGroupList
					.get(ig);
			
			if (interactionObjectGroup.containsKey("Identifier") == true) {
				identifier = interactionObjectGroup.get("Identifier")
						.toString();
			}
			localRecordOperation.removeMyFavoriteQuestionByID(identifier);


		}

		if(Config.isMultiLanguageEnable){
			if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoEN"), 25, 1.0);
			}
		}else {
			new ToastMsg(activity, Config.StringsDic.get("deleteFavorite"), 25, 1.0);
		}

		// 更新列表
		((MyFavoritePage)RandomQuestionMain.viewFlipper.getChildAt(2)).updatePage();



	}

	public CustomEditText editor;
	CustomEditText accEdit;
	CustomEditText passEdit;

	public Bitmap getMotherboardContainerBitmap(){
		// The container type follows the page turn effect: the smooth effect uses the flipper
		// view, otherwise the curl container draws its own bitmap.
		if(Config.PageTurnEffectSmooth){
			return FileOperation.loadBitmapFromView
					((PageFlipperMotherBoardContainer)Main.controller.motherBoardContainer);


		}
		else {
			return ((PageCurlMotherBoardContainer)Main.controller.motherBoardContainer).getBitmap();
		}
	}


	public LocalRecordOperation localRecordOperation=null;
	public SingleRowMenuAdapter singleRowMenuAdapter =null;
	public BookmarkMenuAdapter bookmarkMenuAdapter= null;
	public ButtonController buttonController = null;
	public HashMap<String,List<HashMap<String, Object>>> localSaveHashtable = null;

	///////////////////////////////////////////////////////////////////
	//
	// 儲存使用者的寫入歷史List
	//
	///////////////////////////////////////////////////////////////////
	public void saveToHistoryXMLbyList(String date, String jsonObjString, String score, String time) {
		// The list is re-read from storage before each append, so entries saved elsewhere are
		// kept; a null list starts a fresh one.
		localRecordOperation.parseHistoryXML();
		List<Object> historyList = localRecordOperation.historyList;
		if(historyList == null){
			historyList = new ArrayList<Object>();
		}

		HashMap <String,Object> sendObject = new HashMap<String,Object> ();
		sendObject.put("Date",date);
		// A History entry stores date, type, score and time; jsonObjString is not written into it.
		sendObject.put("Type",randomQuestionV2Type);
		sendObject.put("Score",score);
		sendObject.put("Time",time);


		// The new entry goes last, so index 0 is the oldest; removing it once after each add keeps
		// at most 20 entries as long as the list held no more than 20 before.
		historyList.add(sendObject);

		// keep only the latest 20 entries
		if (historyList.size() > 20) {
			historyList.remove(0);
		}

		localRecordOperation.saveToHistoryXMLbyList(historyList);

	}


	/**
	 * Synchronises the content on the whiteboard of the given slice.
	 */
	public void syncWhiteBoradObject(int slice,String Ordinal,String Description){

		Log.i("SYNC","syncWhiteBoradObject Page "+slice+": id:"+Ordinal+" do:"+Description);

		// Out-of-range slices are ignored.
		if(slice<0||slice>=ProcedureSliceList.size()){return;}

		// Drag and drop slices are cast to their own type so that their own sync runs.
		if(ProcedureSliceList.get(slice).procdureSliceType.equals(
				"Wellero.Project.MouseDragDropProcedureSliceFormatter"))
		{
			((MouseDragDropProcedureSlice)ProcedureSliceList.get(slice))
					.syncWhiteBoradObject(Ordinal,Description);
		}else{
			ProcedureSliceList.get(slice)
					.syncWhiteBoradObject(Ordinal,Description);
		}

	}





	public byte[] screenShot() {
		// The bitmap is also kept in screenShotBitmap.
		screenShotBitmap = FileOperation.loadBitmapFromView(mainLayout);
		byte[] bytes = FileOperation.Bitmap2Bytes(screenShotBitmap,null);
		return bytes;
	}



	/**
	 * Starts the 3 second screenshot loop once. The thread and handler are created only on the
	 * first call; after the loop ends, screenShotSynThread stays non-null, so a later call does
	 * not start it again.
	 */
	public void startScreenShot(){
		if(screenShotSyn_Runnalbe==null){
			screenShotSyn_Runnalbe = new Runnable() {

				@Override
				public void run() {
					// request a screenshot every 3 seconds while enabled
					while(screenShotEnable == true)
					{
						Log.d(DEV, "screenShotEnable="+screenShotEnable);
						try {

							Thread.sleep(3000);
							sendMessage("SendShot","");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			};
		}

		if(socketHandler==null){

			// The handler is created on the calling thread's looper, so the screenshot is sent on
			// that thread rather than on the sleeping worker.
			socketHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {

					String type=msg.getData().getString("type");
					if(type.equals("SendShot"))
					{
						Log.d(DEV,"SendShot");
						// A shot is sent only while both sync flags are on, and failures while
						// sending are swallowed so the loop keeps running.
						if(Config.screenSynchronousEnable ==true && Config.screenSynScreenShotEnable ==true){

							try{
								Main.controller.sendScreenShot();
							}
							catch(Exception e){
							}
						}

					}
				}
			};
		}

		if(screenShotSynThread==null){
			screenShotSynThread = new Thread(screenShotSyn_Runnalbe);
			// The flag is set before start so the loop condition holds on its first check.
			screenShotEnable =true;
			screenShotSynThread.start();
		}


	}

}
