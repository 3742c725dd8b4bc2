package jalsanor.hamastars.ebook.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.UserData;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Logs GlobalSetting.Account / GlobalSetting.PassWord in to the account web service
 * (HOST_URL + "webservice/AccountService.asmx", MobileLoginByString, doc =
 * &lt;UserData&gt;&lt;LoginID/&gt;&lt;PassWord/&gt;&lt;/UserData&gt; with the encoded password; the
 * answer "1" means success).
 *
 * Answers:
 * - the bookcase handler (setFliperCaseLoginHandler): 3 = logged in (button shows logout),
 *   4 = logged in as another account than last time (button text, and the previous user's books
 *   may be cleaned), 2 = login failed (the bookcase closes if Config.errorLoginFinish);
 * - outterhandler: 1 = ok, 0 = error.
 * A message with what = 1 sent to {@link #handler} logs in offline, after the caller has matched
 * the account against the one saved at the last online login.
 */
public class LoginThread extends Thread {
	private static final String DEV = "LoginThread";
	private static final int LOGIN_OK = 1;
	private static final int LOGIN_CANCEL = 2;
	private static final int UPDATE_BUTTON_TEXT = 3;
	private static final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	/** Failed logins after which the books are deleted when Config.errorLoginLockDelete is on. */
	private static final int MAX_ERROR_COUNT = 3;

	private Context context;
	private Handler fliperCaseLoginHandler = null;
	public Handler outterhandler = null;

	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK) {
				DebugMessage.informationLog(DEV, "handler", "offline login");
				GlobalSetting.isLogIn = true;
				GlobalSetting.lastLoginTime = System.currentTimeMillis();
				answer(true, false);
			}
		}
	};

	public LoginThread(Context context) {
		this.context = context;
	}

	public void setFliperCaseLoginHandler(Handler handler) {
		fliperCaseLoginHandler = handler;
	}

	@Override
	public void run() {
		String account = GlobalSetting.Account == null ? "" : GlobalSetting.Account;
		String password = GlobalSetting.PassWord == null ? "" : GlobalSetting.PassWord;
		String result;
		try {
			WebService service = new WebService(Config.HOST_URL + "webservice/AccountService.asmx", "MobileLoginByString");
			String doc = "<UserData><LoginID>" + TextUtils.htmlEncode(account) + "</LoginID><PassWord>"
					+ CipherUtility.getEncodePassword(password) + "</PassWord></UserData>";
			result = service.getWebServiceReportString("doc", doc);
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "run", e.toString());
			result = "Error";
		}
		DebugMessage.informationLog(DEV, "run", "result = " + result);

		final SharedPreferences sp = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		boolean ok = result != null && result.trim().equals("1");
		if (ok) {
			String previousAccount = sp.getString("Account", "");
			boolean otherUser = !previousAccount.equals("") && !previousAccount.equals(account);
			sp.edit().putString("Account", account).putString("Password", password).putInt("ErrorCount", 0).commit();

			// Kept for the reading-time records, which are uploaded with the last account.
			if (Config.bookCountEnable) {
				UserData userData = new UserData();
				userData.LoginID = account;
				userData.PassWord = password;
				new CountController(context).saveUserData(userData);
			}

			GlobalSetting.isLogIn = true;
			GlobalSetting.lastLoginTime = System.currentTimeMillis();
			new ToastMsg(context, Utility.getString("loginsuccess", "登入成功"));
			answer(true, otherUser);
		} else {
			GlobalSetting.isLogIn = false;
			int errorCount = sp.getInt("ErrorCount", 0) + 1;
			sp.edit().putInt("ErrorCount", errorCount).commit();
			new ToastMsg(context, Utility.getString("loginerror", "登入失敗"));
			// The login dialog warns that the documents are deleted after three failures.
			if (Config.errorLoginLockDelete && errorCount >= MAX_ERROR_COUNT) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (FliperBookCase.fliperBookCase != null)
							FliperBookCase.fliperBookCase.deleteAllBooks();
						sp.edit().putInt("ErrorCount", 0).commit();
					}
				});
			}
			answer(false, false);
		}
	}

	private void answer(boolean ok, boolean otherUser) {
		if (fliperCaseLoginHandler != null) {
			fliperCaseLoginHandler.sendEmptyMessage(ok ? (otherUser ? UPDATE_BUTTON_TEXT_AND_CLEAN_DATA : UPDATE_BUTTON_TEXT) : LOGIN_CANCEL);
		}
		if (outterhandler != null) {
			outterhandler.sendEmptyMessage(ok ? 1 : 0);
		}
	}
}
