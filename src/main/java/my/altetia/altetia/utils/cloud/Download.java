/*
 * Downloads one file from Google Drive, FTP or Dropbox into a folder on external storage, while a
 * dialog shows the percentage and the speed. A constructor picks the source and wires the pause
 * button. prepare() then runs PrepareTask, which opens the source stream and the output file and
 * starts a once-per-second speed ticker. On success, PrepareTask starts DownloadTask to copy the
 * bytes. Both tasks and the button share the streams, the byte counters, the last read result and
 * the isResume flag, so pausing ends a DownloadTask and resuming starts a new one that reads on
 * from the same open stream.
 */
package my.altetia.altetia.utils.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.DropboxV2.DropboxMetadata;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Download {
       /**
        * Reused by every read, so each chunk is at most 1024 bytes; progress updates and the pause
        * check happen once per chunk.
        */
       final byte[] buffer = new byte[1024];
       String cloud;
       OutputStream oStream;
       InputStream iStream;
       TextView txtProcess, speedDownload;
       CustomFTPFile customFTPFile;
       Drive mService;
       File file;
       Activity activity;
       FTPClient mFtpClient;
       /**
        * Counts down from fileSize as bytes arrive; only PrepareTask and DownloadTask write it.
        */
       int left;
       int fileSize;
       /**
        * Bytes written so far; DownloadTask's worker thread adds to it and the speed ticker on the
        * main looper reads it.
        */
       long total;
       /**
        * Expected byte count set by the constructor, used as the divisor for the percentage.
        */
       int size;
       /**
        * Last result of iStream.read; -1 marks a finished or failed download and makes any later
        * DownloadTask return at once.
        */
       int read;
       /**
        * Value of total at the last speed tick, so each tick shows only the bytes of the past
        * second.
        */
       long previousTotal;
       Dialog dialog;
       ImageView refresh, pause;
       DbxClientV2 client;
       com.google.api.services.drive.model.File tmp;
       DropboxMetadata entry;
       android.os.Handler handler;
       /**
        * Written by the pause button on the UI thread and read inside the copy loop on the
        * AsyncTask worker thread, hence volatile; false stops the loop after its current chunk.
        */
       volatile boolean isResume;
       Runnable runnable;

       /**
        * Entry point after construction: the streams are opened off the UI thread, and PrepareTask
        * starts the copy itself when opening succeeds.
        */
       void prepare() {
              new PrepareTask().execute();
       }

       /**
        * Resolves name inside folder and rejects any name whose canonical path escapes it. With
        * folder /sdcard/GetIT!, "a.txt" gives /sdcard/GetIT!/a.txt and passes, while "../a.txt"
        * resolves to /sdcard/a.txt and throws. The trailing separator on base stops a sibling such
        * as /sdcard/GetIT!2 from matching the prefix.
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
        * FTP source: the client must already be connected and in the directory holding
        * customFTPFile, because PrepareTask retrieves the file by its bare name.
        */
       public Download(final Activity activity, String cloud, FTPClient mFtpClient, CustomFTPFile customFTPFile, Dialog dialog, TextView txtProcess, TextView speedDownload, ImageView refresh, ImageView pause) {
              this.activity = activity;
              this.cloud = cloud;
              this.mFtpClient = mFtpClient;
              this.customFTPFile = customFTPFile;
              this.dialog = dialog;
              this.txtProcess = txtProcess;
              this.speedDownload = speedDownload;
              this.refresh = refresh;
              this.pause = pause;
              // Narrowed to int; DownloadTask divides by this for the percentage, while
              // PrepareTask keeps its own copy in fileSize.
              size = (int) customFTPFile.getSize();
              total = 0;
              // Main-looper handler, so the speed ticker posted from PrepareTask's background
              // thread updates the TextView on the UI thread.
              handler = new Handler(Looper.getMainLooper());
              previousTotal = 0;
              isResume = true;
              // Pausing only flips isResume, which the running copy loop notices after its current
              // chunk. Resuming starts a new DownloadTask that continues from the same open stream
              // and output file.
              pause.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            if (isResume) {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download paused", Snackbar.LENGTH_LONG).show();
                                   isResume = false;
                            } else {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download resumed", Snackbar.LENGTH_LONG).show();
                                   isResume = true;
                                   new DownloadTask().execute();
                            }
                     }
              });
       }

       /**
        * Dropbox source: same setup as the FTP constructor, with the size taken from the metadata
        * entry.
        */
       public Download(final Activity activity, String cloud, DbxClientV2 client, DropboxMetadata entry, Dialog dialog, TextView txtProcess, TextView speedDownload, ImageView refresh, ImageView pause) {
              this.activity = activity;
              this.cloud = cloud;
              this.client = client;
              this.entry = entry;
              this.dialog = dialog;
              this.txtProcess = txtProcess;
              this.speedDownload = speedDownload;
              this.refresh = refresh;
              this.pause = pause;
              size = (int) entry.getSize().longValue();
              total = 0;
              handler = new Handler(Looper.getMainLooper());
              previousTotal = 0;
              isResume = true;
              pause.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            if (isResume) {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download paused", Snackbar.LENGTH_LONG).show();
                                   isResume = false;
                            } else {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download resumed", Snackbar.LENGTH_LONG).show();
                                   isResume = true;
                                   new DownloadTask().execute();
                            }
                     }
              });
       }

       /**
        * Google Drive source: same setup, with the size taken from the Drive file model.
        */
       public Download(final Activity activity, String cloud, Drive mService, com.google.api.services.drive.model.File tmp, Dialog dialog, TextView txtProcess, TextView speedDownload, ImageView refresh, ImageView pause) {
              this.activity = activity;
              this.cloud = cloud;
              this.mService = mService;
              this.tmp = tmp;
              this.dialog = dialog;
              this.txtProcess = txtProcess;
              this.speedDownload = speedDownload;
              this.refresh = refresh;
              this.pause = pause;
              size = tmp.getSize().intValue();
              total = 0;
              handler = new Handler(Looper.getMainLooper());
              previousTotal = 0;
              isResume = true;
              pause.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            if (isResume) {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download paused", Snackbar.LENGTH_LONG).show();
                                   isResume = false;
                            } else {
                                   Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download resumed", Snackbar.LENGTH_LONG).show();
                                   isResume = true;
                                   new DownloadTask().execute();
                            }
                     }
              });
       }

       /**
        * Opens the source and the destination off the UI thread. An exception is logged and a
        * source opened before it is closed; onPostExecute then decides the outcome from which
        * streams are set.
        */
       class PrepareTask extends AsyncTask<Void, Void, Void> {
              @Override
              protected Void doInBackground(Void... params) {
                     try {
                            // get download path
                            String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/GetIT!";
                            File folder = new File(downloadPath);
                            if (!folder.exists()) {
                                   folder.mkdirs();
                            }
                            String fileName = null;
                            // Each branch sets the stream, the name and the size; an unknown cloud
                            // value opens no source, so onPostExecute reports failure.
                            switch (cloud) {
                                   case "google_drive":
                                          // Adding alt=media makes Drive v3 return the file's
                                          // bytes rather than its metadata; the request goes
                                          // through the service's authorized request factory.
                                          HttpResponse resp = mService.getRequestFactory().buildGetRequest(new GenericUrl("https://www.googleapis.com/drive/v3/files/" + tmp.getId() + "?alt=media")).execute();
                                          iStream = resp.getContent();
                                          fileName = tmp.getName();
                                          fileSize = tmp.getSize().intValue();
                                          break;
                                   case "ftp":
                                          // Binary mode keeps the bytes unchanged.
                                          // retrieveFileStream leaves the transfer open until
                                          // completePendingCommand is called, which DownloadTask
                                          // or closeSource does.
                                          mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                                          iStream = mFtpClient.retrieveFileStream(customFTPFile.getName());
                                          fileName = customFTPFile.getName();
                                          fileSize = (int) customFTPFile.getSize();
                                          break;
                                   case "dropbox":
                                          iStream = client.files().download(entry.getPathLower()).getInputStream();
                                          fileName = entry.getName();
                                          fileSize = (int) entry.getSize().longValue();
                                          break;
                                   default:
                                          break;
                            }
                            // Prefixing the source keeps same-named files from different clouds
                            // apart, e.g. "dropbox_report.pdf"; a name that climbs out of the
                            // folder throws here.
                            file = fileInFolder(folder, cloud + "_" + fileName);
                            oStream = new FileOutputStream(file);
                            left = fileSize;
                            // Runs on the main looper every 1000 ms. Bytes since the last tick
                            // divided by 1000 give KB/s, e.g. 250000 bytes shows " - 250 KB/s)".
                            // DownloadTask removes it when the download completes or fails.
                            runnable = new Runnable() {
                                   @Override
                                   public void run() {
                                          speedDownload.setText(" - " + ((total - previousTotal) / 1000) + " KB/s)");
                                          previousTotal = total;
                                          handler.postDelayed(this, 1000);
                                   }
                            };
                            // The ticker reposts itself until removeCallbacks is called. That
                            // happens on failure and on completion but not on pause, so a paused
                            // download keeps ticking and shows 0 KB/s.
                            handler.post(runnable);
                     } catch (Exception e) {
                            e.printStackTrace();
                            // A source opened before the output file failed is closed here, so
                            // the FTP connection is left free for the next command.
                            if (iStream != null) {
                                   closeSource();
                            }
                     }
                     return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                     super.onPostExecute(aVoid);
                     // Runs on the UI thread after doInBackground; reading starts only if both
                     // streams were opened.
                     if (iStream == null || oStream == null) {
                            // A ticker is already running when the output file opened but no
                            // source did, so it is stopped here.
                            handler.removeCallbacks(runnable);
                            if (oStream != null) {
                                   try {
                                          oStream.close();
                                   } catch (IOException ignored) {
                                   }
                            }
                            Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), "download failed", Snackbar.LENGTH_LONG).show();
                            dialog.dismiss();
                            return;
                     }
                     // Started from the UI thread, as AsyncTask.execute requires.
                     new DownloadTask().execute();
              }
       }

       /**
        * Closes the source after a failure and, for FTP, completes its transfer, so the FTP
        * connection is free for the next command.
        */
       private void closeSource() {
              try {
                     iStream.close();
                     if ("ftp".equals(cloud)) {
                            mFtpClient.completePendingCommand();
                     }
              } catch (Exception ignored) {
              }
       }

       /**
        * Copies chunks until the end of the stream, a pause or an error; each resume runs a fresh
        * instance over the same shared streams and counters.
        */
       class DownloadTask extends AsyncTask<Void, Integer, Void> {
              @Override
              protected void onPreExecute() {
                     super.onPreExecute();
                     activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                   // Restores the pause icon, since a resumed task follows a pause
                                   // that swapped in the play icon.
                                   pause.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause_button));
                            }
                     });
              }

              @Override
              protected Void doInBackground(Void... params) {
                     // A previous run reached the end of the stream or failed and closed the
                     // streams, so a resume click has nothing to read.
                     if (read == -1) {
                            return null;
                     }
                     try {
                            while (true) {
                                   // Blocks until data arrives, so a pause click takes effect only
                                   // after this read returns.
                                   read = iStream.read(buffer);
                                   if (read == -1) {
                                          break;
                                   }
                                   left -= read;
                                   total += read;
                                   oStream.write(buffer, 0, read);
                                   // Computed in long before narrowing, e.g. total 512000 of size
                                   // 1024000 gives 50. A size of zero throws ArithmeticException
                                   // here, which the catch below handles as a failed download.
                                   publishProgress((int) ((total * 100) / size));
                                   // Checked after the chunk is written, so no bytes are lost
                                   // between a pause and the next resume.
                                   if (!isResume) {
                                          activity.runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                        pause.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_media_play));
                                                 }
                                          });
                                          // Leaves read positive, so the completion block below is
                                          // skipped and the streams stay open for the next
                                          // DownloadTask.
                                          break;
                                   }
                            }
                            // Pushes buffered bytes to the file on both completion and pause.
                            oStream.flush();
                            if (read == -1) {
                                   switch (cloud) {
                                          case "ftp":
                                                 // After retrieveFileStream, Commons Net needs this
                                                 // call to read the server's transfer reply before
                                                 // the client can send another command.
                                                 mFtpClient.completePendingCommand();
                                                 break;
                                          default:
                                                 break;
                                   }
                                   iStream.close();
                                   oStream.close();
                                   handler.removeCallbacks(runnable);
                                   activity.runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                 pause.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.ic_dialog_info));
                                                 txtProcess.setVisibility(View.GONE);
                                                 speedDownload.setText("Download Completed");
                                                 pause.setOnClickListener(null);
                                                 // Keeps the completed message visible for 2000 ms
                                                 // before closing the dialog; onTick does nothing.
                                                 new CountDownTimer(2000, 1000) {
                                                        @Override
                                                        public void onTick(long millisUntilFinished) {
                                                        }
                                                        @Override
                                                        public void onFinish() {
                                                               dialog.dismiss();
                                                        }
                                                 }.start();
                                          }
                                   });
                            }
                     } catch (Exception e) {
                            e.printStackTrace();
                            handler.removeCallbacks(runnable);
                            // Marks the download as over, so a later resume click returns at once
                            // instead of reading closed streams.
                            read = -1;
                            try {
                                   oStream.close();
                            } catch (Exception ignored) {
                            }
                            closeSource();
                     }
                     return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                     super.onPostExecute(aVoid);
              }

              @Override
              protected void onProgressUpdate(Integer... values) {
                     super.onProgressUpdate(values);
                     // Shows e.g. "(50%"; the closing parenthesis comes from the speed text, as in
                     // " - 250 KB/s)".
                     txtProcess.setText("(" + values[0] + "%" + "");
              }
       }

}
