/*
 * Stub (part of the replacement server, see StubServer): plain stand-ins for the outside services
 * the app calls, served from the same 127.0.0.1 server:
 *   - Google Drive v3 as the notes' Drive screens use it (GoogleDrive.DriveServiceHelper):
 *       GET  drive/v3/files?q='<folder>' in parents      list a folder ('root' = no parent)
 *       POST drive/v3/files                             create (a folder) from JSON metadata
 *       GET  [download/]drive/v3/files/<id>[?alt=media] metadata, or the content
 *       PATCH drive/v3/files/<id>                       change metadata
 *       POST|PATCH upload/drive/v3/files[/<id>]?uploadType=multipart|media|resumable   upload content
 *   - YouTube Data v3 video upload (Youtube.UploadVideoToYoutube):
 *       POST upload/youtube/v3/videos?part=snippet,status&uploadType=multipart|resumable
 *     A resumable upload answers with a session address (upload/session/<id>) that takes the content
 *     by PUT, in one piece or in Content-Range chunks (308 until the last one).
 *   - Speech to text (magicvr SpeechToText):
 *       POST speech/recognition/interactive/cognitiveservices/v1?language=..&format=simple
 *     keeps the posted audio in speech/received/ and answers {"RecognitionStatus":"Success",
 *     "DisplayText":...} with the text of the transcript file speech/transcripts/<sha-256 of the
 *     audio, hex>.txt, or {"RecognitionStatus":"NoMatch"} when there is none.
 * Files live in the data folder: drive/<id>.properties + drive/<id>.data, youtube/<id>.properties +
 * youtube/<id>.data. Any bearer token is taken (there is no Google account here).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

class OutsideServices {

	/** An upload begun with uploadType=resumable: where it goes and what has come so far. */
	private static class Session {
		String kind; // "drive" or "youtube"
		String fileId; // the Drive file being updated, or null for a new one
		Map<String, Object> metadata;
		String contentType;
		Map<String, String> query;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private final Store store;
	private final String baseUrl;
	private final Map<String, Session> sessions = new HashMap<>();

	OutsideServices(Store store, String baseUrl) {
		this.store = store;
		this.baseUrl = baseUrl;
	}

	/** Whether a path belongs to one of these services. */
	static boolean serves(String path) {
		return path.startsWith("drive/v3/") || path.startsWith("download/drive/v3/") || path.startsWith("upload/drive/v3/") || path.startsWith("upload/youtube/v3/")
				|| path.startsWith("upload/session/") || path.startsWith("speech/recognition/");
	}

	/** Handles a request of one of these services; false when the method does not fit. */
	boolean handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
		// a media download comes under download/ (drive/v3/files/<id>?alt=media)
		if (path.startsWith("download/drive/v3/")) path = path.substring("download/".length());
		String method = ex.getRequestMethod();
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if (override != null) method = override.toUpperCase(Locale.US);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// the Google clients gzip their request bodies
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && body.length > 0) {
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
				body = in.readAllBytes();
			}
		}

		if (path.equals("speech/recognition/interactive/cognitiveservices/v1") && method.equals("POST")) {
			speech(ex, body);
			return true;
		}
		if (path.equals("drive/v3/files")) {
			if (method.equals("GET")) json(ex, 200, listDrive(q.getOrDefault("q", "")));
			else if (method.equals("POST")) json(ex, 200, saveDrive(null, metadata(body), null, null));
			else return false;
			return true;
		}
		if (path.startsWith("drive/v3/files/")) {
			String id = path.substring("drive/v3/files/".length());
			Properties p = driveFile(id);
			if (p == null) {
				error(ex, 404, "File not found: " + id);
			} else if (method.equals("GET") && "media".equals(q.get("alt"))) {
				byte[] data = store.exists("drive/" + id + ".data") ? java.nio.file.Files.readAllBytes(store.file("drive/" + id + ".data").toPath()) : new byte[0];
				send(ex, 200, p.getProperty("mimeType", "application/octet-stream"), data);
			} else if (method.equals("GET")) {
				json(ex, 200, driveJson(id, p));
			} else if (method.equals("PATCH")) {
				json(ex, 200, saveDrive(id, metadata(body), null, null));
			} else if (method.equals("DELETE")) {
				store.file("drive/" + id + ".properties").delete();
				store.file("drive/" + id + ".data").delete();
				ex.sendResponseHeaders(204, -1);
			} else {
				return false;
			}
			return true;
		}
		if (path.equals("upload/drive/v3/files") || path.startsWith("upload/drive/v3/files/")) {
			String id = path.startsWith("upload/drive/v3/files/") ? path.substring("upload/drive/v3/files/".length()) : null;
			if (id != null && driveFile(id) == null) {
				error(ex, 404, "File not found: " + id);
				return true;
			}
			upload(ex, "drive", id, q, type, body);
			return true;
		}
		if (path.equals("upload/youtube/v3/videos") && method.equals("POST")) {
			upload(ex, "youtube", null, q, type, body);
			return true;
		}
		if (path.startsWith("upload/session/") && (method.equals("PUT") || method.equals("POST"))) {
			Session s;
			synchronized (sessions) {
				s = sessions.get(path.substring("upload/session/".length()));
			}
			if (s == null) {
				error(ex, 404, "No such upload session");
				return true;
			}
			chunk(ex, path.substring("upload/session/".length()), s, body);
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ speech

	private void speech(HttpExchange ex, byte[] audio) throws IOException {
		String hash = sha256(audio);
		store.write("speech/received/" + Store.now("yyyyMMddHHmmssSSS") + "_" + hash.substring(0, 8) + ".wav", audio);
		Map<String, Object> out = new LinkedHashMap<>();
		if (audio.length > 0 && store.exists("speech/transcripts/" + hash + ".txt")) {
			String text = new String(java.nio.file.Files.readAllBytes(store.file("speech/transcripts/" + hash + ".txt").toPath()),
					StandardCharsets.UTF_8).trim();
			out.put("RecognitionStatus", "Success");
			out.put("DisplayText", text);
			out.put("Offset", 0);
			out.put("Duration", audio.length);
		} else {
			out.put("RecognitionStatus", "NoMatch");
			out.put("Offset", 0);
			out.put("Duration", 0);
		}
		json(ex, 200, out);
	}

	static String sha256(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ uploads

	private void upload(HttpExchange ex, String kind, String fileId, Map<String, String> q, String type, byte[] body) throws IOException {
		String uploadType = q.getOrDefault("uploadType", "media");
		if (uploadType.equals("resumable")) {
			Session s = new Session();
			s.kind = kind;
			s.fileId = fileId;
			s.metadata = metadata(body);
			s.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
			s.query = q;
			String sid = UUID.randomUUID().toString().replace("-", "");
			synchronized (sessions) {
				sessions.put(sid, s);
			}
			ex.getResponseHeaders().set("Location", baseUrl + "upload/session/" + sid);
			ex.sendResponseHeaders(200, -1);
			return;
		}
		Map<String, Object> meta = new LinkedHashMap<>();
		byte[] data = body;
		String contentType = type;
		if (uploadType.equals("multipart")) {
			List<Object[]> parts = related(type, body);
			if (parts.size() < 2) {
				error(ex, 400, "A multipart upload needs the metadata and the media parts");
				return;
			}
			meta = metadata((byte[]) parts.get(0)[1]);
			contentType = (String) parts.get(1)[0];
			data = (byte[]) parts.get(1)[1];
		}
		finish(ex, kind, fileId, meta, contentType, data, q);
	}

	private void chunk(HttpExchange ex, String sid, Session s, byte[] body) throws IOException {
		s.data.write(body);
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		boolean last = true;
		if (range != null) {
			Matcher m = Pattern.compile("bytes (?:\\d+-\\d+|\\*)/(\\d+|\\*)").matcher(range);
			if (m.find()) last = !m.group(1).equals("*") && s.data.size() >= Long.parseLong(m.group(1));
		}
		if (!last) {
			ex.getResponseHeaders().set("Range", "bytes=0-" + (s.data.size() - 1));
			ex.sendResponseHeaders(308, -1);
			return;
		}
		synchronized (sessions) {
			sessions.remove(sid);
		}
		finish(ex, s.kind, s.fileId, s.metadata, s.contentType, s.data.toByteArray(), s.query);
	}

	private void finish(HttpExchange ex, String kind, String fileId, Map<String, Object> meta, String contentType, byte[] data,
			Map<String, String> q) throws IOException {
		if (kind.equals("drive")) {
			json(ex, 200, saveDrive(fileId, meta, contentType, data));
		} else {
			json(ex, 200, saveVideo(meta, contentType, data, q.getOrDefault("part", "")));
		}
	}

	/** The parts of a multipart/related body: {content type, bytes}. */
	static List<Object[]> related(String contentType, byte[] body) {
		List<Object[]> out = new ArrayList<>();
		if (contentType == null || !contentType.contains("boundary=")) return out;
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.indexOf('"', 1));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) break;
			int headEnd = text.indexOf("\r\n\r\n", start);
			if (headEnd < 0) break;
			int next = text.indexOf("\r\n" + delim, headEnd + 4);
			if (next < 0) next = text.length();
			String head = text.substring(start, headEnd);
			String partType = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase(Locale.US).startsWith("content-type:")) partType = line.substring(13).trim();
			}
			out.add(new Object[] { partType, Arrays.copyOfRange(body, headEnd + 4, next) });
			pos = text.indexOf(delim, next);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> metadata(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (!text.startsWith("{")) return new LinkedHashMap<>();
		return (Map<String, Object>) Json.parse(text);
	}

	// ------------------------------------------------------------------ drive

	private Properties driveFile(String id) {
		if (!Store.validId(id) || !store.exists("drive/" + id + ".properties")) return null;
		return store.load("drive/" + id + ".properties");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> saveDrive(String id, Map<String, Object> meta, String contentType, byte[] data) {
		Properties p;
		synchronized (store) {
			if (id == null) {
				id = "f" + store.nextId("drive");
				p = new Properties();
				p.setProperty("name", "Untitled");
				p.setProperty("mimeType", "application/octet-stream");
				p.setProperty("createdTime", rfc3339(new Date()));
			} else {
				p = store.load("drive/" + id + ".properties");
			}
			if (meta.get("name") != null) p.setProperty("name", String.valueOf(meta.get("name")));
			if (meta.get("mimeType") != null) p.setProperty("mimeType", String.valueOf(meta.get("mimeType")));
			else if (contentType != null && data != null) p.setProperty("mimeType", contentType);
			if (meta.get("parents") instanceof List) {
				List<String> parents = new ArrayList<>();
				for (Object o : (List<Object>) meta.get("parents")) if (o != null) parents.add(String.valueOf(o));
				p.setProperty("parents", String.join(",", parents));
			}
			if (data != null) {
				store.write("drive/" + id + ".data", data);
				p.setProperty("size", String.valueOf(data.length));
			}
			p.setProperty("modifiedTime", rfc3339(new Date()));
			store.save("drive/" + id + ".properties", p);
		}
		return driveJson(id, p);
	}

	private Map<String, Object> listDrive(String query) {
		Matcher m = Pattern.compile("'([^']*)' in parents").matcher(query);
		String parent = m.find() ? m.group(1) : null;
		List<Object> files = new ArrayList<>();
		List<String> names = store.list("drive");
		names.sort(null);
		for (String f : names) {
			if (!f.endsWith(".properties")) continue;
			String id = f.substring(0, f.length() - ".properties".length());
			Properties p = store.load("drive/" + f);
			String parents = p.getProperty("parents", "");
			boolean inRoot = parents.isEmpty() || Arrays.asList(parents.split(",")).contains("root");
			if (parent == null || (parent.equals("root") ? inRoot : Arrays.asList(parents.split(",")).contains(parent)))
				files.add(driveJson(id, p));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("kind", "drive#fileList");
		out.put("incompleteSearch", false);
		out.put("files", files);
		return out;
	}

	private static Map<String, Object> driveJson(String id, Properties p) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("kind", "drive#file");
		out.put("id", id);
		out.put("name", p.getProperty("name", ""));
		out.put("mimeType", p.getProperty("mimeType", ""));
		if (!p.getProperty("parents", "").isEmpty()) out.put("parents", new ArrayList<Object>(Arrays.asList((Object[]) p.getProperty("parents").split(","))));
		if (p.containsKey("size")) out.put("size", p.getProperty("size"));
		if (p.containsKey("modifiedTime")) out.put("modifiedTime", p.getProperty("modifiedTime"));
		if (p.containsKey("createdTime")) out.put("createdTime", p.getProperty("createdTime"));
		return out;
	}

	private static String rfc3339(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	// ------------------------------------------------------------------ youtube

	@SuppressWarnings("unchecked")
	private Map<String, Object> saveVideo(Map<String, Object> meta, String contentType, byte[] data, String part) {
		String id = "v" + store.nextId("youtube");
		Map<String, Object> snippet = meta.get("snippet") instanceof Map ? (Map<String, Object>) meta.get("snippet") : new LinkedHashMap<>();
		Map<String, Object> status = meta.get("status") instanceof Map ? (Map<String, Object>) meta.get("status") : new LinkedHashMap<>();
		Properties p = new Properties();
		p.setProperty("title", String.valueOf(snippet.getOrDefault("title", "")));
		p.setProperty("description", String.valueOf(snippet.getOrDefault("description", "")));
		p.setProperty("privacyStatus", String.valueOf(status.getOrDefault("privacyStatus", "public")));
		p.setProperty("contentType", contentType == null ? "" : contentType);
		p.setProperty("size", String.valueOf(data.length));
		p.setProperty("publishedAt", rfc3339(new Date()));
		store.write("youtube/" + id + ".data", data);
		store.save("youtube/" + id + ".properties", p);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("kind", "youtube#video");
		out.put("id", id);
		if (part.contains("snippet")) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("publishedAt", p.getProperty("publishedAt"));
			s.put("title", p.getProperty("title"));
			s.put("description", p.getProperty("description"));
			out.put("snippet", s);
		}
		if (part.contains("status")) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("uploadStatus", "uploaded");
			s.put("privacyStatus", p.getProperty("privacyStatus"));
			out.put("status", s);
		}
		return out;
	}

	// ------------------------------------------------------------------ io

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
	}

	private static void json(HttpExchange ex, int code, Object v) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange ex, int code, String message) throws IOException {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("code", code);
		e.put("message", message);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("error", e);
		json(ex, code, out);
	}
}
