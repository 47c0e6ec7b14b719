/*
 * Runs one Google Drive or Dropbox download per intent on the IntentService worker thread and
 * reports its state through the ResultReceiver passed in the intent. onHandleIntent decodes the
 * JSON file model and picks the client held by Core's data holder. prepareDownload then opens the
 * source, writes to "<cloud>_<name>.download" under external storage and starts a speed ticker,
 * and downloadData copies chunks until the end of the stream, a cancel or a pause. Pause, resume
 * and cancel are flags in the data holder that the copy loop polls. Percentage and speed go back
 * through the data holder, while the receiver gets only the status codes.
 */
package my.altetia.altetia.utils.cloud;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.cloud.DownloadFileModel;

public class DownloadService extends IntentService {
       /**
        * Result codes sent to the receiver; RUNNING goes out with an empty bundle before work
        * starts, and the others carry the shared bundle.
        */
       public static final int STATUS_RUNNING = 0;
       public static final int STATUS_FINISHED = 1;
       public static final int STATUS_ERROR = 2;
       public static final int STATUS_CANCELLED = 3;
       final byte[] buffer = new byte[1024];
       InputStream iStream;
       OutputStream oStream;
       File file;
       Drive mService;
       DbxClientV2 client;
       ResultReceiver receiver;
       String cloud, fileName;
       DownloadFileModel.CustomDownloadFile downloadFile;
       int left;
       /**
        * Written by the worker thread and read by the speed ticker on the main looper, hence
        * volatile.
        */
       volatile long total;
       int size;
       int read;
       volatile long previousTotal;
       String tempName;
       Handler handlerUpdateSpeed;
       Runnable runnable;
       String downloadPath;
       Bundle bundle;

       /** Calls the super IntentService(String) constructor with a name for the worker thread.
       */
       public DownloadService() {
              super(DownloadService.class.getName());
       }

       /**
        * Null-safe close that swallows IOException, used on the error path, where either stream
        * may never have been opened.
        */
       private static void closeQuietly(Closeable c) {
              if (c != null) {
                     try {
                            c.close();
                     } catch (IOException ignored) {
                     }
              }
       }

       /**
        * Same canonical-path containment check as in Download: rejects any name that resolves
        * outside folder, such as one containing "../".
        */
       private static File fileInFolder(File folder, String name) throws IOException {
              File target = new File(folder, name);
              String base = folder.getCanonicalPath() + File.separator;
              if (!target.getCanonicalPath().startsWith(base)) {
                     throw new IOException("Invalid file name: " + name);
              }
              return target;
       }

       /**
        * Opens the source for the model's fileUrl, used as a Drive request URL or as a Dropbox
        * path. It then creates the partial file, starts the ticker and runs the whole copy through
        * downloadData, so every exception from either method reaches onHandleIntent.
        */
       private void prepareDownload() throws DbxException, IOException  {
              if (cloud.equals("google_drive")) {
                     HttpResponse response = mService.getRequestFactory().buildGetRequest(new GenericUrl(downloadFile.getFileUrl())).execute();
                     iStream = response.getContent();
              } else if (cloud.equals("dropbox")) {
                     iStream = client.files().download(downloadFile.getFileUrl()).getInputStream();
              }
              fileName = downloadFile.getFileName();
              // Divisor for the percentage; a size of zero makes that division throw, which
              // onHandleIntent reports as STATUS_ERROR.
              size = downloadFile.getFileSizeToDownload();
              // get download path
              downloadPath = Environment.getExternalStorageDirectory().getPath() + "/altetia";
              File folder = new File(downloadPath);
              if (!folder.exists()) {
                     folder.mkdirs();
              }
              tempName = cloud + "_" + fileName + ".download";
              // The ".download" suffix marks the file as partial until downloadData renames it on
              // success.
              file = fileInFolder(folder, cloud + "_" + fileName + ".download");
              oStream = new FileOutputStream(file);
              // Counters restart at zero for each download handled by this service instance.
              total = 0;
              previousTotal = 0;
              runnable = new Runnable() {
                     @Override
                     public void run() {
                            // Every 1000 ms shows the bytes since the last tick divided by 1000,
                            // e.g. 300000 bytes gives " - 300 KB/s)".
                            Core.getInstance().getDataHolder().setSpeed(" - " + ((total - previousTotal) / 1000) + " KB/s)");
                            previousTotal = total;
                            handlerUpdateSpeed.postDelayed(this, 1000);
                     }
              };
              handlerUpdateSpeed.post(runnable);
              downloadData();
       }

       private void downloadData() throws IOException {
              // Runs only while the data holder says resumed; a cancel is checked before each
              // read, so the partial file is deleted without reading further.
              while (Core.getInstance().getDataHolder().isDownloadResumed()) {
                     if (Core.getInstance().getDataHolder().isDownloadCancelled()) {
                            receiver.send(STATUS_CANCELLED, bundle);
                            file.delete();
                            break;
                     }
                     read = iStream.read(buffer);
                     if (read == -1) {
                            // FINISHED is sent before the rename, which then drops the ".download"
                            // suffix, e.g. "dropbox_a.pdf.download" becomes "dropbox_a.pdf".
                            receiver.send(STATUS_FINISHED,  bundle);
                            File finalFile = fileInFolder(new File(downloadPath), cloud + "_" + fileName);
                            file.renameTo(finalFile);
                            break;
                     }
                     left -= read;
                     total += read;
                     oStream.write(buffer, 0, read);
                     // Percentage in long arithmetic, e.g. total 256000 of size 1024000 gives
                     // "(25%".
                     Core.getInstance().getDataHolder().setPercentage("(" + (int) ((total * 100) / size)+ "%");
              }
              oStream.flush();
              // Finish and an in-loop cancel leave the resumed flag true and take the else branch.
              // A pause polls the two flags with no delay while the streams stay open, re-entering
              // downloadData on resume to read on from the same position.
              if (!Core.getInstance().getDataHolder().isDownloadResumed()) {
                     // wait while paused until resumed or cancelled
                     do {
                            if (Core.getInstance().getDataHolder().isDownloadResumed()) {
                                   downloadData();
                                   return;
                            }
                     } while (!Core.getInstance().getDataHolder().isDownloadCancelled());
                     {
                            // Runs once the wait ends by a cancel: closes both streams, stops the
                            // ticker, reports CANCELLED and deletes the partial file.
                            oStream.flush();
                            iStream.close();
                            oStream.close();
                            handlerUpdateSpeed.removeCallbacks(runnable);
                            receiver.send(STATUS_CANCELLED, bundle);
                            file.delete();
                     }
              } else {
                     // Finish or in-loop cancel: the status was already sent inside the loop, so
                     // only cleanup remains.
                     iStream.close();
                     oStream.close();
                     handlerUpdateSpeed.removeCallbacks(runnable);
              }
       }

       /**
       * The IntentService calls this method from the default worker thread with
       * the intent that started the service. When this method returns, IntentService
       * stops the service, as appropriate.
       */
       @Override
       protected void onHandleIntent(Intent intent) {
              // The ticker runs on the main thread, apart from this worker thread, which stays
              // busy in the copy loop.
              handlerUpdateSpeed = new Handler(Looper.getMainLooper());
              // get receiver
              receiver = intent.getParcelableExtra("receiver");
              // get cloud
              cloud = intent.getStringExtra("cloud");
              // get custom file model
              String fileString = intent.getStringExtra("file");
              // convert file model from string to object
              downloadFile = new GsonBuilder().create().fromJson(fileString, DownloadFileModel.CustomDownloadFile.class);
              // The model's own source field overrides the "cloud" extra whenever it names one of
              // the two supported sources.
              if (downloadFile.getFileSource().equals("google_drive")) {
                     cloud = "google_drive";
              } else if (downloadFile.getFileSource().equals("dropbox")) {
                     cloud = "dropbox";
              }
              if (cloud.equals("google_drive")) {
                     mService =  Core.getInstance().getDataHolder().getGoogleDriveService();
              } else if (cloud.equals("dropbox")) {
                     client = Core.getInstance().getDataHolder().getDropboxClient();
              }
              // One bundle is shared by the finished, cancelled and error sends; only the error
              // path puts text in it.
              bundle = new Bundle();
              receiver.send(STATUS_RUNNING, Bundle.EMPTY);
              try {
                     // prepare download
                     prepareDownload();
              } catch (Exception e) {
                     e.printStackTrace();
                     // The ticker may already be running when the copy fails, so it is stopped
                     // before the streams are closed.
                     handlerUpdateSpeed.removeCallbacks(runnable);
                     closeQuietly(iStream);
                     closeQuietly(oStream);
                     // insert msg error to bundle
                     bundle.putString(Intent.EXTRA_TEXT, e.toString());
                     // send receiver status_error and error msg
                     receiver.send(STATUS_ERROR, bundle);
              }
              this.stopSelf();
       }
}
