/*
 * Builds the hotel landing page from the IsHotel model held in the data holder: background and
 * logo images, a two-font welcome line with the hotel name, a free Wi-Fi label and a terms link.
 * The connect button runs PassportConnectWifiApi, which calls the app service with the model's
 * Wi-Fi URL off the main thread and branches on the returned status code. On 200 it starts the
 * shared connection check and registers callbacks that reopen Splash in forced home mode, ask the
 * user to join the hotel Wi-Fi, report no internet, or refresh to home mode.
 */
package my.altetia.altetia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.CustomTypefaceSpan;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class LandingPageActivity extends ShareActivity {

    private ImageView imgLandingBackground, imgHotel;
    private TextViewPlus txtViewWelcome, txtViewTNC;
    private RelativeLayout parentLayout;
    /**
     * Read once in onCreate and used by every handler here; the screen expects the data holder to
     * hold it already.
     */
    IsHotelApiModel isHotelApiModel;
    TimeLineApiModel.LangModel labels;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        isHotelApiModel = Core.getInstance().getDataHolder().getIsHotelApiModel();

        //get from IsHotel
        Core.getInstance().getDataHolder().getTimeLineApiModel().setLabels(isHotelApiModel.getLabels());
        // The labels are first copied from the IsHotel model into the timeline model, so both this
        // read and other screens that read labels from the data holder get the IsHotel texts.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        parentLayout = findViewById(R.id.parent_layout);
        imgLandingBackground = findViewById(R.id.img_landing_background);
        imgHotel = findViewById(R.id.img_hotel);
        txtViewWelcome = findViewById(R.id.txt_view_welcome);
        TextView txtViewFreeWifi = findViewById(R.id.txt_free_wifi);
        txtViewTNC = findViewById(R.id.txt_tnc);
        Button btnConnect = findViewById(R.id.btn_connect);

        txtViewFreeWifi.setText(labels.getTitles().getPs_free_wifi());
        btnConnect.setText(labels.getTitles().getPs_connect());
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new task with the model's current connect URL.
                new PassportConnectWifiApi(isHotelApiModel.getConnect_wifi_url()).execute();
            }
        });

        txtViewTNC.setText(labels.getTitles().getPs_terms_of_use());
        txtViewTNC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the hotel background colour before HelpActivity opens; it is started with
                // BROWSE_WEB set to 4.
                Core.getInstance().getDataHolder().setBaseColor(isHotelApiModel.getHotels().getBgcolor());
                Intent intent = new Intent(LandingPageActivity.this, HelpActivity.class);
                intent.putExtra("BROWSE_WEB", 4);
                startActivity(intent);
            }
        });

        setUpUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fills the welcome line, the terms underline and both images; called at the end of onCreate,
     * once the views are found.
     */
    private void setUpUI() {
        // The trailing space belongs to the first span, so the hotel name starts exactly at
        // welcomeText.length().
        String welcomeText = labels.getTitles().getPs_welcome_to() + " ";
        String hotelName = isHotelApiModel.getHotels().getName();

        Typeface sofiaProRegular = Typeface.createFromAsset(getAssets(), "fonts/Sofia_Pro_Regular.otf");
        Typeface sofiaProSemiBold = Typeface.createFromAsset(getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(welcomeText + hotelName);
        // Example: with welcome text "Welcome to " (11 chars) and hotel "Sea", characters 0 to 11
        // get the regular font and 11 to 14 the semi-bold one.
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("", sofiaProRegular),
                0, welcomeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(new CustomTypefaceSpan("", sofiaProSemiBold),
                welcomeText.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        txtViewWelcome.setText(spannableStringBuilder);
        txtViewTNC.getPaint().setUnderlineText(true);

        // The background is loaded unconditionally, while the logo is loaded only when its URL is
        // non-null and non-empty.
        Picasso.get().load(isHotelApiModel.getHotels().getSmartphone()).into(imgLandingBackground);
        if (isHotelApiModel.getHotels().getLogo() != null && !isHotelApiModel.getHotels().getLogo().isEmpty())
            Picasso.get().load(isHotelApiModel.getHotels().getLogo()).into(imgHotel);
    }

    /**
     * Calls the passport Wi-Fi connect endpoint with a loading dialog shown, then acts on the
     * status code in the main thread.
     */
    public class PassportConnectWifiApi extends AsyncTask<Void, Void, Void> {
        private String url;
        /**
         * first is not read here; second is the status code that onPostExecute branches on.
         */
        private Pair<String, Integer> resultPair;
        private ProgressDialog progressDialog;

        PassportConnectWifiApi(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the network call and dismissed first thing in onPostExecute.
            progressDialog = ProgressDialogUtil.setupLoadingDialog(LandingPageActivity.this, labels.getMessages().getLoading(), true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the background thread; the result is kept in the field for onPostExecute.
            resultPair = Core.getInstance().getAppService().passportConnectWifi(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            //***dismiss the progress dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                // Dismissed only if it is still showing.
                progressDialog.dismiss();
            }

            // 200 means the connect call succeeded, so the connection is then checked; 102 asks
            // the user to join the hotel Wi-Fi; any other code shows a generic error.
            if (resultPair.second == 200) {

                String url = isHotelApiModel.getCheck_connection_url();
                RelativeLayout relativeLayout = parentLayout;

                // The check uses the model's check-connection URL and the parent layout of this
                // screen.
                new ShareActivity.DoCheckPasportConnectionApi(LandingPageActivity.this, url, relativeLayout).execute();
                // These callbacks receive the outcome of the connection check just started.
                setCheckPasswordConnectWifi(new ShareActivity.CheckPassportConnectWifi() {
                    @Override
                    public void onCheckConnectionFailed() {
                        Snackbar.make(parentLayout, labels.getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConnectedWifi() {
                        Intent intent = new Intent(LandingPageActivity.this, Splash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("FORCE_HOME", true);
                        intent.putExtra("PASSPORT_SERVER_CONNECTED", true);
                        startActivity(intent);
                        // Splash takes over with the server-connected flag, and this page is
                        // closed without a transition animation.
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onNotConnectedWifi() {
                        // Same dialog and code 20 as the 102 branch below.
                        doDialog(null, labels.getMessages().getConnect_hotel_wifi(),
                                labels.getButtons().getOk(), "", null, null,
                                20);
                    }

                    @Override
                    public void onPageNotFound() {
                        // A missing page leads to a refresh into home mode.
                        AppService.refreshToHomeMode();
                    }
                });

            } else if (resultPair.second == 102) {
                // Status 102 shows the same connect-to-hotel-Wi-Fi dialog as onNotConnectedWifi.
                doDialog(null, labels.getMessages().getConnect_hotel_wifi(),
                        labels.getButtons().getOk(), "", null, null,
                        20);
            } else {
                Snackbar.make(parentLayout, labels.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
