/*
 * Loads bitmaps from URLs, files, drawables and assets, and scales, rotates and saves them. It
 * also downloads image bytes in the background and reports progress to a Handler. Most helpers
 * return null or false on failure and log the error instead of throwing. The resizing variants
 * recycle the source bitmap once a scaled copy exists, so a caller must use only the returned
 * bitmap afterwards. BitmapDownloader sends start, progress and completion as Messages whose what
 * is a ThreadMessageType ordinal, and arg1 carries the item position.
 */
package jalsanor.hamastars.ebook.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapOperation {

	/**
	 * Log tag shared by the static helpers below.
	 */
	static final String DEV = BitmapOperation.class.getSimpleName();
	/**
	 * <networkSecurityConfig>
    	<base-config cleartextTrafficPermitted="true" />
	</networkSecurityConfig>
	 * @param u
	 * @return
	 */
	
	public static Bitmap getUrlBitMap(String u)
	{
		DebugMessage.informationLog(DEV, "getUrlBitMap(url)", "returnBitMap url = " + u);
		URL url = null;
		Bitmap bm = null;
		try 
		{
			url = new URL(u);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			// A malformed URL returns null above, so url is set here.
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			// decodeStream gives null when the bytes are not a decodable image, and that null is
			// returned as is; an IOException also leaves bm null.
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}		
		return bm;
	}
	
	public static Bitmap getUrlBitMap(String u, int resizeWidth, int resizeHeight)
	{
		DebugMessage.informationLog(DEV, "getUrlBitMap(url,width,height)", "returnBitMap url = " + u);
		URL url = null;
		Bitmap bm = null;
		try 
		{
			url = new URL(u);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		if(null != bm)
		{	
			// Scales when width or height differs from the target, e.g. 800x600 with target
			// 800x400.
			if(bm.getWidth()!=resizeWidth || bm.getHeight()!=resizeHeight)
			{
				// The target size is applied exactly on both axes, so the aspect ratio is not
				// kept; the decoded original is recycled because only the copy leaves this method.
				Bitmap rebm = Bitmap.createScaledBitmap(bm, resizeWidth, resizeHeight, true);
				bm.recycle();
				return rebm;
			}
			else{
				return bm;
			}
		}
		else{
			return null;
		}
	}
	
	
	public static Bitmap getBitMap(String imageFullPathName){
		Log.d(DEV, "returnBitMap url = " + imageFullPathName);
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(imageFullPathName);
	}
	
	public static Bitmap getBitMap(String imageFullPathName, int resizeWidth, int resizeHeight){
		Log.d(DEV, "returnBitMap url = " + imageFullPathName);
		Bitmap bm = BitmapFactory.decodeFile(imageFullPathName);
		
		if(null != bm)
		{	
			// As in the URL variant, a mismatch in either dimension forces an exact,
			// non-proportional scale; for example, 1024x768 with target 512x512 becomes 512x512.
			if(bm.getWidth()!=resizeWidth || bm.getHeight()!=resizeHeight)
			{			
				Bitmap rebm = Bitmap.createScaledBitmap(bm, resizeWidth, resizeHeight, true);
				bm.recycle();
				return rebm;
			}
			else{
				return bm;
			}
		}
		else{
			return null;
		}
	}
	
	/**
	 * Streams the response body into targetFullPathName, replacing any existing file, and returns
	 * true only when the whole copy finished; any exception, including failing to open the target
	 * file, gives false.
	 */
	public static boolean getUrlImageSaveToFile(String url, String targetFullPathName){
		Log.d(DEV, "url=" + url + "  targetPath=" + targetFullPathName);
		URL m;   
		try {
			m = new URL(url);
		} catch (MalformedURLException e) {
			Log.e(DEV, e.toString());
			return false;
		}
		   
		try {

		    HttpURLConnection urlConn = (HttpURLConnection)m.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			FileOutputStream nFOS = new FileOutputStream(targetFullPathName);
			int ch;
			// read() returns one byte per call, and -1 marks the end of the stream.
			while ((ch = is.read()) != -1)
			{
				nFOS.write(ch);
			}
			
			is.close();
			nFOS.close();
			return true;
		}		
		catch(Exception e2)
		{
			Log.e(DEV, e2.toString());
			return false;
		}
	}
	
	public static Drawable zoomDrawable(Drawable drawable, int w, int h)
	{
		int width = drawable.getIntrinsicWidth();   
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable); // drawable 转换成 bitmap
		Matrix matrix = new Matrix();   // 创建操作图片用的 Matrix 对象
		// Each axis gets its own factor, so the aspect ratio can change; for example, a 100x50
		// drawable zoomed to 200x200 gets factors 2.0 and 4.0.
		float scaleWidth = ((float)w / width);   // 计算缩放比例
		float scaleHeight = ((float)h / height);
		matrix.postScale(scaleWidth, scaleHeight);         // 设置缩放比例
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);       // 建立新的 bitmap ，其内容是对原 bitmap 的缩放后的图
		return new BitmapDrawable(null, newbmp);       // 把 bitmap 转换成 drawable 并返回
	}

	public static Bitmap drawableToBitmap(Drawable drawable)   // drawable 转换成 bitmap
	{
		int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
		int height = drawable.getIntrinsicHeight();
        // Any opacity other than OPAQUE needs an alpha channel, hence ARGB_8888; opaque drawables
        // use RGB_565, which takes half the memory per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;       // 取 drawable 的颜色格式
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
		Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
		// Bounds are set to the intrinsic size so that draw fills the whole bitmap; this also
		// changes the drawable's own bounds.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);      // 把 drawable 内容画到画布中
		return bitmap;
	}
		
	
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
            boolean filter){
		// Returns src itself when it already has the target size or when either target dimension
		// is zero or negative; otherwise it returns a new scaled bitmap and recycles src. Callers
		// can tell the two cases apart by comparing the result with src.
		if ((dstWidth == src.getWidth() && dstHeight == src.getHeight() || dstWidth <= 0 || dstHeight <= 0))
		{
	        return src;
	    }
		Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
		src.recycle();
		return dst;
	}
	
	public static Bitmap createScaledBitmapFromAssets(String fileName, int dstWidth, int dstHeight,
            boolean filter){
		// Tries the asset name with .png first, then with .jpg.
		Bitmap src = LoadAssetsImage.loadBitmap(fileName + ".png");
		if(null == src){
			src = LoadAssetsImage.loadBitmap(fileName + ".jpg");
		}
		Bitmap dst = BitmapOperation.createScaledBitmap(src, dstWidth, dstHeight, filter);
		// 未縮放時回傳的是原圖，不可回收
		if(dst != src){
			src.recycle();
		}
		return dst;
	}
	
	public static Bitmap BitmapTooLargeScale(Bitmap srcBitmap)
	{

		if(null == srcBitmap)
		{
			Log.e(DEV, "BitmapTooLargeScale srcBitmap is null");
			return null;
		}else {
			
			// Only bitmaps with a side over 2048 px are shrunk, and the longer side becomes 1500
			// px with the aspect ratio kept. For example, 3000x2000 becomes 1500x1000 and
			// 1000x4000 becomes 375x1500; a square goes through the else branch and comes out
			// 1500x1500.
			if(srcBitmap.getWidth() > 2048 || srcBitmap.getHeight() > 2048)
			{
					if(srcBitmap.getWidth() > srcBitmap.getHeight())
					{
						srcBitmap = BitmapOperation.createScaledBitmap(srcBitmap, 1500 , (int)(((double)srcBitmap.getHeight()/(double)srcBitmap.getWidth())*1500.0), true);
					}else{
						srcBitmap = BitmapOperation.createScaledBitmap(srcBitmap, (int)((double) srcBitmap.getWidth()/(double)srcBitmap.getHeight()*1500.0), 1500 , true);
					}

				
				return srcBitmap;
			}else{
				return srcBitmap;
			}
		}
	}
	
	/**
	 * Any existing file of that name is deleted first, then the bitmap is written as PNG. PNG is
	 * lossless, so the quality value 100 has no effect. Returns null if writing fails.
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String targetPath, String fileName) 
	{
		File f = new File(targetPath, fileName);
		if(f.exists()){
			f.delete();
			f = new File(targetPath, fileName);
		}
		try {
			OutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap_origin, int newWidth,int newHeight)
	{  
	      //获取这个图片的宽和高   
	      float width = bitmap_origin.getWidth();  
	      float height = bitmap_origin.getHeight(); 
	      
	      float scaleWidth=((float)newWidth)/width;   
	      float scaleHeight=((float)newHeight)/height;
	      // The smaller factor makes the result fit inside newWidth x newHeight with the aspect
	      // ratio kept. For example, 400x300 into 200x200 gives factors 0.5 and 0.667, so the
	      // result is 200x150. The original is not recycled.
	      float scale= Math.min(scaleWidth, scaleHeight); 
	     
	      return Bitmap.createScaledBitmap(bitmap_origin, (int)(bitmap_origin.getWidth()*scale), (int)(bitmap_origin.getHeight()*scale), true);  
	}  
	
	/**
	 * 圖片的旋轉
	 * @param bitmap
	 * @param rotate
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float rotate)
	{  
	    //獲取這個圖片的寬和高   
	    int width = bitmap.getWidth();  
	    int height = bitmap.getHeight();  
	    Matrix matrix = new Matrix(); 
	    matrix.postRotate(rotate);  
	    // A 90-degree turn swaps the dimensions, so 400x300 becomes 300x400; other angles enlarge
	    // the output to hold the rotated bounds.
	    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);       // 建立新的 bitmap ，其内容是对原 bitmap 的旋轉後的圖
	}
	
	/**
	 * Receivers see these ordinals as msg.what, so reordering the constants changes the codes that
	 * are sent.
	 */
	public enum ThreadMessageType { DOWNLOAD_STARTING,SET_DOWNLOAD_PROGRESS,DOWNLOAD_COMPLETE };
	/**
	 * Downloads one URL into memory on a background thread, and every message it sends carries the
	 * item's position.
	 */
	public static class BitmapDownloader extends AsyncTask {
		private String 		url;
		private int 		position;
		private Handler 	handler;

		public BitmapDownloader(String url, int position, Handler handler) {
			this.url = url;
			this.position = position;
			this.handler = handler;
		}
		
		/**
		 * Runs on the UI thread before doInBackground and sends DOWNLOAD_STARTING with arg2 set to
		 * 0.
		 */
		protected void onPreExecute() {
			/** 告诉Handler开始下载彩页 */
			Message msg = new Message();
			msg.what = ThreadMessageType.DOWNLOAD_STARTING.ordinal();
			msg.arg1 = position;
			msg.arg2 = 0;
			handler.sendMessage(msg);
		}

		protected void onProgressUpdate(Object... values) {
			Message msg = new Message();
			msg.what = ThreadMessageType.SET_DOWNLOAD_PROGRESS.ordinal();
			// publishProgress passes the percentage first and the position second, so arg1 gets
			// values[1] (the position) and arg2 gets values[0] (the percentage).
			msg.arg1 = Integer.parseInt(values[1].toString());
			msg.arg2 = Integer.parseInt(values[0].toString());
			handler.sendMessage(msg);
		}

		protected String doInBackground(Object... params) {
			InputStream 				is;
			ByteArrayOutputStream 		baos 		= new ByteArrayOutputStream();
			URL 						url 		= null;
			/** 连接到URL并下载图片并计算进度搜索条位置 */
			try {
				url = new URL(this.url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			try {
				/** 告诉Handler开始下载彩页 */
				Message msg = new Message();
				// DOWNLOAD_STARTING is sent again here from the background thread, so the handler
				// receives it twice per download.
				msg.what = ThreadMessageType.DOWNLOAD_STARTING.ordinal();
				msg.arg1 = position;
				handler.sendMessage(msg);

				// A URL that failed to parse is rethrown as MalformedURLException, an IOException,
				// so it ends in the catch below with an empty result.
				if (url == null)
					throw new MalformedURLException(this.url);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setDoInput(true);
				urlConn.connect();
				is = urlConn.getInputStream();
				int max = urlConn.getContentLength();
				byte[] buffer = new byte[16384];
				long received = 0, progress;
				int len;
				while(true) {
					len = is.read(buffer, 0, buffer.length);
					if (len == -1)
						break;
					received += len;
					baos.write(buffer, 0, len);
					// received is a long, so received * 100 does not overflow for large files; for
					// example, 8192 of 32768 bytes gives 25.
					progress = (int) ((received * 100) / max);
					publishProgress("" + progress, position);
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed download hands on no bytes rather than the part received, so the viewer
				// shows no picture and downloads it again when the page comes back.
				baos.reset();
			}
			
			/** 告诉Handler下载彩页完成且已返回資料 */
			Message msg = new Message();
			msg.what = ThreadMessageType.DOWNLOAD_COMPLETE.ordinal();
			msg.arg1 = position;
			// The receiver gets raw bytes, not a Bitmap; after a failure the array is empty.
			msg.obj = baos.toByteArray();
			handler.sendMessage(msg);
			return null;
		}
	}
	
	
}
