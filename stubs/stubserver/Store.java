/*
 * Stub (replacement for the app's web and SOAP server, see StubServer): the files the server keeps
 * in its data folder. Every record is a java.util.Properties file, so the data can be written and
 * read by hand, by tests and by the README's commands.
 *
 *   users/<id>.properties      password, name, role (teacher|student), classId, groupId, token
 *   groups/<id>.properties     name, leader
 *   books/<file>               the book files (.apa, .zip, .epub, .pdf ...), served under files/books/
 *   books/<file>.properties    id, name, author, cover, category, modified (yyyy-MM-dd'T'HH:mm:ss), expiry
 *   covers/<file>              cover pictures, served under files/covers/
 *   news/<id>.properties       title, body, date
 *   newsread/<user>.properties news id -> time read
 *   notes/<user>/<book>/<file> uploaded notes, served under files/notes/
 *   qa/...                     teaching-cloud exams, answers, pictures and discussions
 *   categories.properties      category id -> name
 *   marquee.properties         n -> message|link
 *   materials/<id>.<ext>       cloud material pictures
 *   meetings/<room>.properties name, begin, end, syncIP, syncPort, files (comma list of book files)
 *   counts.properties, logs/   download counts, statistics, read times, records, xAPI statements
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class Store {

	final File root;

	Store(File root) {
		this.root = root;
		for (String d : new String[] { "users", "groups", "books", "covers", "news", "newsread", "notes", "qa", "materials", "meetings", "uploads", "logs" })
			new File(root, d).mkdirs();
	}

	File file(String relative) {
		return new File(root, relative);
	}

	/** A path below the data folder, or null when the path would leave it. */
	File safeFile(String relative) {
		try {
			File f = new File(root, relative).getCanonicalFile();
			if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator)) return null;
			return f;
		} catch (IOException e) {
			return null;
		}
	}

	synchronized Properties load(String relative) {
		Properties p = new Properties();
		File f = file(relative);
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				// an unreadable record counts as empty
			}
		}
		return p;
	}

	synchronized void save(String relative, Properties p) {
		File f = file(relative);
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			p.store(w, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	boolean exists(String relative) {
		return file(relative).exists();
	}

	synchronized void append(String relative, String line) {
		File f = file(relative);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f, true)) {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void write(String relative, byte[] data) {
		File f = file(relative);
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Names of the entries of a folder, sorted; empty when there is none. */
	List<String> list(String relative) {
		String[] names = file(relative).list();
		if (names == null) return new ArrayList<>();
		Arrays.sort(names);
		return new ArrayList<>(Arrays.asList(names));
	}

	synchronized int nextId(String counterName) {
		Properties p = load("counters.properties");
		int next = Integer.parseInt(p.getProperty(counterName, "0")) + 1;
		p.setProperty(counterName, String.valueOf(next));
		save("counters.properties", p);
		return next;
	}

	// ---- users ----

	static boolean validId(String id) {
		return id != null && id.matches("[A-Za-z0-9_.@-]{1,64}");
	}

	Properties user(String id) {
		if (!validId(id) || !exists("users/" + id + ".properties")) return null;
		return load("users/" + id + ".properties");
	}

	/**
	 * The app sends the password as typed, or encoded by CipherUtility.getEncodePassword (MD5 hex
	 * of the text). Both forms are accepted.
	 */
	boolean checkPassword(String id, String given) {
		Properties u = user(id);
		if (u == null || given == null) return false;
		String pw = u.getProperty("password", "");
		return given.equals(pw) || given.equalsIgnoreCase(md5(pw));
	}

	static String md5(String s) {
		try {
			// the low byte of each character, as the app's MD5 takes them
			byte[] in = new byte[s.length()];
			for (int i = 0; i < in.length; i++) in[i] = (byte) s.charAt(i);
			byte[] d = MessageDigest.getInstance("MD5").digest(in);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
}
