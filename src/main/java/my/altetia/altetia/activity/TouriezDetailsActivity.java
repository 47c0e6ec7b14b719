package my.altetia.altetia.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.minoza.player.model.InitParams;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.TouriezDetailsModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.viewCreators.MenuLevelOneActivityViewCreator;

/**
 * Tourism item details loaded from BUNDLE_URL, the twin of GenericDetailActivity: picture or
 * video, name, descriptions, the way there, extra pictures and related items.
 */
public class TouriezDetailsActivity extends TouriezCoreActivity implements MediaPlayerFragment.IFragmentInteraction {

    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";

    String url;
    boolean fromNotif;
    RelativeLayout layout;
    ProgressBar progressBar;
    NestedScrollView scrollView;
    ImageView image, play;
    TextViewPlus name, description, extraDescription;
    LinearLayout menusLayout;
    TimeLineApiModel.LangModel lgm;
    TouriezDetailsModel.TouriezDetails details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touriez_details);
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        chatLy.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromNotif = bundle.getBoolean("NOTIF", false);
            url = bundle.getString(BUNDLE_URL, "");
            setTitle(bundle.getString(BUNDLE_NAME, ""));
        }
        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());
        BlurBehind.getInstance().setBackground(this);

        layout = findViewById(R.id.touriez_details_main_layout);
        progressBar = findViewById(R.id.touriez_details_progress_bar);
        scrollView = findViewById(R.id.touriez_details_scroll_view);
        image = findViewById(R.id.touriez_details_image);
        play = findViewById(R.id.touriez_details_play);
        name = findViewById(R.id.touriez_details_name);
        description = findViewById(R.id.touriez_details_description);
        extraDescription = findViewById(R.id.touriez_details_extra_description);
        menusLayout = findViewById(R.id.touriez_details_menus);
        new GetTouriezDetails().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    @Override
    public void onBackPressed() {
        if (getPlayer() != null)
            getPlayer().stopMe();
        super.onBackPressed();
    }

    /**
     * Restarts the tourism side from its splash in a fresh task.
     */
    void refreshDetails() {
        Intent intent = new Intent(Core.getInstance(true).getDataHolder().getCurrentActivity(), TouriezSplash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.putExtra("KEEP_LOGIN", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startChildActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    void showDetails(TouriezDetailsModel model) {
        details = model.getItem().getDetails();
        if (details == null) {
            showSnackbar(lgm.getMessages(true).getNo_data_found());
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        if (!details.getImage().isEmpty())
            Picasso.get().load(details.getImage()).into(image);
        name.setText(details.getName());
        description.setText(details.getDescription());
        description.postHyperLink(description);
        if (details.getExtra_description().isEmpty()) {
            extraDescription.setVisibility(View.GONE);
        } else {
            extraDescription.setText(details.getExtra_description());
            extraDescription.postHyperLink(extraDescription);
        }

        final String longLat = details.getLocation().getLong_lat();
        if (longLat != null && !longLat.isEmpty()) {
            findViewById(R.id.touriez_details_location).setVisibility(View.VISIBLE);
            if (details.getLocation().getIcon() != null && !details.getLocation().getIcon().isEmpty())
                Picasso.get().load(details.getLocation().getIcon()).into((ImageView) findViewById(R.id.touriez_details_location_icon));
            TextViewPlus direction = findViewById(R.id.touriez_details_direction);
            direction.setText(lgm.getTitles(true).getGet_direction());
            direction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(longLat))));
                    } catch (Exception e) {
                        showSnackbar(lgm.getMessages(true).getError());
                    }
                }
            });
        }

        if (details.getVideo() != null && !details.getVideo().isEmpty()) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(details.getVideo());
                }
            });
        }

        TouriezDetailsModel.RelatedItems relatedItems = model.getRelatedItems();
        TouriezDetailsModel.ExtraImages extraImages = details.getExtraImages();
        new MenuLevelOneActivityViewCreator().drawMenu(this, Core.getInstance(true).getDataHolder().getBaseColor(), null, null, null,
                relatedItems != null && relatedItems.getList().size() > 0 ? relatedItems : null,
                extraImages.getList().size() > 0 ? extraImages : null, null, menusLayout, true, getIconUrl(), null);
    }

    void playVideo(String videoUrl) {
        play.setVisibility(View.GONE);
        image.setVisibility(View.INVISIBLE);
        try {
            InitParams initParams = new InitParams();
            initParams.contentUrl = videoUrl;
            initParams.bitrate = 0;
            initParams.autoStart = true;
            initParams.startPosition = 0;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.axlibrary_video_player_fragment_holder,
                    MediaPlayerFragment.getInstance(initParams, new MediaPlayerFragment.FragmentParams()));
            transaction.commit();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (SecurityException | IllegalStateException e) {
            cleanup();
            showSnackbar(lgm.getMessages(true).getError());
        }
    }

    void cleanup() {
        if (getPlayer() != null) {
            getPlayer().stopMe();
            getPlayer().killMe();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        image.setVisibility(View.VISIBLE);
        play.setVisibility(View.VISIBLE);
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
        showSnackbar(lgm.getTitles(true).getVideo_cannot_be_played());
        cleanup();
    }

    @Override
    public void onVideoFragmentMinorError(int errorCode, String errorMessage) {
    }

    @Override
    public void onVideoFragmentMinMax() {
    }

    class GetTouriezDetails extends AsyncTask<Void, Void, Void> {
        private Pair<TouriezDetailsModel, Integer> resultPair;

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance(true).getAppService().getTouriezDetails(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            layout.removeView(progressBar);
            if (resultPair.second == 200) {
                try {
                    showDetails(resultPair.first);
                } catch (Exception e) {
                    showSnackbar(lgm.getMessages(true).getError());
                    e.printStackTrace();
                }
            } else if (resultPair.second == AppService.STATUS_ITEM_NOT_FOUND) {
                if (fromNotif)
                    finish();
                else
                    refreshDetails();
            } else if (fromNotif) {
                finish();
            } else {
                showSnackbar(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages(true).getNo_internet_found() : lgm.getMessages(true).getError());
            }
        }
    }
}
