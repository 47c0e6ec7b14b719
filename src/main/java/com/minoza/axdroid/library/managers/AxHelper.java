package com.minoza.axdroid.library.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Random;

/**
 * Class holds useful functions for application.
 */
public class AxHelper {

	/**
	 * Pattern used to split version strings
	 */
	public final static String REGULAR_EXPRESSION = "\\.";

	/** DEVICE TYPE RESOURCE */
	private static final String DEVICE_TYPE_RESOURCE = "device_type";

	/** DEVICE TYPE PHONE */
	private static final String DEVICE_TYPE_PHONE = "Phone";

	/** DEVICE TYPE SW720DP */
	private static final String DEVICE_TYPE_SW720DP = "TabletSw720dp";

	/** DEVICE TYPE SW600DP */
	private static final String DEVICE_TYPE_SW600DP = "TabletSw600dp";


	/**
	 * Compares two versions provided in string format.
	 * 
	 * @param firstVersion
	 *            version given in string format.
	 * @param secondVersion
	 *            version given in string format.
	 * @return returns 1 if first version is greater, 0 if they are equal and -1
	 *         if second version is greater
	 */
	public static int compareVersions(String firstVersion, String secondVersion) {

		// If both are null/empty or equals
		if (TextUtils.isEmpty(firstVersion) && TextUtils.isEmpty(secondVersion))
			return 0;
		else if (TextUtils.isEmpty(firstVersion))
			return -1;
		else if (TextUtils.isEmpty(secondVersion))
			return 1;

		// split takes a regular expression, so the dot must be escaped to split on a literal dot.
		String[] firstArray = firstVersion.split(REGULAR_EXPRESSION);
		String[] secondArray = secondVersion.split(REGULAR_EXPRESSION);

		int minLength = Math.min(firstArray.length, secondArray.length);
		int currentElement = 0;

		// This walks the common prefix while components are numerically equal, so "1.02" and "1.2"
		// match.
		while (currentElement < minLength) {
			// Integer.valueOf throws NumberFormatException for a non-numeric component such as
			// "1.0b".
			if (Integer.valueOf(firstArray[currentElement]).equals(
					Integer.valueOf(secondArray[currentElement])))
				currentElement++;
			else
				break;
		}

		// The first differing component decides the result.
		if (currentElement < firstArray.length
				&& currentElement < secondArray.length)
			return Integer.valueOf(firstArray[currentElement])
					.compareTo(Integer.valueOf(secondArray[currentElement]));
		else if (firstArray.length > secondArray.length)
			return (0 != getTotal(firstArray, currentElement)) ? 1 : 0;
		else
			return (0 != getTotal(secondArray, currentElement)) ? -1 : 0;
	}



	/**
	 * Method checks does first version is smaller than second.
	 * 
	 * @param firstVersion
	 *            String type first version version

	 * @param secondVersion
	 *            String type second version
	 * @return <b>true</b> if first version is smaller then second.
	 *         <b>false</b> if firstVersion is bigger or equal to second
	 */
	public static boolean firstVersionSmallerThanSecond(String firstVersion,
			String secondVersion) {

		return compareVersions(firstVersion, secondVersion) < 0 ? true : false;
	}


	/**
	 * Generate random value between 0 and 1.
	 * 
	 * @return float value between 0 and 1.
	 */
	public static Float generateRandFloat() {

		// A new Random is created per call, and nextFloat returns a value in [0, 1).
		Random random = new Random();
		Float fl = random.nextFloat();
		return fl;
	}


	/**
	 * Get percent value of provided param.
	 * 
	 * @param actualValue
	 *            actual value
	 * @param total
	 *            value
	 * @return actual percent value
	 */
	public static String getPercentValue(int actualValue, int total) {

		// Integer division truncates, e.g. 2 of 3 gives "66". A total of 0 throws
		// ArithmeticException, and actualValue * 100 is evaluated in int.
		int proc = actualValue * 100 / total;
		return String.valueOf(proc);
	}


	/**
	 * Sums the components from currentElement onward, so a zero result means all trailing
	 * components are zero.
	 */
	private static int getTotal(String[] array, int currentElement) {

		int total = 0;
		for (int i = currentElement; i < array.length; i++)
			total += Integer.valueOf(array[i]);

		return total;
	}


	/**
	 * Check if a network connection is available.
	 * 
	 * @return true/false
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only checks that an active network exists, not its connected state.
		return activeNetworkInfo != null;
	}


	/**
	 * Check is it phone or tablet UI.
	 * 
	 * @return true if phone UI is used
	 */
	public static boolean isPhone(Context context) {

		String packageName = context.getPackageName();
		// Looks up the string resource named device_type in the app's own package. getIdentifier
		// returns 0 when it is absent, and getString then throws Resources.NotFoundException.
		int deviceTypeResource = context.getResources().getIdentifier(
				DEVICE_TYPE_RESOURCE, "string", packageName);
		String deviceTypeString = context.getString(deviceTypeResource);

		if (deviceTypeString.equals(DEVICE_TYPE_PHONE)) {
			return true;
		}

		return false;
	}


	/**
	 * Check is it tablet sw600dp UI.
	 * 
	 * @return true if tablet sw600dp UI is used
	 */
	public static boolean isSw600dp(Context context) {

		String packageName = context.getPackageName();
		int deviceTypeResource = context.getResources().getIdentifier(
				DEVICE_TYPE_RESOURCE, "string", packageName);
		String deviceTypeString = context.getString(deviceTypeResource);

		if (deviceTypeString.equals(DEVICE_TYPE_SW600DP)) {
			return true;
		}

		return false;
	}


	/**
	 * Check is it tablet sw720dp UI.
	 * 
	 * @return true if tablet sw720dp UI is used
	 */
	public static boolean isSw720dp(Context context) {

		String packageName = context.getPackageName();
		int deviceTypeResource = context.getResources().getIdentifier(
				DEVICE_TYPE_RESOURCE, "string", packageName);
		String deviceTypeString = context.getString(deviceTypeResource);

		if (deviceTypeString.equals(DEVICE_TYPE_SW720DP)) {
			return true;
		}

		return false;
	}


	/**
	 * Check is it Tablet UI or Phone UI.
	 * @return true if tablet UI is used
	 */
	public static boolean isTablet(Context context) {

		// Any device_type value other than "Phone" counts as tablet.
		return !isPhone(context);
	}



	/**
	 * Method converts 4 bytes to unsigned int.
	 * 
	 * @param bytes
	 *            array which holds unsigned it in byte format.
	 * @return long which BigEndian is representation of unsigned int.
	 */
	public static long unsignedIntToLong(byte[] bytes) {

		long retValue = 0L;
		// Bytes are combined big-endian and masked with 0xFF to stop sign extension, e.g. {0xFF,
		// 0, 0, 1} gives 4278190081. At least four bytes are required, and any beyond index 3 are
		// ignored.
		retValue += bytes[0] & 0xFF;
		retValue = retValue << 8;

		retValue = retValue + (bytes[1] & 0xFF);
		retValue = retValue << 8;

		retValue = retValue + (bytes[2] & 0xFF);
		retValue = retValue << 8;

		retValue = retValue + (bytes[3] & 0xFF);

		return retValue;
	}
}
