/*
 * Shows one picture at a time as the view's background and steps through the list as the user
 * drags horizontally or on a timer. parseXml reads the direction, looping, autoplay and interval
 * attributes, and should run before startPlay. startPlay shows the current picture, starts the
 * timer and installs the drag listener. The timer is a background thread that sleeps and then
 * sends a message to a Handler, whose handleMessage calls nextImage, so picture changes happen on
 * the handler's thread. stopAction ends the thread by clearing the shared running flag and
 * interrupting it.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class RotationObject extends EmbeddedObjectBase implements ActionObject {

    // ---------------------------------------
    // attributes
    private String autoPlay = "0";
    private String direction = "left";
    private String isLoop = "0";
    private int autoPlayInterval = 500; // default

    /**
     * Index into imageList of the picture on screen; nextImage keeps it within 0 to size minus 1.
     */
    private int currentImageIndex = 0;
    /**
     * Raw x of the last point where a step was taken; drag distance is measured from here.
     */
    private float previousActionX = 0.0f;
    // ------------------------------------
    // auto playing
    private AutoPlayingRunnable autoPlayingRunnable = null;
    private Thread autoPlayingThread = null;
    private boolean threadIsRunning = false;
    private Handler autoPlayingHandler = new Handler() {
        public void handleMessage(Message msg) {
            nextImage(direction);
        }
    };

    // ----------------------------------------
    // constructor
    public RotationObject(Context context, EmbeddedObject embeddedObject) {
        super(context, embeddedObject);
    }

    // ---------------------------------------
    // parse the object data in xml
    public void parseXml() {
        // Direction sets which way the timer steps; a drag uses the direction of the finger
        // instead.
        this.direction = this.embeddedObject.getAttribute().get("Direction").toString();
        this.isLoop = this.embeddedObject.getAttribute().get("Looping").toString();
        this.autoPlay = this.embeddedObject.getAttribute().get("Autoplay").toString();
        this.autoPlayInterval = Integer.parseInt(this.embeddedObject.getAttribute().get("AutoplayInterval").toString());
    }

    public void startPlay() {

        // Requires imageList to contain currentImageIndex, so the list must not be empty.
        BitmapDrawable drawable = new BitmapDrawable(null, this.imageList.get(this.currentImageIndex));
        this.setBackground(drawable);

        this.startAction();
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        previousActionX = event.getRawX();
                        break;

                    case MotionEvent.ACTION_MOVE: {

                        // Five units scaled by the device density ratio, so the drag needed for
                        // one step is similar across screens.
                        float threshold = 5 * CheckDeviceLayout.scaledRatioByDpi();

                        // Resetting previousActionX after each step means one long drag steps once
                        // per threshold crossed. A drag to the left moves the index backwards.
                        if ((event.getRawX() - previousActionX) < -threshold) {
                            previousActionX = event.getRawX();
                            nextImage("left");

                        } else if ((event.getRawX() - previousActionX) > threshold) {
                            previousActionX = event.getRawX();
                            nextImage("right");
                        }
                    }
                    break;
                }

                return true;
            }
        });
    }

    /**
     * Computes the neighbour index and swaps the background only when it differs. With 5 pictures
     * and looping on, index 0 moving left wraps to 4, and index 4 moving right wraps to 0.
     */
    private void nextImage(String directionIn) {

        if (this.imageList != null) {

            int newIndex = 0;
            if (this.isLoop.equals("1")) {
                if (directionIn.equals("right"))
                    newIndex = (this.currentImageIndex + 1) % this.imageList.size();
                else
                    newIndex = (this.currentImageIndex - 1 + this.imageList.size()) % this.imageList.size();
            } else {
                // Without looping the index clamps at either end, so a step past the end returns
                // the same index. That stops autoplay below, whether the step came from the timer
                // or from a drag.
                if (directionIn.equals("right"))
                    newIndex = Math.min((this.currentImageIndex + 1), this.imageList.size() - 1);
                else
                    newIndex = Math.max((this.currentImageIndex - 1), 0);
            }

            if (this.currentImageIndex != newIndex){
                BitmapDrawable drawable = new BitmapDrawable(null, this.imageList.get(newIndex));
                this.setBackground(drawable);
                this.currentImageIndex = newIndex;
            }
            else{
                // if the index is unchanged, stop the autoPlay
                if (this.autoPlay.equals("1"))
                    this.stopAction();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Ends the timer thread before the handler reference is dropped.
        this.stopAction();
        this.autoPlayingHandler = null;
    }

	/*=============================================================
    interface implement
	=============================================================*/
    @Override
    public void startAction() {
        // The running flag prevents a second thread when startAction is called while one is
        // active; with autoplay off nothing happens.
        if (this.autoPlay.equals("1") && !this.threadIsRunning) {
            this.threadIsRunning = true;
            this.autoPlayingRunnable = new AutoPlayingRunnable();
            this.autoPlayingThread = new Thread(autoPlayingRunnable);
            this.autoPlayingThread.start();
        }
    }

    @Override
    public void stopAction() {
        this.threadIsRunning = false;
        if (this.autoPlayingHandler != null) {
            this.autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
            this.autoPlayingRunnable = null;
        }

        if (this.autoPlayingThread != null) {
            // Interrupting wakes the sleep early; run swallows the exception, and the loop exits
            // on its next check of the cleared flag.
            this.autoPlayingThread.interrupt();
            this.autoPlayingThread = null;

            this.threadIsRunning = false;
        }
    }

    private class AutoPlayingRunnable implements Runnable {
        @Override
        public void run() {
            while (threadIsRunning) {
                try {
                    // Each pass waits autoPlayInterval milliseconds, 500 unless parseXml set it,
                    // before asking the handler for one step.
                    Thread.sleep(autoPlayInterval);
                    autoPlayingHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }
}
