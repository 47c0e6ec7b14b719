/*
 * Each constructor stores the activity, a cloud tag, and the client and file for that one cloud;
 * the other two pairs stay null. downloadDialog inflates the download layout, fills in the name
 * and size, and collects the progress, speed, thumbnail and pause views. It passes those views,
 * with the dialog, to a Download built from the tagged pair. The dialog is shown first and prepare
 * is called after it. The dialog is a local variable, so from then on Download is its only holder.
 */
package my.altetia.altetia.utils.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.google.api.services.drive.Drive;

import org.apache.commons.net.ftp.FTPClient;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.DropboxV2.DropboxMetadata;

/**
 * The download dialog of the cloud grids: shows the file with its progress and speed, and runs a
 * Download of it from the cloud it was built for.
 */
public class Dialogs {
       private final Activity activity;
       /**
        * Chooses the Download constructor call below; "google_drive" reaches the default branch.
        */
       private final String cloud;
       private FTPClient ftpClient;
       private CustomFTPFile ftpFile;
       private DbxClientV2 dbxClient;
       private DropboxMetadata dbxEntry;
       private Drive drive;
       private com.google.api.services.drive.model.File driveFile;

       public Dialogs(Activity activity, FTPClient ftpClient, CustomFTPFile ftpFile) {
              this.activity = activity;
              this.cloud = "ftp";
              this.ftpClient = ftpClient;
              this.ftpFile = ftpFile;
       }

       public Dialogs(Activity activity, DbxClientV2 dbxClient, DropboxMetadata dbxEntry) {
              this.activity = activity;
              this.cloud = "dropbox";
              this.dbxClient = dbxClient;
              this.dbxEntry = dbxEntry;
       }

       public Dialogs(Activity activity, Drive drive, com.google.api.services.drive.model.File driveFile) {
              this.activity = activity;
              this.cloud = "google_drive";
              this.drive = drive;
              this.driveFile = driveFile;
       }

       /**
        * Opens the dialog and starts the download; Download closes the dialog when done.
        */
       public void downloadDialog(String fileName, String fileSize) {
              Dialog dialog = new Dialog(activity);
              // A window feature must be requested before setContentView, so these two calls
              // cannot swap order.
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              dialog.setContentView(R.layout.layout_download);
              ((TextView) dialog.findViewById(R.id.layout_download_file_name)).setText(fileName);
              ((TextView) dialog.findViewById(R.id.layout_download_file_size)).setText(fileSize);
              TextView percentage = dialog.findViewById(R.id.layout_download_percentage);
              TextView speed = dialog.findViewById(R.id.layout_download_speed);
              ImageView thumbnail = dialog.findViewById(R.id.layout_download_thumbnail);
              ImageView pause = dialog.findViewById(R.id.layout_download_pause);
              // The switch passes only the client and file pair that matches the tag, since the
              // other fields are null in this instance.
              Download download;
              switch (cloud) {
                     case "ftp":
                            download = new Download(activity, cloud, ftpClient, ftpFile, dialog, percentage, speed, thumbnail, pause);
                            break;
                     case "dropbox":
                            download = new Download(activity, cloud, dbxClient, dbxEntry, dialog, percentage, speed, thumbnail, pause);
                            break;
                     default:
                            download = new Download(activity, cloud, drive, driveFile, dialog, percentage, speed, thumbnail, pause);
                            break;
              }
              dialog.show();
              download.prepare();
       }
}
