// Stands for the backend's start and account endpoints: SYSTEM/get_system.php, USER/get_exist_user.php,
// USER/get_login_user.php, USER/set_signup.php and PROFILE/*.
package stubserver;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers one handler per endpoint path into the shared map; handlers read request fields
 * through r.p or r.last and read or change the shared Store. On success the sign-in handlers store
 * the sent token and answer with the user's id through withId; PROFILE handlers act on the caller
 * from r.user(). Account deletion calls leaveGroup on every group and removes the user's
 * questions, and the profile image file if it is a USER upload, before removing the user.
 */
final class AccountApi {
	private AccountApi() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("SYSTEM/get_system.php", r -> {
			Map<String, Object> sys = s.map("system");
			Map<String, Object> out = ok();
			out.put("data", list(obj("k", Store.str(sys, "k"), "data_system", Store.str(sys, "system"),
					"data_version", Store.str(sys, "version"), "data_force", Store.str(sys, "force"))));
			return out;
		});

		// SNS log-in: known e-mail of the same sign-in type → its id; other type → "12"; unknown → sign up
		m.put("USER/get_exist_user.php", r -> {
			Store.User u = s.userByEmail(r.p("email"));
			if (u == null || r.p("email").isEmpty()) return envelope("1", "No account uses this e-mail address yet.");
			if (!u.type.equals(r.p("type"))) {
				return envelope("12", "This e-mail address is already registered with another sign-in method.");
			}
			if (u.profileImage.isEmpty()) u.profileImage = r.last("profileImage");
			u.token = r.p("token");
			return withId(u);
		});

		m.put("USER/get_login_user.php", r -> {
			Store.User u = s.userByEmail(r.p("email"));
			if (u == null || !u.type.equals("W") || !u.pw.equals(r.p("pw"))) {
				return envelope("2", "The e-mail address or password is incorrect.");
			}
			u.token = r.p("token");
			return withId(u);
		});

		m.put("USER/set_signup.php", r -> {
			String email = r.p("email").trim(), name = r.p("name").trim(), type = r.p("type");
			if (email.isEmpty() || name.isEmpty()) return envelope("2", "Please enter your e-mail address and name.");
			if (s.userByEmail(email) != null) return envelope("3", "This e-mail address is already registered.");
			Store.User u = s.addUser(type, email, name, type.equals("W") ? r.p("pw") : "", r.p("phone"));
			u.phoneSpace = r.p("phone_space");
			u.profileImage = r.last("profile_image");
			u.token = r.p("token");
			return withId(u);
		});

		m.put("PROFILE/set_myname_rename.php", r -> {
			Store.User u = r.user();
			String name = r.p("ch_name").trim();
			if (name.isEmpty()) return envelope("2", "Please enter a name.");
			u.name = name;
			return ok();
		});

		m.put("PROFILE/set_logout.php", r -> {
			r.user().token = "";
			return ok();
		});

		m.put("PROFILE/set_userdelete.php", r -> {
			Store.User u = r.user();
			for (Store.Group g : new ArrayList<>(s.groups)) s.leaveGroup(g, u);
			s.questions.removeIf(q -> q.userId.equals(u.id));
			if (u.profileImage.startsWith(Uploads.url("USER", ""))) {
				s.uploads.remove(Uploads.path("USER", u.profileImage.substring(Uploads.url("USER", "").length())));
			}
			s.users.remove(u.id);
			return ok();
		});

		// my positions, by day: days newest first, each day's rows in time order
		m.put("PROFILE/get_myspace.php", r -> {
			Store.User u = r.user();
			TreeMap<String, List<Store.Location>> days = new TreeMap<>();
			for (Store.Location l : u.locations) days.computeIfAbsent(l.date, d -> new ArrayList<>()).add(l);
			Map<String, Object> my = obj("count", list(obj("Count", days.size())));
			List<Object> dates = list(), rows = list();
			for (String d : days.descendingKeySet()) {
				dates.add(obj("Date", d));
				List<Store.Location> day = days.get(d);
				day.sort((a, b) -> a.time.compareTo(b.time));
				for (Store.Location l : day) {
					rows.add(obj("check_date", l.date, "check_time", l.time, "space_latitude", l.lat, "space_longitude", l.lng));
				}
			}
			if (!dates.isEmpty()) my.put("date", dates);
			my.put("data", rows);
			Map<String, Object> out = ok();
			out.put("myspace", my);
			return out;
		});
	}

	private static Map<String, Object> withId(Store.User u) {
		Map<String, Object> out = ok();
		out.put("data", list(obj("id", u.id)));
		return out;
	}
}
