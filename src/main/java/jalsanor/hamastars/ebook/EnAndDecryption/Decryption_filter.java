/*
 * Input stream that XORs each byte read with Config.filterIntKey. This undoes Encryption_filter,
 * because XOR with the same key reverses itself. Read errors are logged and reported as -1 instead
 * of being thrown.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import jalsanor.hamastars.ebook.Loader.Config;

public class Decryption_filter extends FilterInputStream {
	final String DEV = "Decryption_filter";
	String pwd = "PLACEHOLDER_KEY";
	public Decryption_filter(String password, InputStream in) {
		super(in);
	}

	public Decryption_filter(InputStream in) {
		this("PLACEHOLDER_KEY", in);
	}

	@Override
	public int read() {
		int result = -1;
		try {
			result = this.in.read();
		} catch (IOException e) {
			Log.e("Decryption_filter", e.toString());
		}
		return (result != -1) ? (result ^= Config.filterIntKey) : -1;

	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		Log.d("Decryption_filter", "read off="+off+" len="+len);
		int result = -1;
		try {
			result = this.in.read(b, off, len);
		} catch (IOException e) {
			Log.e("Decryption_filter", e.toString());
		}
		// When the read fails or ends, result is -1 and the loop is skipped, so only bytes
		// actually read are changed.
		for (int i = off; i < off + result; i++) {
			b[i] ^= Config.filterIntKey;
		}
		return result;
	}

}
