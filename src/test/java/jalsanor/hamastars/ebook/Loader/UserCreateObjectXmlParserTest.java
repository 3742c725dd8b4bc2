package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlSerializer;

/** The notes a reader saves (the XML of Controller.saveUserCreateObject) are read back by the parser. */
@RunWith(RobolectricTestRunner.class)
public class UserCreateObjectXmlParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedNotesAreReadBackPageByPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written with the same serializer calls as Controller.saveUserCreateObject: attributes
        // first, then the Points and StickyDraw.IntegerPathList children.
        XmlSerializer s = Xml.newSerializer();
        StringWriter w = new StringWriter();
        s.setOutput(w);
        s.startDocument("UTF-8", true);
        s.startTag("", "ProcedureSliceList");
        s.startTag("", "ProcedureSlice");
        s.attribute("", "page", "2");
        s.startTag("", "UserCreateObjectList");
        s.startTag("", "UserCreateObject");
        s.attribute("", "Type", "Sticky");
        s.attribute("", "StickyViewVisibility", "true");
        s.attribute("", "Text", "remember <this> & that");
        s.startTag("", "Points");
        point(s, 10, 20);
        point(s, 30, 40);
        s.endTag("", "Points");
        s.startTag("", "StickyDraw.IntegerPathList");
        s.startTag("", "IntegerPath");
        point(s, 1, 2);
        s.endTag("", "IntegerPath");
        s.endTag("", "StickyDraw.IntegerPathList");
        s.endTag("", "UserCreateObject");
        s.startTag("", "UserCreateObject");
        s.attribute("", "Type", "Line");
        s.endTag("", "UserCreateObject");
        s.endTag("", "UserCreateObjectList");
        s.endTag("", "ProcedureSlice");
        s.endTag("", "ProcedureSliceList");
        s.endDocument();
        File file = folder.newFile("userCreateObjectDictionary.xml");
        FileWriter fw = new FileWriter(file);
        fw.write(w.toString());
        fw.close();

        UserCreateObjectXmlParser handler = new UserCreateObjectXmlParser(context);
        SAXParserFactory.newInstance().newSAXParser().parse(file, handler);

        HashMap<String, List<HashMap<String, Object>>> table = handler.getHashTable();
        assertEquals(1, table.size());
        List<HashMap<String, Object>> page = table.get("2");
        assertEquals(2, page.size());
        HashMap<String, Object> sticky = page.get(0);
        assertEquals("Sticky", sticky.get("Type"));
        assertEquals(Boolean.TRUE, sticky.get("StickyViewVisibility"));
        assertEquals("remember <this> & that", sticky.get("Text"));
        assertArrayEquals(new int[]{10, 20, 30, 40}, (int[]) sticky.get("Points"));
        List<int[]> paths = (List<int[]>) sticky.get("StickyDraw.IntegerPathList");
        assertEquals(1, paths.size());
        assertArrayEquals(new int[]{1, 2}, paths.get(0));
        assertEquals("Line", page.get(1).get("Type"));
        assertTrue(handler.hasNote);
        assertFalse(handler.hasPatch);
    }

    private static void point(XmlSerializer s, int x, int y) throws Exception {
        s.startTag("", "Point");
        s.attribute("", "X", String.valueOf(x));
        s.attribute("", "Y", String.valueOf(y));
        s.endTag("", "Point");
    }
}
