/*
 * Read-only pair of strings, file_md5 and file_name, exposed by getters.
 */
package my.altetia.altetia.model;

public class SlideImgModel {
    private String file_md5, file_name;

    public String getFile_md5() {
        return file_md5;
    }

    public String getFile_name() {
        return file_name;
    }
}
