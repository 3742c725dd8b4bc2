/*
 * Contract for views that switch between normal, exam and exam-with-play layouts.
 */
package jalsanor.hamastars.ebook.Interface;

public interface ProcedureSlice {
	public void examLayout();
	public void normalLayout();
	public void examAndPlayLayout();
}
