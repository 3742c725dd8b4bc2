/*
 * Polls the VR controller's button states from GlobalData and turns them into named trigger
 * events. Per-button down flags are kept in GlobalData so a press can be told apart from a hold
 * across calls. Each call does nothing when no controller is set.
 */
package jalsanor.hamastars.magicvr.Player.VRController;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class ControllerAction {
    
    private static String videoName = "a";
    
   public static boolean isGripFirstDown;
   
   
    public static void check()
    {
        if(GlobalData.controller == null) return;
        // While the touchpad is held, each call fires TouchpadDown; the first call after a release
        // passes "isFirst" and later ones pass an empty string.
        if( GlobalData.controller.clickButtonState == true)  
        {                       
            if(GlobalData.isTouchpadButtonDown == false)
            {
                GlobalData.isTouchpadButtonDown = true;
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TouchpadDown", null, "isFirst");                                        
            }else
            {
                GlobalData.isTouchpadButtonDown = true;
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TouchpadDown", null, "");                                        
            }
        
        }else
        {
            // TouchpadUp fires once, on the first call after the touchpad is let go.
            if(GlobalData.isTouchpadButtonDown == true)
            {
                GlobalData.isTouchpadButtonDown = false;
 
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TouchpadUp");  
            }      
            GlobalData.isTouchpadButtonDown = false;
         }
         
        // The app button state drives the TriggerDown and TriggerUp events and, while held, calls
        // act on the worn handset object on every call.
        if( GlobalData.controller.appButtonState == true)  
        {                   
            if(GlobalData.isAppButtonDown == false)
            {
                GlobalData.isAppButtonDown = true;
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TriggerDown", null, "isFirst");                                            
                 
            }else
            {
                GlobalData.isAppButtonDown = true;
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TriggerDown", null, ""); 
            }
            
            if(GlobalData.handsetWoreObject != null)
            {
                GlobalData.handsetWoreObject.act();
            }
        }else
         {   
            // On release the worn object gets deAct and the GUI child named ExamFeedbackPicture is
            // removed, both only on the first call after release.
            if(GlobalData.isAppButtonDown == true)
            {
                GlobalData.isAppButtonDown = false;
 
                TriggerEventBased.checkTrigger("Event.Trigger.Vive.TriggerUp");  
                
                if(GlobalData.handsetWoreObject != null)
                {
                    GlobalData.handsetWoreObject.deAct();
                }
                
                if(GlobalData.guiNode != null)
                {
                    GlobalData.guiNode.detachChildNamed("ExamFeedbackPicture");
                }
            }
            GlobalData.isAppButtonDown = false;
         }
                  
                 
         if( GlobalData.controller.homeButtonState == true)  
         {                     
         }
        
    }
    
}
