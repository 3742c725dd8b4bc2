/*
 * Checks answers made by dragging from one object to another on an exam slice. Callers record the
 * start object with starDrag and the drop object with endDrag, and a verify call then compares
 * that pair with the slice's connector objects and reports the outcome to the slice.
 * getTouchRectangleObject does hit-testing while the user drags.
 */
package jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice;

import android.content.Context;
import android.util.Log;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Main;

public class InteractiveConnector {
	
	private ExamProcedureSlice examProcedureSlice= null;
	private Context context = null;
	/**
	 * Both endpoints persist between calls, so a verify call uses whatever pair the last starDrag
	 * and endDrag set.
	 */
	private InteractiveTouchRectangleObject fromObject=null;
	private InteractiveTouchRectangleObject toObject=null;
	
	public InteractiveConnector(ExamProcedureSlice examProcedureSlice, Context context) {
		super();
		this.context = context;
		this.examProcedureSlice = examProcedureSlice;
	}
	
	/**
	 * Returns the first object in list order that contains (x, y) and can end a line: a touch
	 * rectangle whose interactiveType is InteractiveConnector, or any LimitedRangeObject. Returns
	 * null when nothing matches or the list is null.
	 */
	public InteractionObject getTouchRectangleObject(float x,float y,String type){
		if(this.examProcedureSlice.interactionObjectList!=null)
			 for(int i=0;i<this.examProcedureSlice.interactionObjectList.size();i++){
				 InteractionObject io=this.examProcedureSlice.interactionObjectList.get(i);	
				
				 if(io instanceof InteractiveTouchRectangleObject||io instanceof LimitedRangeObject) if(((io instanceof InteractiveTouchRectangleObject)&&((InteractiveTouchRectangleObject)io).interactiveType.equals("InteractiveConnector"))||io instanceof LimitedRangeObject){
					 // A search for a To end skips the stored start object, and any other search
					 // skips the stored drop object, so one object cannot become both ends of a
					 // line.
					 if(type.equals("To")){
						 if(fromObject!=null&&io.getIdentifier().equals(fromObject.getIdentifier())) continue;
					 }else{
						 if(toObject!=null&&io.getIdentifier().equals(toObject.getIdentifier())) continue;
					 }
					 if(io instanceof InteractiveTouchRectangleObject){
						 InteractiveTouchRectangleObject obj=(InteractiveTouchRectangleObject)io;	
						
						 if(obj.isInSide(x, y)){
							 return io;
						 }
					 }else if(io instanceof LimitedRangeObject){
						 LimitedRangeObject obj=(LimitedRangeObject)io;
						 if(obj.isInSide(x, y)) return io;
					 }
				 }
				 
					 
			 }
		return null;
	}
	
	public void starDrag(InteractiveTouchRectangleObject interactiveTouchRectangleObject){
		fromObject=interactiveTouchRectangleObject;
	}
	
	public void endDrag(InteractiveTouchRectangleObject interactiveTouchRectangleObject){
		this.toObject=interactiveTouchRectangleObject;
	}
	
	/**
	 * Finds the connector that joins the stored pair in either direction. It accepts that
	 * connector only if it is not an error line and passes the order check and isCorrect; it then
	 * marks both ends and the line correct, and otherwise calls error.
	 */
	public boolean verifyOperation(){
		
		boolean isTarget=false;
		ConnectorObject target=null;
		String targetid=null;
		
		String fid="";
		if(fromObject!=null)
			fid=fromObject.getIdentifier();
		
		String tid=""; 
		if(toObject!=null)
			tid=toObject.getIdentifier();
		
		this.examProcedureSlice.hideHint();
		
		if(this.examProcedureSlice.interactionObjectList!=null)
		 for(InteractionObject io:this.examProcedureSlice.interactionObjectList){
			 if(io.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")){
				 ConnectorObject line=(ConnectorObject)io;
				 targetid=line.getIdentifier(); 
				 
				 if(fromObject!=null&&toObject!=null){
					 if(line.fromObject.getIdentifier().equals(fid)&&line.toObject.getIdentifier().equals(tid)||line.fromObject.getIdentifier().equals(tid)&&line.toObject.getIdentifier().equals(fid)){
						 if(!line.isErrorLine){
							 Log.e("no", ""+line.getIdentifier());
							 target=line;
						 }
						 // The loop stops at the first connector that joins the pair, even if it
						 // is an error line; target then stays null and the attempt counts as
						 // wrong.
						 break;
					 }
				 }
				
			 }
		}	
		
		
		if(target!=null){
				// A positive order index means the connector must come next in the sequence, so it
				// has to equal the object at position orderCorrectCount. A connector with any
				// other index may be drawn at any time.
				if(target.getOrderIndex()>0){
					if(this.examProcedureSlice.getObjectAtOrder(this.examProcedureSlice.orderCorrectCount).equals(target)){
						if(isCorrect(target))isTarget=true;
					}
				}else{
					if(isCorrect(target))isTarget=true;
				}
			}
			
			if(isTarget){
				// A line that is already solved returns true without notifying the slice again.
				if(target.getCorrect())
					return true;
				GroupExamHandle.getIsExam();
				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				target.setCorrect(true);
				this.examProcedureSlice.correct(target.identifier,2);
			}else{
				this.examProcedureSlice.error(targetid);
			}
    	
	
		return isTarget;
		
	}
	
	/**
	 * Verifies a drag of one picture onto another. The pair is broadcast as VERIFY:fid;tid before
	 * any check, and every rejection returns the dragged object to its old position.
	 */
	public boolean verifyOperationByPicInterObj(){		
		boolean isTarget=false;
		
		this.examProcedureSlice.hideHint();
		
		String fid=""; 
		if(fromObject!=null)fid=fromObject.getIdentifier();
		
		String tid=""; 
		if(toObject!=null)tid=toObject.getIdentifier();		
		
		examProcedureSlice.sendBookSyncMessage("VERIFY:"+fid+";"+tid);
		
		if(this.fromObject==null||this.toObject==null){if(fromObject!=null)fromObject.restorePosition();return false;}
			
		// A drop onto another draggable picture, or onto an object whose IsErrorChoose is 1, is
		// rejected before any connector is searched.
		if(this.toObject instanceof InteractiveTouchRectangleObject){
			if(this.toObject.attributeDictionary.containsKey("isPictureDragObject")&&
				this.toObject.attributeDictionary.get("isPictureDragObject").toString().equals("1")){
				fromObject.restorePosition();
				return false;				
			}
			
			if(this.toObject.attributeDictionary.containsKey("IsErrorChoose")&&
				this.toObject.attributeDictionary.get("IsErrorChoose").toString().equals("1")){	
				fromObject.restorePosition();
				return false;	
			}						
		}
		
		ConnectorObject target=null;
		
		if(fromObject!=null&&toObject!=null)
		if(this.examProcedureSlice.interactionObjectList!=null)
		 for(InteractionObject io:this.examProcedureSlice.interactionObjectList){
			 if(io.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")){
				 ConnectorObject line=(ConnectorObject)io;
				 // This loop matches on the connectors' From and To identifiers. A non-error match
				 // ends the search, while an error-line match is kept only until a later non-error
				 // one replaces it.
				 if(line.getFrom().equals(fid)&&line.getTo().equals(tid)||line.getFrom().equals(tid)&&line.getTo().equals(fid)){
					 target=line;
					 if(!line.isErrorLine)
						 break;
				 }
			 }
		}					
		
		if(target!=null&&!target.isErrorLine){
			if(target.getOrderIndex()>0){
				if(this.examProcedureSlice.getObjectAtOrder(this.examProcedureSlice.orderCorrectCount).equals(target)){
					if(isCorrect(target))isTarget=true;
				}
			}else{
				if(isCorrect(target))isTarget=true;
			}
			
			if(isTarget){
				
				if(GroupExamHandle.getIsExam()){
					GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, this.examProcedureSlice.interactionObjectGroupList, this.fromObject.getIdentifier());
				}						
				fromObject.setCorrect(true);
				toObject.setCorrect(true);
				target.setCorrect(true, true);
				this.examProcedureSlice.correct(target.identifier,2);					
				// On success the dragged picture is placed at the target's position instead of
				// being restored.
				fromObject.putToTargetPosition(toObject, true);
				
				return true;
			}else{
				fromObject.restorePosition();	
				return false;
			}	
		}else{
			fromObject.restorePosition();
			return false;
		}
	}
	
	
	
	
	/**
	 * A unidirectional connector needs the stored start to be its From end and the drop its To
	 * end; any other connector passes in either direction. Example: for a connector from A to B, a
	 * drag from B to A passes only if the connector is not unidirectional.
	 */
	public boolean isCorrect(ConnectorObject target){
		if(target.unidirectional){
			if(target.fromObject.identifier.equals(this.fromObject.getIdentifier())&&target.toObject.getIdentifier().equals(this.toObject.getIdentifier())){
				return true;
			}
		}else{
			if(target.fromObject.getIdentifier().equals(this.fromObject.getIdentifier())&&target.toObject.getIdentifier().equals(this.toObject.getIdentifier())||target.fromObject.getIdentifier().equals(this.toObject.getIdentifier())&&target.toObject.getIdentifier().equals(this.fromObject.getIdentifier())){
				return true;
			}
		}
		return false;
	}
			
		
}
