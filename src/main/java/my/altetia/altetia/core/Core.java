/*
 * Keeps one Core per side and wires each with its own DataHolder, AppService, NetConnection,
 * UrlGenerator and AltetiaDialogs, all built with the same fromTour flag. Creation and deletion
 * are synchronized on the class. A Core made after deleteCore starts with new, empty state.
 */
package my.altetia.altetia.core;

import my.altetia.altetia.utils.NetConnection;

/**
 * Two singletons: the hotel side (getInstance(), getInstance(false)) and the tour side
 * (getInstance(true)). deleteCore drops one; the next getInstance builds it again from scratch.
 */
public class Core {
    /**
     * Both stay null until first requested; each one holds the instance for its side.
     */
    private static Core altetia, touriez;

    private final DataHolder dataHolder;
    private final AppService appService;
    private final NetConnection netConnection;
    private final UrlGenerator urlGenerator;
    private final AltetiaDialogs altetiaDialogs;
    /**
     * The Navigator is the only member built without the fromTour flag.
     */
    private final Navigator navigator = new Navigator();

    private Core(boolean fromTour) {
        dataHolder = new DataHolder(fromTour);
        appService = new AppService(fromTour);
        netConnection = new NetConnection(fromTour);
        urlGenerator = new UrlGenerator(fromTour);
        altetiaDialogs = new AltetiaDialogs(fromTour);
    }

    public static Core getInstance() { return getInstance(false); }

    /**
     * Synchronized, so two threads asking at the same moment still get the same instance for a
     * side.
     */
    public static synchronized Core getInstance(boolean fromTour) {
        if (fromTour) {
            if (touriez == null) touriez = new Core(true);
            return touriez;
        }
        if (altetia == null) altetia = new Core(false);
        return altetia;
    }

    public static synchronized void deleteCore(boolean fromTour) {
        if (fromTour) touriez = null; else altetia = null;
    }

    public DataHolder getDataHolder() { return dataHolder; }
    public AppService getAppService() { return appService; }
    public NetConnection getNetConnection() { return netConnection; }
    public UrlGenerator getUrlGenerator() { return urlGenerator; }
    public AltetiaDialogs getAltetiaDialogs() { return altetiaDialogs; }
    public Navigator getNavigator() { return navigator; }
}
