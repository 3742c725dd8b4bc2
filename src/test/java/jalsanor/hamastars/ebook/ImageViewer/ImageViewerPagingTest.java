package jalsanor.hamastars.ebook.ImageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Opens the image viewer on a folder of pictures, the way a book opens it, and swipes through. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerPagingTest {

	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	@Test
	public void swipesThroughPicturesAndWrapsAround() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		ArrayList<String> coverList = writePictures(context);

		Intent intent = new Intent(context, ImageViewer.class);
		intent.putStringArrayListExtra("coverList", coverList);
		intent.putExtra("currentPage", 0);
		ImageViewer activity = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GalleryViewPager pager = findPager(activity.getWindow().getDecorView());
		assertNotNull(pager);
		// cyclic paging: a copy of the last picture comes first, so picture 0 is page 1
		assertEquals(1, pager.getCurrentItem());
		assertEquals(COLORS[0], shownColor(pager));

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(COLORS[1], shownColor(pager));

		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(COLORS[2], shownColor(pager));

		// past the last picture the pager lands on the copy of the first and jumps back to it
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(COLORS[0], shownColor(pager));
	}

	@Test
	public void nonCyclicPagingShowsEachPictureOnItsOwnPage() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		ArrayList<String> coverList = writePictures(context);

		Intent intent = new Intent(context, ImageViewer.class);
		intent.putStringArrayListExtra("coverList", coverList);
		intent.putExtra("currentPage", 0);
		intent.putExtra("isCyclePage", false);
		ImageViewer activity = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GalleryViewPager pager = findPager(activity.getWindow().getDecorView());
		assertNotNull(pager);
		// no copies: picture N is page N
		assertEquals(0, pager.getCurrentItem());
		assertEquals(COLORS[0], shownColor(pager));

		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(COLORS[1], shownColor(pager));

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(COLORS[2], shownColor(pager));
	}

	@Test
	public void downloadCutOffMidStreamIsDownloadedAgainWhenThePageComesBack() throws Exception {
		// a picture of noise, so each row takes its own bytes in the PNG
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		java.util.Random random = new java.util.Random(1);
		for (int y = 0; y < 150; y++)
			for (int x = 0; x < 200; x++)
				picture.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] bytes = png.toByteArray();
		// the picture server: its first answer breaks off after half the picture, the others are whole
		java.net.ServerSocket server = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			for (int n = 0; !server.isClosed(); n++) {
				try (java.net.Socket socket = server.accept()) {
					socket.getInputStream().read(new byte[4096]);
					java.io.OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(bytes.length) + "\r\n").getBytes());
					out.write(bytes, 0, n == 0 ? bytes.length / 2 : bytes.length);
					if (n > 0)
						out.write("\r\n0\r\n\r\n".getBytes());
				} catch (Exception e) {
				}
			}
		}).start();
		try {
			Context context = ApplicationProvider.getApplicationContext();
			ArrayList<String> coverList = new ArrayList<String>();
			for (int i = 0; i < 3; i++)
				coverList.add("http://127.0.0.1:" + server.getLocalPort() + "/" + i + ".png");
			Intent intent = new Intent(context, ImageViewer.class);
			intent.putStringArrayListExtra("coverList", coverList);
			intent.putStringArrayListExtra("fileList", coverList);
			intent.putExtra("currentPage", 0);
			intent.putExtra("isCyclePage", false);
			intent.putExtra("isInstantDownload", true);
			ImageViewer activity = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
			GalleryViewPager pager = findPager(activity.getWindow().getDecorView());
			ContainerLayout page0 = (ContainerLayout) pager.getChildAt(0);
			waitFor(() -> page0.progressBar.getVisibility() == View.GONE);

			// the user pages away and comes back to the first page
			pager.setCurrentItem(2, false);
			pager.setCurrentItem(0, false);
			// a page left is cleared to an empty drawable (destroyItem), so the wait is for a picture
			waitFor(() -> page0.imageView.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) page0.imageView.getDrawable()).getBitmap() != null && page0.progressBar.getVisibility() == View.GONE);
			Bitmap shown = ((BitmapDrawable) page0.imageView.getDrawable()).getBitmap();
			// the whole picture, not the half of the broken download
			assertEquals(picture.getPixel(100, 149), shown.getPixel(100, 149));
		} finally {
			server.close();
		}
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ArrayList<String> writePictures(Context context) throws Exception {
		File folder = new File(context.getFilesDir(), "pictures");
		folder.mkdirs();
		ArrayList<String> coverList = new ArrayList<String>();
		for (int i = 0; i < COLORS.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLORS[i]);
			File file = new File(folder, "picture" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			coverList.add(file.getAbsolutePath());
		}
		return coverList;
	}

	private static GalleryViewPager findPager(View view) {
		if (view instanceof GalleryViewPager)
			return (GalleryViewPager) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GalleryViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null)
					return pager;
			}
		}
		return null;
	}

	/** Colour of the picture on the page the pager shows now. */
	private static int shownColor(GalleryViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof ScaleImage && child.getLeft() == pager.getScrollX()) {
				Bitmap bitmap = ((BitmapDrawable) ((ScaleImage) child).getDrawable()).getBitmap();
				return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			}
		}
		throw new AssertionError("no page at scroll position " + pager.getScrollX());
	}

	private static void swipeLeft(GalleryViewPager pager) {
		int width = pager.getWidth();
		float y = pager.getHeight() / 2f;
		long downTime = SystemClock.uptimeMillis();
		long time = downTime;
		pager.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int step = 1; step <= 8; step++) {
			time += 10;
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			pager.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * step), y, 0));
		}
		time += 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		// let the settle scroll run frame by frame; each frame draws the screen, as the display does
		View screen = pager.getRootView();
		Bitmap frameBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 120; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			screen.draw(new Canvas(frameBitmap));
		}
	}
}
