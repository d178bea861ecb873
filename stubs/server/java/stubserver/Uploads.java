// Stands for the backend's web pages: the image upload pages (USER, SUPPORT, PUSH and CHAT /IMG/up_img.php)
// and their up_img_delete.php calls, the uploaded files themselves, WHJOB/password_confirm.php, the terms
// pages SYSTEM/AGREE/agree1.php and agree2.php, and static files under www/.
package stubserver;

import static stubserver.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;

final class Uploads {
	/** What the upload dialogs look for in the page's alert; the stored file name follows after "\n". */
	static final String UPLOADED = "성공적으로 업로드 되었습니다.";

	private Uploads() {}

	/** The public URL of an uploaded file; for USER it is R.string.MY_PROFILE_IMG_PATH + name. */
	static String url(String area, String name) {
		return "http://upload.example" + path(area, name);
	}

	static String path(String area, String name) {
		return "/" + area + "/IMG/upload/" + name;
	}

	/** Removes an uploaded file named by its file name (or its URL); a missing file is no error. */
	static void delete(Store s, String area, String name) {
		s.uploads.remove(path(area, name.substring(name.lastIndexOf('/') + 1)));
	}

	static void register(Map<String, StubServer.Api> m, Store s) {
		for (String area : new String[] {"USER", "SUPPORT", "PUSH", "CHAT"}) {
			m.put(area + "/IMG/up_img.php", r -> upload(s, area, r));
			m.put(area + "/IMG/up_img_delete.php", r -> {
				r.user();
				delete(s, area, r.p("image"));
				return ok();
			});
		}

		m.put("WHJOB/password_confirm.php", r -> {
			String form = "<form method=\"post\"><p>Enter the e-mail address you signed up with.</p>"
					+ "<input type=\"email\" name=\"email\"> <button type=\"submit\">Send</button></form>";
			if (!r.method.equals("POST")) return page("Find password", form);
			Store.User u = s.userByEmail(r.p("email"));
			if (u == null || !u.type.equals("W")) {
				return alert("No account was signed up with this e-mail address and a password.", form);
			}
			String chars = "abcdefghjkmnpqrstuvwxyz23456789";
			SecureRandom rnd = new SecureRandom();
			StringBuilder pw = new StringBuilder();
			for (int i = 0; i < 8; i++) pw.append(chars.charAt(rnd.nextInt(chars.length())));
			u.pw = pw.toString();
			Store.Mail mail = new Store.Mail();
			mail.to = u.email;
			mail.subject = "Your temporary password";
			mail.body = "Your temporary password is " + pw + ". Log in with it.";
			s.mails.add(mail);
			return alert("A temporary password has been sent to " + u.email + ".", "");
		});

		for (String t : new String[] {"agree1", "agree2"}) {
			m.put("SYSTEM/AGREE/" + t + ".php", r -> {
				@SuppressWarnings("unchecked")
				Map<String, Object> term = (Map<String, Object>) s.map("terms").get(t);
				return page(Store.str(term, "title"), Store.str(term, "body"));
			});
		}
	}

	/** GET of a path without an endpoint: an uploaded file, or a file under stubs/server/www. */
	static Object file(Store s, String path) throws Exception {
		byte[] b = s.uploads.get("/" + path);
		if (b == null) {
			Path f = StubServer.DIR.resolve("www").resolve(path).normalize();
			if (!f.startsWith(StubServer.DIR.resolve("www")) || !Files.isRegularFile(f)) return null;
			b = Files.readAllBytes(f);
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : "image/jpeg";
		return new StubServer.Page(type, b);
	}

	/** GET: the form; POST (multipart): stores the image and answers with the alert the dialogs read. */
	private static Object upload(Store s, String area, StubServer.Req r) {
		String form = "<form method=\"post\" enctype=\"multipart/form-data\">"
				+ "<input type=\"file\" name=\"upload\" accept=\"image/*\"> <button type=\"submit\">Upload</button></form>";
		Store.User u = null;
		if (area.equals("USER")) {
			u = s.users.get(r.p("userid"));
			if (u == null) return alert("Please log in again.", form);
		}
		if (!r.method.equals("POST")) return page("Upload an image", form);
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		byte[][] file = type == null ? null : filePart(r.body, type);
		if (file == null || file[1].length == 0) return alert("Please choose an image to upload.", form);
		String fileName = new String(file[0], StandardCharsets.UTF_8);
		String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
		String name = (u != null ? "u" + u.id + "_" : area.substring(0, 1).toLowerCase()) + s.nextId() + "." + ext;
		s.uploads.put(path(area, name), file[1]);
		if (u != null) u.profileImage = url(area, name);
		return alert(UPLOADED + "\n" + name, "");
	}

	/** The first part with a file name in a multipart body: {file name, bytes}, or null. */
	static byte[][] filePart(byte[] body, String contentType) {
		int bi = contentType.indexOf("boundary=");
		if (bi < 0) return null;
		String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int headStart = pos + sep.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || next < 0) return null;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
				byte[] data = new byte[next - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				return new byte[][] {name.getBytes(StandardCharsets.UTF_8), data};
			}
			pos = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static StubServer.Page alert(String message, String more) {
		String js = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
		return StubServer.Page.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Upload</title></head><body>"
				+ "<script>alert(\"" + js + "\");</script><p>" + esc(message).replace("\n", "<br>") + "</p>" + more + "</body></html>");
	}

	private static StubServer.Page page(String title, String body) {
		return StubServer.Page.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
