/*
 * Full-screen CameraX screen that takes one photo and hands it back to its caller. onCreate
 * requests the ProcessCameraProvider and, once it is ready on the main thread, binds the back lens
 * through bindImageAnalysis. bindImageAnalysis unbinds everything, then binds preview, image
 * capture and a frame analyzer again; switchLens calls it with the other lens. The capture button
 * saves a JPEG in the public Pictures folder, stores it as a one-item ImageAttachment list in
 * Core's data holder and finishes with RESULT_OK, so the caller reads the photo from the holder.
 * Without write permission it requests the permission with code 200 and retries the capture once
 * it is granted.
 */
package my.altetia.altetia.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.utils.PermissionManager;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Null until the future completes; switchLens returns early while it is null.
     */
    ProcessCameraProvider cameraProvider;
    private ImageButton btnCaptureImg, btnSwitchLens, btnFlash;
    private TextView textView;
    private FrameLayout toolbarLayout;
    private Toolbar toolbar;
    private ImageView toolbarBack, toolbarIcon;
    /**
     * Replaced on every bind, so a capture always uses the lens bound last; null before the first
     * bind.
     */
    private ImageCapture imageCapture;
    /**
     * Tracks which lens is bound; starts false to match the back lens bound in onCreate.
     */
    private boolean isFrontCamera = false;
    /**
     * Mirrors only the last torch request made from cameraFlash; the button icon follows it.
     */
    private boolean isFlashOn = false;
    /**
     * The Camera returned by the latest bindToLifecycle; cameraFlash needs it to control the
     * torch.
     */
    private Camera camera;
    /**
     * Recreated on each bind; the old one is disabled first so only one stays registered.
     */
    private OrientationEventListener orientationEventListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        toolbarLayout = findViewById(R.id.share_toolbar);
        toolbar = findViewById(R.id.toolbar);
        // Transparent so the toolbar sits over the preview.
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        toolbarBack = findViewById(R.id.toolbar_back);
        toolbarIcon = findViewById(R.id.toolbar_icon);
        toolbarIcon.setVisibility(View.GONE);

        previewView = findViewById(R.id.previewView);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        textView = findViewById(R.id.orientation);
        // Runs on the main executor, so binding happens on the main thread, as CameraX requires.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                bindImageAnalysis(cameraProvider, CameraSelector.LENS_FACING_BACK);
            } catch (ExecutionException | InterruptedException e) {
                // On failure only the stack trace is printed. cameraProvider, imageCapture and
                // camera stay null, so the buttons that need them return without doing anything.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));

        btnCaptureImg = findViewById(R.id.btn_capture_photo);
        btnSwitchLens = findViewById(R.id.btn_switch_lens);
        btnFlash = findViewById(R.id.btn_flash);
        btnCaptureImg.setOnClickListener(this);
        btnSwitchLens.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);

        //Hide system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void bindImageAnalysis(@NonNull ProcessCameraProvider cameraProvider, int lensFacing) {
        // Releases the previous lens and use cases so the new selector can bind without a
        // conflict.
        cameraProvider.unbindAll();
        // Asks for 1280x720 frames and keeps only the newest one if analysis falls behind.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(1280, 720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy imageProxy) {
                // Each frame is closed at once; with KEEP_ONLY_LATEST, a frame left open would
                // stop further frames from arriving.
                imageProxy.close();
            }
        });
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        orientationEventListener.enable();

        Preview preview = new Preview.Builder().build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Rotation is read from the display at bind time, so saved photos follow the screen
        // orientation at that moment.
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .build();

        // Binding to this activity's lifecycle starts and stops the camera along with the
        // activity.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
    }

    private void cameraFlash() {
        if (camera == null) {
            return;
        }
        // Flips the torch and the icon together: with the torch off, a tap turns it on and shows
        // flash_on.
        if (isFlashOn) {
            camera.getCameraControl().enableTorch(false);
            btnFlash.setImageResource(R.drawable.flash_off);
            isFlashOn = false;
        } else {
            camera.getCameraControl().enableTorch(true);
            btnFlash.setImageResource(R.drawable.flash_on);
            isFlashOn = true;
        }


    }

    private void capturePhoto() {
        if (imageCapture == null) {
            return;
        }
        // Writing to the public Pictures folder needs this permission. Without it, a request with
        // code 200 is sent and onRequestPermissionsResult retries the capture.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The file name is the current time in milliseconds plus .jpg, so each capture
            // normally gets a new name.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
            // Callbacks run on the main executor, so they can finish the activity directly.
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

                    Uri uri = Uri.fromFile(file);
                    List<ImageAttachment> imgList = new ArrayList<>();
                    imgList.add(new ImageAttachment(uri, "", null));
                    if (uri != null) {
                        // The photo goes back through Core's data holder; the result intent
                        // carries no extras.
                        Core.getInstance().getDataHolder().setImgAttachment(imgList);
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onError(@NonNull ImageCaptureException error) {
                }
            });
        } else {
            PermissionManager.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 200);
        }
    }

    private void switchLens() {
        if (cameraProvider == null) {
            return;
        }
        // Starts at the back lens; the toggle picks the front lens when the back one is bound, and
        // the back lens otherwise.
        int lingFacing = CameraSelector.LENS_FACING_BACK;
        if (isFrontCamera) {
            isFrontCamera = false;
        } else {
            isFrontCamera = true;
            lingFacing = CameraSelector.LENS_FACING_FRONT;
        }
        // Rebinding replaces imageCapture and camera with ones for the new lens.
        bindImageAnalysis(cameraProvider, lingFacing);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the four registered views by their id.
        final int id = v.getId();
        if (id == R.id.btn_capture_photo) {
            capturePhoto();
        } else if (id == R.id.btn_switch_lens) {
            switchLens();
        } else if (id == R.id.btn_flash) {
            cameraFlash();
        } else if (id == R.id.toolbar_back) {
            onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 200 matches the request code used in capturePhoto.
        if (requestCode == 200) {
            // An empty grantResults array means the request was interrupted, so it counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capturePhoto();
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.permission_write_denied, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops orientation callbacks before the activity is destroyed.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        super.onDestroy();
    }
}
