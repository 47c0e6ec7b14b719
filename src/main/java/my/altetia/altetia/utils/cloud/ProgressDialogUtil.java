/*
 * Static helpers that build or toggle ProgressDialog instances for loading, download progress and
 * video buffering. Each factory keeps the dialog it creates in the one static field, replacing the
 * previous reference, and returns it. setupProgressDialog alone leaves showing the dialog to the
 * caller.
 */
package my.altetia.altetia.utils.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import my.altetia.altetia.R;

public class ProgressDialogUtil {
       /**
        * Holds only the most recently created dialog; showProgressBar never touches it.
        */
       static ProgressDialog progressDialog;

       public static ProgressDialog setupLoadingDialog(Context context, String message, boolean isCancelled) {
              progressDialog = new ProgressDialog(context);
              progressDialog.setIndeterminate(true);
              progressDialog.setCancelable(isCancelled);
              progressDialog.setMessage(message);
              ProgressBar progressBar = new ProgressBar(context);
              // mutate gives this drawable its own state, so the color filter does not tint other
              // progress bars that share the same drawable.
              Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
              drawable.setColorFilter(ContextCompat.getColor(context, R.color.progressbar_color), PorterDuff.Mode.SRC_IN);
              progressDialog.setIndeterminateDrawable(drawable);
              progressDialog.show();
              return progressDialog;
       }

       public static ProgressDialog setupProgressDialog(Context context, int fileSizeToDownload) {
              progressDialog = new ProgressDialog(context);
              progressDialog.setIndeterminate(false);
              progressDialog.setCancelable(false);
              progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
              // The bar's range is the file size, e.g. setProgress(512) with a max of 1024 shows
              // half.
              progressDialog.setMax(fileSizeToDownload);
              progressDialog.setProgress(0);
              progressDialog.setMessage("");
              return progressDialog;
       }

       public static void showProgressBar(ProgressDialog pDialog, boolean isShow) {
              if (isShow) {
                     pDialog.setIndeterminate(true);
                     pDialog.setCancelable(false);
                     // The custom layout is set after show, because the dialog installs its own
                     // content when first shown and would replace a layout set earlier.
                     pDialog.show();
                     pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     pDialog.setContentView(R.layout.progress_dialog);
                     ProgressBar pb = pDialog.findViewById(R.id.progressBar);
              } else if (pDialog.isShowing()) {
                     // Dismisses only a dialog that is showing, so hiding twice does nothing.
                     pDialog.dismiss();
              }
       }

       public static ProgressDialog showVideoBufferingDialog(Context context, MediaPlayer mp, Activity activity) {
              progressDialog = new ProgressDialog(context);
              progressDialog.setCancelable(false);
              progressDialog.show();
              progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
              progressDialog.setContentView(R.layout.progress_dialog);
              // Runs for every Back key event, stopping playback and finishing the activity.
              // Returning false leaves default key handling to the dialog, which Back cannot
              // cancel because the dialog is not cancelable.
              progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                     @Override
                     public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                   mp.stop();
                                   activity.finish();
                            }
                            return false;
                     }
              });
              return progressDialog;
       }
}
