package jalsanor.hamastars.ebook;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class Controller {
    public List<GeneralProcedureSlice> ProcedureSliceList;
    String DEV = "Controller";
    public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
    public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;
    public GlobalSetting.NoteSource noteSource;
    public List<File> unsavedExternalFileList;
    public List<File> shouldBeDeletedExternalFileList;
    public List<UserCreateObject> unsavedExternalUserCreateObjectList;
    public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;

    /**
     * Saves every slice's user-created objects to one XML file, applies pending resource
     * deletions, and clears all pending lists. Only IOException is caught, so the lists are
     * already cleared if writing the file fails.
     */
    public void saveUserCreateObject(final boolean showSuccessMsg) {
        Log.d(DEV, "saveUserCreateObject");
        try {
            HashMap<String, List<HashMap<String, Object>>> tmphashm = new HashMap<String, List<HashMap<String,Object>>>();

            // Loaded slices must save first so their dictionaries hold the current objects. A
            // slice that was never loaded keeps the dictionary it was read with.
            for (GeneralProcedureSlice k : ProcedureSliceList) {
                //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
                if (k.isLoaded) {
                    k.save();
                }

                if (k.getUserCreateObjectDictionaryArray() != null) {

                    // The slice index becomes the map key and then the "page" attribute. Slices
                    // with a null dictionary are left out of the file.
                    tmphashm.put("" + k.sliceIndex, k.getUserCreateObjectDictionaryArray());
                }
            }

            //刪除不使用的資源
            for (int i = 0; i < shouldBeDeletedUserCreateObjectList.size(); i++) {
                // This loop has to run before the external-file loop below.
                // deleteExternalSourceFile can add more files to shouldBeDeletedExternalFileList,
                // for board styles and embedded objects, and those files are only removed by the
                // next loop.
                deleteExternalSourceFile(shouldBeDeletedUserCreateObjectList.get(i));
            }

            //清除舊的外部資源複本
            for (int i = 0; i < shouldBeDeletedExternalFileList.size(); i++) {
                if (shouldBeDeletedExternalFileList.get(i).exists()) {
                    shouldBeDeletedExternalFileList.get(i).delete();
                }
            }
            //儲存後移除暫存資料
            unsavedExternalFileList.clear();
            shouldBeDeletedExternalFileList.clear();
            shouldBeDeletedUserCreateObjectList.clear();
            unsavedExternalUserCreateObjectList.clear();
            String fileNameStr;
            //判斷是否覆寫usercreateObjectDict
            if (Config.isSaveAlwaysOverwriteUserCreateXML) {
                // In overwrite mode the path is always the per-note dictionary under the
                // user-create directory, whatever the note source. The saved time in the database
                // is updated as well.
                fileNameStr = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName
                        + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                //更新db資料
                NoteData data = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
                // The saved time is 14 digits, year first down to seconds, so text order matches
                // time order.
                data.setSavedTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN).format(new Date()));
                NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, data);
                if (Config.isTellaraCipher) {
                    // With the cipher enabled, this path replaces the one above.
                    fileNameStr = Config.lcde.mycp_data_dir + File.separator + Config.getTargetDirectoryPath() + "/userCreateObjectDictionary.xml";
                }
                // The hashtable that matches the file being written is replaced. Local saves set
                // localSaveHashtable and downloaded notes set downloadSaveHashtable.
                localSaveHashtable = tmphashm;
            } else {
                if (noteSource == GlobalSetting.NoteSource.local) {
                    fileNameStr = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName
                            + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                    localSaveHashtable = tmphashm;
                    //更新db資料
                    NoteData data = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
                    data.setSavedTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN).format(new Date()));
                    NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, data);
                } else {
                    // Downloaded notes write to a single file in the book directory and leave the
                    // database untouched.
                    fileNameStr = Config.getTargetDirectoryPath() + "/downloadSaveFile.xml";
                    downloadSaveHashtable = tmphashm;
                }
            }
            XmlSerializer serialzer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serialzer.setOutput(writer);
            serialzer.startDocument("UTF-8", true);
            serialzer.startTag("", "ProcedureSliceList");
            // HashMap iteration order is not defined, so ProcedureSlice elements can appear in any
            // page order. Readers have to go by the page attribute.
            Iterator it = tmphashm.keySet().iterator();
            while (it.hasNext()) {
                final String s = (String) it.next();
                final List<HashMap<String, Object>> lmap = (List<HashMap<String, Object>>) tmphashm.get(s);
                serialzer.startTag("", "ProcedureSlice");
                serialzer.attribute("", "page", s);
                Log.d("hashtable", s);
                serialzer.startTag("", "UserCreateObjectList");
                for (int i = 0, max = lmap.size(); i < max; i++) {
                    serialzer.startTag("", "UserCreateObject");
                    HashMap<String, Object> mapOfOneSlice = (HashMap<String, Object>) lmap.get(i);
                    if (mapOfOneSlice != null) {
                        //先設定基本的值
                        Iterator in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            // The serializer needs all attributes before the first child tag.
                            // Array values are therefore skipped here and written in the second
                            // pass. "State" and "Save" are never written.
                            if (!key.equals("Points") && !key.equals("StickyDraw.IntegerPathList") && !key.equals("State") && !key.equals("Save")) {
                                final Object value = mapOfOneSlice.get(key);
                                serialzer.attribute("", key, value.toString());
                                Log.d("hashtable", "\t" + key + " obj=" + value.toString() + " class=" + value.getClass());
                                if (key.equals("XFileName")) {
                                    // This records the name without its last extension against the
                                    // full name. For example, "3_a.dat" is stored under "3_a".
                                    GlobalSetting.resDictionary.put(value.toString().substring(0, value.toString().lastIndexOf(".")), value.toString());
                                }
                            }
                        }
                        //設定陣列的值
                        in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            final Object value = mapOfOneSlice.get(key);
                            if (key.equals("Points")) {
                                this.setPointsToSerializer(value, serialzer);
                                continue;
                            }
                            if (key.equals("StickyDraw.IntegerPathList")) {
                                this.setPathListToSerializer(value, serialzer);
                                continue;
                            }
                        }

                    }
                    // A null map still produces an empty UserCreateObject element, so element
                    // positions match list indexes.
                    serialzer.endTag("", "UserCreateObject");
                }
                serialzer.endTag("", "UserCreateObjectList");
                serialzer.endTag("", "ProcedureSlice");
            }
            serialzer.endTag("", "ProcedureSliceList");
            serialzer.endDocument();
            // The whole XML is built in memory first, so the file is only opened after
            // serialization has succeeded.
            final FileWriter fileWriter = new FileWriter(fileNameStr);
            fileWriter.write(writer.toString());
            fileWriter.close();
            if (showSuccessMsg) {
                this.saveSuccessMsg();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e(DEV, "saveUserCreateObject " + e2.toString());
        }
    }

    /**
     * Deletes or queues deletion of the resources behind one object, depending on its type.
     * Returns true only when the object was also found in and removed from the unsaved list.
     * Embedded objects always return false.
     */
    private boolean deleteExternalSourceFile(UserCreateObject userCreateObject) {
        if (userCreateObject instanceof PhotoObject) {
            // The photo file is kept when another live object refers to the same XFileName.
            boolean hasChecked = resourceHasUseChecked(userCreateObject);
            if(!hasChecked)
                ((PhotoObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof AudioMemoObject) {
            ((AudioMemoObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof VideoObjectV3) {
            ((VideoObjectV3) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof PictureScrollObjectBase) {
            PictureScrollObjectBase object = (PictureScrollObjectBase) userCreateObject;
            // Multi-image objects list their files under XFileNameList. Each file is resolved
            // through the loader and deleted right away if it exists.
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // Picture-scroll objects may also carry a single XFileName, which is deleted the same
            // way.
            if (object.getAttribute().containsKey("XFileName")) {
                String filename = object.getAttribute().get("XFileName").toString();
                String fullPath = Main.loader.getFilePath(filename);
                File f = new File(fullPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        }
        else if(userCreateObject instanceof RotationImageObject) {
            RotationImageObject object = (RotationImageObject) userCreateObject;
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof SlideshowObject) {
            SlideshowObject object = (SlideshowObject) userCreateObject;
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof PanoramaObject) {
                PanoramaObject object = (PanoramaObject) userCreateObject;
                ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
                if (fileNameDict != null) {
                    for (int i = 0; i < fileNameDict.size(); i++) {
                        String fileName = fileNameDict.get(i).get("XFileName").toString();
                        String fileFullPath = Main.loader.getFilePath(fileName);
                        File file = new File(fileFullPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof EditTextObject) {
            ((EditTextObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof DialogFrameObject) {
            // Dialog frames share files like photos do, so the same reference check applies.
            boolean hasChecked = resourceHasUseChecked(userCreateObject);
            if(!hasChecked)
            ((DialogFrameObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof InteractiveBoardStyleObject) {
            InteractiveBoardStyleObject object=(InteractiveBoardStyleObject)userCreateObject;
            // Board style files live in the book's resource directory.
            String bookPath = Config.getTargetDirectoryPath() + File.separator +
                    Config.ResourceDirectoryPath + File.separator;
            // Decrements the use count for this StyleID. The style file is queued for deletion
            // only once no object uses it, at zero or below. It is deleted later by the
            // external-file loop in saveUserCreateObject.
            InteractiveBoardStyle.getSelf().styleUsedNumber
                    .put(Integer.parseInt(object.getAttribute().get("StyleID").toString()),
                            InteractiveBoardStyle.getSelf().styleUsedNumber.get(Integer.parseInt(object.getAttribute().get("StyleID").toString())).intValue()-1);
            if(InteractiveBoardStyle.getSelf().styleUsedNumber.get(Integer.parseInt(object.getAttribute().get("StyleID").toString())).intValue() <= 0)
                shouldBeDeletedExternalFileList.add(new File(bookPath + object.getAttribute().get("FileName").toString()));
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        }
        else if(userCreateObject instanceof EmbeddedObject){
            EmbeddedObject object = (EmbeddedObject)userCreateObject;
            // Embedded files are only queued here, not deleted. They are removed when the pending
            // list is processed on save.
            String[] filenames = object.getFileNameList();
            for(int i=0;i<filenames.length;i++) {
                File shouldBeDeletedFile = new File(Config.getTargetDirectoryPath() + File.separator +
                        Config.ResourceDirectoryPath + File.separator + filenames[i]);
                Main.controller.shouldBeDeletedExternalFileList.add(shouldBeDeletedFile);
            }
        }
        return false;
    }

    //檢查檔名，若有重複則不刪除
    private boolean resourceHasUseChecked(UserCreateObject obj){
        for (GeneralProcedureSlice k : ProcedureSliceList) {
            //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
            if (k.isLoaded) {
                // This saves loaded slices as a side effect, so the dictionaries reflect unsaved
                // edits before they are compared.
                k.save();
            }

            if (k.getUserCreateObjectDictionaryArray() != null) {
                for (HashMap<String, Object> temp : k.getUserCreateObjectDictionaryArray()) {
                    if (temp.containsKey("XFileName")) {
                        if(!obj.getIdentifier().equals(temp.get("Identifier")))
                            if(temp.get("XFileName").equals(obj.getXFileName())) {
                            boolean hasChecked = false;
                            for (UserCreateObject i : Main.controller.shouldBeDeletedUserCreateObjectList) {
                                if (i.getIdentifier().equals(temp.get("Identifier")))
                                    hasChecked = true;
                            }
                            if (!hasChecked) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
    return false;
    }

    /**
     * Gives every file-backed object its own copy of its resource, named "<sliceIndex>_<random
     * UUID>.dat", for example "2_<uuid>.dat" for slice 2. The dictionary is pointed at the copy.
     */
    public void copyExternalUserCreateObject(){
        String target = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        for (GeneralProcedureSlice k : ProcedureSliceList) {
            if (k.getUserCreateObjectDictionaryArray() != null) {
                for (int i=0;i<k.getUserCreateObjectDictionaryArray().size();i++) {
                    HashMap<String, Object> temp = k.getUserCreateObjectDictionaryArray().get(i);
                    // put on a key that already exists is not a structural change, so updating the
                    // map while iterating its keys does not break the loop.
                    for (String key : temp.keySet()){
                        if(key.equals("XFileName")){//檔名不得為null
                            String original = temp.get(key).toString();
                            String newXFileName = Integer.toString(k.sliceIndex) + "_" + UUID.randomUUID().toString() + ".dat";
                            // If the stored name does not exist, the same base name with a .dat
                            // extension is tried. If neither exists, the entry keeps its old name.
                            if(!new File(target + original).exists())
                                original = original.substring(0,original.lastIndexOf(".")) + ".dat";
                            if(new File(target + original).exists()) {
                                FileOperation.copyFile(target + original, target + newXFileName);
                                temp.put(key, newXFileName);
                                // Pending-delete objects whose name contains the old base name are
                                // redirected to the copy. The delete on save then removes the
                                // copy, and the original file stays.
                                for(int j=0;j<shouldBeDeletedUserCreateObjectList.size();j++){
                                    if(shouldBeDeletedUserCreateObjectList.get(j).getXFileName() != null &&
                                            shouldBeDeletedUserCreateObjectList.get(j).getXFileName().contains(original.substring(0, original.lastIndexOf(".")))) {
                                        shouldBeDeletedUserCreateObjectList.get(j).setXFileName(newXFileName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the book index. The title page is refreshed from the first slice's image, and cached
     * cover data is dropped. ProcedureSliceList must not be empty.
     */
    public void saveIndexXML() {
        for(GeneralProcedureSlice k : ProcedureSliceList){
            //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
            if(k.isLoaded){
                k.saveWB();
            }
        }
        // The cover image comes from slice 0. Its name is switched to the .dat extension, because
        // resources are stored under that name.
        String imageName = ProcedureSliceList.get(0).sectionDictionary.get("ImageFileName").toString();
        Log.d("0618", "imagePath=" + imageName);
        String imagePath = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        if(!imageName.endsWith(".dat"))
            imageName = imageName.substring(0,imageName.lastIndexOf(".")) + ".dat";
        File epubTitle = new File(imagePath + imageName);
        if(epubTitle.exists()){
            File localTitle = new File(imagePath + "TitlePage.dat");
            // Any old TitlePage.dat is removed before copying, so the copy always starts from a
            // fresh file.
            if (localTitle.exists()) localTitle.delete();
            FileOperation.copyFile(imagePath + imageName,imagePath + "TitlePage.dat");
        }
        FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
        if(obj != null && FliperBookCase.bookCache!=null&&FliperBookCase.bookCache.fastMap!=null) {
            // The cached entry is removed so the bookcase does not show the old cover.
            FliperBookCase.bookCache.fastMap.remove(obj.data.FilePath);
        }
        if(obj != null) {
            // The package is handed to the common worker thread as message 6.
            Message msgObj = CommonThread.ChildHandler.obtainMessage(6, obj);
            CommonThread.ChildHandler.sendMessage(msgObj);
        }

        IndexCreator.saveIndexXML((ArrayList<GeneralProcedureSlice>) ProcedureSliceList);
        // The empty-book marker is removed only after the index has been written.
        File emptyBook = new File(Config.getTargetDirectoryPath() + File.separator + Config.EmptyBook);
        if (emptyBook.exists()) emptyBook.delete();
    }

    /**
     * Builds the same XML as saveUserCreateObject without writing a file, choosing a path or
     * changing any pending list. It still saves loaded slices and fills resDictionary.
     */
    public String getWholeBookNoteXMLString() {
        try {
            HashMap<String, List<HashMap<String, Object>>> tmphashm = new HashMap<String, List<HashMap<String, Object>>>();

            for (GeneralProcedureSlice k : ProcedureSliceList) {
                //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
                if (k.isLoaded) {
                    k.save();
                }

                if (k.getUserCreateObjectDictionaryArray() != null) {

                    tmphashm.put("" + k.sliceIndex, k.getUserCreateObjectDictionaryArray());
                }
            }

            XmlSerializer serialzer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serialzer.setOutput(writer);
            serialzer.startDocument("UTF-8", true);
            serialzer.startTag("", "ProcedureSliceList");
            Iterator it = tmphashm.keySet().iterator();
            while (it.hasNext()) {
                final String s = (String) it.next();
                final List<HashMap<String, Object>> lmap = (List<HashMap<String, Object>>) tmphashm.get(s);
                serialzer.startTag("", "ProcedureSlice");
                serialzer.attribute("", "page", s);
                Log.d("hashtable", s);
                serialzer.startTag("", "UserCreateObjectList");
                for (int i = 0, max = lmap.size(); i < max; i++) {
                    serialzer.startTag("", "UserCreateObject");
                    HashMap<String, Object> mapOfOneSlice = (HashMap<String, Object>) lmap.get(i);
                    if (mapOfOneSlice != null) {
                        //先設定基本的值
                        Iterator in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            if (!key.equals("Points") && !key.equals("StickyDraw.IntegerPathList") && !key.equals("State") && !key.equals("Save")) {
                                final Object value = mapOfOneSlice.get(key);
                                serialzer.attribute("", key, value.toString());
                                Log.d("hashtable", "\t" + key + " obj=" + value.toString() + " class=" + value.getClass());
                                if (key.equals("XFileName")) {
                                    GlobalSetting.resDictionary.put(value.toString().substring(0, value.toString().lastIndexOf(".")), value.toString().toString());
                                }
                            }
                        }
                        //設定陣列的值
                        in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            final Object value = mapOfOneSlice.get(key);
                            if (key.equals("Points")) {
                                this.setPointsToSerializer(value, serialzer);
                                continue;
                            }
                            if (key.equals("StickyDraw.IntegerPathList")) {
                                this.setPathListToSerializer(value, serialzer);
                                continue;
                            }
                        }

                    }
                    serialzer.endTag("", "UserCreateObject");
                }
                serialzer.endTag("", "UserCreateObjectList");
                serialzer.endTag("", "ProcedureSlice");
            }
            serialzer.endTag("", "ProcedureSliceList");
            serialzer.endDocument();
            return writer.toString();
        } catch (IOException e2) {
            Log.e(DEV, "getWholeBookNoteXMLString " + e2.toString());
            // On a serialization error the caller still gets a valid document with an empty slice
            // list.
            return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
        }
    }
}
