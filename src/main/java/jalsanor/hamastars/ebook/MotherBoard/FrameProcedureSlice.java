/*
 * A slice with no behaviour beyond its parent, built for a given slice index.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;

public class FrameProcedureSlice extends GeneralProcedureSlice {

	public FrameProcedureSlice(Context context, int sliceIndex) {
		super(context, sliceIndex);
		this.sliceIndex = sliceIndex;
	}
	
}
