/*
 * Fades a light node's color linearly toward a target color over a duration in seconds, starting
 * from the color the node had when it was set. It takes one step per act call and then queues
 * itself for removal from the node.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Light;

import com.jme3.math.ColorRGBA;

import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class LightChangeColor extends RepeatedlyUpdateBasedObject
{
    private LightNode lightNode = null;
    private ColorRGBA changedColor = null;
    public float duration = 0f;
    private long startTime = 0;
    private ColorRGBA originalColor = null;
    
    public LightChangeColor()
    {
        // Timing starts at construction, not when the node is set; start and elapsed time are
        // compared in milliseconds against duration times 1000.
        this.startTime = GlobalData.elapsedTime;
    }
    
    @Override
    public void act()
    {
        super.act();
        
        if(this.lightNode == null) return;
        if(GlobalData.elapsedTime > this.startTime + this.duration * 1000)
        {
            lightNode.removeRepeatedlyUpdateObject(this);
            return;
        }else
        {
            // Once queued for removal it does no further color work.
            if(lightNode.getDeletedRepeatedlyUpdateList().contains(this)) return;
        }

        long currentDuration = GlobalData.elapsedTime - startTime;
        if(this.duration != 0 && changedColor != null && originalColor != null)
        {   
            // Each channel is the original plus the difference times elapsed seconds over
            // duration, floored at 0; for example, r from 0 to 1 over 2 seconds gives 0.25 after
            // 500 ms.
            ColorRGBA currentColor = new ColorRGBA(
                    Math.max(0, originalColor.r + (changedColor.r - originalColor.r) * ((currentDuration/ 1000f) / duration)), 
                    Math.max(0, originalColor.g + (changedColor.g - originalColor.g) * ((currentDuration/ 1000f) / duration)), 
                    Math.max(0, originalColor.b + (changedColor.b - originalColor.b) * ((currentDuration/ 1000f) / duration)), 
                    Math.max(0, originalColor.a + (changedColor.a - originalColor.a) * ((currentDuration/ 1000f) / duration)));

            this.lightNode.setColor(currentColor); 
        }
        
    }
    
    public void setLightNode(LightNode lightNode)
    {
        this.lightNode = lightNode;
        this.originalColor = lightNode.getColor().clone();
    }
    
    public void setColor(ColorRGBA changedColor)
    {
        // Needs setLightNode first; the target is scaled by the node's strength.
        this.changedColor = changedColor.mult(lightNode.getStrength());
    }
    
    public void setDuration(float duration)
    {
        this.duration = duration;
    }

}
