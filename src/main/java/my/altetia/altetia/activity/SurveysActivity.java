/*
 * Loads a survey from the URL passed in the intent, builds one numbered question card per
 * question, and posts the answers back. onCreate starts a GetSurvey task in GET mode. On status
 * 200 that task stores the SurveyApiModel, calls makeSurvey to build the views, reveals the send
 * bar and wires the send button. Sending blurs the screen through BlurBehind, copies each card's
 * rating or comment into the shared model by walking the view tree by index, and then runs
 * GetSurvey in POST mode. A successful post opens SurveyConfirmActivity, whose result 1 finishes
 * this screen too.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.SurveyApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class SurveysActivity extends CoreActivity {

    /**
     * Intent extra keys. BUNDLE_URL gives the endpoint for both the fetch and the post, and
     * BUNDLE_NAME gives the toolbar title; each defaults to an empty string when absent.
     */
    public static final String BUNDLE_URL = "BUNDLE_URL";
    public static final String BUNDLE_NAME = "BUNDLE_NAME";

    /**
     * Modes for GetSurvey. The mode selects which service call doInBackground makes and which
     * branch onPostExecute runs.
     */
    public static final int GET_SURVEY = 0;
    public static final int POST_SURVEY = 1;

    /**
     * Slide-in animation shared by the send bar and its shadow line; they play it once the survey
     * has loaded.
     */
    Animation slide = null;

    Typeface proReg;
    Typeface semiBold;

    Activity activity;
    ScrollView scrollView;
    LinearLayout linearLayout;
    LinearLayout resultLinear;
    View priceView;
    View layout;
    TextView submit;
    ProgressBar progressBar;

    View shadow;

    /**
     * Set once from the intent and reused by the POST task, so the answers go back to the same
     * address the survey came from.
     */
    String url;
    /**
     * Filled by a successful GET, then changed in place by the send handler before POST.
     * makeSurvey and the answer loop both read its question list in the same order.
     */
    SurveyApiModel surveyApiModel;

    TimeLineApiModel.LangModel labels;
    /**
     * Question number prefix. Because it is a field, it keeps counting across makeSurvey calls;
     * the first build labels questions 1., 2., 3. and so on.
     */
    int counter = 1;

    /**
     * Called when a comment field loses focus; the view's window token tells the input manager
     * which window's keyboard to close.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveys);
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        linearLayout = (LinearLayout) findViewById(R.id.activity_surveys_mainLinear);
        activity = this;


        // getExtras() is used without a null check, so the starting intent must carry an extras
        // bundle.
        Bundle extras = getIntent().getExtras();
        url = extras.getString(BUNDLE_URL, "");
        setTitle(extras.getString(BUNDLE_NAME, ""));
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        chatLy.setVisibility(View.VISIBLE);

        // Sofia Pro faces loaded from assets; semiBold styles the question titles.
        semiBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");
        proReg = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Regular.otf");

        //---------------------buttons bar------------------------
        submit = (TextView) findViewById(R.id.purchase_bar_button);
        submit.setText(labels.getButtons().getSend());
        // The send bar starts hidden, together with its top layout and shadow, and appears only
        // after a GET returns 200.
        priceView = findViewById(R.id.activity_surveys_sendBar);
        ViewGroup.LayoutParams lp = priceView.getLayoutParams();
        // Scales the bar's height in place; for example, a 40 px height becomes (int)(40 * 1.45) =
        // 58 px.
        lp.height = (int) (lp.height * 1.45);
        scrollView = (ScrollView) findViewById(R.id.activity_surveys_scrollView);
        resultLinear = (LinearLayout) findViewById(R.id.activity_surveys_result);
        findViewById(R.id.purchase_bar_top_layout).setVisibility(View.GONE);
        shadow = findViewById(R.id.shadow_line);
        shadow.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        slide = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_in);
        slide.setDuration(800);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        // Lets the scroll view take focus ahead of its children. A touch on it pulls focus away
        // from any comment field, and that field's focus listener then hides the keyboard.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so scrolling still works.
                return false;
            }
        });

        // First fetch; until it returns, the form holds only a spinner.
        new GetSurvey(GET_SURVEY).execute();
    }

    /**
     * One task class serves both network calls. flag picks the call, and each result lands in its
     * own pair of model and status code. A new instance is created for each run.
     */
    class GetSurvey extends AsyncTask<Void, Void, Void> {

        private Pair<SurveyApiModel, Integer> result;
        private Pair<PostResultModel, Integer> resultPost;

        int flag;

        GetSurvey(int option) {
            this.flag = option;
        }

        @Override
        protected void onPreExecute() {

            // Each run appends a fresh spinner to the end of the form and overwrites progressBar.
            // GET removes it in every branch; POST removes it only when the status is not 200.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //-------- adding the progress bar
                    progressBar = new ProgressBar(activity);
                    progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressbar_color), PorterDuff.Mode.SRC_IN);
                    linearLayout.addView(progressBar);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. POST sends the surveyApiModel that the send handler has just
            // filled.
            switch (flag) {
                case GET_SURVEY:
                    result = Core.getInstance().getAppService().getSurveys(url, false);
                    break;
                case POST_SURVEY:
                    resultPost = Core.getInstance().getAppService().postSurveys(url, surveyApiModel, false);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            switch (flag) {
                case GET_SURVEY:
                    //-------- showing the result
                    linearLayout.removeView(progressBar);
                    // Status codes: 200 builds the form, 107 shows the refresh dialog, 108 calls
                    // refreshToHomeMode, 102 picks the no-internet message, and any other code
                    // shows the generic error.
                    if (result.second == 200) {

                        // surveyApiModel must be set before makeSurvey runs, because makeSurvey
                        // builds its cards from this model.
                        surveyApiModel = result.first;
                        makeSurvey();

                        priceView.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.VISIBLE);
                        priceView.startAnimation(slide);
                        shadow.startAnimation(slide);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stays disabled until the blur fails or the POST result arrives,
                                // so one tap sends one request.
                                submit.setEnabled(false);
                                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        RatingBar ratingBar;

                                        // Index x matches child x of the form. makeSurvey appended
                                        // one container per question in list order, and the GET
                                        // spinner was removed first. Each container holds the
                                        // question text at index 0 and the card at index 1.
                                        for (int x = 0; x < surveyApiModel.getItem_details().getQuestions().size(); x++) {
                                            if (!surveyApiModel.getItem_details().getQuestions().get(x).isComment()) {
                                                // Rating path: card, then its inner row, then the
                                                // RatingBar at index 0. The comment is cleared so
                                                // that only the rating is sent.
                                                ratingBar = (RatingBar) ((LinearLayout) ((CardView) ((LinearLayout) linearLayout.getChildAt(x)).getChildAt(1)).getChildAt(0)).getChildAt(0);
                                                surveyApiModel.getItem_details().getQuestions().get(x).setRating(ratingBar.getRating());
                                                surveyApiModel.getItem_details().getQuestions().get(x).setCommentText("");
                                            } else {
                                                // Comment path: the EditText sits directly in the
                                                // card, and its rating is sent as 0.
                                                EditText editText = (EditText) ((CardView) ((LinearLayout) linearLayout.getChildAt(x)).getChildAt(1)).getChildAt(0);
                                                if (editText != null) {
                                                    surveyApiModel.getItem_details().getQuestions().get(x).setCommentText("" + editText.getText().toString());
                                                    surveyApiModel.getItem_details().getQuestions().get(x).setRating(0);
                                                }
                                            }
                                        }

                                        // With login data present, the QR code is copied, or an
                                        // empty string is used when it is null or empty. With no
                                        // login data, qrCode keeps whatever value the model
                                        // already had.
                                        if (Core.getInstance().getDataHolder().getLoginData() != null) {
                                            if (Core.getInstance().getDataHolder().getLoginData().getQrCode() != null && !Core.getInstance().getDataHolder().getLoginData().getQrCode().isEmpty())
                                                surveyApiModel.setQrCode(Core.getInstance().getDataHolder().getLoginData().getQrCode());
                                            else
                                                surveyApiModel.setQrCode("");
                                        }

                                        // Scrolls to the bottom of the form, where the POST task
                                        // appends its spinner.
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                        new GetSurvey(POST_SURVEY).execute();
                                    }

                                    @Override
                                    public void onBlurError() {
                                        // Re-enables sending so the user can try again after a
                                        // failed blur.
                                        submit.setEnabled(true);
                                        Snackbar.make(activityContainer, labels.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                    } else if (result.second == 107) {
                        // Code 107 is handled only on the GET path; a 107 from POST falls through
                        // to the generic error message.
                        AppService.showRefreshDialog();
                    } else if (result.second == 108) {
                        AppService.refreshToHomeMode();
                    } else {
                        String message;
                        if (result.second == 102) message = labels.getMessages().getNo_internet_found();
                        else message = labels.getMessages().getError();
                        Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                case POST_SURVEY:
                    // Re-enabled on every POST outcome.
                    submit.setEnabled(true);
                    if (resultPost.second == 200) {
                        // Request code 0 is the code onActivityResult checks; the ICON_URL extra
                        // comes from getIconUrl.
                        Intent intent = new Intent(activity, SurveyConfirmActivity.class);
                        intent.putExtra("ICON_URL", getIconUrl());
                        startChildActivityForResult(intent, 0);
                    } else {

                        linearLayout.removeView(progressBar);
                        if (resultPost.second == 108) {
                            AppService.refreshToHomeMode();
                        } else {
                            String message;
                            if (resultPost.second == 102) message = labels.getMessages().getNo_internet_found();
                            else message = labels.getMessages().getError();
                            Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds one container per question: a numbered, lower-cased title over a CardView that holds
     * either a five-star RatingBar or a five-line comment field. Inside the loop, linearLayout is
     * the local row inside a card, while this.linearLayout is the form column that receives the
     * containers. The send handler reads back the child order set here.
     */
    void makeSurvey() {
        final Activity activity = this;
        int layoutPadding = (int) getResources().getDimension(R.dimen.layout_padding);
        int questionPadding = (int) Utils.convertDpToPixel(6, activity);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int dp5 = (int) Utils.convertDpToPixel(5, activity);
        // containerParams is shared by every container and gives each a 5 dp bottom gap.
        containerParams.bottomMargin = dp5;

        for (SurveyApiModel.SurveyItemDetails.SurveyQuestion surveyQuestion : this.surveyApiModel.getItem_details().getQuestions()) {
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(ContextCompat.getColor(SurveysActivity.this, R.color.Transparent));
            container.setLayoutParams(containerParams);


            TextView question = new TextView(activity);
            question.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
            question.setLayoutParams(linearParams);
            question.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            question.setText(counter++ + ". " + surveyQuestion.getQuestion().toLowerCase());
            question.setTextColor(ContextCompat.getColor(this, R.color.altetiaColorDark));
            question.setTypeface(semiBold);
            question.setTextSize(17);

            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardViewParams.setMargins(layoutPadding, 0, layoutPadding, 0);

            CardView cardView = new CardView(SurveysActivity.this);

            LinearLayout linearLayout = new LinearLayout(SurveysActivity.this);
            linearLayout.setPadding(Math.round(Utils.convertDpToPixel(13, activity)), Math.round(Utils.convertDpToPixel(7, activity)), Math.round(Utils.convertDpToPixel(13, activity)), 0);
            linearLayout.setLayoutParams(linearParams);

            if (!surveyQuestion.isComment()) {
                RatingBar rateBar = new RatingBar(activity);
                LayerDrawable stars = (LayerDrawable) rateBar.getProgressDrawable();
                // Layers 2, 1 and 0 of the rating drawable are the filled, secondary and
                // background stars, so filled stars show gold and the rest gray.
                stars.getDrawable(2).setColorFilter(ContextCompat.getColor(activity, R.color.Gold), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(ContextCompat.getColor(activity, R.color.Gray), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).setColorFilter(ContextCompat.getColor(activity, R.color.Gray), PorterDuff.Mode.SRC_ATOP);
                // Half-star steps over five stars, so ratings run 0, 0.5, 1 and so on up to 5.
                rateBar.setStepSize(0.5f);
                rateBar.setNumStars(5);

                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.addView(rateBar);
                cardView.addView(linearLayout);
            } else {

                final EditText editText = new EditText(SurveysActivity.this);
                editText.setTextColor(Color.BLACK);
                editText.setGravity(Gravity.TOP);
                editText.setLines(5);
                editText.setMaxLines(5);
                editText.setFilters(new InputFilter[]{new Utils.EmojiExcludeFilter()});

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus)
                            hideKeyboard(v);
                    }
                });

                // Keeps the comment to at most five lines by rolling back any edit that pushes
                // getLineCount above 5.
                editText.addTextChangedListener(new TextWatcher() {
                    /**
                     * The caret position and the last accepted text of this comment field. They are
                     * used to roll back an edit that goes past five lines.
                     */
                    int lastSpecialRequestsCursorPosition = 0;
                    String specialRequests = "";

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Caret position before the edit; it is restored if the edit is rolled
                        // back.
                        lastSpecialRequestsCursorPosition = editText.getSelectionStart();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The watcher removes itself while it calls setText; otherwise the
                        // rollback would fire this callback again.
                        editText.removeTextChangedListener(this);
                        // For example, pressing Enter at the end of the fifth line gives six
                        // lines. The text then returns to the last five-line version, and the
                        // caret returns to where it was.
                        if (editText.getLineCount() > 5) {
                            editText.setText(specialRequests);
                            editText.setSelection(lastSpecialRequestsCursorPosition);
                        } else {
                            specialRequests = editText.getText().toString();
                        }
                        editText.addTextChangedListener(this);
                    }
                });

                editText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cardView.addView(editText);
            }

            container.addView(question);
            cardView.setLayoutParams(cardViewParams);
            container.addView(cardView);
            this.linearLayout.addView(container);
        }

        // The bar itself is disabled and given an empty listener, so taps on it do nothing; the
        // send action sits on the submit view.
        priceView.setClickable(false);
        priceView.setEnabled(false);
        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the confirmation screen. resultCode 1, sent by its OK button
        // and Back key, closes this screen as well.
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    finish();
                }
        }
    }


    /**
     * Runs on every resume, including the return from the confirmation screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

}
