/*
 * Runs a full-screen welcome slideshow: a bundled static image plus hotel images named by the
 * IsHotel model, each checked against its MD5 in a file cache or else downloaded, cycled by a
 * ViewFlipper whose in-animation swaps bitmaps on two stacked ImageViews. The name/MD5 list is
 * stored in SharedPreferences, so a later start without a fresh list reuses the last saved one.
 * tryAnim chooses between showing one still image and starting the cycle, doing each at most once.
 * The QR button goes through Splash first, and on return onResume either asks for camera
 * permission or opens the scanner; a scan result logs in with mode 4 and login messages appear as
 * Snackbars.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.SlideImgModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.FileCache;
import my.altetia.altetia.utils.MD5;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

public class InstructionSlideShowActivity extends ShareActivity {
    /**
     * Set to the newly created instance in each onCreate, so it refers to the latest slideshow
     * created.
     */
    public static Activity instruction_act = null;
    public View rootView;

    /**
     * True between onStart and onStop, i.e. while this screen is visible.
     */
    static boolean slideAct = false;
    private int currentApiVersion;
    FileCache fileCache;

    ImageView imgVTop, imgVBottom;
    TimeLineApiModel.LangModel labels;

    /**
     * onCreate adds the bundled static image first, so it sits at index 0 and cached images follow
     * it; the same list is also handed to every DownloadImgTask, and animate reads it by index on
     * each flip.
     */
    public ArrayList<Bitmap> imgFL = new ArrayList<>();

    /**
     * Starts true and is set to false by tryAnim once three or more images exist; when false the
     * cycle starts at index 1 and wraps to 1, leaving the static image out.
     */
    public boolean showStaticImg = true;

    /**
     * Guards so that animate runs at most once, however often tryAnim is called.
     */
    boolean animStarted = false;
    /**
     * Guards so that the single still image is set only the first time the list holds exactly one
     * bitmap.
     */
    boolean firstImgSet = false;


    /**
     * Set when the QR button opens Splash and cleared in onResume after scanQR, so the scanner
     * opens once on return.
     */
    private boolean isShowQR = false;

    /**
     * Read from the FORCED_HOME_FROM_LOGIN extra, false when absent, and passed on as
     * disableBackPressGotIt.
     */
    private boolean isForcedHomeMode = false;


    /**
     * Opens the hotel instructions on top of the slideshow unless the quickSettings flag
     * dontInstructHotelBool is true; the notification extras are sent as false and null so the
     * target opens without notification data.
     */
    private void startInstrucHotel() {
        SharedPreferences sPref;
        sPref = getSharedPreferences("quickSettings", MODE_PRIVATE);
        boolean dontInstructionHotel = sPref.getBoolean("dontInstructHotelBool", false);

        if (!dontInstructionHotel) {
            Intent intent = new Intent(this, InstructionHotelActivity.class);
            intent.putExtra("InstructionSlideShow", true);

            intent.putExtra("notification", false);
            intent.putExtra("notification_url", (String) null);
            intent.putExtra("notification_module", (String) null);
            intent.putExtra("notification_module_name", (String) null);
            intent.putExtra("notification_module_type", (String) null);
            intent.putExtra("notification_module_icon", (String) null);

            intent.putExtra("disableBackPressGotIt", isForcedHomeMode);

            startActivity(intent);
        }
    }

    /**
     * Expects at least two bitmaps in imgFL, which tryAnim ensures before calling it. The flipper
     * plays its slide animations every 3000 ms, and the in-animation listener keeps the bottom
     * view on the previous image and the top view on the next, advancing the next index after each
     * slide.
     */
    void animate() {

        ViewFlipper v_flipper = (ViewFlipper) findViewById(R.id.view_flipper);

        v_flipper.setInAnimation(this, R.anim.inst_slide_in_from_right);
        v_flipper.setOutAnimation(this, R.anim.inst_slide_out_to_left);

        imgVTop.setVisibility(View.VISIBLE);

        v_flipper.setFlipInterval(3000);
        v_flipper.startFlipping();

        //first image
        int index = 0;
        int nextIndex = 1;
        // With three or more images the static image at index 0 is skipped, so the first pair is 1
        // and 2 instead of 0 and 1.
        if (!showStaticImg) {
            index = 1;
            nextIndex = 2;
        }
        final int initIndex = index;
        final int initIndexNext = nextIndex;

        // Shows the first image at once, before the first flip starts.
        imgVBottom.setImageBitmap(imgFL.get(initIndex));

        v_flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

            int currentIndex = initIndex;
            int nextIndex = initIndexNext;
            Bitmap prevImg = null;

            @Override
            public void onAnimationStart(Animation animation) {

                // prevImg is null only before the first slide; after that onAnimationEnd keeps it
                // on the image just shown.
                if (prevImg == null) {
                    prevImg = imgFL.get(currentIndex);
                }

                imgVBottom.setImageBitmap(prevImg);
                imgVTop.setImageBitmap(imgFL.get(nextIndex));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Wrap trace: with images 0..2 and the static image skipped, nextIndex goes 2,
                // then since 2 >= 2 back to 1; with only images 0 and 1, it goes 1, then 0, then
                // 1. showStaticImg is read on each wrap, so later downloads that push the count to
                // three change the wrap target to 1.
                int imgFLcount = (imgFL.size() - 1);
                prevImg = imgFL.get(nextIndex);
                imgVBottom.setImageBitmap(prevImg);

                if (nextIndex >= imgFLcount) {
                    if (showStaticImg) {
                        nextIndex = 0;
                    } else {
                        nextIndex = 1;
                    }
                } else {
                    nextIndex++;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes come from BarcodeScannerAltetia: 100 is started after a re-granted permission
        // under code 200, and 200 comes from scanQR or a grant under code 400. Both are handled
        // identically. resultCode 1 carries the scanned string in the "result" extra, which is
        // passed to LogIn with mode 4.
        switch (requestCode) {
            case 100:
                if (resultCode == 1) {
                    Core.getInstance().getDataHolder().setHotel(false);

                    Bundle extras = data.getExtras();
                    String Bar0Result = extras.getString("result");
                    new LogIn(Core.getInstance().getDataHolder().getLoginData(), 4, Bar0Result).execute();

                }
                break;
            case 200:
                if (resultCode == 1) {
                    Core.getInstance().getDataHolder().setHotel(false);

                    Bundle extras = data.getExtras();
                    String Bar0Result = extras.getString("result");
                    new LogIn(Core.getInstance().getDataHolder().getLoginData(), 4, Bar0Result).execute();

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instruction_act = this;
        setContentView(R.layout.activity_instruction_slideshow);
        // Extras are null when the activity is started without any, which leaves forced home mode
        // false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isForcedHomeMode = extras.getBoolean("FORCED_HOME_FROM_LOGIN");
        }
        // Registers this instance in the data holder; onResume does the same again.
        Core.getInstance().getDataHolder().setInstSlideShowActivity(this);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        IsHotelApiModel isHotelApiModel = Core.getInstance().getDataHolder().getIsHotelApiModel();

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        List<String> imgData = new ArrayList<>();

        //update cache list <img name & img md5>
        if (isHotelApiModel != null) {
            List<SlideImgModel> lSlideImg = isHotelApiModel.getImages();
            // The model's images become a flat list of name, md5, name, md5; entries with a null
            // or empty name or MD5 are dropped whole, so each pair stays aligned.
            if (lSlideImg != null && lSlideImg.size() > 0) {
                for (SlideImgModel slideImg : lSlideImg) {
                    String name = slideImg.getFile_name();
                    String md5 = slideImg.getFile_md5();
                    if (md5 != null && !md5.isEmpty() && name != null && !name.isEmpty()) {
                        imgData.add(name);      //ZERO 0
                        imgData.add(md5);       //ONE 1
                    }
                }
                //update cache list if newList available
                if (imgData.size() > 1) {
                    String strJSON = gson.toJson(imgData);

                    SharedPreferences sPref = getSharedPreferences("images", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sPref.edit();
                    ed.putString("slideShowImages", strJSON);
                    ed.apply();
                }
            }
        }

        //if imgData size is <= one, try getting it from cache
        if (imgData.size() <= 1) {
            //read from cache, gson serializables
            SharedPreferences sPref;
            sPref = getSharedPreferences("images", MODE_PRIVATE);
            // Without a fresh list, the saved JSON is used; when nothing was ever saved the string
            // is null, Gson returns null for it, and the list becomes empty, so only the static
            // image is shown.
            String arrayStr = sPref.getString("slideShowImages", null);

            Type stringStringMap = new TypeToken<ArrayList<String>>() {
            }.getType();
            imgData = gson.fromJson(arrayStr, stringStringMap);
            if (imgData == null) {
                imgData = new ArrayList<>();
            }
        }

        //hide action bar
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Fullscreen is set here; from KitKat on, the extra system UI flag value below is also
        // applied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            // This work only for android 4.4+
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            // Whenever the system clears the fullscreen bit, for example after the user swipes the
            // bars in, the same flag value is applied again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }

        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        initObject();
        imgVBottom = (ImageView) findViewById(R.id.inst_image_bottom);
        imgVTop = (ImageView) findViewById(R.id.inst_image_top);

        // Decoded before the loop so the static image is the first entry of the list.
        imgFL.add(BitmapFactory.decodeResource(getResources(), R.drawable.inst_home_static));

        fileCache = new FileCache(this);

        // Download tasks get only a weak reference, so a pending download does not keep a finished
        // activity in memory.
        WeakReference<InstructionSlideShowActivity> instructionSlideShowRef = new WeakReference<>(InstructionSlideShowActivity.this);

        int i = 0;
        // Each pass reads two entries: ++i moves to the MD5 and i++ at the end moves to the next
        // name. For the list a, m1, b, m2 the pairs are (a, m1) and (b, m2). An odd trailing name
        // makes get throw, which the catch swallows.
        while (i < imgData.size()) {
            try {
                String imgName = imgData.get(i);
                String imgMd5 = imgData.get(++i);
                File imgFile = fileCache.getFile(imgName);
                Bitmap imgBitmap = fileCache.decodeFile(imgFile);

                //no bitmap found
                if (imgBitmap == null) {
                    // Not in the cache or not decodable, so it is fetched; the task is given the
                    // list, name, MD5 and weak reference.
                    new DownloadImgTask(fileCache, imgFile, this.imgFL, imgName, imgMd5, instructionSlideShowRef).execute();
                } else if (!MD5.checkMD5(imgMd5, imgFile)) {
                    // A cached file whose MD5 does not match is removed before being fetched
                    // again.
                    imgFile.delete();
                    new DownloadImgTask(fileCache, imgFile, this.imgFL, imgName, imgMd5, instructionSlideShowRef).execute();
                } else {
                    imgFL.add(imgBitmap);
                }
            } catch (Exception e) {
                //if has exception data is corrupted, skip this pair
            }
            i++;
        }

        // With only cached images present this either shows the static still (one bitmap) or
        // starts the cycle (two or more).
        tryAnim("init");

        TextViewPlus titleHome = (TextViewPlus) findViewById(R.id.inst_title_home);
        String tmpStr = labels.getTitles().getWelcome_to_altetia();
        titleHome.setText(tmpStr);

        LinearLayout manual_wifi_btn = findViewById(R.id.inst_wifi);
        manual_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            }
        });
        View wifi_bottom_padding = findViewById(R.id.inst_wifi_bottom_padding);
        wifi_bottom_padding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            }
        });

        LinearLayout qrcode_btn = findViewById(R.id.inst_snapme);
        qrcode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the QR flow is not started and a Snackbar asks to join the
                // hotel Wi-Fi instead.
                if (Utils.haveNetworkConnection(InstructionSlideShowActivity.this)) {
                    Intent intent = new Intent(InstructionSlideShowActivity.this, Splash.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("FORCE_HOME", true);
                    intent.putExtra("TransparentBackground", true);
                    startActivity(intent);
                    // Marks that scanQR should run when this activity resumes after Splash.
                    isShowQR = true;
                } else {
                    Snackbar.make(rootView, R.string.please_connect_to_hotel_wifi, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The scanned room code's login (mode 4) answers here: its message shows on the slideshow.
        setSplashMsgLoginListener(new SplashMsgLoginListener() {
            @Override
            public void onSplashLoginMsg(String msg) {
                if (!msg.isEmpty())
                    Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
            }
        });

        // Called last, after the slideshow and listeners are set up.
        startInstrucHotel();
    }

    /**
     * Synchronized so concurrent callers see one consistent size and flag state. Two or more
     * images start the animation once; three or more also drop the static image; exactly one only
     * sets the bottom view once.
     */
    synchronized void tryAnim(String s) {

        int size = imgFL.size();

        if (size >= 2) {

            if (size >= 3) {
                showStaticImg = false;
            }

            if (!animStarted) {
                animStarted = true;
                animate();
            }
        } else if (size == 1 && !firstImgSet) {
            firstImgSet = true;
            imgVBottom.setImageBitmap(imgFL.get(0));
        }
    }

    /**
     * Codes 200 and 400 both open the scanner once the camera is granted. 200 starts it with
     * result code 100 and 400 with result code 200, and both reach the same handling in
     * onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 200:
                // Only the first result is checked, which is the camera, since it comes first in
                // the request that scanQR makes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(InstructionSlideShowActivity.this, BarcodeScannerAltetia.class);
                    startActivityForResult(i, 100);
                } else {
                    // Showing rationale
                    if (ActivityCompat.shouldShowRequestPermissionRationale(InstructionSlideShowActivity.this, Manifest.permission.CAMERA)) {
                        // The explanation dialog appears only when the system says a rationale
                        // should be shown; otherwise a denial ends silently.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        builder.setMessage(R.string.camera_request_dialog);
                        builder.setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Asks again under the same code 200, so a grant comes back into
                                // this branch.
                                ActivityCompat.requestPermissions(InstructionSlideShowActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 200);
                            }
                        });
                        builder.setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Snackbar.make(rootView, labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            case 400:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 400 comes from scanQR, which also asks for READ_PHONE_STATE, but only
                    // the camera result at index 0 decides.
                    Intent i = new Intent(InstructionSlideShowActivity.this, BarcodeScannerAltetia.class);
                    startActivityForResult(i, 200);
                } else {
                    // Showing rationale
                    if (ActivityCompat.shouldShowRequestPermissionRationale(InstructionSlideShowActivity.this, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        builder.setMessage(R.string.camera_request_dialog);
                        builder.setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Asks again for the camera alone under code 400.
                                ActivityCompat.requestPermissions(InstructionSlideShowActivity.this,
                                        new String[]{Manifest.permission.CAMERA}, 400);
                            }
                        });
                        builder.setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Snackbar.make(rootView, labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            default:
                // Any other request code is left to the parent class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both registrations repeat on every resume, so returning to this screen makes it the
        // current one again.
        Core.getInstance().getDataHolder().setInstSlideShowActivity(this);
        Core.getInstance().getDataHolder().setActivity(this);

        // True only after the QR button sent the user through Splash; it is reset so later resumes
        // don't reopen the scanner.
        if (isShowQR) {
            scanQR();
            isShowQR = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        slideAct = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        slideAct = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The same bound as in onCreate. Focus regained means the flags may have
        // been dropped, so they are set again.
        if ((currentApiVersion >= Build.VERSION_CODES.KITKAT) && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    public void scanQR() {
        // Missing camera permission leads to a request under code 400, which is answered in
        // onRequestPermissionsResult; otherwise the scanner opens directly.
        if (ContextCompat.checkSelfPermission(InstructionSlideShowActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(InstructionSlideShowActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 400);
        } else {
            Intent intent = new Intent(InstructionSlideShowActivity.this, BarcodeScannerAltetia.class);
            // The traced code matches the request code 200 used to start it.
            intent.putExtra("TRACE_REQ_CODE", 200);
            startActivityForResult(intent, 200);
        }
    }
}
