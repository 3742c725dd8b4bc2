/*
 * Drives the login flow for a LoginView. One Handler, bound to the thread that constructs this
 * object, receives integer codes taken from LoginHandlerMessageType ordinals and makes every view
 * change, while the network check runs on a separate worker thread. A LOGIN_OK message validates
 * the two fields, then starts a worker that queues a password clear and calls loginOperation.
 * loginOperation sends progress, result and toast work back through the same handler. On success
 * it fills the GlobalSetting login fields and starts the exam timer.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.LoginView;

public class LoginHandle {
    private final String LOG_TAG = LoginHandle.class.getSimpleName();

    private Context context = null;
    private LoginView loginView = null;
    private ProgressDialog loginProgressDialog;

    private CustomEditText accountEditText = null;
    private CustomEditText passwordEditText = null;

    /**
     * Message codes are these ordinals: NULL is 0, LOGIN_OK 1, LOGIN_CANCEL 2, and so on up to
     * HIDE_LOGIN_VIEW at 7. Any sender must use the same ordinal, so reordering the constants
     * changes every code. NULL and NO_USE have no branch in the handler.
     */
    private enum LoginHandlerMessageType {
        NULL,
        LOGIN_OK,
        LOGIN_CANCEL,
        NO_USE,
        SHOW_PROGRESS_DIALOG,
        DISMISS_PROGRESS_DIALOG,
        CLEAR_PASSWORD,
        HIDE_LOGIN_VIEW
    }

    /**
     * The integer reply from the server is compared against these ordinals, so FAIL is 0 and
     * SUCCESS is 1.
     */
    private enum LoginStatus {
        FAIL,
        SUCCESS
    }

    /**
     * Both edit texts are fetched once here, so the handler and the worker always read the fields
     * the LoginView returned at construction.
     */
    public LoginHandle(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
        this.accountEditText = loginView.getAccountEditText();
        this.passwordEditText = loginView.getPasswordEditText();
    }

    /**
     * No Looper is passed, so the handler uses the looper of the thread that constructs
     * LoginHandle. Each branch below is tested separately against msg.what, and the callback
     * always reports the message as handled.
     */
    public Handler loginHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == LoginHandlerMessageType.LOGIN_OK.ordinal()) {
                // The form is made visible even when validation fails, so an empty field leaves it
                // on screen with a hint instead of starting a request.
                loginView.setVisibility(View.VISIBLE);
                if (accountEditText.getText().toString().isEmpty() || passwordEditText.getText().toString().isEmpty()) {
                    if (accountEditText.getText().toString().isEmpty()) {
                        // Localized text from Config.StringsDic is used when the key exists;
                        // otherwise the built-in default is shown.
                        accountEditText.setHint(Config.StringsDic.containsKey("keyInAccountMsg") ?
                                Config.StringsDic.get("keyInAccountMsg") : "請輸入帳號");
                    }

                    if (passwordEditText.getText().toString().isEmpty()) {
                        passwordEditText.setHint(Config.StringsDic.containsKey("keyInPasswordMsg") ?
                                Config.StringsDic.get("keyInPasswordMsg") : "請輸入密碼");
                    }

                    return true;
                } else {
                    // With both fields filled, the hints are cleared and the soft keyboard is
                    // hidden before the request starts.
                    accountEditText.setHint("");
                    passwordEditText.setHint("");

                    InputMethodManager immhide = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    immhide.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The password is read before the clear is queued, because
                            // CLEAR_PASSWORD empties the field on the handler's thread and
                            // loginOperation still needs the typed value.
                            String passwordStr = passwordEditText.getText().toString();

                            Message messagePassword = new Message();
                            messagePassword.obj = passwordEditText;
                            messagePassword.what = LoginHandlerMessageType.CLEAR_PASSWORD.ordinal();
                            loginHandler.sendMessage(messagePassword);

                            // loginOperation blocks on the web service call, which is why it runs
                            // here and not inside the handler.
                            loginOperation(accountEditText.getText().toString(), passwordStr);
                        }
                    }).start();
                }
            }

            if (msg.what == LoginHandlerMessageType.LOGIN_CANCEL.ordinal()) {
                Main.main.finish();
            }

            if (msg.what == LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal()) {
                loginProgressDialog = new ProgressDialog(context);
                loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loginProgressDialog.setMessage(Config.StringsDic.containsKey("loginpleasewait") ?
                        Config.StringsDic.get("loginpleasewait") : "登入中，請稍候！");
                loginProgressDialog.show();
            }

            if (msg.what == LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal()) {
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
            }

            if (msg.what == LoginHandlerMessageType.CLEAR_PASSWORD.ordinal()) {
                if (msg.obj != null && msg.obj instanceof EditText) {
                    EditText passwordEditText = (EditText) msg.obj;
                    passwordEditText.setText("");
                }
            }

            if (msg.what == LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal()) {
                loginView.setVisibility(View.GONE);
            }

            return true;
        }
    });

    public void loginOperation(String account, String password) {

        int loginState = 0;
        // loginState starts at 0, which equals FAIL's ordinal, so an exception or an unparsable
        // reply below falls through to the failure branch.
        loginHandler.sendEmptyMessage(LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal());

        try {
            WebService service = new WebService(
                    Config.HOST_URL + "WebService/AccountService.asmx",
                    "MobileLoginByString");
            // The account is HTML-encoded so characters such as < or & cannot break the XML body.
            // The password passes through CipherUtility before it is embedded.
            final String params = "<UserData><LoginID>"
                    + TextUtils.htmlEncode(account)
                    + "</LoginID><PassWord>"
                    + CipherUtility.getEncodePassword(password)
                    + "</PassWord></UserData>";
            String loginStr = service.getWebServiceReportString("doc", params);
            // The reply must be a plain integer. For example, "1" parses to 1, which matches
            // SUCCESS's ordinal and takes the success branch.
            loginState = Integer.parseInt(loginStr);
        } catch (NumberFormatException e) {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
        }

        if (loginState == LoginStatus.FAIL.ordinal()) {
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());

            // this runs on a worker thread, so the toast is posted to the UI thread
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginfail") ?
                            Config.StringsDic.get("loginfail") : "登入失敗", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (loginState == LoginStatus.SUCCESS.ordinal()) {
            // The credentials and the logged-in flag are set on this worker thread before any
            // handler message for this result is queued.
            GlobalSetting.Account = account;
            GlobalSetting.PassWord = password;
            GlobalSetting.isLogIn = true;
            // Dismiss is queued before hide on the same handler, so the dialog closes before the
            // login view is removed.
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal());

            // The exam timer starts right after a successful login, still on this worker thread.
            GroupExamHandle.startTestTime();

            // The toast is posted to the UI thread because this runs on a worker thread.
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginsuccess") ?
                            Config.StringsDic.get("loginsuccess") : "登入成功", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
