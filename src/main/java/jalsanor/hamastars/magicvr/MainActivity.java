/*
 * Entry screen that picks single or multiplayer mode before the VR scene. onCreate makes the
 * window fullscreen, records the screen size in Config and requests missing permissions. Then
 * initial clears the temp image folder and parses the index, scenes and player data files into
 * GlobalData. With one player it starts JMonkeyMain and closes itself. With more it shows a
 * ConnectionView dialog, creates a Client from the entered IP and ports, polls on a background
 * thread until TCP connects, then on the UI thread shows MultiPlayerRoom and sends
 * ConfirmPlayerAccount. Back sends PlayerLeave and disconnects one second later.
 */
package jalsanor.hamastars.magicvr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.magicvr.Network.Client.Client;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.ConfirmPlayerAccount;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Network.ConnectionView;
import jalsanor.hamastars.magicvr.Network.MultiPlayerRoom;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.IndexXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

/**
 * A helper class used before the other scene is shown.
 */
public class MainActivity extends Activity {
  private static final String TAG = "MainActivity";

  /**
   * Assigned in onCreate so other code can reach this instance.
   */
  public static MainActivity mainActivity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mainActivity = this;
    // Later UI-thread work, such as opening the multiplayer room, goes through currentActivity.
    GlobalSetting.currentActivity = this;
    // The title feature must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Index 0 is the width and index 1 the height.
    int[] screenWH = Utility.getScreenSize(this);
    Config.ScreenWidth = screenWH[0];
    Config.ScreenHeight = screenWH[1];

    /* 檢查機器 */
    new CheckDeviceLayout(this);

    // Same permission list as the VR screen; only ungranted permissions are requested.
    List<String> permissionList = new ArrayList<String>();

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);

    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      //尚未授權
      permissionList.add(Manifest.permission.INTERNET);
    }

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.GET_ACCOUNTS);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.RECORD_AUDIO);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.CAMERA);
    }

    // Asynchronous request; initial then runs from onRequestPermissionsResult.
    if(permissionList.size() > 0){ //有缺少的權限，回調結果
      String[] ps = new String[permissionList.size()];
      for(int i = 0; i < permissionList.size(); ++i){
        ps[i] = permissionList.get(i);
      }
      ActivityCompat.requestPermissions(this, ps, 0x0);
    }
    else{
      initial();
    }

  }

  private void initial(){
    // Only the image folder is emptied when it exists; the audio folder is only created when
    // missing.
    if (!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).exists()) {
      new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).mkdirs();
    }
    else{
      FileOperation.delAllFileFromFolder(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH);
    }

    if (!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).exists()) {
      new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).mkdirs();
    }

    // The index is parsed first; the scenes and player paths come from GlobalData.projectObject,
    // with every "xml" replaced by "dat".
    XmlReader xmlReader = new XmlReader();
    xmlReader.parseXml(GlobalData.projectPath + File.separator + "Index.dat", new IndexXmlParser());
    xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject.getScenesFilePath().replace("xml", "dat") , new ScenesXmlParser());
    xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject.getPlayerFilePath().replace("xml", "dat") , new PlayerXmlParser());

    if(GlobalData.playerList != null && GlobalData.playerList.size() > 0){
      // Cleared so that, in multiplayer mode, no values from an earlier session remain before the
      // server assigns them.
      GlobalData.selfPlayer = null;
      GlobalData.playerID = null;

      if(GlobalData.playerList.size() == 1) { //Single Player Mode
        GlobalData.selfPlayer = GlobalData.playerList.get(0);
        GlobalData.playerID = GlobalData.selfPlayer.getIdentifier();
        GlobalData.selfPlayer.setIsConnected(true);
        GlobalData.selfPlayer.setAccount(GlobalSetting.Account);

        // finish removes this screen, so back from the game does not return here.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, JMonkeyMain.class);
        startActivity(intent);

        finish();
      }
      else{ //Multi Player Mode
        // The cancel button closes this activity; the positive button validates the ports and
        // starts connecting.
        final ConnectionView connectionView = new ConnectionView(MainActivity.this);
        AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
        builder.setView(connectionView);
        builder.setNeutralButton(Utility.getString("cancelMsg" , "取消"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            MainActivity.this.finish();
          }
        });
        builder.setPositiveButton(Utility.getString("okMsg" , "確定"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try{
              // parseInt throws NumberFormatException for empty or non-numeric text, caught below
              // as a Port error. Example: "0" gives the TCP error and "abc" the generic one. There
              // is no upper bound check here.
              int tcpPort = Integer.parseInt(connectionView.getTCPPort());
              int udpPort = Integer.parseInt(connectionView.getUDPPort());

              if(tcpPort <= 0){
                AlertUtility.showErrorMessage(false, "TCP Port " + Utility.getString("formatError" , "格式錯誤"));
              }
              else if(udpPort <= 0){
                AlertUtility.showErrorMessage(false, "UDP Port " + Utility.getString("formatError" , "格式錯誤"));
              }
              else{
                // Cleared before the new Client is made, so the polling loop only stops on errors
                // from this attempt.
                GlobalData.isConnectingError = false;
                GlobalData.client = new Client(connectionView.getIP(), tcpPort, udpPort);
                // When the client is not established, nothing more happens here and the dialog is
                // already dismissed.
                if (GlobalData.client.getIsEstablished()) {
                  new Thread(new Runnable() {
                    @Override
                    public void run() {
                      // Checks every 100 ms while a TCP connect is in progress and not yet done,
                      // and stops early once isConnectingError is set.
                      while(GlobalData.client.tcpClient.getIsConnecting() && !GlobalData.client.tcpClient.getIsConnected()){
                        try {
                          Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        if(GlobalData.isConnectingError) break;
                      }

                      // Only a successful connection switches screens, and the switch runs on the
                      // UI thread because it changes views.
                      if(GlobalData.client.tcpClient.getIsConnected()) {
                        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            // The game state is set to MULTIPLAYER_ROOM before the room view is
                            // built and set as content.
                            GlobalData.currentGameState = ConstantValue.GameState.MULTIPLAYER_ROOM;
                            GlobalData.multiPlayerRoom = new MultiPlayerRoom(GlobalSetting.currentActivity, false);

                            GlobalSetting.currentActivity.setContentView(GlobalData.multiPlayerRoom);

                            // Keeps the account confirmation send off the UI thread.
                            Thread checkPlayerDataThread = new Thread(new Runnable() {
                              @Override
                              public void run() {
                                SendMessage.sendTCPMessage(new ConfirmPlayerAccount(false).toEncodedString());
                              }
                            });
                            checkPlayerDataThread.start();

                          }
                        });
                      }
                    }
                  }).start();
                }
              }
            }
            catch(NumberFormatException e){
              AlertUtility.showErrorMessage(false, "Port " + Utility.getString("formatError" , "格式錯誤"));
            }
          }
        });
        builder.show();
      }
    }
    else{
      AlertUtility.showErrorMessage(true, Utility.getString("playerDeserializeFailed" , "玩家人數解析失敗"));
      return;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Runs initial whatever grantResults holds.
    initial();
  }

  /**
   * 應用進入onPause狀態
   */
  @Override
  public void onPause() {
    // Flag read elsewhere to tell whether the app is in the background; onResume clears it.
    GlobalSetting.isAppGoBackground = true;
    super.onPause();
  }

  /**
   * 應用恢復onResume狀態
   */
  @Override
  public void onResume() {
    super.onResume();
    GlobalSetting.currentActivity = this;
    GlobalSetting.isAppGoBackground = false;
  }

  @Override
  public void onBackPressed() {
    // PlayerLeave is sent first. The disconnect waits 1000 ms on its own thread, giving the
    // message time to go ahead of it, while the activity finishes at once.
    SendMessage.sendTCPMessage(new PlayerLeave().toEncodedString());

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        // The client and its TCP client exist only after a multiplayer connect attempt.
        if(GlobalData.client != null && GlobalData.client.tcpClient != null) {
          GlobalData.client.tcpClient.disconnect();
        }
      }
    });
    thread.start();

    finish();
  }
}
