package com.minoza.axdroid.library.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.minoza.axdroid.library.logger.AxLog;
import com.minoza.axdroid.library.managers.AxSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * AxFileSystem contains useful functions for file operations and for
 * querying space on the internal or external file system.
 */
@SuppressLint("NewApi")
public class AxFileSystem {

	/** MEGA BYTE */
	private static final long MEGA_BYTE = 1048576L;


	/**
	 * Function get amount of busy space on selected file system ( internal or
	 * external ).It is checking is there is need of supporting older versions
	 * of SDK and value is returned in MB.
	 * 
	 * @param isExternal
	 * 		pass true if you want to get results from SD card and false if from
	 *            internal memory
	 * @return value in mega byte
	 */
	public static int busySpace(boolean isExternal) {

		StatFs fs = getStats(isExternal);
		long ret = 0;

		// StatFs gained the Long getters in API 18 (Jelly Bean MR2), so older devices use the int
		// getters. Used space is total blocks minus available blocks, times block size.
		if (AxSDK.hasJellyBeanMR2()) {
			ret = (fs.getBlockCountLong() * fs.getBlockSizeLong())
					- (fs.getAvailableBlocksLong() * fs.getBlockSizeLong());
		} else {
			// Each count is cast to long before the multiply so the product is computed in 64
			// bits.
			ret = ((long) fs.getBlockCount() * fs.getBlockSize())
					- ((long) fs.getAvailableBlocks() * fs.getBlockSize());
		}

		// Division truncates to whole megabytes, e.g. 1,572,864 bytes gives 1 MB.
		return (int) (ret / MEGA_BYTE);
	}


	/**
	 * Deletes a file or directory recursively.
	 * 
	 * @param target
	 *            file or directory to delete
	 * @return true if everything was deleted
	 */
	public static boolean deleteRecursive(File target) {

		boolean ret = true;
		// Children are deleted before the directory itself because File.delete fails on a
		// non-empty directory.
		if (target.isDirectory()) {
			File[] children = target.listFiles();
			if (children != null)
				for (File child : children)
					ret = ret && deleteRecursive(child);
		}
		// The target is only deleted when every child was removed.
		return ret && target.delete();
	}


	/**
	 * Function get amount of free space on selected file system ( internal or
	 * external ).It is checking is there is need of supporting older versions
	 * of SDK and value is returned in MB.
	 * 
	 * @param isExternal
	 *            pass true if you want to get results from SD card and false if
	 *            from internal memory
	 * @return value in mega byte
	 */
	public static int freeSpace(boolean isExternal) {

		StatFs fs = getStats(isExternal);
		long availableSpace = -1L;

		// Available blocks times block size gives free bytes, e.g. 1000 blocks of 4096 bytes is
		// 4,096,000 bytes, which returns 3 MB.
		availableSpace = (AxSDK.hasJellyBeanMR2() ? fs.getAvailableBlocksLong()
				: fs.getAvailableBlocks());

		long ret = availableSpace
				* (AxSDK.hasJellyBeanMR2() ? fs.getBlockSizeLong() : fs
						.getBlockSize());

		return (int) (ret / MEGA_BYTE);
	}


	/**
	 * Get status from selected file system.
	 * 
	 * @param isExternal
	 *            pass true if you want to get status for external file system
	 *            otherwise false
	 * @return StatFs of the selected root
	 */
	private static StatFs getStats(boolean isExternal) {

		File root = null;
		// Non-external queries measure the partition holding Environment.getDataDirectory().
		if (isExternal) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = Environment.getDataDirectory();
		}

		StatFs stat = new StatFs(root.getAbsolutePath());
		return stat;

	}


	/**
	 * Read file and return its content as a string.
	 * 
	 * @param file
	 *            file to read
	 */
	public static String readFileToString(File file) throws IOException {

		RandomAccessFile f = new RandomAccessFile(file, "r");
		// The whole file is read into one array sized from its length, cast to int. readFully
		// throws EOFException if fewer bytes arrive.
		byte[] b;
		try {
			b = new byte[(int) f.length()];
			f.readFully(b);
		} finally {
			f.close();
		}
		// Bytes are decoded with the platform default charset.
		return new String(b);
	}


	/**
	 * Read raw file resource to a string.
	 * 
	 * @param resourceId
	 *            id of the raw resource
	 * @return content of the resource or empty string on error
	 */
	public static String readRawResourceFile(Context context, int resourceId) {
		
		try {
			
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			try {
				// The stream is read until its end, with available() used only to size the buffer.
				int inputSize = inputStream.available();
				byte[] buffer = new byte[Math.max(inputSize, 1024)];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				int rc;
				while ((rc = inputStream.read(buffer)) != -1)
					out.write(buffer, 0, rc);
				return new String(out.toByteArray());
			} finally {
				inputStream.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// Read errors return an empty string instead of throwing.
			return "";
		}
	}


	/**
	 * Function get total space on selected file system ( internal or external ).
	 * It is checking is there is need of supporting older versions of SDK and
	 * value is returned in MB.
	 * 
	 * @param isExternal
	 *            pass true if you want to get results from SD card and false if
	 *            from internal memory
	 * @return value in mega byte
	 */
	public static int totalSpace(boolean isExternal) {

		StatFs fs = getStats(isExternal);
		long ret = 0;

		if (AxSDK.hasJellyBeanMR2()) {
			ret = (fs.getBlockCountLong() * fs.getBlockSizeLong());
		} else {
			ret = (long) fs.getBlockCount() * fs.getBlockSize();
		}

		return (int) (ret / MEGA_BYTE);
	}


	/**
	 * Write file to disc.
	 * 
	 * @param file
	 *            target file
	 * @param data
	 *            bytes to write
	 * @throws IOException
	 */
	public static void writeFile(File file, byte[] data) throws IOException {

		// Opening without append replaces any existing content of the file.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}


	/**
	 * Write file to disc.
	 * 
	 * @param file
	 *            target file
	 * @param data
	 *            text to write
	 * @throws IOException
	 */
	public static void writeFile(File file, String data) throws IOException {

		// The text is encoded with the platform default charset.
		writeFile(file, data.getBytes());
	}


	/**
	 * Deletes a file or directory recursively.
	 * 
	 * @param absoluteDirectory
	 *            path of the file or directory to delete
	 */
	public static void deleteRecursive(String absoluteDirectory) {

		File directory = new File(absoluteDirectory);
		// The success flag from the File overload is discarded.
		deleteRecursive(directory);
	}
}
