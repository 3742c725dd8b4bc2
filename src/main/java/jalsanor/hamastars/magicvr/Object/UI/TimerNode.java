/*
 * Shows an hh:mm:ss timer built from digit images stored in the same folder as a configured
 * background picture, and counts up or down once a second on a separate thread. The constructor
 * lays out the background and three two-digit groups, then places the whole timer by a named
 * screen position. start attaches the timer to guiNode, launches the worker thread once and fires
 * a TimerStart trigger. Each tick, the worker changes the hour, minute and second fields and
 * enqueues the digit redraw on the application thread. stop, also run on the application thread,
 * ends the worker, detaches modelNode and fires TimerFinish.
 */
package jalsanor.hamastars.magicvr.Object.UI;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;

import java.io.File;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.FileUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class TimerNode extends ModelNode
{
    /**
     * The layout uses a 500x160 reference design scaled to 29% of the screen width, truncated to
     * whole pixels; for example, width 1280 gives 371, height 118.72, and digits of 44.52 x 66.78.
     */
    private final float TIMER_WIDTH = (int)(GlobalData.settings.getWidth() * 0.29);
    private final float TIMER_HEIGHT = TIMER_WIDTH * 160f / 500f;
    private final float NUMBER_TEXTURE_WIDTH = TIMER_WIDTH * 60f / 500f;
    private final float NUMBER_TEXTURE_HEIGHT = TIMER_HEIGHT * 90f / 160f;
    private String resourceFolderPath = null;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private Node hourNode = null;
    private Node minuteNode = null;
    private Node secondNode = null;
    private boolean isCountdown = false;
    private boolean isPause = false;
    private boolean isStart = false;

    private Thread timerThread = null;
    private TimerRunnable timerRunnable = null;

    public TimerNode(MaterialObject uif)
    {
        timerRunnable = new TimerRunnable();

        //初始化成員元件
        if(uif.getIsCountdown().equals("Y"))
        {
            // Only the exact string "Y" selects counting down; any other value counts up.
            isCountdown = true;
        }
        else
        {
            isCountdown = false;
        }

        Node tempTimerNode = new Node();
        // Digit images 0.png to 9.png are looked up in the same folder as the background image.
        resourceFolderPath = FileUtility.getFilePath(uif.getResourceObject().getFilePath());
        Node timerBG = GUICreation.createPicture(resourceFolderPath + File.separator + FileUtility.getFileName(uif.getResourceObject().getFilePath()),TIMER_WIDTH, TIMER_HEIGHT, false);
        tempTimerNode.attachChild(timerBG);

        hourNode = createNumberNode(hour);
        // The hour group starts at 20/500 of the width and is centred vertically; a z of 0.001
        // keeps the digits in front of the background.
        hourNode.setLocalTranslation(TIMER_WIDTH * 20f / 500f, (TIMER_HEIGHT - NUMBER_TEXTURE_HEIGHT) / 2, 0.001f);
        tempTimerNode.attachChild(hourNode);

        minuteNode = createNumberNode(minute);
        // Each group is two digits wide plus a 50/500 gap; for example, with width 371, hour x =
        // 14.84, minute x = 14.84 + 89.04 + 37.1 = 140.98, and second x = 267.12.
        minuteNode.setLocalTranslation(hourNode.getLocalTranslation().x + NUMBER_TEXTURE_WIDTH * 2 + TIMER_WIDTH * 50f / 500f, hourNode.getLocalTranslation().y, hourNode.getLocalTranslation().z);
        tempTimerNode.attachChild(minuteNode);

        secondNode = createNumberNode(second);
        secondNode.setLocalTranslation(minuteNode.getLocalTranslation().x + NUMBER_TEXTURE_WIDTH * 2 + TIMER_WIDTH * 50f / 500f, hourNode.getLocalTranslation().y, hourNode.getLocalTranslation().z);
        tempTimerNode.attachChild(secondNode);

        getModel().attachChild(tempTimerNode);


        // The corners are offset by 22% of the screen on both axes, and Top and Bottom by 24%
        // vertically; any other string matches no case, so no translation is set.
        switch (uif.getTimerScreenLocation())
        {
            case "LeftTop":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 - GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 + GlobalData.settings.getHeight() * 0.22f, 0);
                break;
            case "Top":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 + GlobalData.settings.getHeight() * 0.24f, 0);
                break;
            case "RightTop":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 + GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 + GlobalData.settings.getHeight() * 0.22f, 0);
                break;
            case "Left":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 - GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2, 0);
                break;
            case "Center":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2, 0);
                break;
            case "Right":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 + GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2, 0);
                break;
            case "LeftBottom":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 - GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 - GlobalData.settings.getHeight() * 0.22f, 0);
                break;
            case "Bottom":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 - GlobalData.settings.getHeight() * 0.24f, 0);
                break;
            case "RightBottom":
                setLocalTranslation((GlobalData.settings.getWidth() - TIMER_WIDTH) / 2 + GlobalData.settings.getWidth() * 0.22f, (GlobalData.settings.getHeight() - TIMER_HEIGHT) / 2 - GlobalData.settings.getHeight() * 0.22f, 0);
                break;
        }
    }

    private Node createNumberNode(int num)
    {
        Node numberNode = new Node();

        // Both digits start as 0.png; the names numberNode1 and numberNode2 are what
        // changeNumberTexture looks up later.
        Node number1 = GUICreation.createPicture(resourceFolderPath + File.separator + "0.png", NUMBER_TEXTURE_WIDTH, NUMBER_TEXTURE_HEIGHT, false);
        Node number2 = GUICreation.createPicture(resourceFolderPath + File.separator + "0.png", NUMBER_TEXTURE_WIDTH, NUMBER_TEXTURE_HEIGHT, false);
        number1.setName("numberNode1");
        number2.setName("numberNode2");
        number2.setLocalTranslation(NUMBER_TEXTURE_WIDTH, 0, 0);
        numberNode.attachChild(number1);
        numberNode.attachChild(number2);

        return numberNode;
    }

    private void changeNumberTexture(Node timerNumberNode, int num)
    {
        String number1 = "0";
        String number2 = "0";

        // Splits the value into tens and units; for example, 7 gives "0" and "7", and 42 gives "4"
        // and "2".
        if(num > 9)
        {
            number1 = Integer.toString(num / 10);
        }

        number2 = Integer.toString(num % 10);

        // Registers a file locator at the project path before loading digit textures from
        // resourceFolderPath.
        GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
        // Reaches the child geometry named "geo" inside each digit picture and swaps its ColorMap
        // texture.
        Geometry geo = (Geometry) ((Node)timerNumberNode.getChild("numberNode1")).getChild("geo");
        Texture texture = GlobalData.assetManager.loadTexture(new TextureKey(resourceFolderPath + File.separator + number1 + ".png", true));
        geo.getMaterial().setTexture("ColorMap", texture);

        geo = (Geometry) ((Node)timerNumberNode.getChild("numberNode2")).getChild("geo");
        texture = GlobalData.assetManager.loadTexture(new TextureKey(resourceFolderPath + File.separator + number2 + ".png", true));
        geo.getMaterial().setTexture("ColorMap", texture);

    }

    public boolean getIsCountdown()
    {
        return isCountdown;
    }
    public boolean getIsStart()
    {
        return isStart;
    }
    /**
     * Stores the value and redraws the digits; this changes materials, so the worker thread
     * reaches it only through enqueue.
     */
    public void setHour(int hour)
    {
        this.hour = hour;
        changeNumberTexture(hourNode, hour);
    }
    public void setMinute(int minute)
    {
        this.minute = minute;
        changeNumberTexture(minuteNode, minute);
    }
    public void setSecond(int second)
    {
        this.second = second;
        changeNumberTexture(secondNode, second);
    }

    public void start()
    {
        if(this.getParent() == null) {
            GlobalData.guiNode.attachChild(this);
        }

        // start also resumes a paused timer; the isStart guard ensures only one worker thread and
        // one TimerStart trigger per run.
        isPause = false;
        if(!isStart)
        {
            isStart = true;
            timerThread = new Thread(timerRunnable);
            timerThread.start();
            TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerStart", identifier);
        }
    }

    public void pause()
    {
        isPause = true;
    }

    public void stop()
    {
        // Enqueued so the worker thread can call stop, and the scene-graph removal still happens
        // on the application thread.
        GlobalData.jmonkeyApp.enqueue(new Runnable() {
            @Override
            public void run() {

                pause();
                isStart = false;
                if (timerThread != null) {
                    // Interrupting wakes the worker from its sleep; isStart is already false, so
                    // the loop exits on its next check.
                    timerThread.interrupt();
                    timerThread = null;
                }


                // Detaches modelNode from its parent, then reports the finish trigger.
                modelNode.removeFromParent();
                TriggerEventBased.checkTriggerWithString("Event.Trigger.UI.TimerFinish", identifier);
            }
        });
    }

    private class TimerRunnable implements Runnable
    {
        @Override
        public void run() {

            // The loop ends on an interrupt or once isStart is cleared.
            while(!Thread.currentThread().isInterrupted())
            {
                if(!isStart)
                {
                    break;
                }

                try
                {
                    // Catching InterruptedException clears the thread's interrupt status, so after
                    // stop the loop relies on the isStart checks to skip the tick and exit.
                    Thread.sleep(1000);
                }catch (InterruptedException e)
                {

                }

                // A paused timer still sleeps each second but leaves its values unchanged.
                if(!isPause && isStart)
                {
                    if(isCountdown)
                    {
                        // Borrows down through the units; for example, 1:00:00 becomes 0:59:59,
                        // and at 0:00:00 the hour drops below zero, so all fields reset to zero
                        // and stop is called.
                        second--;
                        if(second < 0)
                        {
                            second = 59;
                            minute--;
                        }

                        if(minute < 0)
                        {
                            hour--;
                            minute = 59;
                        }

                        if(hour < 0)
                        {
                            hour = 0;
                            minute = 0;
                            second = 0;
                            stop();
                        }
                    }
                    else
                    {
                        // Carries up through the units; for example, 0:59:59 becomes 1:00:00.
                        second++;
                        if(second > 59)
                        {
                            second = 0;
                            minute++;
                        }

                        if(minute > 59)
                        {
                            minute = 0;
                            hour++;
                        }

                        if(hour > 99)
                        {
                            //最多計時99小時
                            stop();
                        }
                    }


                    // The redraw reads the fields when it runs on the application thread, so it
                    // shows whatever values they hold at that moment.
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            setHour(hour);
                            setMinute(minute);
                            setSecond(second);
                        }
                    });
                }


            }

        }
    }
}
