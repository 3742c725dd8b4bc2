package jalsanor.hamastars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowActivity;

import jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import org.robolectric.shadows.ShadowStatFs;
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
 *       [-Dstart.template=NN]  (with the bookcase: a new book from template NN, behind its trial check)
 *       [-Dstart.click=LABEL,LABEL...]   taps, in turn, the shown view with each text or tool bar button with each word;
 *                                        "=TEXT" types TEXT into the first empty edit box in front;
 *                                        "@X:Y" taps the screen at that point (else touches it); "TEXT>TEXT" long-presses
 *                                        the view with the first text and drags it onto the one with the second
 *       [-Dstart.mic=WAV] [-Dstart.media=FILE,FILE...]  the microphone's sound; the device's pictures and videos
 *
 * With start.book, the launcher's screen hands the book folder to the bookcase's own
 * OpenBookOperation.startBook, which writes the book's row and then refuses at its trial check
 * (a past date, it stays in force); the run begins behind that check with startBook's hand-over:
 * the folder as target directory and VR project path, the row's bookID and hasSubtitle as extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// web views report their page loads to their clients as a browser does (no JavaScript runs)
// and the word the app gives each toolbar button is kept (ButtonWords) to tap the button by it;
// the sound recorder writes its file (Recorder)
@Config(qualifiers = "xlarge-land", shadows = {jalsanor.hamastars.ebook.EPubReader.ShadowPageEngine.class, StartApp.ButtonWords.class, StartApp.Recorder.class})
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
            if (!className.equals(LAUNCHER) || System.getProperty("start.shelf") != null) launcher = open(Class.forName(LAUNCHER).asSubclass(Activity.class), null);
            if (System.getProperty("start.shelf") != null) shelf(launcher);
            if (System.getProperty("start.shelf") == null || !className.equals(LAUNCHER)) run(className, launcher);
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
        if (System.getProperty("start.login") != null && launcher != null) login(launcher);
        if (System.getProperty("start.book") != null && launcher != null) handOverBook(launcher, intent);
        devices();
        // a screen that closes after starting another of the app's screens leaves that one in front
        while (intent != null) intent = show(cls, intent);
    }

    @SuppressWarnings("unchecked")
    private Intent show(Class<? extends Activity> cls, Intent intent) throws Exception {
        if (intent.getComponent() != null) cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = open(cls, intent);
        if (System.getProperty("start.template") != null) {
            System.out.println("=== " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
            activity = createBook(intent, System.getProperty("start.template"));
        }
        ShadowActivity shadow = shadowOf(activity);
        long until = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.wait", "3"));
        String scene = null;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            if (GlobalData.currentScenes != null && GlobalData.currentScenes.scenesObj != null
                    && GlobalData.currentScenes.scenesObj.getIdentifier() != null
                    && !GlobalData.currentScenes.scenesObj.getIdentifier().equals(scene)) {
                scene = GlobalData.currentScenes.scenesObj.getIdentifier();
                System.out.println("vr scene: " + scene + " \"" + GlobalData.currentScenes.scenesObj.getName() + "\"");
            }
        } while (System.currentTimeMillis() < until);
        shadowOf(Looper.getMainLooper()).idle();
        files();
        // the user's taps: each label of start.click, on the screen or the dialog in front
        java.util.Deque<Activity> under = new java.util.ArrayDeque<>(); // screens left open under the one in front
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
            if (label.contains(">")) {
                drag(front, label);
                continue;
            }
            // "@X:Y" taps the screen at that point (a view with no word, such as the EPub bar's handle);
            // where no view takes a click, a finger's touch goes down and up there (a page placing an object)
            int[] xy = label.startsWith("@") ? new int[] {Integer.parseInt(label.substring(1).split(":")[0]), Integer.parseInt(label.split(":")[1])} : null;
            View target = xy != null ? at(front, xy[0], xy[1]) : clickable(front, label);
            if (target == null && xy == null) target = clickable(activity.getWindow().getDecorView(), label);
            System.out.println("click: " + label + (target == null ? xy != null ? " (touch)" : " (not shown)" : ""));
            Intent last = shadow.peekNextStartedActivity();
            int toasts = ShadowToast.shownToastCount();
            if (target != null) target.performClick();
            else if (xy != null) {
                int[] p = new int[2];
                front.getLocationOnScreen(p);
                // the screen's next frames come (a list laid out anew) as the finger goes down, stays 50 ms and lifts
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                long down = android.os.SystemClock.uptimeMillis();
                front.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, xy[0] - p[0], xy[1] - p[1], 0));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                front.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, xy[0] - p[0], xy[1] - p[1], 0));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // a list's click comes after the pressed state
            }
            settle(2000);
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + toastText());
            // a screen of the app the tap started comes to the front (the one tapped stays open under it
            // unless it closes); the taps go on there, and a screen that closes with none started leaves
            // the one under it in front again
            android.app.Instrumentation lifecycle = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            // (the camera app, not one of the app's screens, answers at once: camera())
            for (Intent started = shadow.peekNextStartedActivity(); started != last && started != null; started = shadow.peekNextStartedActivity()) {
                String screen = screen(activity, started);
                if (screen == null && !camera(activity, started, lifecycle)) break;
                if (screen == null) continue;
                System.out.println("=== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (stays open under the next)"));
                print(activity.getWindow().getDecorView(), "");
                System.out.println("started: " + screen + " " + shadow.getNextStartedActivity().getExtras());
                last = shadow.peekNextStartedActivity();
                ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                if (activity.isFinishing()) closeDialogs(activity);
                else under.push(activity);
                if (!activity.isFinishing()) lifecycle.callActivityOnPause(activity);
                activity = open(Class.forName(screen).asSubclass(Activity.class), new Intent(started).setClassName(activity, screen));
                if (forResult != null && forResult.intent == started) requests.put(activity, started);
                if (!under.isEmpty() && !under.peek().isFinishing()) lifecycle.callActivityOnStop(under.peek());
                settle(1000L * Long.parseLong(System.getProperty("start.wait", "3")));
            }
            while (activity.isFinishing() && !under.isEmpty()) {
                System.out.println("=== " + activity.getClass().getName() + " (finishing)");
                print(activity.getWindow().getDecorView(), "");
                closeDialogs(activity);
                Activity closed = activity;
                activity = under.pop();
                lifecycle.callActivityOnRestart(activity);
                lifecycle.callActivityOnStart(activity);
                // a screen started for a result hands it to the one that started it
                if (requests.containsKey(closed)) shadowOf(activity).receiveResult(requests.remove(closed), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                lifecycle.callActivityOnResume(activity);
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity = recreated(activity);
            files();
        }

        activity = recreated(activity);
        System.out.println("=== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        if (scene != null) printVr();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        Intent next = shadow.getNextStartedActivity();
        Intent follow = null;
        while (next != null) {
            System.out.println("started: " + next.getComponent() + " " + next.getExtras());
            if (follow == null && activity.isFinishing() && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) follow = next;
            next = shadow.getNextStartedActivity();
        }
        picture(root, activity.getClass().getSimpleName());
        return follow;
    }

    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.IdentityHashMap<>();
    private final java.util.Map<Activity, Intent> requests = new java.util.IdentityHashMap<>(); // screens started for a result
    private java.util.Set<String> bookFiles;

    /** A screen that recreate()s itself goes on as its new instance (Robolectric's controller gives it). */
    private Activity recreated(Activity activity) throws Exception {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        if (controller == null || controller.get() == activity) return activity;
        System.out.println("=== " + activity.getClass().getName() + " recreated");
        controllers.put(controller.get(), controller);
        settle(1000L * Long.parseLong(System.getProperty("start.wait", "3")));
        return controller.get();
    }

    /** The files the open book's Resource folder gains or loses (printed as +NAME, -NAME). */
    private void files() {
        String[] names = jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath() == null ? null
                : new File(jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath(), jalsanor.hamastars.ebook.Loader.Config.ResourceDirectoryPath).list();
        java.util.Set<String> now = new java.util.TreeSet<>(names == null ? java.util.List.of() : java.util.Arrays.asList(names));
        StringBuilder change = new StringBuilder();
        if (bookFiles != null) {
            for (String n : now) if (!bookFiles.contains(n)) change.append(" +").append(n);
            for (String n : bookFiles) if (!now.contains(n)) change.append(" -").append(n);
        }
        if (change.length() > 0) System.out.println("book files:" + change + " (" + now.size() + " in Resource)");
        bookFiles = now;
    }

    /** The app's own screen an intent starts (named, or found by the app's intent filters), or null. */
    private static String screen(Activity activity, Intent started) {
        if (started.getComponent() != null) return started.getComponent().getPackageName().equals(activity.getPackageName()) ? started.getComponent().getClassName() : null;
        android.content.pm.ResolveInfo app = activity.getPackageManager().resolveActivity(started, 0);
        return app != null && app.activityInfo.packageName.equals(activity.getPackageName()) ? app.activityInfo.name : null;
    }

    /**
     * The device's camera app, asked for a photo or a video: its screen covers the app, it shoots the
     * first picture or video of start.media, writes it where the app asked (EXTRA_OUTPUT) or keeps it
     * in DCIM/Camera and the media store, and answers with its Uri.
     */
    private boolean camera(Activity activity, Intent started, android.app.Instrumentation lifecycle) throws Exception {
        boolean video = android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(started.getAction());
        if (!video && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) return false;
        shadowOf(activity).getNextStartedActivity();
        File shot = Media.FILES.stream().filter(f -> Media.kind(f).equals(video ? "video" : "images")).findFirst().orElse(null);
        System.out.println("camera: " + started.getAction() + (shot == null ? ", nothing to shoot (start.media)" : " shoots " + shot));
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnStop(activity);
        Uri out = started.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (shot != null && out != null) {
            try (java.io.OutputStream o = activity.getContentResolver().openOutputStream(out)) {
                Files.copy(shot.toPath(), o);
            }
        } else if (shot != null) {
            File kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + shot.getName());
            kept.getParentFile().mkdirs();
            Files.copy(shot.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Media.FILES.add(kept);
            out = Uri.parse("content://media/external/" + Media.kind(kept) + "/media/" + Media.FILES.size());
        }
        lifecycle.callActivityOnRestart(activity);
        lifecycle.callActivityOnStart(activity);
        shadowOf(activity).receiveResult(started, shot == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shot == null ? null : new Intent().setData(out));
        lifecycle.callActivityOnResume(activity);
        settle(2000);
        return true;
    }

    /** The device's media store (MediaStore's provider): the pictures and videos of -Dstart.media=FILE,FILE and the camera's. */
    public static class Media extends android.content.ContentProvider {
        static final java.util.List<File> FILES = new java.util.ArrayList<>();

        static String kind(File f) {
            return f.getName().matches("(?i).*\\.(mp4|3gp|webm|mkv)") ? "video" : "images";
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_id", "_data", "_display_name"});
            for (int i = 0; i < FILES.size(); i++) // a kind's list (…/images/media) or one item (…/video/media/N)
                if (uri.getLastPathSegment().equals(String.valueOf(i + 1)) || uri.getLastPathSegment().equals("media") && uri.getPathSegments().contains(kind(FILES.get(i))))
                    rows.addRow(new Object[] {i + 1, FILES.get(i).getAbsolutePath(), FILES.get(i).getName()});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** A screen that closes takes its windows with it: the dialogs it still shows. */
    private static void closeDialogs(Activity closed) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == closed) d.hide();
        }
    }

    /** Writes the view, as it is drawn, to target/start-NAME.png. */
    private static void picture(View root, String name) throws Exception {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }

    /** The VR viewer draws through jME, not views: its scene, objects and variables. */
    private void printVr() {
        System.out.println("vr: " + GlobalData.currentGameState + ", scene " + GlobalData.currentScenes.scenesObj.getIdentifier()
                + ", storyboard " + GlobalData.currentScenes.getCurrentStoryboardID());
        if (GlobalData.objectList != null) for (jalsanor.hamastars.magicvr.Object.ModelNode n : new java.util.ArrayList<>(GlobalData.objectList))
            System.out.println("vr object: " + n.getIdentifier() + " \"" + n.getName() + "\"" + (n.getIsVisible() ? " visible" : " hidden"));
        if (GlobalData.variableObjList != null) for (jalsanor.hamastars.magicvr.Variable.VariableObject v : new java.util.ArrayList<>(GlobalData.variableObjList))
            System.out.println("vr variable: " + v.getVariableID() + " " + v.getName() + " = " + v.getValue());
    }

    /**
     * The device's microphone and media player: -Dstart.mic=WAV is what the microphone hears (16 kHz
     * 16-bit mono PCM after a 44-byte header, then silence); the media player opens files that exist
     * and throws IOException for others, as on a device.
     */
    private static void devices() throws Exception {
        for (String file : System.getProperty("start.media", "").split(",")) if (!file.isEmpty()) Media.FILES.add(new File(file).getAbsoluteFile());
        Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
        if (System.getProperty("start.mic") != null) {
            byte[] wav = Files.readAllBytes(new File(System.getProperty("start.mic")).toPath());
            java.io.ByteArrayInputStream heard = new java.io.ByteArrayInputStream(wav, 44, wav.length - 44);
            org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                    return Math.max(0, heard.read(b, off, len));
                }
            });
        }
        java.lang.reflect.Field path = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
        path.setAccessible(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String file;
            try {
                file = (String) path.get(source);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (new File(file).isFile()) return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0);
            return StartApp.<RuntimeException>sneaky(new java.io.IOException("No such file: " + file));
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> org.robolectric.shadows.ShadowMediaPlayer.MediaInfo sneaky(Throwable t) throws E {
        throw (E) t;
    }

    /**
     * -Dstart.login=ACCOUNT:PASSWORD: the user taps the launcher's 登入 and signs in on the bookstore's
     * login form, which posts the account and alerts the app the login data (role, class) and the
     * token; Robolectric's web view runs no JavaScript, so TeachingCloudTest.signIn does the page's part.
     */
    private void login(Activity launcher) throws Exception {
        String[] user = System.getProperty("start.login").split(":", 2);
        clickable(launcher.getWindow().getDecorView(), "登入").performClick();
        try {
            jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudTest.signIn((wellero.app.activity.MainActivity) launcher, user[0], user[1]);
        } catch (org.json.JSONException e) { // the server's error: the form shows it and alerts nothing
        }
        System.out.println("login: " + user[0] + (GlobalSetting.isLogIn ? " signed in as " + GlobalSetting.teachingCloudLoginType
                + " of class " + GlobalSetting.teachingCloudClassID : " refused"));
    }

    private void handOverBook(Activity launcher, Intent intent) {
        String path = new File(System.getProperty("start.book")).getAbsolutePath();
        new OpenBookOperation().startBook(launcher, path, -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("startBook: " + toastText());
        SellingBookData book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, new File(path).getName());
        jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(path);
        GlobalData.projectPath = path;
        // startBook's own test: an .xml file named Subtitle.* in the folder
        if (!intent.hasExtra("hasSubtitle")) intent.putExtra("hasSubtitle", new File(path).list((dir, name) -> name.contains("Subtitle.") && name.endsWith(".xml")).length > 0);
        intent.putExtra("bookID", book.getBookID());
    }

    /**
     * The bookcase behind its trial check (as its ini() goes on after it: category, list, bar,
     * books), then the launcher page's first download link tapped (start.shelf=download) or book
     * files opened with the bookcase by another app, one after another (start.shelf=FILE,FILE...);
     * with no other screen asked for, start.click's taps and drags go to the shelf (its order is
     * printed after each); prints the shelf (with start.reopen, of the bookcase opened again). The
     * screen asked for then opens its last book, handed over as with start.book.
     */
    private void shelf(Activity launcher) throws Exception {
        FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).get();
        BookcaseBooksTest.buildBookcase(bookcase, BookcaseBooksTest.categoryFolder(bookcase));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // the device's free space
        String what = System.getProperty("start.shelf");
        if (what.equals("download")) {
            WebView web = find(launcher.getWindow().getDecorView(), WebView.class);
            String page = new String(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("data-alert=\"([^\"]*)\"").matcher(page);
            boolean found = m.find();
            System.out.println(found ? "download link tapped" : "no download link on " + shadowOf(web).getLastLoadedUrl());
            if (found) shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), m.group(1).replace("&amp;", "&"), new android.webkit.JsResult(r -> { }));
        } else for (String file : what.isEmpty() ? new String[0] : what.split(",")) {
            ImportingBookOperation.determineAppOpeningReason(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile())), bookcase);
            // the user opens the next file once the bookcase has taken this one in
            for (int i = 0; i < 100 && !jalsanor.hamastars.ebook.Web.DownloadQueue.downloadURLQueue.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        long until = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.wait", "3"));
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < until);
        // the shelf is the screen (no other asked for): the user's taps and drags go to it
        for (String label : System.getProperty("start.activity") == null ? System.getProperty("start.click", "").split(",") : new String[0]) {
            if (label.isEmpty()) continue;
            layOut(bookcase, launcher);
            View root = bookcase.getWindow().getDecorView(), target = label.contains(">") ? null : clickable(root, label);
            if (label.contains(">")) drag(root, label);
            else System.out.println("click: " + label + (target == null ? " (not shown)" : ""));
            if (target != null) target.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("shelf order: " + BookcaseBooksTest.names(bookcase.XmlList));
        }
        if (Boolean.getBoolean("start.reopen")) { // the bookcase closed and opened again in the same process
            System.out.println("=== " + FliperBookCase.class.getName() + " opened again");
            bookcase = Robolectric.buildActivity(FliperBookCase.class).get();
            BookcaseBooksTest.buildBookcase(bookcase, BookcaseBooksTest.categoryFolder(bookcase));
        }
        for (jalsanor.hamastars.ebook.BookCache.BookXmlData book : bookcase.XmlList) {
            SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.FilePath);
            System.out.println("shelf: \"" + book.BookName + "\" " + book.FilePath + (row == null ? " (no row)" : " row " + row.getBookID() + " \"" + row.getBookName() + "\""));
            // the screen asked for (start.activity) opens the last book of the shelf
            if (System.getProperty("start.book") == null) System.setProperty("start.book", book.FilePath);
        }
        layOut(bookcase, launcher);
        System.out.println("=== " + FliperBookCase.class.getName() + " (behind its trial check)");
        print(bookcase.getWindow().getDecorView(), "");
        picture(bookcase.getWindow().getDecorView(), "FliperBookCase");
    }

    /** The bookcase's screen, laid out at the launcher's size. */
    private static void layOut(Activity bookcase, Activity launcher) {
        View root = bookcase.getWindow().getDecorView(), screen = launcher.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.getWidth(), screen.getHeight());
    }

    /**
     * "TEXT>TEXT": the user's finger goes down on the shown view with the first text, stays past the
     * long-press timeout, moves onto the view with the second text and lifts; MotionEvents dispatched
     * to the screen, as a finger's (the bookcase moves a book on its shelf so).
     */
    private void drag(View front, String label) throws Exception {
        View from = clickable(front, label.split(">", 2)[0]), to = clickable(front, label.split(">", 2)[1]);
        System.out.println("drag: " + label + (from == null || to == null ? " (not shown)" : ""));
        if (from == null || to == null) return;
        int[] a = BookcaseBooksTest.centre(from), b = BookcaseBooksTest.centre(to);
        long down = android.os.SystemClock.uptimeMillis();
        front.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 11; i++) { // ten moves onto the second view, then the finger lifts there
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            float t = Math.min(i, 10) / 10f;
            front.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i > 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, 0));
        }
        settle(2000);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * With start.template, the bookcase refuses at its trial check; the run begins behind it: the
     * part of the bookcase's ini() after the check (its IsGoEzB_BookCase extra read as ini reads
     * it), then the bookcase's own createBook with that template, and the screen it starts.
     */
    private Activity createBook(Intent intent, String template) throws Exception {
        jalsanor.hamastars.ebook.bookcaseView.FliperBookCase bookcase = jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.startBehindTheTrialCheck();
        jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.IsGoEzB_BookCase = intent.getBooleanExtra("IsGoEzB_BookCase",
                jalsanor.hamastars.ebook.Loader.Config.IsGoEzB_BookCase);
        jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.buildBookcase(bookcase,
                jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest.categoryFolder(bookcase));
        bookcase.createBook(template);
        Intent next = shadowOf(bookcase).getNextStartedActivity();
        System.out.println("createBook: " + jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath() + " started " + next.getComponent());
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Create, the permission dialog answered by the user granting, start, resume. */
    private Activity open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Activity activity = controller.create().get();
        controllers.put(activity, controller);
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

    /** The front-most visible view at this screen point that takes a click. */
    private View at(View view, int x, int y) {
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        if (view.getVisibility() != View.VISIBLE || x < p[0] || y < p[1] || x >= p[0] + view.getWidth() || y >= p[1] + view.getHeight()) return null;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = at(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) return found;
        }
        return view.hasOnClickListeners() ? view : null;
    }

    /**
     * The word the app gives a toolbar button (TextImageButton's text); Config.ButtonWithText is
     * off, so the button shows only its picture and drops the word.
     */
    @Implements(jalsanor.hamastars.ebook.view.TextImageButton.class)
    public static class ButtonWords extends org.robolectric.shadows.ShadowViewGroup {
        static final java.util.Map<View, String> WORDS = new java.util.WeakHashMap<>();
        @RealObject private jalsanor.hamastars.ebook.view.TextImageButton button;

        @Implementation
        protected void __constructor__(android.content.Context context, float textSize, View.OnClickListener click, String text) {
            WORDS.put(button, text);
            Shadow.invokeConstructor(jalsanor.hamastars.ebook.view.TextImageButton.class, button, ClassParameter.from(android.content.Context.class, context),
                    ClassParameter.from(float.class, textSize), ClassParameter.from(View.OnClickListener.class, click), ClassParameter.from(String.class, text));
        }
    }

    /** The device's sound recorder: its output file holds what the microphone heard (-Dstart.mic as given; none, empty). */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(Path.of(getOutputPath()), System.getProperty("start.mic") == null ? new byte[0] : Files.readAllBytes(Path.of(System.getProperty("start.mic"))));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The visible view showing this text or toolbar button with this word, or its nearest ancestor that takes a click. */
    private View clickable(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (label.equals(word(view)) && view.hasOnClickListeners()) return view;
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

    /** The word a view without text shows: a tool bar button's word, a book cover's book name (its tag). */
    private static String word(View view) {
        return view.getTag() instanceof jalsanor.hamastars.ebook.BookCache.BookXmlData && view.hasOnClickListeners()
                ? ((jalsanor.hamastars.ebook.BookCache.BookXmlData) view.getTag()).BookName : ButtonWords.WORDS.get(view);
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

    /** The main looper runs its work as it comes, for this long (real time). */
    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast's text, also of a toast that shows its own text view. */
    private static CharSequence toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : ShadowToast.getTextOfLatestToast();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            line.append(" #");
            try {
                // an id the code made (View.generateViewId, setId(n)) has no resource name
                line.append(view.getId() >>> 24 == 0 ? String.valueOf(view.getId()) : view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (word(view) != null) line.append(" (").append(word(view)).append(')');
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
