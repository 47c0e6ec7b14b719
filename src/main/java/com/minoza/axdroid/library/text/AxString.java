/*
 * String utilities: capitalization, reading a stream into text, dropping characters by code range,
 * HTML parsing across API levels, random strings from fixed alphabets, and path or list handling.
 * The path helpers getFileName, getFilenameWithFolder and getTopFolder rest on splitBySymbol with
 * "/", which returns null for null or empty input, a one-element array when the separator is
 * absent, and otherwise the pieces from String.split.
 */
package com.minoza.axdroid.library.text;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class AxString  {

    private static final String SYMBOLS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String NUMBERS = "0123456789";
    /**
     * One generator shared by all the random-string methods.
     */
    private static final Random rand = new Random();

    /**
     * Null and empty input are returned unchanged; otherwise the rest is lower-cased, so "hELLO
     * wORLD" gives "Hello world".
     */
    public static String capitalizeFirstLetterOfTheString(String input) {
        if (!TextUtils.isEmpty(input)) {
            if (input.length() == 1) {
                input = input.toUpperCase();
            } else {
                input = input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
            }
        }
        return input;
    }


    /**
     * Lines are joined with a single LF and no trailing one, so CR LF or CR endings come out as
     * LF; bytes are decoded with the platform default charset. The stream is closed here, and
     * after an IOException the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        boolean firstLine = true;
        try {
            while ((line = reader.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    line = '\n' + line;
                }
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String filterStringForHighAscii(@NonNull String contentToFilter) {
        final StringBuilder filteredStringBuilder = new StringBuilder(contentToFilter.length());

        for (int i = 0; i < contentToFilter.length(); i++) {
            final char ch = contentToFilter.charAt(i);

            // Keeps everything up to '~' (0x7E), control characters included, and drops DEL and
            // all non-ASCII, so "café" gives "caf".
            if (ch <= '~') {
                filteredStringBuilder.append(ch);
            }
        }
        return filteredStringBuilder.toString();

    }

    public static String filterStringForLowAscii(@NonNull String contentToFilter) {
        final StringBuilder filteredStringBuilder = new StringBuilder(contentToFilter.length());

        for (int i = 0; i < contentToFilter.length(); i++) {
            final char ch = contentToFilter.charAt(i);

            // Drops only control characters below space, such as tab and newline; non-ASCII
            // characters are kept.
            if (ch >= 32) {
                filteredStringBuilder.append(ch);
            }
        }
        return filteredStringBuilder.toString();

    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24 and later; older releases only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static String generateRandomNumberWithLength(int length) {
        // Digits only, and the first may be '0', as in "042".
        return generateStringWithRandomSymbolsFromArray(length, NUMBERS);
    }

    public static String generateRowWith3RandomNumbers() {
        return generateRandomNumberWithLength(3);
    }

    public static String generateStringWithRandomSymbols(int length) {
        return generateStringWithRandomSymbolsFromArray(length, SYMBOLS);
    }

    /**
     * Each character is drawn uniformly and independently from the symbols; a length of zero or
     * below gives an empty string.
     */
    private static String generateStringWithRandomSymbolsFromArray(int length, String symbols) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < length; j++) {
            int index = rand.nextInt(symbols.length());
            sb.append(symbols.charAt(index));
        }
        return sb.toString();
    }

    public static String getFileName(String inputString) {
        String[] split = splitBySymbol(inputString, "/");
        if (split == null) {
            throw new InvalidParameterException("input parameter[" + inputString + "] is null or empty");
        }

        // String.split drops trailing empty pieces, so "a/b/" gives "b", "a/b/c.txt" gives
        // "c.txt", and a name with no slash is returned as is.
        if (split.length > 1) {
            inputString = split[split.length - 1];
        }

        return inputString;
    }

    public static String getFilenameWithFolder(String inputString) {
        String[] split = splitBySymbol(inputString, "/");
        if (split == null) {
            throw new InvalidParameterException("input parameter[" + inputString + "] is null or empty");
        }

        // Fewer than three pieces return the input unchanged; "a/b/c.txt" gives "b/c.txt".
        if (split.length > 2) {
            inputString = split[split.length - 2] + "/" + split[split.length - 1];
        }

        return inputString;
    }

    public static String getTopFolder(String dir) {
        String folder = null;
        String[] split = splitBySymbol(dir, "/");

        // Null for input with no slash and for null or empty input; "a/b/c.txt" gives "b".
        if (split != null && split.length > 1) {
            folder = split[split.length - 2];
        }
        return folder;
    }

    public static String joinStrings(Collection<String> strings, String joiningWord) {
        StringBuilder stringBuilder = new StringBuilder();
        // The separator goes only between items; an empty collection gives an empty string.
        for (Iterator<String> iterator = strings.iterator(); iterator.hasNext();) {
            stringBuilder.append(iterator.next());
            if (iterator.hasNext()) {
                stringBuilder.append(joiningWord);
            }
        }
        return stringBuilder.toString();
    }

    public static String[] splitByComma(String str) {
        return splitByComma(str, false);
    }

    public static String[] splitBySemicolon(String str) {
        return splitBySemicolon(str, false);
    }

    public static String[] splitBySymbol(String str, String symbol) {
        return splitBySymbol(str, symbol, false);
    }

    public static String[] splitByComma(String str, boolean trimWhiteSpace) {
        return splitBySymbol(str, ",", trimWhiteSpace);
    }

    public static String[] splitBySemicolon(String str, boolean trimWhiteSpace) {
        return splitBySymbol(str, ";", trimWhiteSpace);
    }

    /**
     * The symbol is a regular expression for String.split, which matches ",", ";" and "/"
     * literally but would treat characters such as "." or "|" specially; trailing empty pieces are
     * dropped, so "a,,b," gives ["a", "", "b"].
     */
    public static String[] splitBySymbol(String str, String symbol, boolean trimWhiteSpace) {
        if (str == null || str.length() <= 0) {
            return null;
        }

        boolean bContainsSymbol = str.contains(symbol);
        if (bContainsSymbol) {
            String[] strSplit = str.split(symbol);
            // Trimming runs on each piece after the split, so "a , b" gives ["a", "b"].
            if (trimWhiteSpace) {
                for (int i = 0; i < strSplit.length; i++) {
                    strSplit[i] = strSplit[i].trim();
                }
            }
            return strSplit;
        }
        return new String[] {str};
    }
}
