/*
 * Builds a conference lobby screen: a framed header row, a scrollable table of rooms where each
 * row has an enter button, and a bottom bar holding back and disconnect buttons. initial(w,h)
 * creates every child view and its layout params, and it must run before updateContentView, which
 * dereferences them. setRoomList hands over the room maps, and sendInfoRequest asks the server for
 * them and sets autoEnterRoom. updateContentView then either enters a single matching room
 * directly or rebuilds the rows. The layout params fields are shared state: initial sets them,
 * updateContentView caps the scroll height, and putLayoutCenter re-derives every vertical margin.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Lobby table drawn inside a full-screen RelativeLayout. Children are placed by absolute left and
 * top margins, except the hint text and the disconnect button, which align to the parent's right
 * edge.
 */
public class LobbyView extends RelativeLayout
{
	/**
	 * Log tag for every Log.d call in this class.
	 */
	final String DEV="Lobby";
	
	RelativeLayout titleBarLayout;
	RelativeLayout.LayoutParams titleBarParams;
	
	TextView titleTextView;
	RelativeLayout.LayoutParams titleTextParams;
	
	LinearLayout contentLayout;
	RelativeLayout.LayoutParams contentParams;
	/**
	 * Room records, each a map of string fields such as RoomID, RoomName, BeginTime, UserCount,
	 * SyncServer_IP and SyncServer_port. The list is held by reference from setRoomList and stays
	 * null until that is called, in which case updateContentView shows no rows.
	 */
	private ArrayList<HashMap<String,String>> list;
	
	RelativeLayout closeButtonLayout;
	RelativeLayout.LayoutParams closeButtonLayoutParams;
	ImageButton closeButton;	
	
	RelativeLayout bottomBoxLayout;
	RelativeLayout.LayoutParams bottomBoxParams;
	
	ScrollView scrollView;
	RelativeLayout.LayoutParams scrollViewParams;
	
	int parentWidth,parentHeight;
	int boxTopW,boxTopH;
	int boxBottomW,boxBottomH;
	int boxCenterW;
	int contentCenterW;
	int titleTextSize;
	int deviceImageW,deviceImageH;
	int rowH;
	int stateImageSize;
	/**
	 * Largest height the room list may take before the scroll view is capped to it. initial sets
	 * it to the parent height minus the top boundary and the title bar, bottom box and close bar
	 * heights.
	 */
	int scrollHeightMax;
	
	/**
	 * Column widths as fractions of the title bar's inner width. They add up to 1.0 and are used
	 * by both the header labels and every room row, so headers and cells line up; changing one
	 * means adjusting the others to keep the sum.
	 */
	double column1Rate=0.10;
	double column2Rate=0.35;
	double column3Rate=0.2;
	double column4Rate=0.2;
	double column5Rate=0.15;

	private TextView hintTextView = null;
	private RelativeLayout.LayoutParams hintTextParams = null;
	
	int boundaryX,boundaryTop;
	Context context;
	LobbyEventFunction lobbyEventFunction;
	
	//title bar
	public TextView itemNumberText = null;
	public TextView meetingNameText = null;
	public TextView meetingTimeText = null;
	public TextView peopleCountText = null;
	public TextView functionText = null;
	
	private float scaledRatio = 1.0f;
	private int buttonHeight = 0;
	private int enterButtonWidth = 0;
	private int disconnectButtonWidth = 0;
	
	/**
	 * Read by updateContentView to decide whether a single matching room is entered without
	 * showing the list; sendInfoRequest overwrites it on each request.
	 */
	public boolean autoEnterRoom = true;
	
	public LobbyView(Context c)
	{
		super(c);
		context=c;
		lobbyEventFunction = new LobbyEventFunction(c);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		// Button sizes are fixed design sizes scaled by the DPI ratio and truncated by the int
		// cast. With a ratio of 1.5 they become 57 high, 97 wide for enter and back, and 150 wide
		// for disconnect.
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		buttonHeight = (int)(38 * scaledRatio);
		enterButtonWidth = (int)(65 * scaledRatio);
		disconnectButtonWidth = (int)(100 * scaledRatio);
	}

	/**
	 * Stores the caller's list itself, so later changes to it show up on the next
	 * updateContentView.
	 */
	public void setRoomList(ArrayList<HashMap<String,String>> l){list = l;}
	
	public void initial(int w,int h)
	{
		// Clearing first lets initial run more than once without stacking a second copy of every
		// child; all children and params are then recreated from scratch.
		this.removeAllViews();
		parentWidth=w;
		parentHeight=h;
		titleTextView = new TextView(context);
		hintTextView = new TextView(context);
		titleBarLayout = new RelativeLayout(context);
		contentLayout = new LinearLayout(context);
		closeButtonLayout = new RelativeLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		bottomBoxLayout = new RelativeLayout(context);
		scrollView = new ScrollView(context);
		
		titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int)(CheckDeviceLayout.scaledRatioByDpi() * 35));
		hintTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int)(CheckDeviceLayout.scaledRatioByDpi() * 35));
		hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		titleBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		closeButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bottomBoxParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		scrollViewParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		titleTextView 		.setLayoutParams(titleTextParams);
		titleBarLayout 		.setLayoutParams(titleBarParams);
		contentLayout 		.setLayoutParams(contentParams);
		closeButtonLayout 	.setLayoutParams(closeButtonLayoutParams);
		bottomBoxLayout 	.setLayoutParams(bottomBoxParams);
		scrollView 			.setLayoutParams(scrollViewParams);
		
		// Title bar and scroll view are added before the title text, bottom box and close bar,
		// which the init helpers add later, so those draw on top where they overlap.
		this.addView(titleBarLayout);
		this.addView(scrollView);

		// Phone and other platforms differ only in title text size, top boundary and
		// stateImageSize. Every other size uses the same design values scaled by GlobalSetting's
		// width and height factors.
		if(Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			titleTextSize = 16;
			
			boundaryX = (int)(50 * GlobalSetting.scaleWidth);
			boundaryTop = (int)(50 * GlobalSetting.scaleHeight);
			
			titleTextParams.leftMargin = boundaryX;
			// Places the title text so its bottom edge touches the top of the title bar.
			titleTextParams.topMargin = boundaryTop - titleTextParams.height;
			
			titleBarParams.width = parentWidth-boundaryX*2;
			titleBarParams.height = (int)(80*GlobalSetting.scaleHeight);
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;

			scrollViewParams.leftMargin = titleBarParams.leftMargin;
			scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
			
			contentParams.width = parentWidth-boundaryX*2;
			
			bottomBoxParams.width = parentWidth-boundaryX*2;
			bottomBoxParams.height = (int)(30*GlobalSetting.scaleHeight);
			bottomBoxParams.leftMargin = boundaryX;
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height ;
			
			closeButtonLayoutParams.width = parentWidth-boundaryX*2;
			closeButtonLayoutParams.height = (int)(70*GlobalSetting.scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
			

			
			boxTopW = (int)(16 * GlobalSetting.scaleWidth);
			boxTopH = (int)(14 * GlobalSetting.scaleHeight);
			
			boxBottomW = (int)(16 * GlobalSetting.scaleWidth);
			boxBottomH = (int)(13 * GlobalSetting.scaleHeight);
			
			boxCenterW = (int)(16 * GlobalSetting.scaleWidth);
			contentCenterW=parentWidth-boundaryX*2-boxCenterW*2;
			
			rowH = (int)(80*GlobalSetting.scaleHeight);
			stateImageSize = (int)(80 * GlobalSetting.scaleWidth);
			deviceImageW = (int)(48 * GlobalSetting.scaleWidth);
			deviceImageH = (int)(45 * GlobalSetting.scaleHeight);
			// Example with both scale factors at 1 on a phone and a 720-pixel parent: 720 - 50 -
			// 80 - 30 - 70 = 490, so up to six 80-pixel rows fit before scrolling.
			scrollHeightMax = parentHeight
					- boundaryTop
					- titleBarParams.height
					- bottomBoxParams.height
					- closeButtonLayoutParams.height;
		}
		else
		{
			titleTextSize = 20;
			
			boundaryX = (int)(50 * GlobalSetting.scaleWidth);
			boundaryTop = (int)(100 * GlobalSetting.scaleHeight);
			
			titleTextParams.leftMargin = boundaryX;
			titleTextParams.topMargin = boundaryTop - titleTextParams.height;
			
			titleBarParams.width = parentWidth-boundaryX*2;
			titleBarParams.height = (int)(80*GlobalSetting.scaleHeight);
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;

			scrollViewParams.leftMargin = titleBarParams.leftMargin;
			scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;
			
			contentParams.width = parentWidth-boundaryX*2;
			
			bottomBoxParams.width = parentWidth-boundaryX*2;
			bottomBoxParams.height = (int)(30*GlobalSetting.scaleHeight);
			bottomBoxParams.leftMargin = boundaryX;
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height ;
			
			closeButtonLayoutParams.width = parentWidth-boundaryX*2;
			closeButtonLayoutParams.height = (int)(70*GlobalSetting.scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

			boxTopW = (int)(16 * GlobalSetting.scaleWidth);
			boxTopH = (int)(14 * GlobalSetting.scaleHeight);
			
			boxBottomW = (int)(16 * GlobalSetting.scaleWidth);
			boxBottomH = (int)(13 * GlobalSetting.scaleHeight);
			
			boxCenterW = (int)(16 * GlobalSetting.scaleWidth);
			contentCenterW=parentWidth-boundaryX*2-boxCenterW*2;
			
			rowH = (int)(80*GlobalSetting.scaleHeight);
			stateImageSize = (int)(70 * GlobalSetting.scaleWidth);
			deviceImageW = (int)(48 * GlobalSetting.scaleWidth);
			deviceImageH = (int)(45 * GlobalSetting.scaleHeight);
			scrollHeightMax = parentHeight
					- boundaryTop
					- titleBarParams.height
					- bottomBoxParams.height
					- closeButtonLayoutParams.height;
		}

		// The hint takes the title text's top margin as computed in the branch above and is
		// right-aligned with the same side inset as the title bar.
		hintTextParams.topMargin = titleTextParams.topMargin;
		hintTextParams.rightMargin = boundaryX;

		setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bcsettingbg.png")));
		
		// These helpers read titleTextSize, the box sizes and the params set above, so they must
		// follow the platform branch. putLayoutCenter(0) then replaces the boundary-based top
		// margins with a vertically centred layout for an empty list.
		initialTiTleBar();
	  	initialBottomBoxLayout();
	  	initialCloseButtonLayout();
	  	putLayoutCenter(0);
	}

	/**
	 * Servers at sync version 1.6 or later get a connection-type message and older ones a
	 * screen-sync-type message. Both carry GlobalSetting.Account as the room info request.
	 */
	public void sendInfoRequest(boolean autoEnter)
	{
		Log.d(DEV, "sendInfoRequest");
		MessagePackage mp=new MessagePackage();
		if(Config.screenSyncVersion >= 1.6)
		{
			mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
		}
		else
		{
			mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
		}
		MessagePackageController.sendMessageToServer(context, mp);
		// The flag is set, after sending, on the lobby view held by LobbyActivity's controller,
		// and updateContentView reads it there.
		LobbyActivity.lobbyController.lobbyView.autoEnterRoom = autoEnter;
	}
	
	/**
	 * Rebuilds the rows from list, sizes the scroll view and recentres the frame around the
	 * resulting content height. Both containers are emptied first because contentLayout is
	 * re-added to scrollView at the end, and a ScrollView holds only one child.
	 */
	public void updateContentView()
	{
		Log.d(DEV, "updateContentView");
		contentLayout.removeAllViews();
		scrollView.removeAllViews();
		scrollView.setVerticalFadingEdgeEnabled(false);
		int tmpHeight = 0;
		if(list!=null)
		{
			Log.d(DEV, "房間數:"+list.size()+"\n"+list.toString());
			//with a single matching room, enter it directly
			if(LobbyActivity.lobbyController.isGetRoomListFromSyncServerEnabled && autoEnterRoom)
			{
				// Auto entry needs exactly one room, and that room's numeric RoomID must equal
				// GlobalSetting.teachingCloudClassID; otherwise the list is drawn normally.
				if(list.size() == 1)
				{
					// checkRoom parses every RoomID with Integer.parseInt and skips a room
					// whose RoomID is missing or non-numeric.
					HashMap<String, String> room = checkRoom(GlobalSetting.teachingCloudClassID);
					if(room!=null)
					{
						// Under Config.isTeachingCloud no request is sent and the rows are built
						// as usual, even for a matching room.
						if(!Config.isTeachingCloud)
						{
		    				MessagePackage mp=new MessagePackage();
		    				// Same version split as sendInfoRequest, here carrying the RoomID as
		    				// the enter request.
		    				if(Config.screenSyncVersion >= 1.6)
		    				{
		    					mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, room.get("RoomID").toString());
		    				}
		    				else
		    				{
		    					mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, room.get("RoomID").toString());
		    				}
		    				MessagePackageController.sendMessageToServer(context, mp);
							// The chosen room is recorded globally before the console view is
							// shown. A missing RoomName or BeginTime is recorded as an empty
							// string, as in the row loop below.
							GlobalSetting.meetingRoomName = room.get("RoomName") != null ? room.get("RoomName").toString() : "";
							GlobalSetting.meetingRoomID = room.get("RoomID").toString();
							GlobalSetting.meetingRoomBeginTime = room.get("BeginTime") != null ? room.get("BeginTime").toString() : "";
							// The return skips the row loop and the re-add of contentLayout, so
							// the scroll view stays empty behind the console view.
							LobbyActivity.lobbyController.showConsoleView();
							return;
						}
					}
				}
			}				
			// Each room becomes one rowH-high RelativeLayout of five cells; a missing field shows
			// as an empty string rather than failing.
			for(int i=0;i<list.size();i++)
			{
				RelativeLayout recordUnit=new RelativeLayout(context);	
				recordUnit.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sscontentbg.png")));
				
				// Inner width shared with the header labels, excluding the two frame edges.
				int tw = titleBarParams.width-boxTopW*2;
				// Row numbers are 1-based positions in list, not room IDs.
				TextView rowNumberText=getTextView((i+1)+"");
				String roomID = "" ;
				String roomName = "";
				String beginTime = "";
				String userCount = "";
				String syncServerIP = "";
				String PORT = "";

				if(list.get(i).containsKey("RoomID"))
				{roomID =  list.get(i).get("RoomID").toString();}

				if(list.get(i).containsKey("RoomName"))
				{roomName = list.get(i).get("RoomName").toString();}

				if(list.get(i).containsKey("BeginTime"))
				{beginTime = list.get(i).get("BeginTime").toString();}

				if(list.get(i).containsKey("UserCount"))
				{userCount =  list.get(i).get("UserCount").toString();}

				if(list.get(i).containsKey("SyncServer_IP"))
				{syncServerIP = list.get(i).get("SyncServer_IP").toString();}

				if(list.get(i).containsKey("SyncServer_port"))
				{PORT = list.get(i).get("SyncServer_port").toString();}

				TextView roomNameText = getTextView( roomName );
				TextView beginTimeText = getTextView( beginTime );
				TextView userCountText = getTextView( userCount );
				BlackTextButton enterButton=new BlackTextButton(context, Utility.getString("syncenter", "進入"),"blueButton" + File.separator);
				enterButton.setButtonTotalWidth(enterButtonWidth);
				enterButton.setButtonTotalHeight(buttonHeight);
				// Every row shares one click listener, so this semicolon-joined tag of room ID,
				// name, begin time, server IP and port is what tells rows apart.
				enterButton.setTag( roomID + ";" + roomName + ";" + beginTime + ";"  + syncServerIP + ";" +PORT);
				enterButton.setOnClickListener(lobbyEventFunction.enterRoomButtonListener);
				enterButton.setOnTouchListener(lobbyEventFunction.TouchLight);

				recordUnit.addView(rowNumberText);
				recordUnit.addView(roomNameText);
				recordUnit.addView(beginTimeText);
				recordUnit.addView(userCountText);
				recordUnit.addView(enterButton);
				
				// Example with title bar width 1180 and boxTopW 16: tw is 1148, which gives column
				// widths 114, 401, 229, 229 and 172 after truncation. The left margins are 16,
				// 130, 531, 760 and 989, each column starting where the previous one ends.
				LayoutParams col1Params=new LayoutParams((int)(tw*column1Rate),rowH);
				col1Params.leftMargin=boxTopW;
	
				LayoutParams col2Params=new LayoutParams((int)(tw*column2Rate),rowH);
				col2Params.leftMargin=col1Params.leftMargin+col1Params.width;

				LayoutParams col3Params=new LayoutParams((int)(tw*column3Rate),rowH);
				col3Params.leftMargin=col2Params.leftMargin+col2Params.width;

				LayoutParams col4Params=new LayoutParams((int)(tw*column4Rate),rowH);
				col4Params.leftMargin=col3Params.leftMargin+col3Params.width;

				LayoutParams col5Params=new LayoutParams((int)(tw*column5Rate),rowH);
				col5Params.leftMargin=col4Params.leftMargin+col4Params.width;

				LayoutParams col6Params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

				
				// Centres the enter button in column five and in the row. With the widths above, a
				// 65-wide, 38-high button gets left margin 989 + (172 - 65) / 2 = 1042 and top
				// margin (80 - 38) / 2 = 21.
				col6Params.leftMargin = col5Params.leftMargin + (col5Params.width-enterButtonWidth)/2;
				col6Params.topMargin = (rowH-buttonHeight)/2;

				enterButton.setLayoutParams(col6Params);
				rowNumberText.setLayoutParams(col1Params);
				roomNameText.setLayoutParams(col2Params);
				beginTimeText.setLayoutParams(col3Params);
				userCountText.setLayoutParams(col4Params);

				contentLayout.addView(recordUnit);
				// Only rows add height, so an empty or null list leaves tmpHeight at 0.
				tmpHeight += rowH;
			}
		}
		// Beyond the cap, the scroll view is fixed at scrollHeightMax and the rows scroll; below
		// it, the scroll view height is left unchanged. With rowH 80 and a cap of 490, six rows
		// give 480 and fit, while seven give 560 and are capped. tmpHeight is clamped so the
		// centring below uses the visible height.
		if(tmpHeight > scrollHeightMax)
		{
			scrollViewParams.height = scrollHeightMax;
			bottomBoxParams.topMargin = titleBarParams.topMargin 
					+ titleBarParams.height
					+ scrollHeightMax;
			tmpHeight = scrollHeightMax;
			
		}
		else
		{
			bottomBoxParams.topMargin = titleBarParams.topMargin 
					+ titleBarParams.height
					+ tmpHeight;
		}
		closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
		
		scrollView.addView(contentLayout);
		
		// putLayoutCenter recomputes the bottom box and scroll view margins from the clamped
		// height, so the bottom box margin set just above is replaced by a centred one.
		putLayoutCenter(tmpHeight);
	}
	
	/**
	 * Adds the title and the optional hint text to the lobby, then builds the header frame and the
	 * five column labels inside titleBarLayout. It reads titleBarParams, the box sizes and
	 * titleTextSize, so it needs initial's platform branch to have run.
	 */
	private void initialTiTleBar()
	{
		titleTextView.setText(Config.StringsDic.get("conferencelobby"));
		
		// The title is five units larger than the header and row text: 21 on phones, 25 elsewhere.
		titleTextView.setTextSize(titleTextSize+5);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.BOTTOM);
		addView(titleTextView);

		hintTextView.setText(Utility.getString("syncRoomValidHint", "可同步時間: 會議前4小時  ~  會議後2小時"));
		hintTextView.setTextSize(titleTextSize);
		hintTextView.setTextColor(Color.parseColor("#00A0E8"));
		hintTextView.setGravity(Gravity.BOTTOM);

		// The hint text is attached only for packages whose name contains this string; for other
		// packages it is built but never added.
		if(context.getPackageName().contains("jalsanor.conference.taipei"))
		{
			addView(hintTextView, hintTextParams);
		}
		
		//title box
		RelativeLayout item_l = new RelativeLayout(context);
		// The frame has five pieces: top-left and top-right corners, a top edge between them, and
		// side strips below each corner that fill the rest of the bar height. The top edge is one
		// pixel wider than the gap between the corners, and the right pieces start where it ends.
		// With width 1180 and boxTopW 16, the edge spans 1149 pixels from 16 and the right corner
		// starts at 1165.
		LayoutParams item_p = new LayoutParams(boxTopW, boxTopH);
		item_p.topMargin = 0;
		item_p.leftMargin = 0;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_01.png")));
		titleBarLayout.addView(item_l);
			
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(boxTopW, titleBarParams.height-boxTopH);
		item_p.topMargin = boxTopH;
		item_p.leftMargin = 0;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		titleBarLayout.addView(item_l);
		
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(titleBarParams.width - boxTopW*2 + 1, boxTopH);
		item_p.leftMargin = boxTopW;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_02.png")));
		titleBarLayout.addView(item_l);
			
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(boxTopW, boxTopH);
		item_p.topMargin = 0;
		item_p.leftMargin = boxTopW + titleBarParams.width - boxTopW*2 + 1;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_03.png")));
		titleBarLayout.addView(item_l);
		
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(boxTopW, titleBarParams.height-boxTopH);
		item_p.topMargin = boxTopH;
		item_p.leftMargin = boxTopW + titleBarParams.width - boxTopW*2 + 1;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png")));
		titleBarLayout.addView(item_l);
		
		//title bar
		int tmpTitleBarWidth = titleBarParams.width-boxTopW*2;
		
		// Header labels are public fields replaced with new instances on every initial call. Each
		// sits below the top edge and uses the same column rates as the rows.
		itemNumberText = new TextView(context);
		meetingNameText = new TextView(context);
		meetingTimeText = new TextView(context);
		peopleCountText = new TextView(context);
		functionText = new TextView(context);
		
		LayoutParams p1 = new LayoutParams(
					(int)(tmpTitleBarWidth*column1Rate),
					titleBarParams.height-boxTopH);
		p1.topMargin = boxTopH;
		p1.leftMargin = boxTopW;
		
		LayoutParams p2 = new LayoutParams(
				(int)(tmpTitleBarWidth*column2Rate),
				titleBarParams.height-boxTopH);
		p2.topMargin = boxTopH;
		p2.leftMargin = p1.leftMargin + p1.width;
		
		LayoutParams p3 = new LayoutParams(
				(int)(tmpTitleBarWidth*column3Rate),
				titleBarParams.height-boxTopH);
		p3.topMargin = boxTopH;
		p3.leftMargin = p2.leftMargin + p2.width;
		
		LayoutParams p4 = new LayoutParams(
				(int)(tmpTitleBarWidth*column4Rate),
				titleBarParams.height-boxTopH);
		p4.topMargin = boxTopH;
		p4.leftMargin = p3.leftMargin + p3.width;
		
		LayoutParams p5 = new LayoutParams(
				(int)(tmpTitleBarWidth*column5Rate) + 5,
				titleBarParams.height-boxTopH);
		p5.topMargin = boxTopH;
		p5.leftMargin = p4.leftMargin + p4.width;
		
		itemNumberText.setLayoutParams(p1);
		meetingNameText.setLayoutParams(p2);
		meetingTimeText.setLayoutParams(p3);
		peopleCountText.setLayoutParams(p4);
		functionText.setLayoutParams(p5);
		
		itemNumberText.setText(Config.StringsDic.get("item"));
		meetingNameText.setText(Config.StringsDic.get("meetingname"));
		meetingTimeText.setText(Config.StringsDic.get("meetingtime"));
		peopleCountText.setText(Config.StringsDic.get("onlinecount"));
		functionText.setText(Config.StringsDic.get("function"));
		
		setText(itemNumberText);
		setText(meetingNameText);
		setText(meetingTimeText);
		setText(peopleCountText);
		setText(functionText);
		
		titleBarLayout.addView(itemNumberText);
		titleBarLayout.addView(meetingNameText);
		titleBarLayout.addView(meetingTimeText);
		titleBarLayout.addView(peopleCountText);
		titleBarLayout.addView(functionText);
	}
	/**
	 * Applies the shared header-label style: black centred text at titleTextSize on the title-bar
	 * background image.
	 */
	private void setText(TextView t)
	{
		t.setTextColor(Color.BLACK);
		t.setTextSize(titleTextSize);
		t.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("sstitlebg.png")));
		t.setGravity(Gravity.CENTER);
	}
	/**
	 * Builds the bottom frame from left and right corners and a middle edge, then adds the box to
	 * the lobby; putLayoutCenter sets its vertical position later. The middle edge uses boxTopH
	 * for its height, and the right corner starts one pixel before the middle ends. With width
	 * 1180 and 16-pixel corners, the middle spans 16 to 1164 and the right corner starts at 1163.
	 */
	private void initialBottomBoxLayout()
	{
		//bottom box
		RelativeLayout item_l = new RelativeLayout(context);
		LayoutParams item_p = new LayoutParams(boxBottomW, boxBottomH);
		item_p.topMargin = 0;
		item_p.leftMargin = 0;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_04.png")));
		bottomBoxLayout.addView(item_l);
			
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(titleBarParams.width - boxBottomW*2, boxTopH);
		item_p.leftMargin = boxTopW;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_05.png")));
		bottomBoxLayout.addView(item_l);
			
		item_l = new RelativeLayout(context);
		item_p = new LayoutParams(boxBottomW, boxBottomH);
		item_p.topMargin = 0;
		item_p.leftMargin = boxTopW + titleBarParams.width - boxBottomW*2 - 1;
		item_l.setLayoutParams(item_p);
		item_l.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("box_06.png")));
		bottomBoxLayout.addView(item_l);

		addView(bottomBoxLayout);
	}
	/**
	 * Builds the bar pinned near the bottom of the screen, with a back button left of centre and a
	 * disconnect button at the right edge, both vertically centred in the bar: (70 - 38) / 2 = 16
	 * with both scales at 1.
	 */
	private void initialCloseButtonLayout()
	{	
		closeButtonLayoutParams.width = titleBarParams.width;
		BlackTextButton closeButtonBackToMain=new BlackTextButton(context, Utility.getString("back", "返回"),"blueButton" + File.separator);
		closeButtonBackToMain.setButtonTotalWidth(enterButtonWidth);
		closeButtonBackToMain.setButtonTotalHeight(buttonHeight);
		RelativeLayout.LayoutParams closeButtonBackLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		closeButtonBackLayoutParams.topMargin = (closeButtonLayoutParams.height-buttonHeight)/2;

		// Ends the back button 30 pixels left of the bar's centre: with width 1180 and a 65-wide
		// button the left margin is 590 - 30 - 65 = 495. The back button is sized with
		// enterButtonWidth, so it matches the enter buttons.
		closeButtonBackLayoutParams.leftMargin=closeButtonLayoutParams.width/2-30-enterButtonWidth;
		closeButtonBackToMain.setLayoutParams(closeButtonBackLayoutParams);
		closeButtonLayout.addView(closeButtonBackToMain);
		closeButtonBackToMain.setOnClickListener(lobbyEventFunction.lobbybackBtnListener);
		closeButtonBackToMain.setOnTouchListener(lobbyEventFunction.TouchLight);

		BlackTextButton disconnectButtonBackToMain=new BlackTextButton(context, Utility.getString("disconnect", "中斷連線"),"blueButton" + File.separator);
		disconnectButtonBackToMain.setButtonTotalWidth(disconnectButtonWidth);
		disconnectButtonBackToMain.setButtonTotalHeight(buttonHeight);
		RelativeLayout.LayoutParams disconnectButtonBackLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		disconnectButtonBackLayoutParams.topMargin = (closeButtonLayoutParams.height-buttonHeight)/2;
		disconnectButtonBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		disconnectButtonBackToMain.setLayoutParams(disconnectButtonBackLayoutParams);
		closeButtonLayout.addView(disconnectButtonBackToMain);
		disconnectButtonBackToMain.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
		disconnectButtonBackToMain.setOnTouchListener(lobbyEventFunction.TouchLight);
		
		addView(closeButtonLayout);

		// When sync may not be interrupted, both buttons are hidden with GONE, but the bar itself
		// is still added.
		if(Config.isCanNotInterruptSync)
		{
			closeButtonBackToMain.setVisibility(View.GONE);
			disconnectButtonBackToMain.setVisibility(View.GONE);
		}
	}
	/**
	 * Row cell style: same size and colour as the header labels but without their background
	 * image.
	 */
	private TextView getTextView(String s)
	{
		TextView t=new TextView(context);
		t.setText(s);
		t.setTextSize(titleTextSize);
		t.setTextColor(Color.BLACK);
		t.setGravity(Gravity.CENTER);
		return t;
	}
	/**
	 * Centres the title bar, content and bottom box as one block in parentHeight and derives the
	 * other vertical margins from the title bar's. Example: parent 720, title bar 80, content 480,
	 * bottom box 30 and a 35-pixel title text give top (720 - 590) / 2 = 65. That puts the title
	 * text at 30, the scroll view at 145 and the bottom box at 625. The close bar ignores the
	 * block and stays 5 pixels above the bottom of Config.ScreenHeight.
	 */
	private void putLayoutCenter(int contentHeight)
	{
		titleBarParams.topMargin=(parentHeight-(titleBarParams.height+contentHeight + bottomBoxParams.height))/2;
		titleTextParams.topMargin=titleBarParams.topMargin-titleTextParams.height;
		bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + contentHeight;
       	scrollViewParams.topMargin=titleBarParams.topMargin + titleBarParams.height;
       	closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;
       	// Changing margins on existing params objects does not by itself re-lay out the views, so
       	// layout and redraw are requested here.
       	titleTextView.requestLayout();
       	hintTextView.requestLayout();
       	contentLayout.invalidate();;
       	scrollView.invalidate();
		this.invalidate();
	}

	/**
	 * Linear search of list that returns the first room whose RoomID parses to roomID, or null if
	 * none does; a duplicate ID later in the list is never returned. The list must be non-null,
	 * since the loop iterates it directly.
	 */
	public HashMap<String, String> checkRoom(int roomID)
	{
		for(HashMap<String, String> room : list)
		{
			int rid;
			try
			{
				rid = Integer.parseInt(room.get("RoomID"));
			}
			catch(NumberFormatException e)
			{
				continue;
			}
			if(rid == roomID)
			{
				return room;
			}
		}
		return null;
	}
}
