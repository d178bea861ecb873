// Stands for outside services: Google's place text search and geocoding
// (maps.googleapis.com/maps/api/place/textsearch/json and /maps/api/geocode/json), answered from the
// "places" of data.json; and two sign-in services' profile calls for the account that the access token
// carries: Naver's (openapi.naver.com/v1/nid/me; the token the Naver login stand-in makes,
// "naver-token:" + id + ":" + email + ":" + name) and Facebook's Graph API me (graph.facebook.com/v16.0/me; the
// token that the run or test playing Facebook's login screen writes, "facebook-token:" + id + ":" + email + ":"
// + name), each field URL-encoded.
package stubserver;

import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;

import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Google {
	private Google() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		// every word of the query must occur in the place's name or address
		m.put("maps/api/place/textsearch/json", r -> {
			if (r.p("key").isEmpty()) return denied();
			String[] words = r.p("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
			List<Object> results = list();
			for (Map<String, Object> p : s.list("places")) {
				String text = (Store.str(p, "name") + " " + Store.str(p, "formatted_address")).toLowerCase(Locale.ROOT);
				boolean all = !words[0].isEmpty();
				for (String w : words) all &= text.contains(w);
				if (all) results.add(result(p));
			}
			return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		});

		// the address of the nearest place
		m.put("maps/api/geocode/json", r -> {
			if (r.p("key").isEmpty()) return denied();
			double lat, lng;
			try {
				String[] ll = r.p("latlng").split(",");
				lat = Double.parseDouble(ll[0].trim());
				lng = Double.parseDouble(ll[1].trim());
			} catch (RuntimeException e) {
				return obj("error_message", "Invalid request. Invalid 'latlng' parameter.", "results", list(), "status", "INVALID_REQUEST");
			}
			Map<String, Object> best = null;
			double bestD = Double.MAX_VALUE;
			for (Map<String, Object> p : s.list("places")) {
				double dLat = num(p, "lat") - lat, dLng = (num(p, "lng") - lng) * Math.cos(Math.toRadians(lat));
				double d = dLat * dLat + dLng * dLng;
				if (d < bestD) { bestD = d; best = p; }
			}
			if (best == null) return obj("results", list(), "status", "ZERO_RESULTS");
			return obj("results", list(result(best)), "status", "OK");
		});

		m.put("v1/nid/me", r -> {
			String auth = r.ex.getRequestHeaders().getFirst("Authorization");
			String[] f = account("naver-token", auth == null ? "" : auth.replaceFirst("(?i)^Bearer\\s+", ""));
			if (f == null) return obj("resultcode", "024");
			return obj("resultcode", "00", "response", obj("email", f[2], "name", f[3], "nickname", f[3], "profile_image", ""));
		});

		// the Graph API version the Facebook SDK in the pom (17.0.0) asks for
		m.put("v16.0/me", r -> {
			String[] f = account("facebook-token", r.p("access_token"));
			if (f == null) {
				return obj("error", obj("message", "Invalid OAuth access token - Cannot parse access token", "type", "OAuthException", "code", 190));
			}
			return obj("id", f[1], "name", f[3], "email", f[2]);
		});
	}

	/** The fields of a token "kind:" + enc(id) + ":" + enc(email) + ":" + enc(name), decoded; null if it is not one. */
	private static String[] account(String kind, String token) {
		String[] f = token.split(":", 4);
		if (f.length < 4 || !f[0].equals(kind) || f[1].isEmpty() || f[2].isEmpty()) return null;
		for (int i = 1; i < 4; i++) f[i] = StubServer.Req.decode(f[i]);
		return f;
	}

	private static Map<String, Object> result(Map<String, Object> p) {
		return obj("formatted_address", Store.str(p, "formatted_address"),
				"geometry", obj("location", obj("lat", p.get("lat"), "lng", p.get("lng"))),
				"name", Store.str(p, "name"));
	}

	private static double num(Map<String, Object> p, String k) {
		return ((Number) p.get(k)).doubleValue();
	}

	private static Map<String, Object> denied() {
		return obj("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.",
				"results", list(), "status", "REQUEST_DENIED");
	}
}
