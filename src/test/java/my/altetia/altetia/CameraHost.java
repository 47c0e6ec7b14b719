package my.altetia.altetia;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

/**
 * The phone's camera, which CameraX reaches through camera hardware that Robolectric lacks: the camera is there and
 * binds for any lens, takes what it is asked for (torch on or off), and a photo taken with ImageCapture is a JPEG
 * written to the file the app asked for, then reported saved on the app's executor. Use with
 * {@code @Config(shadows = {CameraHost.Provider.class, CameraHost.Capture.class})}.
 */
public class CameraHost {
    /** What the lens sees: a small scene of two colours. */
    static void shoot(File f) throws IOException {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff2e7d32);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 320; x++) b.setPixel(x, y, 0xff64b5f6);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
    }

    @Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
    public static class Provider {
        @Implementation
        protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            return Futures.immediateFuture(ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                    ReflectionHelpers.ClassParameter.from(androidx.camera.lifecycle.LifecycleCameraProviderImpl.class, null)));
        }

        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            return (Camera) device(Camera.class);
        }

        @Implementation
        protected void unbindAll() { }

        /** The camera and its controls: every request is done at once. */
        static Object device(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                    m.getReturnType() == ListenableFuture.class ? Futures.immediateFuture(null)
                            : m.getReturnType().isInterface() && m.getReturnType().getName().startsWith("androidx.camera") ? device(m.getReturnType())
                            : m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        }
    }

    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class Capture {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            File f = options.getFile();
            try {
                shoot(f);
                executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(f))));
            } catch (IOException e) {
                executor.execute(() -> callback.onError(new androidx.camera.core.ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.getMessage(), e)));
            }
        }
    }
}
