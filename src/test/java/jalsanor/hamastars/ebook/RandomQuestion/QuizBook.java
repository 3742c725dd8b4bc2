package jalsanor.hamastars.ebook.RandomQuestion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Test helper: the app started as Android starts it, a quiz-bank book (a book with its index and
 * QuestionBase.dat/.xml, the
 * second-language bank QuestionBase_en.xml and the menu's images) written into the bookcase's
 * folder, and RandomQuestionMain opened on it as startBook opens it when Config.randomQuestion is on.
 */
final class QuizBook {
    private QuizBook() {
    }

    static File write(String name) throws Exception {
        BookOpening.startApp();
        File book = BookOpening.newBook(name); // the book's own index, as the authoring tool writes it
        write(book, "QuestionBase.xml", bank("Road Rules", "Question "));
        write(book, "QuestionBase.dat", bank("Road Rules", "Question "));
        write(book, "QuestionBase_en.xml", bank("Road Rules EN", "English question "));
        String[] images = {"cover01", "cover01TH", "cover01ID", "cover01VI", "cover01EN", "cover02", "cover03",
                "vibtn", "thbtn", "idbtn", "twbtn", "enbtn", "layer2_01", "layer2_01TH", "layer2_01ID", "layer2_01VI",
                "layer2_01EN", "layer2_02", "layer2_03", "seperateline", "tableSeperateLine"};
        for (int i = 0; i < images.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(10 * i, 120, 200));
            File f = new File(book, Config.ResourceDirectoryPath + "/" + images[i] + ".dat");
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        return book;
    }

    /** As startBook hands the book over once its checks have passed: target directory, book row, extras. */
    static ActivityController<RandomQuestionMain> open(File book) {
        BookOpening.addToBookcase(book, 11);
        Config.setTargetDirectoryPath(book.getAbsolutePath());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RandomQuestionMain.class);
        intent.putExtra("hasSubtitle", false);
        intent.putExtra("bookID", 11);
        ActivityController<RandomQuestionMain> menu = Robolectric.buildActivity(RandomQuestionMain.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /** Three single-choice questions with numeric identifiers, choice A right. */
    private static String bank(String title, String question) {
        StringBuilder bank = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<QuestionBase Title=\"" + title + "\" Introduction=\"Practice\" SimExamNumber=\"3\"><SingleChoice Point=\"10\">");
        for (int q = 1; q <= 3; q++) {
            bank.append("<SingleChoiceQuestion Identifier=\"").append(q).append("\" Description=\"").append(question).append(q)
                    .append("\" Answer=\"").append(q).append("A\">");
            for (char c = 'A'; c <= 'C'; c++) {
                bank.append("<Choice Identifier=\"").append(q).append(c).append("\" Description=\"Choice ").append(c).append("\"/>");
            }
            bank.append("</SingleChoiceQuestion>");
        }
        return bank.append("</SingleChoice></QuestionBase>").toString();
    }

    static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
