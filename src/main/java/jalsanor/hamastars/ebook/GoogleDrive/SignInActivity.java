/*
 * Activity whose only job is to switch the signed-in Google account. Its action() goes through
 * changeAccount, so each start signs out and reopens the chooser; once the Drive helper is built,
 * it shows a success toast and closes. Its content is an empty, full-size vertical layout.
 */
package jalsanor.hamastars.ebook.GoogleDrive;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class SignInActivity extends GoogleAccountBasedActivity {

    private static final String TAG = "DownloadNoteActivity";
    private Context context =null;
    private LinearLayout mainLayout =null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Config.ScreenWidth = Utility.getScreenSize(this)[0];
        Config.ScreenHeight = Utility.getScreenSize(this)[1];
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainLayout);
    }

        /**
         * Replaces the default sign-in, so the user picks an account after being signed out.
         */
        @Override
        protected void action() {
            changeAccount();
    }

    @Override
    protected void signInSuccess() {
        new ToastMsg(this,"登入成功");
        finish();
    }
}
