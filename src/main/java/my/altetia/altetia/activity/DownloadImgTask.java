/*
 * Downloads one image from url into file f, checks it against the expected MD5 and decodes it
 * through FileCache on a background thread. A decoded bitmap is appended to the shared list, and
 * the slide-show activity, if it still exists, is told through tryAnim(url). A failed connection,
 * copy or decode, or an MD5 mismatch, yields null, and onPostExecute then schedules a new task
 * with the same arguments after 5000 ms. There is no retry limit, so retries repeat until a
 * download succeeds.
 */
package my.altetia.altetia.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import my.altetia.altetia.utils.FileCache;
import my.altetia.altetia.utils.MD5;

class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
    
    private WeakReference<InstructionSlideShowActivity> act;
    private File f; 
    private FileCache fc;
    private ArrayList<Bitmap> imgFL;
    private String url;
    private String fMD5;
    /**
     * Weak so a pending download or retry does not keep the activity from being collected. A
     * cleared reference only skips the notify step.
     */
    private WeakReference<InstructionSlideShowActivity> weakAct;

    DownloadImgTask(FileCache fc, File f, ArrayList<Bitmap> imgFL, String url, String fMD5,
                    WeakReference<InstructionSlideShowActivity> act){
        this.f = f;
        this.fc = fc;
        this.imgFL = imgFL;
        this.url = url;
        this.fMD5 = fMD5;
        this.weakAct = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Stays null on any failure, which is what triggers the retry.
        Bitmap bmp = null;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The nested finally blocks close the file stream, then the network stream, and
            // disconnect, even if the copy throws.
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    Utils.CopyStream(is, os);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
                conn.disconnect();
            }

            // A mismatch deletes the partly written or wrong file and returns null, so the retry
            // writes it again.
            if(!MD5.checkMD5(fMD5, f)){
                f.delete();
                return null;
            }

            bmp = fc.decodeFile(f);
        }catch (Exception e){
            Log.w("DownloadImgTask", "Image download failed: " + url, e);
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if(bmp!= null){
            imgFL.add(bmp);
            InstructionSlideShowActivity act = weakAct.get();
            if(act != null){
                // Passes the url so the activity knows which image arrived.
                act.tryAnim(url);
            }
        }else{
            // retry the download after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadImgTask dT = new DownloadImgTask(fc, f, imgFL, url, fMD5, weakAct);
                    dT.execute();
                }
            }, 5000);
        }
    }
}
