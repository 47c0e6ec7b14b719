// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: signs in the local test account and
// tells the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandinGraph;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof CallbackManager.Impl) ((CallbackManager.Impl) callbackManager).register(callback);
        this.callback = callback;
    }

    /**
     * Ignores activity and opens no login screen: onSuccess is posted at once, whereas the
     * Facebook SDK reports through onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = StandinGraph.logIn(permissions);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb != null) cb.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
