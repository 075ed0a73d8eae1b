/*
 * Builds form-encoded POST bodies for the two hub calls and sends both through request. request
 * copies a successful JSON reply into a string map. A non-200 status gives errorcode as the HTTP
 * status and errormsg as its reason phrase, and any exception gives errorcode -1. request reports
 * all of these in the map instead of throwing.
 */
package com.daldavel.hub.rosemary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Calls to the hub server. Each reply is a JSON object whose fields come back as a map; a call
 * that fails gives errorcode and errormsg instead. The server's address is the system property
 * hub.server.url.
 */
public class RosemaryWSAuth {
	public static final String SERVER_URL_PROPERTY = "hub.server.url";
	private static final String DEFAULT_SERVER_URL = "http://hub.daldavel.example/rosemary";

	/**
	 * Asks for a guest account for the device.
	 */
	public HashMap<String, String> setTempJoin(String udidHash) {
		return request("/tempjoin", "udidhash=" + encode(udidHash));
	}

	/**
	 * Logs an account in.
	 */
	public HashMap<String, String> login(String nickname, String udidHash, boolean isTempUser) {
		// temp is sent as 1 or 0. Each value is URL-encoded, so an & or = inside a nickname cannot
		// split the form.
		return request("/login", "nickname=" + encode(nickname) + "&udidhash=" + encode(udidHash) + "&temp=" + (isTempUser ? "1" : "0"));
	}

	private HashMap<String, String> request(String path, String form) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			// The system property overrides the built-in address. The path is appended as it is,
			// so a base ending in a slash gives a double slash.
			URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// 20 seconds each for connecting and for reading; a timeout lands in the catch as
			// errorcode -1.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// Asking for output turns the request into a POST with a body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			// Any status other than 200, including other 2xx codes, is returned without reading
			// the body.
			if (status != HttpURLConnection.HTTP_OK) {
				resultMap.put("errorcode", String.valueOf(status));
				resultMap.put("errormsg", connection.getResponseMessage());
				return resultMap;
			}
			JSONObject reply = new JSONObject(read(connection.getInputStream()));
			Iterator<String> keys = reply.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Only top-level keys are copied.
				resultMap.put(key, reply.getString(key));
			}
		} catch (Exception e) {
			// Clears any fields copied before the failure, so an error map holds only errorcode
			// and errormsg.
			resultMap.clear();
			resultMap.put("errorcode", "-1");
			// String.valueOf turns a null exception message into the text "null".
			resultMap.put("errormsg", String.valueOf(e.getMessage()));
		}
		return resultMap;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at end of stream, and the > 0 test stops on that.
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
