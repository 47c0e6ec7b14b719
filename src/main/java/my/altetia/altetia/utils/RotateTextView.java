/*
 * Custom View with a grey background that draws its message string ten times around its centre,
 * rotating 36 degrees between copies. The copies form a full 360-degree wheel of outlined white
 * text with a black shadow.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RotateTextView extends View {

    private String message = "     SelecTV";

    public RotateTextView(Context context) {
        super(context);

        setBackgroundColor(Color.GRAY);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;

        // Moving the origin to the centre makes each rotate call below pivot on the middle of the
        // view.
        canvas.translate(center_x, center_y);

        // The Paint is rebuilt on every draw. Text size 45 is in pixels, so the wheel's size does
        // not scale with screen density.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(45);

        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        paint.setShadowLayer(5, 10, 10, Color.BLACK);

        for (int i = 0; i < 10; i++) {

            // Text starts at the rotated origin, so the message's leading spaces push the visible
            // letters out from the centre.
            canvas.drawText(message, 0, 0, paint);

            // rotate the canvas on center
            canvas.rotate(36);
        }
    }
}
