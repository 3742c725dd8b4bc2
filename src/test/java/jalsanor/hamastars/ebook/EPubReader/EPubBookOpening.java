package jalsanor.hamastars.ebook.EPubReader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.EPubReader.Controller.JavascriptInterface;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Test helper: the app started as Android starts it, a small unzipped EPUB written into the
 * bookcase's folder, and EPubReader opened on it the way OpenBookOperation.startBook opens it
 * (book id and folder path), waiting until the first page is shown.
 */
final class EPubBookOpening {
    private EPubBookOpening() {
    }


    static JavascriptInterface jsInterface() {
        return (JavascriptInterface) shadowOf(EPubGlobalValue.currentTouchedContentLoader.currentContent).getJavascriptInterface("JSInterface");
    }

    static String lastScript() {
        return ShadowPageEngine.scripts.get(ShadowPageEngine.scripts.size() - 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows the text, as the user's tap on it would. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static EditText findEditText(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ActivityController<EPubReader> open(File book) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        int bookID = 100 + Math.abs(book.getName().hashCode() % 1000); // each test book its own row and search table
        BookOpening.addToBookcase(book, bookID);
        jalsanor.hamastars.ebook.Loader.Config.setTargetDirectoryPath(book.getAbsolutePath());
        Intent intent = new Intent(context, EPubReader.class);
        intent.putExtra("bookID", bookID);
        intent.putExtra("filePath", jalsanor.hamastars.ebook.Loader.Config.getTargetDirectoryPath() + "/");
        ActivityController<EPubReader> controller = Robolectric.buildActivity(EPubReader.class, intent).setup();
        waitFor(() -> EPubReader.progressCircleLayout.getVisibility() == View.GONE);
        return controller;
    }

    static File writeBook(String name, boolean fixedLayout) throws Exception {
        BookOpening.startApp();
        File book = new File(jalsanor.hamastars.ebook.Loader.Config.SDCardRoot + File.separator
                + jalsanor.hamastars.ebook.Loader.Config.RootDirectoryPath, name);
        String meta = fixedLayout ? "<meta name=\"viewport\" content=\"width=600, height=800\"/>" : "";
        write(book, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        write(book, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + name + "</dc:identifier><dc:title>Sample Book</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        write(book, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"ch2.xhtml\"/></navPoint></navMap></ncx>");
        write(book, "OEBPS/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title>" + meta + "</head>\n<body>\n<p>The river runs past the old mill.</p>\n</body></html>");
        write(book, "OEBPS/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Two</title>" + meta + "</head>\n<body>\n<p>Boats on the river carry grain.</p>\n<p>Nothing else here.</p>\n</body></html>");
        return book;
    }

    /**
     * Leaving the book. The page controllers measure a loaded page on threads of their own, polling
     * it for a few seconds; those end first (the reader still open, their posts answered), and then
     * the reader closes, so nothing of this book runs on into the next test.
     */
    static void close(ActivityController<EPubReader> reader) throws InterruptedException {
        // a page load answered on the main thread starts a new check, so it waits for three quiet rounds
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = pageChecksRunning() ? 0 : quiet + 1;
        }
        reader.pause().stop().destroy();
    }

    private static boolean pageChecksRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : t.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("jalsanor.hamastars.ebook.EPubReader.Controller.LoadedPageController")
                        || c.startsWith("jalsanor.hamastars.ebook.EPubReader.Controller.LoadingPageController")) return true;
            }
        }
        return false;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
