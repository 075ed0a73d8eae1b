/*
 * Stand-in for the hub server, which can't be reached here. It makes one guest account a device
 * (uid and nickname for the udidhash), refuses devices that it has blocked, and logs known
 * accounts in. Replies are JSON objects.
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HubServer extends StandInServer {
	// udidhash -> {uid, nickname}
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final Set<String> blocked = new HashSet<String>();
	private int nextUid = 10001;

	public synchronized void block(String udidHash) {
		blocked.add(udidHash);
	}

	@Override
	protected String answer(String path, String body) {
		Map<String, String> form = form(body);
		String udidHash = form.get("udidhash");
		if (path.endsWith("/tempjoin")) {
			if (udidHash == null || udidHash.length() == 0 || blocked.contains(udidHash)) {
				return reply("301", "ERROR|This device cannot join", null);
			}
			String[] account = accounts.get(udidHash);
			if (account == null) {
				account = new String[] { String.valueOf(nextUid), "Guest" + nextUid };
				nextUid++;
				accounts.put(udidHash, account);
			}
			return reply("100", "OK|Joined", account);
		}
		if (path.endsWith("/login")) {
			String[] account = accounts.get(udidHash);
			if (account == null || !account[1].equals(form.get("nickname"))) {
				return reply("201", "ERROR|Unknown account", null);
			}
			return reply("100", "OK|Logged in", account);
		}
		return null;
	}

	private static String reply(String result, String resultmsg, String[] account) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", result);
			json.put("resultmsg", resultmsg);
			if (account != null) {
				json.put("uid", account[0]);
				json.put("nickname", account[1]);
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
