/*
 * Acts on a received MessagePackage for the web reader. receivePackage finds the first book-name
 * entry and does one of three things: starts WebEBookWebReader with that URL, loads the URL into
 * the reader already shown, or, when the reader already shows it, rebroadcasts each screen-sync
 * entry on the MAIN_RECEIVER action with the stored syncStringToHtml5. Call setMessagePackage, and
 * setSyncStringToHtml5 when that text is needed, before receivePackage; both values persist
 * between calls.
 */
package jalsanor.hamastars.ebook.socket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.WebEBookWebReader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WebEbookServiceManager {

    private MessagePackage messagePackage = null ;
    private ServiceManager serviceManager = null ;
    /**
     * Starts empty, so a sync broadcast sent before setSyncStringToHtml5 carries an empty string.
     */
    private String syncStringToHtml5 = "" ;

    public WebEbookServiceManager(ServiceManager serviceManager) {
        this.serviceManager = serviceManager ;
    }

    public void setMessagePackage(MessagePackage messagePackage){
        this.messagePackage = messagePackage;
    }

    public void setSyncStringToHtml5(String syncStringToHtml5){
        this.syncStringToHtml5 = syncStringToHtml5 ;
    }

    /**
     * Returns true when there is nothing to process or when a book-name entry was found, whatever
     * action followed. It returns false only when the loop runs to its end without finding a
     * book-name entry.
     */
    public boolean receivePackage(){


        boolean stopLoop = true ;
        if(messagePackage==null||messagePackage.list==null) return stopLoop ;

        // sync messages are forwarded only when the reader already shows the requested book
        boolean syncScreen = false ;
        // The labeled block lets each book-name branch leave both the loop and the stopLoop =
        // false line in one step.
        switchActivity: {
            for(int i=0;i<messagePackage.list.size();i++){

                InnerMessagePackage innerMessagePackage = messagePackage.list.get(i);
                if(innerMessagePackage.messageDataType==GlobalSetting.MessageDataType.messageDataTypeBookName) {
                    final String bookUrl = innerMessagePackage.bookName ;
                    // A javascript: URL is neither opened nor synced, but it still counts as
                    // found, so stopLoop stays true.
                    if(isScriptUrl(bookUrl)) {
                        break switchActivity;
                    }
                    if(!(GlobalSetting.currentActivity instanceof WebEBookWebReader)) {

                        Intent intent = new Intent() ;
                        intent.setClass(GlobalSetting.currentActivity,WebEBookWebReader.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("bookUrl",bookUrl);
                        intent.putExtras(bundle1);
                        // The new reader receives the URL as the "bookUrl" extra, and no sync is
                        // sent in this pass.
                        GlobalSetting.currentActivity.startActivity(intent);
                        break switchActivity;
                    } else if(!((WebEBookWebReader)GlobalSetting.currentActivity).getCurrentUrl().equals(bookUrl)) {

                        // The load is posted with runOnUiThread, and the Runnable uses bookUrl
                        // through the final local captured above.
                        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((WebEBookWebReader) GlobalSetting.currentActivity).loadUrl(bookUrl);
                            }
                        });
                        break switchActivity;
                    } else {
                        syncScreen = true;
                        break switchActivity;
                    }
                }
            }
            // no book name in the package
            stopLoop = false;
        }


        if(syncScreen) {
            for (int i = 0; i < messagePackage.list.size(); i++) {
                InnerMessagePackage innerMessagePackage = messagePackage.list.get(i);
                if (innerMessagePackage.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage) {
                    // Screen-sync entries without a parsed sync package are skipped.
                    if(innerMessagePackage.syncMessagePackage!=null) {

                        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");

                        Bundle bundle = new Bundle();
                        // contentType goes out as a decimal string, which
                        // WebEBookBroadcastReceiver parses back with Integer.valueOf.
                        String receiveMessage = String.valueOf(innerMessagePackage.syncMessagePackage.contentType);
                        bundle.putString("Message", receiveMessage);
                        bundle.putString("optionMsg", innerMessagePackage.syncMessagePackage.optionMsg);

                        bundle.putString("syncStringToHtml5", syncStringToHtml5);
                        intent.putExtras(bundle);
                        serviceManager.sendBroadcast(intent);

                    }

                }

            }
        }

        return stopLoop ;

    }

    /**
     * Treats a URL as script when its parsed scheme is javascript, ignoring case and surrounding
     * spaces. " JavaScript:x" gives true, while null or a URL with no scheme gives false.
     */
    private static boolean isScriptUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme != null && scheme.trim().equalsIgnoreCase("javascript");
    }
}
