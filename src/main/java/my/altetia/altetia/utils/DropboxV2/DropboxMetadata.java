package my.altetia.altetia.utils.DropboxV2;

import android.content.Context;
import android.text.format.Formatter;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.net.URLConnection;
import java.util.Date;

/**
 * One Dropbox listing entry. A folder has no mime type (null), size 0 and no modified date; a
 * file's mime type is guessed from its name, and null when the name gives none.
 */
public class DropboxMetadata {

    private final Metadata metadata;
    private final DbxUserFilesRequests filesRequests;

    public DropboxMetadata(Metadata metadata, DbxUserFilesRequests filesRequests) {
        this.metadata = metadata;
        this.filesRequests = filesRequests;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    public String getPathLower() {
        return metadata.getPathLower();
    }

    public boolean isDir() {
        return metadata instanceof FolderMetadata;
    }

    public Long getSize() {
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getSize() : 0L;
    }

    public String getSizeFormatted(Context context) {
        return Formatter.formatFileSize(context, getSize());
    }

    public String getMimeType() {
        return isDir() ? null : URLConnection.getFileNameMap().getContentTypeFor(getName());
    }

    public Date getClientModified() {
        return metadata instanceof FileMetadata ? ((FileMetadata) metadata).getClientModified() : null;
    }

    /**
     * A short-lived direct link to the file's content, asked from Dropbox (network; call off the
     * main thread).
     */
    public String getUrl() throws DbxException {
        return filesRequests.getTemporaryLink(metadata.getPathLower()).getLink();
    }
}
