/*
 * Stub (part of the replacement server, see StubServer): the SOAP web methods that the app calls
 * through utility.WebService and ksoap2. Each method gets its parameters by name and returns the
 * text that goes into <MethodResult>. The licence and key services always refuse.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SoapServices {

	/** Thrown for a method this server does not have; answered with a SOAP fault. */
	static class UnknownMethod extends Exception {
		UnknownMethod(String m) {
			super("Unknown web method " + m);
		}
	}

	private final Store store;
	private final String baseUrl;

	SoapServices(Store store, String baseUrl) {
		this.store = store;
		this.baseUrl = baseUrl;
	}

	String call(String path, String method, Map<String, String> p) throws Exception {
		String lowerPath = path.toLowerCase();
		// Licence, validation and key services: always refused.
		if (lowerPath.contains("validationservice") || lowerPath.contains("libraryvalidation")
				|| lowerPath.contains("aeskey") || method.toLowerCase().contains("aeskey")) {
			if (method.equals("GetExpiryDate")) return "";
			if (method.equals("Validation")) return "false";
			return "Error";
		}
		switch (method) {
			// ---- notes ----
			case "GetNoteList": return noteList(p.get("doc"));
			case "DeleteNote_MobileByString": return deleteNote(p.get("doc"), p.get("bookNotesID"));
			// ---- accounts and records ----
			case "MobileLoginByString": {
				Element u = xml(p.get("doc"));
				return store.checkPassword(text(u, "LoginID"), text(u, "PassWord")) ? "1" : "0";
			}
			case "insertMobileEbookExamByString":
			case "insertMobileEbookOperateByString":
			case "ReadTime":
				return record(method, p.get("doc"));
			case "GetReadTimeByString": return readTime(p.get("MID"), p.get("UID"));
			case "DownloadCount": return downloadCount(p.get("UID"), p.get("FileName"));
			case "noTrans": return transform(p);
			// ---- bookcase extras ----
			case "GetMarquee": return marquee();
			case "GetDownloadXML": return downloadXml(p.get("DownloadString"));
			// ---- conference ----
			case "GetMeetingsOnLoginByString": return meetings(p.get("docString"));
			case "GetListByString": return meetingFiles(p.get("docString"));
			case "GetConferenceData": return bookUrl(p.get("FileName"));
			// ---- teaching cloud: questions and answers ----
			case "UploadTeacherQuestion": return uploadTeacherQuestion(p);
			case "UploadQuestionPic": return uploadQuestionPic(p);
			case "UploadCorrectAnswer": return uploadCorrectAnswer(p);
			case "GetCurrentExamID": return currentExamId(p);
			case "GetQuestionImageQAType": return questionImageQAType(p);
			case "CheckHasAnswer": return checkHasAnswer(p);
			case "UploadStudentAnswer": return uploadStudentAnswer(p, p.get("InputAnswer"), null);
			case "UploadQuestionAnswerPic": return uploadStudentAnswer(p, null, p.get("Pic"));
			case "GetStudentNoAnswerListByString": return studentNoAnswerList(p);
			case "GetStudentListByString": return studentList(p.get("ClassID"));
			case "GetAnswerChoiceListByString": return answerChoiceList(p);
			case "GetExamListByString": return examList(p.get("FileName"));
			// ---- teaching cloud: group discussion ----
			case "GetUserGroupDataByTeacherIDByString": return userGroup(p.get("UserID"), p.get("teacherID"));
			case "TeacherUploadDiscussionPic": return teacherUploadDiscussion(p);
			case "UploadGroupDiscussionPic": return uploadGroupDiscussion(p);
			case "GetCurrentDiscussID": return currentDiscussId(p);
			case "GetCurrentDiscussDataByString": return currentDiscussData(p);
			default: throw new UnknownMethod(method);
		}
	}

	// ------------------------------------------------------------------ helpers

	static Element xml(String text) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		return d.getDocumentElement();
	}

	static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	static String safeName(String s) {
		return s == null ? "" : s.replaceAll("[^A-Za-z0-9_.\\-\\u4e00-\\u9fff]", "_");
	}

	private boolean auth(Map<String, String> p) {
		return store.checkPassword(p.get("UID"), p.get("PWD"));
	}

	// ------------------------------------------------------------------ notes

	private String noteList(String doc) throws Exception {
		Element b = xml(doc);
		String account = text(b, "Account");
		if (!store.checkPassword(account, text(b, "PassWord"))) return "false";
		String book = safeName(stripExtension(text(b, "FileName")));
		StringBuilder out = new StringBuilder("<NoteList>");
		List<String> files = store.list("notes/" + account + "/" + book);
		files.removeIf(n -> n.endsWith(".properties"));
		// Newest first: the EPUB reader takes the first note.
		files.sort((x, y) -> Long.compare(store.file("notes/" + account + "/" + book + "/" + y).lastModified(),
				store.file("notes/" + account + "/" + book + "/" + x).lastModified()));
		String name = store.user(account).getProperty("name", account);
		for (String f : files) {
			Properties meta = store.load("notes/" + account + "/" + book + "/" + f + ".properties");
			// the readers list a note by the name between the title's first two '_': book_name_id
			String[] parts = stripExtension(f).split("_-_");
			String title = book + "_" + (parts.length > 2 ? parts[2] : stripExtension(f)).replace("_", " ") + "_" + meta.getProperty("id", "");
			out.append("<Note title=\"").append(esc(title)).append("\" path=\"").append(esc(baseUrl + "files/notes/" + account + "/" + book + "/" + f))
					.append("\" date=\"").append(esc(meta.getProperty("date", ""))).append("\" author=\"").append(esc(name))
					.append("\" device=\"").append(esc(meta.getProperty("device", "android"))).append("\" deleteChoice=\"1\" bookNotesID=\"")
					.append(esc(meta.getProperty("id", ""))).append("\" />");
		}
		return out.append("</NoteList>").toString();
	}

	private String deleteNote(String doc, String noteId) throws Exception {
		Element u = xml(doc);
		String account = text(u, "LoginID");
		if (!store.checkPassword(account, text(u, "PassWord")) || noteId == null) return "false";
		for (String book : store.list("notes/" + account)) {
			for (String f : store.list("notes/" + account + "/" + book)) {
				if (!f.endsWith(".properties")) continue;
				Properties meta = store.load("notes/" + account + "/" + book + "/" + f);
				if (noteId.equals(meta.getProperty("id"))) {
					store.file("notes/" + account + "/" + book + "/" + stripExtension(f)).delete();
					store.file("notes/" + account + "/" + book + "/" + f).delete();
					return "true";
				}
			}
		}
		return "false";
	}

	/** Stores an uploaded note file (StubServer's note upload). Returns the note id, or null. */
	String saveNote(String fileName, byte[] data, String device) {
		try {
			Element n = xml(new String(data, StandardCharsets.UTF_8));
			String account = text(n, "LoginID");
			if (!store.checkPassword(account, text(n, "PassWord"))) return null;
			String book = safeName(stripExtension(text(n, "FileName")));
			String file = safeName(fileName);
			if (file.isEmpty()) file = "note_" + Store.now("yyyyMMddHHmmss") + ".xml";
			String dir = "notes/" + account + "/" + book + "/";
			store.write(dir + file, data);
			Properties meta = new Properties();
			String id = String.valueOf(store.nextId("note"));
			meta.setProperty("id", id);
			meta.setProperty("date", Store.now("yyyy/MM/dd/ HH:mm:ss"));
			meta.setProperty("device", device);
			store.save(dir + file + ".properties", meta);
			return id;
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ records, counts

	private String record(String method, String doc) throws Exception {
		Element r = xml(doc);
		String account = text(r, "LoginID");
		if (!store.checkPassword(account, text(r, "PassWord"))) return "false";
		store.write("logs/" + method + "/" + account + "_" + Store.now("yyyyMMddHHmmssSSS") + ".xml", doc.getBytes(StandardCharsets.UTF_8));
		return "true";
	}

	/** "true" while the user may still read the book: the book exists and its expiry date has not passed. */
	private String readTime(String bookId, String user) {
		if (store.user(user) == null) return "false";
		Properties book = StubServer.bookById(store, bookId);
		if (book == null) return "false";
		String expiry = book.getProperty("expiry", "");
		if (expiry.isEmpty()) return "true";
		return Store.now("yyyy-MM-dd").compareTo(expiry) <= 0 ? "true" : "false";
	}

	private String downloadCount(String user, String fileName) {
		if (fileName == null || fileName.isEmpty()) return "false";
		synchronized (store) {
			Properties c = store.load("counts.properties");
			String key = "download." + stripExtension(fileName);
			c.setProperty(key, String.valueOf(Integer.parseInt(c.getProperty(key, "0")) + 1));
			store.save("counts.properties", c);
		}
		store.append("logs/downloads.log", Store.now("yyyy-MM-dd HH:mm:ss") + "\t" + user + "\t" + fileName);
		return "true";
	}

	private String transform(Map<String, String> p) {
		String user = p.get("userid");
		if (store.user(user) == null) return "false";
		Properties t = new Properties();
		t.putAll(p);
		store.save("uploads/transform/" + store.nextId("transform") + ".properties", t);
		return "true";
	}

	// ------------------------------------------------------------------ bookcase extras

	private String marquee() {
		Properties m = store.load("marquee.properties");
		if (m.isEmpty()) return "false";
		StringBuilder out = new StringBuilder("<HamaeBook>");
		List<String> keys = new ArrayList<>(m.stringPropertyNames());
		keys.sort(null);
		for (String k : keys) {
			String[] v = m.getProperty(k).split("\\|", 2);
			out.append("<MarqueeMessage Message=\"").append(esc(v[0])).append("\" Link=\"").append(esc(v.length > 1 ? v[1] : ""))
					.append("\" />");
		}
		return out.append("</HamaeBook>").toString();
	}

	private String downloadXml(String id) {
		String key = safeName(id);
		for (String f : store.list("materials")) {
			if (stripExtension(f).equals(key))
				return "<Material><Image Src=\"" + esc(baseUrl + "files/materials/" + f) + "\" /></Material>";
		}
		return "Error";
	}

	// ------------------------------------------------------------------ conference

	private String meetings(String doc) throws Exception {
		Element u = xml(doc);
		String user = text(u, "UserID");
		StringBuilder out = new StringBuilder("<TodayMeetings>");
		for (String f : store.list("meetings")) {
			if (!f.endsWith(".properties")) continue;
			Properties m = store.load("meetings/" + f);
			String members = m.getProperty("members", "");
			if (!members.isEmpty() && !("," + members + ",").contains("," + user + ",")) continue;
			out.append("<Conference RoomID=\"").append(esc(stripExtension(f))).append("\" RoomName=\"").append(esc(m.getProperty("name", "")))
					.append("\" BeginTime=\"").append(esc(m.getProperty("begin", ""))).append("\" EndTime=\"").append(esc(m.getProperty("end", "")))
					.append("\" SyncServer_IP=\"").append(esc(m.getProperty("syncIP", "127.0.0.1"))).append("\" SyncServer_port=\"")
					.append(esc(m.getProperty("syncPort", ""))).append("\" />");
		}
		return out.append("</TodayMeetings>").toString();
	}

	private String meetingFiles(String doc) throws Exception {
		String room = safeName(text(xml(doc), "RoomID"));
		if (!store.exists("meetings/" + room + ".properties")) return "Error";
		Properties m = store.load("meetings/" + room + ".properties");
		StringBuilder out = new StringBuilder("<ConferenceFiles RoomName=\"" + esc(m.getProperty("name", "")) + "\">");
		for (String f : m.getProperty("files", "").split(",")) {
			if (f.trim().isEmpty()) continue;
			out.append("<MeetingFileInfo AttachName=\"").append(esc(stripExtension(f.trim()))).append("\" eBookUrl=\"")
					.append(esc(baseUrl + "files/books/" + f.trim())).append("\" />");
		}
		return out.append("</ConferenceFiles>").toString();
	}

	private String bookUrl(String fileName) {
		if (fileName == null || !store.file("books/" + safeName(fileName)).isFile()) return "Error";
		return baseUrl + "files/books/" + safeName(fileName);
	}

	// ------------------------------------------------------------------ teaching cloud

	private String classOf(Map<String, String> p) {
		String c = p.get("ClassID");
		if (c != null && !c.isEmpty() && !c.equals("-1")) return c;
		Properties u = store.user(p.get("UID"));
		return u == null ? "" : u.getProperty("classId", "");
	}

	private String currentKey(String classId, String fileName) {
		return safeName(classId) + "|" + safeName(fileName);
	}

	private String currentExam(String classId, String fileName) {
		return store.load("qa/current.properties").getProperty(currentKey(classId, fileName), "");
	}

	private String savePic(String folder, String name, String base64) {
		if (base64 == null || base64.isEmpty() || base64.equals("no")) return "";
		byte[] data = Base64.getMimeDecoder().decode(base64);
		String ext = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? ".jpg" : ".png";
		store.write("qa/" + folder + "/" + name + ext, data);
		return baseUrl + "files/qa/" + folder + "/" + name + ext;
	}

	private String uploadTeacherQuestion(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String classId = classOf(p);
		String examId = String.valueOf(store.nextId("exam"));
		Properties e = new Properties();
		e.setProperty("teacher", p.get("UID"));
		e.setProperty("classId", classId);
		e.setProperty("fileName", p.getOrDefault("FileName", ""));
		e.setProperty("qaType", p.getOrDefault("QAType", ""));
		e.setProperty("questionId", p.getOrDefault("ExamQuestionID", ""));
		e.setProperty("pic", savePic("pics", "exam" + examId, p.get("Pic")));
		e.setProperty("time", Store.now("yyyy/MM/dd HH:mm:ss"));
		store.save("qa/exams/" + examId + ".properties", e);
		synchronized (store) {
			Properties cur = store.load("qa/current.properties");
			cur.setProperty(currentKey(classId, p.getOrDefault("FileName", "")), examId);
			store.save("qa/current.properties", cur);
		}
		return examId;
	}

	private String uploadQuestionPic(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return uploadTeacherQuestion(p);
		Properties e = store.load("qa/exams/" + examId + ".properties");
		e.setProperty("pic", savePic("pics", "exam" + examId, p.get("Pic")));
		store.save("qa/exams/" + examId + ".properties", e);
		return examId;
	}

	private String uploadCorrectAnswer(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return "Error";
		Properties e = store.load("qa/exams/" + examId + ".properties");
		e.setProperty("correctAnswer", p.getOrDefault("CorrectAnswer", ""));
		store.save("qa/exams/" + examId + ".properties", e);
		return "true";
	}

	private String currentExamId(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		return examId.isEmpty() ? "0" : examId;
	}

	private String questionImageQAType(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return "";
		Properties e = store.load("qa/exams/" + examId + ".properties");
		String pic = e.getProperty("pic", "");
		return e.getProperty("questionId", "-1") + ";" + e.getProperty("qaType", "") + ";" + (pic.isEmpty() ? "no" : pic);
	}

	private String checkHasAnswer(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return "0";
		return store.exists("qa/answers/" + examId + "/" + p.get("UID") + ".properties") ? "1" : "0";
	}

	private String uploadStudentAnswer(Map<String, String> p, String answer, String pic) {
		if (!auth(p)) return "Error";
		String examId = currentExam(classOf(p), p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return "Error";
		Properties e = store.load("qa/exams/" + examId + ".properties");
		Properties a = new Properties();
		if (pic != null) answer = savePic("answers/" + examId, p.get("UID"), pic);
		a.setProperty("answer", answer == null ? "" : answer);
		a.setProperty("qaType", e.getProperty("qaType", ""));
		a.setProperty("time", Store.now("yyyy/MM/dd HH:mm:ss"));
		store.save("qa/answers/" + examId + "/" + p.get("UID") + ".properties", a);
		return "true";
	}

	private List<String[]> classStudents(String classId) {
		List<String[]> out = new ArrayList<>();
		for (String f : store.list("users")) {
			if (!f.endsWith(".properties")) continue;
			Properties u = store.load("users/" + f);
			if (classId.equals(u.getProperty("classId", "")) && !"teacher".equals(u.getProperty("role", "student")))
				out.add(new String[] { stripExtension(f), u.getProperty("name", stripExtension(f)) });
		}
		return out;
	}

	private String studentNoAnswerList(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String classId = classOf(p);
		String examId = currentExam(classId, p.getOrDefault("FileName", ""));
		StringBuilder out = new StringBuilder("<StudentList>");
		for (String[] s : classStudents(classId)) {
			if (examId.isEmpty() || !store.exists("qa/answers/" + examId + "/" + s[0] + ".properties"))
				out.append("<Student UserID=\"").append(esc(s[0])).append("\" />");
		}
		return out.append("</StudentList>").toString();
	}

	private String studentList(String classId) {
		if (classId == null) return "Error";
		StringBuilder out = new StringBuilder("<StudentList>");
		for (String[] s : classStudents(classId))
			out.append("<Student UserID=\"").append(esc(s[0])).append("\" UserName=\"").append(esc(s[1])).append("\" />");
		return out.append("</StudentList>").toString();
	}

	private String answerChoiceList(Map<String, String> p) {
		String classId = p.getOrDefault("ClassID", "");
		String examId = currentExam(classId, p.getOrDefault("FileName", ""));
		if (examId.isEmpty()) return "";
		String wanted = "," + p.getOrDefault("UserIDList", "").replace(';', ',') + ",";
		StringBuilder out = new StringBuilder("<AnswerList>");
		for (String f : store.list("qa/answers/" + examId)) {
			String uid = stripExtension(f);
			if (wanted.length() > 2 && !wanted.contains("," + uid + ",")) continue;
			Properties a = store.load("qa/answers/" + examId + "/" + f);
			Properties u = store.user(uid);
			out.append("<Answer UserID=\"").append(esc(uid)).append("\" UserName=\"").append(esc(u == null ? uid : u.getProperty("name", uid)))
					.append("\" Answer=\"").append(esc(a.getProperty("answer", ""))).append("\" QATypeID=\"")
					.append(esc(a.getProperty("qaType", ""))).append("\" />");
		}
		return out.append("</AnswerList>").toString();
	}

	private String examList(String fileName) {
		File bank = store.file("qa/banks/" + safeName(stripExtension(fileName == null ? "" : fileName)) + ".xml");
		if (!bank.isFile()) bank = store.file("qa/banks/default.xml");
		if (!bank.isFile()) return "<ExamList></ExamList>";
		try {
			return new String(java.nio.file.Files.readAllBytes(bank.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "Error";
		}
	}

	/** The user's group among the groups of the teacher's class (the teacher of the discussion). */
	private String userGroup(String userId, String teacherId) {
		Properties u = store.user(userId);
		Properties t = store.user(teacherId);
		if (u == null || u.getProperty("groupId", "").isEmpty() || t == null || !"teacher".equals(t.getProperty("role"))
				|| !t.getProperty("classId", "").equals(u.getProperty("classId"))) return "";
		String gid = u.getProperty("groupId");
		Properties g = store.load("groups/" + safeName(gid) + ".properties");
		String leader = g.getProperty("leader", "");
		Properties l = store.user(leader);
		return "<Group GroupID=\"" + esc(gid) + "\" GroupName=\"" + esc(g.getProperty("name", gid)) + "\" GroupLeader=\"" + esc(leader)
				+ "\" GroupLeaderName=\"" + esc(l == null ? leader : l.getProperty("name", leader)) + "\" />";
	}

	private String teacherUploadDiscussion(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String classId = classOf(p);
		String id = String.valueOf(store.nextId("discuss"));
		Properties d = new Properties();
		d.setProperty("teacher", p.get("UID"));
		d.setProperty("classId", classId);
		d.setProperty("fileName", p.getOrDefault("FileName", ""));
		d.setProperty("pic", savePic("discuss/" + id, "topic", p.get("Pic")));
		store.save("qa/discuss/" + id + ".properties", d);
		synchronized (store) {
			Properties cur = store.load("qa/currentDiscuss.properties");
			cur.setProperty(currentKey(classId, p.getOrDefault("FileName", "")), id);
			store.save("qa/currentDiscuss.properties", cur);
		}
		return "true";
	}

	private String currentDiscuss(Map<String, String> p) {
		return store.load("qa/currentDiscuss.properties").getProperty(currentKey(classOf(p), p.getOrDefault("FileName", "")), "");
	}

	private String uploadGroupDiscussion(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String id = currentDiscuss(p);
		if (id.isEmpty()) return "Error";
		String group = safeName(p.getOrDefault("GroupID", ""));
		savePic("discuss/" + id, "group_" + group, p.get("Pic"));
		store.append("qa/discuss/" + id + ".groups", group + "\t" + p.getOrDefault("Leader", ""));
		return "true";
	}

	private String currentDiscussId(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String id = currentDiscuss(p);
		return id.isEmpty() ? "0" : id;
	}

	/** The class's current discussion of the book, as the app reads it: the teacher's topic picture and the teacher. */
	private String currentDiscussData(Map<String, String> p) {
		if (!auth(p)) return "Error";
		String id = currentDiscuss(p);
		if (id.isEmpty()) return "";
		Properties d = store.load("qa/discuss/" + id + ".properties");
		return "<Group_DiscussData imgUrl=\"" + esc(d.getProperty("pic", "")) + "\" Teacher_ID=\""
				+ esc(d.getProperty("teacher", "")) + "\" />";
	}
}
