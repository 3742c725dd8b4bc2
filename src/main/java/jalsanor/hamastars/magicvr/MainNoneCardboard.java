/*
 * Prepares a project before the jMonkeyEngine Android harness starts the app: the constructor
 * clears the temporary image and audio folders, parses the project index, scene list and player
 * list into GlobalData, and picks the local player when exactly one exists. It then names
 * JMonkeyApp as the application class for the harness to run.
 */
package jalsanor.hamastars.magicvr;

import android.opengl.GLES20;
import android.os.Vibrator;
import android.util.Log;

import com.jme3.app.AndroidHarness;

import java.io.File;

import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.IndexXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

public class MainNoneCardboard extends AndroidHarness {

    private static final String TAG = "StarTravelActivity";
    public static MainNoneCardboard main;
    private Vibrator vibrator;

    public MainNoneCardboard(){
        //當啟動教學後，執行以下程式碼，清理舊有暫存目錄
        FileOperation.delFolder(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH);
        FileOperation.delFolder(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH);

        // Scene and player paths are read from GlobalData.projectObject after Index.dat is parsed,
        // with every "xml" replaced by "dat", e.g. "xml/Scenes.xml" becomes "dat/Scenes.dat".
        XmlReader xmlReader = new XmlReader();

        //解析教學的Index.dat
        xmlReader.parseXml(
                GlobalData.projectPath + File.separator + "Index.dat",
                new IndexXmlParser());

        //解析教學的scene list
        xmlReader.parseXml(
                GlobalData.projectPath + File.separator + GlobalData.projectObject.getScenesFilePath().replace("xml", "dat"),
                new ScenesXmlParser());

        //解析教學的player list
        xmlReader.parseXml(
                GlobalData.projectPath + File.separator + GlobalData.projectObject.getPlayerFilePath().replace("xml", "dat"),
                new PlayerXmlParser());

        //若player count=1，就預先設定好各類變數
        if(GlobalData.playerList != null && GlobalData.playerList.size() > 0){
            // Only a single player is filled in as selfPlayer, marked connected and given the
            // account from GlobalSetting; with two or more players nothing is set here.
            if(GlobalData.playerList.size() == 1){
                GlobalData.selfPlayer = GlobalData.playerList.get(0);
                GlobalData.playerID = GlobalData.selfPlayer.getIdentifier();
                GlobalData.selfPlayer.setIsConnected(true);
                GlobalData.selfPlayer.setAccount(GlobalSetting.Account);
            }
        }
        else{//若player count不正確，顯示錯誤訊息
            // A null or empty player list shows this error, and construction still goes on.
            AlertUtility.showErrorMessage(
                    true,
                    Utility.getString("playerDeserializeFailed", "玩家人數解析失敗"));
        }

    	// appClass tells AndroidHarness which jME application class to create; the exit dialog
    	// texts and the mouse setting are harness fields as well.
    	appClass = "jalsanor.hamastars.magicvr.JMonkeyApp";
        exitDialogTitle = "Exit?";
        exitDialogMessage = "Are you sure you want to quit?";
        mouseEventsEnabled = true;
    }

    @Override
    public void onBackPressed() {
        // Back destroys the jME context directly; true asks the call to wait for the shutdown.
        ctx.destroy(true);
    }


    /**
     * Checks if we've had an error inside of OpenGL ES, and if so what that error is.
     *
     * @param label Label to report in case of error.
     * @throws RuntimeException If an OpenGL error is detected.
     */
    private static void checkGLError(String label) {
        int error;
        // The loop throws on the first error it reads, so each call logs and reports at most one
        // error.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, label + ": glError " + error);
            throw new RuntimeException(label + ": glError " + error);
        }
    }
}
