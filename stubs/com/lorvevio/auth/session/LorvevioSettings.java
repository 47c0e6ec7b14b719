// Stand-in for the com.lorvevio SDK (not served): SDK set-up: the account key and the application context.
package com.lorvevio.auth.session;

import android.content.Context;

public class LorvevioSettings {
    private static final LorvevioSettings instance = new LorvevioSettings();
    private volatile String accountKey;
    private volatile Context context;

    public static LorvevioSettings getInstance() {
        return instance;
    }

    public void init(Context context, String accountKey) {
        this.context = context.getApplicationContext();
        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public Context getContext() {
        return context;
    }
}
