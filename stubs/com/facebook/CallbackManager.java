// Stand-in for the Facebook SDK's com.facebook.CallbackManager: passes a login result to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    class Impl implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        public void register(FacebookCallback<LoginResult> callback) { this.callback = callback; }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (callback == null) return false;
            AccessToken token = AccessToken.getCurrentAccessToken();
            // The request code and intent data are ignored here, while the Facebook SDK dispatches
            // by request code.
            if (resultCode == Activity.RESULT_OK && token != null) callback.onSuccess(new LoginResult(token));
            else callback.onCancel();
            return true;
        }
    }
}
