package my.altetia.altetia.core;

/** Back-end hosts (host and path, no scheme), read from system properties; default this machine. */
public class Config {
    public static String getServerUrl() { return System.getProperty("altetia.server", "localhost") + "/api"; }
    public static String getTouriezServerUrl() { return System.getProperty("altetia.touriez", "localhost") + "/touriez"; }
}
