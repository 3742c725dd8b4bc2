/*
 * Contract for objects that start, stop and report animations selected by a prefix string.
 */
package jalsanor.hamastars.ebook.Interface;

public interface AnimationObject {
	public boolean isAnimating();
	public void startAnimation(String prefix);
	public void startGroupAnimation(String prefix);
	public void stopAnimation();
}
