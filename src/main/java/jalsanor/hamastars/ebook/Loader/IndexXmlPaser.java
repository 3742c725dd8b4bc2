/*
 * Builds an e-book's in-memory model from an index XML document, as a SAX handler. The parser
 * calls startElement, characters and endElement in document order. startElement either stores an
 * element's attributes or opens a container list or map in a field. endElement attaches each
 * finished container to the parent that field points at, so most fields mean "the element
 * currently open". A new procedure slice is created at each ProcedureSlice element, and later
 * children attach through the procedureSlice field. Animation elements are read according to
 * Config.indexXmlVersion, which the Project element sets, so Project must come first. After
 * parsing, the getters expose the results, and release drops the slice list and project map.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.FrameProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.SwitchProcedureSlice;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.Animation;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPath;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationPaths;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Fields are not reset in startDocument, so parsing again with the same instance appends to the
 * slice list and continues slice numbering from count.
 */
public class IndexXmlPaser extends DefaultHandler {

	final String DEV = "IndexXmlPaser";

	/**
	 * The most recently opened slice. It stays set after its end tag, and Motherboard,
	 * WhiteboardObjectList, FileLinks and animation-group children attach to it.
	 */
	private GeneralProcedureSlice procedureSlice = null;
	/**
	 * Non-null only between the start and end of a SubPanoramaObjectList. While it is set,
	 * picture, video, additional-file and rotation-image objects go into the open face's list
	 * instead of the whiteboard arrays. It maps each face name to that face's list.
	 */
	private HashMap<String, Object> subPanoramaObjectList = null;
	/**
	 * Name of the face element currently open inside a panorama list, or "" between faces.
	 */
	private String currentLoadedPanoramaObjectFace = "";
	/**
	 * Objects collected for the open face, stored into subPanoramaObjectList under
	 * currentLoadedPanoramaObjectFace when the face closes.
	 */
	private List<Object> subPanoramaObjectListOfFace = null;

	/**
	 * Watermark settings keep these defaults unless the Project element carries the matching
	 * attribute.
	 */
	private String Watermark = null;
	private String WatermarkType = "Default";
	private String WatermarkHorizontalAlignment = "Right";
	private String WatermarkVerticalAlignment = "Top";
	private String CenterWatermark = null;

	/**
	 * Filled from Project attributes and left null when the attribute is absent.
	 */
	public String bookOrientation = null;
	public String flipMode = null;
	public String LayoutDirection = null;
	private String Version;
	/**
	 * Stays "1.3" unless Project gives OperationRecordVersion, or omits it while Version is "1.4".
	 */
	private String OperationRecordVersion = "1.3";
	/**
	 * Holds only the file name, with any directory part stripped in the Project branch.
	 */
	public String pageTurnFileName = "";
	/**
	 * Default of 3 applies when ErrorCount is absent or empty. A parsed 0 is raised to 1.
	 */
	private int ErrorCount = 3;

	/**
	 * Route text from characters(): inTextPosition sends it to the open TextPosition,
	 * inDataPosition to the open AffectData list.
	 */
	private boolean inTextPosition = false;
	private boolean inDataPosition = false;
	/**
	 * Slices in document order. Each slice's index equals its position here, since both come from
	 * count.
	 */
	private List<GeneralProcedureSlice> ProcedureSliceList;
	/**
	 * Image Identifier to Value. A repeated Identifier replaces the earlier entry.
	 */
	private HashMap<String, String> thumbnail;
	/**
	 * Both link lists exist only while their element is open. A Filelink goes to FileLinksList if
	 * that is open, and otherwise to CorrectFileLinksList.
	 */
	private ArrayList<HashMap<String, Object>> FileLinksList;
	private ArrayList<HashMap<String, Object>> CorrectFileLinksList;
	/**
	 * Every attribute of the Project element, or null before Project is seen or after release.
	 */
	private HashMap<String, Object> projectDictionary;
	// exam
	private HashMap<String, Object> examInfoDictionary;
	/**
	 * Attributes of AffectGroupList plus key "AffectGroupList", which holds the AffectGroup maps
	 * in order.
	 */
	public HashMap<String, Object> AffectGroupDictionary;
	private ArrayList<HashMap<String, Object>> AffectGroupList;
	/**
	 * The AffectGroup currently open. AffectData and AffectedDataList children attach to it.
	 */
	private HashMap<String, Object> AffectGroup;
	/**
	 * Collects the text of each Data element inside one AffectData, and is set to null when that
	 * AffectData closes.
	 */
	private ArrayList<String> AffectDataList;
	/**
	 * While open, each closing AffectData list is appended here instead of being stored on the
	 * group under "AffectDataList".
	 */
	private ArrayList<ArrayList<String>> AffectedDataList;
	/**
	 * Created per slice when InteractionObjectGroupList opens. Each closing Group map is appended
	 * to it.
	 */
	private ArrayList<Object> interactionObjectGroupList;
	private ArrayList<HashMap<String, Object>> bookInfoList;
	/**
	 * The Group being built. Its "groupList" entry is the same list that GroupObject elements are
	 * added to.
	 */
	private HashMap<String, Object> groupDictionary;
	private HashMap<String, Object> GroupObjectDictionary;
	private List<Object> groupList;
	/**
	 * Target size from DefaultMotherboard, 0 until that element is seen.
	 */
	private int motherBoardWidth;
	private int motherBoardHeight;
	/**
	 * True only when Project's AutoPlayAtStar equals "1".
	 */
	private boolean AutoPlayAtStar = false;
	private boolean autoplaybgmusic = false;
	private String editorVersion = "";
	public boolean isPatch = false;
	
	// InteractionObject
	private HashMap<String, Object> interactionObjectDictionary;
	/**
	 * Created per WhiteboardObjectList. It receives interaction-type objects when their
	 * WhiteboardObject closes, and is handed to the slice only if non-empty.
	 */
	private List<HashMap<String, Object>> interactionObjectDictionaryArray;
	/**
	 * A whiteboard object held open so that child lists (ImageList, Points, RectList, animations
	 * and others) attach to it. It is added to whiteBoardObjectDictionaryArray when the
	 * WhiteboardObject closes.
	 */
	private HashMap<String, Object> whiteBoardObjectDictionary;
	private List<HashMap<String, Object>> whiteBoardObjectDictionaryArray;
	
	// InnerIntroductionObject(Introduction)
	private List<HashMap<String, Object>> introductionObjectDictionaryArray;
	/**
	 * Maps nesting depth to the child list of the introduction object opened at that depth. Depth
	 * -1 means the top-level introductionObjectDictionaryArray is used instead.
	 */
	private HashMap<Integer, List<HashMap<String, Object>>> InnerIntroductionObjectDictionaryArrayHash;
	/**
	 * Current introduction nesting depth. It is -1 when no nested introduction object is open.
	 */
	private int introductionObjectLevel;
	/**
	 * Each introduction* field remembers the last object of its kind, so the ImageList or
	 * CoordinateList that follows attaches to it. It is cleared after one use.
	 */
	private HashMap<String, Object> introductionPictureScrollObject;
	private HashMap<String, Object> introductionRotationImageObject;
	private HashMap<String, Object> introductionHyperLinkObject;
	private HashMap<String, Object> introductionMapObject;
	private HashMap<String, Object> introductionAdditionalFileObject;
	/**
	 * Used only by the IntroductionObject branch. Other branches declare a local variable of the
	 * same name.
	 */
	private String FormatterType;
	
	private String CSIM;
	
	private String pageTurnMode;
	private String eBookDoorLock;
	private String canCheckExpire;
	private String readingDueDay;
	private String daysToEvaluate;
	private String osVersion;
	private String Identifier;
	private String endTrail;
	private String BackgroundMusicFileName;
	/**
	 * Parsed from BackgroundMusicVolume in the Project element.
	 */
	private Float BackgroundMusicVolume;

	// PDF file and search
	private HashMap<String, Object> pdfFileDictionary;
	/**
	 * The TextPosition being read: its left and top attributes plus the element text under
	 * "content".
	 */
	private HashMap<String, Object> textPositionDictionary;
	/**
	 * A slice's text positions that received text. It is handed to the slice and reset when
	 * ProcedureSlice closes.
	 */
	private List<HashMap<String, Object>> textPositionDictionaryArray;
	private HashMap<String, Object> textPositionDictionaryArrayAttribute;

	private Context activity;

	/**
	 * Holds attribute maps when Config.isPictureScrollDetailEnable is set, and plain file names
	 * otherwise.
	 */
	private List<Object> XFileNameList;
	private List<HashMap<String, Object>> MutableAnimationPictureObjectArray;
	private List<Object> rectList;
	/**
	 * Points collected between Points start and end, then flattened into an int array on the held
	 * object.
	 */
	private List<PointF> points;
	/**
	 * TriggerID values from Event elements. Only the first is copied onto an object.
	 */
	private List<Object> eventList;

	// 循序播放
	private List<HashMap<String, Object>> SequencePlayFileList;

	// 連續動畫
	private List<HashMap<String, Object>> SequenseAnimationPictureList;
	// AnimationGroup
	private HashMap<String, Object> AnimationGroupDic;
	
	// AnimationSet
	private HashMap<String, Object> AnimationSetDictionary;
	/**
	 * Pre-1.6 animation sets gathered for the held whiteboard object, stored under "AnimationSet"
	 * at close.
	 */
	private List<Object> AnimationSetArray;
	/**
	 * The 1.6+ object model: the newest set, list and animation, so nested elements know their
	 * parent.
	 */
	private AnimationSet animationSet;

	// AnimationList
	private HashMap<String, Object> AnimationListDictionary;
	private List<HashMap<String, Object>> AnimationListArray;
	private AnimationList animationList;

	// Animation
	private List<HashMap<String, Object>> AnimationListDictionaryArray;
	/**
	 * For versions above 1.3 and below 1.6, the animations and audio items of the open
	 * AnimationList.
	 */
	private List<HashMap<String, Object>> AnimationArray;
	private List<HashMap<String, Object>> AnimationAudioArray;
	private Animation animation;

	// AnimationPaths
	private AnimationPaths animationPaths;
	private AnimationPath animationPath;
	
	//map
	private List<HashMap<String, Object>> CoordinateList;
	
	/**
	 * Stays 0 when ViewMode is absent or not an integer.
	 */
	private int viewMode = 0;
	int i = 0;

	/**
	 * Creates only the slice list, the thumbnail and watermark maps and the counter. Every other
	 * collection is created when its element starts.
	 */
	public IndexXmlPaser(Context activity) {
		Log.d(DEV, "IndexXmlPaser");
		this.activity = activity;

		ProcedureSliceList = new ArrayList<GeneralProcedureSlice>();

		// Index.xml中的thumbnail
		thumbnail = new HashMap<String, String>();

		watermarkImageHashMap = new HashMap<String, String>();
		count = 0;

	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(DEV, "startDocument");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(DEV, "endDocument");
	}

	/**
	 * Zero-based index given to each new slice and incremented after the slice is added.
	 */
	private int count;
	private HashMap<String, String> watermarkImageHashMap;

	/**
	 * Text is kept only inside a TextPosition (with search enabled) or inside a Data element while
	 * an AffectData list is open. Text anywhere else is ignored.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (inTextPosition) {
			textPositionDictionary.put("content", new String(ch, start, length));
		} else if (inDataPosition) {
			if (AffectDataList != null)
				AffectDataList.add(new String(ch, start, length));
		}

	}

	int time = 1;

	/**
	 * Dispatches on the element's qualified name. Each branch stores attributes or opens a
	 * container that the matching endElement branch closes.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		/**
		 * String uri – URI名稱空間, 如果不命名無需使用，可以做為空字串 String localName –
		 * 原始的XML文字標簽，不帶命名空間，例如：< Header >,localName為”Header” String qName –
		 * 帶命名空間的XML文字, 例如：< ln:Header >, 則qName為”ln:Header”, Attributes
		 * attributes – XML文字屬性內容物件
		 */

		String textContent = null;
		// Project sets book-wide fields and static settings. It must come before any element whose
		// branch reads Config.indexXmlVersion.
		if (qName.compareTo("Project") == 0) {

			projectDictionary = attributeToHashMap(attributes);

			// A missing or empty EndTrail becomes "0".
			if (attributes.getValue("EndTrail") != null
					&& attributes.getValue("EndTrail").length() > 0) {
				endTrail = attributes.getValue("EndTrail");
			} else {
				endTrail = "0";
			}

			if (attributes.getValue("Watermark") != null) {
				Watermark = attributes.getValue("Watermark");
			}

			if (attributes.getValue("WatermarkType") != null) {
				WatermarkType = attributes.getValue("WatermarkType");
			}

			if (attributes.getValue("WatermarkHorizontalAlignment") != null) {
				WatermarkHorizontalAlignment = attributes
						.getValue("WatermarkHorizontalAlignment");
			}

			if (attributes.getValue("WatermarkVerticalAlignment") != null) {
				WatermarkVerticalAlignment = attributes
						.getValue("WatermarkVerticalAlignment");
			}

			if (attributes.getValue("CenterWatermark") != null) {
				CenterWatermark = attributes.getValue("CenterWatermark");
			}
			
			// These values are null when their attribute is absent.
			canCheckExpire = attributes.getValue("CanCheckExpire");
			CSIM = attributes.getValue("CSIM");

			readingDueDay = attributes.getValue("ReadingDueDay");

			daysToEvaluate = attributes.getValue("DaysToEvaluate");

			Identifier = attributes.getValue("Identifier");

			pageTurnMode = attributes.getValue("PageTurnMode");

			osVersion = attributes.getValue("OSVersion");
			seteBookDoorLock(attributes.getValue("eBookDoorLock"));

			if (attributes.getValue("Orientation") != null) {
				bookOrientation = attributes.getValue("Orientation").toString();
			}

			if (attributes.getValue("FlipMode") != null) {
				flipMode = attributes.getValue("FlipMode").toString();
			}

			// Reset to empty when absent, so a message from an earlier parse does not carry over
			// in the static field.
			if (attributes.getValue("DefaultErrorMessageStr") != null) {
				GlobalSetting.DefaultErrorMessageStr = attributes.getValue(
						"DefaultErrorMessageStr").toString();
			} else {
				GlobalSetting.DefaultErrorMessageStr = "";
			}

			if (attributes.getValue("DefaultCorrectMessageStr") != null) {
				GlobalSetting.DefaultCorrectMessageStr = attributes.getValue(
						"DefaultCorrectMessageStr").toString();
			} else {
				GlobalSetting.DefaultCorrectMessageStr = "";
			}

			LayoutDirection = attributes.getValue("LayoutDirection") != null ? attributes
					.getValue("LayoutDirection").toString() : null;

			Version = attributes.getValue("Version");
			
			// For example, ErrorCount "5" gives 5, "0" gives 1, and "" keeps the default 3.
			if (attributes.getValue("ErrorCount") != null) {
				if (!attributes.getValue("ErrorCount").equals("")) {
					ErrorCount = Integer.parseInt(attributes
							.getValue("ErrorCount"));
					if (ErrorCount == 0) {
						ErrorCount = 1;
					}
				}
			}

			// 匯入新版autoplaybgmusic
			if (attributes.getValue("autoplaybgmusic") != null) {
				// Only the exact string "1" enables it. "true" or "2" leave it false.
				autoplaybgmusic = attributes.getValue("autoplaybgmusic")
						.equals("1") ? true : false;
			}

			if (attributes.getValue("PageTurnFileName") != null) {

				// With "/" as File.separator, "sounds/turn.mp3" becomes "turn.mp3".
				pageTurnFileName = attributes.getValue("PageTurnFileName");
				if (pageTurnFileName.contains(File.separator)) {
					pageTurnFileName = pageTurnFileName.substring(pageTurnFileName.lastIndexOf(File.separator) + 1);
				}
			}

			// A non-numeric ViewMode is ignored and leaves viewMode unchanged.
			if (attributes.getValue("ViewMode") != null) {
				try {
					viewMode = Integer.parseInt(attributes
							.getValue("ViewMode"));
				} catch (Exception e) {
				}
			}
			// 紀錄version
			if (attributes.getValue("OperationRecordVersion") != null) {
				// An explicit "1.4" turns on Config.examinesRecord. When the attribute is missing,
				// a Version of "1.4" implies the same record version.
				OperationRecordVersion = attributes
						.getValue("OperationRecordVersion");

				if(OperationRecordVersion.equals("1.4")){
					Config.examinesRecord = true;
				}
				
			} else {
				if (Version.equals("1.4")) {
					OperationRecordVersion = "1.4";
					Config.examinesRecord = true;
				}
			}

			// 判斷是否為Patch
			if (attributes.getValue("IsPatch") != null) {
				isPatch = Boolean.parseBoolean(attributes.getValue("IsPatch"));
			}

			// Later branches parse this value with Float.parseFloat and compare it with 1.3, 1.4,
			// 1.5 and 1.6 to pick the animation format.
			Config.indexXmlVersion = Version;

			Log.i(DEV, "Index Version=" + Version);

			/** Global Setting Start **/
			// 背景音樂

			BackgroundMusicFileName = attributes
					.getValue("BackgroundMusicFileName");
			// The attribute must be present and numeric, since Float.parseFloat throws otherwise.
			BackgroundMusicVolume = Float.parseFloat(attributes
					.getValue("BackgroundMusicVolume"));

			if (attributes.getValue("AutoPlayAtStar") != null) {
				AutoPlayAtStar = attributes.getValue("AutoPlayAtStar")
						.toString().equals("1") ? true : false;
			}

			/** Global Setting End **/
		} else if (qName.compareTo("Image") == 0) {
			// 因為key值不能一樣，所以當有兩筆相同時，這方式會出問題
			thumbnail.put(attributes.getValue("Identifier"),attributes.getValue("Value"));

		} else if (qName.equals("WatermarkImage")) {
			// Maps each watermark image Identifier to its Value, with later duplicates replacing
			// earlier ones.
			watermarkImageHashMap.put(attributes.getValue("Identifier"),
					attributes.getValue("Value"));
		} else if (qName.equals("AffectGroupList")) {
			// Starts a new group list. Groups that follow are appended to it until another
			// AffectGroupList starts.
			AffectGroupDictionary = attributeToHashMap(attributes);
			AffectGroupList = new ArrayList<HashMap<String, Object>>();
			AffectGroupDictionary.put("AffectGroupList", AffectGroupList);
		} else if (qName.equals("AffectGroup")) {
			AffectGroup = attributeToHashMap(attributes);
			// Appends to the list of the latest AffectGroupList.
			AffectGroupList.add(AffectGroup);
		} else if (qName.equals("AffectData")) {
			// A fresh list for this AffectData's Data texts.
			AffectDataList = new ArrayList<String>();
		} else if (qName.equals("Data")) {
			inDataPosition = true;
		} else if (qName.equals("AffectedDataList")) {
			AffectedDataList = new ArrayList<ArrayList<String>>();

			// Stored on the open group at once. Because the same list object is kept, AffectData
			// lists added later still appear on the group.
			AffectGroup.put("AffectedDataList", AffectedDataList);
		} else if (qName.compareTo("ProjectMetadata") == 0) {

			// Book metadata goes to static GlobalSetting fields rather than this handler.
			GlobalSetting.newBookAuthor = attributes.getValue("Author");
			GlobalSetting.newBookName = attributes.getValue("Name");
			GlobalSetting.newBookPurpose = attributes.getValue("Purpose");
			GlobalSetting.newBookIntroduction = attributes
					.getValue("Introduction");
			editorVersion = attributes.getValue("EditorVersion");

			Log.d(DEV, "newBookName=" + GlobalSetting.newBookName);
			Log.d(DEV, "newBookAuthor=" + GlobalSetting.newBookAuthor);
			Log.d(DEV, "newBookPurpose=" + GlobalSetting.newBookPurpose);
			Log.d(DEV, "newBookIntroduction="
					+ GlobalSetting.newBookIntroduction);

		} else if (qName.compareTo("DefaultMotherboard") == 0) {

			// Both size attributes must parse as integers.
			motherBoardWidth = Integer.parseInt(attributes
					.getValue("InitialTargetSize.Width"));
			motherBoardHeight = Integer.parseInt(attributes
					.getValue("InitialTargetSize.Height"));

		} else if (qName.compareTo("ProcedureSlice") == 0) {

			// The formatter type picks the slice subclass. Every variant gets the context and the
			// current count as its index.
			Log.i(DEV, "add procedureSlice " + count);
			String FormatterType = attributes.getValue("FormatterType");

			// 判斷Formatter分別給procedureSlice不同的內容物件(parsing後的結果當作新的物件資料)
			if (FormatterType
					.equals("Wellero.Project.GeneralProcedureSliceFormatter")) {
				procedureSlice = new GeneralProcedureSlice(activity, count);
			} else if (FormatterType
					.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
				procedureSlice = new FrameProcedureSlice(activity, count);
			} else if (FormatterType
					.equals("Wellero.Project.InteractiveProcedureSliceFormatter")) {
				procedureSlice = new InteractiveProcedureSlice(activity, count);
			} else if (FormatterType
					.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {
				procedureSlice = new MouseDragDropProcedureSlice(activity, count);
			} else if (FormatterType
					.equals("Wellero.Project.SwitchProcedureSliceFormatter")) {
				procedureSlice = new SwitchProcedureSlice(activity, count);
			} else if (FormatterType
					.equals("Wellero.Project.ExamProcedureSliceFormatter")) {
				procedureSlice = new ExamProcedureSlice(activity, count);
			}

			// The slice is added even before its children are parsed. Later child elements fill it
			// through procedureSlice.
			procedureSlice.setProcedureSliceDictionary(attributeToHashMap(attributes));
			ProcedureSliceList.add(procedureSlice);

			count++;
		} else if (qName.compareTo("BookInfoList") == 0) {
			// BookInfoList is ignored
		}else if (qName.compareTo("ExamInfo") == 0) {
			// ExamInfo attributes are kept only for the exam-info formatter type.
			if (attributes.getValue("FormatterType").equals(
					"Wellero.Project.ExamInfoFormatter")) {
				examInfoDictionary = new HashMap<String, Object>();
				examInfoDictionary = attributeToHashMap(attributes);
			}

		} else if (qName.compareTo("InteractionObjectGroupList") == 0) {
			if (procedureSlice != null) {
				// A new group list per slice, which closing Group elements fill.
				interactionObjectGroupList = new ArrayList<Object>();
				procedureSlice
						.setInteractionObjectGroupList(interactionObjectGroupList);
			}
		} else if (qName.compareTo("Group") == 0) {
			// Group
			groupList = new ArrayList<Object>();

			// Counters start at 0. The map holds groupList, so GroupObjects added later are
			// visible through it.
			groupDictionary = attributeToHashMap(attributes);
			groupDictionary.put("correctCount", 0);
			groupDictionary.put("orderCorrectCount", 0);

			groupDictionary.put("groupList", groupList);
		} else if (qName.compareTo("GroupObject") == 0) {
			GroupObjectDictionary = attributeToHashMap(attributes);
			// Appended to the Group opened most recently.
			groupList.add(GroupObjectDictionary);
		} else if (qName.compareTo("Motherboard") == 0) {
			// Motherboard
			if (procedureSlice != null) {
				procedureSlice
						.setMotherboardDictionary(attributeToHashMap(attributes));
			}
		} else if (qName.compareTo("MotherboardSectionObject") == 0) {
			// MotherboardSectionObject
			if (procedureSlice != null) {
				procedureSlice
						.setSectionDictionary(attributeToHashMap(attributes));
			}
		} else if (qName.compareTo("WhiteboardObjectList") == 0) {
			if (procedureSlice != null) {
				// Both arrays are recreated per list and handed to the slice when
				// WhiteboardObjectList closes.
				whiteBoardObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();	
				interactionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
			}
			
		} else if (qName.compareTo("WhiteboardObject") == 0) {
			// Each whiteboard object starts with no open nested introduction and an empty depth
			// map.
			this.introductionObjectLevel = -1;
			InnerIntroductionObjectDictionaryArrayHash = new HashMap<Integer, List<HashMap<String, Object>>>();

			// Each formatter type takes one of three routes. Interaction types go to
			// interactionObjectDictionary, which joins the interaction array at close. Some types
			// are added straight to the whiteboard array, so their children cannot attach. The
			// rest become whiteBoardObjectDictionary, held open for children and added at close.
			String FormatterType = attributes.getValue("FormatterType");
			// 跳轉半透明圖
			if (FormatterType.equals("Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter")) {
				interactionObjectDictionary = attributeToHashMap(attributes);

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
				interactionObjectDictionary = attributeToHashMap(attributes);

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
				interactionObjectDictionary = attributeToHashMap(attributes);

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
				interactionObjectDictionary = attributeToHashMap(attributes);

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter")) {
				interactionObjectDictionary = attributeToHashMap(attributes);

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.EllipseObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RectangleObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureObjectFormatter")) {
				// Inside a panorama list a picture goes to the open face. Otherwise, with
				// indexXmlVersion "1.5" or "1.4", it is held open for animation children. Any
				// other version, for example "1.6", adds it directly.
				if (subPanoramaObjectList == null) {
					if (Float.parseFloat(Config.indexXmlVersion) == 1.5f) {
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					} else if (Float.parseFloat(Config.indexXmlVersion) == 1.4f) {
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					} else {
						whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
					}
				} else {
					subPanoramaObjectListOfFace.add(attributeToHashMap(attributes));
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TextObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")) {
				if (subPanoramaObjectList == null) {
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				} else {
					subPanoramaObjectListOfFace.add(attributeToHashMap(attributes));
				}
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.FlashObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter")) {
				if (subPanoramaObjectList == null) {
					whiteBoardObjectDictionary = attributeToHashMap(attributes);
				} else {
					subPanoramaObjectListOfFace.add(attributeToHashMap(attributes));
				}
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequencePlayObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.LineObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ArrowLineObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RotationImageObjectFormatter")) {
				// Feature-flag gated types are not recorded when their Config flag is off.
				if (Config.isRotationImageEnable) {
					if (subPanoramaObjectList == null) {
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					} else {
						subPanoramaObjectListOfFace.add(attributeToHashMap(attributes));
					}
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SlideshowObjectFormatter")) {

				if (Config.isSlideshowObjectEnable) {
					whiteBoardObjectDictionary = attributeToHashMap(attributes);
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PanoramaObjectFormatter")) {
				if (Config.isPanoramaObjectEnable) {

					whiteBoardObjectDictionary = attributeToHashMap(attributes);
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter")) {
				if (Config.isMaskingEnable) {
					whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
				}
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationPictureObjectFormatter")) {
				if (Config.isAnimationPictureEnable) {
					// With picture animation enabled the object is held open so its AnimationGroup
					// children can attach. Otherwise it is added as a plain map.
					if (Config.isPictureObjectAnimation) {
						whiteBoardObjectDictionary = attributeToHashMap(attributes);
					} else {
						whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
					}
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.IntroductionObjectFormatter")) {
				// 巢狀resolve回去(IntroductioObject)
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
				// The list is stored inside the object, so IntroductionObject children added later
				// appear there.
				introductionObjectDictionaryArray = new ArrayList<HashMap<String, Object>>();
				whiteBoardObjectDictionary.put("introductionObjectDictionaryArray",introductionObjectDictionaryArray);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter")) {
				// PictureScrollObject(InteractiveImageButton圖片捲軸)
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HtmlScriptObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MapObjectFormatter")) {
				if (Config.mapObjectEnable) {
					whiteBoardObjectDictionary = attributeToHashMap(attributes);
				}

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));

			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter")) {
				if (Config.SequenseAnimationPictureObjectEnable) {
					whiteBoardObjectDictionary = attributeToHashMap(attributes);
				}
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter")) {
				// The area is added at once and also held. Each MutableAnimationPictureObject
				// child replaces the held map and clears it on close, so once a child has closed,
				// the WhiteboardObject end finds null and does not add the area again.
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
				whiteBoardObjectDictionaryArray.add(whiteBoardObjectDictionary);
				MutableAnimationPictureObjectArray = new ArrayList<HashMap<String, Object>>();
				whiteBoardObjectDictionary.put("MutableAnimationPictureObjectArray",
										MutableAnimationPictureObjectArray);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.CarouselObjectFormatter")) {
				whiteBoardObjectDictionary = attributeToHashMap(attributes);
			} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			} else {
				// Unrecognised formatter types are kept as plain attribute maps.
				whiteBoardObjectDictionaryArray.add(attributeToHashMap(attributes));
			}
		} else if (qName.equals("IntroductionObject")) { // (IntroductionObject)InnerSwipeobject

			HashMap<String, Object> innerIntroductionObject = attributeToHashMap(attributes);
			FormatterType = attributes.getValue("FormatterType");

			// The first nested introduction goes into the top-level list, moving depth from -1 to
			// 0 with a new child list. A deeper one joins the current depth's list, and the depth
			// rises by one with a new list. For example, an outer object gives depth 0 with list
			// L0, and an inner one is added to L0 and gives depth 1 with list L1.
			if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionIntroductionObjectFormatter")) {
				if (this.introductionObjectLevel == -1) {
					// Depth only increases here. It returns to -1 when an IntroductionObjectList
					// closes or a new WhiteboardObject starts.
					this.introductionObjectLevel++;

					List<HashMap<String, Object>> newLevelArray = new ArrayList<HashMap<String, Object>>();
					InnerIntroductionObjectDictionaryArrayHash.put(introductionObjectLevel, newLevelArray);
					HashMap<String, Object> newLevel = attributeToHashMap(attributes);
					newLevel.put("introductionObjectDictionaryArray", newLevelArray);
					introductionObjectDictionaryArray.add(newLevel);

				} else {
					innerIntroductionObject = attributeToHashMap(attributes);
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(innerIntroductionObject);
					this.introductionObjectLevel++;
					List<HashMap<String, Object>> newLevelArray = new ArrayList<HashMap<String, Object>>();
					InnerIntroductionObjectDictionaryArrayHash.put(introductionObjectLevel, newLevelArray);
					innerIntroductionObject.put("introductionObjectDictionaryArray",newLevelArray);
				}
			} else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionPictureScrollObjectFormatter")) {
				if (this.introductionObjectLevel == -1) {
					// Remembered so that the next ImageList closing attaches its file names to
					// this object.
					introductionPictureScrollObject = innerIntroductionObject;
					introductionObjectDictionaryArray.add(introductionPictureScrollObject);
				} else {
					introductionPictureScrollObject = innerIntroductionObject;
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionPictureScrollObject);
				}
			} else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionRotationImageObjectFormatter")) {
				if (this.introductionObjectLevel == -1) {
					introductionRotationImageObject = innerIntroductionObject;
					introductionObjectDictionaryArray.add(introductionRotationImageObject);
				} else {
					introductionRotationImageObject = innerIntroductionObject;
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionRotationImageObject);
				}

			} else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionHyperLinkObjectFormatter")) {

				if (this.introductionObjectLevel == -1) {
					introductionHyperLinkObject = innerIntroductionObject;
					introductionObjectDictionaryArray.add(introductionHyperLinkObject);
				} else {
					introductionHyperLinkObject = innerIntroductionObject;
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionHyperLinkObject);
				}
			} else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionMapObjectFormatter")) {

				if (this.introductionObjectLevel == -1) {
					// Remembered so that the next CoordinateList closing attaches to this map
					// object before any whiteboard object.
					introductionMapObject = innerIntroductionObject;
					introductionObjectDictionaryArray.add(introductionMapObject);
				} else {
					introductionMapObject = innerIntroductionObject;
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionMapObject);
				}
			} else if (FormatterType.equals("Wellero.AddIns.Introduction.IntroductionAdditionalFileObjectFormatter")) {
				if (this.introductionObjectLevel == -1) {
					introductionAdditionalFileObject = innerIntroductionObject;
					introductionObjectDictionaryArray.add(introductionAdditionalFileObject);
				} else {
					introductionAdditionalFileObject = innerIntroductionObject;
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(introductionAdditionalFileObject);
				}
			} else {

				// Other introduction types are added at the current depth without being
				// remembered.
				if (this.introductionObjectLevel == -1) {
					introductionObjectDictionaryArray.add(innerIntroductionObject);
				} else {
					InnerIntroductionObjectDictionaryArrayHash.get(introductionObjectLevel).add(innerIntroductionObject);
				}
			}

		} else if (qName.equals("PlayItemsList")) { // SequencePlayObject

			SequencePlayFileList = new ArrayList<HashMap<String, Object>>();
			// Attaches to the held whiteboard object, so PlayItem entries added later appear on
			// it.
			whiteBoardObjectDictionary.put("SequencePlayFileList", SequencePlayFileList);
		} else if (qName.equals("PlayItem")) {

			// 循序播放array
			SequencePlayFileList.add(attributeToHashMap(attributes));

		} else if (qName.equals("SequenseAnimationPictureList")) {
			// Created and filled only when the matching feature flag is on, the same gate that
			// holds the parent object.
			if (Config.SequenseAnimationPictureObjectEnable) {
				// sequenseAnimationPictureList
				SequenseAnimationPictureList = new ArrayList<HashMap<String, Object>>();
				whiteBoardObjectDictionary.put("SequenseAnimationPictureList", SequenseAnimationPictureList);
			}
		} else if (qName.equals("SequenseAnimationPicture")) {
			// 連續動畫array
			if (Config.SequenseAnimationPictureObjectEnable) {
				SequenseAnimationPictureList.add(attributeToHashMap(attributes));
			}
		} else if (qName.equals("MutableAnimationPictureObject")) {
			// MutableAnimationPictureObject
			whiteBoardObjectDictionary = attributeToHashMap(attributes);
			// The child replaces the held map, so later children of this element attach to the
			// child rather than to the area.
			MutableAnimationPictureObjectArray.add(whiteBoardObjectDictionary);

		} else if (qName.equals("AnimationGroup")) {

			// In 1.6 and later an AnimationGroup object is built on the current slice, with its
			// Version attribute parsed as a float. Failures are logged and skipped. Earlier
			// versions only start a new set list.
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {
				AnimationGroupDic = attributeToHashMap(attributes);

				try {

					if (procedureSlice != null) {
						procedureSlice.animationGroup = new AnimationGroup();
						procedureSlice.animationGroup.version = Float
								.parseFloat(AnimationGroupDic.get("Version")
										.toString());
						procedureSlice.animationGroup.attributes = AnimationGroupDic;
						procedureSlice.animationGroup.animationSetArray = new ArrayList<AnimationSet>();

					}
				} catch (Exception e) {
					Log.e(DEV,"parse AnimationGroup error " + e.toString());
				}

			} else {
				// AnimationSet
				AnimationSetArray = new ArrayList<Object>();
			}
		} else if (qName.compareTo("AnimationSet") == 0) {

			// In 1.6 and later the set is appended to the slice's group. Versions above 1.3 build
			// a map whose PlaySequence and RepeatCount are forced to "0". Versions 1.3 and below
			// start a set list.
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {
				animationSet = new AnimationSet();
				animationSet.setAttribute(attributeToHashMap(attributes));

				animationSet.animationListArray = new ArrayList<AnimationList>();
				procedureSlice.animationGroup.animationSetArray.add(animationSet);

			} else if (Float.parseFloat(Config.indexXmlVersion) > 1.3f) {
				AnimationSetDictionary = attributeToHashMap(attributes);
				AnimationSetDictionary.put("PlaySequence", "0");
				AnimationSetDictionary.put("RepeatCount", "0");
				// AnimationListDictionary
				AnimationListDictionaryArray = new ArrayList<HashMap<String, Object>>();
			} else {
				// AnimationSet
				AnimationSetArray = new ArrayList<Object>();
			}

		} else if (qName.compareTo("AnimationList") == 0) {
			// In 1.6 and later the list joins the newest set. Versions above 1.3 get fresh
			// animation and audio arrays. Older versions keep a list only when picture animation
			// is enabled.
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {

				animationList = new AnimationList();
				animationList.attributes = attributeToHashMap(attributes);
				animationList.animationArray = new ArrayList<Object>();

				animationSet.animationListArray.add(animationList);

			}

			else if (Float.parseFloat(Config.indexXmlVersion) > 1.3f) {

				AnimationListDictionary = attributeToHashMap(attributes);
				AnimationArray = new ArrayList<HashMap<String, Object>>();
				AnimationAudioArray = new ArrayList<HashMap<String, Object>>();
			} else {

				if (Config.isPictureObjectAnimation) {
					// 舊版動畫
					AnimationListDictionary = attributeToHashMap(attributes);
					AnimationListArray = new ArrayList<HashMap<String, Object>>();
				}
			}
		} else if (qName.compareTo("Animation") == 0) {
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {
				try {
					// In 1.6 and later the animation joins the newest AnimationList. Any exception
					// is logged and the animation skipped.
					animation = new Animation();
					animation.attributes = attributeToHashMap(attributes);
					animationList.animationArray.add(animation);
				} catch (Exception e) {
					Log.e(DEV, "parse Animation error " + e.toString());
				}

			} else if (Float.parseFloat(Config.indexXmlVersion) > 1.3f) {

				AnimationArray.add(attributeToHashMap(attributes));
			} else {

				if (Config.isPictureObjectAnimation) {
					// 舊版動畫
					AnimationListArray.add(attributeToHashMap(attributes));
				}
			}
		} else if (qName.equals("AnimationPaths")) {
			animationPaths = new AnimationPaths();
			// The paths belong to the Animation opened most recently.
			animation.animationPaths = animationPaths;

		} else if (qName.equals("AnimationPath")) {
			animationPath = new AnimationPath(attributeToHashMap(attributes));
			// Each path joins the newest AnimationPaths, and ControlPoint elements then attach to
			// the newest path.
			animationPaths.add(animationPath);
		} else if (qName.equals("ControlPoint")) {
			animationPath.addControlPoint(attributeToHashMap(attributes));
		} else if (qName.equals("AnimationAudio")) {
			// Audio items join the open AnimationList's audio array, which is kept only if
			// non-empty at close.
			AnimationAudioArray.add(attributeToHashMap(attributes));
		} else if (qName.compareTo("Points") == 0) {
			points = new ArrayList<PointF>();
		} else if (qName.compareTo("Point") == 0) {

			// A Point is ignored outside Points, or when X or Y is missing or not a number.
			if (points != null) {
				try {
					PointF point = new PointF(Float.parseFloat(attributes
							.getValue("X")),
							Float.parseFloat(attributes.getValue("Y")));
					points.add(point);
				} catch (Exception e) {
				}
			}
		} else if (qName.compareTo("ImageList") == 0) {
			XFileNameList = new ArrayList<Object>();
		} else if (qName.compareTo("Images") == 0) {

			// With detail enabled the whole attribute map is kept. Otherwise the name comes from
			// XFileName or, failing that, ImagePath.
			if (Config.isPictureScrollDetailEnable) {
				XFileNameList.add(attributeToHashMap(attributes));
			} else {
				textContent = attributes.getValue("XFileName");
				if (textContent == null) {
					textContent = attributes.getValue("ImagePath");
				}

				String getFront = textContent.substring(0,
						textContent.lastIndexOf("."));
				String getBack = textContent.substring(
						textContent.lastIndexOf(".") + 1, textContent.length())
						.toLowerCase();

				// The extension check ignores case. "page1.JPG" becomes "page1.dat" when the book
				// is not single-resource or expansion files are enabled, while "a.png" is
				// unchanged.
				if (getBack.equals("jpg")
						&& (Config.resourceIsSingleBook == false || Config.apkExpansionFilesEnable)) {
					textContent = getFront + ".dat";
				}
				XFileNameList.add(textContent);
			}
		} else if (qName.compareTo("RectList") == 0) {
			rectList = new ArrayList<Object>();
		} else if (qName.compareTo("Rects") == 0) {

			// Rects outside a RectList are dropped.
			if (rectList != null)
				rectList.add(attributeToHashMap(attributes));
		} else if (qName.compareTo("SubPanoramaObjectList") == 0) {
			subPanoramaObjectList = new HashMap<String, Object>();
		} else if (qName.compareTo("Top") == 0) {

			// Face elements count only inside a panorama list. Elements with the same names
			// elsewhere are ignored.
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Top";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}

		} else if (qName.compareTo("Bottom") == 0) {
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Bottom";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}
		} else if (qName.compareTo("Left") == 0) {
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Left";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}

		} else if (qName.compareTo("Right") == 0) {
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Right";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}
		} else if (qName.compareTo("Front") == 0) {
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Front";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}
		} else if (qName.compareTo("Back") == 0) {
			if (subPanoramaObjectList != null) {
				currentLoadedPanoramaObjectFace = "Back";
				subPanoramaObjectListOfFace = new ArrayList<Object>();
			}
		} else if (qName.compareTo("EventList") == 0) {
			eventList = new ArrayList<Object>();
		} else if (qName.compareTo("Event") == 0) {
			// Events outside an EventList are dropped.
			Object event = attributes.getValue("TriggerID");
			if (eventList != null) {
				eventList.add(event);
			}
		}

		else if (qName.compareTo("TextPositionList") == 0) {
			// With the search flag off, text positions are skipped entirely.
			if (Config.isSearchEngineBtnEnabled) {
				textPositionDictionaryArray = new ArrayList<HashMap<String, Object>>();

				textPositionDictionaryArrayAttribute = attributeToHashMap(attributes);

			}
		} else if (qName.compareTo("TextPosition") == 0) {
			if (Config.isSearchEngineBtnEnabled) {
				// Keeps only the left and top attributes, and characters() adds the text under
				// "content".
				textPositionDictionary = PDFTextattributeToHashTable(attributes);
				inTextPosition = true;
			}
		}

		else if (qName.compareTo("FileLinks") == 0) {
			FileLinksList = new ArrayList<HashMap<String, Object>>();
		} else if (qName.compareTo("Wellero.Project.Filelink") == 0) {

			// A Filelink goes to FileLinks when that list is open, otherwise to CorrectFileLinks,
			// otherwise nowhere.
			if (FileLinksList != null) {
				FileLinksList.add(attributeToHashMap(attributes));
			}else{
				if(CorrectFileLinksList != null){
					CorrectFileLinksList.add(attributeToHashMap(attributes));
				}
			}


		} else if (qName.compareTo("CorrectFileLinks") == 0) {
			CorrectFileLinksList = new ArrayList<HashMap<String, Object>>();
		} else if (qName.equals("CoordinateList")) { // 地圖
			if (Config.mapObjectEnable) {
				// Coordinates are collected only when the map feature is enabled.
				CoordinateList = new ArrayList<HashMap<String, Object>>();
			}
		} else if (qName.equals("Coordinate")) { // 地圖
			if (Config.mapObjectEnable) {
				CoordinateList.add(attributeToHashMap(attributes));
			}
		} else if (qName.equals("PDF")) {
			// The PDF attributes are kept as one map, and a later PDF element replaces it.
			pdfFileDictionary = attributeToHashMap(attributes);
		}
	}

	/**
	 * Closes what startElement opened, attaches the finished container to its parent, and clears
	 * the field so later elements start fresh.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("CoordinateList")) {// 地圖
			// An open introduction map takes the coordinates first and stops here. The map object
			// is cleared after use.
			if (introductionMapObject != null && CoordinateList != null) {
				introductionMapObject.put("CoordinateList", CoordinateList);
				CoordinateList = null;
				introductionMapObject = null;
				return;
			}

			// Without an introduction map object, the coordinates go to the held whiteboard
			// object.
			if (whiteBoardObjectDictionary != null && CoordinateList != null) {
				whiteBoardObjectDictionary.put("CoordinateList",
						CoordinateList);
				CoordinateList = null;
			}
		}

		else if (qName.equals("TextPosition")) {
			if (Config.isSearchEngineBtnEnabled) {
				inTextPosition = false;
				// A position that received no text is dropped.
				if (textPositionDictionary.containsKey("content")) {
					textPositionDictionaryArray.add(textPositionDictionary);
				}
			}
		} else if (qName.equals("AffectData")) {
			// The list goes into AffectedDataList when one is open. Otherwise it is stored on the
			// group under "AffectDataList", where a later AffectData replaces it.
			if (AffectedDataList != null) {
				AffectedDataList.add(AffectDataList);
			}
			else{
				AffectGroup.put("AffectDataList", AffectDataList);
			}
			AffectDataList = null;
		} else if (qName.equals("Data")) {
			inDataPosition = false;
		} else if (qName.equals("AffectedDataList")) {
			AffectedDataList = null;
		} else if (qName.compareTo("WhiteboardObjectList") == 0) {
			// The whiteboard array is handed over even when empty. The interaction array is handed
			// over only when it has entries.
			if (whiteBoardObjectDictionaryArray != null) {
				Log.i(DEV, "procedureSlice add WhiteboardObjectList");
				procedureSlice.setWhiteboardObjectDictionaryArray(whiteBoardObjectDictionaryArray);
			}
			if (interactionObjectDictionaryArray != null && !interactionObjectDictionaryArray.isEmpty()) {
				procedureSlice.setInteractionObjectDictionaryArray(interactionObjectDictionaryArray);
			}

		} else if (qName.compareTo("Points") == 0) {
			if (points != null) {

				if (whiteBoardObjectDictionary != null) {

					// Points are flattened as x0, y0, x1, y1, with each value truncated to int.
					// For example, (1.7, 2.2) and (3.9, 4) give [1, 2, 3, 4].
					int[] coordinateArray = new int[points.size() * 2];
					for (int i = 0; i < points.size(); i++) {
						coordinateArray[i * 2] = (int) points.get(i).x;
						coordinateArray[i * 2 + 1] = (int) points.get(i).y;
					}
					Log.d(DEV, "ADD points Paser:"
							+ whiteBoardObjectDictionary.get("FormatterType")
									.toString()
							+ " id:"
							+ whiteBoardObjectDictionary.get("Identifier")
									.toString());
					whiteBoardObjectDictionary.put("Points", coordinateArray);
					points = null;
				}

			}
		} else if (qName.compareTo("AnimationList") == 0) {

			// In 1.6 and later nothing happens, since objects were linked to their parents at
			// start.
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {

			}

			else if (Float.parseFloat(Config.indexXmlVersion) == 1.5f) {
				// For 1.5, the finished list is added to the set's list array. Audio is stored
				// only when there is at least one item.
				AnimationListDictionary.put("AnimationArray", AnimationArray);
				AnimationArray = null;

				if (AnimationAudioArray.size() > 0) {
					AnimationListDictionary.put("AnimationAudioArray",
							AnimationAudioArray);
				}

				AnimationAudioArray = null;

				AnimationListDictionaryArray.add(AnimationListDictionary);
				AnimationListDictionary = null;

			} else if (Float.parseFloat(Config.indexXmlVersion) == 1.4f) {
				// 1.4版本
				AnimationListDictionary.put("AnimationArray", AnimationArray);
				AnimationArray = null;

				if (AnimationAudioArray.size() > 0) {
					AnimationListDictionary.put("AnimationAudioArray",
							AnimationAudioArray);
				}

				AnimationAudioArray = null;

				AnimationListDictionaryArray.add(AnimationListDictionary);
				AnimationListDictionary = null;

			} else {
				// 1.3版本
				if (Config.isPictureObjectAnimation) {
					// For 1.3 and below, the old-style animation list is stored under
					// "AnimationList" and added to the set list.
					AnimationListDictionary.put("AnimationList",AnimationListArray);
					AnimationListArray = null;

					AnimationSetArray.add(AnimationListDictionary);
					AnimationListDictionary = null;

				}
			}

		} else if (qName.equals("AnimationSet")) {
			// In 1.6 and later nothing happens. For 1.5 and 1.4 the set map takes its lists and is
			// added to AnimationSetArray.
			if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {

			}

			else if (Float.parseFloat(Config.indexXmlVersion) == 1.5f) {

				AnimationSetDictionary.put("AnimationListArray",
						AnimationListDictionaryArray);
				AnimationListDictionaryArray = null;
				AnimationSetArray.add(AnimationSetDictionary);
				AnimationSetDictionary = null;
			} else if (Float.parseFloat(Config.indexXmlVersion) == 1.4f) {
				// 1.4版本

				AnimationSetDictionary.put("AnimationListArray",
						AnimationListDictionaryArray);
				AnimationListDictionaryArray = null;
				AnimationSetArray.add(AnimationSetDictionary);
				AnimationSetDictionary = null;

			} else {
				// 1.3版本
				whiteBoardObjectDictionary.put("AnimationSet", AnimationSetArray);
				AnimationSetArray = null;
			}
		}

		else if (qName.equals("AnimationGroup")) {
			try {

				// Before 1.6, the collected sets are stored under "AnimationSet" on the held
				// object. A NullPointerException is logged rather than ending the parse.
				if (1.6f <= Float.parseFloat(Config.indexXmlVersion)) {

				}

				else if (whiteBoardObjectDictionary != null) {
					whiteBoardObjectDictionary.put("AnimationSet",AnimationSetArray);
					AnimationSetArray = null;
				}
				
			} catch (NullPointerException e) {
				Log.e(DEV, "AnimationGroup " + e.toString());

			}
		} 
		

		else if (qName.compareTo("SubPanoramaObjectList") == 0) {
			// Clearing the list here sends later pictures and videos back to the whiteboard
			// arrays.
			if (whiteBoardObjectDictionary != null) {
				whiteBoardObjectDictionary.put(
						"SubPanoramaObjectList", subPanoramaObjectList);
			}
			subPanoramaObjectList = null;

		} else if (qName.compareTo("Front") == 0
				|| qName.compareTo("Back") == 0
				|| qName.compareTo("Left") == 0
				|| qName.compareTo("Right") == 0
				|| qName.compareTo("Top") == 0
				|| qName.compareTo("Bottom") == 0) {

			// Stores the face's objects under its name, for example "Front", then resets the face
			// state.
			subPanoramaObjectList.put(currentLoadedPanoramaObjectFace,subPanoramaObjectListOfFace);
			subPanoramaObjectListOfFace = null;
			currentLoadedPanoramaObjectFace = "";
		}

		else if (qName.compareTo("ImageList") == 0) {
			// The order is introduction picture scroll, then introduction rotation image, then the
			// held whiteboard object. Each introduction target receives one ImageList and is then
			// cleared.
			if (introductionPictureScrollObject != null
					&& XFileNameList != null) {
				introductionPictureScrollObject.put("XFileNameList",
						XFileNameList);
				XFileNameList = null;
				introductionPictureScrollObject = null;
				return;
			}
			if (introductionRotationImageObject != null && XFileNameList != null) {
				introductionRotationImageObject.put("XFileNameList",XFileNameList);
				XFileNameList = null;
				introductionRotationImageObject = null;
				return;
			}

			if (XFileNameList != null) {
				if (whiteBoardObjectDictionary != null) {

					if (subPanoramaObjectList == null) {
						whiteBoardObjectDictionary.put("XFileNameList",XFileNameList);

					} else {

						// Inside a panorama, the images belong to the last object added to the
						// open face.
						if (subPanoramaObjectListOfFace != null) {
							((HashMap<String, Object>) subPanoramaObjectListOfFace.get(subPanoramaObjectListOfFace.size() - 1)).put("XFileNameList",XFileNameList);
						}
					}

					XFileNameList = null;
				}
			}
		} else if (qName.compareTo("RectList") == 0) {
			if (rectList != null) {
				if (whiteBoardObjectDictionary != null) {
					// Attaches to the held whiteboard object only.
					whiteBoardObjectDictionary.put("RectList", rectList);
				}
			}
		} else if (qName.compareTo("EventList") == 0) {
			if (eventList != null) {

				if (whiteBoardObjectDictionary != null) {
					// Only the first TriggerID is used. The held whiteboard object takes
					// precedence over an interaction object.
					whiteBoardObjectDictionary.put("TriggerID", eventList.get(0));
				} else if (interactionObjectDictionary != null) {

					interactionObjectDictionary.put("TriggerID",eventList.get(0));
				}
			}
		} else if (qName.compareTo("FileLinks") == 0) {
			if (FileLinksList != null) {
				// The links attach to the current slice, and the list field is cleared either way.
				procedureSlice.setFileLinksList(FileLinksList);
			}
			FileLinksList = null;

		} else if (qName.compareTo("CorrectFileLinks") == 0) {
			if (CorrectFileLinksList != null) {
				procedureSlice.setCorrectFileLinksList(CorrectFileLinksList);
			}
			CorrectFileLinksList = null;

		} else if (qName.equals("MutableAnimationPictureObject")) {
			// Clearing the held child means the enclosing area is not added a second time when the
			// WhiteboardObject closes.
			whiteBoardObjectDictionary = null;
		} else if (qName.compareTo("WhiteboardObject") == 0) {
			if (whiteBoardObjectDictionary != null) {
				// While a panorama list is open the object stays held, so the
				// SubPanoramaObjectList end can attach the face lists to it.
				if(subPanoramaObjectList == null){
					whiteBoardObjectDictionaryArray.add(whiteBoardObjectDictionary);
					whiteBoardObjectDictionary = null;
				}
			}

			if (interactionObjectDictionaryArray != null) {
				// Interaction objects join the array only while a WhiteboardObjectList has created
				// it.
				if (interactionObjectDictionary != null) {
					interactionObjectDictionaryArray.add(interactionObjectDictionary);
					interactionObjectDictionary = null;
				}
			}
		} else if (qName.compareTo("ProcedureSlice") == 0) {
			// Search positions attach only when non-empty. The array field is reset after each
			// slice.
			if (textPositionDictionaryArray != null && !textPositionDictionaryArray.isEmpty()) {
				procedureSlice.setTextPositionDictionaryArray(textPositionDictionaryArray);
				procedureSlice.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
			}
			textPositionDictionaryArray = null;
			textPositionDictionaryArrayAttribute = null;
		} else if (qName.compareTo("Group") == 0) {

			// Group
			if (interactionObjectGroupList != null) {
				// Adds the finished group to the slice's group list.
				interactionObjectGroupList.add(groupDictionary);
				groupDictionary = null;
			}

		} else if (qName.equals("IntroductionObjectList")) { // (IntroductioObject)InnerSwipeObject

			// Resets nesting so the next introduction object starts at the top-level list.
			this.introductionObjectLevel = -1;
		}

	}

	/* 將屬性的值加到HashMap中 */
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {

		// Builds a new map on each call with qualified names as keys and string values, so callers
		// can add their own keys. An element without attributes gives an empty map.
		HashMap<String, Object> projectDictionary = new HashMap<String, Object>();

		// 將Attributes加到hash陣列中
		int attributesCount = attributes.getLength();

		for (short index = 0; index < attributesCount; index++) {
			projectDictionary.put(attributes.getQName(index),attributes.getValue(index));
		}

		return projectDictionary;
	}

	/* 將left與top屬性的值加到HashMap中 */
	private HashMap<String, Object> PDFTextattributeToHashTable(Attributes attributes) {

		// Keeps only the "left" and "top" attributes, so a TextPosition map starts with at most
		// those two keys.
		HashMap<String, Object> projectDictionary = new HashMap<String, Object>();

		// 將Attributes加到hash陣列中
		int attributesCount = attributes.getLength();

		for (short index = 0; index < attributesCount; index++) {

			if (attributes.getQName(index).equals("left")
					|| attributes.getQName(index).equals("top")) {
				projectDictionary.put(attributes.getQName(index),
						attributes.getValue(index));
			}
		}

		return projectDictionary;
	}

	/**
	 * Returns the live list, so the clear in release empties any reference a caller already holds.
	 */
	public List<GeneralProcedureSlice> getProcedureSliceList() {
		return ProcedureSliceList;
	}

	/**
	 * Null before a Project element is parsed or after release.
	 */
	public HashMap<String, Object> getProjectHashMap() {
		return projectDictionary;
	}

	public HashMap<String, String> getWatermarkImageHashMap() {
		return watermarkImageHashMap;
	}

	public HashMap<String, String> getThumbnailList() {
		return thumbnail;
	}

	public String getEndTrail() {
		return this.endTrail;
	}

	public String getWatermark() {
		return Watermark;
	}

	public String getWatermarkType() {
		return WatermarkType;
	}

	public String getWatermarkHorizontalAlignment() {
		return WatermarkHorizontalAlignment;
	}

	public String getWatermarkVerticalAlignment() {
		return WatermarkVerticalAlignment;
	}

	public String getCenterWatermark() {
		return CenterWatermark;
	}

	public String getBackgroundMusicFileName() {
		return this.BackgroundMusicFileName;
	}

	public Float getBackgroundMusicVolume() {
		return this.BackgroundMusicVolume;
	}

	public String getOSVersion() {
		return this.osVersion;
	}

	public HashMap<String, Object> getExamInfoDictionary() {
		return this.examInfoDictionary;
	}

	public HashMap<String, Object> getPdfDictionary() {
		return this.pdfFileDictionary;
	}

	public String getPageTurnMode() {
		return this.pageTurnMode;
	}

	public int getMotherBoardWidth() {
		return this.motherBoardWidth;
	}

	public int getMotherBoardHeight() {
		return this.motherBoardHeight;
	}
	
	public String getCanCheckExpire() {
		return canCheckExpire;
	}

	public String getCSIM() {
		return CSIM;
	}

	public String getReadingDueDay() {
		return this.readingDueDay;
	}

	public String getDaysToEvaluate() {
		return daysToEvaluate;
	}

	public void setIdentifier(String identifier) {
		this.Identifier = identifier;
	}

	public String getIdentifier() {
		return this.Identifier;
	}

	public boolean getAutoPlayAtStar() {
		return this.AutoPlayAtStar;
	}

	/**
	 * True once any TextPosition has been read with search enabled, since the field is never
	 * reset.
	 */
	public boolean hasTextPositionDictionary() {
		return (textPositionDictionary != null);
	}

	public void setVersion(String version) {
		this.Version = version;
	}

	public String getVersion() {
		return Version;
	}

	public String getEditorVersion() {
		return this.editorVersion;
	}

	public String getOperationRecordVersion() {
		return this.OperationRecordVersion;
	}

	public void seteBookDoorLock(String eBookDoorLock) {
		this.eBookDoorLock = eBookDoorLock;
	}

	public String geteBookDoorLock() {
		return this.eBookDoorLock;
	}

	public void setErrorCount(int ErrorCount) {
		this.ErrorCount = ErrorCount;
	}

	/**
	 * 3 by default, and at least 1 when taken from a parsed value of 0.
	 */
	public int getErrorCount() {
		return this.ErrorCount;
	}

	public void setAutoplaybgmusic(boolean autoplaybgmusic) {
		this.autoplaybgmusic = autoplaybgmusic;
	}

	public boolean isAutoplaybgmusic() {
		return this.autoplaybgmusic;
	}

	public int getViewMode() {
		return viewMode;
	}
	
	/**
	 * Empties and drops the slice list and project map, so their getters return null afterwards.
	 * The other fields keep their values.
	 */
	public void release() {
		if(ProcedureSliceList != null) {
			ProcedureSliceList.clear();
			ProcedureSliceList = null;
		}
		
		if(projectDictionary != null) {
			projectDictionary.clear();
			projectDictionary = null;
		}
	}

}
