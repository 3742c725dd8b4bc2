package jalsanor.hamastars.ebook.synchronism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/** Opens the shared browser the way the reader's tool bar opens it and checks what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncWebviewActivityTest {

    @Test
    public void opensTheSharedPageWithTheBrowserBar() {
        GlobalSetting.valueHasBeenReseted = false; // set by the app once it has started
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(context, SyncWebviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("syncEnable", true);
        bundle.putString("NAVIGATETO", "http://127.0.0.1:18080/lesson.html");
        intent.putExtras(bundle);

        SyncWebviewActivity activity = Robolectric.buildActivity(SyncWebviewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18080/lesson.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_up).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_down).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_back).getVisibility());
        // copying, saving and capturing belong to the hyperlink and web search objects
        assertEquals(View.GONE, activity.findViewById(R.id.browser_copy_url).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.browser_save).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.browser_capture).getVisibility());
        activity.finish();
    }

    @Test
    public void restartingWithResetValuesClearsTheOpeningFlag() {
        GlobalSetting.valueHasBeenReseted = true; // the process came back with this screen on top
        SyncWebviewActivity.setIsOpening(true); // as the reader's receiver sets it before starting
        try {
            Context context = ApplicationProvider.getApplicationContext();
            Robolectric.buildActivity(SyncWebviewActivity.class, new Intent(context, SyncWebviewActivity.class))
                    .create().destroy();
            assertFalse(SyncWebviewActivity.getIsOpening());
        } finally {
            GlobalSetting.valueHasBeenReseted = false;
        }
    }
}
