/*
 * Handles broadcasts for the web reader. Once GlobalSetting.verifyIntent accepts the intent, the
 * "Message" extra is parsed as a ScreenSyncMessage code. Return-to-bookcase closes the reader,
 * while jump-page and request-page-index pass "syncStringToHtml5" into the page's RcvCPac2
 * JavaScript function. These are the same keys WebEbookServiceManager puts in its MAIN_RECEIVER
 * broadcast.
 */
package jalsanor.hamastars.ebook.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jalsanor.hamastars.ebook.WebEBookWebReader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WebEBookBroadcastReceiver extends BroadcastReceiver{

    private Context context = null ;
    public WebEBookBroadcastReceiver(Context c){
        context = c ;

    }
    @Override
    public void onReceive(Context receiveContext, Intent intent) {

        if(!GlobalSetting.verifyIntent(receiveContext, intent)) return;
        if (intent.getExtras() == null) return;

        if(intent.getExtras().containsKey("Message")) {
            String receiveMessage = intent.getExtras().getString("Message");
            String optionMsg = intent.getExtras().getString("optionMsg");

            // A missing extra gives null, which String.valueOf below turns into the text "null".
            String syncStringToHtml5 = intent.getExtras().getString("syncStringToHtml5");


            if(receiveMessage ==null) return ;
            // Integer.valueOf throws NumberFormatException when Message is not numeric.
            GlobalSetting.ScreenSyncMessage message = GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(receiveMessage));
            // Both branches cast GlobalSetting.currentActivity to WebEBookWebReader, which throws
            // ClassCastException if another activity is current. In the escaping, backslashes are
            // replaced first so the backslashes added for quotes and line breaks are not doubled
            // again; for example, it's becomes it\'s.
            if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase) {
                ((WebEBookWebReader)GlobalSetting.currentActivity).exit();
            } else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage || message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex ) {
                // escape so the text stays inside the single-quoted JavaScript string
                String escapedSyncString = String.valueOf(syncStringToHtml5).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                ((WebEBookWebReader)GlobalSetting.currentActivity).loadUrl("javascript:RcvCPac2('"+escapedSyncString+"')");
            }
        }


    }

}
