// Stand-in for play-services-auth's com.google.android.gms.auth.GoogleAuthUtil (what
// google-api-client-android's GoogleAccountCredential calls): OAuth tokens for the local test account.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import standin.account.TestAccount;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || !accountName.equalsIgnoreCase(TestAccount.EMAIL))
            throw new GoogleAuthException("BadAuthentication: no such account " + accountName);
        if (scope == null || !scope.startsWith("oauth2:")) throw new GoogleAuthException("Unknown scope " + scope);
        return TestAccount.token("google");
    }

    /** Tokens are made afresh on each getToken, so there is no cache to clear. */
    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {}
}
