/*
 * Tracks a group of animation sets and the playable objects that they drive. maxSequence scans the
 * sets for the highest sequence number, and setAnimationPlayedSequence clamps the played counter
 * against that cached value, so maxSequence must run first. isAnimating and getAnimatingObject
 * poll each entry of animationObjectArray. reset rewinds the counter and restores each set's
 * repeat count.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.AnimationObject;

public class AnimationGroup {

    public HashMap<String, Object> attributes;
    public float version;
    /**
     * Set only by maxSequence(), so it stays 0 until that method is called.
     */
    public int _maxSequence;
    public int _animationPlayedSequence = 0;
    
    /**
     * Typed as Object, but every read below casts the entries to AnimationObject.
     */
    public ArrayList<Object> animationObjectArray;
    public ArrayList<AnimationSet> animationSetArray;
    
    public int maxSequence(){
        // Starts at -1, so an empty set list returns -1, and sets with sequences 1, 3 and 2 return
        // 3.
        _maxSequence = -1;
        for(int i = 0; i < animationSetArray.size(); i++){
            AnimationSet animationSet = animationSetArray.get(i);
            if(animationSet.getSequence() > _maxSequence){
                _maxSequence = animationSet.getSequence();
            }
        }
        return _maxSequence;
    }
    
    public void setAnimationPlayedSequence(int animationPlayed){
        _animationPlayedSequence = animationPlayed;
        // A value past the last sequence wraps to 0: with a max of 3, passing 4 stores 0 and
        // passing 3 keeps 3.
        if(_animationPlayedSequence > _maxSequence){
            _animationPlayedSequence = 0;
        }
    }
    
    public boolean isAnimating(){
        if(animationObjectArray != null){
            for(int i = 0; i < animationObjectArray.size(); i++){
                AnimationObject animationObject = (AnimationObject)animationObjectArray.get(i);
                if(animationObject.isAnimating() == true){
                    return true;
                }
            }
        }
      
        return false;
    }
    
    public AnimationObject getAnimatingObject(){
        // A null array means nothing is animating; the first animating object found wins.
        if(animationObjectArray != null){
            for(int i = 0; i < animationObjectArray.size(); i++){
                AnimationObject animationObject = (AnimationObject)animationObjectArray.get(i);
                if(animationObject.isAnimating() == true){
                    return animationObject;
                }
            }
        }
        
        return null;
    }
    
    public void reset(){
        _animationPlayedSequence = 0;
        for(int i = 0; i < animationSetArray.size(); i++){
            AnimationSet animationSet = animationSetArray.get(i);
            animationSet.reset();
        }
    }
}
