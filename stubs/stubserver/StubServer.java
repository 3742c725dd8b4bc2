/*
 * Stub: a small working replacement for the app's web and SOAP server (Config.HOST_URL and the
 * SOAP URL fields), on com.sun.net.httpserver, bound to 127.0.0.1. It keeps its users, books,
 * notes, answers and news as files in a data folder (layout in Store) and does the work each
 * call asks for. Start: java stubserver.StubServer [port=18080] [dataDir=stubdata]; tests call
 * StubServer.start(port, dataDir) and StubServer.stop().
 *
 * Paths (relative to HOST_URL = http://127.0.0.1:<port>/):
 *   phone.html?href=/ | /auth | /signup   bookstore page (links send the "ebookdownload:" alert
 *                                        that WebPageView handles), login and sign-up forms
 *   PhoneWeb/BookBox.aspx, PhoneWeb/AssignRead.aspx   the bookstore page
 *   singlesignon.aspx?UserID=&sPWD=&ToURL=           checks the account, then redirects
 *   news                                 news page;  api/News/new  GET: "true" if unread, POST: mark read
 *   api/User/login, api/User/register, api/User/logout, api/User/current (Authorization token)
 *   api/File/url/<id>                    the download URL of a book (text)
 *   files/<folder>/<file>                books, covers, notes, qa pictures, materials, uploads (Range)
 *   api/File/listEbookChange, api/app/BookStatistics.ashx, admin/api/Category/GetCategoryLLevelList_for_GoEzB
 *   admin/api/File, app/FileUpload.aspx  uploads (a book zip's content.xml login is checked);
 *                                        app/NoteUpload.aspx  note upload (multipart)
 *   xAPI.aspx?action=, tincanpage.aspx, alert.html + api/Inform/send|poll, qaexam/answerback.aspx,
 *   LearningRecord/html/AnalysisDetial.aspx (a book's answers, by class or student),
 *   qaexam/discussback.aspx (a group discussion's pictures), PDF/index.aspx
 *   <any path>.asmx                      SOAP 1.1/1.2 web methods (SoapServices)
 *   drive/v3/, upload/drive/v3/, upload/youtube/v3/videos, upload/session/, speech/recognition/...
 *                                        stand-ins for Google Drive, YouTube upload, speech to text (OutsideServices)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	public static final int DEFAULT_PORT = 18080;

	private static HttpServer server;
	private static Store store;
	private static SoapServices soap;
	private static OutsideServices outside;
	private static String baseUrl;
	private static final List<String[]> informs = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubdata");
		start(port, data);
		System.out.println("StubServer on " + baseUrl + " with data in " + data.getAbsolutePath());
	}

	public static synchronized void start(int port, File dataDir) throws IOException {
		if (server != null) stop();
		store = new Store(dataDir);
		baseUrl = "http://127.0.0.1:" + port + "/";
		soap = new SoapServices(store, baseUrl);
		outside = new OutsideServices(store, baseUrl);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		synchronized (informs) {
			informs.clear();
		}
	}

	// ------------------------------------------------------------------ dispatch

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/")) path = path.substring(1);
			String method = ex.getRequestMethod();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String lower = path.toLowerCase(Locale.US);

			if (lower.endsWith(".asmx") && method.equals("POST")) { soap(ex, path); return; }
			if (OutsideServices.serves(path)) {
				if (!outside.handle(ex, path, q, body(ex))) text(ex, 405, "");
				return;
			}
			if (path.isEmpty() || path.equals("index.html")) { html(ex, 200, rootPage()); return; }
			if (lower.equals("phone.html") || lower.equals("phoneweb/bookbox.aspx") || lower.equals("phoneweb/assignread.aspx")) {
				String href = q.getOrDefault("href", "/");
				html(ex, 200, href.startsWith("/auth") ? authPage(false) : href.startsWith("/signup") ? authPage(true) : bookstorePage());
				return;
			}
			if (lower.equals("singlesignon.aspx")) { singleSignOn(ex, q); return; }
			if (lower.equals("news")) { html(ex, 200, newsPage()); return; }
			if (lower.equals("api/news/new")) { newsState(ex, method); return; }
			if (lower.equals("api/user/login")) { login(ex, false); return; }
			if (lower.equals("api/user/register")) { login(ex, true); return; }
			if (lower.equals("api/user/logout")) { logout(ex); return; }
			if (lower.equals("api/user/current")) { current(ex); return; }
			if (lower.startsWith("api/file/url/")) { bookUrl(ex, path.substring("api/File/url/".length())); return; }
			if (lower.startsWith("files/")) { serveFile(ex, path.substring("files/".length())); return; }
			if (lower.equals("api/file/listebookchange")) { listEbookChange(ex); return; }
			if (lower.equals("api/app/bookstatistics.ashx")) { bookStatistics(ex); return; }
			if (lower.startsWith("admin/api/category/")) { categories(ex); return; }
			if (lower.equals("admin/api/file") || lower.equals("app/fileupload.aspx")) { upload(ex, q); return; }
			if (lower.equals("app/noteupload.aspx")) { noteUpload(ex); return; }
			if (lower.equals("xapi.aspx")) { xapi(ex, q); return; }
			if (lower.equals("tincanpage.aspx")) { html(ex, 200, page("TinCan", "<p id=\"state\">xAPI</p>")); return; }
			if (lower.equals("alert.html")) { html(ex, 200, alertPage()); return; }
			if (lower.equals("api/inform/send")) { informSend(ex); return; }
			if (lower.equals("api/inform/poll")) { informPoll(ex, q); return; }
			if (lower.equals("qaexam/answerback.aspx")) { html(ex, 200, answerBackPage(q.getOrDefault("ExamID", ""))); return; }
			if (lower.equals("qaexam/discussback.aspx")) { html(ex, 200, discussBackPage(q.getOrDefault("DiscussID", ""))); return; }
			if (lower.equals("learningrecord/html/analysisdetial.aspx")) { html(ex, 200, analysisPage(query(decode(ex.getRequestURI().getRawQuery())))); return; }
			if (lower.equals("pdf/index.aspx")) { html(ex, 200, uploadsPage()); return; }
			text(ex, 404, "Not found: " + path);
		} catch (Exception e) {
			text(ex, 500, "Server error: " + e);
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ io helpers

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(decode(k), decode(v));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	private static void text(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, int code, Object v) throws IOException {
		send(ex, code, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return SoapServices.esc(s);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** Fields of a form-urlencoded or JSON body. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		String b = new String(body(ex), StandardCharsets.UTF_8).trim();
		Map<String, String> m = new LinkedHashMap<>();
		if (b.startsWith("{")) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(b)).entrySet())
				m.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		} else {
			m.putAll(query(b));
		}
		m.putAll(query(ex.getRequestURI().getRawQuery()));
		return m;
	}

	// ------------------------------------------------------------------ users

	private static String userOfToken(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("Authorization");
		if (token == null || token.isEmpty()) return null;
		if (token.startsWith("Bearer ")) token = token.substring(7);
		for (String f : store.list("users")) {
			if (!f.endsWith(".properties")) continue;
			if (token.equals(store.load("users/" + f).getProperty("token"))) return f.substring(0, f.length() - ".properties".length());
		}
		return null;
	}

	private static void login(HttpExchange ex, boolean register) throws IOException {
		Map<String, String> f = fields(ex);
		String id = f.getOrDefault("id", f.getOrDefault("account", f.getOrDefault("LoginID", "")));
		String pw = f.getOrDefault("password", f.getOrDefault("PassWord", ""));
		Map<String, Object> out = new LinkedHashMap<>();
		if (register) {
			if (!Store.validId(id) || pw.isEmpty() || store.user(id) != null || id.equals("guest")) {
				out.put("error", "帳號無法註冊");
				json(ex, 400, out);
				return;
			}
			Properties u = new Properties();
			u.setProperty("password", pw);
			u.setProperty("name", f.getOrDefault("name", id));
			u.setProperty("role", "student");
			store.save("users/" + id + ".properties", u);
		}
		if (!store.checkPassword(id, pw)) {
			out.put("error", "帳號或密碼錯誤");
			json(ex, 401, out);
			return;
		}
		Properties u = store.user(id);
		String token = UUID.randomUUID().toString().replace("-", "");
		u.setProperty("token", token);
		store.save("users/" + id + ".properties", u);
		out.put("token", token);
		out.put("id", id);
		out.put("name", u.getProperty("name", id));
		out.put("role", u.getProperty("role", "student"));
		out.put("classId", u.getProperty("classId", ""));
		json(ex, 200, out);
	}

	private static void logout(HttpExchange ex) throws IOException {
		String id = userOfToken(ex);
		if (id != null) {
			Properties u = store.user(id);
			u.remove("token");
			store.save("users/" + id + ".properties", u);
		}
		text(ex, 200, "true");
	}

	private static void current(HttpExchange ex) throws IOException {
		String id = userOfToken(ex);
		Map<String, Object> out = new LinkedHashMap<>();
		if (id == null) {
			out.put("id", "guest");
			out.put("name", "");
		} else {
			out.put("id", id);
			out.put("name", store.user(id).getProperty("name", id));
		}
		json(ex, 200, out);
	}

	private static void singleSignOn(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!store.checkPassword(q.get("UserID"), q.get("sPWD"))) {
			html(ex, 403, page("登入失敗", "<p id=\"error\">登入失敗</p>"));
			return;
		}
		String to = q.getOrDefault("ToURL", "");
		if (!to.startsWith(baseUrl)) to = baseUrl + "PhoneWeb/BookBox.aspx";
		ex.getResponseHeaders().set("Location", to);
		ex.sendResponseHeaders(302, -1);
	}

	// ------------------------------------------------------------------ books

	/** Book records: every file of books/ that is not a .properties file, with its metadata. */
	static List<Properties> books(Store store) {
		List<Properties> out = new ArrayList<>();
		for (String f : store.list("books")) {
			if (f.endsWith(".properties") || f.startsWith(".")) continue;
			Properties p = store.load("books/" + f + ".properties");
			p.setProperty("file", f);
			if (!p.containsKey("id")) p.setProperty("id", SoapServices.stripExtension(f));
			if (!p.containsKey("name")) p.setProperty("name", SoapServices.stripExtension(f));
			if (!p.containsKey("modified"))
				p.setProperty("modified", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(store.file("books/" + f).lastModified()));
			out.add(p);
		}
		return out;
	}

	static Properties bookById(Store store, String id) {
		if (id == null) return null;
		for (Properties p : books(store)) {
			if (id.equals(p.getProperty("id")) || id.equals(p.getProperty("file"))) return p;
		}
		return null;
	}

	private static String coverUrl(Properties book) {
		String cover = book.getProperty("cover", "");
		return cover.isEmpty() ? "" : baseUrl + "files/covers/" + cover;
	}

	private static String bookstorePage() {
		StringBuilder b = new StringBuilder("<h1>書城</h1><ul id=\"books\">");
		for (Properties book : books(store)) {
			String id = book.getProperty("id");
			String message = "ebookdownload:" + baseUrl + "api/File/url/" + enc(id) + ";" + coverUrl(book) + ";" + id;
			b.append("<li class=\"book\">");
			if (!coverUrl(book).isEmpty()) b.append("<img src=\"").append(esc(coverUrl(book))).append("\" width=\"80\">");
			b.append("<span class=\"name\">").append(esc(book.getProperty("name"))).append("</span> <span class=\"author\">")
					.append(esc(book.getProperty("author", ""))).append("</span> <a class=\"download\" href=\"javascript:void(0)\" data-alert=\"")
					.append(esc(message)).append("\" onclick=\"alert(this.getAttribute('data-alert'))\">下載</a></li>");
		}
		return page("書城", b.append("</ul>").toString());
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void bookUrl(HttpExchange ex, String id) throws IOException {
		Properties book = bookById(store, decode(id));
		if (book == null) {
			text(ex, 404, "");
			return;
		}
		text(ex, 200, baseUrl + "files/books/" + enc(book.getProperty("file")).replace("+", "%20"));
	}

	private static void serveFile(HttpExchange ex, String rel) throws IOException {
		String folder = rel.contains("/") ? rel.substring(0, rel.indexOf('/')) : "";
		if (!folder.equals("books") && !folder.equals("covers") && !folder.equals("notes") && !folder.equals("qa")
				&& !folder.equals("materials") && !folder.equals("uploads")) {
			text(ex, 404, "");
			return;
		}
		File f = store.safeFile(decode(rel));
		if (f == null || !f.isFile() || f.getName().endsWith(".properties")) {
			text(ex, 404, "");
			return;
		}
		long length = f.length();
		long start = 0, end = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			try {
				start = Long.parseLong(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) end = Math.min(Long.parseLong(r[1].trim()), length - 1);
			} catch (NumberFormatException e) {
				start = 0;
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		String name = f.getName();
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name + "; filename*=UTF-8''" + enc(name));
		String lowerName = name.toLowerCase(Locale.US);
		String type = lowerName.endsWith(".png") ? "image/png" : lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ? "image/jpeg"
				: lowerName.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		long count = end - start + 1;
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		if (count == 0) return;
		try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			raf.seek(start);
			byte[] buf = new byte[65536];
			long left = count;
			while (left > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) break;
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void listEbookChange(HttpExchange ex) throws IOException {
		Object in = Json.parse(new String(body(ex), StandardCharsets.UTF_8));
		List<Object> update = new ArrayList<>();
		for (Object o : (List<Object>) in) {
			Map<String, Object> item = (Map<String, Object>) o;
			Properties book = bookById(store, String.valueOf(item.get("id")));
			if (book == null) continue;
			String clientTime = String.valueOf(item.get("modifiedTime"));
			// Both sides are compared as yyyy-MM-ddTHH:mm:ss text.
			String client = clientTime.length() >= 19 ? clientTime.substring(0, 19) : clientTime;
			if (book.getProperty("modified").compareTo(client) > 0) {
				Map<String, Object> u = new LinkedHashMap<>();
				u.put("id", book.getProperty("id"));
				u.put("unsafeUrl", baseUrl + "files/books/" + enc(book.getProperty("file")).replace("+", "%20"));
				u.put("coverUrl", coverUrl(book));
				update.add(u);
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("update", update);
		json(ex, 200, out);
	}

	private static void bookStatistics(HttpExchange ex) throws IOException {
		Map<String, String> f = fields(ex);
		String type = f.getOrDefault("Type", "");
		String key = (type.equals("1") ? "download." : type.equals("2") ? "open." : "other.") + f.getOrDefault("FileId", "");
		synchronized (store) {
			Properties c = store.load("counts.properties");
			c.setProperty(key, String.valueOf(Integer.parseInt(c.getProperty(key, "0")) + 1));
			store.save("counts.properties", c);
		}
		store.append("logs/statistics.log", Store.now("yyyy-MM-dd HH:mm:ss") + "\t" + f.getOrDefault("UserId", "") + "\t"
				+ f.getOrDefault("FileId", "") + "\t" + f.getOrDefault("CategoryId", "") + "\t" + f.getOrDefault("IP", "") + "\t" + type);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("result", "success");
		json(ex, 200, out);
	}

	private static void categories(HttpExchange ex) throws IOException {
		Properties c = store.load("categories.properties");
		List<Object> list = new ArrayList<>();
		List<String> keys = new ArrayList<>(c.stringPropertyNames());
		keys.sort(null);
		for (String k : keys) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("cateId", k);
			m.put("name", c.getProperty(k));
			list.add(m);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("cateList", list);
		json(ex, 200, out);
	}

	// ------------------------------------------------------------------ uploads

	/** The file of a multipart body (first part with a filename), or null when the body is not multipart. */
	static Object[] multipartFile(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/")) return null;
		int b = contentType.indexOf("boundary=");
		if (b < 0) return null;
		String boundary = contentType.substring(b + 9).trim();
		if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length;
			if (headStart + 2 <= body.length && body[headStart] == '-' && body[headStart + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) break;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headEnd + 4);
			int dataEnd = next < 0 ? body.length : next;
			if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				return new Object[] { name, data };
			}
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			text(ex, 405, "");
			return;
		}
		byte[] body = body(ex);
		Object[] part = multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
		String name;
		byte[] data;
		if (part != null) {
			name = SoapServices.safeName((String) part[0]);
			data = (byte[]) part[1];
		} else {
			data = body;
			String ext = data.length > 1 && data[0] == 'P' && data[1] == 'K' ? ".zip" : data.length > 3 && data[0] == '%' && data[1] == 'P' ? ".pdf" : ".dat";
			name = "upload_" + Store.now("yyyyMMddHHmmss") + "_" + store.nextId("upload") + ext;
		}
		if (data.length == 0) {
			text(ex, 400, "false");
			return;
		}
		// a book published from the reader (upload.zip) carries its publisher's login in content.xml
		String[] login = zipLogin(data);
		if (login != null && !store.checkPassword(login[0], login[1])) {
			text(ex, 403, "false");
			return;
		}
		String owner = q.getOrDefault("a", "");
		if (!Store.validId(owner)) owner = login != null ? login[0] : userOfToken(ex) == null ? "anonymous" : userOfToken(ex);
		store.write("uploads/" + owner + "/" + name, data);
		if (q.containsKey("e")) store.append("uploads/" + owner + "/mail.log", name + "\t" + q.get("e"));
		text(ex, 200, "success");
	}

	/** LoginID and PassWord of the userdata in a zip's content.xml, or null when the data holds none. */
	private static String[] zipLogin(byte[] data) {
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new ByteArrayInputStream(data))) {
			for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (!e.getName().equals("content.xml")) continue;
				Element root = SoapServices.xml(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				if (root.getElementsByTagName("userdata").getLength() == 0) return null;
				return new String[] { SoapServices.text(root, "LoginID"), SoapServices.text(root, "PassWord") };
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static void noteUpload(HttpExchange ex) throws IOException {
		byte[] body = body(ex);
		Object[] part = multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
		String name = part == null ? "" : (String) part[0];
		byte[] data = part == null ? body : (byte[]) part[1];
		String id = soap.saveNote(name, data, "android");
		text(ex, id == null ? 403 : 200, id == null ? "false" : "success");
	}

	private static void xapi(HttpExchange ex, Map<String, String> q) throws IOException {
		String action = SoapServices.safeName(q.getOrDefault("action", "statement"));
		store.append("logs/xapi/" + action + ".log", new String(body(ex), StandardCharsets.UTF_8).replace("\n", " "));
		text(ex, 200, "true");
	}

	// ------------------------------------------------------------------ news

	private static List<Properties> news() {
		List<Properties> out = new ArrayList<>();
		for (String f : store.list("news")) {
			if (!f.endsWith(".properties")) continue;
			Properties p = store.load("news/" + f);
			p.setProperty("id", SoapServices.stripExtension(f));
			out.add(p);
		}
		out.sort((a, b) -> b.getProperty("date", "").compareTo(a.getProperty("date", "")));
		return out;
	}

	private static String newsPage() {
		StringBuilder b = new StringBuilder("<h1>最新消息</h1><ul id=\"news\">");
		for (Properties n : news()) {
			b.append("<li class=\"news\" id=\"news-").append(esc(n.getProperty("id"))).append("\"><b>").append(esc(n.getProperty("title", "")))
					.append("</b> <i>").append(esc(n.getProperty("date", ""))).append("</i><p>").append(esc(n.getProperty("body", ""))).append("</p></li>");
		}
		return page("最新消息", b.append("</ul>").toString());
	}

	private static void newsState(HttpExchange ex, String method) throws IOException {
		String user = userOfToken(ex);
		if (user == null) {
			text(ex, 200, "false");
			return;
		}
		Properties read = store.load("newsread/" + user + ".properties");
		if (method.equals("POST")) {
			for (Properties n : news()) read.setProperty(n.getProperty("id"), Store.now("yyyy-MM-dd HH:mm:ss"));
			store.save("newsread/" + user + ".properties", read);
			text(ex, 200, "true");
			return;
		}
		boolean unread = false;
		for (Properties n : news()) unread |= !read.containsKey(n.getProperty("id"));
		text(ex, 200, unread ? "true" : "false");
	}

	// ------------------------------------------------------------------ pages

	private static String rootPage() {
		return page("eBook", "<p id=\"state\"></p><script>"
				+ "var h=location.hash;"
				+ "if(h=='#signout'){var t=localStorage.getItem('token')||'';"
				+ "fetch('api/User/logout',{method:'POST',headers:{'Authorization':t}}).then(function(){localStorage.removeItem('token');"
				+ "document.getElementById('state').textContent='已登出';});}"
				+ "else if(h=='#signup'){location.replace('phone.html?href=/signup');}"
				+ "else{location.replace('phone.html?href=/');}</script>");
	}

	private static String authPage(boolean signup) {
		String api = signup ? "api/User/register" : "api/User/login";
		return page(signup ? "註冊" : "登入", "<form id=\"auth\"><input name=\"id\" placeholder=\"帳號\">"
				+ "<input name=\"password\" type=\"password\" placeholder=\"密碼\">" + (signup ? "<input name=\"name\" placeholder=\"姓名\">" : "")
				+ "<button type=\"submit\">" + (signup ? "註冊" : "登入") + "</button></form><p id=\"error\"></p><script>"
				+ "document.getElementById('auth').onsubmit=function(e){e.preventDefault();"
				+ "var f=new FormData(this);fetch('" + api + "',{method:'POST',body:new URLSearchParams(f)}).then(function(r){return r.json();})"
				+ ".then(function(j){if(j.token){localStorage.setItem('token',j.token);"
				+ "alert('loginData:'+JSON.stringify({id:j.id,password:f.get('password'),role:j.role,classId:j.classId}));alert('token:'+j.token);location.replace('phone.html?href=/');}"
				+ "else{document.getElementById('error').textContent=j.error;}});};</script>");
	}

	private static String alertPage() {
		return page("inform", "<script>var last=0;"
				+ "function Send(m){fetch('api/Inform/send',{method:'POST',body:m,headers:{'X-Origin':window.name}});}"
				+ "function poll(){fetch('api/Inform/poll?after='+last).then(function(r){return r.json();}).then(function(l){"
				+ "l.forEach(function(i){last=Math.max(last,i.id);if(i.origin!=window.name)alert(i.message);});});}"
				+ "window.name=window.name||Math.random().toString(36).slice(2);fetch('api/Inform/poll?after=0').then(function(r){return r.json();})"
				+ ".then(function(l){l.forEach(function(i){last=Math.max(last,i.id);});setInterval(poll,1000);});</script>");
	}

	private static void informSend(HttpExchange ex) throws IOException {
		String message = new String(body(ex), StandardCharsets.UTF_8);
		synchronized (informs) {
			String origin = ex.getRequestHeaders().getFirst("X-Origin");
			informs.add(new String[] { String.valueOf(informs.size() + 1), message, origin == null ? "" : origin });
		}
		store.append("logs/inform.log", Store.now("yyyy-MM-dd HH:mm:ss") + "\t" + message);
		text(ex, 200, "true");
	}

	private static void informPoll(HttpExchange ex, Map<String, String> q) throws IOException {
		int after = 0;
		try {
			after = Integer.parseInt(q.getOrDefault("after", "0"));
		} catch (NumberFormatException e) {
			// from the start
		}
		List<Object> out = new ArrayList<>();
		synchronized (informs) {
			for (String[] i : informs) {
				if (Integer.parseInt(i[0]) <= after) continue;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", Integer.parseInt(i[0]));
				m.put("message", i[1]);
				m.put("origin", i[2]);
				out.add(m);
			}
		}
		json(ex, 200, out);
	}

	/** The answers to a book's questions: a class's for its teacher (ClassID), or one student's (Student). */
	private static String analysisPage(Map<String, String> q) {
		String book = SoapServices.stripExtension(q.getOrDefault("FileName", ""));
		String student = q.get("Student");
		StringBuilder b = new StringBuilder("<h1>學習紀錄</h1><table id=\"analysis\">");
		for (String f : store.list("qa/exams")) {
			Properties exam = store.load("qa/exams/" + f);
			if (!SoapServices.stripExtension(exam.getProperty("fileName", "")).equals(book)
					|| (student == null && !exam.getProperty("classId", "").equals(q.getOrDefault("ClassID", "")))) continue;
			String id = SoapServices.stripExtension(f);
			String correct = exam.getProperty("correctAnswer", "");
			for (String a : store.list("qa/answers/" + id)) {
				String uid = SoapServices.stripExtension(a);
				if (student != null && !student.equals(uid)) continue;
				String answer = store.load("qa/answers/" + id + "/" + a).getProperty("answer", "");
				b.append("<tr><td>").append(esc(id)).append("</td><td>").append(esc(uid)).append("</td><td>").append(esc(answer))
						.append("</td><td>").append(correct.isEmpty() ? "" : correct.equals(answer) ? "O" : "X").append("</td></tr>");
			}
		}
		return page("學習紀錄", b.append("</table>").toString());
	}

	/** A group discussion's results: each group's uploaded picture. */
	private static String discussBackPage(String discussId) {
		String id = SoapServices.safeName(discussId);
		StringBuilder b = new StringBuilder("<h1>討論結果</h1><ul id=\"groups\">");
		for (String f : store.list("qa/discuss/" + id)) {
			if (!f.startsWith("group_")) continue;
			String group = SoapServices.stripExtension(f).substring("group_".length());
			b.append("<li>").append(esc(store.load("groups/" + group + ".properties").getProperty("name", group)))
					.append("<img src=\"").append(esc(baseUrl + "files/qa/discuss/" + id + "/" + f)).append("\"></li>");
		}
		return page("討論結果", b.append("</ul>").toString());
	}

	private static String answerBackPage(String examId) {
		String id = SoapServices.safeName(examId);
		Properties exam = store.load("qa/exams/" + id + ".properties");
		StringBuilder b = new StringBuilder("<h1>作答結果</h1><p id=\"correct\">正確答案: " + esc(exam.getProperty("correctAnswer", "")) + "</p><table id=\"answers\">");
		for (String f : store.list("qa/answers/" + id)) {
			Properties a = store.load("qa/answers/" + id + "/" + f);
			String uid = SoapServices.stripExtension(f);
			boolean right = !exam.getProperty("correctAnswer", "").isEmpty() && exam.getProperty("correctAnswer").equals(a.getProperty("answer"));
			b.append("<tr><td>").append(esc(uid)).append("</td><td>").append(esc(a.getProperty("answer", ""))).append("</td><td>")
					.append(right ? "O" : "X").append("</td></tr>");
		}
		return page("作答結果", b.append("</table>").toString());
	}

	private static String uploadsPage() {
		StringBuilder b = new StringBuilder("<h1>匯出檔案</h1><ul id=\"uploads\">");
		for (String owner : store.list("uploads")) {
			if (!store.file("uploads/" + owner).isDirectory()) continue;
			for (String f : store.list("uploads/" + owner)) {
				if (f.endsWith(".log")) continue;
				b.append("<li><a href=\"").append(esc(baseUrl + "files/uploads/" + enc(owner) + "/" + enc(f))).append("\">").append(esc(owner + "/" + f))
						.append("</a></li>");
			}
		}
		return page("匯出檔案", b.append("</ul>").toString());
	}

	// ------------------------------------------------------------------ SOAP

	private static void soap(HttpExchange ex, String path) throws IOException {
		byte[] body = body(ex);
		String envelopeNs = "http://schemas.xmlsoap.org/soap/envelope/";
		String methodName = "";
		String methodNs = "http://tempuri.org/";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element env = doc.getDocumentElement();
			if (env.getNamespaceURI() != null) envelopeNs = env.getNamespaceURI();
			Element bodyEl = firstChild(env, "Body");
			Element call = bodyEl == null ? null : firstChild(bodyEl, null);
			if (call == null) throw new IllegalArgumentException("no method element in the SOAP body");
			methodName = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
			if (call.getNamespaceURI() != null) methodNs = call.getNamespaceURI();
			Map<String, String> params = new LinkedHashMap<>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) continue;
				params.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
			}
			String result = soap.call(path, methodName, params);
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envelopeNs + "\"><soap:Body><"
					+ methodName + "Response xmlns=\"" + methodNs + "\"><" + methodName + "Result>" + esc(result) + "</" + methodName
					+ "Result></" + methodName + "Response></soap:Body></soap:Envelope>";
			send(ex, 200, soapType(envelopeNs), xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + envelopeNs + "\"><soap:Body><soap:Fault>"
					+ "<faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
			send(ex, 500, soapType(envelopeNs), xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String soapType(String envelopeNs) {
		return envelopeNs.contains("2003/05") ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (localName == null || localName.equals(name)) return (Element) n;
		}
		return null;
	}
}
