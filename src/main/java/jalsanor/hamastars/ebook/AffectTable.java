/*
 * Tracks which elements a reader has clicked on each page and checks those clicks against groups
 * of expected elements taken from a dictionary. The constructor reads the group list and the two
 * image file names, then builds a required count per page. Each click is stored twice, as a
 * "page;element" string in a flat list and under its page in a map. checkAllCorrect2 and
 * checkCorrect compare these records with the groups, set the public flags and remove matched
 * groups from the shared list, so a matched group is not checked again.
 */
package jalsanor.hamastars.ebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AffectTable {
	final String DEV="Affect";
	public boolean _isCorrect;
	public boolean _isInAffectedGroup;
	public boolean needShowMsg=false;
	public HashMap<String,Object> AffectGroupDictionary;
	ArrayList<HashMap<String,Object>> AffectGroupList;//list元素即affectgroup
	public String correctImageXFileName;
	public String errorImageXFileName;
	public ArrayList<String> alreadyClickAffectList;
	public HashMap<String,ArrayList<String>> alreadyClickAffectDic;//存放page對應的點
	public HashMap<String,Integer> pageCountDic;
	/**
	 * With a null dictionary only the two click records are created, and AffectGroupList, the file
	 * names and pageCountDic stay null.
	 */
	public AffectTable(HashMap<String, Object> affectGroupDictionary) {
		AffectGroupDictionary=affectGroupDictionary;
		if (affectGroupDictionary!=null){
			AffectGroupList=(ArrayList<HashMap<String,Object>>)AffectGroupDictionary.get("AffectGroupList");
			correctImageXFileName=AffectGroupDictionary.get("CorrectImageXFileName").toString();
			errorImageXFileName=AffectGroupDictionary.get("ErrorImageXFileName").toString();
			initialPageCountDic();
		}
		alreadyClickAffectList=new ArrayList<String>();
		alreadyClickAffectDic=new HashMap<String,ArrayList<String>>();
	}	
	private void initialPageCountDic()
	{
		pageCountDic=new HashMap<String,Integer>();
		for(HashMap<String,Object> item : AffectGroupList)
		{
			int count=Integer.parseInt(item.get("AffectedCount").toString());
			
			// Groups sharing an AffectedPage overwrite each other, so counts 2 then 4 for page "3"
			// leave 4.
			pageCountDic.put(item.get("AffectedPage").toString(), count);
		}
		for(String key : pageCountDic.keySet())
		{
			Log.i(DEV, key+" "+String.valueOf(pageCountDic.get(key)));
		}
	}
	/**
	 * 加到已經按過的list裡，list裡面的collectionData格式是 pagenumber;pageelementnum
	 * @param pagenumber
	 * @param pageelementnum
	 */
	public void addToClickAffectList(String pagenumber,String pageelementnum){
		alreadyClickAffectList.add(pagenumber+";"+pageelementnum);
		if (!alreadyClickAffectDic.containsKey(pagenumber)){
			ArrayList<String> list=new ArrayList<String>();
			list.add(pageelementnum);
			alreadyClickAffectDic.put(pagenumber, list);
		}else{
			alreadyClickAffectDic.get(pagenumber).add(pageelementnum);
		}
		
	}
	/**
	 * 從已經按過的list裡，list裡面的collectionData格式是 pagenumber;pageelementnum
	 * @param pagenumber
	 * @param pageelementnum
	 */
	public void removeFromClickAffectList(String pagenumber,String pageelementnum){
		// ArrayList.remove drops only the first equal entry, so an element added twice needs two
		// removals.
		String s=pagenumber+";"+pageelementnum;
		alreadyClickAffectList.remove(s);
		if (alreadyClickAffectDic.containsKey(pagenumber)){
			alreadyClickAffectDic.get(pagenumber).remove(pageelementnum);
		}
		
	}
	/***
	 * 取得本頁共有幾個相繫
	 * @param pagenumber 頁面編號
	 * @return 需要點幾次才過關
	 */
	public int getThisPageAffectCount(String pagenumber){
		// Pages with no group need 0 clicks.
		if (pageCountDic.containsKey(pagenumber)){
			return pageCountDic.get(pagenumber);
		}else
		{
			return 0;
		}
		
	}
	public boolean checkAllCorrect2(String pagenumber)
	{
		// A group matches when this page's clicks have the same size as its AffectDataList and
		// contain every entry, so clicks [1Q,3Q] match ["3Q","1Q"] but not ["1Q","2Q","3Q"].
		ArrayList<String> templist=alreadyClickAffectDic.get(pagenumber);
		if (templist!=null){
			ArrayList<HashMap<String,Object>> removelist=new ArrayList<HashMap<String,Object>>();
			for(HashMap<String,Object> aff : AffectGroupList)
			{
				ArrayList<String> AffectDataList=(ArrayList<String>)aff.get("AffectDataList");
				if (templist.size()==AffectDataList.size())
				{
					int count=0;
					for(String s : AffectDataList)
					{
						if (templist.contains(s))
						{
							count++;
						}
					}
					if (count==AffectDataList.size()){
						_isCorrect=true;
						removelist.add(aff);
					}
				}
			}
			// Matched groups are removed after the loop, because removing inside the for-each
			// would throw ConcurrentModificationException.
			for(HashMap<String,Object> aff : removelist)
			{
				AffectGroupList.remove(aff);
			}
			// True only once no group at all remains in the list.
			if (AffectGroupList.size()==0)
			{
				return true;
			}
		}

		// On failure the page's clicks in the map are cleared so the page starts over; the flat
		// list keeps them.
		if (templist!=null)
			templist.clear();
		return false;
	}
	//檢查正確數目
	public void checkCorrect(String pageElementNum,String collectionData){
		// Both flags are reset on every call, while needShowMsg stays set once it becomes true.
		_isInAffectedGroup=false;
		_isCorrect=false;
		for(HashMap<String,Object> aff : AffectGroupList)
		{
			// "2P1Q;2P3Q" splits into two entries.
			String[] affectDatStringList=collectionData.split(";");
			boolean isRemove=false;
			//找到這頁的AffectedGroupItem
			ArrayList<ArrayList<String>> AffectedDataList=(ArrayList<ArrayList<String>>)aff.get("AffectedDataList");
			Log.d(DEV, "checkCorrect AffectedDataList="+AffectedDataList.toString());
			for(ArrayList<String> AffectDataList : AffectedDataList){
				//ex. ["2P1Q","2P3Q"]
				Log.d(DEV, "bbb AffectDataList size="+AffectDataList.size());
				// Only candidate lists of equal length are compared; "2P1Q;2P3Q" against
				// ["2P3Q","2P1Q"] gives correctNum 2, so order does not matter.
				if (affectDatStringList.length==AffectDataList.size()){
					needShowMsg=true;
					int correctNum=0;
					for (int i=0; i<AffectDataList.size();i++)
					{
						for (int j=0;j<affectDatStringList.length;j++)
						{
							Log.d(DEV, "ccc "+ AffectDataList.get(i) +"  "+affectDatStringList[j]);
							if (AffectDataList.get(i).equals(affectDatStringList[j])) {
								correctNum++;
								break;
							}
						}
					}
					Log.d(DEV, "checkCorrect correctNum="+correctNum+"  affectDatStringList.length="+affectDatStringList.length);
					if (correctNum==affectDatStringList.length)
					{
						_isInAffectedGroup=true;
						isRemove=true;
					}
				}
			}
			if (isRemove){
				ArrayList<String> AffectDataList=(ArrayList<String>)aff.get("AffectDataList");
				//ex. ["2P1Q","2P3Q"]
				int correctCnt=0;
				for(String data:AffectDataList){
					// Each entry is prefixed with the group's AffectPage, as in "5;2P1Q", to match
					// the flat list's format.
					if (alreadyClickAffectList.contains(aff.get("AffectPage").toString()+";"+data)){
						correctCnt++;
					}
				}
				if (correctCnt==AffectDataList.size()){
					//如果書本上的點的數目等於目前blueprint裡面alreadyClickAffectList
					_isCorrect=true;
					// Returning right after the removal keeps the for-each from advancing over the
					// changed list.
					AffectGroupList.remove(aff);
					return;
				}
			}	
		}
		
	}

}
