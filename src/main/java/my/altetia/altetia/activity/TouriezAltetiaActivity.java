package my.altetia.altetia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

/**
 * Menu overlay of the tourism side, drawn over the blurred screen, the twin of AltetiaActivity:
 * tap to validate (result 2007, the caller then scans the room), FAQ, the survey, and profile sign-in or
 * sign-out.
 */
public class TouriezAltetiaActivity extends TouriezShareActivity {

    ImageView altetiaBt;
    LinearLayout qrBt, faqBt, signBt;
    TimeLineApiModel.LangModel lgm;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altetia);
        Core.getInstance(true).getDataHolder().setActivity(this);
        lgm = labels();
        BlurBehind.getInstance().setBackground(this);

        // Cart, cast, language and the TV remote belong to the hotel side.
        findViewById(R.id.activity_altetia_viewCart).setVisibility(View.GONE);
        findViewById(R.id.activity_altetia_push2tv).setVisibility(View.GONE);
        findViewById(R.id.activity_altetia_lang).setVisibility(View.GONE);
        findViewById(R.id.activity_altetia_remote).setVisibility(View.GONE);
        findViewById(R.id.activity_altetia_remote_shadow).setVisibility(View.GONE);

        qrBt = findViewById(R.id.activity_altetia_qr);
        faqBt = findViewById(R.id.activity_altetia_faq);
        signBt = findViewById(R.id.activity_altetia_sign);
        ((TextViewPlus) findViewById(R.id.qr_icon_label)).setText(lgm.getTitles(true).getTap_to_validate(true));
        ((TextViewPlus) findViewById(R.id.faq_icon_label)).setText(Core.getInstance(true).getDataHolder().getTimeLineApiModel().getFaq().getLabel(true));
        ((TextViewPlus) findViewById(R.id.sign_icon_label)).setText(hasSession() ? lgm.getTitles(true).getSign_out() : lgm.getTitles(true).getSign_in());
        if (!Core.getInstance(true).getDataHolder().getTimeLineApiModel().getFaq().isShow())
            faqBt.setVisibility(View.GONE);

        altetiaBt = findViewById(R.id.altetia_act_altetia);
        altetiaBt.setImageResource(R.drawable.touriez_menu);
        altetiaBt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        altetiaBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(TouriezAltetiaActivity.this, R.anim.rotate_back);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onBackPressed();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                altetiaBt.startAnimation(anim);
            }
        });

        qrBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2007, new Intent());
                finish();
            }
        });
        faqBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TouriezAltetiaActivity.this, TouriezHelpActivity.class));
                finish();
            }
        });
        final TimeLineApiModel.Survey survey = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getSurvey();
        if (survey.isShow() && !survey.getUrl().isEmpty()) {
            findViewById(R.id.activity_altetia_survey).setVisibility(View.VISIBLE);
            ((TextViewPlus) findViewById(R.id.survey_icon_label)).setText(survey.getLabel(true));
            findViewById(R.id.activity_altetia_survey).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TouriezAltetiaActivity.this, TouriezMenuLevelOneActivity.class);
                    intent.putExtra(TouriezMenuLevelOneActivity.BUNDLE_URL, survey.getUrl());
                    intent.putExtra(TouriezMenuLevelOneActivity.BUNDLE_NAME, survey.getLabel(false));
                    intent.putExtra("ICON_URL", survey.getIcon());
                    intent.putExtra(TouriezMenuLevelOneActivity.MODULE_NAME, "survey");
                    startActivity(intent);
                    finish();
                }
            });
        }
        signBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 3000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                if (hasSession()) {
                    // Signing out drops the tourism session and the stored social profiles.
                    SharedPreferences.Editor editor = getSharedPreferences("quickSettings", MODE_PRIVATE).edit();
                    editor.remove("session");
                    editor.apply();
                    getSharedPreferences("altetia_fb", MODE_PRIVATE).edit().clear().apply();
                    getSharedPreferences("altetia_go", MODE_PRIVATE).edit().clear().apply();
                    Core.getInstance(true).getDataHolder().setSession(null);
                    finish();
                } else {
                    showStoredProfileForm();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
