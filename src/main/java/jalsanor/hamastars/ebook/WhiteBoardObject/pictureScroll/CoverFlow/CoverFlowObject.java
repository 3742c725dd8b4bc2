/*
 * Places an image cover-flow inside a page and opens linked objects when an image is tapped. The
 * caller hands in the attribute dictionary, then calls intital with the page size, then parseXml.
 * parseXml turns the attribute bounds into fractions of the initial target size, sizes this layout
 * from them, loads one drawable per file entry, and configures a CoverFlow and its adapter. Taps
 * go through itemClickListener to imageSection. reScaling reapplies the same fractions to a new
 * screen size and needs parseXml to have run first.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class CoverFlowObject extends RelativeLayout implements ScaleAbleObject
{
	final String DEV = "CoverFlowObject";
	private Context context = null;
	
	private CoverFlow coverFlow = null;
	
	public int page;
	/**
	 * Holds the margins and size that parseXml and reScaling write; reScaling edits this object in
	 * place rather than building a new one.
	 */
	public RelativeLayout.LayoutParams layoutParams = null;// 大小 位置為不變的
	// 目前view可用大小(pixel)
	public int parentWidth = 0, parentHeight = 0;
	
	// 相對於原始大小的比例
	private double scaleX = 0, scaleY = 0, scaleW = 0, scaleH = 0;
	/**
	 * Image width and height as fractions of the initial target size; reScaling turns them into
	 * the adapter's pixel item size.
	 */
	private double scalePicW = 0, scalePicH = 0;
	
	// 物件屬性(Dictionary)集合
	protected HashMap<String, Object> attributeDictionary = null;
	private List<Object> XFileNameList = null;
	private CustomCoverFlowAdapter coverFlowAdapter = null;
	private float tilt;
	private float spacing;
	private float wrap;
	private Drawable[] imageArray = null;
	private String type;
	
	public ImageSection imageSection;
	/**
	 * Maps an image index (0..n-1) to the object id opened when that image is tapped; an index
	 * appears in at most one of the two maps.
	 */
	private HashMap<Integer, String> AdditionalFileObjectIDDic;
	private HashMap<Integer, String> IntroductionObjectIDDic;
	double outX;
	double outY;
	
	public CoverFlowObject(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary)
	{
		this.attributeDictionary = attributeDictionary;
	}
	
	/**
	 * Must run before parseXml, which multiplies these pixel sizes by the parsed fractions.
	 */
	public void intital(int widh, int height)
	{
		parentWidth = widh;
		parentHeight = height;
	}
	
	public void parseXml()
	{
		// 設置本身大小
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// 計算比例大小(0到1)
		scaleX = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
		// Each fraction is a bound divided by the matching initial target dimension; for example,
		// X = 100 over Width = 1000 gives scaleX = 0.1, so leftMargin on a 1280-pixel-wide parent
		// is 128.
		scaleY = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
		
		// 設定參數
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		
		// 設置佈局
		this.setLayoutParams(layoutParams);
		
		// 圖片路徑集合
		if (this.attributeDictionary.containsKey("XFileNameList"))
			XFileNameList = (List<Object>) this.attributeDictionary.get("XFileNameList");
		
		// type is only set when ScrollType is present, and the comparisons below read it
		// unconditionally.
		if (this.attributeDictionary.containsKey("ScrollType"))
			type = this.attributeDictionary.get("ScrollType").toString();
		
		// 計算圖片比例大小(原物件大小*scale)
		scalePicW = Double.parseDouble(this.attributeDictionary.get("ImageSize.Width").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
		scalePicH = Double.parseDouble(this.attributeDictionary.get("ImageSize.Height").toString())
				/ Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());
		
		// 圖片
		if (XFileNameList != null && XFileNameList.size() > 0)
		{
			// Slots stay null for entries that have no XFileName.
			imageArray = new Drawable[XFileNameList.size()];
			AdditionalFileObjectIDDic = new HashMap<Integer, String>();
			IntroductionObjectIDDic = new HashMap<Integer, String>();
			for (int i = 0; i < XFileNameList.size(); i++)
			{
				HashMap<String, Object> fileNames = (HashMap<String, Object>) XFileNameList.get(i);
				
				//図片名前
				if(fileNames.containsKey("XFileName"))
				{
					String fileName = fileNames.get("XFileName").toString();
					Bitmap bitmap = Main.loader.LoadImage(fileName);
					imageArray[i] = new BitmapDrawable(bitmap);
				}
				
				// When an entry has both ids, only AdditionalFileObjectID is recorded because of
				// the else-if.
				if(fileNames.containsKey("AdditionalFileObjectID"))
					AdditionalFileObjectIDDic.put(i,fileNames.get("AdditionalFileObjectID").toString());
				else if(fileNames.containsKey("IntroductionObjectID"))
					IntroductionObjectIDDic.put(i, fileNames.get("IntroductionObjectID").toString());
			}
			
			DebugMessage.informationLog(DEV, "parseXml", "imageArray.length=" + imageArray.length);
		}
		
		coverFlow = new CoverFlow(context);
		this.addView(coverFlow, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// Tilt, Spacing and Wrap are required keys; a missing one fails at toString.
		tilt = Float.parseFloat(this.attributeDictionary.get("Tilt").toString());
		spacing = Float.parseFloat(this.attributeDictionary.get("Spacing").toString());
		wrap = Float.parseFloat(this.attributeDictionary.get("Wrap").toString());
		
		coverFlow.tilt = tilt;
		
		coverFlowAdapter = new CustomCoverFlowAdapter();
		coverFlowAdapter.coverFlow = coverFlow;
		// 0: CoverFlow, 1: TimeMachine, 2: InvertedTimeMachine
		if (type.equals("CoverFlow"))
		{
			coverFlow.type = 0;
			coverFlowAdapter.type = 0;
		} else if (type.equals("InvertedTimeMachine"))
		{
			coverFlow.type = 2;
			coverFlowAdapter.type = 2;
		} else if (type.equals("TimeMachine"))
		{
			coverFlow.type = 1;
			coverFlowAdapter.type = 1;
		}
		
		coverFlow.setCustomSpacing(spacing);
		coverFlowAdapter.imageArray = imageArray;
		
		// Wrap is compared to 1 exactly; any other value leaves scrolling finite.
		if (wrap == 1)
			coverFlowAdapter.isInfiniteScrollEnabled = true;
		else
			coverFlowAdapter.isInfiniteScrollEnabled = false;
		
		coverFlow.setAdapter(coverFlowAdapter);
		
		// Starting near the middle of the Integer.MAX_VALUE range lets the user scroll far both
		// ways. Subtracting the remainder lands on index 0. For 4 images, 1073741823 % 4 = 3, so
		// selection is 1073741820, and 1073741820 % 4 = 0.
		if (wrap == 1)
			coverFlow.setSelection(Integer.MAX_VALUE / 2 - ((Integer.MAX_VALUE / 2) % imageArray.length));
		else
			coverFlow.setSelection(0);
		
		coverFlow.setOnItemClickListener(itemClickListener);
	}

	public void setOutXY(double outX,double outY)
	{
		this.outX=outX;
		this.outY=outY;
	}
	public void setImageSection(ImageSection p)
	{
		this.imageSection=p;
	}
	/**
	 * When wrapping, position runs far past the image count, but the maps are keyed by 0..n-1, so
	 * a wrapped position is taken modulo the image count before the lookup.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Uses the same wrap test as parseXml, so the index matches the one the adapter used
			// to pick the image.
			if (wrap == 1)
				position = position % imageArray.length;
			// Without an imageSection, or when the index is in neither map, a tap does nothing.
			if(imageSection!=null)
			{
				//圖片連結
				if(AdditionalFileObjectIDDic.containsKey(position))
				{
					imageSection.openAdditionalFileObject(AdditionalFileObjectIDDic.get(position));
				}
				//介紹模式圖片連結
				else if(IntroductionObjectIDDic.containsKey(position))
				{
					// Introduction ids are opened through the same openAdditionalFileObject call
					// as additional-file ids.
					imageSection.openAdditionalFileObject(IntroductionObjectIDDic.get(position));
				}
			}
		}
	};
	

	@Override
	public void reScaling(int screenWidth, int screenHeight)
	{
		layoutParams.leftMargin = (int) (screenWidth * this.scaleX);
		layoutParams.topMargin = (int) (screenHeight * this.scaleY);
		layoutParams.width =  (int) (screenWidth * this.scaleW);
		layoutParams.height = (int) (screenHeight * this.scaleH);
		
		coverFlow.childWidth = -1;
		// The item size is set only here, so items keep 0×0 until the first reScaling call.
		coverFlowAdapter.imageWidth = (int) (screenWidth * this.scalePicW);
		coverFlowAdapter.imageHeight = (int) (screenHeight * this.scalePicH);
		// Makes the gallery ask getCoverFlowItem for views again, so items pick up the new
		// imageWidth and imageHeight.
		coverFlowAdapter.notifyDataSetChanged();
	}

}
