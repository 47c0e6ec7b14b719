package my.altetia.altetia.utils;

import android.graphics.Color;

public class DrawUtils {
    public static int alterColor(final int color,
    /* Factor the RGB channels are multiplied by: 1 keeps the color, 0 gives black */ final float ratio)
    {
        // Example: 0xFF804020 at 0.5 gives 0xFF402010. Alpha is never scaled. Keep ratio between 0
        // and 1; a larger ratio pushes a channel past 255.
        int a = (color & 0xFF000000) >> 24;
        int r = (int) (((color & 0x00FF0000) >> 16) * ratio);
        int g = (int) (((color & 0x0000FF00) >> 8) * ratio);
        int b = (int) (((color & 0x000000FF) >> 0) * ratio);

        return Color.argb(a, r, g, b);
    }

}
