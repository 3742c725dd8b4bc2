package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** FileOperation on a book folder the test writes, called the way the reader and bookcase call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookFolderFilesAreWrittenCopiedMovedAndDeleted() throws Exception {
        String book = tmp.newFolder("Books", "story").getAbsolutePath();

        // Controller keeps the current note id in a text file.
        FileOperation.writeStringToFile(book + "/currentNote.txt", "筆記-7");
        assertEquals("筆記-7", FileOperation.readDataFromFile(book + "/currentNote.txt"));

        // Controller.9 copies a picture to the title page; Unzipper moves the user objects.
        FileOperation.writeByteArrayToFile(book + "/Resource/p1.dat", new byte[] { 1, 2, 3 });
        FileOperation.copyFile(book + "/Resource/p1.dat", book + "/Resource/TitlePage.dat");
        FileOperation.writeStringToFile(book + "/modify/UserCreateObject/n.xml", "<a/>");
        FileOperation.moveFile(book + "/modify/UserCreateObject", book + "/UserCreateObject");
        FileOperation.delFolder(book + "/modify");
        assertTrue(new File(book, "UserCreateObject/n.xml").isFile());
        assertFalse(new File(book, "modify").exists());
        assertEquals(3 + 3 + 4 + "筆記-7".getBytes("UTF-8").length, FileOperation.getDirSize(new File(book)));
        assertEquals(new File(book, "UserCreateObject/n.xml").getAbsolutePath(),
                FileOperation.getFilePathByFileName(tmp.getRoot(), "n.xml"));

        // RandomQuestionBook: Bitmap2Bytes with a null format, written as background.png.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Bitmap wide = FileOperation.combineBitmaps(bitmap, bitmap, "HORIZENTAL", 4, 2);
        FileOperation.writeByteArrayToFile(book + "/background.png", FileOperation.Bitmap2Bytes(wide, null));
        byte[] png = FileOperation.getBytesFromFile(new File(book, "background.png"));
        Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(8, read.getWidth());
        assertEquals(Color.RED, read.getPixel(7, 1));

        FileOperation.delFolder(book);
        assertFalse(new File(book).exists());
        assertNull(FileOperation.readDataFromFile(book + "/currentNote.txt"));
    }
}
