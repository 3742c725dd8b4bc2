package jalsanor.hamastars.ebook;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.TextLocationXmlPaser;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.SearchEngineView;

public class Controller
{
	String DEV = "Controller";
	
	public 			int 					InteractSlice= -1;
	public 			int 					CurrentSlice = 0;
	public 			int 					CurrentSheet = 0;

	public 			GlobalSetting.PlayState	playState;
	public 			GlobalSetting.PlayMode 	lastPlayMode = Config.initialPlayMode;
	public 			GlobalSetting.PlayState	lastPlayState = GlobalSetting.PlayState.stop;

	
	public MotherBoardContainer				motherBoardContainer;
	
	public 			ImageSection 			groupDiscussImageSection;
	
	public 			TeachingCloudController teachingCloudController = null;
	
	
	public List<GeneralProcedureSlice> ProcedureSliceList;

	public 				int SheetLeftPageIndex;
	public 				int SheetRightPageIndex;
	
	public				GlobalSetting.PlayMode 	playMode;
	
	public				boolean					textlocationAlreadyReadDown=false;
	
	public				GlobalSetting.CurrentTouchState 		currentTouchState;
	
	public RelativeLayout searchEngineContainer;
	public SearchEngineView searchEngine;
	
	ProgressDialog progressDialog;
	
	/**
	 * Builds a one-page XML document of the user objects in listMotherboard, rescaling coordinates
	 * to the reference page size of the current playMode. A null list produces an empty
	 * UserCreateObjectList.
	 */
	public String getSinglePageNoteStringbyList(List<HashMap<String, Object>> listMotherboard,int CurrentSlice)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\"?>");
			buffer.append("<ProcedureSliceList>");
			buffer.append("<ProcedureSlice page=\""+CurrentSlice+"\">");
			buffer.append("<UserCreateObjectList>");

			
			if (listMotherboard != null)
			{
				for (int i = 0; i < listMotherboard.size(); i++)
				{
					buffer.append("<UserCreateObject ");
					HashMap<String, Object> NoteLiarbry = listMotherboard.get(i);				
					if (NoteLiarbry != null)
					{	
						float wRatio=0,hRatio=0;
						// The ratios must be computed in a full pass before any attribute is
						// written, because HashMap key order is unspecified and bounds keys may
						// come before the size keys.
						Iterator<String> iter = NoteLiarbry.keySet().iterator();
						while(iter.hasNext()) {
							  String key = iter.next();
							  Object val = NoteLiarbry.get(key);
							  if (key.equalsIgnoreCase("InitialTargetSize.Width"))
							  {
									// Width ratio maps stored note coordinates onto a fixed
									// reference width: 525 in the double-page modes, 1024
									// otherwise. A stored width of 1050 in double-page mode gives
									// wRatio 2.0, so x values are halved on output.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										wRatio = Float.parseFloat(val.toString())/525;
									else
										wRatio = Float.parseFloat(val.toString())/1024;
							  }
							  else if (key.equalsIgnoreCase("InitialTargetSize.Height"))
							  {
									// Height ratio uses 740 in the double-page modes and 768
									// otherwise. If the map lacks InitialTargetSize.Height, hRatio
									// stays 0 and every y division below yields Infinity or NaN,
									// or an ArithmeticException-free infinite cast for bounds.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										hRatio= Float.parseFloat(val.toString())/740;
									else
										hRatio= Float.parseFloat(val.toString())/768;
							  }
						}
							
							
						for (String mapkey : NoteLiarbry.keySet())
						{
							// These four keys are never written as attributes; Points and the path
							// list are emitted as child elements after the tag is closed, while
							// State and Save are dropped entirely.
							if (mapkey.equals("Points")||mapkey.equals("StickyDraw.IntegerPathList")||mapkey.equals("State")||mapkey.equals("Save"))
							{					
							}
							else
							{
								Object tmp= NoteLiarbry.get(mapkey);				    		
								if (mapkey.equalsIgnoreCase("InitialTargetSize.Width"))
								{
									// The written target size is replaced by the reference size,
									// so the output always claims the same page size the
									// coordinates were scaled to.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										tmp = 525;
									else
										tmp = 1024;
								}
								else if (mapkey.equalsIgnoreCase("InitialTargetSize.Height"))
								{
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										tmp = 740;
									else
										tmp = 768;
								}
								else if (mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")||mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width"))
								{
									 // Bounds are cast to int after scaling, truncating toward
									 // zero; 101 / 2.0 becomes 50.
									 tmp = (int)(Float.parseFloat(tmp.toString())/wRatio);
								}
								else if(mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")||mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height"))
								{
									 tmp = (int)(Float.parseFloat(tmp.toString())/hRatio);
								}
					    		buffer.append(mapkey+"="+"\""+tmp.toString()+"\""+" ");
							}
						}
							
						// The opening tag is closed only after all attributes are appended, so
						// child elements must be emitted in this second loop.
						buffer.append(">");	
						for (String mapkey : NoteLiarbry.keySet())
						{
			    			Object val = NoteLiarbry.get(mapkey);
			    			
							if (mapkey.equals("Points")
									)
					    	{					    				
								int[] points = (int[])val;
					    		buffer.append("<Points>");
								// Points hold flat x,y pairs; an odd trailing value is ignored,
								// and an empty array writes an empty Points element.
								for(int z= 0 ; z <= points.length/2 -1;z++)
								{
									float x = points[z*2] /wRatio ;
									float y = points[z*2+1] /hRatio ;
									buffer.append("<Point X=\""+String.valueOf(x)+"\"");
									buffer.append(" Y=\""+String.valueOf(y)+"\" />");			    		
								}
				    			buffer.append("</Points>");
					    	}
							else if (mapkey.equals("StickyDraw.IntegerPathList"))
							{
								List<int[]> pathList = (List<int[]>)val;
								buffer.append("<StickyDraw.IntegerPathList>");
								for(int j = 0; j < pathList.size();j++)
								{
									buffer.append("<IntegerPath>");
									int[] path = pathList.get(j);
									for(int m= 0 ; m <= path.length/2 -1;m++)
									{
										float x = path[m*2] /wRatio ;
										float y = path[m*2+1] /hRatio ;
										buffer.append("<Point X=\""+String.valueOf(x)+"\"");
										buffer.append(" Y=\""+String.valueOf(y)+"\" />");			    		
									}
									buffer.append("</IntegerPath>");
								}
								buffer.append("</StickyDraw.IntegerPathList>");
							}			    			
						}
					}
					else
					{
						// A null map still yields a well-formed empty UserCreateObject element.
						buffer.append(">");		    	
					}
					buffer.append("</UserCreateObject>");
				}
	    	}
			buffer.append("</UserCreateObjectList>");
			buffer.append("</ProcedureSlice>");
			buffer.append("</ProcedureSliceList>");
			Log.d(DEV,"getSinglePageNoteString = "+buffer.toString());
			return buffer.toString();
		}
		catch(Exception e)
		{
			// Any failure, such as a non-numeric size value or a wrong value type behind Points,
			// discards the whole document and returns an empty string rather than partial XML.
			Log.e(DEV,e.toString());
			return "";
		}		
	}
	
	/**
	 * Returns null for a null or empty key, otherwise the decoder results over every page in
	 * ProcedureSliceList.
	 */
	public List<PDFTextDecoder.Result> startSearch(String key)
	{
		Log.d("search","searchText = "+key);
		if(key!=null  && !key.equals(""))
		{
			PDFTextDecoder pdfDecoder=new PDFTextDecoder();			
			pdfDecoder.initial(ProcedureSliceList,key);
			pdfDecoder.clean();
			pdfDecoder.start();
			return pdfDecoder.getResultGroup();
		}
		
		return null;
	}

	/*
	 * load the text locations of all pages
	 * Thread : parser
	 */
	Thread TextLocationDownloadThread;
	/**
	 * First call parses the text locations on a background thread; once
	 * textlocationAlreadyReadDown is set, each call instead toggles the search view in and out of
	 * its container.
	 */
	public void loadTextLocationXML()
	{
		if(!textlocationAlreadyReadDown)
		{
			createUI();
			
			TextLocationDownloadThread = new Thread()
			{
				public void run()
				{
					try 
					{
						SAXParser SP=SAXParserFactory.newInstance().newSAXParser();
						TextLocationXmlPaser TLXP=new TextLocationXmlPaser(activity,ProcedureSliceList);
						// Newtonkids content is read as a stream through Config.lcde from
						// textlocation.xml; other builds read the plain file textlocation.dat.
						if (Config.isNewtonkids)
							SP.parse(Config.lcde.get_path_content_inputstream(Config.getTargetDirectoryPath() + File.separator + "textlocation.xml"), TLXP);
						else
							SP.parse(new File(Config.getTargetDirectoryPath() + File.separator + "textlocation.dat"), TLXP);
						// Each page rebuilds its text location list only after the whole file is
						// parsed, so the parser must finish filling ProcedureSliceList first.
						for(int i=0;i<ProcedureSliceList.size();i++)
						{
							ProcedureSliceList.get(i).updateTextLocationList();
						}	
						// The result is posted through handler so the UI thread reacts; on parser
						// or I/O errors no message is sent.
						sendMessage("loadTextLocationXML Success");
					} 
					catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} 
					catch (SAXException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				
				}
			};
			TextLocationDownloadThread.start();
		}
		else 
		{
			
			if(searchEngine.getParent()==null)
			{
				searchEngineContainer.addView(searchEngine);
				searchEngineContainer.bringToFront();
			}
			else
				searchEngineContainer.removeView(searchEngine);	
		}
	}
	
	/**
	 * Creates the dialog once and refreshes its message on every call.
	 */
	public void createUI()
	{
		if (progressDialog==null)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(android.R.attr.progressBarStyleLargeInverse);
			progressDialog.setCancelable(false);
			}
		progressDialog.setMessage(Config.StringsDic.get("firstTimeParse"));
	}
	
	private void sendMessage(String type) 
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private Handler handler;
	private Context activity;
	
	public void paste()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.stickyDraw;
		adjustTouchState();
	}

	public void textbox()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.stickyText;
		adjustTouchState();
	}

	public void editText()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.editText;
		adjustTouchState();
	}

	public void addHyperlink()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.addHyperlink;
		adjustTouchState();
	}
	
	/**
	 * Switching to none disables drawing on every visible drawing surface and loaded page and
	 * re-enables scrolling; any other state does the opposite, so scrolling and drawing never
	 * compete for touches. Unloaded pages are skipped in both directions.
	 */
	public void adjustTouchState()
	{
		Log.i(DEV, "adjustTouchState's currentTouchState is "+currentTouchState);
		
		if (currentTouchState == GlobalSetting.CurrentTouchState.none)
		{
			if(groupDiscussImageSection!=null && groupDiscussImageSection.getVisibility()==View.VISIBLE) //分享答案畫面
				groupDiscussImageSection.disableDraw();			
			
			if(teachingCloudController!=null)
			{
				if(teachingCloudController.screenShotAnswerImageSection!=null && teachingCloudController.screenShotAnswerImageSection.getVisibility()==View.VISIBLE)//螢幕錄影畫面
					teachingCloudController.screenShotAnswerImageSection.disableDraw();
				
				if(teachingCloudController.whiteBoardView!=null && teachingCloudController.whiteBoardView.getVisibility()==View.VISIBLE)
					teachingCloudController.whiteBoardView.disableDraw();
			}

	    	for (GeneralProcedureSlice p : ProcedureSliceList)
	    		if (p.isLoaded)
	    			p.disableDraw();
	    		
			Main.ScrollView.setScrollEnable(true);
		}
		else
		{
			if(groupDiscussImageSection!=null && groupDiscussImageSection.getVisibility()==View.VISIBLE)//分享答案畫面
				groupDiscussImageSection.enableDraw();
			
			if(teachingCloudController!=null)
			{
				if(teachingCloudController.screenShotAnswerImageSection!=null && teachingCloudController.screenShotAnswerImageSection.getVisibility()==View.VISIBLE)//螢幕錄影畫面
					teachingCloudController.screenShotAnswerImageSection.enableDraw();
				
				if(teachingCloudController.whiteBoardView!=null && teachingCloudController.whiteBoardView.getVisibility()==View.VISIBLE)
					teachingCloudController.whiteBoardView.enableDraw();
			}								
			
			 for (GeneralProcedureSlice p : ProcedureSliceList)
				 if (p.isLoaded)
					 p.enableDraw();
			 
			Main.ScrollView.setScrollEnable(false);
		}
		
		// 雙頁手寫功能
		if (Config.TwoPageCorssNoteEnable)
			motherBoardContainer.adjustTouchState();
	}

	/**
	 * In double-page modes either visible page may need a screenshot; the right page is checked
	 * only if the left one does not.
	 */
	public boolean checkNeedScreenShot()
	{
		if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
		{
			sheetToIndex(CurrentSheet);
			boolean needScreenShot = false;
			if (SheetLeftPageIndex >=0)
			{
				needScreenShot = (getIndexProcedureSlice(SheetLeftPageIndex).motherboard.checkNeedScreenShot());
			}
			if (needScreenShot==false &&SheetRightPageIndex<=ProcedureSliceList.size())
			{
				needScreenShot = getIndexProcedureSlice(SheetRightPageIndex).motherboard.checkNeedScreenShot();
			}				
			return (needScreenShot);
		}
		else
			return getIndexProcedureSlice(CurrentSlice).motherboard.checkNeedScreenShot();		
	}

	/*
	 * 如果有互動物件 -> 自動進入exam    
	 */
	public void autoExam()
	{		
		DebugMessage.functionLog(DEV, "autoExam");
		
		if (Config.doubleCanExam)
		{
			if (Config.examModify&&(playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam))
			{
				// Pages pair up around a sheet: sheet n shows left page 2n-1 and right page 2n, so
				// sheet 3 shows pages 5 and 6. Sheet 0 is skipped, leaving InteractSlice
				// unchanged.
				int centerPageIndex=sheetCalculate(CurrentSlice);
				if (centerPageIndex!=0)
				{
					int leftPageIndex=centerPageIndex*2-1;
					int rightPageIndex=centerPageIndex*2;
										
					// The left page is looked up without a null check, unlike the right page which
					// may lie past the last page.
					if(getIndexProcedureSlice(leftPageIndex).getInteractionObjectCount()>0)
					{
						InteractSlice=leftPageIndex;
					}
					else if (getIndexProcedureSlice(rightPageIndex)!=null)
					{
						if (getIndexProcedureSlice(rightPageIndex).getInteractionObjectCount()>0)
						{							
							InteractSlice=rightPageIndex;
						}
					}
					else
						InteractSlice=-1;
				}
			}
			else
				InteractSlice=-1;
			
			// Entering exam saves playMode and playState first so they can be restored when
			// leaving a page without interaction objects.
			if (playMode==GlobalSetting.PlayMode.singlePage)
			{
				if (currentProcedureSlice().getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.exam;
					this.playState = GlobalSetting.PlayState.play;	
				}
			}
			else if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
			{
				if (getIndexProcedureSlice(SheetLeftPageIndex)!=null && getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.doublePageExam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else if (getIndexProcedureSlice(SheetRightPageIndex)!=null && getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.doublePageExam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else
				{
					InteractSlice=-1;
				}
				
			}
		}
		else if (Config.isAutoSwitchExam)
		{
			if (Config.examModify&&(playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam))
			{
				int centerPageIndex=sheetCalculate(CurrentSlice);
				if (centerPageIndex!=0)
				{							
					
					int leftPageIndex=centerPageIndex*2-1;
					int rightPageIndex=centerPageIndex*2;
										
					if(getIndexProcedureSlice(leftPageIndex).getInteractionObjectCount()>0)
					{
						InteractSlice=leftPageIndex;
					}
					else if (getIndexProcedureSlice(rightPageIndex)!=null)
					{
						if (getIndexProcedureSlice(rightPageIndex).getInteractionObjectCount()>0)
						{							
							InteractSlice=rightPageIndex;
						}
					}
					else
						InteractSlice=-1;
				}
			}
			else
				InteractSlice=-1;
	
			// In auto-switch mode the current page decides: with interaction objects single-page
			// play enters exam, without them a non-exam mode is saved as the return point, and
			// exam mode is restored to that saved mode.
			if (currentProcedureSlice().getInteractionObjectCount()>0)//有互動物件時
			{
				Log.d("autoExam","InteractionObjectCount > 0");
				if (playMode==GlobalSetting.PlayMode.singlePage)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.exam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
				{
				}
				
			}
			else
			{				
				if (playMode!=GlobalSetting.PlayMode.exam)//不在互動模式時
				{
					Log.d("autoExam","PlayMode != PlayMode.exam");
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
				}
				else//在互動模式時
				{
					//Back to last lastPlayMode
					Log.d("autoExam","else");
					this.playMode=this.lastPlayMode;
					this.playState = this.lastPlayState;
				}
			}
			
		}
	}
}
