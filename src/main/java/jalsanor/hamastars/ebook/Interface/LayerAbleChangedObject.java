/*
 * Contract for identified objects whose z-order layer index can be read and changed.
 */
package jalsanor.hamastars.ebook.Interface;

public interface LayerAbleChangedObject {
	String getIdentifier();
	int getLayerIndex();
	void setLayerIndex(int zIndex);
}
