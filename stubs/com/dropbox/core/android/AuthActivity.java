// Stand-in for dropbox-core-sdk's com.dropbox.core.android.AuthActivity (same name, before the jar's
// class): Dropbox's sign-in screen, where the local test account signs in at once and the screen closes.
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

import standin.account.TestAccount;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Auth.token = TestAccount.token("dropbox");
        finish();
    }
}
