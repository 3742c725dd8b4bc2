/*
 * Draws questions at random from a question-bank map and turns them into pages. Each page is a
 * GeneralProcedureSlice holding maps that describe text, picture, button and interaction objects.
 * initial reads the true/false and single-choice lists, prefixes choice identifiers with their
 * question's identifier and draws indices without repeats. For each question it has
 * calculateHeight (paged flow, several questions per page) or calculateHeightV2 (guided exam, one
 * per page) refill the shared *Temp lists, then copies them into the current page's lists.
 * createProcedureSlice opens each page and appends it to ProcedureSliceList;
 * setRandomQuestionNumber, the second-language setter and the Config and GlobalSetting flags must
 * be set before initial, and the getters read its results.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

//從題庫中亂數挑題，並將每一頁的motherboard資訊組成GeneralProcedureSlice
public class RandomQuestionBook {
	/**
	 * Log tags: DEV traces layout and drawing, DEV2 logs the per-question point computed in the
	 * guided exam.
	 */
	String DEV = "RandomQuestionBook";
	String DEV2 ="RandomQuestionBook2";
	//requires the dictionary of this kind of question
	public  HashMap<String, Object> QuestionBaseDictionary;
	
	/**
	 * Optional parallel bank in a second language; initial reads only its single-choice list, and
	 * calculateHeightV2 pairs its entries with the primary ones by the same index.
	 */
	public HashMap<String, Object> secondLanguageQuestionBaseDictionary = null;
	
	private HashMap<String, Object> trueFalseDictionary;
	/**
	 * singleChoiceDictionary2 comes from secondLanguageQuestionBaseDictionary and stays null when
	 * no second bank was set before initial.
	 */
	private HashMap<String, Object> singleChoiceDictionary,singleChoiceDictionary2;
	private HashMap<String, Object> multipleChoiceDictionary;
	
	// 回顧題TrueFalse的題目
	private List<HashMap<String, Object>> trueFalseList;
	/**
	 * singleChoiceList2 is indexed in step with singleChoiceList, so entry i of both must be the
	 * same question in two languages.
	 */
	private List<Object> singleChoiceList,singleChoiceList2;
	private List<Object> multipleChoiceList;
	//已抽過的題目索引
	private HashSet<Integer> trueFalseSet,singleChoiceSet,multipleChoiceSet;
	//紀錄回顧題的作答結果
	public  HashMap<String, RecordData> recordDictionary;
	
	/**
	 * Bank index of the question being rendered in guided-exam mode; initial sets it before each
	 * calculateHeightV2 call, which uses it to pick the matching second-language entry. The loops
	 * in initial declare a local of the same name that shadows it.
	 */
	private int random;
	//製作完成後的ProcedureSliceList
	private List<GeneralProcedureSlice> ProcedureSliceList;
	/**
	 * Most recently created page; createProcedureSlice overwrites it each time it opens a page.
	 */
	private GeneralProcedureSlice procedureSlice = null;
	//整理需要放入procedureSlice的物件資訊
	List<HashMap<String, Object>> interactionObjectDictionaryArray,interactionObjectDictionaryArrayTemp,whiteboardObjectDictionaryArray,whiteboardObjectDictionaryArrayTemp;
	/**
	 * The *Temp lists hold the objects of one question only; calculateHeight, calculateHeightV2
	 * and createFinalButton replace them, and initial copies them into the current page lists only
	 * when the question is kept on that page.
	 */
	List<HashMap<String,Object>> groupDictionaryListTemp;
	/**
	 * Receives one group map per question, built by setInteractionObjectGroupList, for the page
	 * now being filled.
	 */
	ArrayList<Object> interactionObjectGroupList;
	/**
	 * Scratch slot reused by every builder call just before each add; its value carries no meaning
	 * between statements.
	 */
	private  HashMap<String, Object> oneObject;
	/**
	 * Holds the group map of the question being laid out.
	 */
	private  HashMap<String, Object> oneObject2;
	 /**
	  * Choice, Choice2 and the two choice lists are shared scratch state: calculateHeight and
	  * calculateHeightV2 reassign them per question, and the prefix loop in initial also writes
	  * ChoiceList.
	  */
	 private HashMap<String, Object> Choice,Choice2;
	 private List<HashMap<String, Object>> ChoiceList,ChoiceList2;
	/**
	 * Starting sizes only; the constructor overrides fontSize, lineHeight and answerLineHeight by
	 * platform and screen density.
	 */
	private  int fontSize=18,lineHeight,answerLineHeight;
	/**
	 * Width of a choice label such as "(1)", used to place picture choices beside their labels.
	 */
	int choiceItemSize=35;
	//使用者指定要考幾題
	int Qcount,RandomQuestionNumber,totalQuestionCount=0;
	/**
	 * Must be called before initial; -2 selects the favourites list and -3 the most-error list,
	 * because initial replaces a Qcount of -2 or -3 with that list's size.
	 */
	public void setRandomQuestionNumber(int number) {
		RandomQuestionNumber = number ;
	}
	String MyFavoriteIdentifier;
	
	public void setMyFavoriteIdentifier(String identifier) {
		MyFavoriteIdentifier = identifier ;
	}
	
	String MostErrorIdentifier;
	
	public void setMostErrorIdentifier(String identifier) {
		MostErrorIdentifier = identifier ;
	}
	
	/**
	 * Must run before initial, which reads this field once to pick up the second-language
	 * single-choice list.
	 */
	public void setSecondLanguageQuestionBaseDictionary(HashMap<String, Object> questionBaseDictionary2) {
		this.secondLanguageQuestionBaseDictionary = questionBaseDictionary2;
	}
	final int userDefinedCount=10;
	/**
	 * Spacing in pixels between choice buttons and picture rows, and below the page top:
	 * startGapY+gap is the y of the first question on a page.
	 */
	int gap=5;
	//每行間距,排間距
	int rowGap=10;
	//每個選項的大小
	int choiceSize=40,imageWidth=133,imageHieght=100;
	//圖片起始位置
	int startGap=25,startGapY=46;
	//邊界
	int borderX=30,questionGapX=10,serialNumSize,answerIconWidth=40;
	//題目起點
	int startX=40,rightBound=10;
	
	/**
	 * Page size computed in the constructor; every object map records it as InitialTargetSize, and
	 * pagination compares the running y against motherBoardHeight-15.
	 */
	private int motherBoardWidth,motherBoardHeight,oneLineWordsCount,onePageLine;
	/**
	 * Height of the top strip in the guided exam; calculateHeightV2 starts content below it and
	 * getSectionAttributes reserves it at both top and bottom.
	 */
	int innerImageHeight=87,innerImageWidth;
	/**
	 * Filled by getMostErrorItem from the current most-error entry, then read by calculateHeightV2
	 * for the rank and error-count labels.
	 */
	String mostErrorCount,Rank;
	//紀錄第幾頁了
	int count,errorCountImageWidth,bookTitleTextSize;
	 /**
	  * Colour of the question text on guided-exam pages.
	  */
	 private final String rowTextColor = "#264A6A";
	 /**
	  * Maps a question identifier to its displayed serial number; written only when
	  * Config.opRecordShowWrongQuestion is set.
	  */
	 private HashMap<String,Integer> SerialNumList;
	Context activity;
	boolean hasMaintainData=false;
	/**
	 * Name of the composed guided-exam background under Config.getTargetDirectoryPath();
	 * writeBackGroundImageToFile writes the same name as a literal, so the two must stay in step.
	 */
	final String ImageFileName= "background.png";
	/**
	 * Derives the page size and type metrics from the display and Config, and notes whether a
	 * background.png already exists so calculateHeightV2 can skip composing it. Config values such
	 * as platForm, isLeaderExam and the density type must be set before construction.
	 */
	public RandomQuestionBook(Context activity) {
		fontSize=18;
		lineHeight=fontSize+22;
		answerLineHeight=fontSize+22;
		choiceItemSize=35;
		// Uses the starting fontSize of 18; calculateHeight and calculateHeightV2 recompute
		// serialNumSize per question with the final font size.
		serialNumSize=(int)(fontSize*Config.scaledTextValue);
		
		 imageFileExist=false;
		 backgroundImagePath = "";
		 myFavorite = false;
		 mostError =false;
		finalBitmap=null;
		this.activity = activity;
		 Display display =((WindowManager)this.activity.getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		 thumbnailView = new HashMap<String, View>();
		// In the guided exam the page keeps the display's width and takes its height from Config,
		// minus the top toolbar and, outside phones, the system bar as well.
		if(Config.isLeaderExam){
			motherBoardWidth = display.getWidth();
			if(Config.platForm == PlatForm.Phone){
				
				motherBoardHeight = Config.ScreenHeight-Config.topToolBarHeight;
				
			}else{
				
				motherBoardHeight = Config.ScreenHeight - Config.systemBarHeight-Config.topToolBarHeight;
			}
			//考試引導精靈版問題開始值
			startGapY = 87;
			// startGapY grows with density from 87: 174 at xhigh or above, 130 at high.
			if(Config.device_screenLayoutDpiType >=DisplayMetrics.DENSITY_XHIGH){
				startGapY = 174;
			}
			else if(Config.device_screenLayoutDpiType >=DisplayMetrics.DENSITY_HIGH){
					startGapY=130;
			}
		}else{
			//一般多媒體播放器判斷寬高,如螢幕為1220X1856直式則主頁面會為1856＊1220
			if (display.getWidth() > display.getHeight()) {
				//横屏
				motherBoardWidth = display.getWidth() ;
				motherBoardHeight = display.getHeight()  ;
			} else {
				//竖屏
				motherBoardWidth = display.getHeight() ;
				// Swapping here forces a landscape page: an 800x1280 portrait display yields a
				// page 1280 wide and 800 high.
				motherBoardHeight = display.getWidth() ;
			}
		}
		Log.d("abccc", DEV+" LayoutHeight="+motherBoardHeight);
		// The page width less startX (40) and rightBound (10), e.g. 1280-50=1230.
		innerImageWidth = motherBoardWidth - startX - rightBound;
		// Phone metrics: fontSize 22 gives lineHeight 37 and answerLineHeight 42, with larger
		// choice buttons (60) and start gap (40).
		if(Config.platForm == PlatForm.Phone){
			choiceSize = 60;
			startGap=40;
			errorCountImageWidth = 240;
			fontSize = 22;
			lineHeight=fontSize+15;
			answerLineHeight=fontSize+20;
			bookTitleTextSize = 20;
 		}else{
 			// Tablet metrics start from fontSize 32, lineHeight 52 and answerLineHeight 57, then
 			// grow with density below.
 			errorCountImageWidth = 200;
			fontSize = 32;
			lineHeight=fontSize+20;
			answerLineHeight=fontSize+25;
			bookTitleTextSize = 30;
				// At xhigh density lineHeight becomes 32*2+40=104; at high it is
				// (int)(32*1.5+30)=78, and answerLineHeight (int)(48+37.5)=85.
				if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
					errorCountImageWidth = 400;
					lineHeight = fontSize * 2 + 40;
					answerLineHeight = fontSize * 2 + 50;
				} else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
					errorCountImageWidth = 300;
					lineHeight = (int) (fontSize * 1.5 + 30);
					answerLineHeight = (int) (fontSize * 1.5 + 37.5);
				}
			
 		}
		// Starts empty; initial appends each question it keeps, in page order.
		orderedQuestionList = new ArrayList<Object>();
		SerialNumList = new HashMap<String, Integer>();
		// Checked once at construction; if the file already exists, calculateHeightV2 never
		// composes the background.
		File imageFile = new File(Config.getTargetDirectoryPath()+File.separator+ImageFileName);
		if(imageFile.exists()){
			imageFileExist = true;
		}
	}
	/**
	 * Becomes true after writeBackGroundImageToFile, so only the first guided-exam question
	 * composes and writes the background.
	 */
	boolean imageFileExist;
	private String backgroundImagePath;
	private boolean myFavorite = false;
	private boolean mostError =false;
	/**
	 * Builds every page from the bank map. Expects trueFalseDictionary and/or
	 * singleChoiceDictionary (each with its list) and a Title key; a missing Title throws
	 * NullPointerException on the toString call.
	 */
	public void initial(HashMap<String, Object> map )
	{	
		// Mode flags are read from GlobalSetting at this point, so favourite or most-error mode
		// must be chosen before initial.
		myFavorite = GlobalSetting.isMyFavorite;
		mostError = GlobalSetting.isMostError;
		QuestionBaseDictionary=map;
		
		if(map.containsKey("trueFalseDictionary"))
			this.trueFalseDictionary = (HashMap<String, Object>)map.get("trueFalseDictionary");
		if(map.containsKey("singleChoiceDictionary"))
			this.singleChoiceDictionary = (HashMap<String, Object>)map.get("singleChoiceDictionary");
		if(map.containsKey("multipleChoiceDictionary"))
			this.multipleChoiceDictionary = (HashMap<String, Object>)map.get("multipleChoiceDictionary");

		// The second bank is consulted only if its setter ran before this call.
		if(secondLanguageQuestionBaseDictionary!=null)
			if(secondLanguageQuestionBaseDictionary.containsKey("singleChoiceDictionary"))
				this.singleChoiceDictionary2 = (HashMap<String, Object>)secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");
		
		map.get("Title").toString();
		// BackgroundImage names the page background of the paged flow; without it the path stays
		// empty.
		if(map.containsKey("BackgroundImage"))
			backgroundImagePath = map.get("BackgroundImage").toString();
		
		 // Each present dictionary overwrites point in turn, so with all three present the
		 // multiple-choice Point wins; a question's own Point still overrides it in the layout
		 // methods. Single- and multiple-choice dictionaries must carry Point, as it is read
		 // without a containsKey check.
		 String point="0";
		if(this.trueFalseDictionary!=null)
		{
			// trueFalseList must exist whenever its dictionary does; its size adds to
			// totalQuestionCount.
			this.trueFalseList = (List<HashMap<String, Object>>)this.trueFalseDictionary.get("trueFalseList");
			totalQuestionCount +=	this.trueFalseList.size();
			 if(this.trueFalseDictionary.containsKey("Point"))
			 point = this.trueFalseDictionary.get("Point").toString();
			trueFalseSet=new HashSet<Integer>();
		}
		
		if(this.singleChoiceDictionary!=null)
		{
			this.singleChoiceList = (List<Object>)this.singleChoiceDictionary.get("singleChoiceList");
			totalQuestionCount+=this.singleChoiceList.size();
			 point = this.singleChoiceDictionary.get("Point").toString();
			singleChoiceSet=new HashSet<Integer>();
		}
		
		
		if(this.multipleChoiceDictionary!=null)
		{
			if(this.multipleChoiceDictionary.containsKey("multipleChoiceList"))
			{
				this.multipleChoiceList = (List<Object>)this.multipleChoiceDictionary.get("multipleChoiceList");
				totalQuestionCount+=this.multipleChoiceList.size();
			}
			 point = this.multipleChoiceDictionary.get("Point").toString();
			multipleChoiceSet=new HashSet<Integer>();
		}
		
		// The second-language list is not counted in totalQuestionCount; it only supplies parallel
		// text.
		if(singleChoiceDictionary2 !=null){
			this.singleChoiceList2 =(List<Object>) this.singleChoiceDictionary2.get("singleChoiceList");
		}
		
		 // Page state starts fresh; the first page is then opened with recordDictionary attached.
		 ProcedureSliceList = new ArrayList<GeneralProcedureSlice>();
		count=0;
		interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
		whiteboardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
		interactionObjectGroupList = new ArrayList<Object>();
		recordDictionary = new HashMap<String,RecordData>();
		
		// The page is created before any question is added; the loops below fill these same list
		// objects through the fields.
		createProcedureSlice(interactionObjectDictionaryArray,whiteboardObjectDictionaryArray,interactionObjectGroupList,recordDictionary);
		//第一題Y軸位置
		int currentYPosition = startGapY+gap;
		 //將選項與答案的Identifier加上題目Identifier作為前綴
		 if(singleChoiceList!=null){
			 // Rewrites identifiers in place so each is unique across questions: question Q7 with
			 // choice A and answer A gives choice Q7A and answer Q7A, which the layout methods
			 // then match by plain string equality. Because the maps change in place, the same
			 // bank must pass through initial only once.
			 for(int i=0;i<singleChoiceList.size();i++)
			     { 
			     	HashMap<String, Object> singleCQ=( HashMap<String, Object>)singleChoiceList.get(i);
			     	ChoiceList=(List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
			     	for(int j=0 ;j<ChoiceList.size();j++){
			     	HashMap<String, Object> choice=ChoiceList.get(j);
			     	choice.put("Identifier",singleCQ.get("Identifier").toString()+ChoiceList.get(j).get("Identifier").toString());
			     	}
			    	 	Log.d(DEV,"i="+i);
				     	// These checks only log; a question without Identifier or Answer still
				     	// throws NullPointerException on the toString calls below.
				     	if(!singleCQ.containsKey("Identifier"))
				     		Log.d(DEV,"!singleCQ.containsKey(Identifier)");
				     	if(!singleCQ.containsKey("Answer"))
				     		Log.d(DEV,"!singleCQ.containsKey(Answer)");
					     	singleCQ.put("Answer",singleCQ.get("Identifier").toString()+singleCQ.get("Answer").toString());
			  
			    }
		 }
	     Log.d(DEV,"");
			// Number of questions to lay out: with 50 in the bank and 20 requested it is 20, with
			// 10 in the bank it is 10.
			Qcount = Math.min(totalQuestionCount, RandomQuestionNumber);
			// A count above 400 is cut to 300, and totalQuestionCount is set to 300 as well, which
			// makes the fixedOrder test below true in the guided exam.
			if(Qcount>400){
				totalQuestionCount= 300;
				Qcount = 300;
			}
		// -2 and -3 pass through Math.min because they are below any count, and are swapped here
		// for the favourites or most-error list size.
		if(Qcount==-2){//最愛
			Qcount = MyFavoritePage.MyFavoriteIdentifierList.size();
		}else if(Qcount==-3){//最容易答錯
			Qcount = MostOftenErrorPage.MostOftenErrorIdentifierList.size();
		}
		//是否按順序出題 true: 按順序出題
		boolean fixedOrder=false;
		// In the guided exam each question is worth 100/Qcount, e.g. 20 questions give "5.0";
		// asking for the whole bank switches to list order.
		if(Config.isLeaderExam){
			point = String.valueOf(100.0/Qcount);
			Log.d(DEV2, "point="+point);
			if(Qcount==totalQuestionCount){
				fixedOrder = true;
			}
		}
		//題號
		int serialNum=1;
		// True/false pass: each drawn question is measured at the current y and kept on this page
		// if it fits.
		if(trueFalseList!=null&&trueFalseList.size()>0)
		{
			for(int j=0;j<Qcount&&j<trueFalseList.size();j++)
			{
				// True/false indices are drawn from the whole list, and at most the list size is
				// taken, so some index is always still missing from trueFalseSet.
				int random=(int)(Math.random()*trueFalseList.size());
				// With fixedOrder the set is bypassed and index j is taken, so questions appear in
				// list order.
				if(!fixedOrder){
					while(trueFalseSet.contains(random))
					{
						random=(int)(Math.random()*trueFalseList.size());
					}
					trueFalseSet.add(random);
				}else{
					random = j;
				}
				// calculateHeight refills the *Temp lists and returns the question's height;
				// adding it to y gives its bottom, e.g. 51+120=171.
				int tempCurrentYPosition = currentYPosition + calculateHeight(this.trueFalseList.get(random), "TrueFalse", currentYPosition,serialNum,point);
				
				// A question is kept if its bottom stays 15 px above the page end, or if the page
				// is still empty, so a question taller than a page is placed alone rather than
				// retried on every new page; with height 800 the limit is 785.
				if(tempCurrentYPosition<motherBoardHeight-15||currentYPosition==startGapY+gap)//一頁最多只能塞進多少個motherboardHeight的item
				{
					orderedQuestionList.add(this.trueFalseList.get(random));
					interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
					whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
					interactionObjectGroupList.addAll(groupDictionaryListTemp);
					// rowGap separates consecutive questions on a page.
					currentYPosition = tempCurrentYPosition+ rowGap;
				}
				else
				{
					// Overflow: a new page is opened and j and serialNum step back so this slot
					// runs again; the drawn index leaves trueFalseSet, so the slot is redrawn and
					// may get a different question.
					currentYPosition = startGapY+gap;
					j--;
					interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
					whiteboardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
					interactionObjectGroupList = new ArrayList<Object>();
					 // A new true/false page gets a fresh recordDictionary, whereas single-choice
					 // pages opened later pass null.
					 recordDictionary = new HashMap<String,RecordData>();
					 createProcedureSlice(interactionObjectDictionaryArray,whiteboardObjectDictionaryArray,interactionObjectGroupList,recordDictionary);
					 serialNum--;
					 if(!fixedOrder)
						 trueFalseSet.remove(random);
				}
				//清空暫存
				interactionObjectDictionaryArrayTemp.clear();
				whiteboardObjectDictionaryArrayTemp.clear();
				groupDictionaryListTemp.clear();
				// serialNum carries across both passes, so single-choice numbering continues after
				// the last true/false number.
				serialNum++;
			}
		}
		// Single-choice pass: the guided exam puts one question per page through
		// calculateHeightV2, otherwise questions are packed like the true/false pass.
		if(this.singleChoiceList!=null&&this.singleChoiceList.size()>0)
		{
			Log.d(DEV,"Qcount="+Qcount);
			for(int j=0;j<Qcount&&j<this.singleChoiceList.size();j++)
			{
				int random=0;
				if(!fixedOrder){
				 // Single-choice indices are drawn from the whole list, and drawing repeats until
				 // an index not in singleChoiceSet comes up. This stays finite because the loop
				 // never takes more questions than the list holds.
				 random=(int)(Math.random()*this.singleChoiceList.size());
					while(singleChoiceSet.contains(random))
					{
						random=(int)(Math.random()*this.singleChoiceList.size());
					}
					singleChoiceSet.add(random);
				}else{
					random = j;
				}
				 // Guided-exam path: y is not carried between questions, because each question
				 // gets a page of its own.
				 if(Config.isLeaderExam){
					 if(myFavorite){
							// this.random is set before calculateHeightV2 runs, since that method
							// uses it to take the second-language entry. Favourite numbers are
							// 1-based, so "5" selects index 4.
							this.random = Integer.parseInt(MyFavoritePage.MyFavoriteIdentifierList.get(j).toString())-1;
							currentYPosition = calculateHeightV2(getMyFavoriteItem(j), "SingleChoice", 0,serialNum,point);
							// Thumbnails are keyed by the position j, not by the bank index.
							putToThumbnail(getMyFavoriteItem(j), j);
							
						}else if(mostError){
							// Entries look like "12;3;1", so the bank index here is 11.
							// getMostErrorItem runs as the argument before calculateHeightV2,
							// which fills Rank and mostErrorCount for its labels.
							this.random = Integer.parseInt(MostOftenErrorPage.MostOftenErrorIdentifierList.get(j).toString().split(";")[0])-1;
							currentYPosition = calculateHeightV2(getMostErrorItem(j), "SingleChoice", 0,serialNum,point);
							putToThumbnail(getMostErrorItem(j), j);
						}else{
							this.random = random;
							currentYPosition = calculateHeightV2(this.singleChoiceList.get(random), "SingleChoice", 0,serialNum,point);
							putToThumbnail(this.singleChoiceList.get(random), j);
						}
						// The ordered list records the question rendered on this page, in every
						// branch.
						orderedQuestionList.add(this.singleChoiceList.get(this.random));
						//顯示題目
						interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
						whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
						interactionObjectGroupList.addAll(groupDictionaryListTemp);
						// A next page is opened only when another question follows, so no empty
						// page trails the last one; these pages pass null for the record
						// dictionary.
						if(j+1<Qcount){
							//製作下一題
						interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
						whiteboardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
						interactionObjectGroupList = new ArrayList<Object>();
						createProcedureSlice(interactionObjectDictionaryArray,whiteboardObjectDictionaryArray,interactionObjectGroupList,null);
						}
				 }else{
					
				// Paged path with the same fit test as the true/false pass.
				int tempCurrentYPosition=currentYPosition+calculateHeight(this.singleChoiceList.get(random), "SingleChoice", currentYPosition,serialNum,point);
				if(tempCurrentYPosition<motherBoardHeight-15||currentYPosition==startGapY+gap)
					{
						orderedQuestionList.add(this.singleChoiceList.get(random));
						//顯示題目
						interactionObjectDictionaryArray.addAll(interactionObjectDictionaryArrayTemp);
						whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
						interactionObjectGroupList.addAll(groupDictionaryListTemp);
						currentYPosition=tempCurrentYPosition +rowGap;
					}
					else
					{
						// Overflow handling mirrors the true/false pass: new page, j and serialNum
						// stepped back, and the drawn index released for a redraw.
						currentYPosition = startGapY+gap;
						j--;
						interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
						whiteboardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
						interactionObjectGroupList = new ArrayList<Object>();
						createProcedureSlice(interactionObjectDictionaryArray,whiteboardObjectDictionaryArray,interactionObjectGroupList,null);
						if(ProcedureSliceList.size()==2){
							oneObject = getPictureObject(0, 0,  motherBoardWidth, motherBoardHeight, backgroundImagePath);
							whiteboardObjectDictionaryArrayTemp.add(oneObject);
						}
						serialNum--;
						if(!fixedOrder)
							singleChoiceSet.remove(random);
					}
				 }
				
			//清空暫存
						interactionObjectDictionaryArrayTemp.clear();
						whiteboardObjectDictionaryArrayTemp.clear();
						groupDictionaryListTemp.clear();
				serialNum++;
			}
		 }
		// The paged flow ends with send and reset buttons; the guided exam adds none here.
		if(!Config.isLeaderExam){
			// createFinalButton fills whiteboardObjectDictionaryArrayTemp and returns its height,
			// 60, so the buttons stay on the last page when y+60 is below motherBoardHeight-15.
			if(currentYPosition + createFinalButton(currentYPosition) < motherBoardHeight-15)
			{
				//把結束題目按鈕放入
				whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
			}
			else
			{
				// Otherwise the buttons are rebuilt for the top of a new page, at startGapY+gap
				// plus the 10 px offset inside createFinalButton.
				createFinalButton(startGapY+gap);
		        interactionObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
				whiteboardObjectDictionaryArray = new ArrayList<HashMap<String,Object>>();
				//把結束題目按鈕放入
				whiteboardObjectDictionaryArray.addAll(whiteboardObjectDictionaryArrayTemp);
		        interactionObjectGroupList = new ArrayList<Object>();
		        // The new page's lists are filled before createProcedureSlice receives them, so
		        // this page holds only the buttons.
		        createProcedureSlice(interactionObjectDictionaryArray,whiteboardObjectDictionaryArray,interactionObjectGroupList,null);
			}
		}
	}
	
	//最愛清單中的題號從1開始
	private HashMap<String, Object> getMyFavoriteItem(int index)
	{
		// Reads a 1-based question number as text and returns that single-choice question, so "1"
		// gives the first; a non-numeric entry throws NumberFormatException.
		return (HashMap<String, Object>)singleChoiceList.get(Integer.parseInt(MyFavoritePage.MyFavoriteIdentifierList.get(index).toString())-1);
	}
	
	//格式: 題號;錯誤次數;排名
	private HashMap<String, Object> getMostErrorItem(int index)
	{
		// Splits an entry such as "12;3;1" into number, error count and rank; count and rank go to
		// fields for calculateHeightV2, and question 12 is returned as index 11. Fewer than three
		// fields throws ArrayIndexOutOfBoundsException.
		String[] items = MostOftenErrorPage.MostOftenErrorIdentifierList.get(index).toString().split(";");
		mostErrorCount = items[1];
		Rank = items[2];
		return (HashMap<String, Object>)singleChoiceList.get(Integer.parseInt(items[0])-1);
	}
	
	//若需要在找出物件位置時直接就找出答案位置等，可以在這邊去作
	private int calculateHeight(Object object,String type,int currentYPosition,int serialNum,String point)
	{
		
		// Lays out one question at currentYPosition into fresh temp lists and returns its height,
		// the larger of the button column and the text with pictures; initial copies the lists
		// into the page only if the question fits.
		interactionObjectDictionaryArrayTemp  = new ArrayList<HashMap<String,Object>>();
		whiteboardObjectDictionaryArrayTemp  = new ArrayList<HashMap<String,Object>>();
		groupDictionaryListTemp  = new ArrayList<HashMap<String,Object>>();
		StringBuffer answerStr = new StringBuffer();
		
		 // The question map must carry Description, Identifier and Answer.
		 HashMap<String, Object> singleCQ=( HashMap<String, Object>)object;

		 String contentStr=singleCQ.get("Description").toString();
				String point1;
		 // A Point on the question itself beats the dictionary-level point passed in.
		 if(singleCQ.containsKey("Point")){
			 point1 = singleCQ.get("Point").toString();
		          }
		          else{
		         	 point1 =point;          
		          }
		if(Config.opRecordShowWrongQuestion){
			SerialNumList.put(singleCQ.get("Identifier").toString(),serialNum);
		}
		 	// Choice questions group their real choice maps; true/false groups the question with a
		 	// shallow copy (HashMap.clone) whose Identifier gets "e" appended, giving the two
		 	// answers a reader can pick without touching the original map's Identifier.
		 	if(type.equals("SingleChoice")||type.equals("MultipleChoice")){
		 	ChoiceList=(List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
		 	oneObject2 = setInteractionObjectGroupList(contentStr,singleCQ.get("Identifier").toString(),point1,ChoiceList,type);
			 groupDictionaryListTemp.add(oneObject2);
		 	}else{
		 		ChoiceList = new ArrayList<HashMap<String, Object>>();
		 		ChoiceList.add(singleCQ);
		 		HashMap<String, Object> singleCQ2 = (HashMap<String, Object>)singleCQ.clone();
		 		singleCQ2.put("Identifier",singleCQ2.get("Identifier").toString()+"e");
		 		ChoiceList.add(singleCQ2);
		 		oneObject2 = setInteractionObjectGroupList(contentStr,singleCQ.get("Identifier").toString(),point1,ChoiceList,type);
				 groupDictionaryListTemp.add(oneObject2);
		 	} 
		 	 // The serial label widens with its digits: with fontSize 32 and scale 1 it is 32
		 	 // below 10, 48 below 100 and 64 below 1000; from 1000 up the previous width stays.
		 	 if(serialNum<10)
		     {
		     	serialNumSize = (int)(fontSize*Config.scaledTextValue);
		     }
		     else if(serialNum<100)
		     {
		 		serialNumSize = (int)((fontSize+(fontSize/2))*Config.scaledTextValue);
		     }
		     else if(serialNum<1000)
		                  {
		                  		serialNumSize = (int)((fontSize+fontSize)*Config.scaledTextValue);
		                  }
			 // True/false always has two buttons.
			 int choiceCount = 2;
			 if(type.equals("SingleChoice")||type.equals("MultipleChoice")){
				 choiceCount = ChoiceList.size();
			 }
			    String ans =  singleCQ.get("Answer").toString();
			    Log.d(DEV,contentStr+": ans:"+ans);
			    //平板橫放時選項排成一列，題目寬度扣掉全部選項的寬度
			    int contentWidth;
			    // On a landscape tablet all buttons sit in one row left of the text, so each takes
			    // width from it: width 1280, four choices, choiceSize 40, gap 5, startGap 25 and
			    // serial width 32 leave 1280-160-20-25-32=1043.
			    if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
			    	contentWidth=(motherBoardWidth-choiceSize*choiceCount-gap*choiceCount-startGap-serialNumSize);
			    	Log.d(DEV, "motherBoardWidth="+motherBoardWidth+"   questionWidth="+contentWidth);
			    }else{
			    	// Otherwise buttons wrap into two columns, so more than two choices still take
			    	// only two button widths.
			    	if(choiceCount>2){
			    		contentWidth=(motherBoardWidth-choiceSize*2-gap*2-startGap-serialNumSize);
			    	}else{
			    contentWidth=(motherBoardWidth-choiceSize*choiceCount-gap*choiceCount-startGap-serialNumSize);
			    	}
			    }
			    int contentStartX;
			    
			    // Text starts right of the buttons and serial label; with the landscape numbers
			    // above and borderX 30 it is 30+160+20+5+25+32=272.
			    if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
			    	contentStartX = borderX+choiceSize*choiceCount+choiceCount*gap+gap+startGap+serialNumSize;
			    }else{
			    	// choiceCount is 1 only for a one-choice list; true/false has 2 and takes the
			    	// two-column branch.
			    	if(choiceCount==1){
			    		contentStartX = borderX+choiceSize + gap+startGap+serialNumSize;
			    	}else{
			    contentStartX = borderX+choiceSize*2 + gap*3+startGap+serialNumSize;
			    	}
			    }
			    // Characters per line assume each glyph is fontSize+2 wide, minus one: 1043/34 is
			    // 30, so 29. This local shadows the field of the same name.
			    int onePageLine =  contentWidth/(fontSize+2)-1;
				int number=contentStr.length();
				//現在正在處理的題目的總行數
				int rowCount= (int)Math.ceil((double)number / onePageLine);
				int contentHeight = rowCount*lineHeight;
				
				// A question picture sits under the text at the set 133x100 size and adds its
				// height.
				if(singleCQ.containsKey("Image"))
				{
				oneObject = getPictureObject(contentStartX, currentYPosition+contentHeight, imageWidth, imageHieght,singleCQ.get("Image").toString());
				  whiteboardObjectDictionaryArrayTemp.add(oneObject);
				  contentHeight += imageHieght;
				}

			
				// The serial label, e.g. "3.", sits just left of the text in the width reserved
				// for it.
				oneObject = getWhiteboardObject(contentStartX-serialNumSize, currentYPosition,serialNumSize,serialNumSize+5,String.valueOf(serialNum)+".",fontSize);
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
				int choiceHeight;
				int answerBoxHeightRemove;
				int answerHeight;
				
			   if(type.equals("SingleChoice")||type.equals("MultipleChoice")){
				   // Buttons go two per row, rounded up: four or three choices both give
				   // (40+5)*2=90.
				   choiceHeight = (choiceSize + gap)*((ChoiceList.size()+1)/2);
				for(int e=0;e<ChoiceList.size();e++)
				{	
					// Picture choices get a "(n)" label and a picture; text choices are gathered
					// into answerStr for one shared text box.
					Choice=ChoiceList.get(e);
						//如果option 是圖片的
						if(Choice.containsKey("Image"))
						{
							int choiceYPosition=currentYPosition+contentHeight;
							
							createChoiceItem(contentStartX,e,choiceYPosition);
							
							// Landscape tablets place pictures in one row, each after the previous
							// picture and its label; otherwise even indexes go left and odd right,
							// on row e/2.
							if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
						    	   oneObject = getPictureObject(contentStartX+(imageWidth+gap)*e + (e+1)*choiceItemSize,choiceYPosition, 
										 imageWidth, imageHieght, Choice.get("Image").toString());
						       }else{
						    	   if(e % 2==0){
						    		   oneObject = getPictureObject(contentStartX+choiceItemSize + gap , choiceYPosition+(e/2)*(gap+imageHieght), 
											 imageWidth, imageHieght, Choice.get("Image").toString());
						    	   }else{
						    		   oneObject = getPictureObject(imageWidth + gap +contentStartX+choiceItemSize*2 ,  choiceYPosition+(e/2)*(gap+imageHieght), 
												 imageWidth, imageHieght, Choice.get("Image").toString());
						    	   }
						       }
							
							whiteboardObjectDictionaryArrayTemp.add(oneObject);
						}else{
							answerStr.append("("+(e+1)+")"+Choice.get("Description").toString()+" ");
						}
		
							// Each choice gets a button in its row and column; the correct one,
							// whose prefixed Identifier equals Answer, becomes an interactive
							// object and the rest limited-range objects, with the choice index as
							// the last argument.
							if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
						    	   if(Choice.get("Identifier").equals(ans))
						    	   oneObject = getInteractionObject(borderX+gap*e+choiceSize*e+startGap,currentYPosition, 
										 choiceSize, choiceSize,Choice.get("Identifier").toString(),e); 
								else{
						    		   oneObject = getLimitedObject(borderX+gap*e+choiceSize*e+startGap,currentYPosition,
										 choiceSize, choiceSize,Choice.get("Identifier").toString(),e);
						    		
								}
						       }else{
									
									if (e % 2 == 0) {
										if(Choice.get("Identifier").equals(ans))
										oneObject = getInteractionObject(borderX+startGap,currentYPosition+(e/2)*(gap+choiceSize), 
												 choiceSize, choiceSize,Choice.get("Identifier").toString(),e);
									else{
										oneObject = getLimitedObject(borderX+startGap,currentYPosition+(e/2)*(gap+choiceSize),
												 choiceSize, choiceSize,Choice.get("Identifier").toString(),e);
									}
									} else {
										if(Choice.get("Identifier").equals(ans))
										oneObject = getInteractionObject(borderX+startGap+gap+choiceSize,currentYPosition+(e/2)*(gap+choiceSize), 
												choiceSize, choiceSize, Choice.get("Identifier").toString(), e);
										else
										oneObject = getLimitedObject(borderX+startGap+gap+choiceSize,currentYPosition+(e/2)*(gap+choiceSize),
												choiceSize, choiceSize,Choice.get("Identifier").toString(), e);
									}
						       }
						
							interactionObjectDictionaryArrayTemp.add(oneObject);
				}
				// The choices box uses the same characters-per-line: 40 characters at 29 per line
				// take 2 rows, 104 px with lineHeight 52.
				if(!answerStr.toString().equals("")){
					answerBoxHeightRemove=(int)Math.ceil(answerStr.toString().length() / (double)onePageLine);
				    	answerHeight=answerBoxHeightRemove*lineHeight;
				    	oneObject = getWhiteboardObject(contentStartX, currentYPosition+contentHeight, contentWidth, answerHeight, answerStr.toString(),fontSize);
						whiteboardObjectDictionaryArrayTemp.add(oneObject);
				}else{
					//選項全為圖片時以圖片高度計算
					answerHeight = Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight? imageHieght : imageHieght*2;
					answerBoxHeightRemove = 0;
				}
			}else{
				// True/false: one row of two buttons. The question's own Identifier marks the
				// correct button, placed first when Answer is "Correct" and second otherwise; the
				// "e" identifier marks the wrong one.
				choiceHeight = choiceSize + gap;
				if(singleCQ.get("Answer").equals("Correct"))
				{
					oneObject = getInteractionObject(borderX+startGap+gap,currentYPosition, 
							 choiceSize, choiceSize,singleCQ.get("Identifier").toString(),-1); 
					interactionObjectDictionaryArrayTemp.add(oneObject);
						
						oneObject = getLimitedObject(borderX+startGap+gap+gap+choiceSize,currentYPosition,	
								 choiceSize, choiceSize,singleCQ.get("Identifier").toString()+"e",-2);
						
						interactionObjectDictionaryArrayTemp.add(oneObject);
				}
				else{
						oneObject = getLimitedObject(borderX+startGap+gap,currentYPosition,
								 choiceSize, choiceSize,singleCQ.get("Identifier").toString()+"e",-1);
						
						interactionObjectDictionaryArrayTemp.add(oneObject);
							
							oneObject = getInteractionObject(borderX+startGap+gap+gap+choiceSize,currentYPosition,	
									 choiceSize, choiceSize,singleCQ.get("Identifier").toString(),-2); 
							interactionObjectDictionaryArrayTemp.add(oneObject);
					}
				answerHeight = 0;
				answerBoxHeightRemove = 0;
			}
				Log.d(DEV, "Question section:  x="+contentStartX+ "  currentHeight="+currentYPosition+"  每行字數="+onePageLine+" 行數="+rowCount+"  問題高度="+contentHeight);
				Log.d(DEV, "  Answer section:  x="+contentStartX+"  currentHeight="+currentYPosition+"  每行字數="+onePageLine+" 行數="+answerBoxHeightRemove+"  答案高度="+answerHeight);
				// Choice text sits below the question text, so the two heights add.
				int totalHeight = answerHeight+contentHeight;
				Log.d(DEV, "本題總高度="+totalHeight);
				// The question text box is added after its pictures and choices, at the top of the
				// question area.
				oneObject = getWhiteboardObject(contentStartX, currentYPosition, contentWidth, contentHeight,contentStr,fontSize);
				whiteboardObjectDictionaryArrayTemp.add(oneObject);
				
				// Returning the taller column makes the next question start below both the buttons
				// and the text.
				return Math.max(choiceHeight, totalHeight);
	}
	/**
	 * Lays out one guided-exam page: a header chosen by mode and language, the question text, the
	 * choices and a swipe hint, composing the background bitmap on first use. initial passes 0 as
	 * currentYPosition, so the return is 2*innerImageHeight, e.g. 174.
	 */
	private int calculateHeightV2(Object object,String type,int currentYPosition,int serialNum, String point)
	{
		
		interactionObjectDictionaryArrayTemp  = new ArrayList<HashMap<String,Object>>();
		whiteboardObjectDictionaryArrayTemp  = new ArrayList<HashMap<String,Object>>();
		groupDictionaryListTemp  = new ArrayList<HashMap<String,Object>>();
		 HashMap<String, Object> singleCQ=( HashMap<String, Object>)object;
	      // Full-width forms are folded to ASCII before display; a missing Description gives an
	      // empty question text.
	      String contentStr=ToDBC(singleCQ.containsKey("Description")?singleCQ.get("Description").toString():"");
	      Log.d(DEV, "subject="+contentStr);
	      String contentStr2="";
	      HashMap<String, Object> singleCQ2=null;
	      // The second-language entry is taken at this.random, set by initial just before this
	      // call, and only when the second list reaches that index.
	      if(singleChoiceDictionary2!=null&&singleChoiceList2.size()>random){
	    	   Log.d(DEV, "random="+random);
		      singleCQ2 =( HashMap<String, Object>)singleChoiceList2.get(random);
		      		// These checks only log; the Description read below still needs both the entry
		      		// and its Description.
		      		if(singleCQ2 ==null)
		      			 Log.d(DEV, "singleCQ2==null");
		      		 else if(singleCQ2.get("Description")==null)
		      			 Log.d(DEV, "singleCQ2.get(Description)==null");
		      		 contentStr2 = ToDBC(singleCQ2.get("Description").toString());
	      }
		String point1;
		 if(singleCQ.containsKey("Point")){
			 point1 = singleCQ.get("Point").toString();
		          }
		          else{
		         	 point1 =point;          
		          }
		
		if(Config.opRecordShowWrongQuestion){
			SerialNumList.put(singleCQ.get("Identifier").toString(),serialNum);
		}
		 	if(type.equals("SingleChoice")||type.equals("MultipleChoice")){
		 	ChoiceList=(List<HashMap<String, Object>>) singleCQ.get("ChoiceList");
		 	oneObject2 = setInteractionObjectGroupList(contentStr,singleCQ.get("Identifier").toString(),point1,ChoiceList,type);
			 groupDictionaryListTemp.add(oneObject2);
			 // ChoiceList2 is reassigned only when a second-language question exists.
			 if(singleCQ2 !=null)
		 	ChoiceList2 = (List<HashMap<String, Object>>) singleCQ2.get("ChoiceList");
		 	}else{
		 		ChoiceList = new ArrayList<HashMap<String, Object>>();
		 		ChoiceList.add(singleCQ);
		 		HashMap<String, Object> singleCQ2e = (HashMap<String, Object>)singleCQ.clone();
		 		singleCQ2e.put("Identifier",singleCQ2e.get("Identifier").toString()+"e");
		 		ChoiceList.add(singleCQ2e);
		 		oneObject2 = setInteractionObjectGroupList(contentStr,singleCQ.get("Identifier").toString(),point1,ChoiceList,type);
				 groupDictionaryListTemp.add(oneObject2);
		 	} 
		 	// Here the serial-number width is just fontSize, whatever the number of digits.
		 	serialNumSize = fontSize;
		      
			    String ans =  singleCQ.get("Answer").toString();
			    // The top strip is added to finalBitmap only while no background file exists.
			    if(!imageFileExist){
			    	this.combineBackGround(motherBoardWidth, innerImageHeight,"rqbtntesttop");
			    }
			   // Content starts below the top strip.
			   currentYPosition += innerImageHeight;
				
				// Most-error pages show a rank and an error count, favourites a title, other pages
				// "question N"; texts come from Config.StringsDic by
				// GlobalSetting.defaultLanguage.
				if(mostError){
					String  No=	"NO "+Rank	;
					
					// The rank label is 100x70 at the left border; its y is bookTitleTextSize-8,
					// i.e. 22 on tablets and 12 on phones.
					oneObject = getTextViewObject( borderX , bookTitleTextSize-8,  100,  70,	No, fontSize,Gravity.CENTER_HORIZONTAL,-1,0,null);
			   		whiteboardObjectDictionaryArrayTemp.add(oneObject);
					
					// The built-in text is used when the language matches none of the branches
					// below.
					String mostErText = "錯誤次數: " +mostErrorCount+"次";
					if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
						mostErText = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
						mostErText = Config.StringsDic.get("CountsTH")+": "+mostErrorCount;
						String mostErText2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
					}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
						mostErText = Config.StringsDic.get("CountsID")+": "+mostErrorCount;
						String mostErText2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
					}
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
						mostErText = Config.StringsDic.get("CountsVI")+": "+mostErrorCount;
						String mostErText2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
					}
					else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
						mostErText = Config.StringsDic.get("CountsEN")+": "+mostErrorCount;
						String mostErText2 = Config.StringsDic.get("CountsTW")+": "+mostErrorCount;
					}
					
					// The error count sits against the right border, errorCountImageWidth wide.
					oneObject = getTextViewObject( motherBoardWidth-borderX-errorCountImageWidth , bookTitleTextSize-8,  errorCountImageWidth,  70,	mostErText, fontSize,Gravity.CENTER_HORIZONTAL,-1,0,null);
			   		whiteboardObjectDictionaryArrayTemp.add(oneObject);
			   	
				   }else if(myFavorite){
					   String myFavorite1=null ,myFavorite2=null;
					   if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
						   myFavorite1 = Config.StringsDic.get("myFavoriteTW");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
						   myFavorite1 = Config.StringsDic.get("myFavoriteTH");
						   myFavorite2 = Config.StringsDic.get("myFavoriteTW");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
						   myFavorite1 = Config.StringsDic.get("myFavoriteID");
						   myFavorite2 = Config.StringsDic.get("myFavoriteTW");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
						   myFavorite1 = Config.StringsDic.get("myFavoriteVI");
						   myFavorite2 = Config.StringsDic.get("myFavoriteTW");
					   }
					   else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
						   myFavorite1 = Config.StringsDic.get("myFavoriteEN");
						   myFavorite2 = Config.StringsDic.get("myFavoriteTW");
					   }
					   
					   // Text gets the tw string only for other languages, which put their own
					   // title in Text2; with tw selected, Text is null and the tw title goes in
					   // Text2.
					   oneObject = getTextViewObject(0,5, motherBoardWidth-serialNumSize-15, 70, myFavorite2,myFavorite1,bookTitleTextSize,Gravity.CENTER,-1,0,null);   
					   whiteboardObjectDictionaryArrayTemp.add(oneObject);
					   
				   }else{
					   String firstText1 = null,firstText2=null;
					   if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
						   // The tw header reads FirstText, number, ProblemText; other languages
						   // put their own words in firstText1 and keep the tw wording in
						   // firstText2.
						   firstText2 = Config.StringsDic.get("FirstText")+" "+String.valueOf(serialNum)+" "+Config.StringsDic.get("ProblemText");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
						   firstText1 = Config.StringsDic.get("FirstTextTH")+" "+String.valueOf(serialNum);
						   firstText2 = Config.StringsDic.get("FirstTextTW")+" "+String.valueOf(serialNum)+" "+Config.StringsDic.get("ProblemTextTW");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
						   firstText1 = Config.StringsDic.get("FirstTextID")+" "+String.valueOf(serialNum);
						   firstText2 = Config.StringsDic.get("FirstTextTW")+" "+String.valueOf(serialNum)+" "+Config.StringsDic.get("ProblemTextTW");
					   }else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
						   firstText1 = Config.StringsDic.get("FirstTextVI")+" "+String.valueOf(serialNum);
						   firstText2 = Config.StringsDic.get("FirstTextTW")+" "+String.valueOf(serialNum)+" "+Config.StringsDic.get("ProblemTextTW");
					   }
					   else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
						   firstText1 = Config.StringsDic.get("FirstTextEN")+" "+String.valueOf(serialNum);
						   firstText2 = Config.StringsDic.get("FirstTextTW")+" "+String.valueOf(serialNum)+" "+Config.StringsDic.get("ProblemTextTW");
					   }
					   
					   // Header size is 20 on phones and 30 on tablets, matching
					   // bookTitleTextSize.
					   if(Config.platForm == PlatForm.Phone){
						   oneObject = getTextViewObject(0,5, motherBoardWidth, 70, firstText2,firstText1,20,Gravity.CENTER,-1,0,null);
					   }else{
						   oneObject = getTextViewObject(0,5, motherBoardWidth, 70, firstText2,firstText1,30,Gravity.CENTER,-1,0,null);
					   }
					   whiteboardObjectDictionaryArrayTemp.add(oneObject);
				   }
				
			    // This estimate uses the full width and fontSize+12 per character: 1280/44 gives
			    // 29 characters per line.
			    int onePageLine = motherBoardWidth/(fontSize+12);
			    // E.g. 60 characters give 3 lines, 156 px with lineHeight 52.
			    int contentHeight = (int)Math.ceil((double)contentStr.length() / onePageLine)*lineHeight;
			    if(singleCQ.containsKey("Image"))
			    {
			    	// The question picture goes at x 0 under the text and adds its height.
			    	oneObject = getPictureObject(0, contentHeight+currentYPosition, imageWidth, imageHieght,singleCQ.get("Image").toString());
			    	whiteboardObjectDictionaryArrayTemp.add(oneObject);
			    	contentHeight += imageHieght;
			    }
			    
			    // With Config.imageViewPlusScrollView the question is also emitted as a
			    // TextViewObjectFormatter2 object, prefixed with its number such as "3.", carrying
			    // the second-language text when there is one.
			    if(Config.imageViewPlusScrollView){
			    	if(contentStr2!=null&&!contentStr2.equals("")){
			    oneObject = getTextViewObject2(  motherBoardWidth-serialNumSize-15,  contentHeight+2, String.valueOf(serialNum)+"."+contentStr, String.valueOf(serialNum)+"." +contentStr2,	fontSize,Gravity.LEFT,Color.parseColor(rowTextColor), serialNumSize, null);
			    	}else{
			    		  oneObject = getTextViewObject2( motherBoardWidth-serialNumSize-15,  contentHeight+2, String.valueOf(serialNum)+"."+contentStr, null,	fontSize,Gravity.LEFT,Color.parseColor(rowTextColor), serialNumSize, null);
			    		}
			    	   whiteboardObjectDictionaryArrayTemp.add(oneObject);
			    	   // The picture is repeated as a PictureObjectFormatter2 object that carries
			    	   // only its size.
			    	   if(singleCQ.containsKey("Image"))
			    	   {
			    		   oneObject = getPictureObject2(imageWidth, imageHieght,singleCQ.get("Image").toString());
			    		   whiteboardObjectDictionaryArrayTemp.add(oneObject);
			    	   }
			    }
			   
			    // Each choice row spans the full page width from x 0.
			    int questionWidth =motherBoardWidth;
			     int offsetX = 0;
			     
				if(type.equals("SingleChoice")||type.equals("MultipleChoice")){
				String choiceStr2 = null;
				for(int e=0;e<ChoiceList.size();e++)
				{	
					Choice=ChoiceList.get(e);
					Choice2 = null;
					// A second-language list with fewer choices leaves Choice2 null for the extra
					// ones, since the exception is swallowed.
					if(ChoiceList2 !=null)try{
						Choice2=ChoiceList2.get(e);
					}catch(Exception ex){}
						//如果option 是圖片的
						if(Choice.containsKey("Image"))
						{
							//選項編號
							createChoiceItemV2(offsetX+this.answerIconWidth,e,currentYPosition,imageHieght);
							
							// Pictures start after the icon, serial and label widths,
							// 40+0+32+35+5=112 with tablet sizes; in favourite and most-error
							// review the correct choice also gets a 40x40 correct-answer icon at
							// the row start.
							if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
								int offsetX2 = offsetX+serialNumSize+choiceItemSize+gap;
						    	   oneObject = getPictureObject(answerIconWidth+offsetX2 ,currentYPosition,imageWidth, imageHieght, Choice.get("Image").toString());
						    	   
						    	   whiteboardObjectDictionaryArrayTemp.add(oneObject);
						    	   if(Choice.get("Identifier").equals(ans)){
						    		   if(myFavorite||mostError){
						    			   oneObject = getPictureObject(offsetX ,currentYPosition,
												 answerIconWidth, answerIconWidth,"drawable:rqbtncorrect");
										   whiteboardObjectDictionaryArrayTemp.add(oneObject);
						    		   }
						    		   oneObject = getInteractionObject(offsetX,currentYPosition,questionWidth, imageHieght,Choice.get("Identifier").toString(),e);
										   
									}else{
						    		   oneObject = getLimitedObject(offsetX,currentYPosition,
						    				     questionWidth, imageHieght,Choice.get("Identifier").toString(),e);
									}
								   interactionObjectDictionaryArrayTemp.add(oneObject);
						    	   
						       }else{
						    	   int x2 = offsetX+serialNumSize+choiceItemSize+gap;
						    	   oneObject = getPictureObject(answerIconWidth+x2 ,currentYPosition,imageWidth, imageHieght, Choice.get("Image").toString());
						    	   whiteboardObjectDictionaryArrayTemp.add(oneObject);
						    	   if(Choice.get("Identifier").equals(ans)){
						    		   if(myFavorite||mostError){
						    			   oneObject = getPictureObject(offsetX,currentYPosition,
												 answerIconWidth, answerIconWidth,"drawable:rqbtncorrect");
										 whiteboardObjectDictionaryArrayTemp.add(oneObject);
						    		   }
						    		   oneObject = getInteractionObject(offsetX,currentYPosition,questionWidth, imageHieght,Choice.get("Identifier").toString(),e);
								   }else{
						    		   oneObject = getLimitedObject(offsetX,currentYPosition,
						    				     questionWidth, imageHieght,Choice.get("Identifier").toString(),e);
									}
								   interactionObjectDictionaryArrayTemp.add(oneObject);
						    	   
						       }
						 whiteboardObjectDictionaryArrayTemp.add(oneObject);       
						}else{
							// k numbers choices from 1, giving text such as "(1)  text".
							int k = e +1;
							String choiceStr=ToDBC("(" + k + ")  " + Choice.get("Description").toString());
							// Choice2's description gives the second-language line; it is null
							// when there is no matching choice.
							if(Choice2!=null){
								try{
									choiceStr2="(" + k + ")  " +Choice2.get("Description").toString();
									choiceStr2=ToDBC(choiceStr2);
								}catch(Exception ex){}
							}else{
								choiceStr2 = null;
							}
							// The correct choice becomes an interactive object, with the answer
							// icon shown only in favourite and most-error review; the other
							// choices become limited-range objects.
							if(Choice.get("Identifier").equals(ans)){
								if(!myFavorite&&!mostError){
									oneObject = getInteractionObject(offsetX, currentYPosition,questionWidth, 0,Choice.get("Identifier").toString(),e,choiceStr,choiceStr2,false);
								}else{
									oneObject = getInteractionObject(offsetX, currentYPosition,questionWidth, 0,Choice.get("Identifier").toString(),e,choiceStr,choiceStr2,true);
								}
							}else{
								oneObject = getLimitedObject(offsetX, currentYPosition,questionWidth, 0,Choice.get("Identifier").toString(),e,choiceStr,choiceStr2);
							}
							interactionObjectDictionaryArrayTemp.add(oneObject);
							oneObject = null;
						}
			}
			
			}else{
				// True/false reuses the two-button layout of calculateHeight.
				if(singleCQ.get("Answer").equals("Correct"))
				{
					oneObject = getInteractionObject(borderX+startGap+gap,currentYPosition, 
							 choiceSize, choiceSize,singleCQ.get("Identifier").toString(),-1); 
					interactionObjectDictionaryArrayTemp.add(oneObject);
						
						oneObject = getLimitedObject(borderX+startGap+gap+gap+choiceSize,currentYPosition,	
								 choiceSize, choiceSize,singleCQ.get("Identifier").toString()+"e",-2);
						interactionObjectDictionaryArrayTemp.add(oneObject);
				}
				else{
						oneObject = getLimitedObject(borderX+startGap+gap,currentYPosition,
								 choiceSize, choiceSize,singleCQ.get("Identifier").toString()+"e",-1);
						interactionObjectDictionaryArrayTemp.add(oneObject);
							
							oneObject = getInteractionObject(borderX+startGap+gap+gap+choiceSize,currentYPosition,	
									 choiceSize, choiceSize,singleCQ.get("Identifier").toString(),-2); 
							interactionObjectDictionaryArrayTemp.add(oneObject);
					}
			}
	     
	         // While no file exists, the centre part (page height less 51) and the 51 px bottom
	         // strip follow the top strip; the composite is then written once and imageFileExist
	         // turns true, so later pages skip all three steps.
	         if(!imageFileExist){
	        	 this.combineBackGround(motherBoardWidth, motherBoardHeight-51,"rqlayer3center");
	         }
	         if(!imageFileExist){
	        	 this.combineBackGround(motherBoardWidth, 51,"rqlayer3bottom");
	         }
	         // Every page but the last, where serialNum equals Qcount, gets a 64x64 swipe hint
	         // centred near the bottom, at x W/2-32 and y H-70.
	         if(serialNum!=Qcount){
	        	  oneObject = getPictureObject( motherBoardWidth/2-32 , motherBoardHeight-70, 64,64,"drawable:fingerfling.png");
				  whiteboardObjectDictionaryArrayTemp.add(oneObject);
	         }
			  
			 if(!imageFileExist)
			 writeBackGroundImageToFile();
		return currentYPosition+innerImageHeight;
	}
	/**
	 * Background composite under construction; null until the first combine call and recycled once
	 * written.
	 */
	Bitmap finalBitmap;
	/**
	 * Decodes a resource by id, scales it to the given size and combines it onto finalBitmap
	 * through FileOperation.combineBitmaps in VERTICAL mode.
	 */
	private void combineBackGround(int motherBoardWidth2, int innerImageHeight2,int id) {
		Bitmap image2=null;
		Bitmap imageBitampTop =BitmapFactory.decodeResource(activity.getResources(),id);
		 Bitmap imageBitampTopPicture =Bitmap.createScaledBitmap(imageBitampTop, motherBoardWidth2, innerImageHeight2,true);
		 image2 =imageBitampTopPicture;
		finalBitmap =  FileOperation.combineBitmaps(finalBitmap, image2, "VERTICAL",motherBoardWidth2,innerImageHeight2) ;	
	}
	
	/**
	 * Loads fileName.png from assets, falling back to .jpg; if neither loads, finalBitmap is left
	 * unchanged. Otherwise the strip is scaled to the given width and height and combined in
	 * VERTICAL mode.
	 */
	private void combineBackGround(int motherBoardWidth2,int innerImageHeight2,String fileName) {
       	 Bitmap image2 = LoadAssetsImage.loadBitmap(fileName+".png");
       	  if(image2==null)
		  image2 = LoadAssetsImage.loadBitmap(fileName+".jpg");
       	if(image2==null)return;
       	Bitmap imageBitampTopPicture = Bitmap.createScaledBitmap(image2, motherBoardWidth2, innerImageHeight2, true);
       	finalBitmap = FileOperation.combineBitmaps(finalBitmap, imageBitampTopPicture, "VERTICAL",motherBoardWidth2,innerImageHeight2) ;	
	}
	/**
	 * Encodes finalBitmap to bytes, writes it as background.png in the target directory, recycles
	 * it and marks the file present so calculateHeightV2 stops composing. finalBitmap must have
	 * been built before this call.
	 */
	public void writeBackGroundImageToFile(){
		 byte[] array = FileOperation.Bitmap2Bytes(finalBitmap, null);
		 FileOperation.writeByteArrayToFile(Config.getTargetDirectoryPath()+File.separator+"background.png", array);
		  finalBitmap.recycle();
		  imageFileExist=true;
	}
	//製作按鈕,設定與畫面
	private int createFinalButton(int startGapY2)
	{
		// Replaces the whiteboard temp list with send and reset buttons, 130x60 each and 10 px
		// below startGapY2: send ends at W/2-50 and reset starts at W/2+50, so they straddle the
		// centre 100 px apart. Returns the height, 60.
		whiteboardObjectDictionaryArrayTemp = new ArrayList<HashMap<String,Object>>();
		//送出答案的按鈕
		int startX = (motherBoardWidth/2)-130-50;
		String leftButtonImage = "Wellero.AddIns.Whiteboard.RQSendObjectFormatter";
		oneObject = getRandomQutestionFinalButtonObject(startX,startGapY2+10,130,60,leftButtonImage);
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		//重置按鈕的設定與畫面
		startX = (motherBoardWidth/2)+50;
		String rightButtonImage = "Wellero.AddIns.Whiteboard.RQResetObjectFormatter";
		oneObject = getRandomQutestionFinalButtonObject(startX,startGapY2+10,130,60,rightButtonImage);
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		return 60;
	}
	private int createFinalOneButton()
	{
		// A single send button, centred at W/2-65 with width 130, placed 70 px above the bottom;
		// returns its height, 60.
		whiteboardObjectDictionaryArrayTemp = new ArrayList<HashMap<String,Object>>();
		//送出答案的按鈕
		int startX = (motherBoardWidth/2) -65;
		String leftButtonImage = "Wellero.AddIns.Whiteboard.RQSendObjectFormatter";
		oneObject = getRandomQutestionFinalButtonObject(startX,motherBoardHeight-70,130,60,leftButtonImage);
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
		return 60;
	}
	//待輸出的選項
	private void createChoiceItem(int contentStartX,int e,int currentYPosition)
	{
		// Places the "(n)" label of picture choice e where its picture goes: one row on landscape
		// tablets, each step imageWidth+choiceItemSize+gap wide; otherwise two columns, row e/2
		// stepping by imageHieght+gap.
		if(Config.platForm == PlatForm.Tablet&&this.motherBoardWidth>motherBoardHeight){
		oneObject = getWhiteboardObject(contentStartX+(imageWidth+choiceItemSize+gap)*e, currentYPosition,
				choiceItemSize, lineHeight,"("+(e+1)+")",fontSize);
		}else{
			if (e % 2 == 0) {
				oneObject = getWhiteboardObject(contentStartX, currentYPosition
						+ e / 2 * (imageHieght + gap), choiceItemSize, lineHeight,"("+(e+1)+")",fontSize);
			} else {
				oneObject = getWhiteboardObject(imageWidth + choiceItemSize + gap + contentStartX, currentYPosition
						+ e / 2 * (imageHieght + gap), choiceItemSize, lineHeight,"("+(e+1)+")",fontSize);
			}
		}
		
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
	}
	private void createChoiceItemV2(int answerIconWidth, int e, int currentYPosition,int height)
	{
		
		// Adds a "(n)" label for choice e, centred vertically in the given height; the caller
		// passes offsetX plus the icon width as the x.
		if(Config.platForm == PlatForm.Tablet){
			oneObject = getTextViewObject(answerIconWidth, currentYPosition, choiceItemSize, height,"("+(e+1)+")",fontSize,Gravity.CENTER_VERTICAL,Color.parseColor("#264A6A"),0,null);
		}else{
			oneObject = getTextViewObject(answerIconWidth, currentYPosition, choiceItemSize, height,"("+(e+1)+")",fontSize,Gravity.CENTER_VERTICAL,Color.parseColor("#264A6A"),0,null);
		}
		whiteboardObjectDictionaryArrayTemp.add(oneObject);
	}
	private void createProcedureSlice(List<HashMap<String, Object>>  interactionObjectDictionaryArray2,
			List<HashMap<String, Object>> whiteboardObjectDictionaryArray2, ArrayList<Object> interactionObjectGroupList2,
			HashMap<String, RecordData> recordDictionary2)
	{
		// Opens page number count: a GeneralProcedureSlice with set slice, motherboard and section
		// attributes and the page lists, appended to ProcedureSliceList before count advances. The
		// attribute builders read count before the increment, so SliceIdentifier and
		// SliceThumbnail match the page index.
		Log.d(DEV, "new page "+count);
		procedureSlice =  new GeneralProcedureSlice(activity,count);
		procedureSlice.setProcedureSliceDictionary(getProcedureSliceAttributes());
		procedureSlice.setMotherboardDictionary(getMotherboardAttributes());
		procedureSlice.setSectionDictionary(getSectionAttributes());
		procedureSlice.setInteractionObjectDictionaryArray(interactionObjectDictionaryArray2);
		procedureSlice.setWhiteboardObjectDictionaryArray(whiteboardObjectDictionaryArray2);

		procedureSlice.setInteractionObjectGroupList(interactionObjectGroupList2);
		// A null record dictionary leaves the slice's own recordDictionary as it was.
		if(recordDictionary2!=null)
		procedureSlice.recordDictionary=recordDictionary2;
		ProcedureSliceList.add(procedureSlice);
		count++;
	}
	
	private HashMap<String,Object> getProcedureSliceAttributes()
	{
		// Constant slice settings, except SliceIdentifier, which is the page index, and
		// SliceThumbnail, "#Ref-" plus that index; Description is a fixed rich-text section
		// holding the word Question.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.Project.GeneralProcedureSliceFormatter");
		a.put("IntervalSeconds", "100");
		a.put("CustomNextProcedureSliceIndex", "-1");
		a.put("PlayBackgroundMusic", "1");
		a.put("BackgroundMusicVolume", "100");
		a.put("OnErrorNextProcedureSliceindex", "00000000-0000-0000-0000-000000000000");
		a.put("SliceIdentifier", ""+count);
		a.put("CorrectMode", "NoMsg");
		a.put("ErrorMode", "Default");
		a.put("SliceThumbnail", "#Ref-"+count);
		a.put("Description", "<Section xml:space=\"preserve\" HasTrailingParagraphBreakOnPaste=\"False\" xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\"><Paragraph FontFamily=\"PMingLiU\" FontSize=\"12\"><Span xml:lang=\"zh-tw\"><Run>Question</Run></Span></Paragraph></Section>");
		return a;
	}
	
	//get mother board width,height
	private HashMap<String,Object> getMotherboardAttributes()
	{
		// The motherboard fills the page from origin 0,0.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.Project.ProjectMotherboardFormatter");
		a.put("Type", "Wellero.Project.ProjectMotherboard");
		a.put("Bounds.Location.X", "0");
		a.put("Bounds.Location.Y", "0");
		a.put("Bounds.Size.Width", "" + motherBoardWidth);
		a.put("Bounds.Size.Height", "" + motherBoardHeight);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		return a;
	}
	
	//get the size of each sections
	private HashMap<String,Object> getSectionAttributes()
	{
		// The guided exam points the section at the composed background.png, the paged flow at the
		// bank's BackgroundImage path. ImageLinearLayoutHeight is the page less top and bottom
		// bands of innerImageHeight: 800-2*87=626.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Motherboard.ImageSectionObjectFormatter");
		a.put("Bounds.Size.Width", ""+motherBoardWidth);
		a.put("Bounds.Size.Height", ""+motherBoardHeight);
		a.put("Name", "");
		if(Config.isLeaderExam){
		a.put("ImageFileName", "background.png");
		}else{
		a.put("ImageFileName", backgroundImagePath);
		}
		a.put("ImageLinearLayoutTop", innerImageHeight);
		a.put("ImageLinearLayoutHeight", motherBoardHeight-innerImageHeight*2);
		
		return a;
	}
	//制作底下的按钮
	private HashMap<String, Object>  getRandomQutestionFinalButtonObject(int x,int y,int width,int height,String ImagePath)
	{
		// ImagePath is stored as the FormatterType, so the two formatter names passed by
		// createFinalButton choose each button's formatter. BorderColor -16777216 is the ARGB int
		// of opaque black.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", ImagePath);
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", x);
		a.put("BoundaryPoint.Bounds.Location.Y", y);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("BorderStyle", "Solid");
		return a;
	}
	
	//get the whiteboardObject
	private HashMap<String,Object> getWhiteboardObject(int x,int y,int width,int height,String text,int sizeText) 
	{
		// Text box at explicit bounds with text and font size; like every object map here it
		// records the page size as InitialTargetSize.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.TextViewObjectFormatter");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", x);
		a.put("BoundaryPoint.Bounds.Location.Y", y);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("BorderStyle", "Solid");
		a.put("Text",text);
		a.put("FontSize",sizeText);
		return a;
	}
	private  HashMap<String, Object> getTextViewObject(int x,int y,int width,int height,String text,int sizeText,int gravity,int color,int offsetX,String XFileName)
	{
		
		// Like getWhiteboardObject plus gravity, colour and x offset; XFileName is added only when
		// non-null.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.TextViewObjectFormatter");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", x);
		a.put("BoundaryPoint.Bounds.Location.Y", y);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("BorderStyle", "Solid");
		a.put("Text",text);
		a.put("FontSize",sizeText);
		a.put("Gravity",gravity);
		a.put("Color",color);
		a.put("OffsetX",offsetX);
		if(XFileName!=null)
		a.put("XFileName",XFileName);
		return a;
	}
	private  HashMap<String, Object> getTextViewObject(int x,int y,int width,int height,String text,String text2,int sizeText,int gravity,int color,int offsetX,String XFileName)
	{
		
		// Two-line variant: Text2 is left out when null or empty, and Text is stored even when
		// null.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.TextViewObjectFormatter");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", x);
		a.put("BoundaryPoint.Bounds.Location.Y", y);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("BorderStyle", "Solid");
		a.put("Text",text);
		if(text2!=null&&!text2.equals(""))
		a.put("Text2",text2);
		a.put("FontSize",sizeText);
		a.put("Gravity",gravity);
		a.put("Color",color);
		a.put("OffsetX",offsetX);
		if(XFileName!=null)
		a.put("XFileName",XFileName);
		return a;
	}
	//TextViewObjectFormatter2
	private  HashMap<String, Object> getTextViewObject2(int width,int height,String text, String text2,int sizeText,int gravity,int color,int offsetX,String XFileName)
	{
		
		// TextViewObjectFormatter2 variant with its origin at 0,0; only width and height vary.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.TextViewObjectFormatter2");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", 0);
		a.put("BoundaryPoint.Bounds.Location.Y", 0);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("BorderStyle", "Solid");
		a.put("Text",text);
		if(text2!=null&&!text2.equals(""))
		a.put("Text2",text2);//若無text2就不要有此key
		a.put("FontSize",sizeText);
		a.put("Gravity",gravity);
		a.put("Color",color);
		a.put("OffsetX",offsetX);
		if(XFileName!=null)
		a.put("XFileName",XFileName);
		return a;
	}
	//get the PictureObject
	private HashMap<String, Object> getPictureObject(int x,int y,int width,int height,String imageFileName)
	{
		// Picture at explicit bounds; its Identifier is the four numbers concatenated as text, so
		// x 10, y 20, 133x100 gives "1020133100".
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureObjectFormatter");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", x);
		a.put("BoundaryPoint.Bounds.Location.Y", y);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("XFileName",imageFileName);
		a.put("Identifier", ""+x+y+width+height);
		return a;
	}
	
	private HashMap<String, Object> getPictureObject2(int width,int height,String imageFileName)
	{
		// Position-free picture variant; its Identifier is width and height concatenated, e.g.
		// "133100".
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureObjectFormatter2");
		a.put("BorderColor", "-16777216");
		a.put("BoundaryPoint.Bounds.Location.X", 0 );
		a.put("BoundaryPoint.Bounds.Location.Y", 0);
		a.put("BoundaryPoint.Bounds.Size.Width", width);
		a.put("BoundaryPoint.Bounds.Size.Height", height);
		a.put("InitialTargetSize.Width", "" + motherBoardWidth);
		a.put("InitialTargetSize.Height", "" + motherBoardHeight);
		a.put("XFileName",imageFileName);
		a.put("Identifier", ""+width+height);
		return a;
	}
	//回顧功能的物件資訊狀態
	private HashMap<String, Object> getInteractionObject(int x,int y,int width,int height,String answerIdentifier,int SeriaNum,String text,String text2,boolean isShowAnswerIcon)
	{
		// Text-choice form for guided pages: marks the correct choice by Identifier and carries
		// its texts; the x, y, width and height arguments are not stored. IsShowAnswerIcon is
		// present only when true.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter");
		a.put("RectangleOrderIndex", "-1");
		//答案選項的光圈資訊
		a.put("Identifier", answerIdentifier);
		a.put("RandomQuestion", true);
		a.put("Text",text);
		if(isShowAnswerIcon)
		a.put("IsShowAnswerIcon",isShowAnswerIcon);
		
		if(text2!=null&&!text2.equals(""))
		a.put("Text2",text2);
		return a;
	}
	private HashMap<String, Object> getLimitedObject(int x,int y,int width,int height,String answerIdentifier,int rectangleOrderIndex,String text,String text2)
	{
		// Text-choice form for a wrong choice; it stores no bounds either, and RectangleOrderIndex
		// is the choice index.
		HashMap<String,Object> a=new  HashMap<String,Object>();
		a.put("FormatterType", "Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter");
		a.put("RectangleOrderIndex", rectangleOrderIndex);
		//答案選項的光圈資訊
		a.put("Identifier", answerIdentifier);
		a.put("RandomQuestion", true);
		  a.put("Text",text);
		if(text2!=null&&!text2.equals(""))
		 a.put("Text2",text2);
		return a;
	}
	//回顧功能的物件資訊狀態
		private HashMap<String, Object> getInteractionObject(int x,int y,int width,int height,String answerIdentifier,int SeriaNum)
		{
			// Bounded interactive rectangle for the correct choice; RectangleOrderIndex is "-1",
			// and SerialNum carries the choice index, or -1/-2 for the true/false buttons.
			HashMap<String,Object> a=new  HashMap<String,Object>();
			a.put("FormatterType", "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter");
			a.put("BoundaryPoint.Bounds.Location.X", x );
			a.put("BoundaryPoint.Bounds.Location.Y", y);
			a.put("BoundaryPoint.Bounds.Size.Width", width);
			a.put("BoundaryPoint.Bounds.Size.Height", height);
			a.put("InitialTargetSize.Width", "" + motherBoardWidth);
			a.put("InitialTargetSize.Height", "" + motherBoardHeight);
			a.put("BorderColor", "0");
			a.put("BorderStyle", "Solid");
			a.put("RectangleOrderIndex", "-1");
			a.put("Name", "");
			//答案選項的光圈資訊
			a.put("Identifier", answerIdentifier);
			a.put("RandomQuestion", true);
			a.put("SerialNum",SeriaNum);
			return a;
		}
		private HashMap<String, Object> getLimitedObject(int x,int y,int width,int height,String answerIdentifier,int rectangleOrderIndex)
		{
			// Bounded rectangle for a wrong choice; the index goes into both RectangleOrderIndex
			// and SerialNum.
			HashMap<String,Object> a=new  HashMap<String,Object>();
			a.put("FormatterType", "Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter");
			a.put("BoundaryPoint.Bounds.Location.X", x );
			a.put("BoundaryPoint.Bounds.Location.Y", y);
			a.put("BoundaryPoint.Bounds.Size.Width", width);
			a.put("BoundaryPoint.Bounds.Size.Height", height);
			a.put("InitialTargetSize.Width", "" + motherBoardWidth);
			a.put("InitialTargetSize.Height", "" + motherBoardHeight);
			a.put("BorderColor", "0");
			a.put("BorderStyle", "Solid");
			a.put("RectangleOrderIndex", rectangleOrderIndex);
			//答案選項的光圈資訊
			a.put("Identifier", answerIdentifier);
			a.put("Name", "");
			a.put("RandomQuestion", true);
			a.put("SerialNum", rectangleOrderIndex);
			return a;
		}
		public HashMap<String, Object> setInteractionObjectGroupList(String name,String identifier,String point,List<HashMap<String,Object>> GroupList,String GroupType)
		{
			// Group entry for one question: Name is the question text, Point its score as text,
			// Record "1", and groupList the choice maps or the true/false pair.
			HashMap<String, Object> a=new  HashMap<String,Object>();
			
			a.put("Name", name);
			a.put("Identifier", identifier);
			a.put("Point", point);
			a.put("Record", "1");
			a.put("GroupType",GroupType);
			a.put("groupList",GroupList);
			return a;
		}
		public List<GeneralProcedureSlice> getProcedureSliceList()
		{
			// Returns the live list, so release empties the list callers received.
			return ProcedureSliceList;
		}
		public int getMotherBoardWidth(){
			return motherBoardWidth;
		}
		
		public int getMotherBoardHeight(){
			return motherBoardHeight;
		}
		
		public void setMotherBoardWidth(int width){
			// Changing the size after initial leaves objects already laid out as they are; only
			// later builder calls use the new value.
			this.motherBoardWidth = width;
		}
		
		public void setMotherBoardHeight(int height){
			this.motherBoardHeight = height;
		}
		
		private List<GeneralProcedureSlice> procedureSliceList2;
		public void maintainData(List<GeneralProcedureSlice> procedureSliceList2){
			// Stores a second slice list for release, which clears it and therefore expects this
			// call to have happened.
			hasMaintainData = true;
			this.procedureSliceList2 = procedureSliceList2;
		}
		
		private List<Object> orderedQuestionList;
		public void setOrderedQuestionList(List<Object> orderedQuestionList) {
			// Replaces the list initial appends to; setting it before initial makes questions
			// append to the given list.
			this.orderedQuestionList = orderedQuestionList;
		}
		
		public List<Object> getOrderedQuestionList() {
			return this.orderedQuestionList;
		}
		public void setSerialNumList(HashMap<String, Integer> serialNumList) {
			// Replacing the map before initial redirects where serial numbers are recorded.
			this.SerialNumList = serialNumList;
		}
		
		public HashMap<String, Integer> getSerialNumList() {
			return this.SerialNumList;
		}
		public void setMostErrorCount(String mostErrorCount) {
			this.mostErrorCount = mostErrorCount ;
		}
		
		public HashMap<String, String> getThumbnail() {
			// Each call replaces the field with a new, empty map and returns it.
			this.thumbnail  = new HashMap<String, String>();
			return this.thumbnail;
		}
		public void setRank(String Rank){
			this.Rank = Rank;
		}
private HashMap<String, String> thumbnail;
private HashMap<String, View> thumbnailView;
	/**
	 * Thumbnails keyed by question position as text, "0" for the first; filled by putToThumbnail
	 * in the guided exam.
	 */
	public HashMap<String, View> getThumbnailView(){
		return this.thumbnailView;
	}
		
		public void putToThumbnail(Object object,int count){
			// A null object stands for the finish page and gets the finish thumbnail.
			if(object ==null){
				thumbnailView.put(String.valueOf(count), createFinalbtnThumbnailView());
				return;
			}
			 HashMap<String, Object> singleCQ=( HashMap<String, Object>)object;
			 // Without a question list set, no thumbnail is made for the question.
			 if(questionList==null)return;
		      String contentStr=singleCQ.get("Identifier").toString();
		      String favorite="0";
		// Finds the question by Identifier in questionList to read its Favorite flag; a missing
		// entry counts as "0", and any value other than "0" marks the thumbnail as favourite.
		for(int i=0;i<questionList.size();i++){
			 HashMap<String, Object> singleCQ2=( HashMap<String, Object>)questionList.get(i);
				String contentStr2=singleCQ2.get("Identifier").toString();	
				if(contentStr2.equals(contentStr)){
					favorite= singleCQ2.get("Favorite").toString();
					break;
				}
		}
		
		if(favorite.equals("0"))
		thumbnailView.put(String.valueOf(count), createThumbnailView(count, false));
		else
			thumbnailView.put(String.valueOf(count), createThumbnailView(count, true));
		}
		
		public View createThumbnailView(int count,boolean whetherFavorite){
			View thumbnailview;
			// The label is 120x40 at 60,10 inside a 200x111 container, over a 170x111 background
			// image.
			RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
					 120, 40);
	        		tlp.leftMargin = 60;
	        		tlp.topMargin = 10;
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			thumbnailview = relativeLayout;
			// 設定這個容器的尺寸
			Gallery.LayoutParams ViewAttrs = new Gallery.LayoutParams(
					200,111);
			relativeLayout.setLayoutParams(ViewAttrs);
			relativeLayout.setBackgroundColor(0x00000000);
			ImageView iv =  new ImageView(activity);
			Gallery.LayoutParams rlp = new Gallery.LayoutParams(
					170,111);
			
			iv.setLayoutParams(rlp);
			Drawable dw1 = new BitmapDrawable(LoadAssetsImage.loadBitmap("thumbnailbg.png"));
			iv.setBackgroundDrawable(dw1);
			RelativeLayout rl = (RelativeLayout) thumbnailview;
			rl.addView(iv);
			
			TextView TV = new TextView(activity);
			// The label is the localized quiz word plus the 1-based number, so position 0 shows 1;
			// with multiple languages enabled but none matching, the label stays empty.
			if(Config.isMultiLanguageEnable){
				if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
					String QuizTW = Config.StringsDic.get("QuizTW")+String.valueOf(count+1);
					TV.setText(QuizTW);
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.th){
					String QuizTH = Config.StringsDic.get("QuizTH")+String.valueOf(count+1);
					TV.setText(QuizTH);
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.id){
					String QuizID = Config.StringsDic.get("QuizID")+String.valueOf(count+1);
					TV.setText(QuizID);
				}else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi){
					String QuizVI = Config.StringsDic.get("QuizVI")+String.valueOf(count+1);
					TV.setText(QuizVI);
				}
				else if(GlobalSetting.defaultLanguage == DefaultLanguage.en){
					String QuizEN = Config.StringsDic.get("QuizEN")+String.valueOf(count+1);
					TV.setText(QuizEN);
				}
			}else{
			TV.setText( "題目"+String.valueOf(count+1));
			}
			TV.setTextColor(Color.BLACK);
			// Label text size is 20 on tablets and 14 on phones.
			if (Config.platForm == PlatForm.Tablet)
				TV.setTextSize(20);
			else
				TV.setTextSize(14);
			
			// Favourites get a 37x37 star at 12,11, added before the label.
			if(whetherFavorite){
				RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
						37, 37);
				rlp2.leftMargin =12;
				rlp2.topMargin =11;
				ImageView iv2 =  new ImageView(activity);
				Drawable dw2 = new BitmapDrawable(LoadAssetsImage.loadBitmap("favostar.png"));
				iv2.setBackgroundDrawable(dw2);
				iv2.setLayoutParams(rlp2);
				rl.addView(iv2);
			}
			
			TV.setLayoutParams(tlp);
			rl.addView(TV);
			return thumbnailview;
		}
		
		public View createFinalbtnThumbnailView(){
			View thumbnailview;
			// Same frame as the question thumbnail, with the FinishTest string in a narrower 80x40
			// label and no star.
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			thumbnailview = relativeLayout;
			// 設定這個容器的尺寸
			Gallery.LayoutParams ViewAttrs = new Gallery.LayoutParams(
					200,111);
			relativeLayout.setLayoutParams(ViewAttrs);
			relativeLayout.setBackgroundColor(0x00000000);
			
			RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
					 80, 40);
	        		tlp.leftMargin = 60;
	        		tlp.topMargin = 10;
	        	ImageView iv =  new ImageView(activity);
			Gallery.LayoutParams rlp = new Gallery.LayoutParams(
					170,111);
			
			iv.setLayoutParams(rlp);
			Drawable dw1 = new BitmapDrawable(LoadAssetsImage.loadBitmap("thumbnailbg.png"));
			iv.setBackgroundDrawable(dw1);
			RelativeLayout rl = (RelativeLayout) thumbnailview;
			rl.addView(iv);
			TextView TV = new TextView(activity);
			TV.setText(Config.StringsDic.get("FinishTest"));
			TV.setTextColor(Color.BLACK);
			if (Config.platForm == PlatForm.Tablet)
				TV.setTextSize(20);
			else
				TV.setTextSize(14);
			TV.setLayoutParams(tlp);
			rl.addView(TV);
			return thumbnailview;
		}
		
		ArrayList<Object> questionList;
		/**
		 * Set before initial for guided-exam thumbnails; entries are maps with Identifier and
		 * Favorite.
		 */
		public void setQuestionList(ArrayList<Object> questionList) {
			this.questionList = questionList;
		}
		public String ToDBC(String input) {

			// Folds full-width characters to ASCII: the ideographic space U+3000 becomes a space,
			// and U+FF01..U+FF5E move down by 65248 (0xFEE0), so '１' U+FF11 becomes '1' U+0031.
			// Other characters pass through; a null input throws NullPointerException.
			char c[] = input.toCharArray(); 

			for (int i = 0; i < c.length; i++) {

			if (c[i] == '　') {

			c[i] = ' ';

			} else if (c[i] > '＀' && c[i] < '｟') {

			c[i] = (char) (c[i] - 65248);

			}

			}

			String returnString = new String(c);

			return returnString;

		}
		
		/**
		 * Clears shared maps and lists before dropping them, so the bank passed to initial and the
		 * list from getProcedureSliceList are emptied for every holder. Expects both initial and
		 * maintainData to have run, since it calls clear on the single-choice dictionary and set,
		 * procedureSliceList2 and the temp lists without null checks.
		 */
		public void release(){
			 this.QuestionBaseDictionary.clear();
			 this.QuestionBaseDictionary = null;
			 this.trueFalseDictionary = null;
			 this.singleChoiceDictionary.clear();
			 this.singleChoiceDictionary = null;
			 this.multipleChoiceDictionary = null;
			 this.trueFalseSet = null;
			 this.singleChoiceSet.clear();
			 this.singleChoiceSet = null;
			 this.multipleChoiceSet = null;
			 this.recordDictionary = null;
			 this.trueFalseList = null;
			 this.singleChoiceList = null;
			 this.multipleChoiceList = null;
			 this.ChoiceList = null;
			 this.Choice = null;
			 this.oneObject = null;
			 this.oneObject2 = null;
			 this.ProcedureSliceList.clear();
			 this.ProcedureSliceList = null;
			 this.procedureSliceList2.clear();
			 this.procedureSliceList2=null;
			 this.interactionObjectDictionaryArray.clear();
			 this.interactionObjectDictionaryArray = null;
			 this.whiteboardObjectDictionaryArray.clear();
			 this.whiteboardObjectDictionaryArray = null;
			 this.interactionObjectGroupList.clear();
			 this.interactionObjectGroupList = null;
			 this.interactionObjectDictionaryArrayTemp.clear();
			 this. interactionObjectDictionaryArrayTemp = null;
			 this.whiteboardObjectDictionaryArrayTemp.clear();
			 this.whiteboardObjectDictionaryArrayTemp = null;
			 this.groupDictionaryListTemp.clear();
			 this.groupDictionaryListTemp = null;
			 this.orderedQuestionList =null;
			 this.SerialNumList =null;
		}
		
		public void releaseAllList(){
			 // Drops references only, leaving the maps and lists intact for other holders; it
			 // needs no earlier call.
			 this.QuestionBaseDictionary = null;
			 this.trueFalseDictionary = null;
			 this.singleChoiceDictionary = null;
			 this.multipleChoiceDictionary = null;
			 this.trueFalseSet = null;
			 this.singleChoiceSet = null;
			 this.multipleChoiceSet = null;
			 this.recordDictionary = null;
			 this.trueFalseList = null;
			 this.singleChoiceList = null;
			 this.multipleChoiceList = null;
			 this.ChoiceList = null;
			 this.Choice = null;
			 this.oneObject = null;
			 this.oneObject2 = null;
			 this.ProcedureSliceList = null;
			 this.procedureSliceList2=null;
			 this.interactionObjectDictionaryArray = null;
			 this.whiteboardObjectDictionaryArray = null;
			 this.interactionObjectGroupList = null;
			 this.interactionObjectDictionaryArrayTemp = null;
			 this.whiteboardObjectDictionaryArrayTemp = null;
			 this.groupDictionaryListTemp = null;
			 this.orderedQuestionList =null;
			 this.SerialNumList =null;
		}
}
