/*
 * Sends question-and-answer requests to one remote service endpoint and reports each reply to the
 * caller through an Android Handler. Each public method first fills a HashMap of named parameters
 * on the calling thread. It then starts a new Thread that builds its own WebService for one
 * operation name, calls getWebServiceReportString, and wraps the reply in a Message. Most methods
 * send what 1 with the reply string on success and what 0 on failure; checkHasAnswer and
 * getQuestionImageQAType use their own codes. The only state the threads share is the Context
 * passed to Utility.showWaitingMessage, and no call order is needed, so results from calls running
 * at the same time can arrive in any order.
 */
package jalsanor.hamastars.ebook.TeachingCloud.WebService;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class Qaservice {
	private final static String TAG = "Qaservice";
	/**
	 * Every operation in this class posts to this single address; the second WebService
	 * constructor argument picks which remote method runs.
	 */
	private final static String url = Config.HOST_URL + "webservice/qaservice.asmx";
	/**
	 * Not assigned by the request threads; each thread creates and uses its own local WebService.
	 */
	private WebService webservice;
	/**
	 * Held for the object's whole lifetime and read from worker threads, but only as the argument
	 * to Utility.showWaitingMessage.
	 */
	private Context context = null;

	public Qaservice(Context context) {
		this.context = context;
	}

	/**
	 * The reply goes in message.obj with what 1; an empty reply, an "Error" reply or any exception
	 * gives what 0 with no obj. The Handler gets the Message on its own looper thread, not on the
	 * worker thread.
	 */
	public void getAnswerChoiceListByString(String UserIDList, int ClassID, String FileName,
			final Handler resultHandler) {
		// The map is final so the anonymous Runnable can capture it. It is filled completely
		// before start() and not changed afterwards, so the worker sees every entry.
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UserIDList", UserIDList);
		dictionary.put("ClassID", ClassID);
		dictionary.put("FileName", FileName);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					// showWaitingMessage is called with 1 and a processing label before the
					// request and with 0 once it ends, both from the worker thread.
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "GetAnswerChoiceListByString");
					message = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					// Only an empty string and the exact text "Error" count as failure, so a reply
					// such as "0" is passed on as a success. A null reply would make equals throw
					// NullPointerException, which the catch turns into what 0.
					if (reportString.equals("") || reportString.equals("Error")) {
						DebugMessage.errorLog("Qaservice", "getAnswerChoiceListByString", "reportString: "
								+ reportString);
						message.what = 0;
					} else {
						message.what = 1;
						message.obj = reportString;
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					DebugMessage.errorLog("Qaservice", "getAnswerChoiceListByString", e.toString());
					// A new Message is built here because the exception may be thrown before the
					// one in the try block exists.
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				// This sits after the try/catch, so the waiting message is hidden on the success,
				// bad-reply and exception paths alike.
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();

	}

	/**
	 * The picture is Base64-encoded on the calling thread before the worker starts, so a large
	 * array costs time on the caller. On success the reply goes in a Bundle under "reportString"
	 * rather than in obj, so handlers must read it with getData().
	 */
	public void uploadQuestionAnswerPic(String UID, String PWD, String FileName, byte[] Pic, int ClassID, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", UID);
		dictionary.put("PWD", PWD);
		dictionary.put("FileName", FileName);
		dictionary.put("ClassID", ClassID);
		dictionary.put("Pic", android.util.Base64.encodeToString(Pic, android.util.Base64.DEFAULT));
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "UploadQuestionAnswerPic");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						// A bad reply here sends what 0 without logging anything; only the
						// exception path writes a log entry.
						message.what = 0;
					} else {
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("reportString", reportString);
						message.setData(bundle);
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					DebugMessage.errorLog("Qaservice", "uploadQuestionAnswerPic", e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();

	}

	/**
	 * Unlike the other requests, this one never calls showWaitingMessage, so it runs with no
	 * waiting indicator. Otherwise it follows the same what 1 with obj, what 0 on failure
	 * contract.
	 */
	public void getStudentNoAnswerListByString(String UID, String PWD, int ClassID, String FileName,
			final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", UID);
		dictionary.put("PWD", PWD);
		dictionary.put("ClassID", ClassID);
		dictionary.put("FileName", FileName);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					WebService webservice = new WebService(url, "GetStudentNoAnswerListByString");
					message = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					if (reportString.equals("") || reportString.equals("Error")) {
						DebugMessage.errorLog("Qaservice", "getStudentNoAnswerListByString", "reportString: "
								+ reportString);
						message.what = 0;
					} else {
						message.what = 1;
						message.obj = reportString;
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					DebugMessage.errorLog("Qaservice", "getStudentNoAnswerListByString", e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * fileName and examQuestionID are final because the worker reads them when it builds the
	 * result Bundle.
	 */
	public void uploadTeacherQuestion(String uid, String pwd, final String fileName, byte[] pic, int classID,
			int qaType, final int examQuestionID, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", fileName);
		// With no picture, the literal "no" is sent in place of Base64 data, so the Pic key is
		// present in every request.
		if (pic == null) {
			dictionary.put("Pic", "no");
		} else {
			dictionary.put("Pic", android.util.Base64.encodeToString(pic, android.util.Base64.DEFAULT));
		}
		// A classID of -1 leaves the ClassID key out of the request entirely instead of sending
		// -1.
		if (classID != -1) {
			dictionary.put("ClassID", classID);
		}
		dictionary.put("QAType", qaType);
		dictionary.put("ExamQuestionID", examQuestionID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {

					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "UploadTeacherQuestion");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						message.what = 0;
					} else {
						message.what = 1;
						Bundle bundle = new Bundle();
						// The success Bundle holds examQuestionID, the file name without its
						// extension and the reply under "resultString". lastIndexOf finds the last
						// dot, so "q.v2.png" becomes "q.v2". A name with no dot makes substring(0,
						// -1) throw StringIndexOutOfBoundsException, and the catch then reports
						// what 0 even though the server already replied.
						bundle.putInt("examQuestionID", examQuestionID);
						// get filename and remove ext name
						bundle.putString("fileName",
								fileName.substring(0, fileName.lastIndexOf(".")));
						bundle.putString("resultString", reportString);
						message.setData(bundle);
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();
	}

	/**
	 * Follows uploadTeacherQuestion, with the same "no" placeholder and the same -1 rule for
	 * ClassID, but without QAType or ExamQuestionID.
	 */
	public void uploadQuestionPic(String uid, String pwd, final String filename, byte[] pic, int classID,
			final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", filename);
		if (pic == null) {
			dictionary.put("Pic", "no");
		} else {
			dictionary.put("Pic", android.util.Base64.encodeToString(pic, android.util.Base64.DEFAULT));
		}
		if (classID != -1) {
			dictionary.put("ClassID", classID);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "UploadQuestionPic");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						message.what = 0;
					} else {
						message.what = 1;
						// The extension is trimmed the same way as in uploadTeacherQuestion, so a
						// name with no dot also ends in what 0.
						Bundle bundle = new Bundle();
						// get filename and remove ext name
						bundle.putString("fileName",
								filename.substring(0, filename.lastIndexOf(".")));
						bundle.putString("resultString", reportString);
						message.setData(bundle);
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();
	}

	/**
	 * ClassID is again left out when it is -1, and on success the reply goes in obj, not in a
	 * Bundle.
	 */
	public void uploadCorrectAnswer(String uid, String pwd, String filename, String correctAnswer,
			int classID, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", filename);
		dictionary.put("CorrectAnswer", correctAnswer);
		if (classID != -1) {
			dictionary.put("ClassID", classID);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "UploadCorrectAnswer");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						message.what = 0;
					} else {
						message.what = 1;
						message.obj = reportString;
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();
	}

	/**
	 * This request has no class parameter, so the server gets only the credentials, the file name
	 * and the answer text.
	 */
	public void uploadStudentAnswer(String uid, String pwd, String filename, String inputAnswer,
			final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", filename);
		dictionary.put("InputAnswer", inputAnswer);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "UploadStudentAnswer");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						message.what = 0;
					} else {
						message.what = 1;
						message.obj = reportString;
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();
	}

	/**
	 * This overload sends no ClassID. Both public overloads just fill the map and hand it to the
	 * private worker.
	 */
	public void GetCurrentExamID(String uid, String pwd, String fileName, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", fileName);
		GetCurrentExamID(dictionary, resultHandler);
	}

	/**
	 * Unlike the upload methods, this overload always sends ClassID, even when it is -1.
	 */
	public void GetCurrentExamID(String uid, String pwd, String fileName, int classID, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", fileName);
		dictionary.put("ClassID", classID);
		GetCurrentExamID(dictionary, resultHandler);
	}

	/**
	 * what is set to 1 whenever the remote call returns, so obj can hold "" or "Error" and the
	 * handler must check the string itself. Only an exception gives what 0.
	 */
	private void GetCurrentExamID(final HashMap<String, Object> dictionary, final Handler resultHandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "GetCurrentExamID");
					message = new Message();
					message.what = 1;
					message.obj = webservice.getWebServiceReportString(dictionary);
					// The waiting message is hidden before the handler is notified, on both the
					// success path and the exception path.
					Utility.showWaitingMessage(context, 0, "", false);
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
					Utility.showWaitingMessage(context, 0, "", false);
				}
			}
		}).start();
	}

	/**
	 * Results arrive as empty messages whose what code is the answer, with no obj or Bundle.
	 */
	public void checkHasAnswer(String uid, String pwd, String fileName, int classID,
			final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", fileName);
		dictionary.put("ClassID", classID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "CheckHasAnswer");
					message = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					// "0" / "1" from the server are passed on as-is; 2 signals a failed request
					if (reportString.equals("") || reportString.equals("Error")) {
						resultHandler.sendEmptyMessage(2);
					} else {
						// A reply other than "", "Error", "0" or "1" sends no message at all, so a
						// handler waiting on this call gets nothing. For example, a server reply
						// of "2" is ignored.
						if (reportString.equals("0")) {
							resultHandler.sendEmptyMessage(0);
						} else if (reportString.equals("1")) {
							resultHandler.sendEmptyMessage(1);
						}
					}
					Utility.showWaitingMessage(context, 0, "", false);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					resultHandler.sendEmptyMessage(2);
					Utility.showWaitingMessage(context, 0, "", false);
				}
			}
		}).start();
	}

	/**
	 * Uses three codes: 1 with the reply in obj, 2 when the server returns an empty or "Error"
	 * reply, and 0 when an exception is thrown locally. A handler can therefore tell a server-side
	 * failure from a local one.
	 */
	public void getQuestionImageQAType(String uid, String pwd, String fileName, int classID,
			final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("UID", uid);
		dictionary.put("PWD", pwd);
		dictionary.put("FileName", fileName);
		dictionary.put("ClassID", classID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "GetQuestionImageQAType");
					message = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					if (reportString.equals("") || reportString.equals("Error")) {
						Log.e(TAG, "Get Error ");
						message.what = 2;
						resultHandler.sendMessage(message);
						Utility.showWaitingMessage(context, 0, "", false);
					} else {
						message.what = 1;
						message.obj = reportString;
						// On success the waiting message is hidden before the handler is notified;
						// on a bad reply it is hidden after.
						Utility.showWaitingMessage(context, 0, "", false);
						resultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
					Utility.showWaitingMessage(context, 0, "", false);
				}
			}
		}).start();
	}

	/**
	 * Only FileName is sent, with no credentials or class; the reply goes in obj with what 1.
	 */
	public void getExamListByString(String fileName, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("FileName", fileName);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "GetExamListByString");
					String reportString = webservice.getWebServiceReportString(dictionary);
					message = new Message();
					if (reportString.equals("") || reportString.equals("Error")) {
						message.what = 0;
					} else {
						message.obj = reportString;
						message.what = 1;
					}
					resultHandler.sendMessage(message);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}
		}).start();
	}

	/**
	 * Only ClassID is sent. The reply goes in obj with what 1, and any failure gives what 0.
	 */
	public void getStudentListByString(int classID, final Handler resultHandler) {
		final HashMap<String, Object> dictionary = new HashMap<String, Object>();
		dictionary.put("ClassID", classID);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				try {
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"),
							false);
					WebService webservice = new WebService(url, "GetStudentListByString");
					message = new Message();
					String reportString = webservice.getWebServiceReportString(dictionary);
					if (reportString.equals("") || reportString.equals("Error")) {
						DebugMessage.errorLog("Qaservice", "getStudentListByString", "reportString: "
								+ reportString);
						message.what = 0;
					} else {
						message.what = 1;
						message.obj = reportString;
					}
					resultHandler.sendMessage(message);
					// The hide call is repeated in both the try and the catch instead of following
					// them, so it runs on every path, just after the handler is notified.
					Utility.showWaitingMessage(context, 0, "", false);
				} catch (Exception e) {
					DebugMessage.errorLog("Qaservice", "getStudentListByString", e.toString());
					message = new Message();
					message.what = 0;
					resultHandler.sendMessage(message);
					Utility.showWaitingMessage(context, 0, "", false);
				}

			}
		}).start();

	}
}
