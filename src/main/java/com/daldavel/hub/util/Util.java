/*
 * Two static helpers for the hub code: a split on a literal token and an MD5 hex digest.
 */
package com.daldavel.hub.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class Util {
	/**
	 * Splits on the literal token; empty pieces are kept.
	 */
	public static ArrayList<String> stringToArrayListByToken(String string, String token) {
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		int end;
		// For example, "a||b" split on "|" gives ["a", "", "b"], and a string without the token
		// gives a one-element list holding the whole string.
		while ((end = string.indexOf(token, start)) >= 0) {
			list.add(string.substring(start, end));
			start = end + token.length();
		}
		list.add(string.substring(start));
		return list;
	}

	/**
	 * MD5 as 32 lower-case hex digits.
	 */
	public static String getMD5Hash(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuffer sb = new StringBuffer();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so byte -1 prints as "ff" and 10 prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
