// Stands for the backend's support endpoints SUPPORT/*: news (push history), notices, FAQ (from data.json)
// and the user's questions. Answers to questions are written by support staff: tests set Question.answer.
package stubserver;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SupportApi {
	private SupportApi() {}

	static void register(Map<String, StubServer.Api> m, Store s) {
		m.put("SUPPORT/get_support_push.php", r -> {
			List<Object> rows = news(s, r.user());
			Map<String, Object> out = ok();
			if (!rows.isEmpty()) out.put("result_push", rows);
			return out;
		});

		m.put("SUPPORT/get_support_noti.php", r -> {
			r.user();
			List<Object> rows = list();
			for (Map<String, Object> n : newestFirst(s.list("notices"))) {
				rows.add(obj("id", n.get("id"), "title", Store.str(n, "title"), "date", Store.str(n, "date"),
						"body", Store.str(n, "body"), "body_img", Store.str(n, "body_img")));
			}
			Map<String, Object> out = ok();
			if (!rows.isEmpty()) out.put("result_noti", rows);
			return out;
		});

		// FAQ entries of category type (1..9)
		m.put("SUPPORT/get_support_qna.php", r -> {
			r.user();
			List<Object> rows = list();
			for (Map<String, Object> f : s.list("faq")) {
				if (!Store.str(f, "type").equals(r.p("type"))) continue;
				rows.add(obj("id", f.get("id"), "title", Store.str(f, "title"), "body", Store.str(f, "body"),
						"body_img", Store.str(f, "body_img")));
			}
			Map<String, Object> out = ok();
			if (!rows.isEmpty()) out.put("result_qna", rows);
			return out;
		});

		m.put("SUPPORT/get_support_question.php", r -> questions(s, r.user()));

		// qid arrives as "12.0"
		m.put("SUPPORT/set_support_question_del.php", r -> {
			Store.User u = r.user();
			Store.Question q = question(s, u, r.p("qid"));
			if (q == null) return envelope("2", "This question no longer exists.");
			for (String a : q.attachments) if (!a.isEmpty()) Uploads.delete(s, "SUPPORT", a);
			s.questions.remove(q);
			return questions(s, u);
		});

		// a new question when qid is empty, else an edit of the caller's question qid
		m.put("SUPPORT/set_support_question.php", r -> {
			Store.User u = r.user();
			Store.Question q;
			if (r.p("qid").isEmpty()) {
				q = new Store.Question();
				q.id = s.nextId();
				q.userId = u.id;
				q.date = s.date();
				s.questions.add(q);
			} else {
				q = question(s, u, r.p("qid"));
				if (q == null) return envelope("2", "This question no longer exists.");
			}
			q.title = r.p("title");
			q.body = r.p("body");
			for (int i = 0; i < 5; i++) q.attachments[i] = r.p("Attachments" + (i + 1));
			return ok();
		});
	}

	/** The user's news list: operator news and the group notices sent to the user, newest first. */
	static List<Object> news(Store s, Store.User u) {
		List<Store.Notice> mine = new ArrayList<>();
		for (Store.Notice n : s.notices) if (n.to == null || n.to.contains(u.id)) mine.add(n);
		mine.sort((a, b) -> Long.compare(b.id, a.id));
		List<Object> rows = list();
		for (Store.Notice n : mine) {
			rows.add(obj("id", String.valueOf(n.id), "push_title", n.title, "push_body", n.body, "push_img", n.img,
					"push_date", n.date, "push_time", n.time));
		}
		return rows;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> l = new ArrayList<>(rows);
		l.sort((a, b) -> Double.compare(((Number) b.get("id")).doubleValue(), ((Number) a.get("id")).doubleValue()));
		return l;
	}

	private static Store.Question question(Store s, Store.User u, String qid) {
		long id;
		try {
			id = (long) Double.parseDouble(qid);
		} catch (NumberFormatException e) {
			return null;
		}
		for (Store.Question q : s.questions) if (q.id == id && q.userId.equals(u.id)) return q;
		return null;
	}

	/**
	 * The user's questions in the order they were asked: the app keeps the id of the last answered row as
	 * "seen", so a newer answer comes after it.
	 */
	private static Map<String, Object> questions(Store s, Store.User u) {
		List<Object> rows = list();
		for (Store.Question q : s.questions) {
			if (!q.userId.equals(u.id)) continue;
			Map<String, Object> row = obj("id", q.id, "title", q.title, "question_date", q.date, "body", q.body);
			for (int a = 0; a < 5; a++) row.put("Attachments" + (a + 1), q.attachments[a]);
			row.put("answer", q.answer);
			row.put("answer_date", q.answerDate);
			rows.add(row);
		}
		Map<String, Object> out = ok();
		if (!rows.isEmpty()) out.put("result_question", rows);
		return out;
	}
}
