package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.Web.HttpClient;

/** The replacement server, called the way the app's HttpClient, DownLoader and WebService call it. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private static final int PORT = 18181;
    private static final String HOST = "http://127.0.0.1:" + PORT + "/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        File data = tmp.newFolder("data");
        write(data, "users/amy.properties", "password=pw1\nname=Amy\nrole=teacher\nclassId=7\n");
        write(data, "users/bob.properties", "password=pw2\nname=Bob\nrole=student\nclassId=7\n");
        write(data, "news/1.properties", "title=Hello\nbody=World\ndate=2026-12-01\n");
        write(data, "books/story.apa", "PK-book-bytes-0123456789");
        write(data, "books/story.apa.properties", "id=42\nname=Story\n");
        StubServer.start(PORT, data);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static void write(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loginShowsNameAndNewsBadgeThenBookDownloads() throws Exception {
        HttpClient login = new HttpClient(HOST + "api/User/login");
        HashMap<String, String> form = new HashMap<>();
        form.put("id", "amy");
        form.put("password", "pw1");
        login.setPost(form);
        String token = new JSONObject(login.getResult()).getString("token");

        // WebPageView: the "token:" alert leads to api/User/current with the token.
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", token);
        JSONObject user = new JSONObject(new HttpClient(HOST + "api/User/current", header).getResult());
        assertEquals("amy", user.getString("id"));
        assertEquals("Amy", user.getString("name"));

        // MainActivity: GET shows the badge, POST marks the news read.
        assertEquals("true", new HttpClient(HOST + "api/News/new", header).getResult());
        HttpClient read = new HttpClient(HOST + "api/News/new", header);
        read.setPost();
        read.getResult();
        assertEquals("false", new HttpClient(HOST + "api/News/new", header).getResult());

        // Bookstore link: the alert's api URL gives the book URL, which DownLoader fetches by range.
        String page = new HttpClient(HOST + "phone.html?href=/").getResult();
        Matcher m = Pattern.compile("data-alert=\"ebookdownload:([^;\"]*);[^;\"]*;42\"").matcher(page);
        assertTrue(page, m.find());
        String bookUrl = new HttpClient(m.group(1)).getResult();
        assertEquals(HOST + "files/books/story.apa", bookUrl);
        HttpURLConnection conn = (HttpURLConnection) new URL(bookUrl).openConnection();
        conn.setRequestProperty("Range", "bytes=3-");
        assertEquals(206, conn.getResponseCode());
        assertTrue(conn.getHeaderField("Content-Disposition").contains("filename=story.apa;"));
        try (InputStream in = conn.getInputStream()) {
            assertEquals("book-bytes-0123456789", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String soap(String service, String method, String... params) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < params.length; i += 2) request.addProperty(params[i], params[i + 1]);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(HOST + service, 10000).call(method, envelope);
        return ((SoapPrimitive) envelope.getResponse()).toString();
    }

    @Test
    public void teacherQuestionReachesStudentAndAnswerComesBack() throws Exception {
        String qa = "webservice/qaservice.asmx";
        String examId = soap(qa, "UploadTeacherQuestion", "UID", "amy", "PWD", "pw1", "FileName", "book1.apa",
                "Pic", "no", "ClassID", "7", "QAType", "2", "ExamQuestionID", "-1");
        // the student's password arrives MD5-encoded, as CipherUtility.getEncodePassword sends it
        String bobPwd = Store.md5("pw2");
        assertEquals(examId + ";2;no", soap(qa, "GetQuestionImageQAType", "UID", "bob", "PWD", bobPwd, "FileName", "book1.apa", "ClassID", "7"));
        assertEquals("0", soap(qa, "CheckHasAnswer", "UID", "bob", "PWD", bobPwd, "FileName", "book1.apa", "ClassID", "7"));
        assertEquals("true", soap(qa, "UploadStudentAnswer", "UID", "bob", "PWD", bobPwd, "FileName", "book1.apa", "InputAnswer", "1,3"));
        assertEquals("1", soap(qa, "CheckHasAnswer", "UID", "bob", "PWD", bobPwd, "FileName", "book1.apa", "ClassID", "7"));
        assertEquals("<AnswerList><Answer UserID=\"bob\" UserName=\"Bob\" Answer=\"1,3\" QATypeID=\"2\" /></AnswerList>",
                soap(qa, "GetAnswerChoiceListByString", "UserIDList", "", "ClassID", "7", "FileName", "book1.apa"));
        // licence services refuse
        assertEquals("", soap("webservice/validationservice.asmx", "GetExpiryDate", "result", ""));
        assertEquals("false", soap("webservice/LibraryValidation.asmx", "Validation", "Device", "apa", "AppID", "x"));
    }

    @Test
    public void uploadedNoteIsListedAndDeleted() throws Exception {
        String md5 = Store.md5("pw2");
        byte[] note = ("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Note><UserData><LoginID>bob</LoginID><PassWord>"
                + md5 + "</PassWord><FileName>story</FileName></UserData></Note>").getBytes(StandardCharsets.UTF_8);
        // the body UpLoader.doUpload writes for a note
        byte[] head = ("--THIS_IS_BOUNDARY\r\nContent-Disposition: form-data; filename=\"android_x_bob_1.xml\"\r\n"
                + "Content-Type:multipart/form-data\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = "\r\n--THIS_IS_BOUNDARY--\r\n".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection up = (HttpURLConnection) new URL(HOST + "app/NoteUpload.aspx").openConnection();
        up.setDoOutput(true);
        up.setRequestProperty("Content-Type", "multipart/form-data; boundary=THIS_IS_BOUNDARY");
        try (java.io.OutputStream out = up.getOutputStream()) {
            out.write(head);
            out.write(note);
            out.write(tail);
        }
        assertEquals(200, up.getResponseCode());
        try (InputStream in = up.getInputStream()) {
            assertEquals("success", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // NotesAuthentication / NetNoteController ask for the list of "<book>.apa"
        String doc = "<Book><Account>bob</Account><PassWord>" + md5 + "</PassWord><Device>apa</Device><FileName>story.apa</FileName></Book>";
        String list = soap("webservice/NoteListService.asmx", "GetNoteList", "doc", doc);
        Matcher m = Pattern.compile("<Note path=\"([^\"]+)\".*bookNotesID=\"(\\d+)\"").matcher(list);
        assertTrue(list, m.find());
        try (InputStream in = new URL(m.group(1)).openStream()) {
            assertEquals(new String(note, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String user = "<UserData><LoginID>bob</LoginID><PassWord>" + md5 + "</PassWord><Device></Device></UserData>";
        assertEquals("true", soap("webservice/NoteUploadService.asmx", "DeleteNote_MobileByString", "doc", user, "bookNotesID", m.group(2)));
        assertEquals("<NoteList></NoteList>", soap("webservice/NoteListService.asmx", "GetNoteList", "doc", doc));
        assertEquals("false", soap("webservice/NoteListService.asmx", "GetNoteList", "doc", doc.replace(md5, "wrong")));
    }
}
