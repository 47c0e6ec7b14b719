package my.altetia.altetia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

    /**
     * True when the file's MD5 digest, as 32 hex digits, equals md5 (case ignored). An empty
     * checksum or an unreadable file gives false.
     */
    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || md5.isEmpty() || file == null) return false;
        String calculated = calculateMD5(file);
        return calculated != null && calculated.equalsIgnoreCase(md5);
    }

    private static String calculateMD5(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        } catch (Exception e) {
            return null;
        }
    }
}
