package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.Main;

/**
 * Builds the attribute dictionary for each whiteboard object, registers it in the controller lists
 * and writes its new identifier into the parent board's EmbeddedObjectIDList.
 */
public class AddToAttriduteDictionary
{
	// singleton
	public static AddToAttriduteDictionary addToAttriduteDictionary = null;
	
	/**
	 * Lazily creates the single shared instance; the null check has no lock, so two first calls on
	 * different threads could each create one.
	 */
	public static AddToAttriduteDictionary getSelf()
	{
		if(addToAttriduteDictionary == null)
			addToAttriduteDictionary = new AddToAttriduteDictionary();
		
		return addToAttriduteDictionary;
	}
	
	/**
	 * Position and size attributes start at 0; pictureObj may be null, in which case the
	 * dictionary is still added to the page and board lists.
	 */
	public void addPicture(String imageFileName,
		EmbeddedObject pictureObj,int contentIndex,int pageIndex,HashMap<String,Object> interactiveBoardDictionary)
	{		
		// 0. Create a dictionary
		HashMap<String,Object> dictionary = new HashMap<String,Object>();
		
		// 1. Add FormatterType
		dictionary.put("FormatterType","Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter");
		
		// 2. Add Identifier
		dictionary.put("Identifier",UUID.randomUUID().toString());
		
		// 3. Add BoardIdentifier
		dictionary.put("BoardIdentifier",interactiveBoardDictionary.get("Identifier"));
		
		// 4. Add FileNameList
		dictionary.put("FileNameList",imageFileName);
		
		// 5. Add Attributes
			// 5-1. Add Rotation
		dictionary.put("Rotation",0);
		
			// 5-2. Add InBoardX
		dictionary.put("InBoardX",0);
		
			// 5-3. Add InBoardY
		dictionary.put("InBoardY",0);
		
			// 5-4. Add WidthRatioToBoard
		dictionary.put("WidthRatioToBoard",0);
		
			// 5-5. Add HeightRatioToBoard
		dictionary.put("HeightRatioToBoard",0);
		
		// 6. Add dictionary to Embedded Object
		if(pictureObj != null)
		{
			pictureObj.setAttributeDictionary(dictionary);
			
			// 7. Add embedded object to dictionary list
			Main.controller.imageSection.whiteBoardObjectList.add(pictureObj);
		}
		
		// 8. Add to procedure dictionary
		Main.controller.ProcedureSliceList.get(pageIndex).whiteboardObjectDictionaryArray.add(dictionary);
		
		// 9. Add object id to the interactiveboard dictionary
		addObjectIDToBoard(contentIndex,dictionary.get("Identifier").toString(),interactiveBoardDictionary);
	}
	
	/**
	 * Returns early when parentBoard is null. fileNameList must hold at least one entry, or
	 * reading index 0 throws.
	 */
	public void addPictureScroll(String fileNameList[],EmbeddedObject pictureScrollObject,
		InteractiveBoardStyleObject parentBoard,HashMap<String,Object> pictureScrollAttributeDictionary)
	{
		// 1. Check if the parent board is avaliable
		if(parentBoard == null)
			return;
		
		// 2. Set attributes
			// 2-1. Create a dictionary
		HashMap<String,Object> attributeDictionary = new HashMap<String,Object>();
		
			// 2-2. Set formatter type
		attributeDictionary.put("FormatterType","Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureScrollObjectFormatter");
		
			// 2-3. Set UUID
		attributeDictionary.put("Identifier",UUID.randomUUID().toString());
		
			// 2-4. Set Parent board ID
		attributeDictionary.put("BoardIdentifier",parentBoard.getIdentifier());
		
			// 2-5. Set Attributes
				// 2-5-1. Set File name list
				String fileList = fileNameList[0];
				// Joins the names with commas, for example {"a.png","b.png"} gives "a.png,b.png";
				// a name that itself holds a comma would split wrongly when read back.
				for(int i=1;i<fileNameList.length;i++)
					fileList += ","+fileNameList[i];
				// Any FileNameList key in the given attributes overwrites this value in step 3.
				attributeDictionary.put("FileNameList",fileList);
				
				// 2-5-2. Set Rotation
				attributeDictionary.put("Rotation",0);
				
				// 2-5-3. Set InParentX
				attributeDictionary.put("InBoardX",0);
		
				// 2-5-4. Set InParentY
				attributeDictionary.put("InBoardY",0);
		
				// 2-5-5. Set WidthRatioToParent
				attributeDictionary.put("WidthRatioToBoard",0);
		
				// 2-5-6. Set HeightRatioToParent
				attributeDictionary.put("HeightRatioToBoard",0);
				
				// 2-5-7. Set Playing Interval
				attributeDictionary.put("PlayingInterval","33");
				
				// 2-5-8. Set Wrap
				attributeDictionary.put("Wrap","1");
		
		// 3. Copy given attributes
		for(String _key : pictureScrollAttributeDictionary.keySet())
			attributeDictionary.put(_key,pictureScrollAttributeDictionary.get(_key).toString());
		
		// 4. Add to object
			// 4-1. Add to object
		pictureScrollObject.setAttributeDictionary(attributeDictionary);
 
			// 4-2. Add to plist object list
		Main.controller.imageSection.whiteBoardObjectList.add(pictureScrollObject);
		
		// 5. Add to plist - procedurialDictionary
		Main.controller.imageSection.whiteboardObjectDictionaryArray.add(attributeDictionary);
		
		// 6. Add to plist - interactiveboardDictionary
		addObjectIDToBoard
			(pictureScrollObject.indexOfParentBoard,pictureScrollObject.getIdentifier(),parentBoard.getAttribute());
	}
	
	/**
	 * Same flow as addPictureScroll, but sets Looping instead of PlayingInterval and Wrap. Caller
	 * values copied in step 3 override these defaults and are stored as strings.
	 */
	public void addSlideShow(String[] fileNameList,
	EmbeddedObject slideShowObject,InteractiveBoardStyleObject parentBoard,HashMap<String,Object> slideShowAttributeDictionary)
	{
		// 1. Check if the parent board is avaliable
		if(parentBoard == null)
			return;
		
		// 2. Set attributes
			// 2-1. Create a dictionary
		HashMap<String,Object> attributeDictionary = new HashMap<String,Object>();
		
			// 2-2. Set formatter type
		attributeDictionary.put("FormatterType","Wellero.AddIns.Whiteboard.InteractiveBoardStyle.SlideShowObjectFormatter");
		
			// 2-3. Set UUID
		attributeDictionary.put("Identifier",UUID.randomUUID().toString());
		
			// 2-4. Set Parent board ID
		attributeDictionary.put("BoardIdentifier",parentBoard.getIdentifier());
		
			// 2-5. Set Attributes
				// 2-5-1. Set File name list
				String fileList = fileNameList[0];
				for(int i=1;i<fileNameList.length;i++)
					fileList += ","+fileNameList[i];
				attributeDictionary.put("FileNameList",fileList);
				
				// 2-5-2. Set Rotation
				attributeDictionary.put("Rotation",0);
				
				// 2-5-3. Set InParentX
				attributeDictionary.put("InBoardX",0);
		
				// 2-5-4. Set InParentY
				attributeDictionary.put("InBoardY",0);
		
				// 2-5-5. Set WidthRatioToParent
				attributeDictionary.put("WidthRatioToBoard",0);
		
				// 2-5-6. Set HeightRatioToParent
				attributeDictionary.put("HeightRatioToBoard",0);
				
				// 2-5-7. Set Looping
				attributeDictionary.put("Looping",1);
		
		// 3. Copy given attributes
		for(String _key : slideShowAttributeDictionary.keySet())
			attributeDictionary.put(_key,slideShowAttributeDictionary.get(_key).toString());
		
		// 4. Add to object
			// 4-1. Add to object
		slideShowObject.setAttributeDictionary(attributeDictionary);
 
			// 4-2. Add to plist object list
		Main.controller.imageSection.whiteBoardObjectList.add(slideShowObject);
		
		// 5. Add to plist - procedurialDictionary
		Main.controller.imageSection.whiteboardObjectDictionaryArray.add(attributeDictionary);
		
		// 6. Add to plist - interactiveboardDictionary
		addObjectIDToBoard
			(slideShowObject.indexOfParentBoard,slideShowObject.getIdentifier(),parentBoard.getAttribute());
	}
	
	/**
	 * Same flow as addSlideShow, with the rotation formatter type. Every copied caller value must
	 * be non-null, since toString is called on each one.
	 */
	public void addRotation(String[] fileNameList,EmbeddedObject rotationObject,
	InteractiveBoardStyleObject parentBoard,HashMap<String,Object> rotationAttributeDicationary)
	{
		// 1. Check if the parent board is avaliable
		if(parentBoard == null)
			return;
		
		// 2. Set attributes
			// 2-1. Create a dictionary
		HashMap<String,Object> attributeDictionary = new HashMap<String,Object>();
		
			// 2-2. Set formatter type
		attributeDictionary.put("FormatterType","Wellero.AddIns.Whiteboard.InteractiveBoardStyle.RotationObjectFormatter");
		
			// 2-3. Set UUID
		attributeDictionary.put("Identifier",UUID.randomUUID().toString());
		
			// 2-4. Set Parent board ID
		attributeDictionary.put("BoardIdentifier",parentBoard.getIdentifier());
		
			// 2-5. Set Attributes
				// 2-5-1. Set File name list
				String fileList = fileNameList[0];
				for(int i=1;i<fileNameList.length;i++)
					fileList += ","+fileNameList[i];
				attributeDictionary.put("FileNameList",fileList);
				
				// 2-5-2. Set Rotation
				attributeDictionary.put("Rotation",0);
				
				// 2-5-3. Set InParentX
				attributeDictionary.put("InBoardX",0);
		
				// 2-5-4. Set InParentY
				attributeDictionary.put("InBoardY",0);
		
				// 2-5-5. Set WidthRatioToParent
				attributeDictionary.put("WidthRatioToBoard",0);
		
				// 2-5-6. Set HeightRatioToParent
				attributeDictionary.put("HeightRatioToBoard",0);
				
				// 2-5-7. Set Looping
				attributeDictionary.put("Looping",1);
		
		// 3. Copy given attributes
		for(String _key : rotationAttributeDicationary.keySet())
			attributeDictionary.put(_key,rotationAttributeDicationary.get(_key).toString());
		
		// 4. Add to object
			// 4-1. Add to object
		rotationObject.setAttributeDictionary(attributeDictionary);
 
			// 4-2. Add to plist object list
		Main.controller.imageSection.whiteBoardObjectList.add(rotationObject);
		
		// 5. Add to plist - procedurialDictionary
		Main.controller.imageSection.whiteboardObjectDictionaryArray.add(attributeDictionary);
		
		// 6. Add to plist - interactiveboardDictionary
		addObjectIDToBoard
			(rotationObject.indexOfParentBoard,rotationObject.getIdentifier(),parentBoard.getAttribute());
	}
	
	//*********************************************************************************************
	//*** [Private Method]																	***
	//*********************************************************************************************
	private void addObjectIDToBoard(int objectIndex,String objectID,HashMap<String,Object> dictionary)
	{
            // Replaces the slot at objectIndex in the comma list and keeps every other entry, for
            // example "a,b,c" with index 1 and "x" gives "a,x,c". An index outside the list leaves
            // it unchanged, and the key must already be present or this throws.
            String[] objIDList = dictionary.get("EmbeddedObjectIDList").toString().split(",");
            String newList = "";
		for(int i=0;i<objIDList.length;i++)
		{
			if (i > 0)
                        {
                            newList += ",";
                        }
                        if (i == objectIndex)
                        {
                            newList += objectID;
                        }
                        else
                        {
                            newList += objIDList[i];  
                        }		
		}
                dictionary.put("EmbeddedObjectIDList",newList);
	}
}
