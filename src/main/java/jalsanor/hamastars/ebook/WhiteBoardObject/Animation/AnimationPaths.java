/*
 * Collects animation paths in insertion order; the list starts empty, never null.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;

public class AnimationPaths {
    public ArrayList<AnimationPath> AnimationPathList = new ArrayList<>();
    
    public void add(AnimationPath animationPath){
        AnimationPathList.add(animationPath);
    }
}
