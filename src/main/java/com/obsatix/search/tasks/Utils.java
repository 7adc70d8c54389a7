package com.obsatix.search.tasks;

import android.util.Base64;

import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.app.util.AppSettings;

public class Utils {

	/**
	 * Drops every occurrence of the value; the array is sized for the values kept, so an absent
	 * value gives a full copy.
	 */
	public static int[] removeValue(int[] source, int valueToRemove) {

		int[] arrays = null;

		// An empty array and null give null.
		if (source != null && source.length > 0) {
			int index = 0;
			for (int i : source) {
				index += valueToRemove != i ? 1 : 0;
			}
			arrays = new int[index];
			index = 0;
			try {
				for (int i : source) {
					if (valueToRemove != i) {
						arrays[index] = i;
						index++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return arrays;

		} else {

			return arrays;
		}

	}

	/**
	 * Sized for one removal; an out-of-range index overflows and leaves a partial copy.
	 */
	public static int[] removeIndex(int[] source, int index0) {

		int[] arrays = null;

		if (source != null && source.length > 1) {
			int index = 0;
			arrays = new int[source.length - 1];
			try {
				for (int i = 0; i < source.length; i++) {
					if (index0 != i) {
						arrays[index] = source[i];
						index++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arrays;
		} else {
			return arrays;
		}

	}

	public static void deleteByPath(CustomListStore lstore, String fpath) {

		try {
			String path0 = AppSettings.getInstance().getPlaylist().trim();

			if (path0.length() > 0) {
				String[] tables = path0.split(",");
				for (String table : tables) {
					// Each comma-separated playlist id maps to a table named "a" plus the id.
					table = "a" + table;
					lstore.delete2(table, "m_fpath=?", new String[] { fpath });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String decodeBase64(String str) {

		// Decodes with the platform default charset.
		byte[] bt = Base64.decode(str, Base64.DEFAULT);

		return new String(bt);
	}

}
