/*
 * Lets the user pick a sort criterion and an ascending or descending order, then returns both
 * choices to the calling activity. Every visible text comes from the shared label model held by
 * Core. The choices travel as radio button view IDs, with 0 meaning nothing is chosen. The
 * caller's current choice arrives in the CRITERIA and AS_DES extras and is preselected, and
 * pressing apply returns the checked IDs in the same extras with RESULT_OK.
 */
package my.altetia.altetia.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;

public class SortActivity extends CoreActivity {

    public static final String CRITERIA = "criteria";
    public static final String AS_DES = "as_des";
    public static final String REQUEST_CODE = "request_code";

    /**
     * Request code value; the result intent always carries this same 0 under REQUEST_CODE.
     */
    public static final int SORT = 0;

    RadioGroup radioGroupAsDes;
    RadioGroup radioGroupCriteria;
    TextViewPlus activity_sort_sorting_arrangement;
    TextViewPlus activity_sort_sorting_criteria;
    RadioButton ascending;
    RadioButton descending;
    RadioButton name;
    RadioButton date;
    RadioButton kind;
    RadioButton size;
    TextView apply;

    /**
     * Radio button view ID of the chosen criterion, or 0 when none is checked; asDes follows the
     * same rule for the order group.
     */
    int criteria;
    int asDes;

    TimeLineApiModel.LangModel labels;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        setContentView(R.layout.activity_sort);
        setTitle(labels.getTitles().getSort());
        setIcon(R.drawable.cast_to_tv_toolbar);

        BlurBehind.getInstance().setBackground(SortActivity.this);

        radioGroupAsDes = (RadioGroup) findViewById(R.id.activity_sort_radio_group_as_des);
        radioGroupCriteria = (RadioGroup) findViewById(R.id.activity_sort_radio_group_criteria);

        activity_sort_sorting_arrangement = (TextViewPlus) findViewById(R.id.activity_sort_sorting_arrangement);
        activity_sort_sorting_arrangement.setText(labels.getTitles().getSorting_arrangement());
        activity_sort_sorting_criteria = (TextViewPlus) findViewById(R.id.activity_sort_sorting_criteria);
        activity_sort_sorting_criteria.setText(labels.getTitles().getSorting_criteria());

        ascending = (RadioButton) findViewById(R.id.activity_sort_radio_ascending);
        ascending.setText(labels.getTitles().getAscending());
        descending = (RadioButton) findViewById(R.id.activity_sort_radio_descending);
        descending.setText(labels.getTitles().getDescending());

        name = (RadioButton) findViewById(R.id.activity_sort_radio_name);
        name.setText(labels.getTitles().getName());
        date = (RadioButton) findViewById(R.id.activity_sort_radio_date);
        date.setText(labels.getTitles().getDate());
        kind = (RadioButton) findViewById(R.id.activity_sort_radio_kind);
        kind.setText(labels.getTitles().getKind());
        size = (RadioButton) findViewById(R.id.activity_sort_radio_size);
        size.setText(labels.getTitles().getSize());

        apply = (TextView) findViewById(R.id.purchase_bar_button);
        apply.setText(labels.getTitles().getApply());

        // A missing extra reads as 0. For example, passing the date button's ID as CRITERIA checks
        // that button, while 0 leaves the group unchanged.
        criteria = getIntent().getIntExtra(CRITERIA, 0);
        asDes = getIntent().getIntExtra(AS_DES, 0);

        if(criteria != 0) {
            radioGroupCriteria.check(criteria);
        }
        if(asDes != 0) {
            radioGroupAsDes.check(asDes);
        }

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when no button in the group is checked.
                criteria = radioGroupCriteria.getCheckedRadioButtonId();
                asDes = radioGroupAsDes.getCheckedRadioButtonId();

                Intent i = new Intent();
                // -1 is mapped to 0 so the result uses the same "nothing chosen" value as the
                // incoming extras, and it can be passed straight back when this screen opens
                // again.
                i.putExtra(CRITERIA, criteria == -1 ? 0 : criteria);
                i.putExtra(AS_DES, asDes == -1 ? 0 : asDes);
                i.putExtra(REQUEST_CODE, 0);

                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
    }

}
