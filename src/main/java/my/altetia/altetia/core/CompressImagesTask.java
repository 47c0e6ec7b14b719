/*
 * Works out a power-of-two sample size from the picture's bounds, decodes at that size, then
 * scales so the longer side is at most MAX_SIDE and saves a quality-80 JPEG. All work happens in
 * call(), so it runs on whatever thread invokes it. A picture that cannot be decoded ends in an
 * IllegalStateException instead of a result.
 */
package my.altetia.altetia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.model.TempImgFile;

/**
 * Scales a picked chat photo down to at most MAX_SIDE pixels a side and writes it as a JPEG temp
 * file for the upload; the path is the original picture's.
 */
public class CompressImagesTask implements Callable<TempImgFile> {
    private static final int MAX_SIDE = 1280;
    private final ImageAttachment attachment;

    public CompressImagesTask(ImageAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public TempImgFile call() throws Exception {
        String path = attachment.getUri().getPath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, opts);
        // Doubles the sample while halving once more still leaves the longer side at least
        // MAX_SIDE. For 4000x3000, 4000/2=2000 ≥ 1280 gives 2, and 4000/4=1000 stops, so the
        // decode is about 2000x1500.
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
        // A fresh Options drops inJustDecodeBounds, so this second decode returns real pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) throw new IllegalStateException("cannot decode " + path);
        // An exact scale finishes what sampling started: 2000x1500 gets 1280/2000=0.64 and becomes
        // 1280x960. Pictures already within MAX_SIDE get 1 and are left unscaled.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        File temp = File.createTempFile("chat_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return new TempImgFile(temp, path);
    }
}
