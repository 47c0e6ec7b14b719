// Stand-in for play-services-auth's com.google.android.gms.auth.api.signin.GoogleSignIn: the sign-in
// screen's answer signs in the local test account, kept in play-services-base's sign-in Storage.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

import standin.account.TestAccount;

public final class GoogleSignIn {
    static volatile Context appContext;
    static volatile GoogleSignInOptions pending;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    /**
     * Checks only that data is non-null, unlike the library, which reads the result from the
     * intent's extras; here the account comes from the pending options, which are used once.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions options = pending;
        if (data == null || options == null || appContext == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "No sign-in in progress")));
        pending = null;
        HashSet<Scope> scopes = new HashSet<>(options.getScopes());
        boolean email = scopes.contains(new Scope("email"));
        GoogleSignInAccount account = GoogleSignInAccount.zaa(TestAccount.ID, null, email ? TestAccount.EMAIL : null,
                TestAccount.FIRST_NAME + " " + TestAccount.LAST_NAME, TestAccount.FIRST_NAME, TestAccount.LAST_NAME, null,
                System.currentTimeMillis() / 1000 + 3600, TestAccount.ID, scopes);
        Storage.getInstance(appContext).saveDefaultGoogleSignInAccount(account, options);
        return Tasks.forResult(account);
    }
}
