// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (members the app calls).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile Context context;

    private FacebookSdk() {}

    public static void setApplicationId(String id) { applicationId = id; }

    public static void sdkInitialize(Context c) { context = c.getApplicationContext(); }
}
