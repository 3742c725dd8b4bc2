/*
 * Shows a speech bubble above a model and keeps it turned toward the player's view every frame.
 * startConversation clears the model's conversation node, attaches a background triangle and the
 * given node, and stops and unregisters any other running Conversation on the same model. It then
 * adds itself to the model's repeatedly-update list and starts a timer thread. After the duration
 * the timer enqueues cleanup on the application thread: it clears the bubble unless stopped,
 * unregisters, and fires the finished trigger once. setModelNode must be called before act or
 * startConversation, and setDuration and setBgColor before startConversation.
 */
package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.PlayerUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class Conversation extends RepeatedlyUpdateBasedObject{
    /**
     * Points at this instance so the anonymous Runnable below can unregister it, since inside that
     * Runnable "this" is the Runnable.
     */
    private Conversation conversation = null;

    /**
     * Zero means the bubble height has not been measured yet; act measures it once on its first
     * call.
     */
    private float topY = 0;

    private ModelNode modelNode = null;

    private NumberObject numberObject = new NumberObject();

    private ColorRGBA bgColor = null;

    /**
     * Set when a newer conversation replaces this one or when the timer finishes; the timer
     * callback reads it to decide whether to clear the bubble and fire the trigger.
     */
    private boolean isStop = false;

    public Conversation(){
        conversation = this;

        this.bgColor = new ColorRGBA(0.13f,0.39f,0.49f,0.8f);
    }

    @Override
    public void act() {
        super.act();

        if(topY==0){
            // The Y extent is half the model's world-bound height, so an extent of 0.5 places the
            // bubble at 0.53; the cast requires the world bound to be a BoundingBox.
            topY = ((BoundingBox)modelNode.getModel().getWorldBound()).getYExtent()+0.03f;

            modelNode.getConversationNode().setLocalTranslation(new Vector3f(0,topY, 0));
        }

        // Re-aimed on every frame so the bubble keeps facing the player as either moves, with Y
        // kept as up.
        modelNode.getConversationNode().lookAt(PlayerUtility.getPlayerViewLocation(GlobalData.selfPlayer), Vector3f.UNIT_Y);
    }

    public void setModelNode(ModelNode modelNode){
        this.modelNode = modelNode;
    }

    public void setDuration(NumberObject d){
        this.numberObject = d.clone();
    }

    public void setBgColor(ColorRGBA bgColor) {
        this.bgColor = bgColor;
    }

    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * 执行对话
     * 仅仅会影响到对话窗口的显示
     * @param sayNode
     */
    public void startConversation(Node sayNode){
        // Drops whatever an earlier conversation left on the node before the new bubble is built.
        modelNode.getConversationNode().detachAllChildren();

        //背景三角形
        Node triangle = Model.createTriangle(Vector3f.ZERO, new Vector3f(0.045f, 0.12f, 0), new Vector3f(-0.045f, 0.12f, 0), bgColor, false);

        modelNode.getConversationNode().attachChild(triangle);
        modelNode.getConversationNode().attachChild(sayNode);

        // The triangle reaches y 0.12, so the said node is raised by its half height plus 0.12;
        // with an extent of 0.05 its centre sits at 0.17 and its lower edge near the triangle top.
        sayNode.setLocalTranslation(0, ((BoundingBox)sayNode.getWorldBound()).getYExtent()+0.12f,0);

        List<RepeatedlyUpdateBasedObject> repeatedlyUpdateBasedObjectList = modelNode.getRepeatedlyUpdateList();
        if(repeatedlyUpdateBasedObjectList!=null){
            for(final RepeatedlyUpdateBasedObject repeatedlyUpdateBasedObject: repeatedlyUpdateBasedObjectList){
                // Any other Conversation still running on this model is marked stopped before it
                // is removed, so its timer will not clear the new bubble; its finished trigger
                // fires immediately. One already stopped or finished is skipped.
                if(repeatedlyUpdateBasedObject instanceof Conversation && !((Conversation) repeatedlyUpdateBasedObject).isStop){
                    ((Conversation) repeatedlyUpdateBasedObject).setIsStop(true);

                    //立刻清除
                    modelNode.removeRepeatedlyUpdateObject(repeatedlyUpdateBasedObject);
                    TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.ConversationFinished", modelNode);
                }
            }
        }


        // Registered after the loop, so the loop never stops this instance itself.
        modelNode.addRepeatedlyUpdateObject(this);

        // The wait runs off the render thread; a duration of 2.5 sleeps 2500 ms, and an interrupt
        // only ends the wait early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long)(numberObject.getNumberValue()*1000));
                } catch (InterruptedException e) {
                    //nothing to do
                }
                // Scene-graph changes are enqueued onto the jME application thread rather than
                // made from the timer thread.
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped conversation leaves the node alone, because its bubble now
                        // belongs to the conversation that replaced it.
                        if(!isStop) {
                            modelNode.getConversationNode().detachAllChildren();
                        }

                        // Unregistering happens in both cases; for a replaced conversation it was
                        // already removed in startConversation.
                        modelNode.removeRepeatedlyUpdateObject(conversation);

                        // A stopped conversation already fired its finished trigger when it was replaced.
                        // A finished one counts as stopped, so a conversation started by its trigger
                        // does not fire it again.
                        if(!isStop) {
                            isStop = true;
                            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.ConversationFinished", modelNode);
                        }
                    }
                });
            }
        }).start();
    }
}
