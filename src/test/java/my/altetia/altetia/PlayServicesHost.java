package my.altetia.altetia;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services, an app of the phone that Robolectric lacks: it is installed and up to date. Use with
 * {@code @Config(shadows = PlayServicesHost.class)}.
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServicesHost {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) { return 0; }
}
