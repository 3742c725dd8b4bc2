package jalsanor.hamastars.magicvr.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Error dialogs; safe to call from network and loader threads.
 */
public class AlertUtility {

    /**
     * Shows msg in a dialog on the current activity's UI thread.
     * @param finishActivity when true, the activity finishes once the dialog is closed
     * @param msg message
     */
    public static void showErrorMessage(final boolean finishActivity, final String msg) {
        final Activity activity = GlobalSetting.currentActivity;
        LogUtility.errorLog("AlertUtility", "showErrorMessage", msg);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }
}
