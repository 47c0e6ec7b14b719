// Stand-in for dropbox-core-sdk's com.dropbox.core.android.Auth (same name, so it comes before the
// jar's class): the OAuth sign-in signs in the local test account and its token is then handed out.
package com.dropbox.core.android;

import android.content.Context;

import standin.account.TestAccount;

public class Auth {
    private static volatile String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("Dropbox app key is empty");
        token = TestAccount.token("dropbox");
    }

    public static String getOAuth2Token() { return token; }
}
