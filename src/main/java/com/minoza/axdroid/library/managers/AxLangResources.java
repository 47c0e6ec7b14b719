/*
 * Keeps one shared map of remotely supplied translations, keyed by remoteRes(), for the current
 * language, and falls back to local Android strings by localRes(). Changing the language empties
 * the map and clears the loaded flag, so values should be added and setLoaded(true) called after
 * setLanguage. Remote text is used only when the language is non-empty, the flag is set and the
 * map has entries.
 */
package com.minoza.axdroid.library.managers;

import android.content.res.Resources;
import android.text.TextUtils;

import com.minoza.axdroid.library.interfaces.IAxLangResourceKey;

import java.util.HashMap;

/**
 * Class responsible for remote resource managing.
 */
public class AxLangResources {

	/** REMOTE STRINGS */
	private static final HashMap<String, String> mResources = new HashMap<String, String>();

	/** CURRENT LANGUAGE */
	private static String mLang = null;

	/** DID LOAD TRANSLATIONS */
	private static boolean didLoadTranslations = false;


	public static synchronized void addRemoteResourceValue(
			IAxLangResourceKey remoteResourceKey, String value) {

		// A later value for the same remote key replaces the earlier one.
		mResources.put(remoteResourceKey.remoteRes(), value);
	}


	public static  String getCurrentLang() {

		return mLang;
	}


	public static synchronized String getTranslationString(Resources resource,
			IAxLangResourceKey remoteKey) {

		if (hasResources()) {
			if (mResources.containsKey(remoteKey.remoteRes())) {
				return mResources.get(remoteKey.remoteRes());
			}
		}
		
		// With null Resources and no remote value, the result is an empty string.
		return resource != null ? resource.getString(remoteKey.localRes()) : "";
	}


	public static boolean hasResources() {

		return !TextUtils.isEmpty(mLang) && didLoadTranslations
				&& mResources.size() > 0;
	}


	public static synchronized void setLanguage(String language) {

		// Setting the same language again, e.g. "de" twice, keeps the loaded map and flag.
		if (mLang == null || !mLang.equals(language)) {
			mLang = language;
			didLoadTranslations = false;
			mResources.clear();
		}
	}

	
	public static synchronized void setLoaded(boolean isLoaded){
		
		didLoadTranslations = isLoaded;
	}


	public static synchronized String getTranslationString(
			Resources resourceManager, IAxLangResourceKey remoteKey,
			Object... stringParams) {

		if (hasResources()) {
			if (mResources.containsKey(remoteKey.remoteRes())) {
				// Remote text serves as a String.format pattern for stringParams, like the local
				// fallback.
				return String.format(mResources.get(remoteKey.remoteRes()),
						stringParams);
			}
		}
		
		return resourceManager != null ?  resourceManager.getString(remoteKey.localRes(), stringParams) : "";
	}
}
