package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped settings and strings assets, read by the parsers that Config.setVersion/setStrings use. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAssetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringsAssetHoldsEveryKeyTheCodeReadsWithoutDefault() throws Exception {
        ConfigStringParser parser = new ConfigStringParser();
        try (InputStream in = context.getAssets().open("Config/strings.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
        }
        assertEquals("登入成功", parser.Dic.get("loginsuccess"));
        // the last entry is not overwritten by the closing tag of the document
        assertEquals("https://www.youtube.com/watch?v=", parser.Dic.get("youtubeUrl"));
        Set<String> missing = new HashSet<>();
        try (BufferedReader keys = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/stringsdic-keys.txt"), StandardCharsets.UTF_8))) {
            for (String key; (key = keys.readLine()) != null; ) {
                if (!key.isEmpty() && !parser.Dic.containsKey(key)) missing.add(key);
            }
        }
        assertTrue("missing " + missing, missing.isEmpty());
    }

    /** A strings file laid out one entry a line keeps each value whole, the last one too. */
    @Test
    public void stringsFileWithLineBreaksKeepsEveryValue() throws Exception {
        ConfigStringParser parser = new ConfigStringParser();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + "    <string name=\"bookstore\">Books &amp; more</string>\n"
                + "    <string name=\"yesMsg\">Yes</string>\n</resources>\n";
        SAXParserFactory.newInstance().newSAXParser().parse(
                new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
        assertEquals("Books & more", parser.Dic.get("bookstore"));
        assertEquals("Yes", parser.Dic.get("yesMsg"));
    }
}
