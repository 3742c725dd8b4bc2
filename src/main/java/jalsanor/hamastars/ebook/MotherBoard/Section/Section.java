/*
 * Base for page sections, supplying do-nothing defaults for drawing, media, saving and release
 * hooks. Callers can treat any section through this one type, and subclasses override only the
 * hooks they support.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;

public class Section extends RelativeLayout implements ScaleAbleObject {
    /**
     * Not assigned in this class, so it stays null unless a subclass sets it.
     */
    protected HashMap<String, Object> sectionDictionary;

    public Section(Context context) {
        super(context);
    }

    public void initialUserCreateObjectDicArr(List<HashMap<String, Object>> arr) {

    }

    public List<HashMap<String, Object>> save() {
        // This and the other default getters return null, so callers must handle null from any
        // section that does not override them.
        return null;
    }

    public void reStoreObject() {

    }

    public void releaseMedia() {

    }

    public void releaseUserCreateObject() {

    }

    public void releaseWhiteboardObject() {
        // Both this method and release call releaseMedia, so overriding releaseMedia changes the
        // behavior of all three.
        releaseMedia();
    }

    public void releaseSearchObject() {

    }

    public void enableDraw() {

    }
    
    public void addErasingPicture(String imagePath) {
    	
    }
    
    public void addStampPicture(String imagePath) {
    	
    }

    public void releasePictureObject() {

    }

    public void addExternalPicture(String imagePath) {

    }

    public void addExternalVideo(String videoPath) {

    }

    public void addAudioMemoObject(String audioPath) {

    }

    public void syncWhiteBoradObject(String cmd, String id) {

    }

    @Override
    public void reScaling(int width, int height) {

    }

    public void releaseIntroductionView() {

    }

    public Bitmap getImage() {
        return null;
    }

    public void release() {
        releaseMedia();
    }

    public String getIdentifier() {
    	return null;
    }
    
    public String getImagePath() {
    	return null;
    }

    public void releaseAdditionalFileObject(String fileName) {

    }

    public void releaseAdditionalObject() {

    }

    public void releaseVideo() {

    }
    
    public void autoPlayMedia(){
    	
    }
    
    public void autoPlayMovie() {
    	
    }
    
	public List<LayoutParams> getVideoPosition(){
		return null;
		 
	 }
	
    public void stopMedia() {
    	 
	}
}
