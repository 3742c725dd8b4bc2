package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.Utility;

/** The bookcase settings panel stores the chosen view, page-turn effect and background. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final File sdCardRoot = Config.SDCardRoot;
    private final String rootDirectoryPath = Config.RootDirectoryPath;
    private final boolean smooth = Config.PageTurnEffectSmooth;
    private final boolean flip = Config.showPageTurnEffect;

    @After
    public void restore() {
        Config.SDCardRoot = sdCardRoot;
        Config.RootDirectoryPath = rootDirectoryPath;
        Config.PageTurnEffectSmooth = smooth;
        Config.showPageTurnEffect = flip;
        SettingView.setup = null;
        SettingView.setupData = null;
    }

    @Test
    public void chosenSettingsAreStoredAndReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout bookcase = new RelativeLayout(activity);
        activity.setContentView(bookcase);
        Config.assetManager = activity.getAssets();
        Config.SDCardRoot = folder.getRoot();
        Config.RootDirectoryPath = "Books";
        new File(folder.getRoot(), "Books").mkdirs();
        SettingView.setup = null;
        SettingView.setupData = null;

        // as FliperBookCase.initialSettingButton builds it
        SettingView settingView = new SettingView(activity);
        settingView.setParentLayout(bookcase);
        settingView.setScreenSize(1280, 800);
        settingView.Setup.onClick(null);
        assertTrue(settingView.getParent() == bookcase);

        click(settingView, Utility.getString("outline", "列表"));
        click(settingView, Utility.getString("smoothEffect", "平滑"));
        click(settingView, "2"); // the second bookcase background bundled in the assets
        click(settingView, Utility.getString("okMsg", "確定"));
        assertNull(settingView.getParent());

        SetupFile.SetupData stored = new SetupFile().readFile();
        assertEquals(0, stored.BookCaseCategoryState);
        assertFalse(stored.bookFlipperEffectDefaultEnable);
        assertEquals(2, stored.bookCaseBackgroundStyle);
        assertEquals(2, activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE)
                .getInt("bookCaseBackgroundStyle", 1));
        assertTrue(Config.PageTurnEffectSmooth);
        assertFalse(Config.showPageTurnEffect);
    }

    private static void click(View root, String text) {
        Button b = find(root, text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    private static Button find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString()))
            return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
