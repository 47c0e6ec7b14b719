/*
 * Loads one movie's details in the background, renders them, and plays the movie, its trailer or a
 * preceding ad in an embedded player fragment, or sends it to a TV through a bound cast service.
 * Control runs from the details fetch to setMovieData, then from the purchase button through the
 * login callbacks to a "playingStatus" analytic. That analytic's reply leads to selectDevice,
 * playMovie, the optional cache check and the ad lookup, and ends in playMovieReal. Player
 * callbacks return through cleanUp, which either resumes the movie stashed in pMM after an ad or
 * tears playback down. The flags playAds, isPlayMovieOnPhone, isPlayTrailerOnPhone and
 * POSITION_SEEK_TO are shared along this path. onResume and onPause/onStop pair the receiver
 * registration and the service binding.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minoza.player.model.InitParams;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.model.AdsInfoApiModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.PendingMovieModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.CacheTextView;
import my.altetia.altetia.utils.CustomClickableSpan;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.BlurringView;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the player fragment's finish, close, resize and error callbacks, and acts as the click
 * target for the trailer and purchase buttons.
 */
public class MovieDetailActivity extends CoreActivity implements MediaPlayerFragment.IFragmentInteraction, View.OnTouchListener, View.OnClickListener {

    private final static String TAG = "hole";
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_ACTIVITY = "BUNDLE_ACTIVITY";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String POSITION = "POSITION";
    /**
     * Only written, always to false, when a fragment is attached.
     */
    private boolean mDebug = false;
    /**
     * Stays null until the details request returns status 200, so most methods check it before
     * using it.
     */
    MovieDetailApiModel.ItemDetails detail;

    /**
     * Set and cleared by the service connection below; the hotel-TV branch of playMovieReal sends
     * its request through it.
     */
    WSCastService mService;
    private boolean isBound = false;

    /**
     * The details endpoint taken from the launching intent and passed to the detail request.
     */
    String url;
    TimeLineApiModel.LangModel labels;
    Activity activity;
    RelativeLayout layout, contentLayout;
    CoreActivity coreActivity;
    CoreActivity coreAct;
    ProgressBar progressBar;
    ScrollView scrollView;
    CardView imageCard;
    ImageView fanart;

    TextView name, addedDate, rating, duration, cast, genre, purchase, trailer;
    TextViewPlus synopsis, disclaimer;
    LoginDataModel loginData;
    MakeService makeService;
    private String pendingHotelDevice;
    /**
     * fromNotif hides the floating controls and skips the chat UI changes on rotation; the two
     * play flags tell a running movie from a running trailer in the analytic and teardown checks.
     */
    boolean fromNotif, isPlayMovieOnPhone, isPlayTrailerOnPhone;
    TextView currency, price, oldPrice;
    LinearLayout starLayout, bottomLayout, purchaseBarTopLayout;
    View mToolbar, bottomLine;
    RelativeLayout blurLayout;
    LinearLayout blurPaymentLayout;
    BlurringView blurringView;
    ImageView onSale, nonOnSale_purchase, playable;
    MediaPlayer player;
    /**
     * executeOnResume makes the first onResume skip the pre-demo check; isScrollable is read by
     * the scroll view's touch listener; isBlurred marks the payment overlay as open.
     */
    boolean executeOnResume = false, isScrollable, isErrorForceStop = false, isBlurred;
    /**
     * Static, so it survives this instance; set when the user picks Restart in the
     * continue-watching dialog.
     */
    public static boolean isRestart;
    /**
     * 0 until setMovieData has run, then 1; setOverlay and setPreDemo keep the purchase bar hidden
     * while it is 0.
     */
    public int apiVisible = 0;
    CacheTextView ads_countdown_tv;
    String fromActivity, uuid;
    /**
     * trackTask, pendingSeekToPos and pendingHotelDevice hold the last login request so
     * postLoggedin can finish it after a login that completes elsewhere.
     */
    private String trackTask;
    private double pendingSeekToPos;
    private BottomSheetDialog bottomSheetDialog, bottomSheetDialogCont;
    /**
     * Set in onPause when the player was running, and consumed in onResume to restore non-ad
     * playback.
     */
    private boolean isPlayingBeforeOnPause = false;
    /**
     * Static resume position in player units; zeroed while an ad plays and restored from pMM when
     * the movie takes over.
     */
    static double POSITION_SEEK_TO;
    /**
     * 1 once the user taps skip on an ad, sent with the ads-watched report and then reset to 0.
     */
    private int adsSkipped = 0;
    /**
     * Holds the movie URL, licence URL, token and seek position while an ad plays in front of it,
     * so cleanUp can start the movie afterwards.
     */
    PendingMovieModel pMM = new PendingMovieModel();

    /**
     * Builds the player start parameters and swaps a new player fragment into the holder; used for
     * ads, trailers and movies alike, and each call replaces whatever fragment was playing.
     */
    private void attachVideoFragment(String url_movie, String movie_licensingKey, String movie_jwt_token, double startPosition, int skippable) {
        InitParams initParams = new InitParams();
        MediaPlayerFragment.FragmentParams params = new MediaPlayerFragment.FragmentParams();
        params.isDebug = false;
        mDebug = false;
        params.uiVolumeControl = false;

        initParams.contentUrl = url_movie;

        // The licence server and DRM message are set only for non-empty values, so trailers and
        // ads, which pass null, start without DRM.
        if (movie_licensingKey != null && !movie_licensingKey.isEmpty()) {
            initParams.licenseServerUrl = movie_licensingKey;
        }

        if (movie_jwt_token != null && !movie_jwt_token.isEmpty()) {
            initParams.axDrmMessage = movie_jwt_token;
        }

        initParams.audioStream = null;
        initParams.subtitleStream = null;
        initParams.bitrate = 0;
        initParams.autoStart = true;
        // The position is truncated, not rounded: 12345.9 becomes 12345.
        initParams.startPosition = (long) startPosition;
        initParams.playerRestrictions = null;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops any previous player fragment in the holder, so an ad's fragment is
        // discarded when the movie is attached.
        MediaPlayerFragment fragment = MediaPlayerFragment.getInstance(initParams, params);

        ft.replace(R.id.axlibrary_video_player_fragment_holder, fragment);
        ft.commit();

        // Kept in a field so the anonymous listener below can hand this activity to the player.
        coreAct = this;
        // Runs when the fragment reports it is prepared; configures ad mode and the resize icon,
        // and any exception in here is swallowed.
        fragment.setMyPreparedListener(new MediaPlayerFragment.MyPreparedListener() {
            @Override
            public void onMyPrepared() {
                try {
                    if (getPlayer() != null) {
                        getPlayer().setCoreAct(coreAct);
                        // Tells the player whether the current item is an ad, using the playAds
                        // flag set before the attach.
                        getPlayer().toggleAds(playAds);

                        if(playAds) {
                            // The visit-advertiser link is shown only when the ad info carried a
                            // website URL.
                            if(adsWebsiteUrl != null && !adsWebsiteUrl.isEmpty()) {
                                ads_visit_tv = findViewById(R.id.ads_visit);
                                ads_visit_tv.setText(labels.getTitles().getVisit_advertiser());
                                ads_visit_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(adsWebsiteUrl != null && !adsWebsiteUrl.isEmpty()) {
                                            openWebPage(adsWebsiteUrl);
                                        }

                                        // Opening the advertiser page ends the ad without resuming
                                        // the movie; fromLink is then set so the next ads-watched
                                        // report from onPause records the click.
                                        cleanUp(false, true, false);
                                        fromLink = true;
                                    }
                                });
                                ads_visit_tv.setVisibility(View.VISIBLE);
                            }
                            setMaxIcon(false);
                        } else {
                            // For non-ads, the resize icon shows the maximised state only in
                            // landscape.
                            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                getPlayer().toggleMaxIcon(false);
                            } else {
                                getPlayer().toggleMaxIcon(true);
                            }
                        }
                    }

                    // Stores the ad's skip setting for the ad controls; -1 means the ad cannot be
                    // skipped.
                    ads_skip_latest = skippable;
                } catch (Exception ignore) {

                }
            }
        });
    }

    /**
     * Common exit for every player end: isStop marks a natural finish, isAdsPlayed marks that an
     * ad was on screen, and resume asks to go on to the stored movie. It reports the stop, then
     * either starts the movie or resets the UI.
     */
    public void cleanUp(Boolean isStop, boolean isAdsPlayed, boolean resume) {
        boolean isStopServed = false;
        // A stop is reported only for a movie, never for an ad, and only when the movie plays on
        // the phone or, with no trailer, on a cast session.
        if (!isAdsPlayed && (isPlayMovieOnPhone || (!isPlayTrailerOnPhone && WSCastService.IS_MEDIA_ON_GOING))) {
            if (detail != null && detail.getMovie() != null && !detail.getMovie().isEmpty() && getPlayer() != null) {
                int mId = detail.getId();
                // On a natural finish 10000 is taken off the reported position, e.g. 5400000 is
                // reported as 5390000.
                if (isStop) {
                    new MediaAnalytic("stopped", mId, (getCurrentPosition() - 10000)).execute();
                } else {
                    new MediaAnalytic("stopped", mId, (getCurrentPosition())).execute();
                }
                // Tells the reset below that the stop was already reported, which skips its stopMe
                // call and allows the rate prompt.
                isStopServed = true;
            }
        }

        // After an ad, the movie starts only with a network; the ad report uses the elapsed time,
        // log id and skip flag collected during the ad.
        if(isAdsPlayed && resume) {
            playAds = false;
            if (my.altetia.altetia.utils.Utils.haveNetworkConnection(this)) {
                isPlayMovieOnPhone = true;
                POSITION_SEEK_TO = pMM.getSeekTo();
                new PostAdsWatched(adsWatchedElapsed, adsLogId, false, adsSkipped).execute();
                adsSkipped = 0;
                // Skippable is -1 because only ads can be skipped.
                attachVideoFragment(pMM.getParsedURL(), pMM.getLicenseURL(), pMM.getJwt_Token(), pMM.getSeekTo(), -1);

                int mId = detail.getId();
                new MediaAnalytic("playing", mId, (getCurrentPosition())).execute();
            } else {
                isPlayMovieOnPhone = false;
                adsSkipped = 0;
                Snackbar.make(activityContainer, labels.getMessages().getNo_internet_found(), Snackbar.LENGTH_LONG).show();
                resetViderFragmentOnFinish(isStopServed);
            }
        } else {
            // Reached on a plain movie or trailer end, or on an ad end that must not resume, e.g.
            // the visit link or onPause.
            if (isAdsPlayed) {
                playAds = false;
            }
            resetViderFragmentOnFinish(isStopServed);
        }
    }

    /**
     * Binding is done in onResume and undone in onPause/onStop; isBound keeps unbindService from
     * being called twice.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;
            // Turns off position updates from the service while this screen is bound.
            mService.enablePositionUpdate(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            isBound = false;
        }

    };

    /**
     * An ad that ends naturally hands over to the movie; a movie that ends is reported as a
     * finish, which triggers the 10000 offset in cleanUp.
     */
    @Override
    public void onVideoFragmentFinished() {
        if (playAds) {
            resetAdCountdown(7);
            cleanUp(true, true, true);
        } else {
            cleanUp(true, false, false);
        }
    }

    /**
     * Same split as a natural finish, but the stop is reported at the current position without the
     * offset.
     */
    @Override
    public void onVideoFragmentClosed() {
        if (playAds) {
            resetAdCountdown(6);
            cleanUp(false, true, true);
        } else {
            cleanUp(false, false, false);
        }
    }

    @Override
    public void onVideoFragmentMinMax() {
        // Full screen means the action bar is hidden; flipping orientation lets
        // onConfigurationChanged resize the player.
        if (isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * An ad that fails is skipped straight to the movie, without an ads-watched report; a movie or
     * trailer failure resets the player with an error message.
     */
    @Override
    public void onVideoFragmentCriticalError(int errorCode, String msg) {
        String errorMsg = errorCode + ": " + msg;
        Log.e(TAG, "onVideoFragmentCriticalError: " + errorMsg);

        if (playAds) {
            resetAdCountdown(8);
            playAds = false;
            if (my.altetia.altetia.utils.Utils.haveNetworkConnection(this)) {
                isPlayMovieOnPhone = true;
                POSITION_SEEK_TO = pMM.getSeekTo();
                attachVideoFragment(pMM.getParsedURL(), pMM.getLicenseURL(), pMM.getJwt_Token(), pMM.getSeekTo(),-1);

                int mId = detail.getId();
                new MediaAnalytic("playing", mId, (getCurrentPosition())).execute();
            } else {
                Snackbar.make(activityContainer, labels.getMessages().getNo_internet_found(), Snackbar.LENGTH_LONG).show();
                // Passes false because the no-internet message has just been shown.
                resetVideoFragment(false);
            }
        } else {
            resetVideoFragment(true);
        }
    }

    @Override
    public void onVideoFragmentMinorError(int errorCode, String msg) {
        Log.w(TAG, errorCode + ": Minor error appears: " + msg);
    }

    @Override
    public void onPlayerViewCreated() {

    }

    /**
     * A null dialog is allowed; GetAdsInfo then creates its own.
     */
    private void checkAds(boolean playOnTV, double seekTo, String cacheURL, ProgressDialog pDialog) {
        new GetAdsInfo(playOnTV, seekTo, cacheURL, pDialog).execute();
    }

    /**
     * Reports how long an ad was watched, whether it was skipped and whether its link was opened;
     * the result is not used.
     */
    private class PostAdsWatched extends AsyncTask<Void, Void, Integer> {
        private long elapsed_time;
        private int logId, skip;
        private boolean fromLink;

        private PostAdsWatched(long elapsed_time, int logId, boolean fromLink, int skip) {
            this.elapsed_time = elapsed_time;
            this.logId = logId;
            this.fromLink = fromLink;
            this.skip = skip;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return Core.getInstance().getAppService().postAdsWatched(elapsed_time, logId, fromLink, skip);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Runs only on Wi-Fi with a cache server configured; it shows the loading dialog and passes it
     * on to GetAdsInfo, so a single dialog covers both requests.
     */
    private class CheckCacheUp extends AsyncTask<Void, Void, Pair<Boolean, Integer>> {
        private boolean playOnTV;
        private double seekTo;
        private String cacheIp, cacheURL;
        private ProgressDialog progressDialog;

        private CheckCacheUp(boolean playOnTV, double seekTo, String cacheIp, String cacheURL) {
            this.playOnTV = playOnTV;
            this.seekTo = seekTo;
            this.cacheIp = cacheIp;
            this.cacheURL = cacheURL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialogUtil.setupLoadingDialog(MovieDetailActivity.this, labels.getMessages().getLoading(), false);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Pair<Boolean, Integer> doInBackground(Void... voids) {
            // Checks the cache server by IP on a background thread.
            return Core.getInstance().getAppService().checkCacheOk(cacheIp);
        }

        @Override
        protected void onPostExecute(final Pair<Boolean, Integer> result) {
            // Any result with a non-null first value keeps the cache URL; a null result sends
            // null, and playMovieReal then falls back to the movie's own URL.
            if(result != null && result.first != null) {
                checkAds(playOnTV, seekTo, cacheURL, progressDialog);
            } else {
                checkAds(playOnTV, seekTo, null, progressDialog);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the ad to show before a movie and always continues to playMovieReal, with or without
     * an ad.
     */
    private class GetAdsInfo extends AsyncTask<Void, Void, Pair<AdsInfoApiModel, Integer>> {
        private boolean playOnTV;
        private double seekTo;
        private String url;
        private ProgressDialog progressDialog;

        private GetAdsInfo(boolean playOnTV, double seekTo, String url, ProgressDialog progressDialog) {
            this.playOnTV = playOnTV;
            this.seekTo = seekTo;
            this.url = url;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Creates the dialog only when none was handed over, i.e. when no cache check ran
            // first.
            if(progressDialog == null) {
                progressDialog = ProgressDialogUtil.setupLoadingDialog(MovieDetailActivity.this, labels.getMessages().getLoading(), false);
            }

            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Pair<AdsInfoApiModel, Integer> doInBackground(Void... voids) {
            return Core.getInstance().getAppService().getAdsInfo();
        }

        @Override
        protected void onPostExecute(final Pair<AdsInfoApiModel, Integer> result) {
            // A failed or empty reply is replaced with a freshly built model, so playMovieReal
            // always receives a non-null model.
            if(result != null && result.first != null) {
                playMovieReal(playOnTV, seekTo, url, result.first, progressDialog);
            } else {
                playMovieReal(playOnTV, seekTo, url, new AdsInfoApiModel(), progressDialog);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Empties the app's cache directory, including the directory itself; any exception is ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first failure with false. A directory is deleted only
     * after its children, since a non-empty directory cannot be deleted; null or a path that is
     * neither a file nor a directory gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void openWebPage(String url) {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startChildActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player sees key events first; the activity handles them only if the player does not
        // consume them.
        if (getPlayer() != null) {
            return getPlayer().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Lays the screen out for the new orientation. Portrait shows the bars and a 188dp-high player
     * with a 13dp margin; landscape hides them and lets the player fill the display.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout mediaPlayerFrame = (FrameLayout) findViewById(R.id.axlibrary_video_player_fragment_holder);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaPlayerFrame.getLayoutParams();
        int commonPadding = 0;

        ads_visit_tv = findViewById(R.id.ads_visit);
        LinearLayout padding_ly = findViewById(R.id.padding_ly);

        // In portrait the purchase bar and its line are brought above the scroll view again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomLayout.bringToFront();
            bottomLine.bringToFront();
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            mToolbar.setVisibility(View.VISIBLE);
            hideBottomBar(false);
            // Screens opened from a notification keep their floating controls hidden, so the
            // toggles here are skipped.
            if (!fromNotif) {
                isPlayerRotate = false;
                setChatTotal();
                getAltetia().setVisibility(View.VISIBLE);
            }

            if (getPlayer() != null) {
                getPlayer().toggleMaxIcon(false);
            }

            if (playAds) {
                setMaxIcon(false);
            }

            // 13dp becomes, for example, 39px on a density-3 screen; the same value is used for
            // all four margins.
            commonPadding = Math.round(my.altetia.altetia.utils.Utils.convertDpToPixel(13, getApplicationContext()));
            params.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
            // 188dp becomes 564px at density 3; this is the fixed portrait player height.
            int pixelsAspectRatio = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());
            params.height = pixelsAspectRatio;
            int textPaddingPort = getResources().getDimensionPixelSize(R.dimen.ads_link_padding_portrait);
            ads_visit_tv.setPadding(0, textPaddingPort, textPaddingPort, 0);

            int adsPadding = getResources().getDimensionPixelSize(R.dimen.ads_main_padding_portrait);
            padding_ly.setPadding(adsPadding, adsPadding, adsPadding, adsPadding);
            // scrolling is allowed in portrait
            isScrollable = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Scrolling to the top keeps the player frame in view while the content is locked.
            scrollView.bringToFront();
            scrollView.scrollTo(0, 0);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            mToolbar.setVisibility(View.GONE);
            hideBottomBar(true);
            if (!fromNotif) {
                isPlayerRotate = true;
                getChatCountLabel().setVisibility(View.INVISIBLE);
                getAltetia().setVisibility(View.INVISIBLE);
            }

            if (getPlayer() != null) {
                getPlayer().toggleMaxIcon(true);
            }

            if (playAds) {
                setMaxIcon(true);
            }

            // With on-screen navigation keys the width is MATCH_PARENT; otherwise it is the raw
            // display width.
            if(my.altetia.altetia.utils.Utils.hasVirtualSoftKeys(this)) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.width = my.altetia.altetia.utils.Utils.getDisplayWidth(getApplicationContext());
            }
            // The height leaves 21dp at the bottom, e.g. 1080 - 63 = 1017px at density 3.
            params.height = my.altetia.altetia.utils.Utils.getDisplayHeight(getApplicationContext()) - Math.round(my.altetia.altetia.utils.Utils.convertDpToPixel(21, getApplicationContext()));
            int textPadding = getResources().getDimensionPixelSize(R.dimen.ads_link_padding_landscape);
            ads_visit_tv.setPadding(0, textPadding, textPadding, 0);
            // Leaves room for two heights of the ad progress bar under the ad controls.
            int padding = getResources().getDimensionPixelSize(R.dimen.ads_video_progress_height) * 2;
            padding_ly.setPadding(0, 0, 0, padding);
            // scrolling is blocked in landscape
            isScrollable = false;
        }

        // commonPadding stays 0 in landscape, so the player has no margin there.
        params.setMargins(commonPadding, commonPadding, commonPadding, commonPadding);
        mediaPlayerFrame.setLayoutParams(params);

        // Re-installed on every change; returning true consumes the touch, which blocks scrolling
        // while isScrollable is false.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isScrollable;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);

        // The labels must be loaded before any view is given text, since every caption below comes
        // from them.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        coreActivity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Intent extras choose the detail URL, the calling screen's name and the title; a
            // missing bundle leaves url null.
            fromNotif = bundle.getBoolean("NOTIF", false);
            url = bundle.getString(BUNDLE_URL, "");
            fromActivity = bundle.getString(BUNDLE_ACTIVITY, "");
            setTitle(bundle.getString(BUNDLE_NAME));
        }
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        activity = this;
        BlurBehind.getInstance().setBackground(this);
        makeService = new MakeService();
        loginData = Core.getInstance().getDataHolder().getLoginData();
        // Uses the stored device id, or generates one when none has been saved yet.
        if (loginData.getUuid() == null || loginData.getUuid().equals("")) {
            uuid = my.altetia.altetia.utils.Utils.generateUUID(this);
        } else {
            uuid = loginData.getUuid();
        }

        layout = (RelativeLayout) findViewById(R.id.activity_movie_detail_main_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_movie_detail_progress_bar);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_movie_detail_content_layout);
        scrollView = (ScrollView) findViewById(R.id.activity_movie_detail_scroll_view);
        TextViewPlus castLabel = findViewById(R.id.movie_cast);
        castLabel.setText(labels.getTitles().getCast());

        TextViewPlus genreLabel = findViewById(R.id.movie_genre);
        genreLabel.setText(labels.getTitles().getGenere());

        TextViewPlus synopsisLabel = findViewById(R.id.movie_synopsis);
        synopsisLabel.setText(labels.getTitles().getSynopsis());

        TextViewPlus discLabel = findViewById(R.id.movie_disclaimer_detail);
        discLabel.setText(labels.getTitles().getDisclaimer());

        imageCard = (CardView) findViewById(R.id.activity_movie_detail_image_card);
        fanart = (ImageView) findViewById(R.id.activity_movie_detail_fanart);
        starLayout = (LinearLayout) findViewById(R.id.activity_movie_detail_star);
        oldPrice = (TextView) findViewById(R.id.activity_movie_detail_on_sale_old_price);
        playable = (ImageView) findViewById(R.id.activity_movie_detail_playable);
        onSale = (ImageView) findViewById(R.id.activity_movie_detail_on_sale);
        nonOnSale_purchase = (ImageView) findViewById(R.id.activity_movie_detail_purchase_required);
        name = (TextView) findViewById(R.id.activity_movie_detail_name);
        addedDate = (TextView) findViewById(R.id.activity_movie_detail_added_date);
        rating = (TextView) findViewById(R.id.activity_movie_detail_rating);
        duration = (TextView) findViewById(R.id.activity_movie_detail_duration);
        trailer = (TextView) findViewById(R.id.activity_movie_detail_trailer);
        trailer.setText(labels.getButtons().getTrailer());
        cast = (TextView) findViewById(R.id.activity_movie_detail_cast);
        genre = (TextView) findViewById(R.id.activity_movie_detail_genre);
        synopsis = (TextViewPlus) findViewById(R.id.activity_movie_detail_synopsis);
        disclaimer = (TextViewPlus) findViewById(R.id.activity_movie_detail_disclaimer);
        bottomLayout = (LinearLayout) findViewById(R.id.purchase_bar_view);
        bottomLine = (View) findViewById(R.id.activity_item_detail_bottom_line);
        currency = (TextView) findViewById(R.id.purchase_bar_currency);
        price = (TextView) findViewById(R.id.purchase_bar_fee);
        price.setVisibility(View.GONE);
        purchaseBarTopLayout = (LinearLayout) findViewById(R.id.purchase_bar_top_layout);
        purchase = (TextView) findViewById(R.id.purchase_bar_button);
        blurLayout = (RelativeLayout) findViewById(R.id.activity_movie_detail_payment);
        blurPaymentLayout = (LinearLayout) findViewById(R.id.activity_movie_detail_payment_layout);
        mToolbar = Core.getInstance().getDataHolder().getToolbar();
        blurringView = (BlurringView) findViewById(R.id.activity_movie_detail_blurring_view);
        // The blurring view draws a blurred copy of the content layout for the payment overlay.
        if (blurringView != null) {
            blurringView.setBlurredView(contentLayout);
        }
        isBlurred = false;
        trailer.setOnClickListener(this);
        purchase.setOnClickListener(this);
        chatLy.setVisibility(View.VISIBLE);
        // Starts the details download; the rest of the screen is filled in when it returns.
        new GetMenuLevelOne().execute();

        ads_skip_ly = findViewById(R.id.ads_skip_ly);
        ads_skip_txt = ads_skip_ly.findViewById(R.id.ads_skip_txt);
        ads_skip_txt.setIncludeFontPadding(false);
        ads_skip_img = ads_skip_ly.findViewById(R.id.ads_skip_img);
        ads_min_max_img = findViewById(R.id.ads_min_max);
        // The ad overlay's resize button behaves like the player's own min/max control.
        ads_min_max_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoFragmentMinMax();
            }
        });
        ads_sb = findViewById(R.id.ads_seekbar);
        // The ad progress bar uses a range of 0 to 1000.
        ads_sb.setMax(1000);
        ads_countdown_tv = findViewById(R.id.ads_countdown);
        ads_skip_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the ad has become skippable; a skip is recorded and the
                // movie resumes through cleanUp.
                if(ads_can_skip_now) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetAdCountdown(3);
                            adsSkipped = 1;
                            cleanUp(true, true, true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, a stop is reported only when the movie is not playing and has moved past
        // position 1.
        if (isPlayMovieOnPhone || (!isPlayTrailerOnPhone && WSCastService.IS_MEDIA_ON_GOING)) {
            if (detail != null && detail.getMovie() != null && !detail.getMovie().isEmpty() && getPlayer() != null) {
                Boolean isPl = !getPlayer().isPlaying() && getCurrentPosition() > 1;
                if (isPl) {
                    int mId = detail.getId();
                    new MediaAnalytic("stopped", mId, getCurrentPosition()).execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getPlayer() != null) {
            // The player's state is recorded before it is paused, so onResume can restore it.
            if (getPlayer().isPlaying()) {
                isPlayingBeforeOnPause = true;
            }

            // During a movie or trailer the player is paused and a movie pause is reported. During
            // an ad the ad is ended without resuming, and its viewing is reported with the link
            // flag, which is then cleared.
            if (!getPlayer().getAds()) {
                if (isPlayMovieOnPhone || (!isPlayTrailerOnPhone && WSCastService.IS_MEDIA_ON_GOING)) {
                    if (detail != null && detail.getMovie() != null && !detail.getMovie().isEmpty() && getPlayer() != null && getPlayer().isPlaying()) {
                        int mId = detail.getId();
                        getPlayer().stopMe();
                        new MediaAnalytic("paused", mId, getCurrentPosition()).execute();
                    }
                }
                if (getPlayer() != null && getPlayer().isPlaying()) {
                    getPlayer().onPause();
                }
            } else {
                cleanUp(false, true, false);
                new PostAdsWatched(adsWatchedElapsed, adsLogId, fromLink, adsSkipped).execute();
                fromLink = false;
            }
        }
        // Matches the registration done in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    /**
     * Fills the detail views from the loaded detail; any exception hides the content and shows a
     * generic message.
     */
    void setMovieData() {
        // fanart
        try {
            Picasso.get().load(detail.getFanart()).into(fanart);
        } catch (Exception e) {
        }

        try {
            // star
            String userRating = detail.getUserRating();
            // The first character is the whole-star count: "3.7" gives 3 full stars, ".7" adds a
            // 4th, and one white star pads the row to 5. "3.5" gives 3 full, one half and one
            // white.
            String deci = userRating.substring(0, 1);
            int num = Integer.parseInt(deci);
            for (int i = 0; i < num; i++) {
                ImageView starLayoutFullImage = new ImageView(this);
                starLayoutFullImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.starratingyellow));
                starLayout.addView(starLayoutFullImage);
            }
            // Contains-checks match anywhere in the string, so "3.45" also gets a half star.
            if (userRating.contains(".4") || userRating.contains(".5") || userRating.contains(".6")) {
                ImageView starLayoutHalf = new ImageView(this);
                starLayoutHalf.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.starratinghalf));
                starLayout.addView(starLayoutHalf);
            } else if (userRating.contains(".7") || userRating.contains(".8") || userRating.contains(".9")) {
                ImageView starLayoutFull = new ImageView(this);
                starLayoutFull.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.starratingyellow));
                starLayout.addView(starLayoutFull);
            }
            // Pads the row up to five stars with white ones.
            int diff = 5 - starLayout.getChildCount();
            for (int g = 0; g < diff; g++) {
                ImageView starLayoutNull = new ImageView(this);
                starLayoutNull.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.starratingwhite));
                starLayout.addView(starLayoutNull);
            }
            int s = starLayout.getChildCount();
            // Trims from the end down to five children, e.g. "5.8" adds 6 stars and the last is
            // removed.
            for (int t = s; t > 5; t--) {
                starLayout.removeView(starLayout.getChildAt(t - 1));
            }

            // name
            name.setText(detail.getName());
            addedDate.setText(detail.getYear());
            rating.setText(detail.getRating());
            // The suffix is appended without a space: "120" is shown as "120mins".
            duration.setText(detail.getDuration().concat("mins"));
            // Comma-space pairs are replaced first, then bare commas: "A, B,C" becomes three
            // lines.
            cast.setText((detail.getCast().replaceAll(",\\s+", "\n")).replaceAll(",", "\n"));
            String gen = "";
            // Joins the genres with newlines and no trailing newline; an empty list gives an empty
            // string.
            for (int i = 0, size = detail.getGenre().size(); i < size; i++) {
                gen = gen.concat(detail.getGenre().get(i));
                if (i != size - 1) {
                    gen = gen.concat("\n");
                }
            }
            genre.setText(gen);
            synopsis.setText(detail.getDescription());

            synopsis.postHyperLink(synopsis);
            currency.setText(detail.getCurrency());

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
            anim.setDuration(800);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);

            // Both branches show Play, hide the price views, mark the data as loaded and refresh
            // the purchase bar.
            if (fromActivity.equals("MovieBuffetActivity")) {
                purchase.setText(labels.getButtons().getPlay());
                currency.setVisibility(View.GONE);
                onSale.setVisibility(View.INVISIBLE);
                oldPrice.setVisibility(View.INVISIBLE);
                nonOnSale_purchase.setVisibility(View.INVISIBLE);
                apiVisible = 1;
                setOverlay();
            } else {
                purchase.setText(labels.getButtons().getPlay());
                currency.setVisibility(View.GONE);
                onSale.setVisibility(View.INVISIBLE);
                oldPrice.setVisibility(View.INVISIBLE);
                nonOnSale_purchase.setVisibility(View.INVISIBLE);
                apiVisible = 1;
                setOverlay();
            }

            String disclaimerURL = detail.getDisclaimer();
            // The text between '<' and '>' becomes a clickable span after both brackets are
            // removed.
            int urlStartIndex = disclaimerURL.indexOf('<');
            int urlEndIndex = disclaimerURL.indexOf('>');

            String clickTxt = disclaimerURL.replace("<", "");
            clickTxt = clickTxt.replace(">", "");


            SpannableString ss = new SpannableString(clickTxt);

            if ((urlStartIndex != -1 && urlEndIndex != -1)) {
                CustomClickableSpan clickableSpan = new CustomClickableSpan(this);
                // Removing '<' shifts the text left by one, so the span ends at the '>' index
                // minus 1: in "See <terms> here", '<' is at 4 and '>' at 10, and in "See terms
                // here" the span 4..9 covers "terms".
                ss.setSpan(clickableSpan, urlStartIndex, urlEndIndex-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            disclaimer.setText(ss);
            disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            contentLayout.setVisibility(View.INVISIBLE);
            Snackbar.make(activityContainer, "Oops, something wrong.", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Always returns false, so touches continue to normal handling.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0) {
            permissions[0].substring(permissions[0].lastIndexOf(".") + 1);
        }
        // Code 200 is the camera request. When granted, the scanner opens and returns under code
        // 2014; when denied with a rationale, a dialog offers to ask again; otherwise nothing
        // happens.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, BarcodeScannerAltetia.class);
                    intent.putExtra("TRACE_REQ_CODE", 2014);
                    startChildActivityForResult(intent, 2014);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(MovieDetailActivity.this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(MovieDetailActivity.this, R.style.AlertDialogStyle)
                            .setMessage(R.string.camera_request_dialog)
                            .setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 200);
                                }
                            })
                            .setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Snackbar.make(activityContainer, labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_LONG).show();
                                }
                            })
                            .create()
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stores the task and its arguments, starts the shared login flow, and registers the listener
     * that routes the outcome by task name. Continue and restart go to device selection, the cast
     * task to the cast listener, and anything else to play.
     */
    public void doLoginOption(final String taskName, final double seekToPos, final String hotelDevice) {
        trackTask = taskName;
        pendingSeekToPos = seekToPos;
        pendingHotelDevice = hotelDevice;
        loginData.setUuid(uuid);
        loginData.setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        // Only non-complimentary titles are flagged as passing the pre-demo step.
        boolean preDemoPass = !"COMPLIMENTARY".equals(detail.getCategory_type());
        new ShareActivity.DoLoginOption(activity, this, 200, 2014, true, true, taskName, false, preDemoPass, false).execute();
        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginSuccess(String taskName) {
                switch(taskName) {
                    case "WSCastService": wsCastServiceListener.onWSCastService(true); break;
                    case "ContinueMovie": selectDevice(seekToPos, hotelDevice); break;
                    case "RestartMovie" : selectDevice(0, hotelDevice); break;
                    // After a fresh login the default task goes through postLoggedin, which also
                    // refreshes the pre-demo state; when no login was needed it starts play
                    // directly.
                    default: postLoggedin();
                }
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginNotRequired(String taskName) {
                switch(taskName) {
                    case "WSCastService": wsCastServiceListener.onWSCastService(false); break;
                    case "ContinueMovie": selectDevice(seekToPos, hotelDevice); break;
                    case "RestartMovie" : selectDevice(0, hotelDevice); break;
                    default: startPlay();
                }
            }
        });
    }

    /**
     * Finishes the task saved by doLoginOption; used when the login result arrives later, for
     * example after a scanned login.
     */
    void postLoggedin() {
        switch (trackTask) {
            case "ContinueMovie":
                selectDevice(pendingSeekToPos, pendingHotelDevice);
                break;
            case "RestartMovie":
                selectDevice(0d, pendingHotelDevice);
                break;
            case "WSCastService":
                wsCastServiceListener.onWSCastService(true);
                break;
            default:
                // After pre-demo is refreshed, play starts only if the account is no longer in
                // pre-demo.
                setPreDemo();
                if (!Core.getInstance().getDataHolder().getLoginData().isPreDemo()) {
                    startPlay();
                }
                break;
        }
    }

    /**
     * Runs the default login path, which ends in startPlay.
     */
    void postSocial() {
        doLoginOption("MovieDetails", 0.0, "");
    }

    /**
     * Reads the details from the shared data holder, not the field, and sends a "playingStatus"
     * analytic. Its reply in MediaAnalytic decides whether to start fresh, offer continue or
     * restart, or log in again.
     */
    void startPlay() {
        MovieDetailApiModel.ItemDetails detail = Core.getInstance().getDataHolder().getMovieDetails();
        if (detail != null && detail.getMovie() != null && !detail.getMovie().isEmpty()) {
            int mId = detail.getId();
            try {
                player.prepare();
            } catch (Exception e) {
            }
            new MediaAnalytic("playingStatus", mId, 0).execute();
        }
    }

    /**
     * Hotel users with device "0" play on the phone; other hotel users are asked whether to play
     * on the TV (Yes) or on the phone (No). Non-hotel users always start on the phone from 0,
     * ignoring seekTo.
     */
    private void selectDevice(final double seekTo, final String hotel_device) {
        if (Core.getInstance().getDataHolder().isHotel()) {
            if (hotel_device.equals("0")) {
                playMovie(false, seekTo);
            } else {
                bottomSheetDialog = Core.getInstance().getAltetiaDialogs().generalDialog(
                        1,
                        this, this,
                        labels.getTitles().getHotel_label_2(),
                        labels.getMessages().getContinue_watching(),
                        labels.getButtons().getYes(),
                        labels.getButtons().getNo(),
                        new AltetiaDialogs.BottomSheetListener() {
                            @Override
                            public void onButton1Clicked(BottomSheetDialog dialog) {
                                dialog.dismiss();
                                playMovie(true, seekTo);
                            }

                            @Override
                            public void onButton2Clicked(BottomSheetDialog dialog) {
                                dialog.dismiss();
                                playMovie(false, seekTo);
                            }

                            @Override
                            public void onButton3Clicked(BottomSheetDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDismiss(BottomSheetDialog dialog) {

                            }
                        }
                );
                // The dialog is shown only while the activity is alive and cannot be dismissed by
                // tapping outside.
                if (bottomSheetDialog != null && !isFinishing()) {
                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                    bottomSheetDialog.show();
                }
            }
        } else {
            playMovie(false, 0);
        }
    }

    /**
     * Acts only after the details have loaded and only when the stored pre-demo flag differs from
     * pagePreDemo; it flips pagePreDemo and redraws the bar, so repeated calls with no change do
     * nothing.
     */
    private void setPreDemo() {
        if (apiVisible != 0 && Core.getInstance().getDataHolder().getLoginData().isPreDemo() != pagePreDemo) {
            pagePreDemo = !pagePreDemo;
            setOverlay();
        }
    }

    private void setOverlay() {
        // The bar stays hidden in pre-demo, for web check-in, or while the details are not loaded;
        // otherwise it is shown and slides in over 800ms.
        if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() || Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in() || apiVisible != 1) {
            shareInvisible();
        } else if (apiVisible == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
            anim.setDuration(800);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            bottomLayout.startAnimation(anim);
            bottomLine.startAnimation(anim);
        }
    }

    void shareInvisible() {
        // The animation is cleared as well, since a fill-after animation would otherwise keep
        // drawing the bar.
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.clearAnimation();
        bottomLayout.requestLayout();
        bottomLine.setVisibility(View.GONE);
        bottomLine.clearAnimation();
        bottomLine.requestLayout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_movie_detail_trailer:
                // The trailer button is disabled while the trailer plays and re-enabled by either
                // reset method.
                trailer.setEnabled(false);
                resetAdCountdown(5);
                imageCard.setVisibility(View.INVISIBLE);
                try {
                    deleteCache(MovieDetailActivity.this);
                    // The trailer plays without DRM, from position 0 and unskippable, after the
                    // cache directory has been cleared.
                    attachVideoFragment(detail.getTrailer(), null, null,0, -1);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isPlayTrailerOnPhone = true;
                    isPlayMovieOnPhone = false;
                    playAds = false;
                } catch (SecurityException | IllegalStateException secex) {
                    if (getPlayer() != null) {
                        getPlayer().onStop();
                    }
                    imageCard.setVisibility(View.VISIBLE);
                    trailer.setEnabled(true);
                    isPlayTrailerOnPhone = false;
                    isPlayMovieOnPhone = false;
                    playAds = false;
                    Snackbar.make(activityContainer, labels.getMessages().getFailed_to_play(), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.purchase_bar_button:
                // Complimentary titles use social code 7, all others 8.
                if ("COMPLIMENTARY".equals(detail.getCategory_type())) {
                    doSocial(7, this);
                } else {
                    doSocial(8, this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the payment overlay, then leaves full screen, and only then stops the
        // player and finishes; exceptions are swallowed, so a failure leaves the screen open.
        try {
            if (isBlurred) {
                isBlurred = false;
                contentLayout.bringToFront();
                blurLayout.setVisibility(View.INVISIBLE);
                blurPaymentLayout.removeAllViews();
            } else if (isFullScreen()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (getPlayer() != null) {
                    getPlayer().stopMe();
                }
                // The caller's list position is returned with RESULT_CANCELED only once the
                // details have loaded; otherwise RESULT_FIRST_USER is returned.
                if (getIntent().hasExtra(POSITION) && getIntent().getStringExtra(POSITION) != null && detail != null) {
                    Intent intent = new Intent();
                    intent.putExtra(POSITION, getIntent().getStringExtra(POSITION));
                    setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    setResult(RESULT_FIRST_USER);
                }
                super.onBackPressed();
            }
        } catch (Exception e) {

        }
    }

    public boolean isFullScreen() {
        // Full screen is true only when an action bar exists and is hidden; with no action bar the
        // answer is false.
        return !(getSupportActionBar() == null || getSupportActionBar().isShowing());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 1 adds a listener that re-checks pre-demo when the menu login completes.
            case 1:
                if (resultCode == RESULT_FIRST_USER) {
                    setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                        @Override
                        public void onMenuLoginCompleted() {
                            setPreDemo();
                        }
                    });
                }
                break;
            case 2014:
                if (resultCode == RESULT_FIRST_USER) {
                    // Code 2014 is the scanner started after the camera grant; its "result" string
                    // is used to log in.
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    new ShareActivity.LogIn(loginData, this, result).execute();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Tears down after a player error: shows the trailer or movie failure message when asked,
     * stops and releases the player, restores the buttons and returns to portrait.
     */
    public void resetVideoFragment(boolean showError) {
        if (isPlayTrailerOnPhone) {
            isPlayTrailerOnPhone = false;
            if (showError) {
                Snackbar.make(activityContainer, labels.getMessages().getFailed_to_play(), Snackbar.LENGTH_LONG).show();
            }
        } else {
            if (showError) {
                Snackbar.make(activityContainer, labels.getTitles().getMovie_cannot_be_played(), Snackbar.LENGTH_LONG).show();
            }
        }

        isErrorForceStop = true;
        if (getPlayer() != null) {
            getPlayer().stopMe();
            getPlayer().killMe();
        }
        imageCard.setVisibility(View.VISIBLE);
        purchase.setEnabled(true);
        purchase.setAlpha(1.0f);
        trailer.setEnabled(true);
        if (isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tears down after a normal end; stopMe is skipped when cleanUp already reported the stop. The
     * screen may sleep again afterwards.
     */
    public void resetViderFragmentOnFinish(boolean isStopServed) {
        if (getPlayer() != null) {
            getPlayer().forceHideControls();
            if (!isStopServed) {
                getPlayer().stopMe();
            }
            getPlayer().killMe();
        }
        imageCard.setVisibility(View.VISIBLE);
        purchase.setEnabled(true);
        purchase.setAlpha(1.0f);
        trailer.setEnabled(true);

        if (isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The rate prompt appears only after a reported stop of a phone movie, and only if it has
        // not been shown; the pending rate timer is cancelled first.
        if (isStopServed) {
            if (isPlayMovieOnPhone && !Core.getInstance().getDataHolder().isRateMeShowed()) {
                if (AltetiaApplication.getInstance().getRateMeTimer() != null) {
                    AltetiaApplication.getInstance().getRateMeTimer().cancel();
                }
                new my.altetia.altetia.utils.Utils().rateMyApps(MovieDetailActivity.this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isPlayMovieOnPhone || (!isPlayTrailerOnPhone && WSCastService.IS_MEDIA_ON_GOING)) {
            if (detail != null && detail.getMovie() != null && !detail.getMovie().isEmpty() && getPlayer() != null) {
                // Unlike onDestroy, this also requires the player to be preparing before a stop is
                // reported.
                Boolean isPl = !getPlayer().isPlaying() && getCurrentPosition() > 1 && getPlayer().isPreparing();
                if (isPl) {
                    int mId = detail.getId();
                    new MediaAnalytic("stopped", mId, getCurrentPosition()).execute();
                }
            }
        }
        // Also unbinds here, and the isBound check prevents a second unbind after onPause.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    public int getCurrentPosition() {
        if (getPlayer() != null) {
            // Negative positions are clamped to 0, and 0 is returned when no player exists.
            return Math.max((int) getPlayer().getCurrPos(), 0);
        } else {
            return 0;
        }
    }


    /**
     * Parses both strings in day/month/year 24-hour format and describes the gap in the largest
     * non-zero unit: 2 days 3 hours gives the days text, 3 hours 20 minutes gives hours, 45
     * minutes gives minutes, and under a minute gives the fixed text. A parse failure returns an
     * empty string.
     */
    String getTimeRemaining(String expiry_date, String current_date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

        try {
            Date d1 = simpleDateFormat.parse(current_date);
            Date d2 = simpleDateFormat.parse(expiry_date);

            long difference = d2.getTime() - d1.getTime();

            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);

            // 30000 days or more is shown as the infinity sign.
            if (diffDays < 30000) {
                if (diffDays != 0) {
                    return labels.getMessages().getExpires_in() + " " + diffDays + " " + labels.getMessages().getDays();
                }

                if (diffHours == 0) {
                    if (diffMinutes < 1) {
                        return "expires within 1 minutes";
                    }
                    return labels.getMessages().getExpires_in() + " " + diffMinutes + " " + labels.getMessages().getMinutes();
                } else {
                    return labels.getMessages().getExpires_in() + " " + diffHours + " " + labels.getMessages().getHours();
                }
            } else {
                return "\u221E";
            }


        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Uses the cache server only when both its IP and URL are set and Wi-Fi is connected or
     * connecting; otherwise it goes straight to the ad lookup with no cache URL and no dialog.
     */
    private void playMovie(boolean playOnTv, double seekTo) {
        if(detail == null) {
            return;
        }
        String cacheIp = detail.getCache_server_ip();
        String cacheURL = detail.getCache_server_movie();

        if(cacheIp != null && !cacheIp.isEmpty() && cacheURL != null && !cacheURL.isEmpty()) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWiFi = activeNetwork.isConnectedOrConnecting();

            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (isWiFi) {
                new CheckCacheUp(playOnTv, seekTo, cacheIp, cacheURL).execute();
            } else {
                checkAds(playOnTv, seekTo, null, null);
            }
        } else {
            checkAds(playOnTv, seekTo, null, null);
        }
    }

    /**
     * Last step of the play path: it picks the URL, records the ad, and sends the movie to a hotel
     * TV, streams it to a cast device, or plays the ad or movie on the phone.
     */
    private void playMovieReal(boolean playOnTv, double seekTo, String cacheURL, AdsInfoApiModel adInfo, ProgressDialog progressDialog) {
        // The previous ad's log id and playAds flag are captured before the new ad info overwrites
        // them, so the earlier ad's report uses its own id.
        int log_id = adsLogId;
        boolean adsApplied = playAds;
        if (detail == null) {
            progressDialog.dismiss();
            return;
        }

        // Without a cache URL the movie's own URL is used, and an empty string when that is null
        // too.
        if(cacheURL == null || cacheURL.isEmpty()) {
            cacheURL = detail.getMovie();
            if(cacheURL == null) {
                cacheURL = "";
            }
        }
        int skippable = adInfo.getAdsSkip_duration();
        // There is no option for skippable
        if(!adInfo.isAdsSkip_flag()) {
            skippable = -1;
        }
        String adsVideo = adInfo.getAdsVideo();
        String adsVideoName = adInfo.getAdsVideoName();
        adsLogId = adInfo.getAds_log_id();
        Core.getInstance().getDataHolder().setAdsLogId(adsLogId);
        adsWebsiteUrl = adInfo.getAdvertiser_url();

        if (playOnTv && Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()) {
            POSITION_SEEK_TO = seekTo;
            // Blocks touches for the 2.5s request window; onTick re-applies the flag and onFinish
            // lifts it.
            new CountDownTimer(2500, 1000) {
                @Override
                public void onTick(long l) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

                @Override
                public void onFinish() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }.start();

            // The text after the last dot is the stream type, e.g. "movie.m3u8" gives "m3u8"; with
            // no dot the whole URL is used.
            String extension = cacheURL.substring(cacheURL.lastIndexOf(".") + 1);
            String qrCode = Core.getInstance().getDataHolder().getLoginData().getQrCode();
            String roomNumber = Core.getInstance().getDataHolder().getLoginData().getRoomNo();
            String uuid = Core.getInstance().getDataHolder().getLoginData().getUuid();

            int integration = Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
            String room_pms = Core.getInstance().getDataHolder().getLoginData().getPms_room();
            String guest_pms = Core.getInstance().getDataHolder().getLoginData().getPms_firstname();

            // Null login fields are sent as empty strings so the JSON always has every key.
            if (qrCode == null) {
                qrCode = "";
            }
            if (roomNumber == null) {
                roomNumber = "";
            }
            if (uuid == null) {
                uuid = "";
            }
            if (room_pms == null) {
                room_pms = "";
            }
            if (guest_pms == null) {
                guest_pms = "";
            }

            JSONObject object = new JSONObject();
            try {
                // Packs URL, licence URL, token, whole-number position, ad video and skip setting
                // into one string separated by "?parameter=", e.g. a seek of 125.7 is sent as 125.
                object.put("url", cacheURL + "?parameter=" + detail.getDrm_licensing_url() + "?parameter=" + detail.getJwt_token() + "?parameter=" + (long) POSITION_SEEK_TO + "?parameter=" + adsVideo + "?parameter=" + skippable);
                object.put("step", "video");
                object.put("type", extension);
                object.put("movieID", detail.getId());
                object.put("title", detail.getName());
                object.put("ads_log_id", Core.getInstance().getDataHolder().getAdsLogId());
                object.put("qrCode", qrCode);
                object.put("login_room", roomNumber);
                object.put("uuid", uuid);
                object.put("pms_integration", integration);
                object.put("pms_room", room_pms);
                object.put("pms_firstname", guest_pms);

                // A zero position is stored as -1.
                if (POSITION_SEEK_TO != 0) {
                    Core.getInstance().getDataHolder().setSeekTo(POSITION_SEEK_TO);
                } else {
                    Core.getInstance().getDataHolder().setSeekTo(-1);
                }

                Core.getInstance().getDataHolder().setRemoteAdsTitle(adsVideoName);
                WSCastService.SendStopCommandToTVStick = false;
                mService.SendRequestToTV(this, 102, object, progressDialog);
                WSCastService.IS_MEDIA_PAUSED = false;
            } catch (JSONException e) {
                progressDialog.dismiss();
            }
        } else if (playOnTv && !Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()) {
            progressDialog.dismiss();
            String name = detail.getName();
            String url = cacheURL;
            makeService.streamItCloud(url, StreamType.video, "video/mp4", name, "");
        } else {
            progressDialog.dismiss();
            if (getPlayer() != null && getPlayer().isPlaying()) {
                getPlayer().stopMe();
            }
            resetAdCountdown(1);
            // While a movie is already playing or preparing on the phone, the request is ignored
            // rather than replacing it; a running trailer may be replaced.
            if (getPlayer() != null && (getPlayer().isPlaying() || getPlayer().isPreparing()) && !isPlayTrailerOnPhone) {
                return;
            }

            // With no playable URL nothing starts, and the screen is left as it was apart from the
            // closed dialog.
            if (cacheURL != null && !cacheURL.isEmpty()) {
                trailer.setEnabled(false);
                imageCard.setVisibility(View.INVISIBLE);
                purchase.setEnabled(false);
                purchase.setAlpha(0.5f);
                getPlayer();
                try {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isPlayTrailerOnPhone = false;
                    POSITION_SEEK_TO = seekTo;
                    // A previous ad's viewing is reported before the next item starts, using the
                    // log id captured at the top.
                    if(adsApplied) {
                        new PostAdsWatched(adsWatchedElapsed, log_id, false, adsSkipped).execute();
                        adsSkipped = 0;
                    }
                    // With an ad, the movie's parameters and seek position are stashed in pMM and
                    // the global seek is zeroed; cleanUp later starts the movie from pMM.
                    if(adsVideo != null && !adsVideo.isEmpty()) {
                        playAds = true;

                        isPlayMovieOnPhone = false;
                        pMM.setParsedURL(cacheURL);
                        pMM.setLicenseURL(detail.getDrm_licensing_url());
                        pMM.setJwt_Token(detail.getJwt_token());
                        pMM.setSeekTo(POSITION_SEEK_TO);
                        POSITION_SEEK_TO = 0;
                        attachVideoFragment(adsVideo, null, null, 0, skippable);
                    } else {
                        playAds = false;

                        // Without an ad the movie starts at once, and "playing" is reported with
                        // the current position.
                        isPlayMovieOnPhone = true;
                        attachVideoFragment(cacheURL, detail.getDrm_licensing_url(), detail.getJwt_token(), POSITION_SEEK_TO, skippable);
                        int mId = detail.getId();
                        new MediaAnalytic("playing", mId, (getCurrentPosition())).execute();
                    }
                } catch (Exception e) {
                    Snackbar.make(activityContainer, labels.getTitles().getMovie_cannot_be_played(), Snackbar.LENGTH_LONG).show();
                    imageCard.setVisibility(View.VISIBLE);
                    purchase.setEnabled(true);
                    purchase.setAlpha(1.0f);
                    trailer.setEnabled(true);
                }
            }
        }
    }

    /**
     * Posts a playback event for the current movie; when the event is "playingStatus", the reply
     * also drives what happens next.
     */
    class MediaAnalytic extends AsyncTask<Void, Void, Void> {

        private String event;
        private int movieId;
        private float position;
        private Pair<String, Integer> resultPair;

        private MediaAnalytic(String event, int movieId, float position) {
            this.event = event;
            this.movieId = movieId;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Category id and type are sent only once the details are known; otherwise empty
            // strings are used.
            if (detail != null) {
                resultPair = Core.getInstance().getAppService().mediaAnalytic(event, movieId, position, detail.getCategory_id(), detail.getCategory_type());
            } else {
                resultPair = Core.getInstance().getAppService().mediaAnalytic(event, movieId, position, "", "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a 200 reply with a JSON body is inspected; 102 shows the no-internet message,
            // and any other status shows a failure unless this was a "playing" report.
            if (resultPair.second == 200) {
                String json = resultPair.first;
                if (json != null && json.length() > 0) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String event = object.has("event") ? object.getString("event") : "";
                        String device = object.has("hotel_device") ? object.getString("hotel_device") : "";
                        try {
                            // A missing or non-numeric hotel_device leaves the stored device
                            // unchanged and prints the parse error.
                            Core.getInstance().getDataHolder().getIsHotelApiModel().setHotel_device(Integer.parseInt(device));
                        } catch (NumberFormatException ignore) {
                            ignore.printStackTrace();
                        }
                        // The reply's own "event" field is tested here; the final check below uses
                        // the event this task was created with.
                        if (event.equals("playingStatus")) {
                            boolean relogin = object.has("relogin") && object.getBoolean("relogin");
                            // relogin restarts the login flow; flag starts from 0 on the chosen
                            // device; otherwise the user is offered continue or restart.
                            if (relogin) {
                                doLoginOption("MovieDetails", 0.0, "");
                            } else {
                                boolean flag = object.has("flag") && object.getBoolean("flag");
                                if (flag) {
                                    // Device "5" also resets the stored resume position when
                                    // starting fresh.
                                    if (device != null && device.equals("5")) {
                                        Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrMovie_position(0);
                                    }
                                    selectDevice(0, device);
                                } else {
                                    // A reply without a position gives -1, which is passed on as
                                    // the continue position.
                                    final double finalPosition = object.has("position") ? object.getDouble("position") : -1;

                                    if (device != null && device.equals("5")) {
                                        if (object.has("position")) {
                                            Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrMovie_position(finalPosition);
                                        }
                                    }
                                    Core.getInstance().getDataHolder().getMovieDetails().setPosition(finalPosition);
                                    bottomSheetDialogCont = Core.getInstance().getAltetiaDialogs().bottomDialog(
                                            MovieDetailActivity.this,
                                            MovieDetailActivity.this,
                                            labels.getButtons().getIsContinue(),
                                            labels.getButtons().getRestart(),
                                            null,
                                            labels.getMessages().getContinue_watching_movie(),
                                            null,
                                            0,
                                            new AltetiaDialogs.BottomSheetListener() {
                                                @Override
                                                public void onButton1Clicked(BottomSheetDialog dialog) {
                                                    // Continue goes through login with the returned
                                                    // position; Restart goes through login at 0, sets
                                                    // the static restart flag and, for device "5",
                                                    // clears the stored position.
                                                    doLoginOption("ContinueMovie",  finalPosition , device);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onButton2Clicked(BottomSheetDialog dialog) {
                                                    isRestart = true;

                                                    doLoginOption("RestartMovie", 0.0 , device);
                                                    if(device != null && device.equals("5")) {
                                                        Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrMovie_position(0);
                                                    }
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onButton3Clicked(BottomSheetDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onDismiss(BottomSheetDialog dialog) {

                                                }
                                            }
                                    );

                                    if(bottomSheetDialogCont != null) {
                                        bottomSheetDialogCont.show();
                                    }
                                }
                            }
                        }
                    } catch (JSONException je) {

                    }
                }
            } else if (resultPair.second == 102) {
                if (activityContainer != null) {
                    Snackbar.make(activityContainer, labels.getMessages().getNo_internet_found(), Snackbar.LENGTH_LONG).show();
                }
            } else if (!"playing".equals(event)) {
                Snackbar.make(activityContainer, labels.getMessages().getFailed_to_play(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the movie details once, from onCreate.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {

        private Pair<MovieDetailApiModel, Integer> resultPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().getMovieDetail(url, fromNotif, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is removed whatever the outcome.
            layout.removeView(progressBar);
            // 200 stores the details in this activity and the shared holder, then renders them;
            // 107 and 108 hand over to the app-wide refresh handlers; 117 closes the screen; other
            // codes show a message.
            if (resultPair.second == 200) {
                contentLayout.setVisibility(View.VISIBLE);
                detail = resultPair.first.getItem_details();
                Core.getInstance().getDataHolder().setMovieDetails(detail);
                setMovieData();
            } else if (resultPair.second == 107) {
                AppService.showRefreshDialog();
            } else if (resultPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if (resultPair.second == 117) {
                finish();
            } else {
                String msg;

                if (resultPair.second == 102) {
                    msg = labels.getMessages().getNo_internet_found();

                } else {
                    msg = labels.getMessages().getError();
                }

                Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (fromNotif) {
            altetia.setVisibility(View.GONE);
        }
        setupChatIndicator();

        // The first resume follows onCreate and skips the pre-demo check; later resumes refresh
        // it.
        if (executeOnResume) {
            setPreDemo();
        } else {
            executeOnResume = true;
        }

        // Any open payment overlay is closed on return.
        if (isBlurred) {
            isBlurred = false;
            contentLayout.bringToFront();
            blurLayout.setVisibility(View.INVISIBLE);
            blurPaymentLayout.removeAllViews();
        }

        registerBroadcastReceiver();

        // start the cast service if it is not running, then bind to it
        if (!WSCastService.isServiceRunning) {
            // bindService is called with no flags, which does not create the service, so it is
            // started here first if it is not running.
            startService(new Intent(getApplicationContext(), WSCastService.class));
        }

        Intent intent = new Intent(this, WSCastService.class);
        isBound = bindService(intent, connection, 0);

        // Restores playback only for non-ad content that was playing when the activity paused.
        if(getPlayer() != null && !getPlayer().getAds() && isPlayingBeforeOnPause) {
            isPlayingBeforeOnPause = false;
            getPlayer().restoreME();
        }
    }

    private void registerBroadcastReceiver() {
        // Listens for local broadcasts with the cast action; unregistered in onPause.
        IntentFilter toastBroadcast = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, toastBroadcast);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are checked in a fixed order and only the first match is handled. Only TV
            // disconnect, TV connect, toast_message and device_not_found show a message; the other
            // keys are read and ignored.
            Bundle b = intent.getExtras();
            if (b != null) {
                if (intent.hasExtra("status_connection")) {
                    b.getString("status_connection");
                } else {
                    if (intent.hasExtra("Disconnected with TV")) {
                        b.getString("Disconnected with TV");
                        Snackbar.make(activityContainer, labels.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();
                    } else {
                        if (intent.hasExtra("Connected with TV")) {
                            Snackbar.make(activityContainer, labels.getMessages().getPairing_successful(), Snackbar.LENGTH_LONG).show();
                        } else {
                            if (intent.hasExtra("status_request")) {
                                b.getString("status_request");
                            } else {
                                if (intent.hasExtra("service_log")) {
                                    b.getString("service_log");
                                } else if (intent.hasExtra("status_timer")) {
                                    b.getString("status_timer");
                                } else if (intent.hasExtra("socket_error")) {
                                    b.getString("socket_error");
                                } else if (intent.hasExtra("toast_message")) {
                                    String s = b.getString("toast_message");
                                    Snackbar.make(activityContainer, s, Snackbar.LENGTH_LONG).show();
                                } else if (intent.hasExtra("device_not_found")) {
                                    String s = b.getString("device_not_found");
                                    Snackbar.make(activityContainer, s, Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Called by the login routes for the "WSCastService" task, with true after a login and false
     * when none was needed; it must be set before that task runs.
     */
    public WSCastServiceListener wsCastServiceListener;

    public interface WSCastServiceListener {
        void onWSCastService(boolean status);
    }

    public void setWsCastServiceListener(WSCastServiceListener wsCastServiceListener) {
        this.wsCastServiceListener = wsCastServiceListener;
    }

}
