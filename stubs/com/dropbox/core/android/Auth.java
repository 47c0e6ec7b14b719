// Stand-in for dropbox-core-sdk's com.dropbox.core.android.Auth (same name, so it comes before the
// jar's class): the OAuth sign-in opens the sign-in screen (AuthActivity), which signs in the local
// test account; its token is then handed out.
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

public class Auth {
    static volatile String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("Dropbox app key is empty");
        token = null;
        Intent i = new Intent(context, AuthActivity.class);
        if (!(context instanceof android.app.Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static String getOAuth2Token() { return token; }
}
