/*
 * A clickable text span that opens TermOfServiceActivity from the context it was built with.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import my.altetia.altetia.activity.TermOfServiceActivity;

public class CustomClickableSpan extends ClickableSpan {

    private Context context;

    public CustomClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intentToTOS = new Intent(context, TermOfServiceActivity.class);
        // The context should be an Activity, because starting an activity from a non-activity
        // context without FLAG_ACTIVITY_NEW_TASK throws.
        context.startActivity(intentToTOS);
    }
}
