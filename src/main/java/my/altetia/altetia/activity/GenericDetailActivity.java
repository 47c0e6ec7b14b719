/*
 * Shows the detail screen for one item fetched by URL. onCreate reads the intent extras, binds the
 * views and starts a background fetch, whose result either fills the screen or produces a message
 * or navigation step chosen by status code. For video items a media player fragment is attached
 * into a holder view, either when the play view is tapped or at once when Wi-Fi is available.
 * Orientation changes switch between a portrait layout with toolbar, bottom bar and chat
 * indicators and a landscape full-screen layout where the image card fills the display and
 * scrolling is blocked. The player's close, finish and critical-error callbacks all end in
 * cleanup, which stops the player and restores the preview card.
 */
package my.altetia.altetia.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoza.player.model.InitParams;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.GenericDetailListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class GenericDetailActivity extends CoreActivity implements MediaPlayerFragment.IFragmentInteraction {
    /**
     * Intent extra keys: the URL extra becomes the fetch URL, defaulting to an empty string, and
     * the name extra becomes the screen title.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    String url;
    RelativeLayout layout,contentLayout,imageCard;
    ProgressBar progressBar;
    NestedScrollView scrollView;
    ImageView image,genericVideoPlay;
    TextView name;
    TextViewPlus description,details;
    RecyclerView recyclerView;
    MovieDetailApiModel.ItemDetails detail;
    TimeLineApiModel.LangModel labels;
    /**
     * gotImagList is set only once the image list adapter is attached, so a return to portrait
     * re-shows the list only when it had content; isScrollable is read by the scroll view's touch
     * listener at touch time; fromNotif comes from the "NOTIF" extra.
     */
    boolean gotImagList,isScrollable,fromNotif;
    View mToolbar;

    /**
     * Weak reference handed to the fetch task, which reads the image-list flag and the Wi-Fi check
     * context through it.
     */
    private WeakReference<GenericDetailActivity> weakAct = new WeakReference<>(this);

    /**
     * Builds player parameters that auto-start from position 0 with no audio, subtitle or
     * restriction settings, then replaces whatever fragment sits in the holder, so a second call
     * swaps in a new player instead of adding another.
     */
    private void attachVideoFragment(final String strUrl) {
        InitParams initParams = new InitParams();
        MediaPlayerFragment.FragmentParams fragmentParams = new MediaPlayerFragment.FragmentParams();
        fragmentParams.isDebug = false;
        fragmentParams.uiVolumeControl = false; //show volume +/- buttons

        //fill player initialization params
        initParams.contentUrl = strUrl;
        initParams.audioStream = null;
        initParams.subtitleStream = null;
        initParams.bitrate = 0;
        initParams.autoStart = true;
        initParams.startPosition = 0; //start from the 0 position
        initParams.playerRestrictions = null; //predefined restrictions

        //attach the player fragment to this activity
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ftrans = fm.beginTransaction();
        Fragment mediaplayerFragment = MediaPlayerFragment.getInstance(initParams, fragmentParams);
        ftrans.replace(R.id.axlibrary_video_player_fragment_holder, mediaplayerFragment);
        ftrans.commit();
    }


    /**
     * Shared end-of-playback path: stop and kill the player if one exists, show the preview card
     * again, leave full screen by requesting portrait, re-enable the play view and drop the
     * keep-screen-on flag set in playMovie.
     */
    void cleanup() {
        if (getPlayer() != null){
            getPlayer().forceHideControls();
            getPlayer().stopMe();
            getPlayer().killMe();
        }
        imageCard.setVisibility(View.VISIBLE);
        if(isFullScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        genericVideoPlay.setEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Full screen is inferred from the support action bar being hidden, which the landscape branch
     * of onConfigurationChanged does; with no action bar this always returns false.
     */
    public boolean isFullScreen() {
        return getSupportActionBar() != null && !getSupportActionBar().isShowing();
    }

    /**
     * In full screen, back only asks for portrait; a second back stops the player before the
     * normal back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if(isFullScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else{
            if (getPlayer() != null)
                getPlayer().stopMe();
            super.onBackPressed();
        }
    }



    /**
     * Rebuilds the layout for the new orientation. In portrait the image card is parent-wide and
     * 188dp tall with 13dp margins on every side; in landscape it takes the full display width and
     * the display height minus 21dp, with margin left at 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CardView detailCardView = findViewById(R.id.activity_generic_detail_image_card);
        LinearLayout.LayoutParams detailCardParams = (LinearLayout.LayoutParams) detailCardView.getLayoutParams();
        int margin = 0;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getSupportActionBar()!=null)
                 getSupportActionBar().show();
            mToolbar.setVisibility(View.VISIBLE);
            hideBottomBar(false);
            if (gotImagList)
                recyclerView.setVisibility(View.VISIBLE);
            // Chat and altetia views are left alone when opened from a notification, and onResume
            // keeps altetia hidden then.
            if (!fromNotif){
                // isPlayerRotate is set true in landscape and false here, but only when the screen
                // was not opened from a notification.
                isPlayerRotate=false;
                setChatTotal();
                getAltetia().setVisibility(View.VISIBLE);
            }

            if (getPlayer() != null){
                getPlayer().toggleMaxIcon(false);
            }
            // Posted so bringing the scroll view forward and scrolling to the top run after the
            // views just made visible have been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.bringToFront();
                    scrollView.scrollTo(0, 0);
                }
            });
            margin = Math.round(Utils.convertDpToPixel(13,getApplicationContext()));

            detailCardParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            detailCardParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());
            isScrollable=true;
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the scroll happens at once, without posting, right after the image list
            // is hidden.
            if (gotImagList)
                recyclerView.setVisibility(View.GONE);
            scrollView.bringToFront();
            scrollView.scrollTo(0, 0);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();

            mToolbar.setVisibility(View.GONE);
            hideBottomBar(true);
            if (!fromNotif){
                isPlayerRotate=true;
                getChatCountLabel().setVisibility(View.INVISIBLE);
                getAltetia().setVisibility(View.INVISIBLE);
            }

            if (getPlayer() != null){
                getPlayer().toggleMaxIcon(true);
            }
            detailCardParams.width = Utils.getDisplayWidth(getApplicationContext());
            detailCardParams.height = Utils.getDisplayHeight(getApplicationContext()) - Math.round(Utils.convertDpToPixel(21,getApplicationContext()));
            isScrollable=false;

        }
        detailCardParams.setMargins(margin, margin, margin, margin);
        detailCardView.setLayoutParams(detailCardParams);
        // The listener is set again on every change; returning true consumes the touch, so while
        // isScrollable is false (landscape) the scroll view ignores drags.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !isScrollable;
            }
        });

    }

    /**
     * The status flag is read before the URL and title, and the fetch starts only after every view
     * field it uses is assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_detail);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        TextViewPlus text = findViewById(R.id.generic_detail_desc_title);
        text.setText(labels.getTitles().getDescription());
        Bundle extras = getIntent().getExtras();
        // When true, orientation changes leave the chat count and altetia views alone and onResume
        // hides altetia.
        if (extras!=null)
            fromNotif=extras.getBoolean("NOTIF",false);
        url = extras.getString(BUNDLE_URL,"");
        setTitle(extras.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        BlurBehind.getInstance().setBackground(this);
        layout = findViewById(R.id.activity_generic_detail_main_layout);
        progressBar = findViewById(R.id.activity_generic_detail_progress_bar);
        contentLayout = findViewById(R.id.activity_generic_detail_content_layout);
        scrollView = findViewById(R.id.activity_generic_detail_scroll_view);
        image = findViewById(R.id.activity_generic_detail_image);
        name = findViewById(R.id.activity_generic_detail_name);
        description = findViewById(R.id.activity_generic_detail_description);
        details = findViewById(R.id.activity_generic_detail_details);
        TextViewPlus detailTitle= findViewById(R.id.generic_details_title);
        detailTitle.setText(labels.getTitles().getDetails());
        recyclerView =  findViewById(R.id.activity_generic_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                Math.round(Utils.convertDpToPixel(13, getApplicationContext())),
                R.drawable.recycler_view_list_divider));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        chatLy.setVisibility(View.VISIBLE);
        // Toolbar shared through the data holder; onConfigurationChanged hides it in landscape and
        // shows it in portrait.
        mToolbar = Core.getInstance().getDataHolder().getToolbar();
        genericVideoPlay= findViewById(R.id.generic_video_play);
        imageCard = findViewById(R.id.generic_video_image_card);
        new GetMenuLevelOne(weakAct).execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so altetia stays hidden for a screen opened from a
        // notification.
        if (fromNotif)
            altetia.setVisibility(View.GONE);
        setupChatIndicator();
    }


    @Override
    public void onVideoFragmentClosed() {
        cleanup();

    }

    @Override
    public void onVideoFragmentCriticalError(int code, String errorDetails) {
        // The error code and details are not shown; the user sees only the labelled message before
        // playback is torn down.
        Snackbar.make(activityContainer , labels.getTitles().getVideo_cannot_be_played(),Snackbar.LENGTH_LONG).show();
        cleanup();


    }

    @Override
    public void onVideoFragmentFinished() {
        cleanup();
    }

    /**
     * Only flips the requested orientation; the visible switch to or from full screen then happens
     * in onConfigurationChanged.
     */
    @Override
    public void onVideoFragmentMinMax() {
        if(isFullScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    public void onPlayerViewCreated() {

    }

    @Override
    public void onVideoFragmentMinorError(int code, String errorDetails) {

    }


    /**
     * Inner task that calls the app service on a background thread with the outer url and
     * fromNotif, then binds the response on the main thread.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {
        private WeakReference<GenericDetailActivity> weakAct;
        /**
         * Response model paired with the numeric status code that picks the branch in
         * onPostExecute.
         */
        private Pair<MovieDetailApiModel, Integer> resultPair;


        GetMenuLevelOne(WeakReference<GenericDetailActivity> weakAct) {
            this.weakAct = weakAct;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            AppService appService = Core.getInstance().getAppService();
            resultPair = appService.getMovieDetail(url, fromNotif, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The progress bar is removed whatever the outcome, including error codes and
            // exceptions.
            layout.removeView(progressBar);
            // 200 fills the content, 107 shows the refresh dialog, 108 returns to home mode, 117
            // closes the screen, 102 shows the no-internet message and any other code the generic
            // error.
            if (resultPair.second == 200) {
                contentLayout.setVisibility(View.VISIBLE);
                detail = resultPair.first.getItem_details();
                try {

                    // The thumbnail check gates all image loading: a video loads its thumbnail,
                    // any other type loads its image field, and an empty thumbnail leaves the
                    // image view unset.
                    if (!detail.getThumbnail().isEmpty()){
                        if (detail.getType().equals("video"))
                            Picasso.get().load(detail.getThumbnail()).into(image);
                        else
                            Picasso.get().load(detail.getImage()).into(image);

                    }

                    name.setText(detail.getName());
                    description.setText(detail.getDescription());
                    description.postHyperLink(description);
                    // The whole details card is hidden when details are null or an empty string,
                    // not just the text.
                    if (detail.getDetails() != null && !detail.getDetails().equals("")) {
                        GenericDetailActivity.this.details.setText(detail.getDetails());
                        GenericDetailActivity.this.details.postHyperLink(GenericDetailActivity.this.details);
                    } else {
                        findViewById(R.id.activity_generic_detail_details_card).setVisibility(View.GONE);
                    }

                    // With at least one extra image the list adapter is attached and the flag set;
                    // otherwise the list is hidden so orientation changes keep it hidden.
                    if (detail != null && detail.getMultiImages() != null && detail.getMultiImages().length > 0) {
                        GenericDetailListAdapter adapter = new GenericDetailListAdapter(GenericDetailActivity.this, detail.getMultiImages(),false);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        weakAct.get().gotImagList=true;
                    }else {
                        recyclerView.setVisibility(View.GONE);
                    }

                    // For videos the URL is captured once for the play view; when Wi-Fi is
                    // available playback starts without a tap.
                    if (detail.getType().equals("video")){
                        final String videoUrl = detail.getVideo();
                        genericVideoPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               playMovie(videoUrl);
                            }
                        });
                        if(ShareActivity.isWifiAvailable(weakAct.get())){
                            playMovie(videoUrl);
                        }

                    }else{
                        genericVideoPlay.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    String msg = labels.getMessages().getError();
                    Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            } else if (resultPair.second == 107) {
                AppService.showRefreshDialog();
            } else if (resultPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if (resultPair.second == 117) {
                finish();
            } else {
                String msg;
                if (resultPair.second == 102)
                    msg = labels.getMessages().getNo_internet_found();
                else
                    msg = labels.getMessages().getError();
                Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
            }


            super.onPostExecute(aVoid);
        }


    }

    /**
     * Disables the play view and hides the preview card first, so a tap during playback cannot
     * start a second player; cleanup reverses both when playback ends normally.
     */
    void playMovie(final String videoUrl){
        genericVideoPlay.setEnabled(false);
        imageCard.setVisibility(View.GONE);
        try {
            MovieDetailActivity.deleteCache(GenericDetailActivity.this);
            attachVideoFragment(videoUrl);
            // Keeps the display awake during playback; cleanup clears the flag.
            GenericDetailActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }catch (SecurityException | IllegalStateException e) {
            // On a security or illegal-state failure, any existing player is stopped and the
            // preview card and play view are restored before the failure message is shown.
            if (getPlayer() != null)
                getPlayer().onStop();
            imageCard.setVisibility(View.VISIBLE);
            genericVideoPlay.setEnabled(true);
            Snackbar.make(activityContainer, labels.getTitles().getPromo_video_failed_to_play(), Snackbar.LENGTH_LONG).show();
        }
    }

}
