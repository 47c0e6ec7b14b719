package com.minoza.axdroid.library.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minoza.axdroid.library.logger.AxLog;

/**
 * Class for saving/getting data from shared preferences. It is possible to: 
 * 	   > Remove entry with specific key
 * 	   > Remove all entry 
 *     > Get shared preferences
 *     > Get shared preferences editor
 *     > set value to specific key
 */
public class AxPreferences {
	
	/** TAG */
	private static final String TAG = AxPreferences.class.getSimpleName();
		
		/**
		 * Remove entry with provided key.
		 *
		 * @param context
		 *            activity context
		 * @param key
		 *            key of the entry to remove
		 * @return <b>true</b> if remove was successful or shared preference does not
		 *         contain key, <b>false</b> otherwise
		 */
		public static  boolean removePrefEntry(Context context, String key) {

			// An absent key counts as success without opening an editor.
			if (!getPref(context).contains(key)) {
				AxLog.i(TAG, "key[" +key+ "] not present in shared preferences.");
				return true;
			}

			try {
				SharedPreferences.Editor prefEditor = getPrefEditor(context);
				prefEditor.remove(key);
				// commit writes synchronously before returning.
				prefEditor.commit();
			} catch (Exception e) {
				AxLog.e(TAG, "RemovePrefEntry method ex[" + e.getClass().getSimpleName() +"]: " + e.getMessage());
				return false;
			}

			return true;
		}

		
		/**
		 * Remove all data in shared preferences.
		 *
		 * @param context
		 *            activity context
		 */
		public static void clearAllPrefs(Context context) {

			SharedPreferences.Editor prefEditor = getPrefEditor(context);
			prefEditor.clear();
			prefEditor.commit();
		}


		/**
		 * Return shared preferences instance. For clear data inside shared
		 * preferences method {@link #clearAllPrefs}
		 * 
		 * @param context
		 *            activity context
		 * @return SharedPreferences
		 */
		public static  SharedPreferences getPref(Context context) {

			// Every method here works on the package's default shared preferences file.
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);

			return pref;
		}

		
		/**
		 * Helper function which return preference object editor.
		 *
		 * @param context
		 *            activity context
		 * @return preference editor
		 */
		public static SharedPreferences.Editor getPrefEditor(Context context) {
			return getPref(context).edit();
		}
		

		/**
		 * Save value to specific key in shared preferences by type of value.
		 * Supported types: Integer, Float, Boolean, Long and String 
		 *
		 * @param context
		 *            activity context
		 * @param key
		 *            key to store the value under
		 * @param value
		 *            value to store
		 * @return <b>true</b> if it is successfully stored otherwise <b>false</b>
		 */
		public static boolean setPrefValue(Context context, String key,
				Object value) {

			try {
				SharedPreferences.Editor prefEditor = getPrefEditor(context);

				// The class must match exactly. Types not listed, such as Double, are stored as
				// their toString text, and a null value throws here, which is caught and returns
				// false.
				if (value.getClass().equals(Integer.class)) {
					// The value goes through toString and is parsed back to its primitive type.
					prefEditor.putInt(key, Integer.parseInt(value.toString()));
				} else if (value.getClass().equals(Boolean.class)) {
					prefEditor.putBoolean(key, Boolean.parseBoolean(value.toString()));
				} else if (value.getClass().equals(Float.class)) {
					prefEditor.putFloat(key, Float.parseFloat(value.toString()));
				} else if (value.getClass().equals(Long.class)) {
					prefEditor.putLong(key, Long.parseLong(value.toString()));
				} else {
					prefEditor.putString(key, value.toString());
				}

				prefEditor.commit();
			} catch (Exception e) {
				// Failures are logged at debug level and reported as false.
				AxLog.d(TAG, "setSharedPrefValue method ex[" + e.getClass().getSimpleName() +"]: " + e.getMessage());
				return false;
			}

			return true;
		}

		
}
