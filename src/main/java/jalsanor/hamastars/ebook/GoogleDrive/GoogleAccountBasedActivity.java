/*
 * Base Android activity that signs the user into Google with Drive access and then runs Drive
 * operations through a DriveServiceHelper. Each start calls action(), which by default launches
 * the sign-in screen. onActivityResult turns the chosen account into an OAuth2 credential, builds
 * a Drive client against Config.HOST_URL, stores the helper and calls the subclass hook
 * signInSuccess(). Listing, folder creation, zip upload and download do nothing until that helper
 * exists. The static CURRENT_FOLDER_ID is shared with DriveServiceHelper, which uses it as the
 * parent of every file it creates.
 */
package jalsanor.hamastars.ebook.GoogleDrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public abstract class GoogleAccountBasedActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a
     * change-account result starts a fresh sign-in, whose result comes back under
     * REQUEST_CODE_SIGN_IN.
     */
    protected static final int REQUEST_CODE_SIGN_IN = 0;
    protected static final int REQUEST_CODE_CHANGE_ACCOUNT =1;
    private static final String TAG = "GAccountBasedActivity";
    protected DriveServiceHelper driveServiceHelper = null;
    /**
     * Static, so one value is seen by every instance and by DriveServiceHelper.createFile and
     * uploadFile, which put new items under this folder.
     */
    public static  String CURRENT_FOLDER_ID;
    /**
     * query() calls updateList on this view, so a subclass must assign it before anything calls
     * query.
     */
    protected DriveFileListView  driveFileListView =null;
    /**
     * Holds this activity so that the anonymous Runnable bodies below, where this means the
     * Runnable, can pass the activity to ToastMsg.
     */
    GoogleAccountBasedActivity googleAccountBasedActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleAccountBasedActivity = this;
        // Window features must be requested before any content is set, which is why this runs
        // here, before subclasses call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Config.ScreenWidth = Utility.getScreenSize(this)[0];
        Config.ScreenHeight = Utility.getScreenSize(this)[1];
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.showWaitingMessage(this,1,"",false);
        // action() is the overridable first step of the account flow: the base version signs in,
        // while SignInActivity switches accounts instead.
        action();
    }

    /**
     * Called from the sign-in success listener only after driveServiceHelper has been assigned, so
     * implementations can use the helper directly.
     */
    protected abstract void signInSuccess();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // Resolves the account from the returned intent; a cancelled or failed sign-in
                // reaches the failure listener, which ends the activity.
                GoogleSignIn.getSignedInAccountFromIntent(resultData)
                        .addOnSuccessListener(googleAccount -> {
                            // Use the authenticated account to sign in to the Drive service.
                            GoogleAccountCredential credential =
                                    GoogleAccountCredential.usingOAuth2(
                                            this, Collections.singletonList(DriveScopes.DRIVE));
                            // The credential carries only the full Drive scope and is bound to the
                            // chosen account; the Drive client uses it to authorize each request.
                            credential.setSelectedAccount(googleAccount.getAccount());
                            Drive googleDriveService =
                                    new Drive.Builder(
                                            new NetHttpTransport(),
                                            new GsonFactory(),
                                            credential)
                                            .setRootUrl(Config.HOST_URL)
                                            .build();

                            // The DriveServiceHelper wraps the Drive REST API calls.
                            driveServiceHelper = new DriveServiceHelper(googleDriveService);
                            signInSuccess();

                        })
                        .addOnFailureListener(exception -> {
                            Utility.showWaitingMessage(this,0,"",false);
                            new ToastMsg(this, "登入失敗");
                            Log.d("Google SignIn", exception.toString());
                            finish();
                        });

                break;
            // The result code is not checked here: after changeAccount has signed out, the regular
            // sign-in is started again whatever the picker returned.
            case REQUEST_CODE_CHANGE_ACCOUNT:
                Utility.showWaitingMessage(this,0,"",false);
                signIn();
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    protected void action(){
        signIn();
    }

    /**
     * Starts the Google sign-in activity; the result is handled in onActivityResult.
     */
    protected void signIn() {
        // Asks for email plus the full Drive and app-data scopes, so the consent screen covers
        // both before the credential is built in onActivityResult.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE), new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * A null folderId lists the Drive root; any other value lists the non-trashed children of that
     * folder, through queryFiles on the helper's single worker thread. The results replace the
     * list view's contents, and without a helper nothing is queried.
     */
    protected void query(String folderId) {
        if (driveServiceHelper != null) {

            if (folderId == null) {
                driveServiceHelper
                        .queryFiles(null)
                        .addOnSuccessListener(fileList -> {
                            StringBuilder builder = new StringBuilder();
                            driveFileListView.updateList(fileList.getFiles());
                        })
                        .addOnFailureListener(exception -> {
                            Utility.showWaitingMessage(this,0,"",false);
                            Log.e(TAG, "Unable to query files.", exception);
                        });
            } else {
                driveServiceHelper
                        .queryFiles(folderId)
                        .addOnSuccessListener(fileList -> {
                            driveFileListView.updateList(fileList.getFiles());
                        })
                        .addOnFailureListener(exception -> {
                            Utility.showWaitingMessage(this,0,"",false);
                            Log.e(TAG, "Unable to query files.", exception);
                        });
            }


        } else
            Utility.showWaitingMessage(this,0,"",false);

    }

    /**
     * The folder MIME type makes createFile produce a Drive folder under CURRENT_FOLDER_ID; on
     * success that folder is listed again so the new entry shows up, and failures are only logged.
     */
    protected void createFolder(String folderName) {
        if (driveServiceHelper != null) {
            driveServiceHelper
                    .createFile("application/vnd.google-apps.folder", folderName)
                    .addOnSuccessListener(fileId -> query(CURRENT_FOLDER_ID))
                    .addOnFailureListener(exception ->
                            Log.e(TAG, "Couldn't create file.", exception));
        }
    }

    /**
     * The local zip at path is deleted after both success and failure, so the same path cannot be
     * retried; only success closes the activity.
     */
    protected void uploadZipFile(String path){
        if(driveServiceHelper!=null){

            driveServiceHelper
                    .uploadFile("application/zip",path)
                    .addOnSuccessListener(fileId -> {
                        Utility.showWaitingMessage(this,0,"",false);
                        new java.io.File(path).delete();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ToastMsg(googleAccountBasedActivity ,"上傳成功");
                            }
                        });
                        finish();

                    })
                    .addOnFailureListener(exception ->{
                        Utility.showWaitingMessage(this,0,"",false);
                        new java.io.File(path).delete();
                       runOnUiThread(
                               new Runnable() {
                                   @Override
                                   public void run() {
                                       new ToastMsg(googleAccountBasedActivity ,"上傳失敗");
                                   }
                               }
                       );
                    }
                     );
        }
    }

    /**
     * readFile returns null rather than failing when the transfer breaks partway, so a null file
     * on the success path is reported as a failed download. A non-null file reaches the caller
     * only as Message.obj on the given handler.
     */
    protected void downloadFile(String fileId,String destDirectory, Handler handler){
            if(driveServiceHelper !=null){
                driveServiceHelper
                        .readFile(fileId,destDirectory)
                        .addOnSuccessListener(file -> {
                            Utility.showWaitingMessage(this,0,"",false);
                            if(file!=null){
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                new ToastMsg(googleAccountBasedActivity,"下載成功");
                                            }
                                        }

                                );

                                Message m= new Message();
                                m.obj = file;
                                handler.sendMessage(m);
                            }
                            else
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            new ToastMsg(googleAccountBasedActivity,"下載失敗");
                                        }
                                    }

                            );
                        })
                        .addOnFailureListener( e -> {
                            Utility.showWaitingMessage(this,0,"",false);

                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            new ToastMsg(googleAccountBasedActivity,"下載失敗");
                                        }
                                    }

                            );
                        });
            }
    }

    /**
     * Signs out of the current account before starting the sign-in intent so that a different
     * account can be chosen; the result arrives under REQUEST_CODE_CHANGE_ACCOUNT.
     */
    protected void changeAccount(){
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE)).build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_CODE_CHANGE_ACCOUNT);

    }



}
