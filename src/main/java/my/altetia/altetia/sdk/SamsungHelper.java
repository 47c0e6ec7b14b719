/*
 * Runs as a process-wide singleton: getInstance keeps the first Context it gets, and uses it for
 * the adapter and for Service.search. startDiscovery wires the search's events to both the adapter
 * and the caller's SearchListener, then arms a main-thread timer that stops the search.
 * connectAndLaunch then creates and connects the Application on a chosen TV, and resetChannel and
 * cleanup take that down.
 */
package my.altetia.altetia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.ServiceListAdapter;

/**
 * Keeps the TVs found by a Multiscreen search in one list adapter (a null row while none is known)
 * and launches the web app named by SamsungConfig on the chosen TV. A scan lasts SCAN_TIME; when it
 * ends with one TV the SamsungListener picks it, with none the search listener's onError runs.
 */
public class SamsungHelper {
    private static final long SCAN_TIME = 3000;
    /**
     * Never set back to null, so the first Context stays referenced for the life of the process.
     */
    private static SamsungHelper instance;

    private final Context context;
    private final ServiceListAdapter serviceListAdapter;
    /**
     * Bound to the main looper, so stopSearch runs on the main thread whatever thread started
     * discovery.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SamsungListener samsungListener;
    private Search search;
    private Service service;
    private Application application;

    private final Runnable stopSearch = new Runnable() {
        @Override
        public void run() {
            if (search != null) search.stop();
        }
    };

    /**
     * The stop handler checks getSuccess before calling onScanFinished; this class never calls
     * setSuccess itself.
     */
    public interface SamsungListener {
        void setSuccess(boolean success);

        boolean getSuccess();

        void onScanFinished();
    }

    private SamsungHelper(Context context) {
        this.context = context;
        serviceListAdapter = new ServiceListAdapter(context, R.layout.device_picker_row, R.id.device_picker_row_text_error,
                R.id.device_picker_row_text, R.id.device_picker_row_image);
        // While this placeholder is the only row the list still shows one entry; onFound drops it
        // and onLost puts it back.
        serviceListAdapter.add(null);
    }

    public static SamsungHelper getInstance(Context context) {
        if (instance == null) instance = new SamsungHelper(context);
        return instance;
    }

    public ServiceListAdapter getServiceListAdapter() { return serviceListAdapter; }

    public void setSamsungListener(SamsungListener listener) { samsungListener = listener; }

    public Application getApplication() { return application; }

    /**
     * Dropping the TV also drops the app launched on it.
     */
    public void setService(Service service) {
        this.service = service;
        if (service == null) application = null;
    }

    public void startDiscovery(final SearchListener listener) {
        // The Search object is reused, and each call replaces its listeners, so only the latest
        // SearchListener hears events.
        if (search == null) search = Service.search(context);
        search.setOnStartListener(listener);
        search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {
            @Override
            public void onFound(Service found) {
                ServiceWrapper wrapper = new ServiceWrapper(found);
                if (serviceListAdapter.contains(wrapper)) {
                    serviceListAdapter.replace(wrapper);
                } else {
                    // Drop the placeholder before the first real TV is added, e.g. [null] becomes
                    // [tv].
                    if (serviceListAdapter.getCount() > 0 && serviceListAdapter.getItem(0) == null) serviceListAdapter.clear();
                    serviceListAdapter.add(wrapper);
                }
                listener.onFound(found);
            }
        });
        search.setOnServiceLostListener(new Search.OnServiceLostListener() {
            @Override
            public void onLost(Service lost) {
                serviceListAdapter.remove(new ServiceWrapper(lost));
                if (serviceListAdapter.getCount() == 0) serviceListAdapter.add(null);
                listener.onLost(lost);
            }
        });
        search.setOnStopListener(new Search.OnStopListener() {
            @Override
            public void onStop() {
                listener.onStop();
                // Counts real TVs and reads a placeholder at index 0 as none: [null] gives 0, and
                // [tvA, tvB] gives 2.
                int found = serviceListAdapter.getCount() > 0 && serviceListAdapter.getItem(0) != null ? serviceListAdapter.getCount() : 0;
                // The one-TV case also needs a listener whose getSuccess is false; two or more TVs
                // trigger nothing here.
                if (found == 0) {
                    listener.onError();
                } else if (found == 1 && samsungListener != null && !samsungListener.getSuccess()) {
                    samsungListener.onScanFinished();
                }
            }
        });
        // Cancel the pending stop of an earlier call, so a repeated startDiscovery gets a full
        // SCAN_TIME.
        handler.removeCallbacks(stopSearch);
        // A search that is already running is not restarted, but the stop timer is re-armed either
        // way.
        if (!search.isSearching()) search.start();
        handler.postDelayed(stopSearch, SCAN_TIME);
    }

    public void connectAndLaunch(ServiceWrapper wrapper, Result<Client> callback, ChannelListener channelListener) {
        // setService with a non-null service keeps the old application; the next statement
        // replaces it.
        setService(wrapper.getService());
        SamsungConfig config = SamsungConfig.newInstance(context);
        application = service.createApplication(config.getWebAppUri(), config.getHelloWorldChannel());
        // One ChannelListener hears every application event: connect, disconnect, client connect
        // and disconnect, error and ready.
        application.setOnConnectListener(channelListener);
        application.setOnDisconnectListener(channelListener);
        application.setOnClientConnectListener(channelListener);
        application.setOnClientDisconnectListener(channelListener);
        application.setOnErrorListener(channelListener);
        application.setOnReadyListener(channelListener);
        application.connect(callback);
    }

    /**
     * Closes the app's channel; the callback hears when it is closed, so the app can be launched anew.
     */
    public void resetChannel(Result<Client> callback) {
        if (application != null) {
            application.disconnect(callback);
        } else {
            // With nothing launched the callback still gets an answer, through onError.
            callback.onError(new com.samsung.multiscreen.Error("No app running on the TV"));
        }
    }

    public void cleanup() {
        // The pending stop and the stop listener go first, so this stop reports neither onError
        // nor onScanFinished.
        handler.removeCallbacks(stopSearch);
        if (search != null) {
            search.setOnStopListener(null);
            search.stop();
        }
        if (application != null && application.isConnected()) application.disconnect(null);
        setService(null);
        samsungListener = null;
    }
}
