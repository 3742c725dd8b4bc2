/*
 * Keeps decoded page bitmaps in one static map shared by every instance, keyed by image path and
 * guarded by synchronizing on that map. Sections register through cachedImage. A miss starts a
 * background thread that loads the image and, through a Handler message, hands it to each loaded
 * slice showing that path, or retries on failure. releaseMemory recycles bitmaps that no
 * registered section still uses, and onDestroy makes threads that finish later discard their
 * result.
 */
package jalsanor.hamastars.ebook.Loader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.Section;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageCache {

	final String DEV = "ImageCache";
	final int LOAD_COMPLETE = 1;
	final int LOAD_FAILED = 2;

	/**
	 * Sections that currently want their image. A cached bitmap survives releaseMemory only while
	 * some section here has its path.
	 */
	List<Section> currentBuffering = new ArrayList<Section>();
	static final HashMap<String, Bitmap> hash = new HashMap<String, Bitmap>();

	boolean releasing = false;
	LoadImageHandler loadImageHandler = new LoadImageHandler();

	public void setBuffering(Section obj) {
		if (!currentBuffering.contains(obj))
			currentBuffering.add(obj);
	}

	public void release(Section obj) {
		currentBuffering.remove(obj);
	}

	public boolean contains(String path) {
		for (Section single : currentBuffering)
			if (single.getImagePath().equals(path))
				return true;
		return false;
	}

	/**
	 * Registers obj, then returns the cached bitmap. On a miss or a recycled bitmap it returns
	 * null and starts a load; the bitmap arrives later through updateBackGround, not through this
	 * return value.
	 */
	public Bitmap cachedImage(Section obj, boolean needReload) {
		setBuffering(obj);
		Bitmap retImage = null;
		synchronized (ImageCache.hash) {
			retImage = ImageCache.hash.get(obj.getImagePath());
		}

		if (retImage == null || retImage.isRecycled()) {
			loadImage(obj.getImagePath(), needReload);
			retImage = null;
		}
		return retImage;
	}

	/**
	 * The releasing flag makes a nested call return at once. Keys are collected first and removed
	 * after the scan, because removing from the map while iterating its key set throws
	 * ConcurrentModificationException.
	 */
	public synchronized void releaseMemory() {
		if (releasing)
			return;
		releasing = true;
		List<String> list = new ArrayList<String>();

		synchronized (ImageCache.hash) {
			Set<String> set = ImageCache.hash.keySet();
			for (String key : set)
				if (!contains(key)) {
					ImageCache.hash.get(key).recycle();
					list.add(key);
				}

			for (String key : list)
				ImageCache.hash.remove(key);
		}
		releasing = false;
		list.clear();
	}

	public void clean() {
		Set<String> set = ImageCache.hash.keySet();
		synchronized (ImageCache.hash) {
			for (String key : set)
				ImageCache.hash.get(key).recycle();
		}
		currentBuffering.clear();
		hash.clear();
	}

	boolean distroy = false;

	/**
	 * distroy is set before clean, so load threads still running recycle their bitmap instead of
	 * putting it back into the emptied map.
	 */
	public void onDestroy() {
		distroy = true;
		clean();
	}

	/**
	 * Each call starts its own thread, even for a path that is already loading.
	 */
	public void loadImage(String filePath, boolean needReload) {
		LoadImageThread loadImageThread = new LoadImageThread();
		loadImageThread.setPath(filePath);
		loadImageThread.setNeedReload(needReload);
		loadImageThread.start();
	}

	class LoadImageThread extends Thread {

		String imagePath;
		Bitmap image;
		boolean needReload = true;

		public void setPath(String obj) {
			imagePath = obj;
		}
		
		public void setNeedReload(boolean obj) {
			needReload = obj;
		}

		@Override
		public void run() {
			if(Config.loadScaleImage)
			{
				if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam)
				{
					image = Main.loader.LoadImage(imagePath);
				}
				else
				{
					image = Main.loader.LoadImage(imagePath);
				}
			}
			else
			{
				if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam)
				{
					image = Main.loader.LoadImage(imagePath);
				}
				else
				{
					image = Main.loader.LoadImage(imagePath);				
				}	
			}
			

			
			// There are three outcomes. After onDestroy the bitmap is recycled. A loaded bitmap is
			// cached and announced with LOAD_COMPLETE. A null result posts LOAD_FAILED only when
			// needReload is set; otherwise the request is dropped.
			if(distroy) {
				if(image!=null) {
					image.recycle();
				}
			}
			else if (image != null) {
				synchronized (ImageCache.hash) {
					ImageCache.hash.put(imagePath, image);
				}
				Bundle data = new Bundle();
				data.putString("imagePath", imagePath);
				Message m = new Message();
				m.setData(data);
				m.what = LOAD_COMPLETE;
				loadImageHandler.sendMessage(m);
			} else if(needReload){
					Bundle data = new Bundle();
					data.putString("imagePath", imagePath);
					Message m = new Message();
					m.what = LOAD_FAILED;
					m.setData(data);
					loadImageHandler.sendMessage(m);
			}

		}
	}

	/**
	 * Created along with the ImageCache, so it handles messages on the thread that constructed the
	 * cache, which must have a Looper. Slice backgrounds are therefore updated there, not on the
	 * load thread.
	 */
	class LoadImageHandler extends Handler {
		public String path;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_COMPLETE:
				Bundle data = msg.getData();
				String path = data.getString("imagePath");
				// Only paths still registered are delivered. Every loaded image slice whose board
				// shows this path gets the bitmap, so pages that share one image are all updated.
				if (contains(path)) {
					for (int i = 0; i < Main.controller.ProcedureSliceList
							.size(); i++) {
						GeneralProcedureSlice proc = Main.controller.ProcedureSliceList
								.get(i);
						if (proc.motherboard != null && proc.motherboard.getImagePath() !=null && proc.isLoaded
								&& proc.isImageSection()) {
							if (proc.motherboard.getImagePath().equals(path)) {

								Bitmap bm;
								synchronized (ImageCache.hash) {
									bm = ImageCache.hash.get(path);
								}
								Log.d("ImageCache", "page " + i + " load image: "+ path);

								proc.motherboard.updateBackGround(bm);
							}
						}

					}
				}

				break;
			case LOAD_FAILED:
				Bundle data2 = msg.getData();
				String path2 = data2.getString("imagePath");
				// Retries through the controller's cache with needReload true. A failing path
				// keeps reloading until it loads, its section is released or the cache is
				// destroyed.
				if (contains(path2) && !distroy)
					Main.controller.imageCache.loadImage(path2, true);
				break;
			}
		}
	}

}
