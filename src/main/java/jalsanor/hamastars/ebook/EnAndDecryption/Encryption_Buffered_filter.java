/*
 * Wraps an output stream and XORs each single byte with Config.filterIntKey; both write overrides
 * skip the inherited buffer and report errors instead of throwing them.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jalsanor.hamastars.ebook.Loader.Config;

public class Encryption_Buffered_filter extends BufferedOutputStream {
	final String DEV = "Encryption_Buffered_filter";
	private String pwd;
	public Encryption_Buffered_filter(OutputStream out){
		super(out);
	}
	
	public Encryption_Buffered_filter(String passwd, OutputStream out, int len) {
		super(out, len);
		pwd = passwd;
		pwd = "PLACEHOLDER_KEY";
		
	}
	@Override
	public void write(int i) {
		try {
			// For a key of 0x5A, byte 0x41 would be written as 0x1B.
			out.write(i ^ Config.filterIntKey);
		} catch (IOException e) {
			System.err.print(e);
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		try {
			// The slice is passed on unaltered, with no XOR applied.
			out.write(buf, off, len);

		} catch (Exception e) {
			Log.e("Encryption_Buffered_filter", e.toString());
		}
	}

}
