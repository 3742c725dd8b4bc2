/*
 * Keeps one shared set of trigger objects for the whole app, reached through `Instance()`.
 * `ScenesUtility` uses it to clean these triggers between scenes.
 */
package jalsanor.hamastars.magicvr.Utility;

import jalsanor.hamastars.magicvr.Event.Trigger.Group.TriggerCollidedWithObj;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerAnObjCollidedWith;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerCollidedWith;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerCollidedWithType;
import jalsanor.hamastars.magicvr.Event.Trigger.Object.TriggerIntoSight;
import jalsanor.hamastars.magicvr.Event.Trigger.World.TriggerTimeElapsed;
import jalsanor.hamastars.magicvr.Event.Trigger.World.TriggerTimeRepeated;

public class Singleton {
	private static Singleton instance;
	public TriggerTimeElapsed triggerTimeElapsed;
	public TriggerTimeRepeated triggerTimeRepeated;
	public TriggerCollidedWith triggerCollidedWith;
	public TriggerAnObjCollidedWith triggerAnObjCollidedWith;
	public TriggerIntoSight triggerIntoSight;
	public TriggerCollidedWithType triggerCollidedWithType;
	public TriggerCollidedWithObj triggerCollidedWithObj;
	
    /**
     * Private, so the seven trigger objects exist only once and are all built on the first
     * `Instance()` call.
     */
    private Singleton(){
    	triggerTimeElapsed = new TriggerTimeElapsed();
    	triggerTimeRepeated = new TriggerTimeRepeated();
    	triggerCollidedWith = new TriggerCollidedWith();
    	triggerAnObjCollidedWith = new TriggerAnObjCollidedWith();
    	triggerIntoSight = new TriggerIntoSight();
    	triggerCollidedWithType = new TriggerCollidedWithType();
    	triggerCollidedWithObj = new TriggerCollidedWithObj();
    }
    
    /**
     * `synchronized`, so threads that call it at the same time before anything exists still create
     * only one instance.
     */
    public static synchronized Singleton Instance(){
        if(instance == null){
        	instance = new Singleton();
        }
        return instance;
    }
}
