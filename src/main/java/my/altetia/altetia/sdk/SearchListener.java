/*
 * Gives each search start, stop, service-found and service-lost callback an empty body, so
 * subclasses override only what they use.
 */
package my.altetia.altetia.sdk;

import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

public abstract class SearchListener implements Search.OnStartListener,
                                                Search.OnStopListener,
                                                Search.OnServiceFoundListener,
                                                Search.OnServiceLostListener
{
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onFound(Service service) { }

    @Override
    public void onLost(Service service) { }

    /**
     * Not part of any Search listener interface, so it runs only when code calls it directly.
     */
    public void onError() { }
}
