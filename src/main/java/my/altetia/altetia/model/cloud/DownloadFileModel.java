/*
 * Tracks files in two public lists, downloaded and queued, both holding CustomDownloadFile
 * records. Each record describes one file: name, type, size as an int and as display text,
 * thumbnail, source, URL, and whether it has been downloaded. Both lists start null, and nothing
 * here creates them.
 */
package my.altetia.altetia.model.cloud;

import java.util.List;

public class DownloadFileModel {
    public List<CustomDownloadFile> downloadedList;
    public List<CustomDownloadFile> queueList;

    /**
     * Static nested class, so instances can be built without a DownloadFileModel; its fields are
     * public and also have getters and setters.
     */
    public static class CustomDownloadFile {
        public String fileName;
        public String fileType;
        /**
         * Stored as an int, so it cannot exceed Integer.MAX_VALUE; fileSizeToShow is separate text
         * and is not derived from it here.
         */
        public int fileSizeToDownload;
        public String fileSizeToShow;
        public String fileThumb;
        public String fileSource;
        public String fileUrl;
        public boolean isDownloaded;

        /**
         * Explicit no-argument constructor; every field starts at its default of null, 0 or false.
         */
        public CustomDownloadFile(){}

        public String getFileName() {
            return fileName;
        }

        public int getFileSizeToDownload() {
            return fileSizeToDownload;
        }

        public String getFileSizeToShow() {
            return fileSizeToShow;
        }

        public String getFileSource() {
            return fileSource;
        }

        public String getFileThumb() {
            return fileThumb;
        }

        public String getFileType() {
            return fileType;
        }

        public String getFileUrl() {
            return fileUrl;
        }


        public boolean getIsDownloaded() {
            return isDownloaded;
        }

        /**
         * Writes the same field as setIsDownloaded, so either setter marks the file the same way.
         */
        public void setDownloaded(boolean downloaded) {
            isDownloaded = downloaded;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSizeToDownload(int fileSizeToDownload) {
            this.fileSizeToDownload = fileSizeToDownload;
        }

        public void setFileSizeToShow(String fileSizeToShow) {
            this.fileSizeToShow = fileSizeToShow;
        }

        public void setFileSource(String fileSource) {
            this.fileSource = fileSource;
        }

        public void setFileThumb(String fileThumb) {
            this.fileThumb = fileThumb;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setIsDownloaded(boolean downloaded) {
            isDownloaded = downloaded;
        }
    }
}
