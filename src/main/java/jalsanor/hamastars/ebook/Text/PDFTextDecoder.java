/*
 * Finds every occurrence of a search string in the text of a list of slices and records, for each
 * hit, a window of that slice's text entries. initial stores the slices and the search string and
 * must run before start. start rebuilds resultGroup, joins each slice's "content" values into one
 * string and passes it to a parseString overload, which locates the hits and hands each one's
 * Scope to getAllInfo to append a Result. Slices with a null entry list are skipped, and text is
 * never joined across slices, so a match spanning two slices is not found. getResultGroup reads
 * the collected results until clean empties and nulls the list.
 */
package jalsanor.hamastars.ebook.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

public class PDFTextDecoder {
	private List<GeneralProcedureSlice> ProcedureSliceList;
	private String searchText;
	String DEV="PDFText";
	
	/**
	 * Filled in hit order, slice by slice and by position within a slice; null before the first
	 * start and after clean.
	 */
	private List<Result> resultGroup;
	
	/**
	 * With its initial true value, start takes the first branch and calls the three-argument
	 * parseString.
	 */
	boolean newPDFXML=true;
	
	/**
	 * One hit: slice is the index into the slice list, and scopeDataList holds the entries
	 * getAllInfo picked from that slice, as the same map objects the slice holds.
	 */
	public class Result{
		public int slice;
		public ArrayList<HashMap<String,Object>> scopeDataList;
	}

	/**
	 * Inclusive entry indices read by getAllInfo; both stay 0 when not set.
	 */
	class Scope{public int start=0,end=0;}
	
	public void initial(List<GeneralProcedureSlice> ProcedureSliceList,String searchText){
		this.ProcedureSliceList=ProcedureSliceList;
		this.searchText=searchText;
	}
	
	public void start(){
		//用newPDFXML 來判斷是否為新的xml寫法
		if(newPDFXML){
			// Each run replaces the list, so results of an earlier start are dropped.
			resultGroup=new ArrayList<Result>();
			
			StringBuffer SpaceString=new StringBuffer();
			
			//跑章節
			for(int i=0;i<ProcedureSliceList.size();i++){
				GeneralProcedureSlice PST=ProcedureSliceList.get(i);
				
				if(PST.textPositionDictionaryArray!=null){
					
					//跑章節內所有行
					for(int j=0;j<PST.textPositionDictionaryArray.size();j++){
						HashMap<String,Object> contentMap=PST.textPositionDictionaryArray.get(j);
						
						if(contentMap.containsKey("content")){
							// Entries without "content" add nothing to the joined text but still
							// keep their place in the entry list.
							SpaceString.append(contentMap.get("content").toString());
						}
					}
			
					parseString(i,SpaceString.toString(),PST.textPositionDictionaryArray);
					// Emptying the buffer after each slice makes the next slice's text start at
					// offset 0.
					SpaceString.replace(0,SpaceString.length(),"");
				}
			}
		}else{
			resultGroup=new ArrayList<Result>();
			
			StringBuffer SpaceString=new StringBuffer();
				
			//跑章節
			for(int i=0;i<ProcedureSliceList.size();i++){
				GeneralProcedureSlice PST=ProcedureSliceList.get(i);
	
				if(PST.textPositionDictionaryArray!=null){
					// wordPositionSetArray[j] holds the total content length of entries 0 through
					// j; e.g. contents "ab", none, "cde" give [2, 2, 5].
					int[] wordPositionSetArray=new int[PST.textPositionDictionaryArray.size()];
					
					//跑章節內所有行
					for(int j=0;j<PST.textPositionDictionaryArray.size();j++){
						HashMap<String,Object> contentMap=PST.textPositionDictionaryArray.get(j);
						
						//row內容物要記錄字串位置的數字，然後轉換成累加性的陣列。
						int wordPositionSet=0;
						if(contentMap.containsKey("content")){
							SpaceString.append(contentMap.get("content").toString());
							wordPositionSet=contentMap.get("content").toString().length();
						}
						if(j!=0){
							 wordPositionSetArray[j]=wordPositionSetArray[j-1]+wordPositionSet;
						}else{
							 wordPositionSetArray[j]=wordPositionSet;
						}
					}
					
					parseString(i,SpaceString.toString(),wordPositionSetArray,PST.textPositionDictionaryArray);
					SpaceString.replace(0, SpaceString.length(),"");
				}
			}
			
		}
	}

	
	/**
	 * defaultIndex is the offset of spaceToString's first character within the whole joined text,
	 * so defaultIndex+stPosition is the hit's offset there, which the cumulative lengths turn into
	 * entry indices.
	 */
	public void parseString(int mapPosition,String spaceToString,int[] wordPositionSetArray,List<HashMap<String,Object>> textPositionDictionaryArray){
		if(spaceToString.contains(searchText)){
			int defaultIndex=0;
			while(spaceToString.length()>0){
				
				int stPosition=spaceToString.indexOf(searchText);
				if(stPosition==-1){
					break;
				}
				
				String point=spaceToString.substring(stPosition,searchText.length()+stPosition);
				
				if(point.equals(searchText)){
					//取得單字起始及結束位置
					Scope scope=getSearchTextInCumulativePosition(wordPositionSetArray,defaultIndex+stPosition,searchText.length());
							
					getAllInfo(mapPosition,textPositionDictionaryArray,scope);
					
					// Advancing by one character rather than by the search length keeps
					// overlapping hits: in "aaa" a search for "aa" hits at 0 and again at 1.
					defaultIndex=defaultIndex+stPosition+1;
					spaceToString=spaceToString.substring(stPosition+1,spaceToString.length());
					
				}else{
					spaceToString=spaceToString.substring(stPosition,spaceToString.length());
					defaultIndex=defaultIndex+stPosition;
				}
			}
		}
	}
	
	/**
	 * Here the Scope holds the hit's character offsets in the joined text, from its first to its
	 * last character, and getAllInfo uses those offsets as indices into the entry list. An empty
	 * searchText matches at every position, giving one Result per character.
	 */
	public void parseString(int mapPosition,String spaceToString,List<HashMap<String,Object>> textPositionDictionaryArray){
		//取得單字起始及結束位置
		if(spaceToString.contains(searchText)){
			int defaultIndex=0;
			while(spaceToString.length()>0){
				
				int stPosition=spaceToString.indexOf(searchText);
				if(stPosition==-1){
					break;
				}
				
				String point=spaceToString.substring(stPosition,searchText.length()+stPosition);
				
				if(point.equals(searchText)){
					int length=spaceToString.length();
					
					Scope scope=getSearchTextInCumulativePosition(length,defaultIndex+stPosition,searchText.length());
							
					getAllInfo(mapPosition,textPositionDictionaryArray,scope);
					
					defaultIndex=defaultIndex+stPosition+1;
					spaceToString=spaceToString.substring(stPosition+1,spaceToString.length());
					
				}else{
					spaceToString=spaceToString.substring(stPosition+1,spaceToString.length());
					defaultIndex=defaultIndex+stPosition+1;
				}
			}
		}
	}
	
	/**
	 * Takes entries from scope.start through scope.end plus four more, skips indices outside the
	 * list and appends one Result. Example: start 2 and end 3 in a list of 6 entries gives entries
	 * 2 to 5, since 6 and 7 are out of range.
	 */
	public void getAllInfo(int mapPosition,List<HashMap<String,Object>> textPositionDictionaryArray,Scope scope){
		// result是要輸出或是用於後續動作而使用，範圍為命中的行再往後多取4行
		ArrayList<HashMap<String, Object>> scopeDataList=new ArrayList<HashMap<String, Object>>();
		for(int k=scope.start;k<=scope.end+4;k++){
			if(k>-1&&k<textPositionDictionaryArray.size()){
				scopeDataList.add(textPositionDictionaryArray.get(k));
			}
		}
		
		Result result=new Result();
		result.slice=mapPosition;
		result.scopeDataList=scopeDataList;
		
		resultGroup.add(result);
	}

	/**
	 * start is the first entry whose cumulative length reaches hitPosition+1, and end is the first
	 * that reaches hitPosition+length. With [2, 2, 5], hit 3 and length 2, both checks first pass
	 * at index 2, so start and end are 2. With one entry the loops never run, so both stay 0, as
	 * they also do when no entry reaches the target.
	 */
	public Scope getSearchTextInCumulativePosition(int[] wordPositionSet,int hitPosition,int length){
		Scope scope=new Scope();
		
		//獲得單字起始位置
		for(int j=1;j<wordPositionSet.length;j++){
			if(hitPosition+1<=wordPositionSet[j-1]){
				scope.start=j-1;
				break;
			}else if(hitPosition+1<=wordPositionSet[j]){
				scope.start=j;
				break;
			}
		}
		
		//獲得單字結束位置
		for(int j=1;j<wordPositionSet.length;j++){
			if(hitPosition+(length)<=wordPositionSet[j-1]){
				scope.end=j-1;
				break;
			}else if(hitPosition+(length)<=wordPositionSet[j]){
				scope.end=j;
				break;
			}
		}
		
		return scope;
	}
	
	/**
	 * Returns the hit's own character span without reading textAllLength: hit 7 with length 3
	 * gives start 7 and end 9.
	 */
	public Scope getSearchTextInCumulativePosition(int textAllLength,int hitPosition,int length){
		Scope scope=new Scope();
		
		//獲得單字起始位置
		scope.start=hitPosition;
		
		//獲得單字結束位置
		scope.end=hitPosition+length-1;
		
		return scope;
	}
	
	/**
	 * After this, getResultGroup returns null until start runs again.
	 */
	public void clean(){
		if(resultGroup!=null){
			resultGroup.clear();
			resultGroup=null;
		}
	}
	
	public List<Result> getResultGroup(){
		return resultGroup;
	}
}
