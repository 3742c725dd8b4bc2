package jalsanor.hamastars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * The start command: Android's part only. It starts the app's server replacement, then runs one
 * activity (the launcher by default; any other one after the launcher, as the app is started) the
 * way Android does (create, the permission dialog answered by the user granting, start, resume,
 * queued work), prints each visible view and writes a PNG of the screen to
 * target/start-&lt;Activity&gt;.png.
 *
 *   mvn -q test -Dtest=StartApp [-Dstart.activity=CLASS] [-Dstart.extras="k=v;k=int:1;k=bool:true;k=list:a,b"]
 *       [-Dstart.action=ACTION] [-Dstart.data=URI] [-Dstart.wait=SECONDS] [-Dstart.book=FOLDER]
 *       [-Dstart.click=LABEL,LABEL...]   taps, in turn, the shown view with each text (a button's word);
 *                                        "=TEXT" types TEXT into the first empty edit box in front
 *
 * With start.book, the launcher's screen hands the book folder to the bookcase's own
 * OpenBookOperation.startBook, which writes the book's row and then refuses at its trial check
 * (a past date, it stays in force); the run begins behind that check with startBook's hand-over:
 * the folder as target directory and VR project path, the row's bookID and hasSubtitle as extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class StartApp {

    private static final String LAUNCHER = "wellero.app.activity.MainActivity";

    @Test
    public void start() throws Exception {
        File data = new File("target/stubdata");
        if (!data.exists()) {
            copy(new File("stubs/stubserver/sample-data").toPath(), data.toPath());
        }
        // the server replacement comes up where the app's settings point (Config.HOST_URL)
        StubServer.start(java.net.URI.create(jalsanor.hamastars.ebook.Loader.Config.HOST_URL).getPort(), data);
        try {
            String className = System.getProperty("start.activity", LAUNCHER);
            // Android starts the app at its launcher, whose setup the other screens rely on; the
            // screen asked for is then started in the same process.
            Activity launcher = null;
            if (!className.equals(LAUNCHER)) launcher = open(Class.forName(LAUNCHER).asSubclass(Activity.class), null);
            run(className, launcher);
        } finally {
            StubServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void run(String className, Activity launcher) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        if (System.getProperty("start.action") != null) intent.setAction(System.getProperty("start.action"));
        if (System.getProperty("start.data") != null) intent.setData(Uri.parse(System.getProperty("start.data")));
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(";")) {
            if (pair.isEmpty()) continue;
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else if (value.startsWith("double:")) intent.putExtra(key, Double.parseDouble(value.substring(7)));
            else if (value.startsWith("list:")) intent.putStringArrayListExtra(key, new java.util.ArrayList<>(java.util.Arrays.asList(value.substring(5).split(","))));
            else intent.putExtra(key, value);
        }
        if (System.getProperty("start.book") != null && launcher != null) handOverBook(launcher, intent);
        Activity activity = open(cls, intent);
        ShadowActivity shadow = shadowOf(activity);
        long until = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.wait", "3"));
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < until);
        shadowOf(Looper.getMainLooper()).idle();
        // the user's taps: each label of start.click, on the screen or the dialog in front
        for (String label : System.getProperty("start.click", "").split(",")) {
            if (label.isEmpty()) continue;
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View front = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            if (label.startsWith("=")) {
                // "=TEXT" types TEXT into the first empty edit box in front
                TextView box = emptyEditText(front);
                System.out.println("type: " + label.substring(1) + (box == null ? " (no empty box)" : ""));
                if (box != null) box.setText(label.substring(1));
                continue;
            }
            View target = clickable(front, label);
            if (target == null) target = clickable(activity.getWindow().getDecorView(), label);
            System.out.println("click: " + label + (target == null ? " (not shown)" : ""));
            if (target != null) target.performClick();
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(100))
                shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("=== " + className + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        Intent next = shadow.getNextStartedActivity();
        while (next != null) {
            System.out.println("started: " + next.getComponent() + " " + next.getExtras());
            next = shadow.getNextStartedActivity();
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-" + cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }

    private void handOverBook(Activity launcher, Intent intent) {
        String path = new File(System.getProperty("start.book")).getAbsolutePath();
        new OpenBookOperation().startBook(launcher, path, -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        System.out.println("startBook: " + (toast != null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : ShadowToast.getTextOfLatestToast()));
        SellingBookData book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, new File(path).getName());
        jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(path);
        GlobalData.projectPath = path;
        // startBook's own test: an .xml file named Subtitle.* in the folder
        if (!intent.hasExtra("hasSubtitle")) intent.putExtra("hasSubtitle", new File(path).list((dir, name) -> name.contains("Subtitle.") && name.endsWith(".xml")).length > 0);
        intent.putExtra("bookID", book.getBookID());
    }

    /** Create, the permission dialog answered by the user granting, start, resume. */
    private Activity open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Activity activity = controller.create().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            // the user grants what the permission dialog asks for
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The visible view showing this text, or its nearest ancestor that takes a click. */
    private View clickable(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private TextView emptyEditText(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.EditText && ((TextView) view).getText().length() == 0) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = emptyEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            line.append(" url=").append(((WebView) view).getUrl());
        }
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
