/*
 * Shows one movie package fetched from the URL passed in the intent. onCreate binds the views and
 * starts GetMenuLevelOne, whose onPostExecute stores the detail and calls setMovieData to fill the
 * image, texts, price-option radio buttons and a movie grid. apiVisible records the load outcome
 * and gates setOverLay and setPreDemo, which show or hide the bottom bar as the pre-demo login
 * state changes. Tapping a poster in the grid blurs the screen before opening its detail screen,
 * and another cell rebuilds the grid with every movie. While isBlurred is set, back and resume
 * close the payment overlay.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.MovieBuffetGridAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.MovieListApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.CustomClickableSpan;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.BlurringView;
import my.altetia.altetia.utils.cloud.ExpandableHeightGridView;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class MovieBuffetActivity extends CoreActivity {
    /**
     * Keys for the intent extras read in onCreate; the BUNDLE_URL value is the address passed to
     * getMovieDetail.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String FROM_PROMO = "FROM_PROMO";
    TimeLineApiModel.LangModel labels;
    /**
     * 0 until a detail request succeeds, 1 when the package has movies, 2 when it has none;
     * setOverLay needs 1 to show the bar, and setPreDemo does nothing while it is 0.
     */
    public int apiVisible = 0;

    View                        bottomLine;
    LinearLayout                bottomLayout;
    TextView                    currency,price,description,name;
    ProgressBar                 progressBar;
    ExpandableHeightGridView movieGrid;
    RelativeLayout              layout,contentLayout;
    Activity activity;
    ImageView                   image;
    TextViewPlus                disclaimer;
    ScrollView                  scrollView;
    RadioGroup                  radioGroup;
    String url;
    ImageView sale;
    /**
     * executeOnResume is false on the first onResume, so that call only arms it; fromNotif is
     * forwarded to the detail request and to the movie detail screen.
     */
    boolean isPromo, executeOnResume, fromNotif;
    /**
     * Full movie list of the package, kept so a grid that shows only part of it can be rebuilt
     * with every item.
     */
    List<MovieListApiModel.Items> originalItems;
    MovieDetailApiModel.ItemDetails detail;
    BlurringView blurringView;
    RelativeLayout blurLayout;
    TextView blurName, blurPrice;
    ImageView blurPoster;
    LinearLayout blurPaymentLayout;
    Button blurRedeem, blurCreditCard, blurInternetBanking, blurCancel;
    /**
     * When true, back and resume dismiss the payment overlay instead of acting normally.
     */
    boolean isBlurred;

    /**
     * The bar appears only if the user is not pre-demo, the package has movies (apiVisible 1) and
     * web check-in is off; every other case hides it through shareInvisible.
     */
    private void setOverLay() {
        if (!Core.getInstance().getDataHolder().getLoginData().isPreDemo() &&
                apiVisible == 1 && !Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in()) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
            slideIn.setDuration(800);
            // Fill-after keeps the bar at its end position once the 800 ms slide-in finishes, so
            // it does not snap back offscreen.
            slideIn.setFillAfter(true);
            slideIn.setFillEnabled(true);
            bottomLayout.startAnimation(slideIn);
            bottomLine.startAnimation(slideIn);
        } else {
            shareInvisible();
        }
    }

    /**
     * Flipping pagePreDemo before calling setOverLay makes later calls with an unchanged login
     * state do nothing, so the bar is re-evaluated only when pre-demo actually changes after the
     * first load.
     */
    private void setPreDemo() {
        if (apiVisible != 0) {
            if (Core.getInstance().getDataHolder().getLoginData().isPreDemo() != pagePreDemo) {
                pagePreDemo = !pagePreDemo;
                setOverLay();
            }
        }
    }

    /**
     * Both strings must match dd/MM/yyyy HH:mm:ss. The gap is split by integer division and
     * remainder into days, hours and minutes, and only one unit is shown. A gap of 2 days 5 hours
     * gives the days branch with 2; 90 minutes gives 0 days and 1 hour, so the hours branch with
     * 1. A parse failure is logged and the empty string is returned.
     */
    String getTimeRemaining(String endDate,String ref){
        String diffTime = "";
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        try {
            Date refDate = format.parse(ref);
            Date endD = format.parse(endDate);
            long different = endD.getTime() - refDate.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;
            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;
            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;
            long elapsedSeconds = different / secondsInMilli;
            // A gap of 30000 days or more is shown as ∞ rather than as a count.
            if(elapsedDays < 30000) {
                if (elapsedDays != 0) {
                    diffTime = labels.getMessages().getExpires_in() + " "+elapsedDays + " "+labels.getMessages().getDays();
                } else if (elapsedHours == 0) {
                    diffTime = labels.getMessages().getExpires_in() + " "+elapsedMinutes + " "+labels.getMessages().getMinutes();
                } else {
                    diffTime = labels.getMessages().getExpires_in() + " "+elapsedHours + " "+labels.getMessages().getHours();
                }
            }else{
                diffTime = "∞";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffTime;

    }

    /**
     * The tapped cell is a RelativeLayout. If its first child is an ImageView, the movie's detail
     * screen is opened. Otherwise the grid is rebuilt from originalItems.
     */
    MovieBuffetGridAdapter.OnClickListener adapterClickListener = new MovieBuffetGridAdapter.OnClickListener() {
        @Override
        public void onClick(View v, final String url, final String name) {
            if (((RelativeLayout) v).getChildAt(0) instanceof ImageView) {

                // The detail screen is started only from onBlurComplete, after the blur has been
                // taken; onBlurError is empty, so a failed blur opens nothing.
                BlurBehind.getInstance().execute(MovieBuffetActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
                        intent.putExtra("NOTIF", fromNotif);
                        intent.putExtra("BUNDLE_URL", url);
                        intent.putExtra("BUNDLE_NAME", name);
                        intent.putExtra("BUNDLE_ACTIVITY", "MovieBuffetActivity");
                        intent.putExtra("ICON_URL", getIconUrl());
                        startChildActivity(intent);

                    }
                    @Override
                    public void onBlurError() {}

                });


            }else {
                // A new mode-0 adapter over the full list replaces the current one; the listener
                // belongs to the adapter, so it has to be attached again.
                MovieBuffetGridAdapter movieBuffetGridAdapter = new MovieBuffetGridAdapter(MovieBuffetActivity.this, 0, originalItems);
                movieGrid.setAdapter(movieBuffetGridAdapter);
                movieBuffetGridAdapter.SetOnClickListener(adapterClickListener);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request and result code 1, a menu-login listener is registered so that setPreDemo
        // runs once the login finishes, updating the bar to the new state.
        if (requestCode == 1 && resultCode == 1) {
            setMenuLoginListener(new ShareActivity.MenuLoginListener() {
                @Override
                public void onMenuLoginCompleted() {
                    setPreDemo();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // While the payment overlay is up, back only closes it: the content is raised above the
        // blur, the overlay hidden and its payment views removed.
        if (isBlurred) {
            isBlurred = false;
            contentLayout.bringToFront();
            blurLayout.setVisibility(View.INVISIBLE);
            blurPaymentLayout.removeAllViews();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_buffet);


        // Labels must be loaded before any title is set; they also supply the messages and button
        // texts used later.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        ((TextViewPlus) findViewById(R.id.movie_detail_desc_title)).setText(labels.getTitles().getDescription());
        ((TextViewPlus) findViewById(R.id.package_movies_title)).setText(labels.getTitles().getPackage_movies());
        ((TextViewPlus) findViewById(R.id.package_selection_title)).setText(labels.getTitles().getPackage_selection());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromNotif = bundle.getBoolean("NOTIF", false);
        }
        url = bundle.getString(BUNDLE_URL, "");
        isPromo = bundle.getBoolean(FROM_PROMO, false);
        setTitle(bundle.getString(BUNDLE_NAME));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        activity = this;
        BlurBehind.getInstance().setBackground(this);
        layout = (RelativeLayout) findViewById(R.id.activity_movie_buffet_main_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_movie_buffet_progress_bar);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_movie_buffet_content_layout);
        scrollView = (ScrollView) findViewById(R.id.activity_movie_buffet_scroll_view);
        image = (ImageView) findViewById(R.id.activity_movie_buffet_image);
        name = (TextView) findViewById(R.id.activity_movie_buffet_name);
        sale = (ImageView) findViewById(R.id.activity_movie_buffet_on_sale);
        description = (TextView) findViewById(R.id.activity_movie_buffet_description);
        radioGroup = (RadioGroup) findViewById(R.id.activity_movie_buffet_radio_group);
        movieGrid = (ExpandableHeightGridView) findViewById(R.id.activity_movie_buffet_list_grid);
        disclaimer = (TextViewPlus) findViewById(R.id.activity_movie_buffet_disclaimer);
        ((TextViewPlus) findViewById(R.id.movie_disclaimer_buffet)).setText(labels.getTitles().getDisclaimer());
        bottomLayout = (LinearLayout) findViewById(R.id.purchase_bar_view);
        bottomLine = findViewById(R.id.activity_item_detail_bottom_line);
        currency = (TextView) findViewById(R.id.purchase_bar_currency);
        price = (TextView) findViewById(R.id.purchase_bar_fee);
        TextViewPlus purchase = (TextViewPlus) findViewById(R.id.purchase_bar_button);
        // The purchase button stays hidden; the bar shows only the expiry text that setMovieData
        // writes into price.
        purchase.setVisibility(View.GONE);

        blurLayout = (RelativeLayout) findViewById(R.id.activity_movie_buffet_payment);
        blurPaymentLayout = (LinearLayout) findViewById(R.id.activity_movie_buffet_payment_layout);
        blurringView = (BlurringView) findViewById(R.id.activity_movie_buffet_blurring_view);


        // The blurring view renders a blurred copy of contentLayout.
        blurringView.setBlurredView(contentLayout);
        isBlurred = false;

        chatLy.setVisibility(View.VISIBLE);
        // The detail is fetched off the main thread; the progress bar stays until onPostExecute
        // removes it.
        new GetMenuLevelOne().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened from a notification keeps the altetia view hidden.
        if (fromNotif) altetia.setVisibility(View.GONE);
        setupChatIndicator();

        // The first onResume directly follows onCreate, before data arrives, so it only sets the
        // flag; later resumes re-check the pre-demo state, for instance after returning from
        // another screen.
        if (executeOnResume) {
            setPreDemo();
        } else {
            executeOnResume = true;
        }
        if (isBlurred) {

            isBlurred = false;
            contentLayout.bringToFront();
            blurLayout.setVisibility(View.INVISIBLE);
            blurPaymentLayout.removeAllViews();
        }
    }

    /**
     * Needs detail to be set. The image load has its own try so that a failure there does not hide
     * the page; any exception in the main block hides the content and shows a short snackbar.
     */
    void setMovieData() {

        try {
            Picasso.get().load(detail.getImage()).into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            name.setText(detail.getName());
            description.setText(detail.getDescription());

            // The text between '<' and '>' becomes a clickable link
            String disclaimerCustomtext = detail.getDisclaimer();
            // Only the first '<' and first '>' count. In "Read <terms> now" they sit at 5 and 11;
            // after both are removed "terms" spans 5 to 9, so the exclusive span end is 11 - 1 =
            // 10. This assumes '<' comes before '>'.
            int start = disclaimerCustomtext.indexOf('<');
            int end = disclaimerCustomtext.indexOf('>');
            disclaimerCustomtext = disclaimerCustomtext.replace("<", "");
            disclaimerCustomtext = disclaimerCustomtext.replace(">", "");
            SpannableString spannableString = new SpannableString(disclaimerCustomtext);
            if (start != -1 && end != -1) {
                spannableString.setSpan(new CustomClickableSpan(this), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            disclaimer.setText(spannableString);
            disclaimer.setMovementMethod(LinkMovementMethod.getInstance());

            // The currency is hidden until an option is checked, and price holds the expiry text
            // rather than an amount.
            currency.setVisibility(View.GONE);
            price.setText(getTimeRemaining(detail.getExpiryDate(), detail.getCurrentDatetime()));

            sale.setVisibility(View.GONE);

            // Buttons are built only when the count differs from the number of options, so a
            // second call with the same options adds no duplicates. Each id is the option id
            // parsed as an int, so a non-numeric id throws into the outer catch.
            if (radioGroup.getChildCount() != detail.getOptions().size()) {
                for (MovieDetailApiModel.OptionModel option : detail.getOptions()) {
                    RadioButton radioButton = new RadioButton(this);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    radioButton.setLayoutParams(layoutParams);
                    radioButton.setId(Integer.parseInt(option.getId()));
                    radioButton.setSingleLine(true);
                    radioButton.setEllipsize(TextUtils.TruncateAt.END);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        radioButton.setBackground(ContextCompat.getDrawable(this, R.drawable.custom_radio_button));
                    } else {
                        radioButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_radio_button));
                    }
                    radioButton.setButtonDrawable(new StateListDrawable());
                    radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
                    radioButton.setTextColor(ContextCompat.getColor(this, R.color.White));
                    Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Medium.otf");
                    radioButton.setTypeface(face);
                    radioButton.setText(option.getName() + "(" + option.getCurrency() + " " + option.getPrice() + ")");
                    radioButton.setPadding(Math.round(Utils.convertDpToPixel(13, this)),
                            Math.round(Utils.convertDpToPixel(13, this)),
                            Math.round(Utils.convertDpToPixel(13, this)),
                            Math.round(Utils.convertDpToPixel(13, this)));
                    // The checked button turns textColorOne and copies its option's currency into
                    // the bar; the option is found by the button's index in radioGroup, so child
                    // order must match options order.
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                buttonView.setTextColor(ContextCompat.getColor(MovieBuffetActivity.this, R.color.textColorOne));
                                int selectedId = radioGroup.indexOfChild(radioButton);
                                String selected = detail.getOptions().get(selectedId).getCurrency();
                                currency.setText(selected);
                            } else {
                                buttonView.setTextColor(ContextCompat.getColor(MovieBuffetActivity.this, R.color.White));
                            }
                        }
                    });
                    radioGroup.addView(radioButton);
                }
            }
            // The first option is checked by default; with no options getChildAt(0) is null and
            // the resulting exception is only logged.
            try {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            originalItems = detail.getBuffetMovies();
            // With movies the grid is filled and the bar may show (apiVisible 1); without them a
            // no-data snackbar appears, apiVisible becomes 2 and the bar is hidden.
            if (originalItems != null && originalItems.size() != 0) {
                int limit = 5;
                MovieBuffetGridAdapter movieBuffetGridAdapter;
                // The list is cut only above limit + 1, so 6 movies show in full; 7 give the first
                // 5 plus a show-all entry in a mode-1 adapter, rather than a show-all entry that
                // would hide a single movie.
                if (originalItems.size() > limit + 1) {
                    // Show only the first items followed by a "show all" entry
                    List<MovieListApiModel.Items> redusedItems = new ArrayList<>();
                    redusedItems.addAll(originalItems);
                    // Clearing the sublist drops index 5 onward from the copy only; originalItems
                    // keeps every item.
                    redusedItems.subList(limit, redusedItems.size()).clear();
                    MovieListApiModel.Items more =new MovieListApiModel.Items();
                    more.setName(labels.getButtons().getShow_all());
                    redusedItems.add(more);
                    movieBuffetGridAdapter = new MovieBuffetGridAdapter(this, 1, redusedItems);
                    movieGrid.setAdapter(movieBuffetGridAdapter);
                } else {
                    movieBuffetGridAdapter = new MovieBuffetGridAdapter(this, 0, originalItems);
                    movieGrid.setAdapter(movieBuffetGridAdapter);
                }
                // Expanded mode lets the grid take its full height inside the ScrollView.
                movieGrid.setExpanded(true);
                movieBuffetGridAdapter.SetOnClickListener(adapterClickListener);
                apiVisible = 1;
                setOverLay();
            } else {
                Snackbar.make(activityContainer, labels.getMessages().getNo_data_found(), Snackbar.LENGTH_LONG).show();
                apiVisible = 2;
                shareInvisible();
            }


            // After the grid's first layout the page scrolls back to the top once; the listener
            // removes itself so later layouts do not move the scroll position.
            movieGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        movieGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        movieGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    scrollView.scrollTo(0, 0);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            contentLayout.setVisibility(View.INVISIBLE);
            Snackbar.make(activityContainer, "Oops, something wrong.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the animations removes any fill-after slide-in left by setOverLay, and
     * requestLayout lets the parent re-measure without the bar.
     */
    void shareInvisible() {
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.clearAnimation();
        bottomLayout.requestLayout();
        bottomLine.setVisibility(View.GONE);
        bottomLine.clearAnimation();
        bottomLine.requestLayout();
    }

    /**
     * Loads the package detail in the background; resultPair holds the parsed model and the status
     * code tested in onPostExecute.
     */
    class GetMenuLevelOne extends AsyncTask<Void, Void, Void> {
        private Pair<MovieDetailApiModel,Integer> resultPair;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            resultPair = Core.getInstance().getAppService().getMovieDetail(url,fromNotif,false);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress bar is removed whatever the outcome.
            layout.removeView(progressBar);
            // 200 fills the page; 107, 108 and 117 go to the AppService refresh dialog, home mode
            // and finish; 102 shows the no-internet message and any other code a generic error.
            if (resultPair.second == 200){
                contentLayout.setVisibility(View.VISIBLE);
                detail = resultPair.first.getItem_details();
                // The detail is also stored in the shared data holder before the views are filled.
                Core.getInstance().getDataHolder().setMovieBuffet(detail);
                setMovieData();
            }else if (resultPair.second == 107) {
                AppService.showRefreshDialog();
            } else if (resultPair.second == 108) {
                AppService.refreshToHomeMode();
            } else if (resultPair.second == 117) {
                finish();
            } else {
                String message = labels.getMessages().getError();
                if (resultPair.second == 102 ) {
                    message = labels.getMessages().getNo_internet_found();
                }
                Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
            }
        }
    }


}
