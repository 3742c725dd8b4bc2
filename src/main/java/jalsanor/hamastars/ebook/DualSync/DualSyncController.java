/*
 * Sends and receives note-sync drawing actions between two screens. sendOpenDualSync runs only
 * when this device is the screen-sync sender; it announces the session and turns on the global
 * isDualSyncEnabled flag, which both send methods check before doing anything. The send methods
 * turn an action into a UserCreateObject XML string, with geometry scaled to a fixed reference
 * page size. Each string goes into a MessagePackage tagged with a board key of book folder name,
 * current slice and 0. addSingleActionByString does the reverse: it stores the received XML in a
 * file and parses it into an attribute dictionary. It rescales the geometry to the local container
 * height and passes the result to DualSyncAction according to its SyncAction value.
 */
package jalsanor.hamastars.ebook.DualSync;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleUserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class DualSyncController {

    /**
     * Tag passed to every DebugMessage log call in this class.
     */
    private String TAG = "DualSyncController";
    /**
     * Passed to MessagePackageController when sending and to the XML parser when receiving.
     */
    private Context context = null;

    public DualSyncController(Context context){
        this.context = context;
    }

    public void sendOpenDualSync() {
        // On any other screenSynState nothing is sent and isDualSyncEnabled is left unchanged.
        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
            MessagePackage openDualSyncMessagePackage = new MessagePackage();
            openDualSyncMessagePackage.addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage.noteSyncMessageStartSyncNote, "");
            MessagePackageController.sendMessageToServer(context,openDualSyncMessagePackage);

            MessagePackage showDrawingBoardMessagePackage = new MessagePackage();
            showDrawingBoardMessagePackage.addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage.noteSyncMessageShowDrawingBoard, "");
            // The book code is the last path segment of the target directory; for example,
            // ".../books/ABC" gives "ABC".
            String currentCode = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf(File.separator)+1);
            // With that code and slice 5, the board key becomes "ABC;5;0"; both send methods build
            // the same key.
            showDrawingBoardMessagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard, currentCode + ";"+ Main.controller.CurrentSlice + ";0");
            MessagePackageController.sendMessageToServer(context,showDrawingBoardMessagePackage);
            // The flag is set only after both messages have been handed to
            // MessagePackageController.
            GlobalSetting.isDualSyncEnabled = true;
        }
    }

    public void sendCurrentActionWithDictionary(GlobalSetting.SyncAction syncAction ,HashMap<String, Object> anAttributeDictionary) {
        // Nothing is built or sent until sendOpenDualSync has enabled sync.
        if (!GlobalSetting.isDualSyncEnabled) {
            return;
        }
        String xmlString = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\"?>");
            sb.append("<UserCreateObject ");
            if (anAttributeDictionary != null) {
                sb.append("SyncAction=\"" + syncAction.toString() + "\" ");

                // Each ratio is local size divided by reference size, and a ratio stays 0f when
                // its size key is absent. The reference is 525x740 in the two double-page modes
                // and 1024x768 otherwise. For example, a local width of 2048 in single-page mode
                // gives widthRatio 2.0.
                float widthRatio = 0f, heightRatio = 0f;
                // The ratios are computed in a separate first pass because HashMap iteration order
                // is unspecified. The bounds keys can come before the size keys, so every ratio
                // must be known before any attribute is written.
                Iterator iterator = anAttributeDictionary.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    Object value = anAttributeDictionary.get(key);
                    if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
                        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                            widthRatio = Float.parseFloat(value.toString()) / 525;
                        } else{
                            widthRatio = Float.parseFloat(value.toString()) / 1024;
                        }
                    } else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
                        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                            heightRatio = Float.parseFloat(value.toString()) / 740;
                        } else{
                            heightRatio = Float.parseFloat(value.toString()) / 768;
                        }
                    }
                }
                // The second pass writes the attributes. Points and StickyDraw.IntegerPathList
                // become child elements further down, and State and Save are not sent at all.
                for (String key : anAttributeDictionary.keySet()) {
                    if (key.equals("Points") || key.equals("StickyDraw.IntegerPathList") || key.equals("State") || key.equals("Save")) {
                        continue;
                    }
                    Object value = anAttributeDictionary.get(key);
                    // The sent target size is always the reference size, for example 1024 and 768
                    // in single-page mode, so the receiver can scale from it.
                    if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
                        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                            value = 525;
                        } else{
                            value = 1024;
                        }
                    } else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
                        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
                            value = 740;
                        } else{
                            value = 768;
                        }
                    } else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")
                            || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")) {
                        // Bounds are divided by the ratio and truncated to int; for example, X 300
                        // with widthRatio 2.0 is sent as 150.
                        value = (int) (Float.parseFloat(value.toString()) / widthRatio);
                    } else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")
                            || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")) {
                        value = (int) (Float.parseFloat(value.toString()) / heightRatio);
                    }
                    // Each value is written as key="value" using its toString form.
                    sb.append(key + "=\"" + value.toString() + "\" ");
                }
                sb.append(">");
                // The third pass adds the child elements after the opening tag has been closed.
                // Points is a flat x,y int array, and length/2 drops any odd trailing element.
                // With both ratios at 2.0, [200,100,400,300] becomes Point X="100.0" Y="50.0" and
                // Point X="200.0" Y="150.0", written as floats.
                for (String key : anAttributeDictionary.keySet()) {
                    Object value = anAttributeDictionary.get(key);
                    if(key.equals("Points")) {
                        int[] points =  (int[]) value;
                        sb.append("<Points>");
                        for (int i = 0 ; i < points.length / 2; i++) {
                            float x = points[i * 2] / widthRatio;
                            float y = points[i*2+1] / heightRatio;
                            sb.append("<Point X=\"" + String.valueOf(x) + "\"");
                            sb.append(" Y=\"" + String.valueOf(y) + "\" />");
                        }
                        sb.append("</Points>");
                    } else if(key.equals("StickyDraw.IntegerPathList")) {
                        // Each int[] in the list becomes one IntegerPath element, scaled and
                        // paired the same way as Points.
                        List<int[]> list = (List<int[]>) value;
                        sb.append("<StickyDraw.IntegerPathList>");
                        for (int l = 0; l < list.size(); l++) {
                            sb.append("<IntegerPath>");
                            int[] points = list.get(l);
                            for(int i = 0 ; i < points.length / 2; i++) {
                                float x = points[i * 2] / widthRatio;
                                float y = points[i*2+1] / heightRatio;
                                sb.append("<Point X=\"" + String.valueOf(x) + "\"");
                                sb.append(" Y=\"" + String.valueOf(y) + "\" />");
                            }
                            sb.append("</IntegerPath>");
                        }
                        sb.append("</StickyDraw.IntegerPathList>");
                    }
                }
            } else {
                // A null dictionary gives an empty UserCreateObject element with no SyncAction
                // attribute.
                sb.append(">");
            }
            sb.append("</UserCreateObject>");
            xmlString = sb.toString();
        } catch (Exception e) {
            // xmlString is assigned only after the whole string is built, so after an exception it
            // stays "" and the message below is still sent with empty drawing data.
            DebugMessage.errorLog(TAG, "sendCurrentAction", "Exception: " + e.toString());
        }

        // The envelope holds the draw note-sync message, the board key, the XML, and the fixed
        // drawing-data identifier "123".
        MessagePackage messagePackage = new MessagePackage();
        messagePackage.addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw, "");
        String currentCode = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf(File.separator)+1);
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard, currentCode + ";"+ Main.controller.CurrentSlice + ";0");
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData, xmlString);
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier, "123");
        MessagePackageController.sendMessageToServer(context, messagePackage);
    }

    /**
     * Sends one SyncContent attribute instead of a dictionary. On the receiving side, an erase
     * action reads SyncContent as the comma-separated identifier list for DualSyncAction.erase.
     */
    public void sendCurrentActionWithString(GlobalSetting.SyncAction syncAction ,String syncContent) {
        if (!GlobalSetting.isDualSyncEnabled) {
            return;
        }
        String xmlString = "";
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\"?>");
            sb.append("<UserCreateObject ");
            if (syncContent != null) {
                sb.append("SyncAction=\"" + syncAction.toString() + "\" ");
                // syncContent is inserted into the attribute as is.
                sb.append("SyncContent=\"" + syncContent + "\" ");
                sb.append(">");
            } else {
                sb.append(">");
            }
            sb.append("</UserCreateObject>");
            xmlString = sb.toString();
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "sendCurrentActionWithString", "Exception: " + e.toString());
        }

        // Same envelope as sendCurrentActionWithDictionary, so the receiver handles both kinds
        // through addSingleActionByString.
        MessagePackage messagePackage = new MessagePackage();
        messagePackage.addMessageDataTypeNoteSyncMessage(GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw, "");
        String currentCode = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf(File.separator)+1);
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingBoard, currentCode + ";"+ Main.controller.CurrentSlice + ";0");
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData, xmlString);
        messagePackage.addMessageDataType(GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingDataIdentifier, "123");
        MessagePackageController.sendMessageToServer(context, messagePackage);
    }

    public void addSingleActionByString(String xml) {
        // Every call overwrites the same screenSyncSingleNote.xml in the target directory,
        // deleting the previous copy first.
        File file = new File(Config.getTargetDirectoryPath() + "/screenSyncSingleNote.xml");
        file.delete();
        File newFile = file;
        // getBytes uses the platform default charset.
        byte[] bytes = xml.getBytes();
        String syncAction = "";
        HashMap<String,Object> anAttributeDictionary = null;

        // A write failure is only logged; parsing below then reads whatever file is at that path.
        try {
            FileOutputStream fos = new FileOutputStream(newFile.getAbsolutePath());

            fos.write(bytes);
            fos.close();
        } catch (FileNotFoundException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "FileNotFoundException: " + e.toString());
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "IOException: " + e.toString());
        }
        try {
            SingleUserCreateObjectXmlParser oparser = new SingleUserCreateObjectXmlParser(context);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(oparser);
            reader.setErrorHandler(oparser);
            reader.setDTDHandler(oparser);
            // Any external entity or DTD resolves to empty input, so nothing outside the file is
            // fetched during parsing.
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Parses the file just written, addressed by its file URI.
            reader.parse(new InputSource(newFile.toURI().toString()));
            anAttributeDictionary = oparser.getObjectDictionary();
            DebugMessage.informationLog(TAG, "addSingleActionByString", anAttributeDictionary.toString());
            if (anAttributeDictionary != null) {
                // Without a SyncAction key nothing is applied.
                if (!anAttributeDictionary.containsKey("SyncAction")) {
                    return;
                }
                // Rescaling happens only when all six geometry keys are present; otherwise the
                // values pass through unchanged.
                if (anAttributeDictionary.containsKey("InitialTargetSize.Width")
                        && anAttributeDictionary.containsKey("InitialTargetSize.Height")
                        && anAttributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X")
                        && anAttributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y")
                        && anAttributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width")
                        && anAttributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height")) {
                    int initialTargetSizeWidth = Integer.parseInt(anAttributeDictionary.get("InitialTargetSize.Width").toString());
                    int initialTargetSizeHeight = Integer.parseInt(anAttributeDictionary.get("InitialTargetSize.Height").toString());
                    double boundsLocationX = Double.parseDouble(anAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
                    double boundsLocationY = Double.parseDouble(anAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
                    double boundsSizeWidth = Double.parseDouble(anAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
                    double boundsSizeHeight = Double.parseDouble(anAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
                    // A single height-based rate scales both axes, which keeps the aspect ratio.
                    // For example, a container height of 1536 against a sent height of 768 gives
                    // 2.0, so width 1024 becomes 2048 and X 150 becomes 300.0. Sizes are stored
                    // back as rounded ints and bounds as doubles.
                    float mutiRate = Main.controller.motherBoardContainer.getContainHeight() / (float) initialTargetSizeHeight;

                    anAttributeDictionary.remove("InitialTargetSize.Width");
                    anAttributeDictionary.put("InitialTargetSize.Width", Math.round(initialTargetSizeWidth * mutiRate));
                    anAttributeDictionary.remove("InitialTargetSize.Height");
                    anAttributeDictionary.put("InitialTargetSize.Height", Math.round(initialTargetSizeHeight * mutiRate));

                    anAttributeDictionary.remove("BoundaryPoint.Bounds.Location.X");
                    anAttributeDictionary.put("BoundaryPoint.Bounds.Location.X", boundsLocationX * mutiRate);
                    anAttributeDictionary.remove("BoundaryPoint.Bounds.Location.Y");
                    anAttributeDictionary.put("BoundaryPoint.Bounds.Location.Y", boundsLocationY * mutiRate);
                    anAttributeDictionary.remove("BoundaryPoint.Bounds.Size.Width");
                    anAttributeDictionary.put("BoundaryPoint.Bounds.Size.Width", boundsSizeWidth * mutiRate);
                    anAttributeDictionary.remove("BoundaryPoint.Bounds.Size.Height");
                    anAttributeDictionary.put("BoundaryPoint.Bounds.Size.Height", boundsSizeHeight * mutiRate);
                    if (anAttributeDictionary.containsKey("Points")) {
                        // Points is scaled in place in the same array, and each value is truncated
                        // to int.
                        int[] points = (int[]) anAttributeDictionary.get("Points");
                        for(int i = 0; i < points.length; i++) {
                            points[i] = (int)(points[i] * mutiRate);
                        }
                    }
                    if (anAttributeDictionary.containsKey("StickyDraw.IntegerPathList")) {
                        // The list must be an ArrayList. It is replaced by a new list of new
                        // arrays rather than changed in place.
                        ArrayList<int[]> integerPathList = (ArrayList<int[]>) anAttributeDictionary.get("StickyDraw.IntegerPathList");
                        ArrayList<int[]> newIntegerPathList = new ArrayList<int[]>();
                        for(int[] points : integerPathList) {
                            int[] newPoints = new int[points.length];
                            for(int i = 0; i < points.length; i++) {
                                newPoints[i] = (int)(points[i] * mutiRate);
                            }
                            newIntegerPathList.add(newPoints);
                        }
                        anAttributeDictionary.remove("StickyDraw.IntegerPathList");
                        anAttributeDictionary.put("StickyDraw.IntegerPathList", newIntegerPathList);
                    }

                }
                // SyncAction is taken out so that the dictionary passed on holds only object
                // attributes.
                syncAction = anAttributeDictionary.get("SyncAction").toString();
                anAttributeDictionary.remove("SyncAction");
            }
        } catch (ParserConfigurationException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "ParserConfigurationException: " + e.toString());
        } catch (SAXException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "SAXException: " + e.toString());
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "IOException: " + e.toString());
        } catch (NumberFormatException e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "NumberFormatException: " + e.toString());
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "addSingleActionByString", "Exception: " + e.toString());
        }

        // Dispatches by the action's string name; an unknown or empty name does nothing. For
        // erase, the dictionary must hold SyncContent.
        if (syncAction.equals(GlobalSetting.SyncAction.draw.toString())) {
            DualSyncAction.draw(context, anAttributeDictionary);
        } else if (syncAction.equals(GlobalSetting.SyncAction.erase.toString())) {
            DualSyncAction.erase(context, anAttributeDictionary.get("SyncContent").toString());
        } else if (syncAction.equals(GlobalSetting.SyncAction.stickyDraw.toString())) {
            DualSyncAction.stickyDraw(context, anAttributeDictionary);
        }
    }
}
