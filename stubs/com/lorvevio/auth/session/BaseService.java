// Stand-in for the com.lorvevio SDK (not served): base of the service facades; the SDK must be set up first.
package com.lorvevio.auth.session;

public class BaseService {
    protected BaseService() {
    }

    public static void createBaseService() {
        if (LorvevioSettings.getInstance().getAccountKey() == null)
            throw new IllegalStateException("LorvevioSettings.init must run first");
    }
}
