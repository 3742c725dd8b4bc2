/*
 * Holds an optional set of animation paths and a loose attribute map for one animation.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.HashMap;

public class Animation {
    public AnimationPaths animationPaths = null;
    public HashMap<String, Object> attributes;
    
    public Animation(){
        
    }
}
