// Stands for the backend's home, chat, location and goal-log endpoints: USER/get_user_info.php,
// GROUP/get_group_list.php, GROUP/set_delete_group.php, GROUP/set_group_space_onoff.php, BANNER/*, CHAT/*,
// USER/LOCATION/* and GROUP/LOG/get_log_list.php.
package stubserver;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.headed;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeApi {
	private HomeApi() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("USER/get_user_info.php", r -> {
			Store.User u = r.user();
			Map<String, Object> out = ok();
			out.put("data", list(obj("name", u.name, "profie_image", u.profileImage, "phone", u.phone, "phone_space", u.phoneSpace)));
			out.put("plus", list(obj("enable", u.plusEnable, "finish_date", u.plusFinishDate)));
			groupLists(s, u, out);
			return out;
		});

		m.put("GROUP/get_group_list.php", r -> {
			Store.User u = r.user();
			Map<String, Object> out = ok();
			groupLists(s, u, out);
			List<Object> news = SupportApi.news(s, u);
			if (!news.isEmpty()) out.put("result_push", news);
			List<Object> banners = banners(s, "1");
			if (!banners.isEmpty()) out.put("banner", banners);
			return out;
		});

		// leave (or, as owner, delete) each named group; gname and gordername are aligned comma lists
		m.put("GROUP/set_delete_group.php", r -> {
			Store.User u = r.user();
			for (String gname : r.p("gname").split(",")) {
				Store.Group g = s.groupByName(gname);
				if (g == null || Store.member(g, u.id) == null) continue;
				if (g.ownerId.equals(u.id)) s.deleteGroup(g);
				else s.leaveGroup(g, u);
			}
			Map<String, Object> out = ok();
			groupLists(s, u, out);
			return out;
		});

		m.put("GROUP/set_group_space_onoff.php", r -> {
			Store.User u = r.user();
			Store.Member me = GroupApi.myMembership(s, r, u);
			me.mySpace = r.p("space").equals("N") ? "N" : "Y";
			return ok();
		});

		m.put("USER/LOCATION/set_goal_finish.php", r -> {
			Store.User u = r.user();
			Store.Group g = groupOf(s, r, u);
			if (g.goal == null) return envelope("2", "This group has no goal to finish.");
			s.finishGoal(g);
			return ok();
		});

		m.put("BANNER/get_banner.php", r -> {
			r.user();
			Map<String, Object> out = ok();
			List<Object> banners = banners(s, r.p("space"));
			if (!banners.isEmpty()) out.put("banner", banners);
			return out;
		});

		m.put("BANNER/set_banner_count.php", r -> {
			r.user();
			for (Map<String, Object> b : s.list("banners")) {
				if (Store.str(b, "b_key").equals(r.p("b_key"))) {
					s.bannerClicks.merge(r.p("b_key"), 1, Integer::sum);
					return ok();
				}
			}
			return envelope("2", "This banner is no longer shown.");
		});

		// the group's messages, oldest first; reading them marks them read by the caller
		m.put("CHAT/get_group_chat.php", r -> {
			Store.User u = r.user();
			Store.Group g = groupOf(s, r, u);
			for (Store.Chat c : g.chat) if (!c.readBy.contains(u.email)) c.readBy.add(u.email);
			return chatList(g);
		});

		m.put("CHAT/set_group_chat.php", r -> {
			Store.User u = r.user();
			Store.Group g = groupOf(s, r, u);
			if (r.p("message").isEmpty() && r.p("image").isEmpty()) return envelope("2", "Please enter a message.");
			String img = r.p("image");
			Store.Chat c = s.addChat(g, u, r.p("message"), img.isEmpty() || img.startsWith("http") ? img : Uploads.url("CHAT", img));
			Store.User to = s.userByEmail(r.p("to_email"));
			if (to != null && Store.member(g, to.id) != null) {
				c.toEmail = to.email;
				c.toName = to.name;
			}
			for (Store.Member mb : g.members) {
				if (mb.userId == null || mb.userId.equals(u.id) || "N".equals(mb.pushEnable)) continue;
				Map<String, String> d = new LinkedHashMap<>();
				d.put("type", "C");
				d.put("gid", g.gid);
				d.put("gname", g.gname);
				d.put("gcount", String.valueOf(Store.gcount(g)));
				// Store.push only appends the message to Store.sentPushes, where tests read it; it
				// is not delivered through FCM, so a device never receives the chat notification.
				s.push(s.users.get(mb.userId), g.gname, u.name + ": " + (c.message.isEmpty() ? "(photo)" : c.message), c.image, d);
			}
			return chatList(g);
		});

		// the ciphertexts are kept as sent
		m.put("USER/LOCATION/set_my_location.php", r -> {
			Store.User u = r.user();
			String lat = r.p("space_latitude"), lng = r.p("space_longitude");
			if (lat.isEmpty() || lng.isEmpty()) return envelope("2", "No position was sent.");
			Store.Location l = new Store.Location();
			l.lat = lat;
			l.lng = lng;
			l.date = s.date();
			l.time = s.time();
			u.locations.add(l);
			return ok();
		});

		// arrival at the group's current goal, kept once
		m.put("USER/LOCATION/set_my_goal.php", r -> {
			Store.User u = r.user();
			Store.Group g = groupOf(s, r, u);
			if (g.goal == null) return envelope("2", "This group has no goal.");
			for (Store.Arrival a : g.goal.arrivals) if (a.userId.equals(u.id)) return ok();
			Store.Arrival a = new Store.Arrival();
			a.userId = u.id;
			a.name = u.name;
			a.date = s.date();
			a.time = s.time();
			g.goal.arrivals.add(a);
			return ok();
		});

		// goal history, newest first
		m.put("GROUP/LOG/get_log_list.php", r -> {
			Store.User u = r.user();
			Store.Group g = groupOf(s, r, u);
			Map<String, Object> out = ok();
			if (g.goals.isEmpty()) return out;
			List<Object> goals = list();
			for (int i = g.goals.size() - 1; i >= 0; i--) {
				Store.Goal goal = g.goals.get(i);
				List<Object> finish = list();
				for (Store.Arrival a : goal.arrivals) finish.add(obj("Name", a.name, "Date", a.date, "Time", a.time));
				goals.add(obj("goal_list", list(
						obj("id", String.valueOf(goal.id), "goal_space", goal.space, "goal_datetime", goal.datetime,
								"gcount", String.valueOf(goal.gcount)),
						obj("finish", finish))));
			}
			out.put("goal", goals);
			return out;
		});
	}

	/** The group named by gid, of which the caller must be a member. */
	static Store.Group groupOf(Store s, StubServer.Req r, Store.User u) {
		Store.Group g = s.groupById(r.p("gid"));
		if (g == null || Store.member(g, u.id) == null) throw new StubServer.Fail("2", "You are not a member of this group.");
		return g;
	}

	/** Puts group_my (groups the caller owns) and group_you (groups the caller joined) into the reply. */
	static void groupLists(Store s, Store.User u, Map<String, Object> out) {
		List<Object> my = new ArrayList<>(), you = new ArrayList<>();
		for (Store.Group g : s.groups) {
			Store.Member me = Store.member(g, u.id);
			if (me == null) continue;
			int unread = 0;
			for (Store.Chat c : g.chat) if (!c.readBy.contains(u.email)) unread++;
			Store.User owner = s.owner(g);
			Map<String, Object> row = obj("gid", g.gid, "gname", g.gname, "gcount", String.valueOf(Store.gcount(g)),
					"not_read_count", String.valueOf(unread), "name", owner.name, "gorderemail", owner.email,
					"create_date", g.createDate, "my_space", me.mySpace, "goal_space", g.goalSpace,
					"goal_space_detail", g.goalSpaceDetail, "goal_datetime", g.goalDatetime,
					"goal_space_latitude", g.goalLat, "goal_space_longitude", g.goalLng, "push_count", g.pushCount);
			(g.ownerId.equals(u.id) ? my : you).add(row);
		}
		out.put("group_my", headed(my));
		out.put("group_you", headed(you));
	}

	/** Banners shown at placement space (1 home, 2 profile, 4 chat): those with an image bfile<space>. */
	static List<Object> banners(Store s, String space) {
		List<Object> rows = list();
		for (Map<String, Object> b : s.list("banners")) {
			String img = Store.str(b, "bfile" + space);
			if (!img.isEmpty()) rows.add(obj("b_key", Store.str(b, "b_key"), "bfile" + space, img, "action", Store.str(b, "action")));
		}
		return rows;
	}

	private static Map<String, Object> chatList(Store.Group g) {
		List<Object> rows = list();
		for (Store.Chat c : g.chat) {
			rows.add(obj("id", String.valueOf(c.id), "gid", g.gid, "email", c.email, "name", c.name, "message", c.message,
					"image", c.image, "send_date", c.date, "send_time", c.time, "to_email", c.toEmail, "to_name", c.toName,
					"profie_image", c.profileImage, "readUser", String.join(",", c.readBy)));
		}
		Map<String, Object> out = ok();
		out.put("group_chat_list", rows);
		return out;
	}
}
