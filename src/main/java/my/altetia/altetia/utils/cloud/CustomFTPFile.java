package my.altetia.altetia.utils.cloud;

import org.apache.commons.net.ftp.FTPFile;

/**
 * An FTP listing entry with the mime type guessed from its name: the text "null" for a folder and
 * "file" for an untyped file. The link holds the entry's absolute path on the server.
 */
public class CustomFTPFile extends FTPFile {
       private String mimeType;

       public String getMimeType() {
              return mimeType;
       }

       public void setMimeType(String mimeType) {
              this.mimeType = mimeType;
       }
}
