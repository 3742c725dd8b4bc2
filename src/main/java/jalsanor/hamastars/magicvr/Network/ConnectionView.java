/*
 * Android form that collects network connection settings: a vertical stack of three rows, each a
 * black label beside an editable field, for an IP address, a TCP port and a UDP port. The fields
 * start filled with defaults, and every width, height and margin is multiplied by
 * CheckDeviceLayout.scaledRatioByDpi(). The getters return the fields' current text as entered,
 * without parsing or checking it.
 */
package jalsanor.hamastars.magicvr.Network;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class ConnectionView extends RelativeLayout {
	private LinearLayout baseLayout = null;

	/**
	 * Label text size is in scaled pixels, as TextView.setTextSize(float) reads it, so it is not
	 * multiplied by the layout ratio.
	 */
	private float textSize = 16.0f;
	/**
	 * Row height before scaling; every label and field reuses the scaled value.
	 */
	private int textHeight = 30;
	private CustomEditText ipEditText = null;
	private CustomEditText tcpEditText = null;
	private CustomEditText udpEditText = null;
	
    
    public ConnectionView(Context context) {
		super(context);
		// Scaled once here before any view uses it; for example, a ratio of 1.5 turns 30 into 45.
		textHeight = (int) (textHeight * CheckDeviceLayout.scaledRatioByDpi());
    	baseLayout = new LinearLayout(context);
    	baseLayout.setOrientation(LinearLayout.VERTICAL);
    	// baseLayout is the only direct child of this RelativeLayout, and each row below is added
    	// to it, so rows stack top to bottom in IP, TCP, UDP order.
    	addView(baseLayout);
    	
    	LinearLayout layout1 = new LinearLayout(context) ;
        LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Scaled 5-unit top and left margins separate each row, and the same values repeat for the
        // other two rows.
        layout1Params.topMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout1Params.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.addView(layout1, layout1Params);

        TextView textIP = new TextView(context);
        textIP.setText("IP");
        textIP.setTextColor(Color.BLACK);
        textIP.setTextSize(textSize);
        // The IP label is 50 wide and its field 200, a 250-unit row; the port rows use 80 and 170
        // for the same total, so all rows are equally wide while the port fields start further
        // right.
        LinearLayout.LayoutParams mParamsTxt = new LinearLayout.LayoutParams((int) (50 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        textIP.setLayoutParams(mParamsTxt);
        layout1.addView(textIP);
        
        ipEditText = new CustomEditText(context);
        // The defaults are the loopback address, TCP port 12345 and UDP port 12346; they stay if
        // the user edits nothing.
        ipEditText.setText("127.0.0.1");
        mParamsTxt = new LinearLayout.LayoutParams((int) (200 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        ipEditText.setLayoutParams(mParamsTxt);
        layout1.addView(ipEditText);
        
        LinearLayout layout2 = new LinearLayout(context) ;
        LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2Params.topMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout2Params.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.addView(layout2, layout2Params);
        
        TextView textTCP = new TextView(context);
        textTCP.setText("TCP PORT");
        textTCP.setTextColor(Color.BLACK);
        textTCP.setTextSize(textSize);
        mParamsTxt = new LinearLayout.LayoutParams((int) (80 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        textTCP.setLayoutParams(mParamsTxt);
        layout2.addView(textTCP);
        
        tcpEditText = new CustomEditText(context);
        tcpEditText.setText("12345");
        mParamsTxt = new LinearLayout.LayoutParams((int) (170 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        tcpEditText.setLayoutParams(mParamsTxt);
        layout2.addView(tcpEditText);
        
        LinearLayout layout3 = new LinearLayout(context) ;
        LinearLayout.LayoutParams layout3Params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout3Params.topMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout3Params.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.addView(layout3, layout3Params);

        TextView textUDP = new TextView(context);
        textUDP.setText("UDP PORT");
        textUDP.setTextColor(Color.BLACK);
        textUDP.setTextSize(textSize);
        mParamsTxt = new LinearLayout.LayoutParams((int) (80 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        textUDP.setLayoutParams(mParamsTxt);
        layout3.addView(textUDP);
        
        udpEditText = new CustomEditText(context);
        udpEditText.setText("12346");
        mParamsTxt = new LinearLayout.LayoutParams((int) (170 * CheckDeviceLayout.scaledRatioByDpi()), textHeight);
        udpEditText.setLayoutParams(mParamsTxt);
        layout3.addView(udpEditText);
    }
    
    /**
     * Returns the raw text, which may be empty or not a valid address; any check is left to the
     * caller.
     */
    public String getIP(){
    	return ipEditText.getText().toString();
    }
    
    /**
     * The port is returned as text, so converting it to a number and handling bad input is left to
     * the caller.
     */
    public String getTCPPort(){
    	return tcpEditText.getText().toString();
    }
    
    /**
     * Same as the TCP getter: unparsed text from the UDP field.
     */
    public String getUDPPort(){
    	return udpEditText.getText().toString();
    }
}
