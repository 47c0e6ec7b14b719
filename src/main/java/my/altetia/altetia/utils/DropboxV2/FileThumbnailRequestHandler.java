/*
 * Picasso offers each request to canHandleRequest, and matching ones go to load. load starts a
 * 256x256 JPEG thumbnail download for the URI's path and gives Picasso its stream. The two static
 * builders make URIs of that shape from a FileMetadata or from a stored path.
 */
package my.altetia.altetia.utils.DropboxV2;

import android.net.Uri;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Okio;

/**
 * Lets Picasso load Dropbox thumbnails: a "dropbox://dropbox/<path>" URI is fetched through the
 * client's thumbnail call.
 */
public class FileThumbnailRequestHandler extends RequestHandler {

    private static final String SCHEME = "dropbox";
    private static final String HOST = "dropbox";

    private final DbxClientV2 dbxClient;

    public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
        this.dbxClient = dbxClient;
    }

    public static Uri buildPicassoUri(FileMetadata file) {
        return buildPicassoUriforDownload(file.getPathDisplay());
    }

    /**
     * Builds the URI from a stored Dropbox path, as the download queue keeps it.
     */
    public static Uri buildPicassoUriforDownload(String path) {
        // Uri.Builder encodes the path and getPath in load decodes it, so the Dropbox path,
        // leading slash included, comes back unchanged.
        return new Uri.Builder().scheme(SCHEME).authority(HOST).path(path).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Any other URI is left to Picasso's other handlers.
        return SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            DbxDownloader<FileMetadata> downloader = dbxClient.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W256H256)
                    .start();
            return new Result(Okio.source(downloader.getInputStream()), Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // load may only throw IOException, so the Dropbox error is wrapped and Picasso counts
            // it as a failed load.
            throw new IOException(e);
        }
    }
}
