// Stands for the backend's group notice endpoints: GROUP/get_group_info.php, PUSH/SEND/* and
// INAPP/set_ia_check.php (always refuses). Sending costs one credit per member; FCM sends are recorded in
// Store.sentPushes.
package stubserver;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PushApi {
	private PushApi() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("GROUP/get_group_info.php", r -> info(s, ownGroup(s, r, r.user()), ok()));

		m.put("PUSH/SEND/set_send_push.php", r -> {
			Store.Group g = ownGroup(s, r, r.user());
			String title = r.p("push_title"), body = r.p("push_body");
			if (title.isEmpty() || body.isEmpty()) return envelope("2", "Please enter a title and a message.");
			charge(s, g, title);
			Map<String, Object> out = ok();
			// Each entry is the fixed string {"success":1} that Store.sendNotice adds for every
			// push it records, one per registered member whose push is on, and nothing is handed
			// to FCM; so here no recipient is ever reported as failed, unlike FCM, whose answers
			// can report a failure for a token.
			out.put("result_push_result", s.sendNotice(g, title, body, r.p("push_img")));
			return info(s, g, out);
		});

		m.put("PUSH/SEND/set_push_latter.php", r -> {
			Store.Group g = ownGroup(s, r, r.user());
			String title = r.p("push_title"), body = r.p("push_body");
			if (title.isEmpty() || body.isEmpty()) return envelope("2", "Please enter a title and a message.");
			LocalDateTime at;
			try {
				at = LocalDateTime.parse(r.p("push_date") + "T" + r.p("push_time"));
			} catch (DateTimeParseException e) {
				return envelope("2", "Please choose a date and a time.");
			}
			if (!at.isAfter(LocalDateTime.now(s.clock))) return envelope("2", "Please choose a time in the future.");
			charge(s, g, title);
			Store.Scheduled p = new Store.Scheduled();
			p.id = String.valueOf(s.nextId());
			p.title = title;
			p.body = body;
			p.img = r.p("push_img");
			p.date = r.p("push_date");
			p.time = at.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
			p.gcount = Store.gcount(g);
			g.scheduled.add(p);
			g.scheduled.sort((a, b) -> (a.date + a.time).compareTo(b.date + b.time));
			return info(s, g, ok());
		});

		// cancels a scheduled notice and gives its credits back
		m.put("PUSH/SEND/set_push_latter_delete.php", r -> {
			Store.Group g = ownGroup(s, r, r.user());
			Store.Scheduled p = null;
			for (Store.Scheduled x : g.scheduled) if (x.id.equals(r.p("id"))) p = x;
			if (p == null) return envelope("2", "This notice has already been sent.");
			g.scheduled.remove(p);
			g.pushCount += p.gcount;
			s.ledger(g, "B", p.title, p.gcount);
			Map<String, Object> out = ok();
			out.put("push_result", list(obj("result_msg", "The notice was cancelled and " + p.gcount + " credits were returned.")));
			return info(s, g, out);
		});

		// the credit ledger, newest first
		m.put("PUSH/SEND/get_push_group_list.php", r -> {
			Store.Group g = ownGroup(s, r, r.user());
			List<Object> rows = list();
			for (int i = g.ledger.size() - 1; i >= 0; i--) {
				Store.Ledger l = g.ledger.get(i);
				rows.add(obj("use_date", l.date, "use_time", l.time, "title", l.title, "use_type", l.type, "use_count", String.valueOf(l.count)));
			}
			Map<String, Object> out = rows.isEmpty() ? envelope("0", "No credits have been used or charged yet.") : ok();
			out.put("group_push_list", rows);
			return out;
		});

		// a member asks another member by push to share the location
		m.put("PUSH/SEND/set_send_push_easy.php", r -> {
			Store.User u = r.user();
			Store.Group g = s.groupByName(r.p("gname"));
			if (g == null || Store.member(g, u.id) == null) return envelope("2", "You are not a member of this group.");
			Store.User to = s.userByEmail(r.p("to_email"));
			Store.Member tm = to == null ? null : Store.member(g, to.id);
			if (tm == null) return envelope("2", "This member has not joined yet.");
			if (!"N".equals(tm.pushEnable)) {
				Map<String, String> d = new LinkedHashMap<>();
				d.put("type", "S");
				d.put("gid", g.gid);
				d.put("gname", g.gname);
				s.push(to, r.p("push_title"), r.p("push_body"), "", d);
			}
			return ok();
		});

		// a store purchase of credits: the store's licence check, which always refuses (no key is held)
		m.put("INAPP/set_ia_check.php", r -> {
			r.user();
			return envelope("2", "The purchase could not be verified.");
		});
	}

	/** The caller's own group named gname. */
	private static Store.Group ownGroup(Store s, StubServer.Req r, Store.User u) {
		Store.Group g = s.groupByName(r.p("gname"));
		if (g == null || !g.ownerId.equals(u.id)) throw new StubServer.Fail("2", "Only the group's owner can send notices.");
		return g;
	}

	/** Takes one credit per member, or refuses. */
	private static void charge(Store s, Store.Group g, String title) {
		int cost = Store.gcount(g);
		if (g.pushCount < cost) throw new StubServer.Fail("3", "Not enough credits: this group needs " + cost + ".");
		g.pushCount -= cost;
		s.ledger(g, "U", title, cost);
	}

	private static Map<String, Object> info(Store s, Store.Group g, Map<String, Object> out) {
		out.put("group_info", list(obj("gname", g.gname, "gcount", String.valueOf(Store.gcount(g)), "push_count", g.pushCount)));
		List<Object> rows = new ArrayList<>();
		for (Store.Scheduled p : g.scheduled) {
			rows.add(obj("push_timestemp", p.id, "gid", g.gid, "push_date", p.date, "push_time", p.time, "push_title", p.title,
					"gcount", String.valueOf(p.gcount), "push_body", p.body, "push_img", p.img.isEmpty() ? "" : Uploads.url("PUSH", p.img)));
		}
		out.put("push_latter_info", rows);
		return out;
	}
}
