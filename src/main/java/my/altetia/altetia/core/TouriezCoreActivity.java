/*
 * Base screen that wraps each subclass layout in a shared frame: a toolbar with a lowercase title,
 * a top icon loaded by Picasso, a back button, a menu button and a chat button with an unread
 * badge. Subclasses call super.onCreate first, which captures the launch extras and the title
 * font, and then setContentView, which builds the frame and wires the toolbar; onResume reads
 * chatButton, so setContentView must already have run. The activity registers itself with Core's
 * data holder as the current activity in onCreate and again in onResume. It turns scanner results
 * into a LogIn with the scanned QR code, handles camera permission answers, and routes
 * notification intents to a details or promo screen.
 */
package my.altetia.altetia.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.MediaPlayerFragment;
import my.altetia.altetia.activity.TouriezDetailsActivity;
import my.altetia.altetia.activity.TouriezAltetiaActivity;
import my.altetia.altetia.activity.TouriezShareActivity;
import my.altetia.altetia.activity.promo.TouriezPromoImageActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class TouriezCoreActivity extends TouriezShareActivity {
    /**
     * Extras key for the top icon URL; setIcon reads it from coreBundle and onNewIntent forwards
     * the notification icon under it.
     */
    public static final String ICON_URL = "ICON_URL";
    public static final String FROM_TOUR = "FROM_TOUR";
    /**
     * Extras of the launching intent, captured once in onCreate and possibly null; onNewIntent
     * does not reassign it.
     */
    public Bundle coreBundle;
    protected boolean showBottomBar = true;
    public ImageView altetia;
    TextViewPlus textView;
    /**
     * Static, so it is shared by every instance: a screen launched without ICON_URL shows the URL
     * kept from the last screen that had one.
     */
    static String iconUrl;
    ImageView icon;
    ImageView backButton;
    public ImageView chatButton;
    public RelativeLayout chatLy;
    public TextViewPlus chatCountLabel;
    Toolbar toolbar;
    View toolbar_extern;

    Typeface heroFont;
    /**
     * Label set loaded in setContentView; the camera permission dialogs take their button texts
     * from it.
     */
    TimeLineApiModel.LangModel lgm;

    /**
     * Time of the last accepted chat click, in elapsedRealtime milliseconds; it drives the 3000 ms
     * debounce.
     */
    private long mLastClickTimeChat = 0;
    /**
     * Passed to LogIn when a scan returns under request code 1.
     */
    public boolean toChatAct = false;
    /**
     * While true, setChatTotal never makes the badge visible, but it also does not hide a badge
     * already shown.
     */
    public boolean isPlayerRotate = false;

    public boolean pagePreDemo = false;
    public boolean successAPIOnce = false;

    /**
     * Only read inside setIcon, so it must be set before setContentView runs to have any effect.
     */
    public boolean needDisplayTopIcon = true;

    public TextViewPlus getChatCountLabel() {
        return chatCountLabel;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Looks the player up in the platform fragment manager by its holder id; it is null when no
     * fragment sits in that holder.
     */
    public MediaPlayerFragment getPlayer() {
        return (MediaPlayerFragment) getFragmentManager().findFragmentById(R.id.axlibrary_video_player_fragment_holder);
    }

    public ImageView getAltetia() {
        return altetia;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Looks up main_bottom_ly on every call, so the current content must contain that view.
     */
    public void hideBottomBar(boolean hide) {
        LinearLayout bottombar;
        bottombar = findViewById(R.id.main_bottom_ly);
        if (hide) {
            bottombar.setVisibility(View.GONE);
        } else {
            bottombar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String scanned_QRCode;
        // Both request codes come from the scanner, and result code 1 means a "result" extra was
        // delivered; code 100 is the one used once camera request 200 is granted, and it calls
        // LogIn with 0 instead of toChatAct.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    scanned_QRCode = data.getExtras().getString("result");
                    // The code is stored in the shared login data before LogIn is built from that
                    // same object.
                    Core.getInstance(true).getDataHolder().getLoginData().setQrCode(scanned_QRCode);
                    new LogIn(Core.getInstance(true).getDataHolder().getLoginData(), toChatAct).execute();
                }
                break;
            case 100:
                if (resultCode == 1) {
                    scanned_QRCode = data.getExtras().getString("result");
                    Core.getInstance(true).getDataHolder().getLoginData().setQrCode(scanned_QRCode);
                    new LogIn(Core.getInstance(true).getDataHolder().getLoginData(), 0).execute();
                }
                break;
        }

        // The parent is called after the local handling, so it also sees every result, including
        // 1003 from the menu screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreBundle = getIntent().getExtras();
        // Loaded here because setContentView applies it to the title; a subclass that calls
        // setContentView before super.onCreate would find it null.
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
        // Registration is repeated in onResume so the holder points at whichever activity returns
        // to the foreground.
        Core.getInstance(true).getDataHolder().setActivity(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one; the next line drops
        // the transition animation.
        this.setIntent(intent);
        this.overridePendingTransition(0, 0);

        boolean fromNotification = false;
        // Empty defaults keep the toLowerCase calls below from failing when reading the extras
        // throws partway through.
        String notification_url = "", notification_module_name = "", notification_module = "", notification_module_icon = "";

        try {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            fromNotification = bundle.getBoolean("notification", false);
            // Clears the flag on the stored intent so a later read of getIntent does not treat it
            // as a notification again.
            getIntent().putExtra("notification", false);
            notification_url = bundle.getString("notification_url", "");
            notification_module = bundle.getString("notification_module", "");
            notification_module_name = bundle.getString("notification_module_name", "");
            // The module type is read but its value is discarded.
            bundle.getString("notification_module_type", "");
            notification_module_icon = bundle.getString("notification_module_icon", "");


        } catch (Exception ex) {
            // ignored

        }
        if (fromNotification){
            // Live chat opens directly; every other module first cancels notification id 200 and
            // then opens a screen.
            if (notification_module.toLowerCase().equals("livechat")) {
                 showLiveChatScreen();
             }
            else{
                NotificationManager notificationManager;
                String ns = Context.NOTIFICATION_SERVICE;
                notificationManager = (NotificationManager) getSystemService(ns);
                if (notificationManager != null) {
                    notificationManager.cancel(200);
                }

                Intent subIntent;
                // Matching is case-insensitive, so "Promotions" opens the promo image screen and
                // any other module opens the details screen.
                switch (notification_module.toLowerCase()) {
                    case "promotions":
                        subIntent = new Intent(this.getApplicationContext(), TouriezPromoImageActivity.class);

                        break;
                    default:
                        subIntent = new Intent(this.getApplicationContext(), TouriezDetailsActivity.class);
                        break;
                }
                try {
                    // These extras are what the child screens read: the URL, the name, a NOTIF
                    // marker and the icon.
                    subIntent.putExtra("BUNDLE_URL", notification_url);
                    subIntent.putExtra("BUNDLE_NAME", notification_module_name);
                    subIntent.putExtra("NOTIF", true);
                    subIntent.putExtra(ICON_URL, notification_module_icon);
                    // Goes through startChildActivity so a subclass can change how children are
                    // launched; a failure is printed, not thrown.
                    startChildActivity(subIntent);


                } catch (Exception ex) {
                ex.printStackTrace();
            }

            }
        }



    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Two camera request codes: a grant for 200 starts the scanner with 100 (login with 0),
        // and a grant for 400 starts it with 200.
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChildActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 100);
                } else {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                                .setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(lgm.getButtons(true).getOk(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The retry reuses the same request code so its answer
                                        // returns to this same case.
                                        ActivityCompat.requestPermissions(TouriezCoreActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                200);

                                    }
                                })
                                .setNegativeButton(lgm.getButtons(true).getCancel(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // activityContainer is assigned in setContentView, so this
                                        // relies on the layout having been built.
                                        Snackbar.make(activityContainer, R.string.camera_request_refused, Snackbar.LENGTH_SHORT).show();
                                    }
                                }).create().show();
                    }
                }
                return;
            }
            case 400: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChildActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 200);
                } else {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                                .setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(lgm.getButtons(true).getOk(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(TouriezCoreActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                400);

                                    }
                                })
                                .setNegativeButton(lgm.getButtons(true).getCancel(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Snackbar.make(activityContainer, R.string.camera_request_refused, Snackbar.LENGTH_SHORT).show();

                                    }
                                }).create().show();
                    }
                }
                return;
            }

            default:
                // Any other request code goes to the parent unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on each resume, so a change to the live chat flag shows up when the user
        // returns to the screen.
        if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()) {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        }
        Core.getInstance(true).getDataHolder().setActivity(this);
    }

    /**
     * Walks the accumulated activity list in order and brings each one forward, so the last entry
     * ends on top; older platforms move its task, newer ones relaunch its own intent with
     * REORDER_TO_FRONT so the existing instance is reused.
     */
    public void reOrderStackR() {
        ActivityManager am;
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (Activity activity : AltetiaApplication.altetiaAccumulatedStackClasses) {
            Intent i;
            // A null ActivityManager falls through to the intent path even on older platforms.
            if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);

            } else {
                i = activity.getIntent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        }

    }

    /**
     * Badge rules by unread count: above 99 shows " +99 ", 10 to 99 (e.g. 42) shows " 42 " on the
     * wide background, both sized to wrap content; 1 to 9 uses the fixed single-char square; zero
     * or below hides the badge and clears its text.
     */
    public void setChatTotal() {
        if (chatCountLabel != null) {
            int count = Core.getInstance(true).getDataHolder().getChatUnreadTotal();
            if (count > 0) {
                if (count > 99) {
                    chatCountLabel.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" +99 ");
                } else if (count > 9) {
                    chatCountLabel.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" " + count + " ");
                } else {
                    // The dimension is used as both width and height so a single digit sits in a
                    // square.
                    int tmp = (int) getResources().getDimension(R.dimen.toolbar_inbox_indicator_single_char_width_height);
                    chatCountLabel.getLayoutParams().width = tmp;
                    chatCountLabel.getLayoutParams().height = tmp;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg);
                    chatCountLabel.setText(" " + count + " ");
                }
                if (!isPlayerRotate)
                    chatCountLabel.setVisibility(View.VISIBLE);
            } else {
                chatCountLabel.setVisibility(View.GONE);
                chatCountLabel.setText("");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater mInflater = getLayoutInflater();
        // Inflating with a null parent means the layout_ attributes on the frame's root are not
        // applied.
        RelativeLayout core = (RelativeLayout) mInflater.inflate(R.layout.core_toolbar, null);
        activityContainer = core.findViewById(R.id.activity_content);
        initObject();

        mInflater.inflate(layoutResID, activityContainer, true);
        super.setContentView(core);

        // Read after the frame is attached; the permission dialogs need it.
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar_extern = findViewById(R.id.toolbar_external);
        // Shares the external toolbar view with the data holder.
        Core.getInstance(true).getDataHolder().setToolbar(toolbar_extern);
        textView = core.findViewById(R.id.title);
        textView.setTypeface(heroFont);
        icon = toolbar.findViewById(R.id.toolbar_icon);
        backButton = toolbar.findViewById(R.id.toolbar_back);
        // Needs icon, textView and coreBundle, which are all set by this point.
        setIcon();


        setSupportActionBar(toolbar);
        // The platform title is hidden because the custom TextView shows it, filled by the
        // setTitle override.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        altetia = core.findViewById(R.id.altetia);

        altetia.setImageResource(R.drawable.touriez_menu);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        chatButton = toolbar.findViewById(R.id.toolbar_chat);
        chatLy = toolbar.findViewById(R.id.toolbar_chat_ly);

        if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()) {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));

        }

        chatCountLabel = findViewById(R.id.chat_unread_count_core);


        altetia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu button blurs the activity registered in the holder, then opens the menu
                // screen under request 1003 with no animation. A blur error does nothing, and a
                // RuntimeException from execute is swallowed, so the click is then lost.
                BlurBehind blurBehind = BlurBehind.getInstance();
                TouriezCoreActivity activityTouriez = Core.getInstance(true).getDataHolder().getActivityTouriez();
                OnBlurCompleteListener listener = new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        // The holder is read again at completion time, so the newest registered
                        // activity is used to start the menu screen.
                        TouriezCoreActivity staticCore = Core.getInstance(true).getDataHolder().getActivityTouriez();
                        Intent i = new Intent(staticCore, TouriezAltetiaActivity.class);
                        startChildActivityForResult(i, 1003);
                        overridePendingTransition(0, 0);

                    }

                    @Override
                    public void onBlurError() {
                    }
                };

                try {
                    blurBehind.execute(activityTouriez, listener);
                } catch (RuntimeException ex) {
                    // ignored
                }
            }
        });
        // The toolbar color comes from the holder's base color on every build.
        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());


        chatLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks within 3000 ms of the last accepted one are ignored: after an accepted
                // click at 10000 ms, a click at 12500 is dropped and one at 13000 goes through.
                // Dropped clicks do not move the timestamp.
                if (SystemClock.elapsedRealtime() - mLastClickTimeChat < 3000) {
                    return;
                }
                mLastClickTimeChat = SystemClock.elapsedRealtime();
                showLiveChatScreen();
            }
        });
    }

    /**
     * With the icon enabled, a non-empty ICON_URL in the bundle is loaded and kept in the static
     * field; otherwise the kept URL is loaded. With it disabled, the icon is hidden and the title
     * loses its left margin. Any exception is printed and leaves the icon as it was.
     */
    void setIcon() {
        try {
            if (needDisplayTopIcon) {
                if (coreBundle != null && coreBundle.getString(ICON_URL) != null && !"".equals(coreBundle.getString(ICON_URL))) {
                    iconUrl = coreBundle.getString(ICON_URL);
                    Picasso.get()
                            .load(iconUrl)
                            .into(icon);

                } else {
                    Picasso.get()
                            .load(iconUrl)
                            .into(icon);
                }
            } else {
                LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                // Only the left margin is zeroed, so the title slides into the icon's place while
                // keeping its other margins.
                textViewParams.setMargins(0, textViewParams.topMargin, textViewParams.rightMargin, textViewParams.bottomMargin);
                textView.setLayoutParams(textViewParams);
                icon.setVisibility(View.GONE);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Always lowercased, e.g. "Home" shows as "home"; a null title throws on toString.
        textView.setText(title.toString().toLowerCase());
    }


    /**
     * Pads the badge by 2dp on top and 1dp on the other sides, shows the current count, and
     * registers a pull listener so every chat pull refreshes it. It does nothing when the badge
     * view is absent.
     */
    public void setupChatIndicator() {
        if (chatCountLabel != null) {
            int pp = Math.round(Utils.convertDpToPixel(2, getApplicationContext()));
            int pp2 = Math.round(Utils.convertDpToPixel(1, getApplicationContext()));
            chatCountLabel.setPadding(pp2, pp, pp2, pp2);
            chatCountLabel.setIncludeFontPadding(false);
            setChatTotal();
            setChatPullListener(new TouriezShareActivity.ChatPullListener() {
                @Override
                public void onChatPull() {
                    setChatTotal();
                }
            });
        }
    }


    /**
     * Requires activityContainer, so it only works after setContentView.
     */
    public void showSnackbar(String message) {
        Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Thin wrapper kept as a single point that subclasses can override; onNewIntent launches
     * through it.
     */
    public void startChildActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Same wrapper for result launches, used by the scanner and menu flows with codes 100, 200 and
     * 1003.
     */
    public void startChildActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }


    /**
     * Sets a drawable resource directly and bypasses Picasso; icon must already be bound by
     * setContentView.
     */
    public void setIcon(int id) {
        icon.setImageDrawable(ContextCompat.getDrawable(this, id));
    }
}
