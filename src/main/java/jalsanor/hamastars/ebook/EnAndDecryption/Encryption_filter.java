/*
 * Output stream that XORs each byte with Config.filterIntKey before passing it on. IOExceptions
 * from the wrapped stream are printed to stderr and not rethrown.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jalsanor.hamastars.ebook.Loader.Config;

public class Encryption_filter extends FilterOutputStream{
	final String DEV = "Encryption_filter";
	private String pwd;
	
	public Encryption_filter(String passwd, OutputStream out) {
		super(out);
		pwd = passwd;
		pwd = "PLACEHOLDER_KEY";
		Log.d("Encryption_filter", "Encryption_filter");
	}
	
	@Override
	public void write(int b) throws IOException {
		try {
			out.write(b ^ Config.filterIntKey);
		} catch (IOException e) {
			System.err.print(e);
		}
	}
	
	/**
	 * This overload does not override a stream method; the array write below reaches it because
	 * b[off + i] is a byte.
	 */
	public void write(byte b) throws IOException {
		try {
			out.write((byte) ( (b ^ Config.filterIntKey)));
		} catch (IOException e) {
			System.err.print(e);
		}
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The OR is negative if any term is negative. For example, off 2, len 5 and length 6 give
		// 6 - 7 = -1, which throws; the off + len term catches int overflow.
		if ((off | len | (b.length - (len + off)) | (off + len)) < 0)
		    throw new IndexOutOfBoundsException();
		for (int i = 0 ; i < len ; i++) {
		    write(b[off + i]);
		}
	}

}
