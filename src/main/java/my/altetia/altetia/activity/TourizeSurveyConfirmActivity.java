/*
 * Confirmation screen opened after a survey is posted. It fills its texts and OK button from
 * localized labels, takes its title from the survey entry's label, and applies the blurred
 * background captured before it opened. Pressing OK or back sets result 1 and finishes the screen,
 * and the survey screen takes that result as the signal to close as well.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class TourizeSurveyConfirmActivity extends TouriezCoreActivity {

    /**************************************************
     *
     * * VARIABLES
     *
     **************************************************/

    //region * VARIABLES
    TimeLineApiModel.LangModel lgm;
    //endregion

    /**************************************************
     *
     * * LIFE CYCLE
     *
     **************************************************/

    //region * LIFE CYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_confirm);
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        getIntent().getExtras();
        // The title comes from the survey entry's label in the shared timeline data, not from the
        // intent.
        setTitle(Core.getInstance(true).getDataHolder().getTimeLineApiModel().getSurvey().getLabel(false));
        chatLy.setVisibility(View.VISIBLE);

        final TextViewPlus msgTxtP = findViewById(R.id.activity_survey_confirm_message);
        msgTxtP.setText(lgm.getMessages(true).getThank_you_feedback());

        final TextViewPlus msgTxtP2 = findViewById(R.id.activity_survey_confirm_top_text);
        msgTxtP2.setText(lgm.getMessages(true).getSurvey_form_sent());

        final TextViewPlus msgTxtP3 = findViewById(R.id.activity_survey_confirm_messageText);
        msgTxtP3.setText(lgm.getMessages(true).getWe_appreciate_the_time());

        getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());
        // Shows the blurred capture of the survey screen as this screen's background.
        BlurBehind.getInstance().setBackground(this);

        final Button btn = (Button) findViewById(R.id.activity_survey_confirm_okButton);
        btn.setText(lgm.getButtons(true).getOk());
        btn.setBackgroundResource(R.drawable.touriez_survey_ok);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 1 is the value TouriezSurveysActivity checks before finishing itself.
                setResult(1);
                finish();
            }
        });

        ImageView logo = findViewById(R.id.activity_survey_confirm_logo);
        logo.setImageResource(R.drawable.touriez_survey_confirm_logo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the same result as OK, so the survey screen closes either way;
        // super.onKeyDown still runs afterward.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the chat indicator whenever this screen comes to the front.
        setupChatIndicator();
    }

    //endregion

}
