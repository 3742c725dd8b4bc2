/*
 * Wraps one animation set's attribute map and reads the sequence, start time, trigger type, group
 * and flags from it on each call. setAttribute must run before any getter, because each one reads
 * the map. It also loads the repeat count, which playback can lower and reset restores from the
 * same Repeat value.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationSet {

    public HashMap<String, Object> attributes;
    public ArrayList<AnimationList> animationListArray;
    public int repeat;
    public boolean isPlaying = false;

    public AnimationSet() {

    }

    public void setAttribute(HashMap<String, Object> attrs) {
        attributes = attrs;
        // Repeat must be present and hold integer text, or this throws.
        repeat = Integer.parseInt(attributes.get("Repeat").toString());
    }

    public int getSequence() {
        return Integer.parseInt(attributes.get("Sequence").toString());
    }

    public float getStartTime() {
        return Float.parseFloat(attributes.get("StartTime").toString());
    }

    public String getStartType() {
        return attributes.get("AnimationSetTriggerType").toString();
    }

    public String getGroupIdentifier() {
        // A missing key yields an empty string rather than null; getIdentifier below behaves the
        // same way.
        if (attributes.containsKey("AnimationGroupPlayerIdentifier")) {
            return attributes.get("AnimationGroupPlayerIdentifier").toString();
        }
        return "";
    }

    public String getIdentifier() {
        if(attributes.containsKey("Identifier")){
            return attributes.get("Identifier").toString();
        }
        return "";
    }
    
    public boolean getPlayFromClick(){
        if (attributes.containsKey("PlayFromClick"))
        {
            // Only the exact string 1 enables this; any other value or a missing key gives false.
            if (attributes.get("PlayFromClick").toString().equals("1"))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean waitAllComplete() {
        if (attributes.containsKey("WaitAllComplete")) {
            if (attributes.get("WaitAllComplete").toString().equals("1")) {
                return true;
            }
            return false;
        }
        // Unlike PlayFromClick, a missing WaitAllComplete key defaults to true.
        return true;
    }

    public void reset() {
        repeat = Integer.parseInt(attributes.get("Repeat").toString());
    }
}
