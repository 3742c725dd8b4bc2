/*
 * Holds three request and camera-view flags with default values; the constructor and release have
 * empty bodies.
 */
package jalsanor.hamastars.ebook.synchronism;

public class WebCamController {
	final String DEV = "WebCamController";

	boolean isConversationRequesting = false;
	boolean isRequestingSpeak = false;
	boolean isShowOnlyOneCameraSyncView = true;

	public WebCamController() {

	}

	public void release() {

	}

}
