/*
 * Unpacks downloaded or imported book archives with zip4j into per-book folders and reports each
 * stage as a string message to a main-thread Handler. The Handler then closes the dialog, updates
 * the bookcase progress bars, the download queue, the book list and the next screen. There are two
 * unpacking paths. The first is unzipThread, which unpacks every archive in the path list under a
 * ProgressDialog. The second is UnzipThreadNonSyn, which unpacks the first archive into
 * TargetDirectoryPath and also sets the book's cover and saves the paused download queue. Both
 * threads and the Handler share the path list, TargetDirectoryPath, many static Config values and
 * DownloadQueue, so setPath and any setters must run before unZipFile or singleunZipFile.
 */
package jalsanor.hamastars.ebook.Loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.apache.http.HttpException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.EnAndDecryption.XCoder;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.LoadedData;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Most entries get a ".dat" extension on extraction. Cover, metadata and book-list work then runs
 * on those renamed files.
 */
public class Unzipper {
	/**
	 * When true, unzipThread skips an archive whose target folder already exists, and the
	 * completion message returns to FliperBookCase instead of opening the book.
	 */
	public boolean isImport = false;
	private boolean downloadBookMetaDataByWebService = false;

	/**
	 * Book paths removed by deleteBook before unpacking when Config.isNewImportMode is on; null
	 * means nothing is removed.
	 */
	private ArrayList<String> deleteTargetFilePath;
	/**
	 * Archive files to unpack, filled by setPath. unzipThread walks all of them; UnzipThreadNonSyn
	 * and the completion handler use only element 0.
	 */
	public ArrayList<String> path = new ArrayList<String>();
	public ArrayList<String> temppath = new ArrayList<String>();
	/**
	 * Book folder for the single-archive path. The Handler's Type branches also use its last
	 * segment as the book file name when matching download-queue entries.
	 */
	String TargetDirectoryPath;
	/**
	 * Passed as the "rurl" extra to the activity opened after unzipThread finishes.
	 */
	String returnURL;
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	/**
	 * Kept between calls because addAllInformationConference parses with the SaxParser created by
	 * a preceding addAllInformation.
	 */
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;
	String DEV = "Unzipper";

	/**
	 * Working state for modifyBookListFile, which fills these fields before WriteBackXmlFile
	 * writes BookListDocument back to XmlFile.
	 */
	private Document BookListDocument;
	private File XmlFile;
	private Element XmlRootElement;
	private NodeList BookNodeList;
	private int BookNum;
	/**
	 * Created only by createUI. The Data-based branches of the Handler call it, so messages sent
	 * through the one-argument sendMessage need createUI to have run.
	 */
	public ProgressDialog progressDialog;
	Context context;
	private LoadedData loadedData;
	/**
	 * When true, ordinary entries are written with a ".dat" extension instead of their own; the
	 * single-argument singleunZipFile always turns it on.
	 */
	private boolean isChangeExtensionName;

	/**
	 * Copied into the bookcase image object before its UPDATE_IMG message is sent.
	 */
	private String downloadingPath = "";
	/**
	 * When non-empty, the single-archive path downloads this image and uses it as the cover in
	 * place of any cover found in the archive.
	 */
	private String coverUrl = "";
	private String bookID = "";
	/**
	 * When true, a completed unzipThread run only closes the dialog and opens no activity.
	 */
	public boolean isNotOpenBook = false;

	/**
	 * Book entry rebuilt by the "SynUnzipping complete" branch and appended to the bookcase list
	 * after its path and metadata are filled in.
	 */
	protected BookCache.BookXmlData bookXmlData = new BookCache.BookXmlData();
	/**
	 * A single Thread instance, so unZipFile and the "Downloading complete" message can start it
	 * only once per Unzipper; a second start throws IllegalThreadStateException.
	 */
	private Thread unzipThread = new Thread() {
		public void run() {
			// Removes the books queued by setDeleteTargetFilePath before any archive is unpacked.
			if (Config.isNewImportMode) {
				deleteBook();
			}
			// The loop also stops between archives once the cancel button interrupts the thread.
			int openedArchiveCount = 0;
			for (int k = 0; k < path.size() && !isInterrupted(); k++) {
				try {
					ZipFile zipFile = new ZipFile(path.get(k));
					openedArchiveCount++;
					// The folder is named after the archive file without its extension; for
					// example, ".../Book1.zip" unpacks into SDCardRoot/RootDirectoryPath/Book1/.
					// Later steps read it back through Config.getTargetDirectoryPath.
					Config.TargetRootDriectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath
							+ File.separator
							+ path.get(k).substring(path.get(k).lastIndexOf('/') + 1, path.get(k).lastIndexOf('.'))
							+ File.separator);

					// When isImport is true and the folder already exists, the archive is opened
					// but nothing is extracted.
					if (!isImport || !Config.TargetRootDriectory.exists()) {
						Config.setTargetDirectoryPath(Config.TargetRootDriectory.getAbsolutePath());
						Config.TargetRootDriectory.mkdirs();
						Log.d("eBagDownload", "unzipThread::Config.TargetDirectoryPath="
								+ Config.getTargetDirectoryPath());
						@SuppressWarnings("unchecked")
						List<FileHeader> fileHeaders = zipFile.getFileHeaders();

						// Encrypted archives are opened with the shared Config.cipKey before any
						// entry is read.
						if (zipFile.isEncrypted()) {
							zipFile.setPassword(Config.cipKey);
						}

						// A "max" prefix followed by the entry count tells the Handler the
						// dialog's upper bound. Each later bare number is the count of entries
						// handled so far.
						sendMessage("max" + fileHeaders.size());

						int progressCount = 0;
						for (int i = 0; i < fileHeaders.size() && !isInterrupted(); i++) {
							FileHeader fileHeader = fileHeaders.get(i);

							if (fileHeader != null) {
								String fileName = Config.getTargetDirectoryPath() + File.separator
										+ fileHeader.getFileName();

								// An HTML index entry is skipped when an index.dat already exists
								// in TargetDirectoryPath.
								if (fileName.endsWith("index.htm") || fileName.endsWith("index.html")) {
									File indexFile = new File(TargetDirectoryPath + File.separator + "index.dat");
									if (indexFile.exists()) {
										continue;
									}
								}
								// Only index.xml and textlocation.xml become ".dat"; other XML
								// names are kept. Non-XML files with a dot, other than swf, iset,
								// fset and fset2, become ".dat" when isChangeExtensionName is set.
								// For example, "img/a.png" becomes "img/a.dat".
								if (fileName.endsWith(".xml")) {
									if (fileName.endsWith("index.xml") || fileName.endsWith("textlocation.xml")) {
										fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".dat";
									}
								} else {
									if (fileName.contains(".")) {
										if (fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("swf") != 0
												&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("iset") != 0
												&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("fset") != 0
												&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("fset2") != 0) {
											try {
												if (isChangeExtensionName) {
													fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".dat";
												}
											} catch (Exception e) {

											}
										}
									}
								}
								File targetFile = new File(fileName);
								// Canonical-path check: any entry whose name resolves outside the
								// book folder, such as "../x", is logged and not written.
								if (!isInsideDirectory(Config.getTargetDirectoryPath(), targetFile)) {
									Log.e(DEV, "Skipping entry outside target directory: " + fileHeader.getFileName());
									continue;
								}
								// Directory entries only create folders. File entries are copied
								// in 2048-byte chunks and then get their stored attributes, and
								// both kinds advance the progress count.
								if (fileHeader.isDirectory() == false) {
									ZipInputStream Zipinputstream = zipFile.getInputStream(fileHeader);
									OutputStream oputstream = new FileOutputStream(targetFile);

									byte[] buf = new byte[2048];
									int length = -1;
									while ((length = Zipinputstream.read(buf)) != -1) {
										oputstream.write(buf, 0, length);
									}
									oputstream.close();
									if (Zipinputstream != null) {
										Zipinputstream.close();
									}
									UnzipUtil.applyFileAttributes(fileHeader, targetFile);
									sendMessage(String.valueOf(++progressCount));
								} else {
									targetFile.mkdirs();
									sendMessage(String.valueOf(++progressCount));
								}
							}
						}
						// Removes the downloaded archive once it is unpacked, unless the user
						// cancelled.
						if (Config.isDownloadAndImportWithDeleteApa && !isInterrupted()) {
							File file = new File(path.get(k));
							if (file.exists()) {
								BookEventFunction.deleteBook(path.get(k));
							}
						}
					}
				} catch (Exception e) {
					sendMessage("Unzipping error");
					Log.e(DEV, "Exception " + e.toString());
				}
			}
			// openedArchiveCount is incremented as soon as an archive opens, so a later exception in
			// that archive still counts toward completion. Only an archive that fails to open, or an
			// interrupt, turns the result into "Unzipping failed".
			if (openedArchiveCount == path.size() && !isInterrupted()) {
				sendMessage("Unzipping complete");
			} else {
				sendMessage("Unzipping failed");
			}
		}
	};

	/**
	 * Runs on the thread that created this object and switches on the Bundle's "data" and "type"
	 * strings. One-argument messages carry an empty type, and two-argument messages carry empty
	 * data. For example, a two-argument "Unzipping failed" message skips the Data-based checks and
	 * is handled by the Type-based branch lower down.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			FliperBookCase.ImgObjPackage obj;
			// Data-based branches come first and serve unzipThread and the download flow. The
			// Type-based branches after them serve UnzipThreadNonSyn.
			if (msg.getData().getString("data").equals("Unzipping error")) {
				progressDialog.dismiss();
				Toast toast;
				toast = Toast.makeText(context, "unzipping error!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// When books are downloaded through the hub, the broken book leaves the queue, its
				// folder is deleted and the next queued download is started.
				if (Config.eBookHubSynDownload) {
					try {
						synchronized (DownloadQueue.downloadURLQueue) {
							if (DownloadQueue.downloadURLQueue.size() > 0) {
								// With offset downloading, the entry is found by matching the last
								// segment of TargetDirectoryPath against each entry's book file
								// name. Position 0 is used if none matches.
								if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
									int deletingPosition = 0;
									for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
										if (DownloadQueue.downloadURLQueue
												.get(i)
												.getBookFileName()
												.equalsIgnoreCase(
														TargetDirectoryPath.substring(TargetDirectoryPath
																.lastIndexOf('/') + 1))) {
											deletingPosition = i;
											break;
										}
									}
									Log.d(DEV,
											"Deleting position is " + deletingPosition + ", file url path = "
													+ DownloadQueue.downloadURLQueue.get(deletingPosition).getUrlPath());
									DownloadQueue.downloadURLQueue.remove(deletingPosition);

									// Every download is stopped first, and then the head of the
									// remaining queue is resumed if it was paused, or started
									// otherwise.
									DownloadQueue.stopDownload();
									deleteOriginalFile(Config.getTargetDirectoryPath());
									if (DownloadQueue.downloadURLQueue.size() > 0) {
										Thread downloadThread = DownloadQueue.downloadURLQueue.get(0)
												.getDownloadThread();
										if (downloadThread == null
												|| !(downloadThread instanceof DownLoader.MyDownloadThread)) {
											Log.d(DEV, DEV + ".handler -> downloadThread is null.");
										} else {
											Log.d(DEV, DEV + ".handler -> downloadThread is not null.");
											if (((DownLoader.MyDownloadThread) downloadThread).isPause()) {
												((DownLoader.MyDownloadThread) downloadThread).restart();
											} else {
												((DownLoader.MyDownloadThread) downloadThread).start();
											}
										}
									}
								} else {
									// Without offset downloading, the head of the queue is taken
									// to be the failed book and a new DownLoader starts the next
									// entry.
									DownloadQueue.downloadURLQueue.remove(0);
									deleteOriginalFile(Config.getTargetDirectoryPath());
									Log.d("Queue", "downloadURLQueue num = " + DownloadQueue.downloadURLQueue.size());
									DownLoader downLoader = new DownLoader(context);
									downLoader.startMyDownloadThread();
								}
							}
						}
					} catch (Exception e) {

					}
				}
			} else if (msg.getData().getString("data").equals("Unzipping failed")) {
				progressDialog.dismiss();
				deleteOriginalFile(Config.getTargetDirectoryPath());
			} else if (msg.getData().getString("data").equals("Unzipping complete")
					|| msg.getData().getString("data").equals("Directly start")) {
				Log.d(DEV, "Unzipping complete");
				// The TinCan record carries the number of procedure slices and the book
				// identifier, and is sent only when downLoadBookParser could read the book's
				// index.
				if (Config.TinCanRecode) {
					if (Main.controller.tinCanUpLoader == null) {
						Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
					}
					if (downLoadBookParser()) {
						BooksJsonObject booksObject = new BooksJsonObject(
								loadedData.ProcedureSliceList.size(), loadedData.Identifier);
						Main.controller.tinCanUpLoader.upLoadRecode("BooksDownload", booksObject);
					}
				}

				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				// Each branch below casts context to Activity (or FliperBookCase on import), so
				// the Unzipper must have been built with such a context.
				if (isNotOpenBook) {

					Log.d(DEV, "isNotOpenBook");
				} else if (!isImport) {

					Intent intent = new Intent();

					intent.putExtra("rurl", returnURL);
					// With random questions enabled, the book opens in RandomQuestionMain only if
					// its folder holds QuestionBase.dat; otherwise, and without the option, it
					// opens in Main.
					if (Config.randomQuestion) {

						File randomfile = new File(Config.getTargetDirectoryPath() + File.separator
								+ "QuestionBase.dat");

						if (randomfile.exists()) {
							intent.setClass(context, RandomQuestionMain.class);
							context.startActivity(intent);
							((Activity) context).finish();
						} else {
							intent.setClass(context, Main.class);
							context.startActivity(intent);
							((Activity) context).finish();
						}
					} else {
						Log.d(DEV, "start Main");

						intent.setClass(context, Main.class);
						context.startActivity(intent);
						((Activity) context).finish();
					}

				} else {
					Intent intent = new Intent();
					intent.setClass(context, FliperBookCase.class);
					context.startActivity(intent);
					((FliperBookCase) context).finish();
				}
			} else if (msg.getData().getString("type").equals("Zipprogress")) {
				// The data is a percentage from UnzipThreadNonSyn, drawn on both bookcase bars
				// found under TargetDirectoryPath.
				int zipprogress = Integer.parseInt(msg.getData().getString("data"));
				obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
				if (obj != null) {
					if (obj.progressBar != null) {
						obj.progressBar.bringToFront();
						obj.progressBar.setVisibility(View.VISIBLE);
						obj.progressBar.setProgress(zipprogress);
					}
					if (obj.progressBar_detail != null) {
						obj.progressBar_detail.bringToFront();
						obj.progressBar_detail.setVisibility(View.VISIBLE);
						obj.progressBar_detail.setProgress(zipprogress);
					}
				} else {
					Log.d(DEV, "obj == null");
				}
			} else if (msg.getData().getString("type").equals("SynUnzipping start")) {
				// Each bar gets a yellow rounded clip drawable reset to 0. The radius is half the
				// bar's height, for example 10 for a 20-pixel bar, repeated eight times as x and y
				// radii for the four corners.
				int radius;
				obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
				if (obj != null) {
					if (obj.progressBar != null) {
						radius = obj.progressBar.getHeight() / 2;
						float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
						RoundRectShape rr = new RoundRectShape(outerR, null, null);
						ShapeDrawable drawable = new ShapeDrawable(rr);
						drawable.getPaint().setColor(Color.YELLOW);

						ClipDrawable d = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
						obj.progressBar.setProgressDrawable(d);
						obj.progressBar.setVisibility(View.VISIBLE);
						obj.progressBar.setProgress(0);
					}
					if (obj.progressBar_detail != null) {
						radius = obj.progressBar_detail.getHeight() / 2;
						float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
						RoundRectShape rr = new RoundRectShape(outerR, null, null);
						ShapeDrawable drawable = new ShapeDrawable(rr);
						drawable.getPaint().setColor(Color.YELLOW);

						ClipDrawable d = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
						obj.progressBar_detail.setProgressDrawable(d);
						obj.progressBar_detail.setVisibility(View.VISIBLE);
						obj.progressBar_detail.setProgress(0);
					}
				} else {
					Log.d(DEV, "obj == null");
				}
			} else if (msg.getData().getString("type").equals("SynUnzipping complete")) {
				// The TinCan record is the same as in the dialog path. A temporary uploader is
				// used when the Main controller does not exist yet.
				if (Config.TinCanRecode) {
					if (Main.controller != null) {
						if (Main.controller.tinCanUpLoader == null) {
							Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
						}
						if (downLoadBookParser()) {
							BooksJsonObject booksObject = new BooksJsonObject(
									loadedData.ProcedureSliceList.size(), loadedData.Identifier);
							Main.controller.tinCanUpLoader.upLoadRecode("BooksDownload", booksObject);
						}
					} else {
						TinCanUpLoader tincanuploader = new TinCanUpLoader(context);
						if (downLoadBookParser()) {
							BooksJsonObject booksObject = new BooksJsonObject(
									loadedData.ProcedureSliceList.size(), loadedData.Identifier);
							tincanuploader.upLoadRecode("BooksDownload", booksObject);
						}
					}
				}

				// Hides the progress bars and state images of this book's bookcase entry and asks
				// CommonThread to redraw its image.
				obj = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
				if (obj != null) {
					if (Config.bookCaseNormalViewEnable) {
						if (obj.progressBar != null) {
							obj.progressBar.setVisibility(View.INVISIBLE);
						}
						if (obj.progressBarInverse != null) {
							obj.progressBarInverse.setVisibility(View.INVISIBLE);
						}
					}
					if (obj.progressBar_detail != null) {
						obj.progressBar_detail.setVisibility(View.GONE);
						obj.progressBar_detail.invalidate();
					}
					if (obj.progressBarInverse_detail != null) {
						obj.progressBarInverse_detail.setVisibility(View.GONE);
						obj.progressBarInverse_detail.invalidate();
					}
					if (obj.stateImg != null) {
						obj.stateImg.setVisibility(View.GONE);
					}
					if (obj.stateImg_detail != null) {
						obj.stateImg_detail.setVisibility(View.GONE);
					}

					obj.downloadingPath = downloadingPath;
					Message imgMsg = CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_IMG, obj);
					CommonThread.ChildHandler.sendMessage(imgMsg);
				}

				// The TEMP marker inside Resource is removed now that unpacking has finished.
				String TMEP_path = TargetDirectoryPath + "/Resource/TEMP";
				File TEMP_FILE = new File(TMEP_path);

				Log.d("CommonThread", "TMEP_path = " + TMEP_path);

				if (TEMP_FILE.exists()) {
					Log.d("CommonThread", "TEMP_FILE exists ");
					TEMP_FILE.delete();
				}

				// Any previous entry for this folder is removed before the rebuilt bookXmlData is
				// appended, so the list keeps one entry per path.
				FliperBookCase.bookList.RemoveBookByFilePath(TargetDirectoryPath);

				if (bookXmlData != null) {
					bookXmlData.FilePath = TargetDirectoryPath;
				}

				bookXmlData.isDownloading = false;
				Log.d(DEV,
						"Config.isCreateTempDirectoryOnDownloading=" + Config.isCreateTempDirectoryOnDownloading
								+ " bookXmlData.isDownloading=" + bookXmlData.isDownloading);

				// Metadata comes from index.dat and index2.dat in the book folder unless both
				// web-service metadata flags are set.
				if (!(Config.getMetaDataByWebService && downloadBookMetaDataByWebService)) {
					addAllInformation(TargetDirectoryPath + File.separator + "index.dat", bookXmlData);
					addAllInformationConference(TargetDirectoryPath + File.separator + "index2.dat", bookXmlData);
				}

				FliperBookCase.bookList.AppendBook(bookXmlData);

				if (Config.isCreateTempDirectoryOnDownloading) {

					// UPDATE_DETAIL or UPDATE_DETAIL_WITH_DOWNLOADING is chosen by whether a TEMP
					// directory was used during downloading.
					Message ChildHandlerMessage = CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_DETAIL, bookXmlData);
					CommonThread.ChildHandler.sendMessage(ChildHandlerMessage);
				} else {
					Message ChildHandlerMessage = CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_DETAIL_WITH_DOWNLOADING, bookXmlData);
					CommonThread.ChildHandler.sendMessage(ChildHandlerMessage);
				}
				// Holds the raw URL of the queue entry removed below, used afterward to find the
				// page to open.
				String removingRawUrlPath = null;

				if (DownloadQueue.downloadURLQueue != null) {
					synchronized (DownloadQueue.downloadURLQueue) {
						if (DownloadQueue.downloadURLQueue.size() > 0) {
							// The finished book is found in the queue the same way as in the error
							// branch. Without offset downloading, the head of the queue is
							// removed.
							if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
								int deletingPosition = 0;
								for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
									if (DownloadQueue.downloadURLQueue
											.get(i)
											.getBookFileName()
											.equalsIgnoreCase(
													TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/') + 1))) {
										deletingPosition = i;
										break;
									}
								}
								Log.d(DEV,
										"Deleting position is " + deletingPosition + ", file url path = "
												+ DownloadQueue.downloadURLQueue.get(deletingPosition).getUrlPath());
								removingRawUrlPath = DownloadQueue.downloadURLQueue.get(deletingPosition).getRawUrlPath();
								DownloadQueue.downloadURLQueue.remove(deletingPosition);
							} else {
								removingRawUrlPath = DownloadQueue.downloadURLQueue.get(0).getRawUrlPath();
								DownloadQueue.downloadURLQueue.remove(0);
							}

							DownloadQueue.stopDownload();
							Log.d("Unzipper.DownloadQueue", "SynUnzipping complete -> downloadURLQueue size = "
									+ DownloadQueue.downloadURLQueue.size());
							// After stopping, offset mode resumes or starts the head entry's own
							// thread, while the other mode starts a fresh DownLoader, in both
							// cases only if entries remain.
							if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
								Log.d(DEV, "Offset download is enable.");
								if (DownloadQueue.downloadURLQueue.size() > 0) {
									Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
									if (downloadThread == null || !(downloadThread instanceof DownLoader.MyDownloadThread)) {
										Log.d(DEV, DEV + ".handler -> downloadThread is null.");
									} else {
										Log.d(DEV, DEV + ".handler -> downloadThread is not null.");
										if (((DownLoader.MyDownloadThread) downloadThread).isPause()) {
											((DownLoader.MyDownloadThread) downloadThread).restart();
										} else {
											((DownLoader.MyDownloadThread) downloadThread).start();
										}
									}
								}
							} else {
								Log.d(DEV, "Offset download is disable.");
								if (DownloadQueue.downloadURLQueue.size() > 0) {
									DownLoader downLoader = new DownLoader(context);
									downLoader.startMyDownloadThread();
								}
							}
						}
					}
				}

				// In new-import mode, the archive at path index 0 is deleted once unpacking is
				// complete, if delete-after-import is configured.
				if (Config.isNewImportMode) {
					if (Config.isDownloadAndImportWithDeleteApa) {
						File file = new File(path.get(0));
						if (file.exists()) {
							BookEventFunction.deleteBook(path.get(0));
						}
					}
				}

				// The page number is taken from the removed URL's "page=" parameter, cut at the
				// next '&'. For "...&page=12&x=1" this gives "12" and JumpPage 11. A missing or
				// non-numeric value leaves JumpPage at 0.
				if (removingRawUrlPath != null && removingRawUrlPath.length() > 0 && Config.openBookOnUnzipped) {
					Log.d(DEV, "removingRawUrlPath = " + removingRawUrlPath);
					String pageString = null;
					try {
						pageString = removingRawUrlPath.substring(removingRawUrlPath.indexOf("page=") + 5);
						if (pageString.indexOf('&') != -1) {
							pageString = pageString.substring(0, pageString.indexOf('&'));
						}
					} catch (Exception e1) {
						pageString = "1";
					}

					Bundle b = new Bundle();
					try {
						b.putInt("JumpPage", Integer.parseInt(pageString) - 1);
						Log.d(DEV, "JumpPage is " + b.getInt("JumpPage"));
					} catch (NumberFormatException e1) {
						b.putInt("JumpPage", 0);
						Log.e(DEV, "JumpPage parseInt exception.");
					}

					// Message code 19 carries the book folder as obj and the JumpPage bundle for
					// CommonThread.
					android.os.Message ChildHandlerMessage = new android.os.Message();
					ChildHandlerMessage.what = 19;
					ChildHandlerMessage.obj = TargetDirectoryPath;
					ChildHandlerMessage.setData(b);
					CommonThread.ChildHandler.sendMessage(ChildHandlerMessage);
				}

			} else if (msg.getData().getString("type").equals("Unzipping failed")
					|| msg.getData().getString("type").equals("Unzipping error")) {
				// the single-book thread's failure: its download leaves the queue and the next one starts
				DownloadQueue.deleteFileName(TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/') + 1));
				DownloadQueue.stopDownload();
				if (msg.getData().getString("type").equals("Unzipping error")) {
					// an archive that broke while unpacking: say so and remove what was unpacked
					Toast.makeText(context, "unzipping error!", Toast.LENGTH_SHORT).show();
					deleteOriginalFile(TargetDirectoryPath);
				}
				if (DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0) {
					new DownLoader(context).startMyDownloadThread();
				}
			} else if (msg.getData().getString("data").equals("Downloading complete")) {
				progressDialog.setMessage("Unzipping...");
				progressDialog.setProgress(0);

				// Starts the multi-archive thread after an outside download, reusing the dialog
				// made by createUI.
				unzipThread.start();
			} else if (msg.getData().getString("data").length() > 4
					&& msg.getData().getString("data").substring(0, 3).equals("max")) {
				// The number after "max" becomes the dialog maximum; for example, "max12" sets it
				// to 12.
				int max = Integer.parseInt(msg.getData().getString("data").substring(3));
				progressDialog.setMax(max);
			} else {

				// Any other data is read as a progress count. Strings that are not numbers, such
				// as "Unzipping error" arriving after its branch is done, are ignored here.
				try {
					progressDialog.setProgress(Integer.parseInt(msg.getData().getString("data")));
				} catch (NumberFormatException e) {

				}
			}
			super.handleMessage(msg);
		}
	};

	public Unzipper(Context context) {
		this.context = context;
	}

	/**
	 * Entry point for the multi-archive path: shows the dialog and starts unzipThread on the
	 * archives already added with setPath.
	 */
	public void unZipFile() {
		createUI();

		progressDialog.setMessage("Unzipping...");
		progressDialog.setProgress(0);

		unzipThread.start();
	}

	/**
	 * Entry point for the single-archive path into the given folder, with ".dat" renaming turned
	 * on.
	 */
	public void singleunZipFile(String _createdirectoryname) {
		Log.d(DEV, "singleunZipFile TargetDirectoryPath = " + _createdirectoryname);
		TargetDirectoryPath = _createdirectoryname;
		isChangeExtensionName = true;
		new UnzipThreadNonSyn().start();
	}

	/**
	 * Same as above, but the caller chooses whether entries are renamed to ".dat".
	 */
	public void singleunZipFile(String createdirectoryname, boolean isChangeExtensionName) {
		Log.d(DEV, "singleunZipFile TargetDirectoryPath = " + createdirectoryname);
		TargetDirectoryPath = createdirectoryname;
		this.isChangeExtensionName = isChangeExtensionName;
		new UnzipThreadNonSyn().start();
	}

	public void setImport() {
		isImport = true;
	}

	public void setReturnURL(String url) {
		returnURL = url;
	}

	public void setCoverURL(String url) {
		coverUrl = url;
	}

	public void setBookID(String id) {
		bookID = id;
	}

	/**
	 * Appends rather than replaces, so each call adds one more archive for unzipThread.
	 */
	public void setPath(String path1) {
		Log.d(DEV, "setPath=" + path1);
		path.add(path1);
	}

	public void setDownloadingPath(String path1) {
		downloadingPath = path1;
	}

	/**
	 * Non-cancelable dialog whose only way out is the cancel button below.
	 */
	public void createUI() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading...");
		progressDialog.setCancelable(false);
		progressDialog.setButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (unzipThread.isAlive()) {
					// the copy loops check the flag, so the thread stops after the entry it is on
					// and reports "Unzipping failed"
					unzipThread.interrupt();
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * The type is left empty, so the Handler matches these messages by their data string only.
	 */
	private void sendMessage(String msg) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("type", "");
		b.putString("data", msg);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * Data is always "" from the single-archive thread, so the Handler matches these by type.
	 */
	private void sendMessage(String _type, String _msg) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("type", _type);
		b.putString("data", _msg);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * Runs in four stages: it checks that the archive looks like a book, unpacks it into
	 * TargetDirectoryPath, sets a cover, and saves the download queue state. It ends with
	 * "SynUnzipping complete", or with "Unzipping failed" or "Unzipping error" through the Type
	 * branches of the Handler.
	 */
	private class UnzipThreadNonSyn extends Thread {
		public void run() {
			// Falls back to the configured default credentials when the global ones are blank.
			String account = "";
			String password = "";
			try {
				if (GlobalSetting.Account.trim().length() > 0) {
					account = GlobalSetting.Account;
				} else {
					account = Config.defaultAccount;
				}
				if (GlobalSetting.PassWord.trim().length() > 0) {
					password = GlobalSetting.PassWord;
				} else {
					password = Config.defaultPassWord;
				}
				File targetDirecory = new File(TargetDirectoryPath);
				String TEMP_path = TargetDirectoryPath + "/Resource/TEMP";
				boolean isHTMLBook = false;
				boolean isVRBook = false;

				DebugMessage.informationLog(DEV, "UnzipThreadNonSyn.run", "判斷要解壓縮的檔案是否是電子書");
				ZipFile zipFile = null;
				int totalFileNumber = 0;
				List<FileHeader> fileHeaders;
				// File names are decoded as Big5. The archive counts as a book only by its
				// extension and contents, and anything else ends with "Unzipping failed" before
				// any file is written.
				try {
					zipFile = new ZipFile(path.get(0));
					zipFile.setFileNameCharset("Big5");
					fileHeaders = zipFile.getFileHeaders();
					totalFileNumber = fileHeaders.size();
					// Book extensions need a root index.dat or index.xml, "html5" needs
					// index.html, epub and epubc always pass, and "aca" counts as a VR book when
					// it has index.dat in any letter case.
					String ext = ImportingBookOperation.getExtension(path.get(0).toString());
					if (ext.equals(Config.FinalFileExtension) || ext.equals(Config.FileExtension)
							|| ext.equals(Config.OptionFileExtension)) {
						isHTMLBook = false;
						for (int i = 0; i < fileHeaders.size(); i++) {
							if (fileHeaders.get(i).getFileName().equals("index.dat")
									|| fileHeaders.get(i).getFileName().equals("index.xml")) {
								isHTMLBook = true;
								break;
							}
						}
					} else if (ext.equals("html5")) {
						isHTMLBook = false;
						for (int i = 0; i < fileHeaders.size(); i++) {
							if (fileHeaders.get(i).getFileName().equals("index.html")) {
								isHTMLBook = true;
								break;
							}
						}
					} else if (ext.equals("epub") || ext.equals("epubc")) {
						isHTMLBook = true;
					} else if (ext.equals("aca")) {
						isHTMLBook = false;
						for (int i = 0; i < fileHeaders.size(); i++) {
							if (fileHeaders.get(i).getFileName().toLowerCase().equals("index.dat")) {
								isVRBook = true;
								break;
							}
						}
					}
					if (!isHTMLBook && !isVRBook) {
						sendMessage("Unzipping failed", "");
						return;
					}
				} catch (ZipException e) {
					Log.e(DEV, e.toString());
					sendMessage("Unzipping failed", "");
					return;
				}

				// Old books are deleted only after the archive has passed the book check above.
				if (Config.isNewImportMode) {
					deleteBook();
				}
				Log.d(DEV, "TargetDirectoryPath = " + TargetDirectoryPath);
				// A newly made folder gets the TEMP marker when temp directories are used during
				// downloading.
				if (!targetDirecory.exists()) {
					Log.d(DEV, TargetDirectoryPath + " not exist");
					targetDirecory.mkdirs();
					if (Config.isCreateTempDirectoryOnDownloading) {
						DownLoader.createTempFile(TEMP_path);
					}
				}
				// Unpacking goes ahead only if the TEMP marker or the archive file exists;
				// otherwise the thread ends without sending any message.
				if (new File(TEMP_path).exists() || (path.size() > 0 && new File(path.get(0)).exists())) {
					sendMessage("SynUnzipping start", "");
				} else {
					return;
				}
				// If reopening fails without offset downloading, the thread ends silently. With
				// offset downloading, the broken archive is deleted and "Unzipping error" is
				// reported.
				try {
					zipFile = new ZipFile(path.get(0));
					zipFile.setFileNameCharset("Big5");
				} catch (ZipException e) {
					Log.e(DEV, e.toString());
					if (!Config.isEnableOffsetDownload) {
						return;
					}
					File file = new File(path.get(0));
					if (file.exists()) {
						file.delete();
					}
					sendMessage("Unzipping error", "");
					return;
				}
				if (zipFile.isEncrypted()) {
					zipFile.setPassword(Config.cipKey);
				}
				// Both stay false unless OS version checking is on and the index lists matching
				// platforms, and in that case every entry is renamed in the loop below.
				boolean isHtml5 = false;
				boolean isAndroid = false;
				// only the first index.xml decides the target platform
				for (int i = 0; i < fileHeaders.size(); i++) {
					FileHeader fileHeader = fileHeaders.get(i);
					if (fileHeader != null) {
						// Backslashes are turned into slashes so that archives with Windows-style
						// names still produce subfolders.
						String fileName = TargetDirectoryPath + File.separator
								+ fileHeader.getFileName().replace("\\", "/");

						if (fileName.endsWith("index.xml")) {
							fileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".dat";
							File targetFile = new File(fileName);
							if (!isInsideDirectory(TargetDirectoryPath, targetFile)) {
								Log.e(DEV, "Skipping entry outside target directory: " + fileHeader.getFileName());
								continue;
							}
							// The parent folder is created from the path text up to its last '/'.
							File parentFile = new File(targetFile.getAbsolutePath().substring(
									0, targetFile.getAbsolutePath().lastIndexOf('/')));
							if (!parentFile.exists()) {
								parentFile.mkdirs();
							}
							ZipInputStream zipInputStream = zipFile.getInputStream(fileHeader);
							OutputStream oputstream = new FileOutputStream(targetFile);
							byte[] buf = new byte[1024];
							int length = -1;
							while ((length = zipInputStream.read(buf)) != -1) {
								oputstream.write(buf, 0, length);
							}
							oputstream.close();
							if (zipInputStream != null) {
								zipInputStream.close();
							}
							UnzipUtil.applyFileAttributes(fileHeader, targetFile);

							// In single-book mode the index comes from the app's assets
							// (index2.xml for phones when tablet and phone are split) and not from
							// the file just written.
							SAXParserFactory factory = SAXParserFactory.newInstance();
							try {
								SAXParser sp = factory.newSAXParser();
								IndexXmlPaser indexXmlPaser = new IndexXmlPaser(context);
								if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
									if (Config.resourceIsSingleBookTabletPhoneSeperate) {
										if (Config.platForm == GlobalSetting.PlatForm.Phone) {
											sp.parse(context.getAssets().open("index2.xml"), indexXmlPaser);
										} else {
											sp.parse(context.getAssets().open("index.xml"), indexXmlPaser);
										}
									} else {
										sp.parse(context.getAssets().open(
												Config.singleBookRootPath + "index.xml"), indexXmlPaser);
									}

								} else {

									sp.parse(new FileInputStream(targetFile), indexXmlPaser);
								}
								if (Config.checkOSVersionEnable) {
									if (indexXmlPaser.getOSVersion() != null) {
										String OSVersion = indexXmlPaser.getOSVersion();

										// The OS version is split on ';'. For example,
										// "Android;HTML5" on a tablet sets both isAndroid and
										// isHtml5, while "iPad;HTML5" sets only isHtml5, so every
										// file keeps its own name.
										String[] versions = OSVersion.split(";");
										if (versions != null && versions.length > 0) {
											for (int j = 0; j < versions.length; j++) {
												if (Config.platForm == GlobalSetting.PlatForm.Tablet
														? versions[j].equals("AndroidTablet")
																|| versions[j].equals("Android")
														: versions[j].equals("AndroidPhone")
																|| versions[j].equals("Android")) {
													isAndroid = true;
												}
												if (versions[j].toLowerCase().equals("html5")) {
													isHtml5 = true;
												}
											}
										}

									}
								}
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}

				// The second pass unpacks every entry. This includes index.xml again, which
				// overwrites the index.dat written above.
				int unzippedCount = 0;
				for (int index = 0; index < fileHeaders.size(); index++) {

					FileHeader fileHeader = fileHeaders.get(index);
					if (fileHeader != null) {

						String fileName = TargetDirectoryPath + File.separator
								+ fileHeader.getFileName().replace("\\", "/");

						if (isHtml5 && !isAndroid) {
							// HTML5 content not meant for Android keeps its file names
						} else {
							// Renaming skips swf, iset, fset, fset2, HTML index pages and VR
							// books. It applies only when the last dot comes after the last slash,
							// so "dir.v2/readme" keeps its name.
							if (fileName.contains(".")) {
								if (fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("swf") != 0
										&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("iset") != 0
										&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("fset") != 0
										&& fileName.substring(fileName.lastIndexOf('.') + 1).compareTo("fset2") != 0) {
									if (!(fileName.endsWith("index.htm") || fileName.endsWith("index.html"))) {
										if (isVRBook) {
											// VR books keep their file names
										} else {
											try {
												if (fileName.lastIndexOf('.') > fileName.lastIndexOf('/')) {
													fileName = fileName.substring(0,
															fileName.lastIndexOf('.'))
															+ ".dat";
												}
											} catch (Exception e) {

											}
										}
									}

								}
							}
						}
						File targetFile = new File(fileName);
						if (!isInsideDirectory(TargetDirectoryPath, targetFile)) {
							Log.e(DEV, "Skipping entry outside target directory: " + fileHeader.getFileName());
							continue;
						}
						if (fileHeader.isDirectory() == false) {
							// Each file's parent folder is created on demand because entries may
							// come before their directory entries or have none.
							File measureFile = new File(targetFile.getAbsolutePath().substring(0,
									targetFile.getAbsolutePath().lastIndexOf('/')));
							if (!measureFile.exists()) {
								measureFile.mkdirs();
							}
							ZipInputStream zipInputStream = zipFile.getInputStream(fileHeader);
							OutputStream oputstream = new FileOutputStream(targetFile);
							byte[] buf = new byte[1024];
							int length = -1;
							while ((length = zipInputStream.read(buf)) != -1) {
								oputstream.write(buf, 0, length);
							}
							oputstream.close();
							if (zipInputStream != null) {
								zipInputStream.close();
							}
							UnzipUtil.applyFileAttributes(fileHeader, targetFile);
							// Reports an integer percentage: for example, the 3rd of 12 entries
							// gives 3*100/12 = 25. Directories count as entries too.
							sendMessage("Zipprogress", String.valueOf((++unzippedCount) * 100 / totalFileNumber));
						} else {
							targetFile.mkdirs();
							sendMessage("Zipprogress", String.valueOf((++unzippedCount) * 100 / totalFileNumber));
						}

					}
				}
				// Resource/TitlePage.dat serves as the cover. An epub named after its folder takes
				// the first branch, an index.html book the second, and a VR book the third.
				File ebookEpubFile = new File(TargetDirectoryPath + File.separator
						+ TargetDirectoryPath.substring(TargetDirectoryPath.lastIndexOf('/') + 1) + ".epub");
				File dependHtmlFile = new File(TargetDirectoryPath + File.separator + "index.html");
				String TargetDiretoryResource = TargetDirectoryPath + File.separator + Config.ResourceDirectoryPath;
				if (ebookEpubFile.exists()) {
					File TargetFile = new File(TargetDiretoryResource);
					if (!TargetFile.exists()) {
						TargetFile.mkdirs();
					}
					DebugMessage.informationLog(DEV, "UnzipThreadNonSyn.run", "準備複製電子書的封面");
					String targetSrc = TargetDiretoryResource + File.separator + "TitlePage.dat";
					File targetFile = new File(targetSrc);
					String targetSrc2 = TargetDiretoryResource + File.separator + "TitlePage.png";
					String targetSrc3 = TargetDiretoryResource + File.separator + "TitlePage.jpg";
					File targetFile2 = new File(targetSrc2);
					File targetFile3 = new File(targetSrc3);
					// An existing TitlePage.png or TitlePage.jpg is renamed to TitlePage.dat.
					// Otherwise the epub's own cover is copied, or the shared asset image is
					// written as JPEG.
					if (!targetFile.exists()) {
						if (targetFile2.exists()) {
							targetFile2.renameTo(targetFile);
						} else if (targetFile3.exists()) {
							targetFile3.renameTo(targetFile);
						} else {
							String coverPath = EPubUtility.getCoverPath(TargetDirectoryPath + File.separator);
							if (null != coverPath && !coverPath.equals("")) {
								FileOperation.copyFile(coverPath, TargetDirectoryPath + File.separator + "Resource"
										+ File.separator + "TitlePage.dat");
							} else {
								DebugMessage.informationLog(DEV, "UnzipThreadNonSyn.run", "電子書內無封面, 代入共用封面");
								Bitmap image = LoadAssetsImage.loadBitmap("ePub_cover.png",
										Bitmap.Config.ARGB_8888);
								FileOutputStream fos = new FileOutputStream(TargetDirectoryPath + "/Resource/TitlePage.dat");
								image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.close();
								image.recycle();
							}
						}
					}
				} else if (dependHtmlFile.exists()) {
					Log.d(DEV, "html file exist, ready to copy book cover.");
					// An HTML5 book without TitlePage.jpg gets the asset image written under that
					// name. Only an existing TitlePage.jpg is copied to TitlePage.dat.
					File targetFile = new File(TargetDirectoryPath + "/Resource/TitlePage.jpg");
					if (!targetFile.exists()) {
						Bitmap image = LoadAssetsImage.loadBitmap("html5_cover.png", Bitmap.Config.ARGB_8888);
						FileOutputStream fos = new FileOutputStream(targetFile.getAbsolutePath());
						image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

						fos.close();
						image.recycle();
					} else {
						FileInputStream fis = new FileInputStream(targetFile);
						FileOutputStream fos = new FileOutputStream(new File(TargetDirectoryPath
								+ "/Resource/TitlePage.dat"));
						byte[] buffer = new byte[1024];
						int length = -1;
						while ((length = fis.read(buffer)) > 0) {
							fos.write(buffer, 0, length);
						}
						fis.close();
						fos.close();
						Log.d(DEV, "HTML5 cover copy finish.");
					}

				} else if (isVRBook) {
					Log.d(DEV, "VR file exist, ready to copy cover.");
					// The first file listed in Resources/Storyboard becomes the cover.
					// File.listFiles does not promise any order, so which file that is depends on
					// the file system.
					File TargetFile = new File(TargetDirectoryPath + "/Resources/Storyboard");
					if (TargetFile.isDirectory() && TargetFile.listFiles().length > 0) {
						File VRDirecory = new File(TargetDirectoryPath + "/Resource");
						if(!VRDirecory.exists()){
							new File(TargetDirectoryPath+"/Resource").mkdirs();
						}
						FileInputStream fis = new FileInputStream(TargetFile.listFiles()[0]);  
				        FileOutputStream fos = new FileOutputStream(new File(TargetDirectoryPath + "/Resource/TitlePage.dat")); 
				        byte[] buffer = new byte[1024];  
				        int length = -1;  
				        while ((length = fis.read(buffer)) > 0) { 
				                fos.write(buffer, 0, length);  
				        }  
				        fis.close();  
				        fos.close();  
				        Log.d(DEV, "VR cover copy finish.");  		
					}
				}
				try {
					Bitmap bitmap = null;
					try {
						// A cover fetched from coverUrl replaces any TitlePage.dat chosen above,
						// scaled to 166 by 166 and saved as JPEG. A failed fetch keeps the earlier
						// cover.
						if (coverUrl.length() > 0) {
							bitmap = BitmapOperation.getUrlBitMap(coverUrl);
						} else {
							Log.d(DEV, "cover bitmap is null.");
						}
					} catch (Exception e) {
						Log.d(DEV, "fail to get book cover by web.");
					}
					if (bitmap != null) {
						Log.d(DEV, "cover bitmap load completed.");
						String targetSrc = TargetDirectoryPath + File.separator + "Resource"
								+ File.separator + "TitlePage.dat";
						try {
							File targetFile = new File(targetSrc);
							targetFile.delete();
							FileOutputStream fos = new FileOutputStream(targetSrc);
							bitmap = BitmapOperation.zoomBitmap(bitmap, 166, 166);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						} catch (FileNotFoundException e) {
							Log.d(DEV, "FileNotFoundException occur.");
						} catch (IOException e) {
							Log.d(DEV, "IOException occur.");
						}
					}

					// Creates the configured done-edit marker file in the book folder for this
					// bookcase type.
					if (Config.IsGoEzB_BookCase) {
						File file = new File(TargetDirectoryPath + File.separator + Config.doneEditBook);

						if (!file.exists()) {
							file.createNewFile();
						}
					}
					// A folder of the same name under ModifyRootDirectoryPath holds the user's
					// earlier changes. Its UserCreateObject and resource files are moved into the
					// new book, and then the old folder is deleted.
					String bookPath = TargetDirectoryPath.substring(TargetDirectoryPath
							.lastIndexOf(File.separator) + 1);
					String modifyPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath
							+ File.separator + bookPath;

					if (new File(modifyPath).exists()) {
						String userCreatePath = TargetDirectoryPath + File.separator + "UserCreateObject";
						if (!new File(userCreatePath).exists()) {
							new File(userCreatePath).mkdirs();
						}
						FileOperation.moveFile(modifyPath + File.separator + "UserCreateObject", userCreatePath);
						String resourcePath = TargetDirectoryPath + File.separator + Config.ResourceDirectoryPath;
						if (!new File(resourcePath).exists()) {
							new File(resourcePath).mkdirs();
						}
						String oldResorucePath = modifyPath + File.separator + Config.ResourceDirectoryPath;
						if (new File(oldResorucePath).exists()) {
							File[] files = new File(oldResorucePath).listFiles();
							for (File file : files) {
								String name = file.getAbsolutePath().substring(
										file.getAbsolutePath().lastIndexOf(File.separator) + 1);

								FileOperation.moveFile(file.getAbsolutePath(), resourcePath + File.separator + name);
							}
						}
						FileOperation.delFolder(modifyPath);
					}

					// Saves the download queue so paused downloads can be resumed. The key is
					// removed when offset downloading is off.
					SharedPreferences prefs = context.getSharedPreferences(Config.sharedPreferenceName,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
						if (DownloadQueue.downloadURLQueue != null) {
							if (DownloadQueue.downloadURLQueue.size() > 0) {
								// The position saved in offsetDownloadingBundle marks the entry
								// being finished, which is neither paused nor saved. The bundle is
								// cleared so that it is used only once.
								int deletingPosition = -1;
								if (FliperBookCase.offsetDownloadingBundle != null
										&& FliperBookCase.offsetDownloadingBundle
												.containsKey("DownloadingQueuePosition")) {
									deletingPosition = FliperBookCase.offsetDownloadingBundle
											.getInt("DownloadingQueuePosition");
									FliperBookCase.offsetDownloadingBundle = null;
								}
								Set<String> stringSet = new HashSet<String>();
								for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
									Thread downloadThread = DownloadQueue.downloadURLQueue.get(i)
											.getDownloadThread();
									if (downloadThread != null
											&& downloadThread instanceof DownLoader.MyDownloadThread) {
										if (i != deletingPosition) {
											((DownLoader.MyDownloadThread) downloadThread).pause();
										}
									}
								}

								for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
									if (i == deletingPosition) {
										continue;
									}
									String filePath = DownloadQueue.downloadURLQueue.get(i)
											.getCategoryFolderName();
									String urlPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
									Thread downloadThread = DownloadQueue.downloadURLQueue.get(i)
											.getDownloadThread();
									int downloadingPosition = 0;
									int totalSize = 0;
									if (downloadThread != null
											&& downloadThread instanceof DownLoader.MyDownloadThread) {
										downloadingPosition = ((DownLoader.MyDownloadThread) downloadThread)
												.getDownloadOffset();
										totalSize = ((DownLoader.MyDownloadThread) downloadThread)
												.getTotalSize();
									}

									// Each saved entry has the form
									// "index;url;folder;offset;total", for example
									// "2;<url>;Math;40960;102400". The set keeps no order, so the
									// leading index records each entry's queue position.
									String stringToSet = i + ";" + urlPath + ";" + filePath + ";"
											+ downloadingPosition + ";" + totalSize;
									Log.d(DEV, "paused queue data = " + stringToSet);
									stringSet.add(stringToSet);
								}
								editor.putStringSet("DownloadQueue", stringSet);
								editor.commit();
							} else {
								// An empty queue stores an empty set and does not remove the key.
								Log.d(DEV, "DownloadQueue is empty.");
								Set<String> stringSet = new HashSet<String>();
								editor.putStringSet("DownloadQueue", stringSet);
								editor.commit();
							}
						} else {
							Log.d(DEV, "DownloadQueue is null.");
						}
					} else {
						Log.d(DEV, "Offset download is disable.");
						if (prefs.contains("DownloadQueue")) {
							editor.remove("DownloadQueue");
							editor.commit();
						}
					}
					// Sent only after the unpacking, cover and queue steps have all finished
					// without an IOException.
					sendMessage("SynUnzipping complete", "");
				} catch (IOException e) {
					DebugMessage.errorLog(DEV, "UnzipThreadNonSyn.run", "IOException: " + e.toString());
					sendMessage("Unzipping error", "");
				}
			} catch (IOException e) {
				// IOExceptions from unpacking or from the path check end the thread with
				// "Unzipping error", which deletes the folder and moves the queue on.
				DebugMessage.errorLog(DEV, "UnzipThreadNonSyn.run", "IOException: " + e.toString());
				sendMessage("Unzipping error", "");
				return;
			} catch (ZipException e) {
				DebugMessage.errorLog(DEV, "UnzipThreadNonSyn.run", "ZipException: " + e.toString());
				sendMessage("Unzipping error", "");
				return;
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. With base "/a/b",
	 * the entry "/a/b/c" passes, while "/a/c" and "/a/bc" fail because the prefix must end with a
	 * separator.
	 */
	private static boolean isInsideDirectory(String baseDirectory, File target) throws IOException {
		String base = new File(baseDirectory).getCanonicalPath();
		String child = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return child.equals(base) || child.startsWith(prefix);
	}

	/**
	 * Each listed book is deleted and also removed from the booklist.dat in its parent folder. For
	 * example, "/sd/Books/A" uses "/sd/Books/booklist.dat".
	 */
	private void deleteBook() {
		if (deleteTargetFilePath != null) {
			for (int i = 0; i < deleteTargetFilePath.size(); i++) {

				BookEventFunction.deleteBook(deleteTargetFilePath.get(i));
				modifyBookListFile(
						deleteTargetFilePath.get(i).substring(0, deleteTargetFilePath.get(i).lastIndexOf("/"))
								+ File.separator + "booklist.dat", deleteTargetFilePath.get(i));
			}
		}
	}

	/**
	 * Returns whatever BookEventFunction.deleteBook reports for the folder or file.
	 */
	private boolean deleteOriginalFile(String _fileAbsolutePath) {
		Log.d(DEV, "fileAbsolutePath= " + _fileAbsolutePath);
		if (BookEventFunction.deleteBook(_fileAbsolutePath)) {
			Log.d(DEV, "刪除成功");
			return true;
		}

		return false;
	}


	/**
	 * Reads the book's index with IndexXmlPaser and fills loadedData for the TinCan record. It
	 * returns true once an index source was opened and parsed, and also sets global version and
	 * cipher settings as side effects.
	 */
	private boolean downLoadBookParser() {

		boolean isCopySuccess = false;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser sp = factory.newSAXParser();
			IndexXmlPaser indexXmlPaser = new IndexXmlPaser(context);
			File indexFile = null;
			// Single-book builds parse an index from the app's assets in place of the unpacked
			// folder.
			if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
				if (Config.resourceIsSingleBookTabletPhoneSeperate) {
					if (Config.platForm == GlobalSetting.PlatForm.Phone) {
						sp.parse(context.getAssets().open("index2.xml"), indexXmlPaser);
					} else {
						sp.parse(context.getAssets().open("index.xml"), indexXmlPaser);
					}
				} else {
					sp.parse(context.getAssets().open(TargetDirectoryPath + "index.xml"), indexXmlPaser);
				}
				Log.d(DEV, "read data from assets");
				isCopySuccess = true;
			} else {
				// Reads index.dat in TargetDirectoryPath, which the unpacking step made from
				// index.xml.
				String indexPath = TargetDirectoryPath + File.separator + "index.dat";
				indexFile = new File(indexPath);
				Log.d(DEV, "index: " + indexFile.getAbsolutePath());
				// When Config.isTellaraCipher is set, the file is opened even if it does not
				// exist, so a FileNotFoundException can reach the IOException handler.
				if (indexFile.exists() || Config.isTellaraCipher) {
					Log.d(DEV, "indexFile exist");
					FileInputStream fis = new FileInputStream(indexFile);
					try {
						sp.parse(fis, indexXmlPaser);
					} catch (Exception e) {
						Log.e(DEV, "parse error " + e.toString());
					}
					// Cipher use depends on a CIPHER.dat file in Config's target folder. With
					// dynamic keys and cipher version "2", the file's contents also become the AES
					// key.
					GlobalSetting.isCipherEnable = false;
					if (Config.cipherEnable) {
						File cipherFile = new File(Config.getTargetDirectoryPath() + "/CIPHER.dat");
						Log.d(DEV, "cipherFile path=" + cipherFile.getAbsolutePath());
						if (cipherFile.exists()) {
							GlobalSetting.isCipherEnable = true;
							Log.d(DEV, "cipherFile exist isCipherEnable= true");
							if (Config.dynamicBookAESKeyEnable && Config.cipherVersion.equals("2")) {
								Config.AESKey = FileOperation.readDataFromFile(cipherFile.getAbsolutePath());
							}
						}
					}
					Log.d(DEV, "load index.dat");
					isCopySuccess = true;
				} else {
					Log.d(DEV, "indexFile not exist");
				}
			}

			// These versions are copied even when no index was parsed, so they then hold whatever
			// the parser has by default.
			Config.indexXmlVersion = indexXmlPaser.getVersion();
			Config.operationRecordVersion = indexXmlPaser.getOperationRecordVersion();

			if ((indexFile != null && indexFile.exists()) || isCopySuccess) {
				loadedData = new LoadedData();
				loadedData.ProcedureSliceList = indexXmlPaser.getProcedureSliceList();
				loadedData.Identifier = indexXmlPaser.getIdentifier();
			}
		} catch (ParserConfigurationException e) {
			DebugMessage.errorLog(DEV,"downLoadBookParser", "ParserConfigurationException " + e.toString());
		} catch (SAXException e) {
			DebugMessage.errorLog(DEV,"downLoadBookParser", "SAXException " + e.toString());
		} catch (IOException e) {
			DebugMessage.errorLog(DEV,"downLoadBookParser", "IOException " + e.toString());
		}
		// A parse exception inside the file branch is only logged, so the result can be true even
		// though loadedData holds partial data.
		return isCopySuccess;
	}

	public void setDeleteTargetFilePath(ArrayList<String> targetFilePaths) {
		deleteTargetFilePath = targetFilePaths;
	}

	/**
	 * Fills the book's name, author, outline, introduction and bookmark flag from an index file. A
	 * missing file gives empty strings and no bookmark.
	 */
	public void addAllInformation(String path, BookCache.BookXmlData bookXmlData) {

		Log.d(DEV, "addAllInformation book " + bookXmlData.FilePath + " load info from index.dat");

		File parseFile = new File(path);
		if (parseFile.exists()) {
			Log.d(DEV, "parseFile.exists");

			try {
				// The parser is kept in fields because addAllInformationConference reuses
				// SaxParser, so this method must run first for that one to parse.
				SaxFactory = SAXParserFactory.newInstance();
				SaxParser = SaxFactory.newSAXParser();

				saxHandler = new SaxXmlParser();
				SaxParser.parse(parseFile, saxHandler);
			} catch (SAXException e) {
				Log.e(DEV, e.toString());
			} catch (IOException e) {
				Log.e(DEV, e.toString());
			} catch (ParserConfigurationException e) {
				Log.e(DEV, e.toString());
				e.printStackTrace();
			}


			// The purpose value from the file is stored as the book's Outline.
			bookXmlData.BookName = saxHandler.getBookName();
			bookXmlData.Author = saxHandler.getBookAuthor();
			bookXmlData.Outline = saxHandler.getBookPurpose();
			bookXmlData.Introduction = saxHandler.getBookIntroduction();
			bookXmlData.IsBookMark = saxHandler.getIsBookMark();
		} else {
			Log.d(DEV, "parseFile null");
			bookXmlData.BookName = "";
			bookXmlData.Author = "";
			bookXmlData.Outline = "";
			bookXmlData.Introduction = "";
			bookXmlData.IsBookMark = false;
		}
	}

	/**
	 * Fetches book metadata from a SOAP-style web service for the given file name. Any failure,
	 * including a parse error, becomes an HttpException with no detail.
	 */
	public void addAllInformationByWebService(String webServiceUrlString, String methodName, final String account,
			final String password, final String fileName, BookCache.BookXmlData bookXmlData) throws HttpException {

		Log.d(DEV, "Unzipper.addAllInformationByWebService begins");
		WebService webService = null;
		try {
			// The token is sent empty and the device is always "android".
			webService = new WebService(webServiceUrlString, methodName);

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("UID", account);
			parameters.put("PWD", password);
			parameters.put("Token", "");
			parameters.put("Device", "android");
			parameters.put("FileName", fileName);

			WebServiceBookMetaDataParser sp = new WebServiceBookMetaDataParser(
					webService.getWebServiceReportString(parameters));
			bookXmlData.BookID = sp.getBookID();
			bookXmlData.BookName = sp.getBookName();
			bookXmlData.Author = sp.getAuthor();
			bookXmlData.Outline = sp.getOutline();
			bookXmlData.Introduction = sp.getIntro();
			bookXmlData.IsBookMark = false;
			bookXmlData.Cover = sp.getCover();
			// The local path uses the file name up to its first dot; for example, "Book1.zip" maps
			// to SDCardRoot/RootDirectoryPath/Book1.
			bookXmlData.FilePath = Config.SDCardRoot
					+ File.separator
					+ Config.RootDirectoryPath
					+ File.separator
					+ fileName
							.substring(0, fileName.indexOf('.'));
			Log.d(DEV, "Unzipper.addAllInformationByWebService finished -> BookName = " + bookXmlData.BookName
					+ " Author = " + bookXmlData.Author + " Outline = " + bookXmlData.Outline
					+ " Introduction = " + bookXmlData.Introduction + " FilePath = " + bookXmlData.FilePath
					+ " Cover = " + bookXmlData.Cover);
		} catch (Exception e) {
			Log.d(DEV, "Unzipper.addAllInformationByWebService exception occur -> " + e.getMessage());
			throw new HttpException();
		}
	}

	/**
	 * Adds room, category and attachment names from a second index file. It parses with the
	 * SaxParser left by addAllInformation, and a missing file leaves those fields unchanged.
	 */
	public void addAllInformationConference(String path, BookCache.BookXmlData bookXmlData) {

		Log.d("BOOKLIST", "book " + bookXmlData.FilePath + " load info from index2.dat");
		Log.d("BOOKLIST", "path=" + path);

		File parseFile = new File(path);

		if (parseFile.exists()) {

			try {
				saxConferenceHandler = new SaxXmlParserConference();
				SaxParser.parse(parseFile, saxConferenceHandler);

			} catch (Exception e) {

				Log.d("BOOKLIST", "e=" + e.getMessage());
			}

			bookXmlData.RoomName = saxConferenceHandler.getRoomName();
			bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
			bookXmlData.AttachName = saxConferenceHandler.getAttachName();
			Log.d("BOOKLIST", "bookXmlData.RoomName=" + bookXmlData.RoomName + "  bookXmlData.AttachName="
					+ bookXmlData.AttachName);
		} else {

			Log.d("BOOKLIST", "path=" + path + "   not exist");
		}
	}

	/**
	 * Returns the key used to decrypt per-book AES keys. It is read from SharedPreferences when
	 * stored and non-empty, and otherwise fetched from the web service and decoded with XCoder.
	 */
	private String getKeyOfAESKey(String webServiceUrlPool, String methodName, String account, String password) {
		SharedPreferences prefs = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);

		boolean isKeyOfAESKeyContain = prefs.contains("KeyOfAESKey");
		String keyOfAESKey = "";
		if (isKeyOfAESKeyContain && prefs.getString("KeyOfAESKey", "").length() != 0) {
			keyOfAESKey = prefs.getString("KeyOfAESKey", "");
		} else {
			Log.d(DEV, "KeyOfAESKey not exist.");
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("UID", account);
			parameters.put("PWD", CipherUtility.getEncodePassword(password));
			String soapSring = "";
			try {
				WebService webService = new WebService(webServiceUrlPool, methodName);
				soapSring = webService.getWebServiceReportString(parameters);
			} catch (Exception e) {

			}
			// An empty reply or "Error" leaves the key empty. The empty key is still stored, and
			// because it has length 0, the next call fetches again.
			if (soapSring.length() != 0 && !soapSring.equalsIgnoreCase("Error")) {
				keyOfAESKey = XCoder.XDecode(soapSring);
			} else {
				Log.e(DEV, "WebService failed.");
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("KeyOfAESKey", keyOfAESKey);
			editor.commit();
		}
		return keyOfAESKey;
	}

	/**
	 * Asks the web service for the book's AES key and decodes it from Base64. It is then decrypted
	 * with keyOfAESKey, and any failure returns an empty string.
	 */
	private String getBookAESKey(String webServiceUrlPool, String methodName, String account, String password,
			String keyOfAESKey, String fileName) {
		String bookAESKey = "";
		try {
			WebService webService = new WebService(webServiceUrlPool, methodName);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("UID", account);
			parameters.put("PWD", CipherUtility.getEncodePassword(password));
			parameters.put("eBookFileName", fileName);
			WebServiceBookAESKeyParser sp = new WebServiceBookAESKeyParser(webService.getWebServiceReportString(parameters));
			if (sp.getAESKey().length() > 0) {
				bookAESKey = new String(AESEncryptor.decrpytBytes(Base64.decode(sp.getAESKey(), Base64.DEFAULT),
						keyOfAESKey));
			}
		} catch (Exception e) {

		}
		return bookAESKey;
	}

	/**
	 * Pulls the text of the AESKEY element under the document root. If there are several, the last
	 * one wins; if there are none, or the reply does not parse, the result is "".
	 */
	private class WebServiceBookAESKeyParser {
		private String AESKey = "";

		public WebServiceBookAESKeyParser(String bookAESKeyString) {
			// Attributes that hold a single space are turned into empty attributes before parsing.
			bookAESKeyString = bookAESKeyString.replace("=\" \"", "=\"\"");
			Element rootElement = null;
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

			try {
				StringReader stringReader = new StringReader(bookAESKeyString);
				InputSource inputSource = new InputSource(stringReader);
				Document doc = docBuilderFactory.newDocumentBuilder().parse(inputSource);
				rootElement = doc.getDocumentElement();

				if (rootElement != null) {
					NodeList childNode = rootElement.getChildNodes();
					for (int w = 0; w < childNode.getLength(); w++) {
						Node currentNode = childNode.item(w);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if ("AESKEY".equals(childNode.item(w).getNodeName())) {
								AESKey = childNode.item(w).getFirstChild().getNodeValue();
							}
						}
					}
				}

			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}
		}

		public String getAESKey() {
			return this.AESKey;
		}
	}

	/**
	 * Reads attributes from the reply by scanning text and not by parsing XML. Each value runs
	 * from the attribute's opening quote to the next quote followed by a space.
	 */
	private class WebServiceBookMetaDataParser {
		private String BookID, BookName, Author, Outline, Intro, Cover;

		public WebServiceBookMetaDataParser(String bookMetaDataString) {
			Cover = "";
			Intro = "";
			Outline = "";
			Author = "";
			BookName = "";
			BookID = "";
			Log.d(DEV, "WebServiceBookMetaDataParser.xmlString" + bookMetaDataString);
			bookMetaDataString = bookMetaDataString.replace("=\" \"", "=\"\"");
			// BookID is optional and stays empty when it is absent. The other five attributes are
			// expected to be there.
			if (bookMetaDataString.contains("BookID=\"")) {
				String tempBookID = bookMetaDataString.substring(bookMetaDataString.indexOf("BookID=\"") + 8);
				BookID = tempBookID.substring(0, tempBookID.indexOf("\" "));
			}
			String tempString = bookMetaDataString.substring(bookMetaDataString.indexOf("BookName=\"") + 10);
			String tempAuthor = bookMetaDataString.substring(bookMetaDataString.indexOf("Author=\"") + 8);
			String tempOutline = bookMetaDataString.substring(bookMetaDataString.indexOf("Outline=\"") + 9);
			String tempIntroduction = bookMetaDataString.substring(bookMetaDataString.indexOf("Intro=\"") + 7);
			String tempCover = bookMetaDataString.substring(bookMetaDataString.indexOf("Cover=\"") + 7);

			// For example, "BookName=\"Math\" Author=..." gives "Math". The text after the value
			// must contain a quote followed by a space for the cut to succeed.
			BookName = tempString.substring(0, tempString.indexOf("\" "));
			Author = tempAuthor.substring(0, tempAuthor.indexOf("\" "));
			Outline = tempOutline.substring(0, tempOutline.indexOf("\" "));
			Intro = tempIntroduction.substring(0, tempIntroduction.indexOf("\" "));
			Cover = tempCover.substring(0, tempCover.indexOf("\" "));

		}

		public String getBookName() {
			return this.BookName;
		}

		public String getBookID() {
			return this.BookID;
		}

		public String getAuthor() {
			return this.Author;
		}

		public String getOutline() {
			return this.Outline;
		}

		public String getIntro() {
			return this.Intro;
		}

		public String getCover() {
			return this.Cover;
		}
	}
	/**
	 * Removes a book from a booklist XML file: it loads the file, drops the first Book whose
	 * FilePath equals eBookPath, lowers BookNum, and writes the file back. A file that fails to
	 * load is left as it is.
	 */
	private void modifyBookListFile(String xmlPath, String eBookPath) {
		XmlFile = new File(xmlPath);
		BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
		if (BookListDocument == null)
			return;
		// The root is detached during the edit and appended again before saving.
		XmlRootElement = BookListDocument.getDocumentElement();
		BookListDocument.removeChild(XmlRootElement);
		BookNodeList = XmlRootElement.getElementsByTagName("Book");

		for (int n = 0; n < BookNodeList.getLength(); n++) {
			if (((Element) BookNodeList.item(n)).getAttribute("FilePath").equals(eBookPath)) {
				((Element) BookNodeList.item(n)).getParentNode().removeChild(BookNodeList.item(n));
				break;
			}
		}

		// BookNum is read as an integer and written back one lower, for example 5 becomes 4, after
		// the search.
		BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
		XmlRootElement.setAttribute("BookNum", String.valueOf(BookNum - 1));
		BookListDocument.appendChild(XmlRootElement);
		WriteBackXmlFile();
	}
	/**
	 * Writes the BookListDocument and XmlFile set by modifyBookListFile back to disk, indented by
	 * four spaces and labelled utf-8. Errors are only printed.
	 */
	public void WriteBackXmlFile() {
		try {
			DOMSource xmlSource = new DOMSource(BookListDocument);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();

			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// The XML is built in memory first, so the file is opened only after transforming
			// succeeds.
			StringWriter strWtr = new StringWriter();

			StreamResult strResult = new StreamResult(strWtr);

			transformer.transform(xmlSource, strResult);

			String xmlStr = strWtr.toString();

			if (!XmlFile.exists()) {
				XmlFile.createNewFile();
			}

			FileWriter fWrite = new FileWriter(XmlFile);
			fWrite.write(xmlStr);
			fWrite.close();

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a centered toast using the "verifing" string or its built-in fallback, followed by
	 * "...".
	 */
	public void unzipError() {
		Toast toast;
		toast = Toast
				.makeText(context, Utility.getString("verifing", "驗證中") + "...", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
