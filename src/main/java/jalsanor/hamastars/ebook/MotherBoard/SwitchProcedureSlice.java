/*
 * A slice that turns interaction on as soon as its motherboard is set up, and reports no
 * interaction objects.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

public class SwitchProcedureSlice extends GeneralProcedureSlice {
	
	int page=0;
	public SwitchProcedureSlice(Context context,int page) {
		super( context,page);
		this.page=page;
	}

	@Override
	public void initialMotherBoard(int sliceIndex){
		super.initialMotherBoard(sliceIndex);
		this.enableInteraction();	
	}

	@Override
	public  int getInteractionObjectCount(){
		return 0;
	}
	
	
}
