package my.altetia.altetia.utils.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import my.altetia.altetia.core.Core;

/**
 * Blurs the current screen before a child screen opens, and gives that screen the blur as its
 * window background, so the child looks laid over a frosted copy of its parent. The blur is kept
 * in the data holder, where screens can also read it.
 */
public class BlurBehind {
       private static final int DOWNSAMPLE = 4;
       private static final int RADIUS = 6;
       private static BlurBehind instance;

       public static synchronized BlurBehind getInstance() {
              if (instance == null) instance = new BlurBehind();
              return instance;
       }

       /**
        * Captures the activity's window on the calling (main) thread, blurs it in the background,
        * then reports on the main thread.
        */
       public void execute(final Activity activity, final OnBlurCompleteListener listener) {
              final Bitmap shot;
              try {
                     View root = activity.getWindow().getDecorView();
                     shot = Bitmap.createBitmap(Math.max(1, root.getWidth() / DOWNSAMPLE), Math.max(1, root.getHeight() / DOWNSAMPLE), Bitmap.Config.ARGB_8888);
                     Canvas canvas = new Canvas(shot);
                     canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
                     root.draw(canvas);
              } catch (Exception e) {
                     listener.onBlurError();
                     return;
              }
              new AsyncTask<Void, Void, Bitmap>() {
                     @Override
                     protected Bitmap doInBackground(Void... params) {
                            try {
                                   return blur(shot, RADIUS);
                            } catch (Exception e) {
                                   return null;
                            }
                     }

                     @Override
                     protected void onPostExecute(Bitmap bitmap) {
                            if (bitmap == null) {
                                   listener.onBlurError();
                            } else {
                                   Core.getInstance().getDataHolder().setBlurredBackground(new BitmapDrawable(activity.getResources(), bitmap));
                                   listener.onBlurComplete();
                            }
                     }
              }.execute();
       }

       /**
        * Puts the last blur behind the activity's content; nothing changes when no blur was made.
        */
       public void setBackground(Activity activity) {
              Drawable blurred = Core.getInstance().getDataHolder().getBlurredBackground();
              if (blurred != null) {
                     activity.getWindow().setBackgroundDrawable(blurred);
              }
       }

       /**
        * Three box-blur passes each way, which comes close to a gaussian blur.
        */
       static Bitmap blur(Bitmap source, int radius) {
              int w = source.getWidth(), h = source.getHeight();
              int[] pixels = new int[w * h];
              int[] temp = new int[w * h];
              source.getPixels(pixels, 0, w, 0, 0, w, h);
              for (int pass = 0; pass < 3; pass++) {
                     blurRowsTransposed(pixels, temp, w, h, radius);
                     blurRowsTransposed(temp, pixels, h, w, radius);
              }
              return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
       }

       /**
        * Averages each row over a sliding window of 2r+1 pixels and writes it as a column of out.
        */
       private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
              int div = 2 * r + 1;
              for (int y = 0; y < h; y++) {
                     int row = y * w, a = 0, red = 0, g = 0, b = 0;
                     for (int i = -r; i <= r; i++) {
                            int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                            a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                     }
                     for (int x = 0; x < w; x++) {
                            out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                            int pOut = in[row + Math.max(x - r, 0)];
                            int pIn = in[row + Math.min(x + r + 1, w - 1)];
                            a += (pIn >>> 24) - (pOut >>> 24);
                            red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                            g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                            b += (pIn & 0xff) - (pOut & 0xff);
                     }
              }
       }
}
