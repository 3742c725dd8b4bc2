/*
 * Pairs an animation list with the whiteboard object it targets, which is named in its attribute
 * map.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationList {
    public HashMap<String, Object> attributes;
    
    public ArrayList<Object> animationArray;
    
    public AnimationList(){
        
    }
    
    public String getWhiteboardObjectIdentifier(){
        // Throws when the WhiteboardObjectIdentifier key is missing.
        return attributes.get("WhiteboardObjectIdentifier").toString();
    }
    
}
