/*
 * Finishes as soon as TouriezCoreActivity's onCreate has run, so it shows no screen of its own.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;

import my.altetia.altetia.core.TouriezCoreActivity;

public class TouriezDistinctActivity extends TouriezCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
