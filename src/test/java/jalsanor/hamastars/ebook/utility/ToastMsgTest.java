package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ToastMsg shows itself when built, as the callers use it (no method is ever called on it). */
@RunWith(RobolectricTestRunner.class)
public class ToastMsgTest {

    @Test
    public void constructorShowsTheMessageAtItsSizeFromAnyThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new ToastMsg(activity, "儲存成功");
        TextView text = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("儲存成功", text.getText().toString());

        // LobbyEventFunction's form with a text size, built off the main thread
        Thread worker = new Thread(() -> new ToastMsg(activity, "監看中...", 30));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        text = (TextView) toast.getView();
        assertEquals("監看中...", text.getText().toString());
        assertEquals(30f, text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
