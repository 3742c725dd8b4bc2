/*
 * Runs a slide show that cross-fades from one picture to the next, advancing on a timer or on each
 * tap depending on PlayMode. startPlay builds two full-size layers stacked in the FrameLayout and
 * shows the first picture. It then either starts the timer or installs a click listener, and
 * nextSlide performs every transition. The timer is a background thread that sleeps and sends a
 * message to a Handler, whose handleMessage calls nextSlide. stopAction clears the running flag
 * and the handler, and startAction builds a new handler when one is missing.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.Interface.ActionObject;

public class SlideShowObject extends EmbeddedObjectBase implements ActionObject {

    // -------------------------------------------
    // attributes
    private String playMode = "";
    private int autoPlayInterval = 1000;
    private String isLoop = "1";
    /**
     * Length of each fade in milliseconds; parseXml does not set it, so it stays 1000.
     */
    private int fadingOutInterval = 1000;

    // -----------------------------------
    // current image
    public FrameLayout currentImage = null;
    /**
     * Added after currentImage, so it is drawn on top and carries the incoming picture.
     */
    public FrameLayout fadingImage = null;

    // ----------------------------------
    // index
    private int currentImageIndex = 0;

    // ------------------------------------
    // auto playing
    private AutoPlayingRunnable autoPlayingRunnable = null;
    private Thread autoPlayingThread = null;
    private boolean threadIsRunning = false;
    private Handler autoPlayingHandler = new Handler() {
        public void handleMessage(Message msg) {
            nextSlide();
        }
    };

    // ------------------------------------------------
    // constructors
    public SlideShowObject(Context context, EmbeddedObject embeddedObject) {
        super(context, embeddedObject);
    }

    // parse data
    public void parseXml() {
        this.playMode = this.embeddedObject.getAttribute().get("PlayMode").toString();
        this.autoPlayInterval = Integer.parseInt(this.embeddedObject.getAttribute().get("AutoplayInterval").toString());
        this.isLoop = this.embeddedObject.getAttribute().get("Looping").toString();
    }

    // ----------------------------------------------
    // play
    public void startPlay() {

        // Layers are created only while null, so repeated startPlay calls reuse them instead of
        // stacking more views.
        if (this.currentImage == null) {
            this.currentImage = new FrameLayout(this.context);
            this.addView(this.currentImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // set the first image
        BitmapDrawable drawable = new BitmapDrawable(null, this.imageList.get(0));
        // Shows the first picture whatever currentImageIndex holds, and requires a non-empty
        // imageList.
        this.currentImage.setBackground(drawable);

        if (this.fadingImage == null) {
            this.fadingImage = new FrameLayout(this.context);
            this.addView(this.fadingImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // PlayMode Auto starts the timer, Tap advances one slide per click, and any other value
        // leaves the show on its first picture.
        if (this.playMode.equals("Auto") && !this.threadIsRunning) {

			/*------------------------------------------------
            start the auto play
			-------------------------------------------------*/
            this.startAction();
        } else if (this.playMode.equals("Tap")) {

			/*------------------------------------------------
			set the event
			-------------------------------------------------*/
            this.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nextSlide();
                }
            });
        }
    }

    /**
     * With looping on and 3 pictures, index 2 advances to 0. With looping off it stays at 2, which
     * ends autoplay.
     */
    private void nextSlide() {
        if (this.imageList != null) {

            int newIndex = 0;
            if (this.isLoop.equals("1"))
                newIndex = (this.currentImageIndex + 1) % this.imageList.size();
            else
                newIndex = Math.min((this.currentImageIndex + 1), this.imageList.size() - 1);

            if (this.currentImageIndex != newIndex) { // same index mean stop play

                // current View
                // set the animation
                this.currentImage.setAlpha(1.0f);
                // Resetting alpha to 1 before each fade leaves the animation alone to control
                // visibility. The outgoing picture is reloaded onto the bottom layer and faded
                // out.
                AlphaAnimation fadingOut = new AlphaAnimation(1.0f, 0.0f);
                fadingOut.setDuration(fadingOutInterval);
                fadingOut.setFillAfter(true);
                this.currentImage.setBackground(new BitmapDrawable(null, this.imageList.get(this.currentImageIndex)));
                this.currentImage.startAnimation(fadingOut);

                // fading image
                this.fadingImage.setAlpha(1.0f);
                // The top layer takes the new picture and fades in over the same time. fillAfter
                // on both layers keeps the end state, so the new picture stays visible until the
                // next transition copies it to the bottom layer.
                AlphaAnimation transparentToShow = new AlphaAnimation(0.0f, 1.0f);
                transparentToShow.setDuration(fadingOutInterval);
                transparentToShow.setFillAfter(true);
                this.fadingImage.setBackground(new BitmapDrawable(null, this.imageList.get(newIndex)));
                this.fadingImage.startAnimation(transparentToShow);

                // Updated after both fades start, so the next call treats this picture as the
                // outgoing one.
                this.currentImageIndex = newIndex;
            } else {
                // if the index is unchanged, stop the autoPlay
                if (this.playMode.equals("Auto"))
                    this.stopAction();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        this.stopAction();
        this.currentImage = null;
        this.fadingImage = null;
    }

    /*==========================================
     interface implement
    ==========================================*/
    @Override
    public void startAction() {
        // The running flag prevents a second thread; outside Auto mode nothing happens.
        if (this.playMode.equals("Auto") && !this.threadIsRunning) {
            if (this.autoPlayingHandler == null) {
                this.autoPlayingHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        nextSlide();
                    }
                };
            }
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
            // The handler is cleared here; startAction makes a new one before starting a thread.
            this.autoPlayingHandler = null;
        }

        if (this.autoPlayingThread != null) {
            // Interrupting wakes the thread from its sleep; run swallows the exception and then
            // exits because the flag is already false.
            this.autoPlayingThread.interrupt();
            this.autoPlayingThread = null;
        }
    }

    private class AutoPlayingRunnable implements Runnable {
        @Override
        public void run() {
            while (threadIsRunning) {
                try {
                    // Waits for the display time plus the fade, e.g. 1000 + 1000 = 2000 ms, so
                    // each fade finishes before the next slide begins.
                    Thread.sleep(autoPlayInterval + fadingOutInterval);
                    autoPlayingHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }
}
