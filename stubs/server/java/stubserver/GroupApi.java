// Stands for the backend's group endpoints GROUP/* (create, members, owner, sharing and push switches, goal,
// rename) and USER/LOCATION/get_member_location.php. A group is named by gname (unique on the server) and its
// owner's e-mail (gorderemail), or by gid.
package stubserver;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Registers one handler per GROUP endpoint path, plus the member-location one, into the shared
 * map. Most resolve the caller with r.user() and then the group with group(), which needs gname
 * and the owner's e-mail in gorderemail to match and the caller to be a member, or with ownGroup,
 * which also needs the caller to own it; both throw StubServer.Fail with code "2" otherwise.
 * Members with a null userId hold only a phone: the member list shows them as outside, and the
 * location list skips them. ordered puts the owner first and keeps the rest in g.members order,
 * since List.sort is stable. set_group_goal drops a current goal that has no arrivals, calls
 * finishGoal, and, unless goalSpaceDetail is empty, stores the new goal fields and appends a fresh
 * Goal.
 */
final class GroupApi {
	private GroupApi() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("GROUP/get_group_check.php", r -> {
			r.user();
			Map<String, Object> bad = nameProblem(s, r.p("gname"));
			return bad == null ? ok() : bad;
		});

		// creates the group with the caller as owner; the caller's own number comes last in enter_member_phone
		m.put("GROUP/set_group.php", r -> {
			Store.User u = r.user();
			Map<String, Object> bad = nameProblem(s, r.p("gname"));
			if (bad != null) return bad;
			Store.Group g = s.addGroup(r.p("gname").trim(), u);
			int credits = ((Number) s.data.getOrDefault("new_group_credits", 0L)).intValue();
			if (credits > 0) {
				g.pushCount = credits;
				s.ledger(g, "C", "Welcome credits", credits);
			}
			Map<String, Object> out = notMatch(s.addPhones(g, Arrays.asList(r.p("enter_member_phone").split(","))));
			HomeApi.groupLists(s, u, out);
			return out;
		});

		m.put("GROUP/get_group_member.php", r -> {
			Store.User u = r.user();
			Store.Group g = group(s, r, u);
			List<Object> inside = list(), outside = list();
			for (Store.Member mb : ordered(g)) {
				if (mb.userId == null) {
					outside.add(obj("name", mb.phone, "email", mb.phone, "not_share_space", mb.notShareSpace));
					continue;
				}
				Store.User x = s.users.get(mb.userId);
				inside.add(obj("email", x.email, "name", x.name, "profile_image", x.profileImage, "phone", x.phone,
						"my_space", mb.mySpace, "not_share_space", mb.notShareSpace, "push_enable", mb.pushEnable));
			}
			Map<String, Object> out = ok();
			out.put("group_member_exist_inside", list(obj("result_code", inside.isEmpty() ? "0" : "1")));
			if (!inside.isEmpty()) out.put("group_member_inside", inside);
			out.put("group_member_exist_outside", list(obj("result_code", outside.isEmpty() ? "0" : "1")));
			if (!outside.isEmpty()) out.put("group_member_outside", outside);
			return out;
		});

		m.put("GROUP/set_group_order.php", r -> {
			Store.User u = r.user();
			Store.Group g = ownGroup(s, r, u);
			Store.User to = s.userByEmail(r.p("ch_gorderemail"));
			if (to == null || Store.member(g, to.id) == null) return envelope("2", "The new owner must be a member of the group.");
			g.ownerId = to.id;
			return ok();
		});

		m.put("GROUP/set_delete_group_member.php", r -> {
			Store.User u = r.user();
			Store.Group g = ownGroup(s, r, u);
			String sel = r.p("selectemail");
			Store.User x = s.userByEmail(sel);
			if (x != null && x.id.equals(g.ownerId)) return envelope("2", "The owner cannot be removed from the group.");
			if (x != null && Store.member(g, x.id) != null) {
				s.leaveGroup(g, x);
				return ok();
			}
			if (g.members.removeIf(mb -> mb.userId == null && mb.phone.equals(Store.digits(sel)))) return ok();
			return envelope("2", "This member is no longer in the group.");
		});

		m.put("GROUP/set_group_not_share_space.php", r -> {
			myMembership(s, r, r.user()).notShareSpace = r.p("not_space_name");
			return ok();
		});

		m.put("GROUP/set_group_push_onoff.php", r -> {
			myMembership(s, r, r.user()).pushEnable = r.p("space").equals("N") ? "N" : "Y";
			return ok();
		});

		// each member's last position (ciphertexts as sent), the goal and the caller's unread chat count
		m.put("USER/LOCATION/get_member_location.php", r -> {
			Store.User u = r.user();
			Store.Group g = group(s, r, u);
			List<Object> rows = list();
			for (Store.Member mb : ordered(g)) {
				if (mb.userId == null) continue;
				Store.User x = s.users.get(mb.userId);
				if (x.locations.isEmpty()) continue;
				Store.Location l = x.locations.get(x.locations.size() - 1);
				rows.add(obj("email", x.email, "space_latitude", l.lat, "space_longitude", l.lng, "check_date", l.date, "check_time", l.time));
			}
			int unread = 0;
			for (Store.Chat c : g.chat) if (!c.readBy.contains(u.email)) unread++;
			Map<String, Object> out = ok();
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) ((List<Object>) out.get("result")).get(0);
			result.put("Date", s.date());
			result.put("Time", s.time());
			out.put("group_member_location_exist", list(obj("result_code", rows.isEmpty() ? "0" : "1")));
			out.put("group_member_location", rows);
			out.put("result_group_info", list(obj("goal_space", g.goalSpace, "goal_space_detail", g.goalSpaceDetail,
					"goal_datetime", g.goalDatetime, "goal_space_latitude", g.goalLat, "goal_space_longitude", g.goalLng)));
			out.put("result_group_chat_count", list(obj("Count", String.valueOf(unread))));
			return out;
		});

		// sets the goal (a new entry of the goal log), or clears it when goalSpaceDetail is empty
		m.put("GROUP/set_group_goal.php", r -> {
			Store.User u = r.user();
			Store.Group g = group(s, r, u);
			String detail = r.p("goalSpaceDetail");
			if (!detail.isEmpty()) {
				try {
					Double.parseDouble(r.p("goal_space_latitude"));
					Double.parseDouble(r.p("goal_space_longitude"));
				} catch (NumberFormatException e) {
					return envelope("2", "The place has no position.");
				}
			}
			if (g.goal != null && g.goal.arrivals.isEmpty()) {
				g.goals.remove(g.goal);
				g.goal = null;
			}
			s.finishGoal(g);
			if (detail.isEmpty()) return ok();
			g.goalSpace = r.p("goalSpace");
			g.goalSpaceDetail = detail;
			g.goalDatetime = r.p("goalDatetime");
			g.goalLat = r.p("goal_space_latitude");
			g.goalLng = r.p("goal_space_longitude");
			Store.Goal goal = new Store.Goal();
			goal.id = s.nextId();
			goal.space = g.goalSpace;
			goal.datetime = g.goalDatetime;
			goal.gcount = Store.gcount(g);
			g.goals.add(goal);
			g.goal = goal;
			return ok();
		});

		m.put("GROUP/set_group_add_members.php", r -> {
			Store.User u = r.user();
			Store.Group g = ownGroup(s, r, u);
			return notMatch(s.addPhones(g, Arrays.asList(r.p("enter_member_phone").split(","))));
		});

		m.put("GROUP/set_group_add_one_member.php", r -> {
			Store.User u = r.user();
			Store.Group g = ownGroup(s, r, u);
			if (Store.digits(r.p("phone")).isEmpty()) return envelope("2", "Please enter a phone number.");
			return notMatch(s.addPhones(g, Arrays.asList(r.p("phone"))));
		});

		m.put("GROUP/get_group_all_member.php", r -> {
			Store.User u = r.user();
			Store.Group g = group(s, r, u);
			List<String> phones = new ArrayList<>();
			for (Store.Member mb : g.members) {
				String p = mb.userId == null ? mb.phone : s.users.get(mb.userId).phone;
				if (!p.isEmpty()) phones.add(p);
			}
			Map<String, Object> out = ok();
			out.put("group_all_member", list(obj("enter_member", String.join(",", phones))));
			return out;
		});

		m.put("GROUP/set_group_rename.php", r -> {
			Store.User u = r.user();
			Store.Group g = ownGroup(s, r, u);
			Map<String, Object> bad = nameProblem(s, r.p("ch_gname"));
			if (bad != null) return bad;
			g.gname = r.p("ch_gname").trim();
			return ok();
		});
	}

	/** Why the name cannot be used for a group, or null when it is free. */
	private static Map<String, Object> nameProblem(Store s, String gname) {
		if (gname.trim().isEmpty()) return envelope("2", "Please enter a group name.");
		if (s.groupByName(gname.trim()) != null) return envelope("2", "This group name is already in use.");
		return null;
	}

	/** The group (gname, gorderemail) of which the caller is a member. */
	static Store.Group group(Store s, StubServer.Req r, Store.User u) {
		Store.Group g = s.groupByName(r.p("gname"));
		if (g == null || !s.owner(g).email.equalsIgnoreCase(r.p("gorderemail"))) {
			throw new StubServer.Fail("2", "This group no longer exists.");
		}
		if (Store.member(g, u.id) == null) throw new StubServer.Fail("2", "You are not a member of this group.");
		return g;
	}

	static Store.Member myMembership(Store s, StubServer.Req r, Store.User u) {
		return Store.member(group(s, r, u), u.id);
	}

	private static Store.Group ownGroup(Store s, StubServer.Req r, Store.User u) {
		Store.Group g = group(s, r, u);
		if (!g.ownerId.equals(u.id)) throw new StubServer.Fail("2", "Only the group's owner can do this.");
		return g;
	}

	/** Members with the owner first, then in the order they joined. */
	private static List<Store.Member> ordered(Store.Group g) {
		List<Store.Member> l = new ArrayList<>(g.members);
		l.sort((a, b) -> Boolean.compare(!g.ownerId.equals(a.userId), !g.ownerId.equals(b.userId)));
		return l;
	}

	private static Map<String, Object> notMatch(List<String> numbers) {
		Map<String, Object> out = ok();
		out.put("notmatch_enable", list(obj("result_code", numbers.isEmpty() ? "0" : "1")));
		List<Object> rows = list();
		for (String n : numbers) rows.add(obj("notmatch_number", n));
		out.put("notmatch", rows);
		return out;
	}
}
