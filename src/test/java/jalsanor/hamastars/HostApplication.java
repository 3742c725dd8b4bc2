package jalsanor.hamastars;

import android.app.Application;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The host's part under Robolectric (robolectric.properties): the app names no Application class,
 * so this one only readies the host. Robolectric's native runtime looks up its JNI class references
 * (java.io.FileDescriptor, the java.nio buffers) on their first use, and when two threads use them
 * first at once the test JVM hangs or crashes (the second thread's JNIEnv replaces the first's while
 * the first looks them up). On a device the zygote has looked them up before an app starts; here the
 * main thread does it by decoding an empty file, before the app starts its image loader threads.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			File empty = File.createTempFile("host", ".dat", getCacheDir());
			BitmapFactory.decodeFile(empty.getPath());
			empty.delete();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
