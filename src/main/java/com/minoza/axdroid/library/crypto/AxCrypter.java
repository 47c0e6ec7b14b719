/*
 * Builds RSA public and private keys from Base64 modulus and exponent strings, encrypts text with
 * an RSA public key, and computes a salted, two-round SHA-256 hex hash. Both key builders decode
 * each Base64 string, pass the bytes through bytesToHexString and back through
 * hexStringToByteArray, and read them as a positive BigInteger before handing a key spec to the
 * RSA KeyFactory. The key builders log the exceptions they catch and return null, and
 * generateSHA256 does the same. encryptData instead lets every exception reach the caller.
 */
package com.minoza.axdroid.library.crypto;

import android.util.Base64;

import com.minoza.axdroid.library.logger.AxLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AxCrypter {

    private static final String TAG = "AxCrypter";

    /**
     * Encodes each byte as two lower-case hex digits. For example, 0x0A gives "a", which is padded
     * to "0a", and -1 is masked to 255 and gives "ff". An empty array gives "".
     */
    private static String bytesToHexString(final byte[] bytes) {
        final StringBuilder hexString = new StringBuilder();
        for (final byte aByte : bytes) {
            // The 0xFF mask stops negative bytes from sign-extending into eight hex digits.
            final String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Encrypts the string's platform-default bytes with RSA and PKCS#1 v1.5 padding and returns
     * the ciphertext as unwrapped Base64. PKCS#1 v1.5 padding caps the input at the modulus length
     * minus 11 bytes, which is 245 bytes for a 2048-bit key. Longer input makes doFinal throw.
     */
    public static String encryptData(RSAPublicKey publicKey, final String dataString) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher_enc = null;
        cipher_enc = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher_enc.init(Cipher.ENCRYPT_MODE, publicKey);
        final byte[] encryptedData = cipher_enc.doFinal(dataString.getBytes());
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }

    /**
     * Returns null on a missing algorithm, an invalid key spec or an unsupported encoding.
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
     * here and reaches the caller.
     */
    public static RSAPrivateKey generatePrivateKey(final String modulusKey, final String exponentKey) {
        try {
            final KeyFactory factory = KeyFactory.getInstance("RSA");
            byte[] modBytes = Base64.decode(modulusKey.getBytes("utf-8"), Base64.NO_WRAP);
            // Signum 1 reads the bytes as unsigned, so a leading byte such as 0x80 gives 128 and
            // not a negative modulus. The hex round trip returns the same bytes it was given.
            BigInteger modulus = new BigInteger(1, AxCrypter.hexStringToByteArray(AxCrypter.bytesToHexString(modBytes)));
            byte[] expoBytes = Base64.decode(exponentKey.getBytes("utf-8"), Base64.NO_WRAP);
            BigInteger exponent = new BigInteger(1, AxCrypter.hexStringToByteArray(AxCrypter.bytesToHexString(expoBytes)));
            return (RSAPrivateKey) factory.generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
        } catch (final NoSuchAlgorithmException e) {
            AxLog.w(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            e.printStackTrace();
        } catch (final InvalidKeySpecException e) {
            AxLog.w(TAG, "InvalidKeySpecException: " + e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            AxLog.w(TAG, "UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the modulus and exponent in the same way as generatePrivateKey and builds an
     * RSAPublicKeySpec instead. The exception handling is also the same.
     */
    public static RSAPublicKey generatePublicKey(final String modulusKey,
                                                 final String exponentKey) {
        try {
            final KeyFactory factory = KeyFactory.getInstance("RSA");
            byte[] modBytes = Base64.decode(modulusKey.getBytes("utf-8"), Base64.NO_WRAP);
            BigInteger modulus = new BigInteger(1, AxCrypter.hexStringToByteArray(AxCrypter.bytesToHexString(modBytes)));
            byte[] expoBytes = Base64.decode(exponentKey.getBytes("utf-8"), Base64.NO_WRAP);
            BigInteger exponent = new BigInteger(1, AxCrypter.hexStringToByteArray(AxCrypter.bytesToHexString(expoBytes)));
            return (RSAPublicKey) factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (final NoSuchAlgorithmException e) {
            AxLog.w(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            e.printStackTrace();
        } catch (final InvalidKeySpecException e) {
            AxLog.w(TAG, "InvalidKeySpecException: " + e.getMessage());
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            AxLog.w(TAG, "UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes SHA-256(lowercase(hex(SHA-256(message))) + lowercase(salt)) and returns it as 64
     * lower-case hex characters. Both rounds hash platform-default bytes. A null message or salt
     * throws NullPointerException, which is caught, and the method returns null.
     */
    public static String generateSHA256(final String message, final String salt) {
        String hashString = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes());
            hashString = bytesToHexString(digest.digest());

            digest = MessageDigest.getInstance("SHA-256");

            digest.update((hashString.toLowerCase(Locale.US) + salt.toLowerCase(Locale.US)).getBytes());

            hashString = bytesToHexString(digest.digest());

            hashString = hashString.toLowerCase(Locale.US);
        } catch (final NoSuchAlgorithmException e) {
            AxLog.w(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            e.printStackTrace();
            hashString = null;
        } catch (final NullPointerException e) {
            AxLog.w(TAG, "NullPointerException: " + e.getMessage());
            e.printStackTrace();
            hashString = null;
        }

        return hashString;
    }

    /**
     * Turns each pair of hex digits into one byte. For example, "a5" gives (10 << 4) + 5 = 0xA5.
     * The method reads charAt(i + 1), so an odd-length string throws. Its only callers pass
     * bytesToHexString output, which always has even length.
     */
    private static byte[] hexStringToByteArray(final String s) {
        final int len = s.length();
        final byte[] data = new byte[len / 2];
        int i = 0;
        int m = 0;
        while (i < s.length()) {
            data[m] = (byte) (Character.digit(s.charAt(i), 16) << 4);
            data[m] += (byte) Character.digit(s.charAt(i + 1), 16);
            i += 2;
            m++;
        }
        return data;
    }
}
