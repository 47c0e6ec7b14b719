package com.minoza.axdroid.library.managers;

import android.content.Context;
import android.os.Build;

/**
 * Class is used for android target version checks. Use these methods to decide on how to run specific pieces of code.
 */
public class AxSDK {

	/**
	 * Check if device Android API Version is >= Froyo (2.2)
	 * 
	 * @return boolean
	 */
	public static boolean hasFroyo() {
		
		// Each hasX method compares a Build.VERSION_CODES constant against the running
		// Build.VERSION.SDK_INT.
		return hasThisVersionOrHigher(Build.VERSION_CODES.FROYO, Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Gingerbread (2.3)
	 * 
	 * @return boolean
	 */
	public static boolean hasGingerbread() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.GINGERBREAD,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device is GoogleTV.
	 * 
	 * @return boolean
	 */
	public static boolean isGoogleTV(Context context) {
		// Google TV is detected through the "com.google.android.tv" system feature string.
		return context.getPackageManager().hasSystemFeature("com.google.android.tv");
	}

	/**
	 * Check if device Android API Version is >= Honeycomb (3.0)
	 * 
	 * @return boolean
	 */
	public static boolean hasHoneycomb() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.HONEYCOMB,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Honeycomb MR1 (3.1)
	 * 
	 * @return boolean
	 */
	public static boolean hasHoneycombMR1() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.HONEYCOMB_MR1,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Ice Cream Sandwich (4.0)
	 * 
	 * @return boolean
	 */
	public static boolean hasICS() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.ICE_CREAM_SANDWICH,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Jelly Bean (4.1)
	 * 
	 * @return boolean
	 */
	public static boolean hasJellyBean() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Jelly Bean MR1 (4.2)
	 * 
	 * @return boolean
	 */
	public static boolean hasJellyBeanMR1() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR1,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >=Jelly Bean MR2 (4.3)
	 * 
	 * @return boolean
	 */
	public static boolean hasJellyBeanMR2() {
		// JELLY_BEAN_MR2 is API 18. AxFileSystem uses this to choose the Long StatFs getters.
		return hasThisVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR2,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= KitKat (4.4)
	 * 
	 * @return boolean
	 */
	public static boolean hasKitKat() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.KITKAT,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= KitKat Watch (4.4W)
	 * @return boolean
	 */
	public static boolean hasKitKatWatch() {
		// KITKAT_WATCH is API 20.
		return hasThisVersionOrHigher(Build.VERSION_CODES.KITKAT_WATCH,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Lollipop (5.0)
	 * @return boolean
	 */
	public static boolean hasLollipop() {
		// LOLLIPOP is API 21.
		return hasThisVersionOrHigher(Build.VERSION_CODES.LOLLIPOP,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Lollipop MR1 (5.1)
	 * @return boolean
	 */
	public static boolean hasLollipopMR1() {
		return hasThisVersionOrHigher(Build.VERSION_CODES.LOLLIPOP_MR1,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if device Android API Version is >= Marshmallow (6.0)
	 * @return boolean
	 */
	public static boolean hasMarshmallow() {
		// M is API 23.
		return hasThisVersionOrHigher(Build.VERSION_CODES.M,
				Build.VERSION.SDK_INT);
	}

	/**
	 * Check if provided actual OS SDK version is same or higher then required
	 * Do not use this method directly. Use one of the above hasXXX methods as
	 * they are easier to understand
	 * 
	 * @param versionRequirement
	 *            required SDK version
	 * @param actualVersion
	 *            actual SDK version
	 * @return true if actual version is same or higher
	 */
	public static boolean hasThisVersionOrHigher(int versionRequirement,
			int actualVersion) {
		// The comparison is inclusive, e.g. requirement 18 with actual 18 returns true.
		return actualVersion >= versionRequirement;
	}
}
