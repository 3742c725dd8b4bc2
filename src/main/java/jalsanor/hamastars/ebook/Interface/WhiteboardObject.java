/*
 * Contract for whiteboard items that expose an identifier and a layer index.
 */
package jalsanor.hamastars.ebook.Interface;

public interface WhiteboardObject {
	String getIdentifier();
	int getLayerIndex();
}
