/*
 * A single row of the participant list: it reads one user's fields from a string map, lays out
 * five side-by-side columns (row number, device icon, name, request order, state icon) and turns
 * taps into calls on the owning WebCamView or into a sync-state request sent to the server. The
 * map is read once in the constructor. The derived fields, together with userSelected,
 * isInRequestConversion and isConversion, decide which branch a tap takes. setUserSelected changes
 * the row's background and text colors and, on deselection, tells WebCamView to stop listening to
 * this row.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ItemLayout extends RelativeLayout{
	final String DEV="ItemLayout";
	
	/**
	 * The constructor replaces the "-1" default of RequestSenderOrder with whatever the map holds
	 * under that key.
	 */
	public String UserName,Device,State,UID,RequestSenderOrder="-1";
	/**
	 * isInRequestConversion and isConversion are not assigned anywhere in this class; the click
	 * listener reads them to choose between end, cancel and request.
	 */
	public boolean IsHost,userSelected=false,IsSenderConversationTarget=false,isInRequestConversion=false,isConversion=false;
	
	Context context;	
	TextView countView;
	ImageView deviceView;
	TextView nameView;
	TextView requestOrderView;
	ImageView stateView;
	HashMap<String, String> hashMap;
	/**
	 * One-based position shown in the first column: the constructor stores order+1, so index 0
	 * displays "1".
	 */
	public int order;
	
    /**
     * Loaded per row by initialBitmap; the six device icons feed getDeviceBitmap and the four
     * video icons feed getStateBitmap, with the _M files used for hosts.
     */
    Bitmap icon_iph,icon_ipa,icon_aph,icon_apa,icon_pc,icon_wpa,recHost,recNonHost,sendHost,sendNonHost;    
    
    /**
     * Fractions of the row width for the five columns; they sum to 1.0, so the last column ends at
     * the row's right edge apart from integer truncation.
     */
    float column1Rate=0.15f,column2Rate=0.15f,column3Rate=0.4f,column4Rate=0.15f,column5Rate=0.15f;    
    final int titleTextSize=14;
    WebCamView webCamView;
    /**
     * Refers to this row so the anonymous click listener can reach it, since this inside the
     * listener is the listener itself.
     */
    ItemLayout itemLayout;
	public ItemLayout(WebCamView webCamView,Context context,int order,HashMap<String, String> hashMap,int width,int height,int userdeviceWidth,int userdeviceHeight,int userstateSize,boolean selected)
	{
		super(context);
		this.context=context;
		this.webCamView=webCamView;
		this.itemLayout=this;
		this.hashMap=hashMap;
		
		this.order=order+1;
		UserName=hashMap.get("UserName");
		Device=hashMap.get("Device");
		State=hashMap.get("State");
		UID=hashMap.get("UID");
		RequestSenderOrder=hashMap.get("RequestSenderOrder");
		// IsHost is true for "true" or "1" in any letter case and false otherwise; the map must
		// contain IsHost, because a missing key makes get return null and toLowerCase throw
		// NullPointerException.
		IsHost=hashMap.get("IsHost").toLowerCase().equals("true")||hashMap.get("IsHost").toLowerCase().equals("1")?true:false;
		
		// IsSenderConversationTarget is optional and stays false when the key is absent.
		if(hashMap.containsKey("IsSenderConversationTarget"))
			IsSenderConversationTarget=hashMap.get("IsSenderConversationTarget").toLowerCase().equals("true")||hashMap.get("IsSenderConversationTarget").toLowerCase().equals("1")?true:false;
		
    	// The icons must be loaded before the device and state images are chosen below.
    	initialBitmap();
		Log.i(DEV,UserName+","+Device+","+State+","+UID+","+RequestSenderOrder+","+IsHost);
		
		LayoutParams countParams,deviceParams,nameParams,dlostinParams,stateParams;
		
		countView = new TextView(context);
    	deviceView = new ImageView(context);
    	nameView = new TextView(context);
    	requestOrderView=new TextView(context);
		stateView= new ImageView(context);
		
		addView(countView);
		addView(deviceView);
		addView(nameView);
		addView(requestOrderView);
		addView(stateView);
		
		// Columns are placed left to right, each leftMargin being the previous margin plus the
		// previous width; for width 400 the widths are 60, 60, 160, 60, 60 and the margins 0, 60,
		// 120, 280, 340.
		countParams = new LayoutParams((int)(width*column1Rate),height);
		countParams.leftMargin=0;
		deviceParams =new LayoutParams((int)(width*column2Rate),height);
		deviceParams.leftMargin=countParams.leftMargin+countParams.width;
		nameParams=new LayoutParams((int)(width*column3Rate),height);
		nameParams.leftMargin=deviceParams.leftMargin+deviceParams.width;
		dlostinParams=new LayoutParams((int)(width*column4Rate),height);
		dlostinParams.leftMargin=nameParams.leftMargin+nameParams.width;
		stateParams=new LayoutParams((int)(width*column5Rate),height);
		stateParams.leftMargin=dlostinParams.leftMargin+dlostinParams.width;

		// device and state icons are centered inside their columns
		LayoutParams deviceColumnParams=deviceParams;
		deviceParams = new LayoutParams(userdeviceWidth,userdeviceHeight);
		// With the device column at margin 60 and width 60, a 40-pixel icon gets leftMargin
		// 60+(60-40)/2 = 70.
		deviceParams.leftMargin=deviceColumnParams.leftMargin+(deviceColumnParams.width-userdeviceWidth)/2;
		deviceParams.topMargin=(height-userdeviceHeight)/2;
		LayoutParams stateColumnParams=stateParams;
		stateParams =new LayoutParams(userstateSize,userstateSize);
		stateParams.leftMargin=stateColumnParams.leftMargin+(stateColumnParams.width-userstateSize)/2;
		stateParams.topMargin=(height-userstateSize)/2;
		
		
		countView.setLayoutParams(countParams);
		deviceView.setLayoutParams(deviceParams);
		nameView.setLayoutParams(nameParams);
		requestOrderView.setLayoutParams(dlostinParams);
		stateView.setLayoutParams(stateParams);
		
		countView.setText(this.order+"");
		countView.setTextColor(Color.BLACK);
		countView.setTextSize(titleTextSize);
		countView.setGravity(Gravity.CENTER);
		
		// A Device string that getDeviceBitmap does not recognise yields a null bitmap here.
		deviceView.setBackgroundDrawable(new BitmapDrawable(getDeviceBitmap(Device)));
		
        nameView.setText(UserName);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(titleTextSize);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTag("Y");
        
        stateView.setBackgroundDrawable(new BitmapDrawable(getStateBitmap(State,IsHost)));
        // The request order column stays empty for "-1" and "0"; any other value, such as "2", is
        // shown in red.
        if(!RequestSenderOrder.equals("-1")&&!RequestSenderOrder.equals("0"))
        	requestOrderView.setText(RequestSenderOrder);

        setOnClickListener(onClickListener);
		requestOrderView.setTextColor(Color.RED);
		requestOrderView.setTextSize(titleTextSize);
		requestOrderView.setGravity(Gravity.CENTER);
        // Called with false, this also runs the deselect path and calls webCamView.stopListenItem
        // on the newly built row.
        setUserSelected(selected);
	}
    OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Log.d(DEV, "onClickListener");
			// First branch: the local device is the sync sender and this row holds a request order
			// other than -1 or 0, so the tap sends a sync-state request for this row's UID instead
			// of a conversation action.
			if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender
					&&!RequestSenderOrder.equals("-1")&&!RequestSenderOrder.equals("0"))
			{
				// The payload is the 4-byte value 1 followed by the UID's bytes in the platform
				// default charset, that is {0,0,0,1} and then the UID bytes.
				byte bytes1[]=intToByteArray(1);
				byte bytes2[]=UID.toString().getBytes();
				Log.i(DEV,"requestChangeSenderListener "+UID);
				MessagePackage messagePackage=new MessagePackage();
				
				// With screenSyncVersion 1.6 or later the request goes out as a connection
				// message; lower versions get the screen sync message type.
				if(Config.screenSyncVersion>=1.6)
					messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, combineTwoByte(bytes1, bytes2));
				else
					messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, combineTwoByte(bytes1, bytes2));
				MessagePackageController.sendMessageToServer(context, messagePackage);
				
				// After sending, the pending-request flag is cleared and the view's buttons are
				// refreshed.
				webCamView.isRequesting=false;
				webCamView.buttonImageControl();
			}else if(!itemLayout.userSelected){
				webCamView.sendConversationRequest(itemLayout);
				webCamView.requestListenItemBySelectItem(itemLayout);
			}else if(isInRequestConversion)
			{                                                     
				webCamView.sendConversationCancel(itemLayout);
			}else {
				Log.d(DEV, "itemLayout "+itemLayout.UID+" State"+itemLayout.State+" Host="+itemLayout.UID+
						" isConversion="+itemLayout.isConversion+" isInRequestConversion="+itemLayout.isInRequestConversion);			
			// Otherwise a State of "1" picks end, cancel or request from the two flags; any other
			// state ends the conversation, stops listening to this row and clears the sender with
			// null.
			if(itemLayout.State.equals("1"))
			{
				if(itemLayout.isConversion)
					webCamView.sendConversationEnd(itemLayout);
				else if(itemLayout.isInRequestConversion)
					webCamView.sendConversationCancel(itemLayout);
				else
					webCamView.sendConversationRequest(itemLayout);
			}else{
				webCamView.sendConversationEnd(itemLayout);
				webCamView.stopListenItem(itemLayout);
				webCamView.senderChanged(null);
			}
				
			}
			
		}

	
	};
	/**
	 * Reloads the background from assets on every call, video_listbg2.png with white text when
	 * selected and video_listbg.png with black text when not; only deselection stops listening.
	 */
	public void setUserSelected(boolean selected)
	{
		Log.i(DEV,"setUserSelected "+selected+" UID = "+UID);
		userSelected=selected;
		if(userSelected)
		{
			setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_listbg2.png")));
			nameView.setTextColor(Color.WHITE);
			countView.setTextColor(Color.WHITE);
		}else{
			setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("video/video_listbg.png")));
			nameView.setTextColor(Color.BLACK);
			countView.setTextColor(Color.BLACK);
			webCamView.stopListenItem(this);
		}
			
	}
	private void initialBitmap()
	{
        icon_iph=LoadAssetsImage.loadBitmap("video/video_icon_iph.png");
        icon_ipa=LoadAssetsImage.loadBitmap("video/video_icon_ipa.png");
        icon_aph=LoadAssetsImage.loadBitmap("video/video_icon_aph.png");
        icon_apa=LoadAssetsImage.loadBitmap("video/video_icon_apa.png");
        icon_pc=LoadAssetsImage.loadBitmap("video/video_icon_pc.png");
        icon_wpa=LoadAssetsImage.loadBitmap("video/video_icon_wpa.png");

        recHost=LoadAssetsImage.loadBitmap("video/video_off_icon_M.png");
        recNonHost=LoadAssetsImage.loadBitmap("video/video_off_icon.png");
        sendHost=LoadAssetsImage.loadBitmap("video/video_on_icon_M.png");
        sendNonHost=LoadAssetsImage.loadBitmap("video/video_on_icon.png");        

	}
	/**
	 * Matches exact, case-sensitive Device strings to icons; any other value, including a
	 * different letter case, returns null.
	 */
	private final Bitmap getDeviceBitmap(String deviceType) {
		if (deviceType.equals("iPhone"))
			return icon_iph;
		else if (deviceType.equals("iPad"))
			return icon_ipa;
		else if (deviceType.equals("AndroidPhone"))
			return icon_aph;
		else if (deviceType.equals("AndroidPad"))
			return icon_apa;
		else if (deviceType.equals("Silverlight"))
			return icon_pc;
		else if (deviceType.equals("Windows8"))
			return icon_wpa;
		return null;
	}
	/**
	 * State "1" shows the on icon and "2", "5" or "6" the off icon, each in its host variant when
	 * isHost; "0" and every other value show the non-host off icon whatever isHost is.
	 */
	private final Bitmap getStateBitmap(String State,boolean isHost)
	{
		if(State.equals("1"))
		{
			if(isHost)
				return sendHost;
			else
				return sendNonHost;
		}else if(State.equals("2")||State.equals("6")||State.equals("5"))
		{
			if(isHost)
				return recHost;
			else
				return recNonHost;
		}else if(State.equals("0"))
			return recNonHost;
		
		return recNonHost;
	}    
	// big-endian 4-byte array, only the significant bytes of the value are written
	private final byte[] intToByteArray(int a) {
		  // Unwritten leading bytes stay 0, or 0xFF for a negative a. For a = 1: numberOfLeadingZeros
		  // is 31, so bitlength is 9, byte_length is 1, and the result is {0,0,0,1}.
		  byte[] ret = a<0 ? new byte[]{-1,-1,-1,-1} : new byte[4];
		  // For a = 0, numberOfLeadingZeros is 32, so bitlength is 8 and a single 0 byte is
		  // written; values of 2^23 or more give byte_length 4 and fill every byte.
		  int bitlength=40-Integer.numberOfLeadingZeros(a<0?~a:a);
		  int byte_length=bitlength/8;
		  for(int i=0;i<byte_length;i++)
			  ret[3-i] = (byte)(a >>> i*8);
		  return ret;
	}
	/**
	 * Concatenates bytes1 and then bytes2 into a new array, while a null bytes1 returns bytes2
	 * itself; for {0,0,0,1} and a 3-byte UID the result is 7 bytes with the UID starting at index
	 * 4.
	 */
	private final byte[] combineTwoByte(byte bytes1[],byte bytes2[])
	{
		if(bytes1==null)
			return bytes2;
		byte bytes_out[]=new byte[bytes1.length+bytes2.length];
		for(int i=0;i<bytes_out.length;i++)
		{
			if(i<bytes1.length)
				bytes_out[i]=bytes1[i];
			else
				bytes_out[i]=bytes2[i-bytes1.length];
		}
		return bytes_out;
	}
}
