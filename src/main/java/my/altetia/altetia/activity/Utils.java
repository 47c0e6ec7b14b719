/*
 * Copies everything from is to os in 1024-byte chunks until read returns -1, writing only the
 * count each read returned; neither stream is flushed or closed here.
 */
package my.altetia.altetia.activity;

import java.io.InputStream;
import java.io.OutputStream;

class Utils {

    static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            // Any failure becomes an unchecked RuntimeException.
            throw new RuntimeException(ex);
        }
    }
}
