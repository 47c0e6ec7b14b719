/*
 * Shows the room-registration instructions with labels from the timeline. The guest can scan the
 * room QR code to log in, and a "don't ask again" choice is stored under dontInstructHotelBool in
 * the quickSettings preferences. A notification extra on the launch intent or a new intent
 * restarts the app from Splash instead of showing the instructions. The scan asks for the camera
 * with request 400, then opens BarcodeScannerAltetia with request 200, then runs LogIn. The
 * splash-message listener closes the screen once loginData reports success.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

/**
 * Off-site instructions shown over the slideshow: how to register the room, a "snap me" that
 * scans the room sticker and logs in, "got it", and "don't ask me again". With
 * disableBackPressGotIt the guest can only scan.
 */
public class InstructionHotelActivity extends ShareActivity {

    TimeLineApiModel.LangModel labels;
    /**
     * Read from the launch extras. When true, the got-it button is hidden and back does nothing,
     * leaving the scan as the only way on.
     */
    boolean disableBackPressGotIt;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction_hotel);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Registers as Core's current activity; onResume repeats this on each return.
        Core.getInstance().getDataHolder().setActivity(this);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        rootView = findViewById(R.id.inst_hotel_root);
        Bundle extras = getIntent().getExtras();
        // With no extras at all, the flag stays false.
        if (extras != null)
            disableBackPressGotIt = extras.getBoolean("disableBackPressGotIt", false);
        // A notification restarts the app, so for that launch none of the views below are set up.
        if (openNotification())
            return;

        ((TextViewPlus) findViewById(R.id.inst_hotel_title)).setText(labels.getTitles().getFast_easy_engagement());
        ((TextViewPlus) findViewById(R.id.inst_hotel_you_may_need_to)).setText(labels.getTitles().getYou_may_need_to());
        ((TextViewPlus) findViewById(R.id.inst_hotel_scan)).setText(labels.getTitles().getScan_the_qr_code());
        ((TextViewPlus) findViewById(R.id.inst_hotel_locate)).setText(labels.getTitles().getLocate_sticker_in_room());

        Button snapMe = findViewById(R.id.inst_hotel_snap_me);
        snapMe.setText(labels.getTitles().getGe_snap_me());
        snapMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        Button gotIt = findViewById(R.id.inst_hotel_got_it);
        gotIt.setText(labels.getButtons().getGot_it());
        gotIt.setVisibility(disableBackPressGotIt ? View.GONE : View.VISIBLE);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CheckBox dontAsk = findViewById(R.id.inst_hotel_dont_ask);
        dontAsk.setText(labels.getTitles().getDont_ask_me_again());
        // Each change is written at once with apply(), so unchecking the box turns the
        // instructions back on.
        dontAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("quickSettings", MODE_PRIVATE).edit();
                editor.putBoolean("dontInstructHotelBool", isChecked);
                editor.apply();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so that openNotification reads the new extras and not the launch
        // ones.
        setIntent(intent);
        openNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Core.getInstance().getDataHolder().setActivity(this);
    }

    /**
     * A tapped notification restarts the app from the splash with the notification, which opens
     * its target once the hotel is reached.
     */
    boolean openNotification() {
        Bundle bundle = getIntent().getExtras();
        // Extras without the notification flag are left alone here.
        if (bundle == null || !bundle.getBoolean(AltetiaApplication.IS_NOTIFICATION, false))
            return false;
        Intent intent = new Intent(this, Splash.class);
        // All extras are carried to Splash along with FORCE_HOME. CLEAR_TASK and finishAffinity
        // drop this task's screens, so the app restarts from the splash alone.
        intent.putExtras(bundle);
        intent.putExtra("FORCE_HOME", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
        // Returning true tells onCreate to stop before building its views.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!disableBackPressGotIt)
            super.onBackPressed();
    }

    void scanQR() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request 400 comes back to onRequestPermissionsResult, which opens the same scanner
            // if permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 400);
        } else {
            Intent intent = new Intent(this, BarcodeScannerAltetia.class);
            intent.putExtra("TRACE_REQ_CODE", 200);
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are left to ShareActivity.
        if (requestCode != 400) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, BarcodeScannerAltetia.class);
            intent.putExtra("TRACE_REQ_CODE", 200);
            startActivityForResult(intent, 200);
        } else {
            // A denial, or an empty result array, shows a snackbar; the permission is not asked
            // for again.
            Snackbar.make(rootView, labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The scanned room code logs the guest in from outside the hotel; after a login the
     * instructions close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, a scan that read a code, starts the login; cancelling the scanner
        // does nothing.
        if (requestCode == 200 && resultCode == 1) {
            // The off-site state is set before LogIn starts, so the login runs with it.
            Core.getInstance().getDataHolder().setHotel(false);
            String result = data.getExtras().getString("result", "");
            new LogIn(Core.getInstance().getDataHolder().getLoginData(), 4, result).execute();
            setSplashMsgLoginListener(new SplashMsgLoginListener() {
                @Override
                public void onSplashLoginMsg(String msg) {
                    // Success is read from loginData's flag, not from the message. On success any
                    // message is shown as a toast, since the screen is about to close; on failure
                    // it stays as a snackbar on the open screen. An empty message shows nothing
                    // either way.
                    if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
                        if (!msg.isEmpty())
                            Toast.makeText(InstructionHotelActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (!msg.isEmpty()) {
                        Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
