/*
 * Reads values from the application's Android resources: typed lookups by resource id, the channel
 * string, a debug flag, and a web-app address chosen by that flag between a development URL and a
 * production URL.
 */
package my.altetia.altetia.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import my.altetia.altetia.R;

public class SamsungConfig
{
    //singleton instance
    private static SamsungConfig instance;

    //Android resources
    private Resources res = null;

    //constructor
    private SamsungConfig(Context context) {
        // With a null context res stays null, so getWebAppUri returns null while getBoolean,
        // getString, getHelloWorldChannel and isDebug throw NullPointerException.
        res = context != null ? context.getResources() : null;
    }

    //singleton getter
    public static SamsungConfig newInstance(Context context) {
        return instance == null ? new SamsungConfig(context) : instance;
    }

    public boolean getBoolean(int resId) { return res.getBoolean(resId); }

    public String getHelloWorldChannel() { return getString(R.string.channel); }

    public String getString(int resId) { return res.getString(resId); }

    //get URL related methods
    public Uri getWebAppUri() {
        Uri uri = null;
        try
        {
            if (res != null)
            {
                boolean isDebug = isDebug();
                String devUrl = getString(R.string.dev_url);
                // Example: with the debug bool set to true the dev_url string is parsed, otherwise
                // prod_url.
                String urlStr = isDebug ? devUrl : getString(R.string.prod_url);
                uri = Uri.parse(urlStr);
            }
        } catch (Exception e){}
        // Null when res is missing or when any lookup or parse throws, because the exception is
        // discarded.
        return uri;
    }

    public boolean isDebug() { return res.getBoolean(R.bool.debug); }
}
