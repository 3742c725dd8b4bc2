package jalsanor.hamastars.ebook.Window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The framed window built the way NewBookV2 and TimeoutDialogView build it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomWindowTest {

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void windowHasItsSizeFrameTitleAndContentAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);

        CustomWindow window = new CustomWindow(activity);
        window.setPand(27, 70, 27, 32);
        window.setWindowSize(600, 540);
        window.setLeftTopBackGround(solid(Color.RED));
        window.setTopBackGround(solid(Color.RED));
        window.setRightTopBackGround(solid(Color.RED));
        window.setLeftBackGround(solid(Color.BLUE));
        window.setCenterBackGroundColor(Color.WHITE);
        window.setRightBackGround(solid(Color.BLUE));
        window.setLeftBottomBackGround(null); // missing art: the default frame colour
        window.setBottomBackGround(solid(Color.GREEN));
        window.setRightBottomBackGround(solid(Color.GREEN));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        root.addView(window, params);
        window.setTitle("提示訊息", 26);
        TextView content = new TextView(activity);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(546, 400);
        contentParams.leftMargin = 27;
        contentParams.topMargin = 70;
        window.addView(content, contentParams);

        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1000);
        assertEquals(600, window.getWidth());
        assertEquals(540, window.getHeight());
        assertEquals(27, content.getLeft());
        assertEquals(70, content.getTop());

        Bitmap shot = Bitmap.createBitmap(600, 540, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(300, 5));
        assertEquals(Color.BLUE, shot.getPixel(5, 300));
        assertEquals(Color.WHITE, shot.getPixel(300, 300));
        assertEquals(Color.GREEN, shot.getPixel(300, 535));
        assertEquals(CustomWindow.DEFAULT_FRAME_COLOR, shot.getPixel(5, 535));

        window.closeWindow();
        assertNull(window.getParent());
    }
}
