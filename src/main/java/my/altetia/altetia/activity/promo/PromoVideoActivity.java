/*
 * Loads one promo item on a background task from the URL in the intent, then shows its thumbnail,
 * name and description. The video plays in a MediaPlayerFragment. It starts at once on Wi-Fi, or
 * else when the play button is tapped, but only after detail has been set by a successful load.
 * The fragment's close, finish and critical-error callbacks, plus a failed start, all go through
 * cleanup, which brings back the thumbnail and play button. The min/max callback and the back
 * button switch the screen between landscape and portrait.
 */
package my.altetia.altetia.activity.promo;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.minoza.player.model.InitParams;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.MediaPlayerFragment;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.PromoVideoLogModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

/**
 * Shows a promo video loaded from BUNDLE_URL and plays it in the player fragment. The first time
 * the video is ready to play, the play is logged at the item's play_log_url.
 */
public class PromoVideoActivity extends CoreActivity implements MediaPlayerFragment.IFragmentInteraction {

    /**
     * The name extra becomes the title, and the URL extra is what GetPromoVideo passes to
     * getMovieDetail.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_URL = "BUNDLE_URL";

    String url;
    /**
     * playLogged limits logPlayed to one log request per activity instance, even when the video is
     * replayed and prepared again.
     */
    boolean fromNotif, playLogged;
    RelativeLayout layout;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    ImageView image, play;
    TextViewPlus name, description;
    TimeLineApiModel.LangModel labels;
    /**
     * Stays null until GetPromoVideo gets an item, so a tap on play before that returns early in
     * playVideo.
     */
    MovieDetailApiModel.ItemDetails detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_video);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        chatLy.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromNotif = bundle.getBoolean("NOTIF", false);
            // A missing URL extra becomes an empty string and is still sent to getMovieDetail as
            // it is.
            url = bundle.getString(BUNDLE_URL, "");
            setTitle(bundle.getString(BUNDLE_NAME));
        }
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        BlurBehind.getInstance().setBackground(this);

        layout = findViewById(R.id.promo_video_main_layout);
        progressBar = findViewById(R.id.promo_video_progress_bar);
        scrollView = findViewById(R.id.promo_video_scroll_view);
        image = findViewById(R.id.promo_video_image);
        play = findViewById(R.id.promo_video_play);
        name = findViewById(R.id.promo_video_name);
        description = findViewById(R.id.promo_video_description);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        // The detail request runs once per onCreate, and its result is handled in onPostExecute on
        // the main thread.
        new GetPromoVideo().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromNotif)
            altetia.setVisibility(View.GONE);
        setupChatIndicator();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only turns the screen to portrait; a second back stops the player and
        // leaves.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        if (getPlayer() != null)
            getPlayer().stopMe();
        super.onBackPressed();
    }

    void playVideo() {
        if (detail == null)
            return;
        // Prefers video and falls back to video_url when video is null or empty; for example,
        // video "" and video_url "v.mp4" give "v.mp4".
        String video = detail.getVideo() != null && !detail.getVideo().isEmpty() ? detail.getVideo() : detail.getVideo_url();
        // The play button is disabled and hidden before the fragment is made, so repeated taps
        // can't start a second player; cleanup shows it again.
        play.setEnabled(false);
        play.setVisibility(View.GONE);
        image.setVisibility(View.INVISIBLE);
        try {
            InitParams initParams = new InitParams();
            initParams.contentUrl = video;
            // Bitrate 0, autoStart true and position 0 make playback begin from the start without
            // another tap.
            initParams.bitrate = 0;
            initParams.autoStart = true;
            initParams.startPosition = 0;
            MediaPlayerFragment.FragmentParams fragmentParams = new MediaPlayerFragment.FragmentParams();
            MediaPlayerFragment fragment = MediaPlayerFragment.getInstance(initParams, fragmentParams);
            // The prepared callback can fire on every replay; logPlayed uses playLogged to send
            // only one log.
            fragment.setMyPreparedListener(new MediaPlayerFragment.MyPreparedListener() {
                @Override
                public void onMyPrepared() {
                    logPlayed();
                }
            });
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // replace rather than add, so playing again after cleanup swaps in a new fragment
            // instead of stacking one on top.
            transaction.replace(R.id.axlibrary_video_player_fragment_holder, fragment);
            transaction.commit();
            // The keep-screen-on flag is cleared again in cleanup.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (SecurityException | IllegalStateException e) {
            cleanup();
            Snackbar.make(activityContainer, labels.getTitles().getPromo_video_failed_to_play(), Snackbar.LENGTH_LONG).show();
        }
    }

    void logPlayed() {
        // detail is not null here, because this is only reached from the fragment that playVideo
        // creates after its own null check.
        if (playLogged || detail.getPlay_log_url() == null || detail.getPlay_log_url().isEmpty())
            return;
        // The flag is set before the task runs, so a second prepare during the request does not
        // log again, and a failed log is never retried.
        playLogged = true;
        new PromoPlayedLog(detail.getPlay_log_url()).execute();
    }

    /**
     * Stops and kills the player if there is one, clears keep-screen-on, shows the thumbnail and
     * play button again, and puts landscape back to portrait.
     */
    void cleanup() {
        if (getPlayer() != null) {
            getPlayer().stopMe();
            getPlayer().killMe();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        image.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setEnabled(true);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onVideoFragmentClosed() {
        cleanup();
    }

    @Override
    public void onVideoFragmentFinished() {
        cleanup();
    }

    @Override
    public void onPlayerViewCreated() {
    }

    @Override
    public void onVideoFragmentCriticalError(int errorCode, String errorMessage) {
        Snackbar.make(activityContainer, labels.getTitles().getPromo_video_failed_to_play(), Snackbar.LENGTH_LONG).show();
        cleanup();
    }

    @Override
    public void onVideoFragmentMinorError(int errorCode, String errorMessage) {
    }

    @Override
    public void onVideoFragmentMinMax() {
        // Any orientation other than landscape counts as minimised, so the first tap goes to
        // landscape and the next returns to portrait; the player icon follows toMax.
        boolean toMax = getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(toMax ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getPlayer() != null)
            getPlayer().toggleMaxIcon(toMax);
    }

    /**
     * Restarts the app from the splash in a fresh task, keeping the login.
     */
    void refreshPromo() {
        // The intent is built from the data holder's current activity rather than from this one.
        Intent intent = new Intent(Core.getInstance().getDataHolder().getCurrentActivity(), Splash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.putExtra("KEEP_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startChildActivity(intent);
        // Finishes this activity and the ones below it with the same affinity, leaving the new
        // Splash task.
        ActivityCompat.finishAffinity(this);
    }

    class GetPromoVideo extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the model and a status code; onPostExecute compares the code with 200 and the
         * AppService status constants.
         */
        private Pair<MovieDetailApiModel, Integer> resultPair;

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().getMovieDetail(url, fromNotif, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress bar is removed whatever the outcome is.
            layout.removeView(progressBar);
            if (resultPair.second == 200) {
                // A 200 reply whose item flag is false means there is nothing to show: when opened
                // from a notification the screen just closes, otherwise the app restarts through
                // refreshPromo.
                if (!resultPair.first.isItem_flag()) {
                    if (fromNotif)
                        finish();
                    else
                        refreshPromo();
                    return;
                }
                try {
                    detail = resultPair.first.getItem_details();
                    scrollView.setVisibility(View.VISIBLE);
                    // Uses the thumbnail, or the image if the thumbnail is null or empty; when
                    // both are empty nothing is loaded into the view.
                    String thumbnail = detail.getThumbnail() != null && !detail.getThumbnail().isEmpty() ? detail.getThumbnail() : detail.getImage();
                    if (thumbnail != null && !thumbnail.isEmpty())
                        Picasso.get().load(thumbnail).into(image);
                    name.setText(detail.getName());
                    description.setText(detail.getDescription());
                    description.postHyperLink(description);
                    // On Wi-Fi the video starts by itself; otherwise it waits for the play button.
                    if (ShareActivity.isWifiAvailable(PromoVideoActivity.this))
                        playVideo();
                } catch (Exception e) {
                    // detail may already be set by this point, so the play button can still work
                    // after this error message.
                    Snackbar.make(activityContainer, labels.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (resultPair.second == AppService.STATUS_HOTEL_EXPIRED) {
                // Status order: an expired hotel shows the refresh dialog, a missing item closes
                // the screen, and other failures close it when opened from a notification.
                // Otherwise a snackbar is shown, with the no-internet text for STATUS_ERROR_IO.
                AppService.showRefreshDialog();
            } else if (resultPair.second == AppService.STATUS_ITEM_NOT_FOUND) {
                finish();
            } else if (fromNotif) {
                finish();
            } else {
                String msg = resultPair.second == AppService.STATUS_ERROR_IO ? labels.getMessages().getNo_internet_found() : labels.getMessages().getError();
                Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs one play of the promo; an expired hotel restarts the app.
     */
    static class PromoPlayedLog extends AsyncTask<Void, Void, Void> {
        private String logUrl;
        private Pair<PromoVideoLogModel, Integer> resultPair;

        PromoPlayedLog(String logUrl) {
            this.logUrl = logUrl;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The class is static, so the request holds no reference to the activity and can
            // finish after the activity is gone.
            resultPair = Core.getInstance().getAppService().adsPromoPlayed(logUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any status other than hotel-expired is ignored, including failures.
            if (resultPair.second == AppService.STATUS_HOTEL_EXPIRED)
                AppService.showRefreshDialog();
        }
    }
}
