/*
 * Shows the thank-you screen after a survey has been posted. Its title, messages and button text
 * come from the labels in the time line data held by Core, and the toolbar takes the base colour.
 * Both the OK button and the Back key set result 1 and finish. SurveysActivity reads that result
 * in onActivityResult and closes itself as well.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class SurveyConfirmActivity extends CoreActivity {

    TimeLineApiModel.LangModel labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_confirm);
        // Every text on this screen is read from these labels, so they must be loaded before this
        // activity starts.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        getIntent().getExtras();
        setTitle(labels.getTitles().getSurvey(false));
        chatLy.setVisibility(View.VISIBLE);

        ((TextViewPlus) findViewById(R.id.activity_survey_confirm_message)).setText(labels.getMessages().getThank_you_feedback());
        ((TextViewPlus) findViewById(R.id.activity_survey_confirm_top_text)).setText(labels.getMessages().getSurvey_form_sent());
        ((TextViewPlus) findViewById(R.id.activity_survey_confirm_messageText)).setText(labels.getMessages().getWe_appreciate_the_time());
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        // Passes this activity to the same BlurBehind helper that SurveysActivity runs before it
        // posts the answers.
        BlurBehind.getInstance().setBackground(SurveyConfirmActivity.this);
        final Button ok = ((Button) findViewById(R.id.activity_survey_confirm_okButton));
        ok.setText(labels.getButtons().getOk());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1 is the value SurveysActivity checks for request code 0, so OK closes
                // both screens.
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like OK: it sets result 1 and calls finish before the default key handling
        // runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(1);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

}
