/*
 * Plays the model's current animation channel backwards by setting the channel time on each frame,
 * moving from the animation's end toward zero. The speed stretches or shrinks the reversed run. At
 * the end, a Loop channel wraps around; any other loop mode resets the channel and removes this
 * instance. act pauses while the animation control is disabled.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.animation.LoopMode;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ModelReverseAnimation extends RepeatedlyUpdateBasedObject{
    private ModelNode modelNode = null;
    private float speed = 0;

    /**
     * -1 marks a run that has not started; the first active frame sets it to 0 and measures the
     * run length.
     */
    private float passingTime = -1;
    private float animMaxTime = 0;

    @Override
    public void act() {
        super.act();

        if(modelNode==null||modelNode.getDeletedRepeatedlyUpdateList().contains(this)||!modelNode.getAnimControl().isEnabled()){
            return;
        }

        if(this.passingTime==-1){
            this.passingTime = 0;
            // The length of the reversed run in seconds, ignoring the sign of speed: a 2 s
            // animation at speed 0.5 takes 4 s.
            this.animMaxTime = this.modelNode.getAnimChannel().getAnimMaxTime()/Math.abs(speed);
        }

        // Adds the frame's elapsed milliseconds, converted to seconds.
        this.passingTime +=  (GlobalData.elapsedTime-GlobalData.previousElapsedTime)/1000f;

        if(passingTime<=animMaxTime){
            // One second into a 4 s run of a 2 s animation sets the time to 2 × (1 − 0.25) = 1.5.
            this.modelNode.getAnimChannel().setTime(modelNode.getAnimChannel().getAnimMaxTime()*(1-this.passingTime/animMaxTime));
        }else{
            if(this.modelNode.getAnimChannel().getLoopMode().equals(LoopMode.Loop)){
                // Whole runs are subtracted until the time is back inside one run, so 9 s of a 4 s
                // run becomes 1 s.
                while(this.passingTime>this.animMaxTime){
                    this.passingTime -=  this.animMaxTime;
                }

                this.modelNode.getAnimChannel().setTime(modelNode.getAnimChannel().getAnimMaxTime()*(1-this.passingTime/animMaxTime));
            }else{
                // Returning to -1 makes a later re-registration start a fresh run.
                this.passingTime = -1;
                this.modelNode.getAnimChannel().reset(false);

                this.modelNode.removeRepeatedlyUpdateObject(this);
            }
        }
    }

    public void setModelNode(ModelNode modelNode){
        this.modelNode = modelNode;
    }
    public void setSpeed(float speed){
        this.speed = speed;
    }
}
