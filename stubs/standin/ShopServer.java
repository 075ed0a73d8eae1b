/*
 * Stand-in for the billing shop, a billing service that can't be reached here. The purchase check
 * answers FAIL (unpaid) and the restore list is empty, unless a test's own call marks an order
 * paid or an item to restore. The restore list is handed out once.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer extends StandInServer {
	private final Set<String> paidOrders = new HashSet<String>();
	private final Map<String, List<JSONObject>> restoreItems = new HashMap<String, List<JSONObject>>();
	private int requests = 0;

	/**
	 * For tests only: the order is paid.
	 */
	public synchronized void markPaid(String orderKey) {
		paidOrders.add(orderKey);
	}

	/**
	 * For tests only: an item the player bought is waiting to be restored.
	 */
	public synchronized void addRestoreItem(String uid, String itemcode, int quantity, String orderkey, String purchasedate) throws Exception {
		if (!restoreItems.containsKey(uid)) {
			restoreItems.put(uid, new ArrayList<JSONObject>());
		}
		restoreItems.get(uid).add(new JSONObject().put("itemcode", itemcode).put("quantity", quantity).put("orderkey", orderkey).put("purchasedate", purchasedate));
	}

	public synchronized int getRequestCount() {
		return requests;
	}

	@Override
	protected String answer(String path, String body) {
		requests++;
		Map<String, String> form = form(body);
		if (path.startsWith("/chargecheck/check")) {
			return paidOrders.contains(form.get("orderkey")) ? "OK" : "FAIL";
		}
		if (path.startsWith("/restore/getlist")) {
			List<JSONObject> items = restoreItems.remove(form.get("uid"));
			return items == null ? "[]" : new JSONArray(items).toString();
		}
		return null;
	}
}
