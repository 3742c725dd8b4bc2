/*
 * Auto-scrolls a picture strip: a background thread sleeps for playingInterval milliseconds, then
 * sends a message to a Handler, which performs the scroll on the Handler's thread. Scrolling
 * starts from imageDidLoaded(), after the base class has laid out the strip. startAction() and
 * stopAction() start and end the thread, and release() stops it before dropping the Handler.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import jalsanor.hamastars.ebook.Interface.ActionObject;

public class PictureScrollLoopingObject extends PictureScrollObjectBase implements ActionObject
{
	//*********************************************************************************************
	//*** [Instance Variables] ********************************************************************
	//*********************************************************************************************
	private boolean imageIsLoaded = false;
	/**
	 * Read by the worker thread as its loop condition and cleared by stopAction().
	 */
	private boolean threadIsRunning = false;
	
	private AutoPlayingRunnable autoPlayingRunnable = null;
	private Thread autoPlayingThread = null;
	private Handler autoPlayingHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{			
			// 1. Check if all variables are avaliable
			if(embeddedObject == null || embeddedObject.parentInteractiveBoardStyleObject == null)
				return;
			
			// 2. Scroll
			int scrollOffset = Math.max(1,(int)(embeddedObject.parentInteractiveBoardStyleObject.parentWidth/1024.0f));
			// The step is one pixel per 1024 pixels of parent board width, at least 1: parentWidth
			// 2048 gives 2, 800 gives 1. "left" scrolls towards larger x and "right" towards
			// smaller; "up" and "down" do the same on y. Any other direction does nothing.
			if(direction.equals("left"))
				horizontalScrollView.smoothScrollBy(scrollOffset,0);
			else if(direction.equals("right"))
				horizontalScrollView.smoothScrollBy(-scrollOffset,0);
			else if(direction.equals("up"))
				scrollView.smoothScrollBy(0,scrollOffset);
			else if(direction.equals("down"))
				scrollView.smoothScrollBy(0,-scrollOffset);
		}
	};
	
	//*********************************************************************************************
	//*** [Init Method] **************************************************************************
	//*********************************************************************************************	
	public PictureScrollLoopingObject(Context context,EmbeddedObject embeddedObject)
	{
		super(context,embeddedObject);
	}
	
	//*********************************************************************************************
	//*** [Protected Method] **********************************************************************
	//*********************************************************************************************
	protected void imageDidLoaded()
	{
		super.imageDidLoaded();
		
		imageIsLoaded = true;
		
		// The flag stops a second load from starting another thread.
		if(!threadIsRunning)
			startAction();
	}
	
	//*********************************************************************************************
	//*** [Public Method] *************************************************************************
	//*********************************************************************************************
	public void release()
	{
		super.release();
		
		// A message still queued after this returns early in handleMessage, because
		// super.release() has already set embeddedObject to null.
		stopAction();
		
		autoPlayingHandler = null;
	}
	
	public void startAction()
	{
		if(threadIsRunning)
            return;

        threadIsRunning = true;
        autoPlayingRunnable = new AutoPlayingRunnable();
        autoPlayingThread = new Thread(autoPlayingRunnable);
        autoPlayingThread.start();
	}
	
	public void stopAction()
	{
		// Clearing the flag ends the run loop at its next check, and interrupt() below cuts the
		// current sleep short.
		threadIsRunning = false;
		
		if(autoPlayingHandler != null)
		{
			autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
			autoPlayingRunnable = null;
		}
		
		if(autoPlayingThread != null)
		{
			autoPlayingThread.interrupt();
			autoPlayingThread = null;
			
			threadIsRunning = false;
		}
	}
	
	//*********************************************************************************************
	//*** [Runnable Class] ************************************************************************
	//*********************************************************************************************
	private class AutoPlayingRunnable implements Runnable
	{
		@Override
		public void run()
		{
			while(threadIsRunning)
			{
				// Sleep
				try
				{
					// The interval is parsed on each pass, so playingInterval must hold an integer
					// string. Any exception, including the InterruptedException from stopAction(),
					// is swallowed, and the loop then checks threadIsRunning again.
					Thread.sleep(Integer.parseInt(playingInterval));
					
					// Messages go out only once the strip is laid out; the view itself is scrolled
					// in handleMessage, not on this worker thread.
					if(imageIsLoaded)
						autoPlayingHandler.sendEmptyMessage(0);
				}
				catch(Exception ex) {}
			}	
		}
	}
}
