/*
 * Formats a byte count with the largest unit it strictly exceeds: 1572864 gives "1.5 MB", while
 * exactly 1048576 gives "1024 KB".
 */
package my.altetia.altetia.utils.cloud;

import java.text.DecimalFormat;

public class DriveSizeConverter {
       public static String convert(Long size) {
              String convertedSize;
              final long one_GB = 1073741824L;
              final long one_MB = 1048576;
              if (size > one_GB) {
                     String tmp = new DecimalFormat("#.##").format(size / (double) one_GB);
                     convertedSize = tmp + " GB";
              } else if (size > one_MB) {
                     String tmp = new DecimalFormat("#.#").format(size / (double) one_MB);
                     convertedSize = tmp + " MB";
              } else {
                     // Integer division, so sizes under 1024 bytes show "0 KB".
                     convertedSize = size / 1024 + " KB";
              }
              return convertedSize;
       }
}
