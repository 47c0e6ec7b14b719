/*
 * Application subclass that stores itself in a static field when constructed, then in onCreate
 * builds the resource-backed configuration and the helper, passing itself to both; the getters
 * return null until those steps have run.
 */
package my.altetia.altetia.sdk;

import my.altetia.altetia.core.AltetiaApplication;

public class SamsungApp extends AltetiaApplication
{
    private static SamsungApp instance;
    private static SamsungConfig samsungConfig;
    private SamsungHelper msHelloWorld;

    //constructor
    public SamsungApp() { instance = this; }

    public static SamsungApp getInstance() { return instance; }

    public SamsungConfig getConfig() { return samsungConfig; }

    public SamsungHelper getHelloWorldWebApplication() { return msHelloWorld; }

    @Override
    public void onCreate() {
        super.onCreate();

        samsungConfig = SamsungConfig.newInstance(this);

        msHelloWorld = SamsungHelper.getInstance(this);
    }
}
