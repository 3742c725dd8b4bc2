/*
 * Fetches a user's meeting room list from a web service on a background thread, saves the raw
 * reply as roomList.xml under external storage, parses that file with DynamicConferenceListParser
 * and hands the result to a caller-supplied Handler. The endpoint and method come from Config by
 * default. The two setters can replace them, but they must be called before getMeetingsOnLogin
 * starts the worker, which reads the fields as it runs.
 */
package jalsanor.hamastars.ebook.synchronism.WebService;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.DynamicConferenceListParser;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class GetConferenceData {
    private static final String TAG = "GetConferenceData";
    /**
     * The service path is appended directly to Config.HOST_URL with no separator added.
     */
    private String url = Config.HOST_URL + "WebService/GetConferenceData.asmx";
    private String methodName = "GetMeetingsOnLoginByString";

    /**
     * Used for the tablet check, passed on to the handler inside the result map, and used for the
     * waiting-message call.
     */
    private Context context = null;


    public GetConferenceData(Context context) {
        super();
        this.context = context;
    }

    /**
     * Override default url;
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Override default method name.
     *
     * @param methodName
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * Returns at once and does all network, file and parsing work on a new thread. The handler
     * gets a message only when the reply is neither empty nor "Error" and saving and parsing
     * succeed.
     */
    public void getMeetingsOnLogin(final String uid, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userData, report, device;

                device = Config.isTablet(context) ? "AndroidPad" : "AndroidPhone";

                // uid is inserted as-is, e.g. uid 42 on a phone gives
                // <UserData><UserID>42</UserID><Device>AndroidPhone</Device></UserData>.
                userData = "<UserData><UserID>" + uid + "</UserID>"
                        + "<Device>" + device + "</Device></UserData>";
                WebService webService = new WebService(url, methodName);
                report = webService.getWebServiceReportString("docString", userData);

                // An empty reply or the literal "Error" skips saving and parsing, and no message
                // is sent to the handler.
                if (!report.equals("") && !report.equals("Error")) {
                    try {
                        File root = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);

                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        File destination = new File(Config.SDCardRoot + File.separator
                                + Config.ModifyRootDirectoryPath + File.separator + "roomList.xml");
                        // The old roomList.xml is removed so that a previous reply is not left in
                        // place before the new one is written.
                        if (destination.exists()) {
                            destination.delete();
                        }
                        FileOperation.writeStringToFile(destination.getAbsolutePath(), report);

                        // Parse the saved room list.
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parser = factory.newSAXParser();
                        DynamicConferenceListParser modifyXMLParser = new DynamicConferenceListParser();

                        // Parses the saved file rather than the reply string, so the parse depends
                        // on the write above succeeding.
                        parser.parse(destination, modifyXMLParser);

                        ArrayList<HashMap<String, String>> roomList = modifyXMLParser.getRoomList();


                        // The handler receives a map with keys "context" and "roomList", and it
                        // must cast each value back to its type.
                        HashMap<String, Object> roomListHm = new HashMap<String, Object>();
                        roomListHm.put("context", context);
                        roomListHm.put("roomList", roomList);

                        Message message = new Message();
                        message.obj = roomListHm;
                        // sendMessage delivers on the Handler's own looper thread, so the
                        // handler's work does not run on this worker thread.
                        handler.sendMessage(message);

                    } catch (ParserConfigurationException e) {
                        DebugMessage.errorLog(TAG, "getMeetingsOnLogin", "ParserConfigurationException: "+e.toString());
                    } catch (SAXException e) {
                        DebugMessage.errorLog(TAG, "getMeetingsOnLogin", "SAXException: "+e.toString());
                    } catch (IOException e) {
                        DebugMessage.errorLog(TAG, "getMeetingsOnLogin", "IOException: "+e.toString());
                    }
                }
                // Runs on every path, including an error reply or a caught exception.
                Utility.showWaitingMessage(context, 0, "", true);
            }
        }).start();
    }
}
