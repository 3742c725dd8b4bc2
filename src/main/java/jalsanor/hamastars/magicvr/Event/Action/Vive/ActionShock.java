/*
 * Vibrates the device for 100 milliseconds through Android's vibrator service, fetched from the
 * current activity's application; the action object is not read.
 */
package jalsanor.hamastars.magicvr.Event.Action.Vive;

import android.content.Context;
import android.os.Vibrator;

import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionShock {
    public static void act(ActionObject actionObject) {
        Vibrator v = (Vibrator) GlobalSetting.currentActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }
}
