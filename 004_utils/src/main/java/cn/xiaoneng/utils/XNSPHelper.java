/*
 * Wraps one named, app-private SharedPreferences file for string reads and writes, and checks by
 * path whether a preferences file with a given name exists.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class XNSPHelper {

	private final SharedPreferences sp;

	public XNSPHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit() writes synchronously, so the value is stored before putValue returns.
		sp.edit().putString(key, value).commit();
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	/**
	 * 该名字的 SharedPreferences 文件是否已存在
	 */
	public boolean isFileContains(Context context, String name) {
		// Looks for name.xml in the shared_prefs folder under the app's data dir, independently of
		// the file this helper holds.
		File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		return new File(dir, name + ".xml").exists();
	}
}
