package com.minoza.axdroid.library.logger;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AxLog is helper class which help to manage logs. Through this class it is
 * possible to add tag to log and log type.
 */
public class AxLog {

	/** TIMESTAMP FORMAT */
	private static final String TIMESTAMP_FORMAT = "dd MMM yyyy HH:mm:ss.SSS";
	/** TAG */
	private static final String TAG = AxLog.class.getSimpleName();

	/** LOG FILE PREFIX */
	public static String logFilePrefix = "AxLog";

	/** LOG START DATE */
	private static Date mLogStartDate = null;


	/**
	 * Print verbose log message.
	 * @param message
	 *            message to be printed
	 */
	public static void v(String message) {

		// A null tag is replaced by the class name in postToLog.
		postToLog(null, Log.VERBOSE, message);
	}


	/**
	 * Print verbose log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void v(String TAG, String message) {

		postToLog(TAG, Log.VERBOSE, message);
	}


	/**
	 * Print debug log message.
	 * @param message
	 *            message to be printed
	 */
	public static void d(String message) {

		postToLog(null, Log.DEBUG, message);
	}


	/**
	 * Print debug log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void d(String TAG, String message) {

		postToLog(TAG, Log.DEBUG, message);
	}


	/**
	 * Print info log message.
	 * @param message
	 *            message to be printed
	 */
	public static void i(String message) {

		postToLog(null, Log.INFO, message);
	}


	/**
	 * Print info log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void i(String TAG, String message) {

		postToLog(TAG, Log.INFO, message);
	}


	/**
	 * Print warning log message.
	 * @param message
	 *            message to be printed
	 */
	public static void w(String message) {

		postToLog(null, Log.WARN, message);
	}


	/**
	 * Print warning log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void w(String TAG, String message) {

		postToLog(TAG, Log.WARN, message);
	}


	/**
	 * Print error log message.
	 * @param message
	 *            message to be printed
	 */
	public static void e(String message) {

		postToLog(null, Log.ERROR, message);
	}


	/**
	 * Print error log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void e(String TAG, String message) {

		postToLog(TAG, Log.ERROR, message);
	}


	/**
	 * Print wtf log message.
	 * @param message
	 *            message to be printed
	 */
	public static void a(String message) {

		postToLog(null, Log.ASSERT, message);
	}


	/**
	 * Print wtf log message.
	 * 
	 * @param TAG
	 *            log tag
	 * @param message
	 *            message to be printed
	 */
	public static void a(String TAG, String message) {

		postToLog(TAG, Log.ASSERT, message);
	}


	/**
	 * Log message to text file. The content will be written to file with
	 * current date.
	 * 
	 * @param message
	 *            message to write to the file
	 * @return true/false
	 */
	public static boolean logToFile(String message) {

		return logToFile(message, null);
	}


	/**
	 * Log message to text file. Content message will be written to file.
	 * 
	 * @param message
	 *            message to write to the file
	 * @param dateMessage
	 *            timestamp of the message, current date if null
	 * @return true/false
	 */
	public static boolean logToFile(String message, Date dateMessage) {

		// A missing timestamp means the message is stamped with the current time.
		if (dateMessage == null)
			dateMessage = new Date();

		// The start date is set once per process on the first call, so every message of one run
		// goes to the same file.
		if (mLogStartDate == null)
			mLogStartDate = new Date();

		// Init log directory and file
		String formatedDate = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US)
				.format(mLogStartDate);

		// Spaces and colons become underscores so the timestamp is usable in a file name, giving
		// the pattern dd_MMM_yyyy_HH_mm_ss.SSS.
		formatedDate = formatedDate.replaceAll("\\s+", "_");
		formatedDate = formatedDate.replaceAll(":", "_");

		// The file lives in the external storage root, e.g. AxLog_dd_MMM_yyyy_HH_mm_ss.SSS.txt
		// with the default prefix.
		String fileName = logFilePrefix + "_" + formatedDate + ".txt";
		File logFile = new File(Environment.getExternalStorageDirectory(),
				fileName);

		// Create file if not exist
		boolean fileCreateOk = true;
		// An existing file is reused and only a missing one is created.
		if (!logFile.exists()) {
			try {
				fileCreateOk = logFile.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
				fileCreateOk = false;
			}
			if (!fileCreateOk) {
				Log.e(TAG, "Cannot create log file!");
				return false;
			}
		}

		// Append file with message
		BufferedWriter bufWriter = null;
		try {
			// FileWriter is opened in append mode so earlier messages are kept.
			bufWriter = new BufferedWriter(
					new FileWriter(logFile, true));
			// Each line has the form "timestamp: message", using the same timestamp format as the
			// file name before its substitutions.
			bufWriter.append(new SimpleDateFormat(TIMESTAMP_FORMAT,
					Locale.US).format(dateMessage));
			bufWriter.append(": ");
			bufWriter.append(message);
			bufWriter.newLine();

			bufWriter.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			// Write errors are reported by returning false, not by throwing.
			return false;
		}
		finally {
			if (bufWriter != null) {
				try {
					bufWriter.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}


	/**
	 * Post to log with specific TAG and message with passed type.
	 * 
	 * @param TAG
	 *            log TAG
	 * @param type
	 *            log type
	 * @param message
	 *            to show
	 */
	private static void postToLog(String TAG, int type, String message) {

		// Null or empty messages are dropped silently.
		if (TextUtils.isEmpty(message))
			return;

		if (TextUtils.isEmpty(TAG))
			TAG = AxLog.class.getSimpleName();

		switch (type) {
		// ASSERT level is routed to Log.wtf.
		case Log.ASSERT:
			Log.wtf(TAG, message);
			break;
		case Log.VERBOSE:
			Log.v(TAG, message);
			break;
		case Log.DEBUG:
			Log.d(TAG, message);
			break;
		case Log.INFO:
			Log.i(TAG, message);
			break;
		case Log.WARN:
			Log.w(TAG, message);
			break;
		case Log.ERROR:
			Log.e(TAG, message);
			break;
		// Unknown level values fall back to debug.
		default:
			Log.d(TAG, message);
			break;
		}
	}

}
