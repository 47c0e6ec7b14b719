/*
 * Shows one survey built from a URL or from JSON survey details passed in the intent, then posts
 * the answers. onCreate starts a GetSurvey task that either fetches the survey or uses the passed
 * details. Its onPostExecute calls makeSurvey, which adds one header-and-card block per question
 * to linearLayout, and then slides in the send bar. On send, the screen is blurred and each answer
 * is read back from its block by child index into the question list. The answers go into the
 * shared surveyApiModel, and a second GetSurvey posts them. A 200 reply opens the confirm screen
 * for a result, and a result of 1 closes this screen too.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.SurveyApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class TouriezSurveysActivity extends TouriezCoreActivity {

    //region * VARIABLES

    public static final int GET_SURVEY = 0;
    /**
     * Selects the posting branch in GetSurvey; GET_SURVEY also serves as the request code for the
     * confirm screen.
     */
    public static final int POST_SURVEY = 1;
    /**
     * Intent extra keys: BUNDLE_NAME gives the screen title and BUNDLE_URL the address the survey
     * is fetched from.
     */
    public static final String BUNDLE_NAME = "BUNDLE_NAME";
    public static final String BUNDLE_URL = "BUNDLE_URL";

    /**
     * Kept so anonymous inner classes can use this screen as a Context without qualifying it.
     */
    Activity activity;
    LinearLayout linearLayout;
    LinearLayout resultLinear;
    ProgressBar progressBar;
    TextView submit;
    ScrollView scrollView;
    /**
     * The send bar container; it stays hidden until the questions have been built.
     */
    View priceView;
    View shadow;
    /**
     * One animation instance, started on both the send bar and its shadow line.
     */
    Animation slide = null;
    Typeface semiBold, proReg;
    /**
     * Numbers the question headers in order, starting at 1; it increments once per question built.
     */
    int counter = 1;
    View layout;
    String url;
    /**
     * Written on the UI thread in onPostExecute and read by the posting task's doInBackground on a
     * worker thread; volatile makes that write visible across threads.
     */
    volatile SurveyApiModel surveyApiModel;
    /**
     * Localized button and message labels used for every text and snackbar on this screen.
     */
    TimeLineApiModel.LangModel lgm;

    //endregion

    /**************************************************
     *
     * * LIFE CYCLE
     *
     **************************************************/

    //region * LIFE CYCLE

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // the confirm screen returns 1 when the user is done
        if (requestCode == GET_SURVEY && resultCode == 1) {
            // Any other request or result code leaves the filled-in survey open.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveys);
        // Labels are loaded first because the send button text below depends on them.
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        linearLayout = findViewById(R.id.activity_surveys_mainLinear);
        activity = this;
        // The intent must carry extras; without them getExtras returns null and the next line
        // throws.
        Bundle mPopUpBundle = getIntent().getExtras();
        url = mPopUpBundle.getString(BUNDLE_URL, "");
        // Optional serialized survey details; when present, the survey is built from them and no
        // fetch request is made.
        String surveyItemDetailsJson = mPopUpBundle.getString("BUNDLE_JSON", "");
        SurveyApiModel.SurveyItemDetails surveyItemDetails = null;
        if(surveyItemDetailsJson!=null && !surveyItemDetailsJson.isEmpty()){
            // The TypeToken gives Gson the target type; malformed JSON makes fromJson throw
            // instead of returning null.
            surveyItemDetails = new Gson().fromJson(surveyItemDetailsJson, new TypeToken<SurveyApiModel.SurveyItemDetails>(){}.getType());
        }

        // Falls back to an empty title when BUNDLE_NAME is absent.
        setTitle(mPopUpBundle.getString(BUNDLE_NAME,""));

        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());
        chatLy.setVisibility(View.VISIBLE);

        semiBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Semi_Bold.otf");
        proReg   = Typeface.createFromAsset(activity.getAssets(), "fonts/Sofia_Pro_Regular.otf");
        submit  = findViewById(R.id.purchase_bar_button);
        submit.setText(lgm.getButtons(true).getSend());
        submit.setBackgroundResource(R.drawable.touriez_survey_send);
        priceView =  findViewById(R.id.activity_surveys_sendBar);
        ViewGroup.LayoutParams params = priceView.getLayoutParams();
        // Grows the send bar height by 45%, for example from 100 px to 145 px, by changing the
        // params object in place before the first layout.
        params.height = (int)(params.height*1.45);

        scrollView = findViewById(R.id.activity_surveys_scrollView);
        resultLinear = findViewById(R.id.activity_surveys_result);

        // The top part of the bar, the shadow and the bar itself stay hidden until the survey is
        // ready.
        findViewById(R.id.purchase_bar_top_layout).setVisibility(View.GONE);
        shadow = findViewById(R.id.shadow_line);
        shadow.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);

        slide = AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_in);
        // fillAfter keeps the bar and shadow at their final slid-in position once the 800 ms
        // animation ends.
        slide.setDuration(800);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        // Letting the scroll view take focus on touch pulls focus away from a comment field, which
        // fires that field's focus listener and hides the keyboard.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocusFromTouch();
                // Returning false lets the touch still scroll the view.
                return false;
            }
        });

        // A null surveyItemDetails makes GetSurvey fetch from url; otherwise it builds from the
        // passed details.
        if(surveyItemDetails == null){
            new GetSurvey(GET_SURVEY,null,null).execute();
        }else {
            new GetSurvey(GET_SURVEY,surveyItemDetails,null).execute();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

    //endregion

    /**************************************************
     *
     * * CLASSES
     *
     **************************************************/

    //region * CLASSES

    class GetSurvey extends AsyncTask<Void, Void, Void> {
        /**
         * Either GET_SURVEY or POST_SURVEY; it picks the work in doInBackground and the handling
         * in onPostExecute.
         */
        int flag;
        /**
         * Used only by the POST_SURVEY branch.
         */
        private String postUrl;
        /**
         * Fetched survey and HTTP-style status code; it stays null when passItems is set.
         */
        private Pair<SurveyApiModel,Integer> result;
        private Pair<PostResultModel,Integer> resultPost;
        /**
         * When non-null, the task makes no request and shows no progress bar, and onPostExecute
         * builds directly from these details.
         */
        private SurveyApiModel.SurveyItemDetails passItems;
        /**
         * The details currently shown; the send handler reads its answers into them.
         */
        SurveyApiModel.SurveyItemDetails sItems;
        GetSurvey(int flag, SurveyApiModel.SurveyItemDetails passItems,String postUrl){
            this.flag = flag;
            this.passItems = passItems;
            this.postUrl = postUrl;
        }
        @Override
        protected void onPreExecute() {
            // A progress bar is added only when a request will actually run; runOnUiThread runs it
            // at once because onPreExecute is already on the UI thread.
            if(passItems==null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar = new ProgressBar(activity);
                        linearLayout.addView(progressBar);
                    }
                });
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With passItems set, both result and resultPost stay null, so onPostExecute must not
            // read them on that path.
            if(passItems==null) {
                switch (flag) {
                    case GET_SURVEY:
                        result = Core.getInstance(true).getAppService().getSurveys(url, true);
                        break;
                    case POST_SURVEY:
                        resultPost = Core.getInstance(true).getAppService().postSurveys(postUrl, surveyApiModel, true);
                        break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            switch (flag){
                case POST_SURVEY:
                    submit.setEnabled(true);
                    // On success the confirm screen opens under request code GET_SURVEY, which
                    // onActivityResult checks. Submit is re-enabled above whatever the status.
                    if(resultPost.second == 200){
                        Intent intent = new Intent(activity, TourizeSurveyConfirmActivity.class);
                        intent.putExtra("ICON_URL", getIconUrl());
                        startChildActivityForResult(intent,GET_SURVEY);
                        // Zero transitions let the blurred confirm screen appear in place.
                        activity.overridePendingTransition(0, 0);
                    }else {
                        linearLayout.removeView(progressBar);
                        // 108: invalid token, 102: no internet
                        if(resultPost.second == 108) {
                            AppService.refreshToHomeModeT();
                        }else {
                            // Status 102 shows the no-internet message; every other failure code
                            // shows the generic error.
                            String msg = resultPost.second == 102 ? lgm.getMessages(true).getNo_internet_found() : lgm.getMessages(true).getError();
                            Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case GET_SURVEY:
                    linearLayout.removeView(progressBar);
                    // Only fetched surveys can fail; the passed-details path always goes on to
                    // build the form.
                    if (passItems == null && result.second != 200) {
                        String msg = result.second == 102 ? lgm.getMessages(true).getNo_internet_found() : lgm.getMessages(true).getError();
                        Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                    } else {
                        if (passItems == null) {
                            surveyApiModel = result.first;
                            sItems = surveyApiModel.getItem_details();
                        }else {
                            // A fresh empty model serves only as the container for posting the
                            // passed details.
                            surveyApiModel = new SurveyApiModel();
                            sItems = passItems;
                        }

                        makeSurvey(sItems);
                        // Adds 50 dp to the bar's bottom padding each time this branch runs.
                        priceView.setPadding(priceView.getPaddingLeft(),priceView.getPaddingTop(),priceView.getPaddingRight(),priceView.getPaddingBottom() + (int)Utils.convertDpToPixel(50, activity));
                        priceView.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.VISIBLE);
                        priceView.startAnimation(slide);
                        shadow.startAnimation(slide);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A survey without a post URL shows an error and posts nothing.
                                if (!sItems.getUrl().isEmpty()) {
                                    // Disabled to block repeated submits; it is re-enabled when
                                    // the post returns or the blur fails.
                                    submit.setEnabled(false);

                                    // Answers are collected only after the blur finishes; the
                                    // confirm screen later applies the blurred capture through
                                    // setBackground.
                                    BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                                        @Override
                                        public void onBlurComplete() {

                                            // Child i of linearLayout must be question i's block,
                                            // with the header at index 0 and the card at index 1.
                                            // This holds because makeSurvey adds blocks in
                                            // question order after any progress bar was removed.
                                            for(int i= 0; i < sItems.getQuestions().size(); i++){

                                                if(sItems.getQuestions().get(i).isComment()){
                                                    // A comment card holds its EditText directly.
                                                    EditText comm = (EditText)((CardView)((LinearLayout) linearLayout.getChildAt(i)).getChildAt(1)).getChildAt(0);
                                                    if(comm!=null) {
                                                        sItems.getQuestions().get(i).setCommentText("" + comm.getText().toString());
                                                        // Each question carries one answer: comment
                                                        // questions get rating 0, and rating questions get
                                                        // an empty comment.
                                                        sItems.getQuestions().get(i).setRating(0);
                                                    }
                                                }else {
                                                    // A rating card holds a LinearLayout that wraps the
                                                    // RatingBar.
                                                    RatingBar ratingBar = (RatingBar)((LinearLayout)((CardView)((LinearLayout) linearLayout.getChildAt(i)).getChildAt(1)).getChildAt(0)).getChildAt(0);
                                                    sItems.getQuestions().get(i).setRating(ratingBar.getRating());
                                                    sItems.getQuestions().get(i).setCommentText("");
                                                }
                                            }
                                            // A QR code is set only for fetched surveys with login
                                            // data, and it is empty when the login has none;
                                            // passed details get none.
                                            if(passItems==null && Core.getInstance(true).getDataHolder().getLoginData()!=null) {
                                                if (Core.getInstance(true).getDataHolder().getLoginData().getQrCode() != null && !Core.getInstance(true).getDataHolder().getLoginData().getQrCode().isEmpty()) {
                                                    surveyApiModel.setQrCode(Core.getInstance(true).getDataHolder().getLoginData().getQrCode());
                                                }else {
                                                    surveyApiModel.setQrCode("");
                                                }
                                            }
                                            surveyApiModel.setItem_details(sItems);

                                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                            // Posts to the survey's own URL, not to the URL it was
                                            // fetched from; this task adds a new progress bar to
                                            // the end of linearLayout.
                                            new GetSurvey(POST_SURVEY,null,sItems.getUrl()).execute();
                                        }

                                        @Override
                                        public void onBlurError() {
                                            // Re-enables sending so the user can retry after a
                                            // blur failure.
                                            submit.setEnabled(true);
                                            Snackbar.make(activityContainer, lgm.getMessages(true).getError(), Snackbar.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    Snackbar.make(activityContainer, lgm.getMessages(true).getError(), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
            }

        }
    }

    void makeSurvey(SurveyApiModel.SurveyItemDetails surveyItemDetails){
        Activity context = this.activity;
        int padding = (int)getResources().getDimension(R.dimen.layout_padding);
        Utils.convertDpToPixel(6, context);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams marginParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 5 dp gap below each question block.
        marginParams.bottomMargin = (int)Utils.convertDpToPixel(5, context);
        LinearLayout dynamicLl =null;
        for(SurveyApiModel.SurveyItemDetails.SurveyQuestion question : surveyItemDetails.getQuestions()){
            dynamicLl = new LinearLayout(context);
            dynamicLl.setOrientation(LinearLayout.VERTICAL);
            dynamicLl.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.Transparent));
            dynamicLl.setLayoutParams(marginParams);

            TextView header = new TextView(context);
            header.setPadding(padding, padding, padding, padding);
            header.setLayoutParams(headerParams);
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
            // Builds headers such as "3. how was your stay" for the third question: the counter
            // prefix plus the question text lowercased.
            header.setText((counter++) + ". " + question.getQuestion().toLowerCase());
            header.setTextColor(Color.BLACK);
            header.setTypeface(semiBold);
            header.setTextSize(17);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Insets the card horizontally by the same padding the header uses.
            linearParams.setMargins(padding,0,padding,0);

            CardView cardView = new CardView(activity);
            LinearLayout linear = new LinearLayout(activity);
            // Pads 13 dp at the sides and 7 dp on top, with no bottom padding.
            linear.setPadding(Math.round(Utils.convertDpToPixel(13, context)),Math.round(Utils.convertDpToPixel(7, context)),Math.round(Utils.convertDpToPixel(13, context)),0);
            linear.setLayoutParams(headerParams);

            if(!question.isComment()) {
                RatingBar ratingBar = new RatingBar(context);
                // RatingBar's progress drawable layers are background (0), secondary progress (1)
                // and progress (2), so filled stars turn gold and the rest gray.
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(ContextCompat.getColor(context, R.color.Gold), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(ContextCompat.getColor(context, R.color.Gray), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).setColorFilter(ContextCompat.getColor(context, R.color.Gray), PorterDuff.Mode.SRC_ATOP);
                // Five stars in half steps allow ratings of 0, 0.5 and so on up to 5.0.
                ratingBar.setStepSize((float) 0.5);
                ratingBar.setNumStars(5);
                linear.setGravity(Gravity.CENTER);
                linear.addView(ratingBar);
                cardView.addView(linear);
            }else {
                final EditText editText = new EditText(activity);
                editText.setTextColor(Color.BLACK);
                editText.setGravity(Gravity.TOP);
                // setLines and setMaxLines fix the box height only; the watcher below enforces the
                // five-line content limit.
                editText.setLines(5);
                editText.setMaxLines(5);
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Hides the keyboard once focus leaves the field, for example when a touch
                        // on the scroll view takes focus.
                        if(!hasFocus) {
                            hideKeyboard(v);
                        }
                    }
                });
                // limits the comment to 5 lines by restoring the previous text
                editText.addTextChangedListener(new TextWatcher() {
                    // Per-field state: the cursor position before the last edit and the last text
                    // that fit in five lines.
                    int lastSpecialRequestsCursorPosition = 0;
                    String specialRequests = "";

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Records the cursor before the edit so a rejected edit can put it back.
                        lastSpecialRequestsCursorPosition = editText.getSelectionStart();
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Detaching the watcher stops the setText below from re-entering
                        // afterTextChanged.
                        editText.removeTextChangedListener(this);
                        String text = editText.getText().toString();
                        // Line count includes wrapped lines, so an edit that produces a sixth line
                        // is undone by restoring the last text that fit.
                        if (editText.getLineCount() > 5) {
                            editText.setText(specialRequests);
                            editText.setSelection(lastSpecialRequestsCursorPosition);
                        }else{
                            specialRequests = text;
                        }

                        editText.addTextChangedListener(this);
                    }
                });
                RelativeLayout.LayoutParams futures = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(futures);
                cardView.addView(editText);
            }
            // Adding the header before the card gives the child indices 0 and 1 that the send
            // handler depends on.
            dynamicLl.addView(header);
            cardView.setLayoutParams(linearParams);
            dynamicLl.addView(cardView);
            linearLayout.addView(dynamicLl);
        }
        // The bar gets an empty click listener, so taps on the bar itself do nothing while the
        // submit button inside it keeps its own listener.
        priceView.setClickable(false);
        priceView.setEnabled(false);
        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Uses the given view's window token, so any view in this window can close the keyboard.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //endregion

}
