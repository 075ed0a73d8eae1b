/*
 * Reads the file once, at construction, from the app's files directory. All current entries are
 * written back only when storeProperty is called; until then changes stay in memory.
 */
package com.daldavel.module.inapp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Properties kept in a file of the application, so that what was stored survives a restart.
 */
public class PropertyUtil extends Properties {
	private final File file;

	public PropertyUtil(Context context, String fileName) {
		file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Locks the same object as Properties' own methods, so no put runs during the write.
	 */
	public synchronized void storeProperty(String comments) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			store(out, comments);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
