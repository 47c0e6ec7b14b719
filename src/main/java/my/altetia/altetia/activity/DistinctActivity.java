/*
 * Finishes immediately after CoreActivity's onCreate, so opening it shows nothing and returns at
 * once.
 */
package my.altetia.altetia.activity;

import android.os.Bundle;

import my.altetia.altetia.core.CoreActivity;

public class DistinctActivity extends CoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
