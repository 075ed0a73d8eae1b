/*
 * Wraps one private SharedPreferences file with string set, get, exists and remove. The static
 * encryption flag is checked on each read and write, so a value must be read with the flag set as
 * it was when written; the stored text carries nothing that tells plain from cipher form. The key
 * is the MD5 digest of the package name.
 */
package com.daldavel.hub.api.resource;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hub's app-private key/value store. With encryption on, values are stored as AES cipher
 * text keyed to the application and read back in plain.
 */
public class LocalStorage {
	public static final String KEY_TEMP_USER = "hub_temp_user";
	private static final String PREFERENCES = "hub_local_storage";

	/**
	 * Process-wide and off by default; it affects every later call.
	 */
	private static boolean encryption = false;

	public static void setEncrytion(boolean isEncryption) {
		encryption = isEncryption;
	}

	public static void setDataValueWithKey(Activity activity, String key, String value) {
		String stored = encryption ? cipher(activity, Cipher.ENCRYPT_MODE, value) : value;
		// commit writes to disk before returning; its result is ignored.
		preferences(activity).edit().putString(key, stored).commit();
	}

	public static String getDataValueWithKey(Activity activity, String key) {
		String stored = preferences(activity).getString(key, null);
		// A missing key returns null in both modes.
		if (stored == null || !encryption) {
			return stored;
		}
		return cipher(activity, Cipher.DECRYPT_MODE, stored);
	}

	public static boolean isKeysExist(Activity activity, String key) {
		// Checks presence only; nothing is decrypted.
		return preferences(activity).contains(key);
	}

	public static void removeDataValueWithKey(Activity activity, String key) {
		preferences(activity).edit().remove(key).commit();
	}

	private static SharedPreferences preferences(Activity activity) {
		return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Cipher text is the random IV followed by AES/CBC output, in Base64.
	 */
	private static String cipher(Activity activity, int mode, String text) {
		try {
			// MD5 gives 16 bytes, so this is an AES-128 key, and the same package always produces
			// the same key.
			byte[] key = MessageDigest.getInstance("MD5").digest(activity.getPackageName().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			if (mode == Cipher.ENCRYPT_MODE) {
				// A fresh random IV for each write, so storing the same value twice gives
				// different text.
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
				byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
				byte[] all = new byte[iv.length + body.length];
				System.arraycopy(iv, 0, all, 0, iv.length);
				System.arraycopy(body, 0, all, iv.length, body.length);
				return Base64.encodeToString(all, Base64.NO_WRAP);
			}
			// The first 16 decoded bytes are the IV and the rest is the cipher body. Input shorter
			// than 16 bytes, or a wrong key, ends in the exception below.
			byte[] all = Base64.decode(text, Base64.NO_WRAP);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
		} catch (Exception e) {
			// Any encoding or crypto failure, including bad padding on decrypt, reaches the caller
			// as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
