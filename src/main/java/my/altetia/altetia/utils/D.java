/*
 * Compile-time constants: flags, a server selector value and the parts from which the crash report
 * URL is assembled.
 */
package my.altetia.altetia.utils;

public class D {
    public static final boolean D = false;
    public static final int SERVER = 1;
    public static final boolean NO_LANDING = false;

    public static final String PROTOCOL = "https://";
    public static final String SERVER_URL = "backend.example/api";
    /**
     * Joined from PROTOCOL and SERVER_URL plus a fixed path and query.
     */
    public static final String REPORT_URL = PROTOCOL + SERVER_URL + "/crashreport?report=this";
}
