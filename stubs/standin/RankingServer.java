/*
 * Stand-in for the game's ranking server, which can't be reached here. It takes the XML requests
 * that WrapperUserDefined sends (ranking set, ranking global, item log), keeps each player's best
 * score per mode and the last item log per player, and answers one tag a line.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RankingServer extends StandInServer {
	private static final int TOP = 20;
	private static final Pattern TYPE = Pattern.compile("<com2ushub type=\"([^\"]*)\"");

	private static class Score {
		String nickname;
		int icon;
		int score;
	}

	// mode -> nickname -> best score
	private final Map<String, Map<String, Score>> scores = new HashMap<String, Map<String, Score>>();
	private final Map<String, Map<String, Integer>> itemLogs = new HashMap<String, Map<String, Integer>>();

	/**
	 * The counters of the last item log the player sent, by tag (rune1..rune5, gold1..gold5).
	 */
	public synchronized Map<String, Integer> getItemLog(String uid) {
		return itemLogs.get(uid);
	}

	@Override
	protected String answer(String path, String body) {
		Matcher type = TYPE.matcher(body);
		if (!type.find()) {
			return reply("200", "ERROR|Unknown request", "");
		}
		if (type.group(1).endsWith("_ranking_set_data")) {
			return setScore(body);
		}
		if (type.group(1).endsWith("_ranking_global")) {
			return ranking(tag(body, "mode"), tag(body, "nickname"));
		}
		if (type.group(1).endsWith("_itemlog")) {
			return itemLog(body);
		}
		return reply("200", "ERROR|Unknown request", "");
	}

	private String setScore(String body) {
		String uid = tag(body, "uid");
		String nickname = tag(body, "nickname");
		if (uid == null || uid.length() == 0 || nickname == null || nickname.length() == 0) {
			return reply("201", "ERROR|No player", "");
		}
		Score score = new Score();
		score.nickname = nickname;
		try {
			score.icon = Integer.parseInt(tag(body, "icon"));
			score.score = Integer.parseInt(tag(body, "score"));
		} catch (NumberFormatException e) {
			return reply("202", "ERROR|Bad score", "");
		}
		Map<String, Score> mode = scores.get(tag(body, "mode"));
		if (mode == null) {
			mode = new HashMap<String, Score>();
			scores.put(tag(body, "mode"), mode);
		}
		Score best = mode.get(nickname);
		if (best == null || best.score < score.score) {
			mode.put(nickname, score);
		}
		return reply("100", "OK|NOT", "");
	}

	/**
	 * The asked player's own entry first, with myrank, then the top scores.
	 */
	private String ranking(String modeName, String nickname) {
		List<Score> ranked = new ArrayList<Score>();
		if (scores.containsKey(modeName)) {
			ranked.addAll(scores.get(modeName).values());
		}
		Collections.sort(ranked, new Comparator<Score>() {
			public int compare(Score a, Score b) {
				return b.score - a.score;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).nickname.equals(nickname)) {
				entry(sb, "myrankdata", "myrank", i + 1, ranked.get(i));
			}
		}
		for (int i = 0; i < ranked.size() && i < TOP; i++) {
			entry(sb, "rankdata", "rank", i + 1, ranked.get(i));
		}
		return reply("100", "OK|NOT", sb.toString());
	}

	private String itemLog(String body) {
		String uid = tag(body, "uid");
		if (uid == null || uid.length() == 0) {
			return reply("201", "ERROR|No player", "");
		}
		Map<String, Integer> counters = new HashMap<String, Integer>();
		try {
			for (int i = 1; i <= 5; i++) {
				counters.put("rune" + i, Integer.parseInt(tag(body, "rune" + i)));
				counters.put("gold" + i, Integer.parseInt(tag(body, "gold" + i)));
			}
		} catch (NumberFormatException e) {
			return reply("202", "ERROR|Bad counter", "");
		}
		itemLogs.put(uid, counters);
		return reply("100", "OK|NOT", "");
	}

	private static void entry(StringBuilder sb, String tag, String attribute, int rank, Score score) {
		sb.append("<").append(tag).append(" ").append(attribute).append("=\"").append(rank).append("\">\r\n");
		sb.append("<nickname>").append(score.nickname).append("</nickname>\r\n");
		sb.append("<score>").append(score.score).append("</score>\r\n");
		sb.append("<icon>").append(score.icon).append("</icon>\r\n");
		sb.append("</").append(tag).append(">\r\n");
	}

	private static String reply(String result, String resultmsg, String data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<com2ushub>\r\n<result>" + result + "</result>\r\n<resultmsg>"
				+ resultmsg + "</resultmsg>\r\n" + data + "</com2ushub>\r\n";
	}

	/**
	 * The text of the first element with that tag, still XML-escaped, or null.
	 */
	private static String tag(String body, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
		return m.find() ? m.group(1) : null;
	}
}
