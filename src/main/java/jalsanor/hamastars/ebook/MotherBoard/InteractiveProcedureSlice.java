/*
 * A slice whose interaction objects are input boxes and essay answers. It checks typed answers the
 * same way the exam input checker does, but reports through its own correct and error methods.
 * Interaction is switched on or off for all loaded objects together, and the layouts either show
 * colours and hints or hide them for exams.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class InteractiveProcedureSlice extends GeneralProcedureSlice{
	
	
	public InteractiveProcedureSlice(Context context,int sliceIndex) {
		super( context,sliceIndex);
	}
	
	/**
	 * Essay answers are not graded: the text is stored, the hint is hidden, and the call always
	 * returns true.
	 */
	public boolean verifyEssayQuestionOperation(String id,String answer){
		this.hideHint();
		this.answer=answer;
		return true;
	}
	
	public boolean verifyOperation(String interactionObjectID,String answer){
		boolean isTarget=false;
		InteractionObject io_1=null;
		if(this.interactionObjectList!=null)
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 io_1=this.interactionObjectList.get(i);
			 if(io_1.getIdentifier().equals(interactionObjectID)){
				 InteractiveInputRectangleObject input=(InteractiveInputRectangleObject)io_1;
				 // Accepted answers are split on semicolons; matching is exact when caseSensitive
				 // is "1" and lower-cased otherwise.
				 List<String> enumList= Arrays.asList(input.correctAnswer.trim().split(";"));
				 for(String a:enumList){					 					 
					 if(input.caseSensitive.equals("1")){
						 if(a.equals(answer)){
							 isTarget=true;
							 break;
						 }
					 }else{
						 if(a.toLowerCase().equals(answer.toLowerCase())){
							 isTarget=true;
							 break;
						 }
					 }
				 }
				 break;
			 }
		 }	
		// without a matching identifier the last visited object is used
		InteractiveInputRectangleObject inio=(InteractiveInputRectangleObject)io_1;
		inio.answer=answer;
		
		if(!GroupExamHandle.getIsExam()){
			if(isTarget){
				
				// Outside group exams a repeated right answer returns early, so correct is
				// reported once per box.
				if(inio.getCorrect())
					return isTarget;
				
				inio.setCorrect(true);
				correct(interactionObjectID,3);
				
			}else{
				error(interactionObjectID);
			}	
		}else{
			
			// In a group exam the box's group is bound to the current slice. A score is computed
			// only when that call returns group data, while a right answer marks the box either
			// way.
			GroupExamData ged=GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, this.interactionObjectGroupList, interactionObjectID);
						
			if(ged!=null){				
				if(isTarget)inio.setCorrect(true);
				GroupExamHandle.calculateInputScore(inio, ged, isTarget);				
			}else{
				if(isTarget)inio.setCorrect(true);
			}			
		}
		return isTarget;
	}
	

	@Override
	public void enableInteraction() {
		DebugMessage.functionLog(DEV, "enableInteraction");
		if(this.interactionObjectList!=null)
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 this.interactionObjectList.get(i).enableInteraction();
		 }	
	}
	
	@Override
	public void disableInteraction() {
		DebugMessage.functionLog(DEV, "disableInteraction");
		if(this.interactionObjectList!=null)
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 this.interactionObjectList.get(i).disableInteraction();
		 }		
	}

	
	@Override	
	public void normalLayout(){		
		this.showColor();
		this.showHint(null);
	}

	@Override
	public void examLayout() {	
		this.hideColor();
		this.hideHint();
	}
	
	/**
	 * Shows the same answer text in every input box of the slice, then redraws once; it does
	 * nothing when the list is null.
	 */
	void showUserAnswer(String answer){
		if(this.interactionObjectList!=null){
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 if(interactionObjectList.get(i) instanceof InteractiveInputRectangleObject)
				 ((InteractiveInputRectangleObject)interactionObjectList.get(i)).showUserAnswer(answer);
		 }	
		 motherboard.invalidate();
		}
	}

	@Override
	public void examAndPlayLayout() {
		this.hideColor();
		this.hideHint();
	}
	
}
