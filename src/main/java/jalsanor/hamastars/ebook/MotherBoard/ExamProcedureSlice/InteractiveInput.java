/*
 * Checks a typed answer for one input box on an exam slice against its accepted answers and
 * records the result. Outside group exams it reports to the slice's correct or error handlers; in
 * a group exam it marks the box and passes the result on to group scoring.
 */
package jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamData;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Main;

public class InteractiveInput {

	private ExamProcedureSlice examProcedureSlice= null;
	private Context context = null;
	
	public InteractiveInput(ExamProcedureSlice examProcedureSlice, Context context) {
		super();
		this.context = context;
		this.examProcedureSlice = examProcedureSlice;
	}
	
	public boolean verifyOperation(String interactionObjectID,String answer){
		boolean isTarget=false;
		InteractionObject io_1=null;
		
		if(this.examProcedureSlice.interactionObjectList!=null)
		 for(int i=0;i<this.examProcedureSlice.interactionObjectList.size();i++){
			 io_1=this.examProcedureSlice.interactionObjectList.get(i);
			 if(io_1.getIdentifier().equals(interactionObjectID)){
				 InteractiveInputRectangleObject input=(InteractiveInputRectangleObject)io_1;
				 // Accepted answers are separated by semicolons, and only the whole string is
				 // trimmed. With "Cat;dog" and caseSensitive "1", "Cat" matches and "cat" does
				 // not; any other caseSensitive value compares lower-cased text.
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
				
				// An answer that is already marked correct returns true without another correct
				// call.
				if(inio.getCorrect())
					return isTarget;
				
				inio.setCorrect(true);
				this.examProcedureSlice.correct(interactionObjectID,3);
				
			}else{
				this.examProcedureSlice.error(interactionObjectID);
			}	
		}else{
			
			GroupExamData ged=GroupExamHandle.bindGroupList(Main.controller.CurrentSlice, this.examProcedureSlice.interactionObjectGroupList, interactionObjectID);
						
			if(ged!=null){				
				if(isTarget)inio.setCorrect(true);
				// Scoring is passed on only when bindGroupList returns group data.
				GroupExamHandle.calculateInputScore(inio, ged, isTarget);				
			}else{
				if(isTarget)inio.setCorrect(true);
			}			
		}
		return isTarget;
	}
}
