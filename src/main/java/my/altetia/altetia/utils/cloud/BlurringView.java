/*
 * Each onDraw renders the target view into a bitmap one eighth of this view's size, shifted so the
 * area under this view lands at its origin. It then blurs that bitmap with BlurBehind.blur and
 * draws it scaled back up. Nothing is cached, so every redraw of this view repeats the capture and
 * the blur.
 */
package my.altetia.altetia.utils.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a blurred copy of the part of another view (setBlurredView) lying under it.
 */
public class BlurringView extends View {
       private static final int DOWNSAMPLE = 8;
       private static final int RADIUS = 3;
       /**
        * Bitmap filtering smooths the eightfold upscale of the small blurred bitmap.
        */
       private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
       private View blurredView;
       private boolean capturing;

       public BlurringView(Context context) {
              super(context);
       }

       public BlurringView(Context context, AttributeSet attrs) {
              super(context, attrs);
       }

       public void setBlurredView(View blurredView) {
              this.blurredView = blurredView;
              invalidate();
       }

       @Override
       protected void onDraw(Canvas canvas) {
              super.onDraw(canvas);
              // capturing is set while the blurred view draws, in case this view is inside it
              if (blurredView == null || capturing || getWidth() == 0 || getHeight() == 0) return;
              Bitmap shot = Bitmap.createBitmap(Math.max(1, getWidth() / DOWNSAMPLE), Math.max(1, getHeight() / DOWNSAMPLE), Bitmap.Config.ARGB_8888);
              Canvas shotCanvas = new Canvas(shot);
              int[] mine = new int[2], theirs = new int[2];
              getLocationInWindow(mine);
              blurredView.getLocationInWindow(theirs);
              shotCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
              // Offset from this view to the target in window coordinates. With this view at y
              // 300, the target at y 0 and no scroll, the shift is -300, so target row 300 is
              // drawn at the top.
              shotCanvas.translate(theirs[0] - mine[0] - blurredView.getScrollX(), theirs[1] - mine[1] - blurredView.getScrollY());
              capturing = true;
              try {
                     blurredView.draw(shotCanvas);
              } finally {
                     // Cleared in finally, so a draw that throws cannot cause later frames to be
                     // skipped.
                     capturing = false;
              }
              canvas.save();
              canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
              canvas.drawBitmap(BlurBehind.blur(shot, RADIUS), 0, 0, paint);
              canvas.restore();
       }
}
