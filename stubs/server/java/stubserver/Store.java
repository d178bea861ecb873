// Stands for the backend's database: everything the replacement server holds, in plain objects that tests
// read directly (synchronize on the Store while reading), plus the operator data from stubs/server/data.json.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
	public static class User {
		public String id, email, name, pw, type, phone, phoneSpace, profileImage, token;
		/** premium state shown on Home (json_plus) */
		public String plusEnable = "N", plusFinishDate = "";
		public final List<Location> locations = new ArrayList<>();
	}

	/** A stored position: the AES ciphertexts exactly as the app sent them, and when they came. */
	public static class Location {
		public String lat, lng, date, time;
	}

	public static class Member {
		/** userId for a registered member; null for an invited phone number without an account */
		public String userId, phone;
		public String mySpace = "Y", notShareSpace = "", pushEnable = "Y";
	}

	public static class Group {
		public String gid, gname, ownerId, createDate;
		public String goalSpace = "", goalSpaceDetail = "", goalDatetime = "", goalLat = "", goalLng = "";
		/** notice credits */
		public int pushCount;
		public final List<Member> members = new ArrayList<>();
		public final List<Chat> chat = new ArrayList<>();
		/** goal history, oldest first; the last one is current while goal is non-null */
		public final List<Goal> goals = new ArrayList<>();
		public Goal goal;
		public final List<Scheduled> scheduled = new ArrayList<>();
		public final List<Ledger> ledger = new ArrayList<>();
	}

	public static class Chat {
		public long id;
		public String email, name, message, image, date, time, toEmail, toName, profileImage;
		/** e-mails of the members who have read it (the sender first) */
		public final List<String> readBy = new ArrayList<>();
	}

	public static class Goal {
		public long id;
		public String space, datetime;
		public int gcount;
		public boolean finished;
		/** arrivals; at finish, members who never arrived are added with empty time */
		public final List<Arrival> arrivals = new ArrayList<>();
	}

	public static class Arrival {
		public String userId, name, date, time;
	}

	/** A notice scheduled for later; its credits are taken when it is scheduled. */
	public static class Scheduled {
		public String id, title, body, img, date, time;
		public int gcount;
	}

	/** Credit ledger row: type U used, B given back, C charged. */
	public static class Ledger {
		public String date, time, title, type;
		public int count;
	}

	/** An entry of the news list (SUPPORT/get_support_push.php): operator news or a group notice. */
	public static class Notice {
		public long id;
		public String title, body, img, date, time;
		/** user ids it was sent to; null = everyone */
		public Set<String> to;
	}

	/** A push the server would have sent through FCM. */
	public static class SentPush {
		public String toEmail, token, title, body, image;
		public final Map<String, String> data = new LinkedHashMap<>();
	}

	public static class Question {
		public long id;
		public String userId, title, body, date, answer = "", answerDate = "";
		public final String[] attachments = {"", "", "", "", ""};
	}

	/** A mail the server would have sent (password reset). */
	public static class Mail {
		public String to, subject, body;
	}

	/** Used for every date and time the server writes; tests may replace it. */
	public Clock clock = Clock.systemDefaultZone();
	/** operator data (data.json), as parsed */
	public Map<String, Object> data;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Group> groups = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<SentPush> sentPushes = new ArrayList<>();
	public final List<Question> questions = new ArrayList<>();
	public final List<Mail> mails = new ArrayList<>();
	/** uploaded files by URL path, e.g. "/USER/IMG/upload/u1_3.jpg" */
	public final Map<String, byte[]> uploads = new LinkedHashMap<>();
	public final Map<String, Integer> bannerClicks = new LinkedHashMap<>();
	/** paths of the requests posted over plain http, which anyone on the network can read */
	public final List<String> cleartext = new ArrayList<>();
	private long seq;

	private final Path dataFile;

	Store(Path dataFile) {
		this.dataFile = dataFile;
		reset();
	}

	/** Forgets everything the server was told and reads data.json again. */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		users.clear();
		groups.clear();
		notices.clear();
		sentPushes.clear();
		questions.clear();
		mails.clear();
		uploads.clear();
		bannerClicks.clear();
		cleartext.clear();
		seq = 0;
		clock = Clock.systemDefaultZone();
		try {
			data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dataFile, e);
		}
		for (Map<String, Object> n : list("news")) {
			Notice o = new Notice();
			o.id = ((Number) n.get("id")).longValue();
			o.title = str(n, "push_title");
			o.body = str(n, "push_body");
			o.img = str(n, "push_img");
			o.date = str(n, "push_date");
			o.time = str(n, "push_time");
			notices.add(o);
			seq = Math.max(seq, o.id);
		}
	}

	/** A new id, unique across everything the server numbers. */
	public synchronized long nextId() {
		return ++seq;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = data.get(key);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String key) {
		return (Map<String, Object>) data.get(key);
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	public String date() {
		return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	public String time() {
		return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	// ---- look-ups ----

	public synchronized User userByEmail(String email) {
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	public synchronized User userByPhone(String phone) {
		if (phone.isEmpty()) return null;
		for (User u : users.values()) if (phone.equals(u.phone)) return u;
		return null;
	}

	public synchronized Group groupByName(String gname) {
		for (Group g : groups) if (g.gname.equals(gname)) return g;
		return null;
	}

	public synchronized Group groupById(String gid) {
		for (Group g : groups) if (g.gid.equals(gid)) return g;
		return null;
	}

	public static Member member(Group g, String userId) {
		for (Member m : g.members) if (userId.equals(m.userId)) return m;
		return null;
	}

	public User owner(Group g) {
		return users.get(g.ownerId);
	}

	/** All members, registered or invited. */
	public static int gcount(Group g) {
		return g.members.size();
	}

	public static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	// ---- changes shared by several endpoints ----

	/** A message the user writes in the group's chat, read so far by the writer alone. */
	public synchronized Chat addChat(Group g, User from, String message, String image) {
		Chat c = new Chat();
		c.id = nextId();
		c.email = from.email;
		c.name = from.name;
		c.profileImage = from.profileImage;
		c.message = message;
		c.image = image;
		c.date = date();
		c.time = LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("HH:mm"));
		c.toEmail = "";
		c.toName = "";
		c.readBy.add(from.email);
		g.chat.add(c);
		return c;
	}

	/** A new group with its owner as the first member. */
	public synchronized Group addGroup(String gname, User owner) {
		Group g = new Group();
		g.gid = String.valueOf(nextId());
		g.gname = gname;
		g.ownerId = owner.id;
		g.createDate = date();
		Member m = new Member();
		m.userId = owner.id;
		m.phone = owner.phone;
		g.members.add(m);
		groups.add(g);
		return g;
	}

	public synchronized User addUser(String type, String email, String name, String pw, String phone) {
		User u = new User();
		u.id = String.valueOf(nextId());
		u.type = type;
		u.email = email;
		u.name = name;
		u.pw = pw;
		u.phone = digits(phone);
		u.phoneSpace = "";
		u.profileImage = "";
		u.token = "";
		users.put(u.id, u);
		// numbers invited before the sign-up become this member
		for (Group g : groups) {
			Member had = member(g, u.id);
			for (Member m : new ArrayList<>(g.members)) {
				if (m.userId == null && !u.phone.isEmpty() && u.phone.equals(m.phone)) {
					if (had != null) g.members.remove(m);
					else { m.userId = u.id; had = m; }
				}
			}
		}
		return u;
	}

	/**
	 * Adds the numbers to the group: a registered user becomes a member, any other number an invited
	 * member. Returns the numbers that have no account (to invite by SMS).
	 */
	public synchronized List<String> addPhones(Group g, List<String> phones) {
		List<String> notMatch = new ArrayList<>();
		for (String raw : phones) {
			String p = digits(raw);
			if (p.isEmpty()) continue;
			User u = userByPhone(p);
			Member m = new Member();
			if (u != null) {
				if (member(g, u.id) != null) continue;
				m.userId = u.id;
			} else {
				boolean known = false;
				for (Member o : g.members) known |= o.userId == null && p.equals(o.phone);
				if (known) continue;
				notMatch.add(p);
			}
			m.phone = p;
			g.members.add(m);
		}
		return notMatch;
	}

	public synchronized void deleteGroup(Group g) {
		groups.remove(g);
	}

	/** Takes the user out of the group; an owner hands it to the next registered member, or it goes. */
	public synchronized void leaveGroup(Group g, User u) {
		Member m = member(g, u.id);
		if (m == null) return;
		g.members.remove(m);
		for (Member o : g.members) o.notShareSpace = removeFromList(o.notShareSpace, u.email);
		if (g.ownerId.equals(u.id)) {
			Member next = null;
			for (Member o : g.members) if (o.userId != null && next == null) next = o;
			if (next == null) deleteGroup(g);
			else g.ownerId = next.userId;
		}
	}

	static String removeFromList(String csv, String item) {
		List<String> out = new ArrayList<>();
		for (String s : csv.split(",")) if (!s.isEmpty() && !s.equalsIgnoreCase(item)) out.add(s);
		return String.join(",", out);
	}

	/** Ends the current goal: members who never arrived are kept with an empty time. */
	public synchronized void finishGoal(Group g) {
		Goal goal = g.goal;
		if (goal != null) {
			Set<String> arrived = new HashSet<>();
			for (Arrival a : goal.arrivals) arrived.add(a.userId);
			for (Member m : g.members) {
				if (m.userId == null || arrived.contains(m.userId)) continue;
				Arrival a = new Arrival();
				a.userId = m.userId;
				a.name = users.get(m.userId).name;
				a.date = "";
				a.time = "";
				goal.arrivals.add(a);
			}
			goal.finished = true;
			g.goal = null;
		}
		g.goalSpace = g.goalSpaceDetail = g.goalDatetime = g.goalLat = g.goalLng = "";
	}

	/** Records a push as sent through FCM (it cannot be delivered from here). */
	public synchronized SentPush push(User to, String title, String body, String image, Map<String, String> data) {
		SentPush p = new SentPush();
		p.toEmail = to.email;
		p.token = to.token;
		p.title = title;
		p.body = body;
		p.image = image;
		if (data != null) p.data.putAll(data);
		sentPushes.add(p);
		return p;
	}

	/**
	 * Sends a group notice: it enters every registered member's news list, and goes by push to those whose
	 * group push is on. Returns, for each push recorded, the part of FCM's answer the app reads.
	 */
	public synchronized List<Object> sendNotice(Group g, String title, String body, String img) {
		Notice n = new Notice();
		n.id = nextId();
		n.title = title;
		n.body = body;
		n.img = img.isEmpty() ? "" : Uploads.url("PUSH", img);
		n.date = date();
		n.time = time();
		n.to = new HashSet<>();
		List<Object> results = new ArrayList<>();
		for (Member m : g.members) {
			if (m.userId == null) continue;
			n.to.add(m.userId);
			if (!"N".equals(m.pushEnable)) {
				Map<String, String> d = new LinkedHashMap<>();
				d.put("type", "N");
				d.put("gid", g.gid);
				d.put("gname", g.gname);
				push(users.get(m.userId), title, body, n.img, d);
				results.add("{\"success\":1}");
			}
		}
		notices.add(n);
		return results;
	}

	public synchronized void ledger(Group g, String type, String title, int count) {
		Ledger l = new Ledger();
		l.date = date();
		l.time = time();
		l.type = type;
		l.title = title;
		l.count = count;
		g.ledger.add(l);
	}

	/** Sends every scheduled notice whose time has come (also run before each request). */
	public synchronized void deliverDue() {
		String now = date() + " " + time();
		for (Group g : groups) {
			for (Scheduled s : new ArrayList<>(g.scheduled)) {
				if ((s.date + " " + s.time).compareTo(now) <= 0) {
					g.scheduled.remove(s);
					sendNotice(g, s.title, s.body, s.img);
				}
			}
		}
	}
}
