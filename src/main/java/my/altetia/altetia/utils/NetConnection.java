/*
 * Sends HTTP GET and POST requests for the app and returns each response body with its status code
 * as a Pair. It also offers a plain stream download and helpers that look up the Wi-Fi gateway's
 * MAC address from the kernel ARP table. The fromTour flag, fixed at construction, picks which
 * Core instance supplies the uuid and user id headers (plus a session header for tour requests
 * only), and which language field fills the lang header. The non-tour language field is set by
 * initLangHeader or cleared by dropLangHeader; before either runs it is still null when headers
 * are added. Every request raises a shared counter under a lock.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.core.Core;

public class NetConnection {


    /**
     * Connect and read timeout in milliseconds for POST requests flagged isPlayPauseStop: 15 s,
     * against the 30 s default.
     */
    public static final int PLAY_PAUSE_STOP_TIMEOUT = 15000;
    /**
     * Default connect and read timeout in milliseconds, 30 × 1000 = 30000, used by GETs without
     * passportTag and by ordinary POSTs.
     */
    public static final int TIME_OUT = 30 * 1000;
    /**
     * Count of requests started through this instance; volatile for visibility, and raised only
     * inside the synchronized syncIncrementReqID so concurrent increments are not lost.
     */
    private volatile long globaReqID = 0;
    /**
     * Language header value for non-tour requests, filled by initLangHeader and emptied by
     * dropLangHeader.
     */
    private volatile String langIdStr;
    /**
     * Language header value sent instead of langIdStr when fromTour is true.
     */
    private volatile String langIdStrT;
    /**
     * Decides whether Core.getInstance(true) or Core.getInstance() supplies the header values and
     * the current activity.
     */
    private volatile boolean fromTour;
    /**
     * Timeout in milliseconds computed by the most recent passportTag GET.
     */
    public int PASSPORT_SERVER_TIMEOUT;
    /**
     * Name of the header carrying the user id; it is static, so each construction rewrites it for
     * every instance.
     */
    private static volatile String onesignalHeaderName;
    /**
     * Device header value, built once per instance from the Android release string.
     */
    String osHeader = "Android " + Build.VERSION.RELEASE;


    public NetConnection(boolean fromTour) {
        onesignalHeaderName = "onesignalId";
        this.fromTour = fromTour;

    }


    /**
     * Scans /proc/net/arp line by line, splitting on runs of spaces so that column 0 is the IP and
     * column 3 the hardware address. The first row whose IP equals ip decides the result: its
     * address is returned only if it has the xx:xx:xx:xx:xx:xx shape, otherwise null. Null also
     * comes back for a null ip, no matching row, a missing file or any other error.
     */
    public static String getMacFromArpCache(String ip) {
        if (ip == null)
            return null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));

            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");

                if ((splitted != null) && (splitted.length >= 4)) {
                    // Basic sanity check
                    String device = splitted[0];
                    if (ip.equals(device)) {
                        String mac = splitted[3];
                        // Each dot matches any character, so this checks the shape only, not that
                        // the pairs are hex digits.
                        if (mac.matches("..:..:..:..:..:..")) {

                            return mac;
                        } else {
                            return null;
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // br is still null when the file could not be opened, so close throws
            // NullPointerException, which is caught and ignored.
            try {
                br.close();
            } catch (NullPointerException np) {

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Reports Wi-Fi availability as the header string "1" or "0", asking ShareActivity with the
     * application context of the activity held by the Core instance that fromTour selects.
     */
    private String isUsingWifi() {
        String isWifi = "0";
        boolean isWifiAvailable = false;
        if (fromTour) {
            isWifiAvailable = ShareActivity.isWifiAvailable(Core.getInstance(true).getDataHolder().getCurrentActivity().getApplicationContext());
        } else {
            isWifiAvailable = ShareActivity.isWifiAvailable(Core.getInstance().getDataHolder().getCurrentActivity().getApplicationContext());
        }
        if (isWifiAvailable) {
            isWifi = "1";
        }
        return isWifi;

    }

    /**
     * Synchronized so that two threads incrementing at once each get a distinct, consecutive
     * value.
     */
    private synchronized long syncIncrementReqID() {

        return ++globaReqID;
    }


    /**
     * Copies the body at url into os in 1024-byte chunks and returns true once os is flushed and
     * closed. Any exception, including a malformed url or a failed read, returns false after
     * closing the input stream; os is then left open for the caller.
     */
    public boolean download(OutputStream os, String url) {
        InputStream in = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.connect();
            in = new BufferedInputStream(u.openStream());

            byte[] buffer = new byte[1024];
            int n;

            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.flush();
            os.close();
            in.close();
            return true;
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }


    /**
     * Performs a GET with the app headers and returns the body and status. A 401 body is read from
     * the error stream. Other codes read the input stream, which HttpURLConnection makes throw an
     * IOException for statuses of 400 and above, so those reach the caller as exceptions.
     */
    public Pair<String, Integer> getRequest(String logTag, String url, int connectionType,
                                            boolean passportTag) throws IOException, URISyntaxException {


        InputStream response = null;


        try {
            syncIncrementReqID();
            URL urlC = new URL(url);
            URLConnection urlConnection = urlC.openConnection();
            HttpURLConnection connection = null;
            // Both branches end up as HttpURLConnection, since the HTTPS type is a subclass; a
            // non-HTTP URL fails the cast with ClassCastException.
            if (urlConnection instanceof HttpsURLConnection) {
                connection = (HttpsURLConnection) urlConnection;
            } else {
                connection = (HttpURLConnection) urlConnection;
            }
            if (passportTag) {

                // Seconds to milliseconds: a value of "20" gives 20000. A non-numeric value throws
                // NumberFormatException out of this method.
                PASSPORT_SERVER_TIMEOUT = Integer.parseInt(Core.getInstance().getDataHolder().getIsHotelApiModel().getMOBILE_TIMEOUT_INTERVAL()) * 1000;
                connection.setReadTimeout(PASSPORT_SERVER_TIMEOUT);
                connection.setConnectTimeout(PASSPORT_SERVER_TIMEOUT);

            } else {

                connection.setReadTimeout(NetConnection.TIME_OUT);
                connection.setConnectTimeout(NetConnection.TIME_OUT);
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // Tour requests also send a session header; each branch reads from the Core instance
            // that matches fromTour.
            if (fromTour) {
                connection.addRequestProperty("lang", langIdStrT);
                connection.addRequestProperty("uuid", Core.getInstance(true).getDataHolder().getLoginData().getUuid());
                connection.addRequestProperty(onesignalHeaderName, Core.getInstance(true).getDataHolder().getUserId());
                connection.addRequestProperty("session", Core.getInstance(true).getDataHolder().getSession());
            } else {
                connection.addRequestProperty("lang", langIdStr);
                connection.addRequestProperty("uuid", Core.getInstance().getDataHolder().getLoginData().getUuid());
                connection.addRequestProperty(onesignalHeaderName, Core.getInstance().getDataHolder().getUserId());
            }
            connection.addRequestProperty("gatewayMac", "");
            connection.addRequestProperty("device", osHeader);

            connection.connect();
            int status = connection.getResponseCode();

            if (status != HttpURLConnection.HTTP_UNAUTHORIZED) {
                response = connection.getInputStream();
            } else {
                response = connection.getErrorStream();
            }
            // getErrorStream can return null when the server sent no body, which yields an empty
            // body paired with the status.
            if (response == null) {
                return new Pair<>("", status);
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(response));

            StringBuilder out = new StringBuilder();
            try {
                String line;
                // readLine strips line endings, so a multi-line body comes back joined into one
                // string without newlines.
                while ((line = rd.readLine()) != null) {
                    out.append(line);
                }
            } finally {
                rd.close();
            }
            response.close();
            String report = out.toString();
            for (int i = 0; i < report.length(); i += 2048) {
            }

            return new Pair<>(out.toString(), status);
        } finally {
            // Closes the stream if an exception leaves the method after the stream was obtained.
            if (response != null) {
                response.close();
            }
        }


    }


    /**
     * Empties the non-tour language both in memory and under the key langIdStr in the
     * quickSettings preferences; apply writes asynchronously, so the in-memory field changes
     * first.
     */
    public void dropLangHeader(Activity activity, boolean fromTour) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences("quickSettings", Context.MODE_PRIVATE).edit();

        langIdStr = "";
        editor.putString("langIdStr", "");
        editor.apply();

    }

    /**
     * Uses iD when it is non-null, otherwise the value saved under langIdStr, or an empty string
     * if none is saved. A non-null iD is held only in memory and is not written back to
     * preferences.
     */
    public void initLangHeader(Activity activity, String iD, boolean fromTour) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("quickSettings", Context.MODE_PRIVATE);

        if (iD != null) {
            langIdStr = iD;
        } else {
            langIdStr = sharedPreferences.getString("langIdStr", "");
        }
    }



    /*
     * Make a POST request to the given URL
     *
     * @param url
     *
     * @param jsonString request body
     *
     * @return response body and status code
     *
     * @throws IOException propagates
     */
    public Pair<String, Integer> postRequest(String logTag, String jsonString, String url, int connectionType,
                                             boolean setJsonContentType, boolean isPlayPauseStop,
                                             boolean addwifiHeader) throws IOException {

        // The body is written with the platform default charset, while the response is decoded as
        // UTF-8. A body is returned only when the status is below 400 and equals connectionType,
        // the expected code. For example, connectionType 200 with a 201 reply gives ("", 201).
        syncIncrementReqID();

        URL urlC = new URL(url);
        URLConnection urlConnection = urlC.openConnection();
        HttpURLConnection connection = null;
        if (urlConnection instanceof HttpsURLConnection) {
            connection = (HttpsURLConnection) urlConnection;
        } else {
            connection = (HttpURLConnection) urlConnection;
        }


        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // Play, pause and stop calls use the shorter 15 s limit for both connecting and reading.
        if (isPlayPauseStop) {
            connection.setConnectTimeout(PLAY_PAUSE_STOP_TIMEOUT);
            connection.setReadTimeout(PLAY_PAUSE_STOP_TIMEOUT);
        } else {
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
        }

        if (setJsonContentType) {
            connection.setRequestProperty("Content-Type", "application/json");
        }

        if (fromTour) {
            connection.addRequestProperty("lang", langIdStrT);
            connection.addRequestProperty("uuid", Core.getInstance(true).getDataHolder().getLoginData().getUuid());
            connection.addRequestProperty(onesignalHeaderName, Core.getInstance(true).getDataHolder().getUserId());
            connection.addRequestProperty("session", Core.getInstance(true).getDataHolder().getSession());
        } else {
            connection.addRequestProperty("lang", langIdStr);
            connection.addRequestProperty("uuid", Core.getInstance().getDataHolder().getLoginData().getUuid());
            connection.addRequestProperty(onesignalHeaderName, Core.getInstance().getDataHolder().getUserId());
        }
        connection.addRequestProperty("gatewayMac", "");

        // using_wifi carries "1" or "0" from isUsingWifi.
        if (addwifiHeader) {

            connection.addRequestProperty("using_wifi", isUsingWifi());

        }
        connection.addRequestProperty("device", osHeader);

        // Opening the output stream connects, so every header must already be set above; setting
        // one afterwards throws IllegalStateException.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
        writer.write(jsonString); // Do not use String.format()
        writer.flush();
        writer.close();

        int status = 0;
        // If reading the status fails, it is asked for once more. A 401 lets the method go on and
        // return ("", 401) below; any other code rethrows the first exception wrapped in a new
        // IOException. A failure on the second attempt propagates unchanged.
        try {
            status = connection.getResponseCode();
        } catch (IOException ioException) {

            status = connection.getResponseCode();
            if (!isSessionExpierd(status))
                throw new IOException(ioException);


        }


        if (status < HttpURLConnection.HTTP_BAD_REQUEST) {

            // Any response code that is < 400 is OK (20X & 30X = OK)


            if (status == connectionType) {

                InputStream response = null;
                try {

                    // The status matched connectionType, so the body is read as UTF-8 and any read
                    // failure surfaces as an IOException.
                    response = connection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(response, StandardCharsets.UTF_8);

                    BufferedReader rd = new BufferedReader(inputStreamReader);

                    StringBuilder out = new StringBuilder();

                    String line;
                    // A read failure mid-body propagates as an IOException.
                    try {
                        while ((line = rd.readLine()) != null) {

                            out.append(line);
                        }
                    } catch (Exception e) {
                        throw new IOException(e);
                    } finally {
                        rd.close();
                    }
                    String report = out.toString();
                    inputStreamReader.close();
                    for (int i = 0; i < report.length(); i += 2048) {
                    }

                    return new Pair<>(out.toString(), status);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }


            }
        }

        // Reached for statuses of 400 and above, for any code other than connectionType, and for a
        // 401 that was swallowed above.
        return new Pair<>("", status);

    }

    /**
     * True only for 401; postRequest uses it to decide whether a failed status read is swallowed.
     */
    private static boolean isSessionExpierd(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;

    }

    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    /**
     * Takes the gateway IP from the Wi-Fi DHCP info and maps it to a MAC through the ARP table.
     * Returns "" when there is no DHCP info and null when getMacFromArpCache finds no matching
     * entry of valid shape.
     */
    public String getGatewayMac() {
        WifiManager wifiManager = null;
        if (fromTour) {
            wifiManager = (WifiManager) Core.getInstance(true).getDataHolder().getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        } else {
            wifiManager = (WifiManager) Core.getInstance().getDataHolder().getCurrentActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        String routerIp_address = "";
        String routerIp_mac = "";

        if (wifiManager.getDhcpInfo() != null) {
            int routerIp = wifiManager.getDhcpInfo().gateway;
            routerIp_address = intToIp(routerIp);
            routerIp_mac = getMacFromArpCache(routerIp_address);


        }
        return routerIp_mac;
    }


}
