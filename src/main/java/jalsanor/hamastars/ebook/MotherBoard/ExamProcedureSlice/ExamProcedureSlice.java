/*
 * An exam slice that owns two answer checkers, one for typed input and one for drawn connections,
 * and drives the interaction objects loaded by its parent class. After loading,
 * setInteractionObjectInteraction links each connector to its two endpoint rectangles, which the
 * connection checker later reads when it compares a drawn pair. The layout methods then decide
 * whether colours and hints are shown.
 */
package jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice;

import android.content.Context;

import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ExamProcedureSlice extends GeneralProcedureSlice {	
	private final static String TAG="ExamProcedureSlice";
	public InteractiveInput interactiveInput=null;
	public InteractiveConnector interactiveConnector=null;
	
	public ExamProcedureSlice(Context context,int sliceIndex) {
		super( context,sliceIndex);	
		// Both helpers receive this slice so they can read its object list and report results
		// through its correct and error calls.
		interactiveInput=new InteractiveInput(this,context);
		interactiveConnector=new InteractiveConnector(this,context);
	}


	@Override
	public void enableInteraction() {
		DebugMessage.functionLog(TAG, "enableInteraction");
		if(this.interactionObjectList!=null)
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 this.interactionObjectList.get(i).enableInteraction();
		 }	
			
	}
	
	@Override
	public void disableInteraction() {
		DebugMessage.functionLog(TAG, "disableInteraction");
		if(this.interactionObjectList!=null)
		 for(int i=0;i<this.interactionObjectList.size();i++){
			 this.interactionObjectList.get(i).disableInteraction();
		 }		
	}
	
	@Override
	public void setInteractionObjectInteraction(){
		
		if(this.interactionObjectList!=null){
			for(int i=0;i<this.interactionObjectList.size();i++){
				InteractionObject io= interactionObjectList.get(i);
				
				// Connectors are recognised by their formatter type string, and their From and To
				// identifiers are resolved into endpoint objects here. Those endpoints must be
				// InteractiveTouchRectangleObject instances, or the cast throws.
				if(io.getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")){					
					ConnectorObject co=(ConnectorObject)interactionObjectList.get(i);
					co.fromObject=(InteractiveTouchRectangleObject)getInteractionObject(co.From);
					co.toObject=(InteractiveTouchRectangleObject)getInteractionObject(co.To);
				}
				
				io.initialInteraction();				
			}
			motherboard.invalidate();			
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

	@Override 
	public void examAndPlayLayout() {
		this.hideColor();
		this.hideHint();
	}
	


}
