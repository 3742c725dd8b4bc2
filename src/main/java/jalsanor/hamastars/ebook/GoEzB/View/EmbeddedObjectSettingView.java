/*
 * Shows a four-button menu for the embedded object the controller currently holds: edit its
 * images, change its mode, delete it, or cancel. The whole dialog is built and sized in the
 * constructor, and the buttons act on Main.controller.goezbController.currentEmbeddedObject, not
 * on an object stored in this view. Every button ends in hide(), which takes the view off
 * Main.mainLayout, drops it from the controller's dialog list and releases it, so each instance
 * serves one use and the controller must create a new one for the next.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class EmbeddedObjectSettingView extends RelativeLayout{

	private Context context = null;
	/**
	 * DPI-based ratio, used here only for the spacing between buttons.
	 */
	private float scaledRatio = 1.0f;
	
	private BasicDialogView dialogView = null;
	private BlackTextButton editButton = null;
	private BlackTextButton changeModeButton = null;
	private BlackTextButton deleteButton = null;
	private BlackTextButton cancelButton = null;
	
	public EmbeddedObjectSettingView(Context context){
		super(context);
		this.context = context;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		this.removeAllViews();
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("options", "功能選項"));
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT);
		dialogView.setDialogGravity(Gravity.CENTER);
		this.addView(dialogView, layoutParams);
		
		
		//for Layout內排版
		LinearLayout tmpLayout = new LinearLayout(context);
		tmpLayout.setOrientation(LinearLayout.VERTICAL);
		tmpLayout.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams tmpLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		dialogView.getContent().addView(tmpLayout, tmpLayoutParams);
		
		//edit button
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.topMargin = (int)(8*scaledRatio);
		editButton = new BlackTextButton(context, Utility.getString("edit", "編輯"));
		editButton.setParentSize(1, 1);
		editButton.setParentBoundedSize(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		editButton.setButtonWidth(130);
		tmpLayout.addView(editButton);
				
		//change mode button
		changeModeButton = new BlackTextButton(context, Utility.getString("changeMode", "更換模式"));
		changeModeButton.setParentSize(1, 1);
		changeModeButton.setParentBoundedSize(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		changeModeButton.setButtonWidth(130);
		tmpLayout.addView(changeModeButton, buttonLayoutParams);
		
		//delete button
		deleteButton = new BlackTextButton(context, Utility.getString("deleteMsg", "刪除"));
		deleteButton.setParentSize(1, 1);
		deleteButton.setParentBoundedSize(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		deleteButton.setButtonWidth(130);
		tmpLayout.addView(deleteButton, buttonLayoutParams);
		
		//cancel button
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setParentSize(1, 1);
		cancelButton.setParentBoundedSize(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		cancelButton.setButtonWidth(130);
		tmpLayout.addView(cancelButton, buttonLayoutParams);
		
		
		// calculateNonScaledSize must run before the buttons read the dialog's width and height,
		// which replace the 1 by 1 parent size each button was built with.
		dialogView.calculateNonScaledSize();
		editButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());		
		changeModeButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		deleteButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
		// The listener fields are set before the constructor body runs, so they are already
		// non-null here.
		editButton.setOnClickListener(editButtonListener);
		changeModeButton.setOnClickListener(changeModeButtonListener);
		deleteButton.setOnClickListener(deleteButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}
	
	/** 依據解析度設定按鈕及對話框的大小*/
	public void setSize(){
	
		editButton.setSize();
		changeModeButton.setSize();
		deleteButton.setSize();
		cancelButton.setSize();

		dialogView.setSize();
	}
	
	public void show(){
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}
	
	/**
	 * After this call dialogView is null and the controller no longer refers to this view, so it
	 * cannot be shown again.
	 */
	public void hide(){
		this.setVisibility(View.GONE);
		Main.mainLayout.removeView(this);
		Main.controller.dialogView.remove(this);
		this.release();
	}
	
	/**
	 * Clearing the controller's embeddedObjectSettingView lets it build a new menu on the next
	 * request.
	 */
	public void release(){
		dialogView.release();
		dialogView = null;
		editButton.release();
		changeModeButton.release();
		deleteButton.release();
		cancelButton.release();
		
		Main.controller.goezbController.embeddedObjectSettingView = null;
	}
	
	//========================================================================================
	// Listener
	//========================================================================================
	//編輯按鈕的Listener
		public OnClickListener editButtonListener = new View.OnClickListener(){
			/**開啟新的Activity選擇物件的圖片*/
			@Override
			public void onClick(View view) {
				// Picture objects launch a single pick with request code 254; scroll, slide show
				// and rotation objects launch a multiple pick with code 255 that carries their
				// current files. The hosting Activity gets the result in onActivityResult, and any
				// other type launches nothing and only closes the menu.
				if(Main.controller.goezbController.currentEmbeddedObject.currentInteractiveType.equals(
						EmbeddedObject.InteractiveType.picture)){
					final Intent intent = new Intent(Config.PackageName + ".ACTION_PICK"); 
					((Activity) context).startActivityForResult(intent, 254);
				}else if(Main.controller.goezbController.currentEmbeddedObject.currentInteractiveType.equals(
						EmbeddedObject.InteractiveType.scroll) ||
						Main.controller.goezbController.currentEmbeddedObject.currentInteractiveType.equals(
								EmbeddedObject.InteractiveType.slideShow) || 
								Main.controller.goezbController.currentEmbeddedObject.currentInteractiveType.equals(
										EmbeddedObject.InteractiveType.rotation) ){
					// Each file name gets the resource folder as a prefix, so a.png becomes the
					// target directory, then the resource directory, then a.png, joined by the
					// platform separator.
					String resourceDirectoryPath = Config.getTargetDirectoryPath() + File.separator + 
						Config.ResourceDirectoryPath + File.separator;
					String[] filePathList = Main.controller.goezbController.currentEmbeddedObject.getFileNameList();
					for(int i = 0; i < filePathList.length; i++ ){
						filePathList[i] = resourceDirectoryPath + filePathList[i];
					}
					
					Bundle bundle = new Bundle();
					bundle.putStringArray("filePathList", filePathList);
					
					final Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK"); 
					intent.putExtras(bundle);
					
					((Activity) context).startActivityForResult(intent, 255);
				}
				
				hide();
			}			
		};
	
	//Listener for 切換模式
		public OnClickListener changeModeButtonListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The type selection view is created and added to the main layout only on the
				// first click, using the object current at that time, and is reused afterwards.
				if(Main.controller.goezbController.interactiveObjectTypeSelectionView == null){
					Main.controller.goezbController.interactiveObjectTypeSelectionView = new InteractiveObjectTypeSelectionView(
							context, Main.controller.goezbController.currentEmbeddedObject);
					
					Main.mainLayout.addView(Main.controller.goezbController.interactiveObjectTypeSelectionView, 
							new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, 
							RelativeLayout.LayoutParams.FILL_PARENT));	
				}
				Main.controller.goezbController.interactiveObjectTypeSelectionView.show();
				hide();
			}			
		};
	//Listener for 刪除物件
		public OnClickListener deleteButtonListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The object is deleted before the menu is released, while the controller still
				// refers to it.
				Main.controller.goezbController.currentEmbeddedObject.delete();
				hide();
			}		
		};
		
	//Listener for 取消按鈕
	public OnClickListener cancelButtonListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Closing here also releases the menu, as with every other button.
			hide();
		}		
	};
		
	
}
