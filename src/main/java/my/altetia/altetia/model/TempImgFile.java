/*
 * Immutable pair of a File and a path string; nothing here checks that both name the same file.
 */
package my.altetia.altetia.model;

import java.io.File;

public class TempImgFile {
    private File tempFile;
    private String path;

    public TempImgFile(File tempFile, String path){
        this.tempFile=tempFile;
        this.path=path;
    }

    public String getPath() {
        return path;
    }

    public File getTempFile() {
        return tempFile;
    }
}
