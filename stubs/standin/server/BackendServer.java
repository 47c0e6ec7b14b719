// Stand-in for the hotel and tourism back ends the app talks to, with their chat websocket, TV relay
// and movie cache: HTTPS on 443 (/api/... hotel, /touriez/... tourism), WSS 9010 (/chat), WS 9000,
// HTTP 3000 (/ok, /media/...), all on loopback. Replies come from backend-data.json and from what
// clients sent; state lives in memory until stop().
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.java_websocket.SSLSocketChannel2;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class BackendServer extends HttpServlet {
    private static final String CHAT = "/v4/altetia_livechat/";
    private static Server jetty;
    private static final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService timer;
    static JsonObject data;
    /** Told (TV name, phone IP) when a phone pairs with its room TV; the stand-in TV sets it. */
    public static volatile BiConsumer<String, String> tvPairing;

    static final Map<String, String> tokens = new ConcurrentHashMap<>(), chatLang = new ConcurrentHashMap<>(), chatTz = new ConcurrentHashMap<>();
    static final Map<String, Integer> bound = new ConcurrentHashMap<>();
    static final Set<String> passport = ConcurrentHashMap.newKeySet(), masterPhones = ConcurrentHashMap.newKeySet(),
            masterUsed = ConcurrentHashMap.newKeySet(), visitors = ConcurrentHashMap.newKeySet();
    static final Map<String, List<JsonObject>> chats = new ConcurrentHashMap<>(), records = new ConcurrentHashMap<>();
    static final Map<String, Double> positions = new ConcurrentHashMap<>();
    static final Map<Integer, String> pairs = new ConcurrentHashMap<>();
    static final Map<Integer, JsonObject> calls = new ConcurrentHashMap<>();
    static final Map<String, JsonObject> tourSessions = new ConcurrentHashMap<>();
    static final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
    static final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    static final AtomicInteger seq = new AtomicInteger(1000);

    public static synchronized void start() {
        if (jetty != null) return;
        try {
            data = JsonParser.parseReader(new InputStreamReader(res("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map<?, ?> m : List.<Map<?, ?>>of(tokens, chatLang, chatTz, bound, chats, records, positions, pairs, calls, tourSessions, files)) m.clear();
            for (Set<?> s : List.<Set<?>>of(passport, masterPhones, masterUsed, visitors)) s.clear();
            orders.clear();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(res("standin.jks"), "standin".toCharArray());
            QueuedThreadPool pool = new QueuedThreadPool();
            pool.setDaemon(true);
            Server s = new Server(pool);
            SslContextFactory ssl = new SslContextFactory();
            ssl.setKeyStore(ks);
            ssl.setKeyStorePassword("standin");
            ssl.setKeyManagerPassword("standin");
            ssl.setIncludeProtocols("TLSv1.2");
            HttpConfiguration hc = new HttpConfiguration();
            hc.addCustomizer(new SecureRequestCustomizer());
            for (String host : data.getAsJsonObject("hotel").getAsJsonObject("networks").keySet())
                s.addConnector(connector(s, host, 443, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(hc)));
            s.addConnector(connector(s, "127.0.0.1", 3000, new HttpConnectionFactory()));
            ServletContextHandler ctx = new ServletContextHandler();
            ServletHolder holder = new ServletHolder(new BackendServer());
            holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
            ctx.addServlet(holder, "/*");
            s.setHandler(ctx);
            s.start();
            jetty = s;
            timer = Executors.newSingleThreadScheduledExecutor(BackendServer::daemon);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // The websocket servers live as long as the JVM: the socket library can't bind a port again soon after closing it.
            if (sockets.isEmpty()) for (String host : data.getAsJsonObject("hotel").getAsJsonObject("networks").keySet()) {
                Socket chat = new Socket(host, 9010, true), relay = new Socket(host, 9000, false);
                chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls, Executors.newCachedThreadPool(BackendServer::daemon)) {
                @Override
                public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                    SSLEngine e = sslcontext.createSSLEngine();
                    e.setUseClientMode(false);
                    e.setEnabledProtocols(new String[]{"TLSv1.2"}); // the socket library predates TLS 1.3
                    channel.socket().setSoLinger(true, 0); // closed by reset: no TIME_WAIT keeps 9010 from the next start
                    return new SSLSocketChannel2(channel, e, exec, key);
                }
            });
                sockets.add(chat);
                sockets.add(relay);
                daemon(chat).start();
                daemon(relay).start();
            }
        } catch (Exception e) {
            if (e instanceof BindException || e.getCause() instanceof BindException) {
                System.err.println("standin back end: ports taken, assuming it already runs: " + e);
                return;
            }
            throw new IllegalStateException("standin back end failed to start", e);
        }
    }

    public static synchronized void stop() {
        try {
            if (jetty != null) jetty.stop();
        } catch (Exception ignored) {
        }
        if (timer != null) timer.shutdownNow();
        jetty = null;
    }

    /** The data file as loaded at start, for a test to change what the back end holds. */
    public static JsonObject data() {
        return data;
    }

    /** What clients sent, by kind: survey, social, ads, usage, numbers, tour_profile, call, playback, licence, login, order. */
    public static List<JsonObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    /** Closes every chat websocket connection from the server's side, as a dropped link would; returns how many. */
    public static int dropChats() {
        int n = 0;
        for (Socket s : sockets) if (s.chat) for (WebSocket c : s.who.keySet()) { c.close(1001); n++; }
        return n;
    }

    private static ServerConnector connector(Server s, String host, int port, org.eclipse.jetty.server.ConnectionFactory... f) {
        ServerConnector c = new ServerConnector(s, f);
        c.setHost(host);
        c.setPort(port);
        return c;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-backend");
        t.setDaemon(true);
        return t;
    }

    private static InputStream res(String name) {
        return BackendServer.class.getResourceAsStream(name);
    }

    // ---------------------------------------------------------------- HTTP dispatch

    @Override
    protected void service(HttpServletRequest q, HttpServletResponse r) throws IOException {
        String p = q.getRequestURI();
        try {
            if (q.getLocalPort() == 3000) {
                if (p.equals("/ok")) text(r, "text/plain", "ok");
                else if (p.startsWith("/media/")) media(r, p.substring(7));
                else r.sendError(404);
                return;
            }
            if (p.startsWith("/v1/people/")) { text(r, "application/json", people(q, r, p.substring(11)).toString()); return; }
            if (p.startsWith("/2/")) { dropbox(q, r, p.substring(3)); return; }
            if (p.startsWith("/drive/v3/files")) { drive(q, r, p.substring(15)); return; }
            JsonObject b = body(q);
            Object out = p.startsWith("/api/") ? hotel(q, r, p.substring(4), b) : p.startsWith("/touriez/") ? tour(q, p.substring(8), b) : null;
            if (out instanceof JsonElement) {
                text(r, "application/json", expand(out.toString(), q.getHeader("Host")));
            } else if (out instanceof String) text(r, "text/html", (String) out);
            else if (out == null && !r.isCommitted()) {
                r.setStatus(404);
                text(r, "application/json", "{\"flag\":false,\"message\":\"not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!r.isCommitted()) r.sendError(500, String.valueOf(e));
        }
    }

    /** Links in the data and in stored items name this server by placeholders. */
    static String expand(String s, String host) {
        String h = "https://" + host;
        return s.replace("{api}", h + "/api").replace("{t}", h + "/touriez").replace("{m}", h + "/api/standin/media")
                .replace("{cache}", "http://" + hotel().get("cache_server_ip").getAsString() + ":3000");
    }

    private Object hotel(HttpServletRequest q, HttpServletResponse r, String p, JsonObject b) throws Exception {
        String[] s = p.split("/");
        String last = URLDecoder.decode(s[s.length - 1], "UTF-8");
        String u = uuid(q, b);
        JsonObject g = guest(q, b);
        JsonObject h = hotel();
        if (p.equals("/whereAmi")) return whereAmi(q, u);
        if (p.equals("/public/oauth/access_token")) {
            if (!h.get("client_id").getAsString().equals(str(b, "client_id")) || !h.get("client_secret").getAsString().equals(str(b, "client_secret")))
                return status(r, 401, o("error", "invalid_client"));
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, u);
            return o("access_token", t, "token_type", "Bearer", "expires_in", 86400);
        }
        if (p.equals("/v4/mSC")) {
            Integer l = langById(q.getParameter("chat_language"));
            if (l != null) chatLang.put(identity(u, false), language(l).get("code").getAsString());
            return timeline(q, u, g);
        }
        if (p.equals("/v4/mSC/lang_listing"))
            return ok("languages", data.get("languages"), "defaultLang", data.get("default_language"), "change_to_default_language", false,
                    "label", labels(lang(q)).getAsJsonObject("titles").get("language"), "promotions", new JsonArray());
        if (p.equals("/movieTermsAndConditions")) {
            JsonObject t = data.getAsJsonObject("movie_terms");
            String l = String.valueOf(q.getParameter("lang"));
            return o("data", t.has(l) ? t.get(l) : t.get(String.valueOf(data.get("default_language"))));
        }
        if (p.startsWith("/page/")) return data.getAsJsonObject("pages").get(last).getAsString();
        if (p.equals("/passport/check")) return o("flag", passport.contains(u), "connected", passport.contains(u));
        if (p.equals("/passport/connect") || p.equals("/passport/disconnect")) {
            if (p.endsWith("/connect")) passport.add(u);
            else passport.remove(u);
            return o("flag", true, "connected", passport.contains(u));
        }
        if (p.matches("/(gLogin|gLRoom|gLPms|hotelMasterQr/.*)")) records("login").add(o("path", p, "uuid", u, "body", b));
        if (p.equals("/gLogin")) return gLogin(q, u, b);
        if (p.equals("/gLRoom") || p.equals("/gLPms")) {
            JsonObject room = room(p.equals("/gLRoom") ? str(b, "login_room") : str(b, "pms_room"), str(b, "qrCode"));
            JsonObject who = room == null ? null : p.equals("/gLRoom") ? roomGuest(room) : pmsGuest(str(b, "pms_room"), str(b, "pms_firstname"));
            if (who == null) return o("flag", false, "isHotel", true, "isMatch", true, "login_not_room", true, "login_options", h.get("login_options"));
            if (bool(who, "checked_out")) return o("flag", false, "isHotel", true, "isMatch", true, "login_not_allowed", true);
            bound.put(u, who.get("id").getAsInt());
            return o("flag", true, "isHotel", true, "isMatch", true, "login_required", false, "login_options", h.get("login_options"), "smart_tv_ip", arr(tv(who).get("ip")));
        }
        if (p.equals("/loginOption"))
            return ok("login_required", g == null || bool(g, "checked_out"), "login_options", setting(q, "login_options"));
        if (p.startsWith("/hotelMasterQr/")) {
            JsonObject m = find(data.getAsJsonArray("master_qr"), "code", last);
            if (m == null) return o("flag", false, "isMatch", true, "message", msg("invalid_qr"));
            if (!masterUsed.add(last)) return o("flag", false, "isMatch", true, "message", msg("master_used"));
            masterPhones.add(u);
            return o("flag", true, "isMatch", true, "message", "reload");
        }
        if (p.equals("/fbGoogleLog")) {
            b.addProperty("uuid", u);
            records("social").add(b);
            return o("flag", true, "message", "saved");
        }
        if (p.startsWith("/v4/menu/")) {
            JsonObject n = data.getAsJsonObject("nodes").getAsJsonObject(last);
            if (n == null) return null;
            if ("POST".equals(q.getMethod()) && str(n, "module").equals("pms_bills")) return bills(g);
            if ("POST".equals(q.getMethod()) && str(n, "module").equals("pms_check_out")) return checkOut(g);
            return node(last, n, lang(q));
        }
        if (p.startsWith("/v4/item/")) {
            JsonObject it = item(last);
            if (it == null) return o("flag", false, "isHotel", true, "isMatch", true, "message", labels(lang(q)).getAsJsonObject("messages").get("no_data_found"));
            if ("POST".equals(q.getMethod())) return survey(u, last, b);
            return ok("message", "", "backUrl", "", "currentModule", it.get("module"), "module", it.get("module"), "qrCode", "",
                    "mobile_purchased", h.get("mobile_purchased"), "item_flag", true, "item_details", details(last, u));
        }
        if (p.startsWith("/v4/number/")) {
            JsonObject n = number(last);
            records("numbers").add(o("uuid", u, "number", last));
            return ok("isLogin", g != null, "item_details", n);
        }
        if (p.startsWith("/v4/report/")) {
            records("usage").add(o("uuid", u, "menu", last));
            return ok("login_not_allowed", false, "message", "");
        }
        if (p.startsWith("/v4/promoPlayed/")) {
            records("usage").add(o("uuid", u, "promo", last));
            return ok();
        }
        if (p.equals("/v4/order")) return order(g, b);
        if (p.equals("/adsVideo")) {
            JsonArray ads = data.getAsJsonArray("ads");
            JsonObject a = ads.get(seq.get() % ads.size()).getAsJsonObject();
            int id = seq.incrementAndGet();
            records("ads").add(o("id", id, "uuid", u, "video", a.get("video")));
            return o("adsVideo", "{m}/" + str(a, "video"), "ads_log_id", id, "adsSkip_flag", a.get("skip"), "adsSkip_duration", a.get("skip_seconds"),
                    "adsVideoName", a.get("name"), "advertiser_url", a.get("advertiser_url"));
        }
        if (p.startsWith("/adsProfile/") || p.startsWith("/skip/")) {
            b.addProperty("ad", last);
            b.addProperty("visited", p.startsWith("/adsProfile/"));
            records("ads").add(b);
            return o("flag", true);
        }
        if (p.equals("/playPauseStop")) {
            String key = (str(b, "uuid").isEmpty() ? u : str(b, "uuid")) + ":" + str(b, "movieId");
            String ev = str(b, "event");
            records("playback").add(b);
            if (!ev.equals("playingStatus") && b.has("position")) positions.put(key, b.get("position").getAsDouble());
            double pos = positions.getOrDefault(key, 0.0);
            return o("event", ev, "flag", pos <= 0, "relogin", g == null, "position", pos, "hotel_device", setting(q, "hotel_device").getAsString());
        }
        if (p.startsWith(CHAT + "file/") && files.containsKey(Integer.valueOf(last))) {
            r.setContentType("image/jpeg");
            r.getOutputStream().write(files.get(Integer.valueOf(last)));
            return Boolean.TRUE;
        }
        if (p.startsWith(CHAT)) return chat(q, b, u, p.substring(CHAT.length()), false);
        if (p.equals("/pinStatus")) {
            if (g == null) return o("flag", false, "pairingPin", true, "smartTvList", new JsonArray(), "message", msg("not_logged_in"));
            JsonObject tv = tv(g);
            return o("flag", true, "pairingPin", true, "smartTvList", arr(o("id", tv.get("id"), "name", tv.get("name"), "ip", tv.get("ip"), "mac", tv.get("mac"))), "message", "");
        }
        if (p.equals("/v4/connectMobile")) return connect(g, u, b, setting(q, "hotel_device"));
        if (p.startsWith("/lite/v2/altetia_voicecall/")) return callReport(last, b);
        if (p.equals("/standin/call")) {
            for (JsonElement d : data.getAsJsonArray("call_departments"))
                for (JsonElement x : d.getAsJsonObject().getAsJsonArray("users"))
                    if (str(x.getAsJsonObject(), "id").equals(q.getParameter("opponent")))
                        return o("answer", x.getAsJsonObject().get("answer"), "after_ms", x.getAsJsonObject().get("after_ms"));
            return o("answer", "no_answer", "after_ms", 3000);
        }
        if (p.startsWith("/standin/media/")) {
            media(r, last);
            return Boolean.TRUE;
        }
        if (p.equals("/standin/licence")) {
            records("licence").add(o("uuid", u, "drm_message", String.valueOf(q.getHeader("X-AxDRM-Message"))));
            return status(r, 403, o("flag", false, "message", "Licence refused"));
        }
        return null;
    }

    private Object tour(HttpServletRequest q, String p, JsonObject b) throws Exception {
        String[] s = p.split("/");
        String last = URLDecoder.decode(s[s.length - 1], "UTF-8");
        String u = uuid(q, b);
        JsonObject t = data.getAsJsonObject("tourism");
        if (p.equals("/timeline")) {
            JsonArray menus = new JsonArray();
            int i = 1;
            for (JsonElement id : t.getAsJsonArray("home")) {
                JsonObject n = data.getAsJsonObject("t_nodes").getAsJsonObject(id.getAsString());
                menus.add(o("id", i++, "name", n.get("name"), "module", "tour", "url", "{t}/menu/" + id.getAsString(), "icon", n.get("icon"),
                        "description", n.get("description"), "show", true));
            }
            JsonObject tl = labels(lang(q)).getAsJsonObject("titles");
            JsonObject tourism = o("id", t.get("id"), "name", t.get("name"), "logo", t.get("logo"), "smartphone", t.get("smartphone"), "tablet", t.get("tablet"),
                    "bgcolor", t.get("bgcolor"), "textcolor", t.get("textcolor"), "currencyCode", t.get("currencyCode"));
            JsonObject sv = t.getAsJsonObject("survey");
            return ok("tourism", tourism, "menus", menus, "latestUpdates", updates(), "labels", labels(lang(q)), "enable_live_chat", t.get("enable_live_chat"),
                    "chat_language", chatLang.getOrDefault(identity(u, true, q), ""),
                    "languages", o("show", true, "default", data.get("default_language"), "list", data.get("languages"), "label", tl.get("language"),
                            "log_url", "{t}/log/language", "change_to_default_language", false),
                    "faq", o("label", t.get("faq_label"), "log_url", "{t}/log/faq", "url", "{t}/page/tour-faq", "show", true),
                    "survey", o("icon", sv.get("icon"), "label", sv.get("label"), "url", "{t}/survey", "show", true),
                    "countries", o("list", t.get("countries")));
        }
        if (p.equals("/socialLogin")) {
            String session = "ts-" + UUID.randomUUID();
            b.addProperty("uuid", u);
            tourSessions.put(session, b);
            records("tour_profile").add(b);
            return o("flag", true, "session", session);
        }
        if (p.startsWith("/menu/")) {
            JsonObject n = data.getAsJsonObject("t_nodes").getAsJsonObject(last);
            if (n == null) return null;
            return ok("message", "", "menus", new JsonArray(), "states", tourList(n, "states", "menu"), "categories", tourList(n, "categories", "menu"),
                    "items", tourList(n, "items", "details"), "latestUpdates", o("flag", false, "label", "", "list", new JsonArray()));
        }
        if (p.startsWith("/details/")) {
            JsonObject it = data.getAsJsonObject("t_items").getAsJsonObject(last);
            if (it == null) return o("flag", false);
            JsonArray imgs = new JsonArray();
            for (JsonElement e : it.getAsJsonArray("extraImages")) imgs.add(o("size", "small", "url", e));
            JsonObject related = o("related", it.get("related"));
            return o("flag", true, "item", o("details", o("id", it.get("id"), "name", it.get("name"), "type", it.get("type"), "description", it.get("description"),
                            "extra_description", it.get("extra_description"), "image", it.get("image"), "video", "", "location", it.get("location"),
                            "extraImages", o("list", imgs))),
                    "relatedItems", tourList(related, "related", "details"));
        }
        if (p.startsWith("/update/")) {
            JsonObject up = data.getAsJsonObject("t_updates").getAsJsonObject(last);
            return up == null ? o("flag", false) : o("flag", true, "label", up.get("label"), "latestUpdate", update(last, up));
        }
        if (p.equals("/survey")) {
            String id = t.getAsJsonObject("survey").get("survey").getAsString();
            return ok("item_details", surveyDetails(data.getAsJsonObject("t_surveys").getAsJsonObject(id), "{t}/survey/" + id));
        }
        if (p.startsWith("/survey/")) {
            if ("POST".equals(q.getMethod())) return survey(u, last, b);
            return ok("qrCode", "", "item_details", surveyDetails(data.getAsJsonObject("t_surveys").getAsJsonObject(last), "{t}/survey/" + last));
        }
        if (p.startsWith("/livechat/")) return chat(q, b, u, p.substring(10), true);
        if (p.startsWith("/log/")) {
            records("usage").add(o("uuid", u, "tour_log", last));
            return o("flag", true);
        }
        if (p.startsWith("/page/")) return data.getAsJsonObject("pages").get(last).getAsString();
        return null;
    }

    // ---------------------------------------------------------------- hotel replies

    private JsonObject whereAmi(HttpServletRequest q, String u) {
        JsonObject h = hotel();
        JsonObject net = h.getAsJsonObject("networks").getAsJsonObject(q.getLocalAddr());
        JsonObject g = bound.containsKey(u) ? guestById(bound.get(u)) : null;
        String booking = q.getParameter("booking");
        boolean booked = booking != null && find(data.getAsJsonArray("guests"), "booking", booking) != null;
        boolean inHotel = net != null && bool(net, "in_hotel") || g != null && !bool(g, "checked_out") || masterPhones.contains(u) || booked;
        boolean landing = inHotel && net != null && bool(net, "landing_page") && !passport.contains(u) && !"1".equals(q.getParameter("passport_login"));
        JsonArray images = new JsonArray();
        for (JsonElement e : h.getAsJsonArray("slides"))
            images.add(o("file_name", "{m}/" + e.getAsString(), "file_md5", md5(e.getAsString())));
        JsonObject r = o("isHotel", inHotel, "flag", true, "landing_page", landing, "api_url", "{api}/public/oauth/access_token", "grant_type", "password",
                "hotels", o("id", h.get("id"), "name", h.get("name"), "logo", h.get("logo"), "bgcolor", h.get("bgcolor"), "smartphone", h.get("smartphone")),
                "images", images, "labels", labels(lang(q)), "passport_tnc_url", "{api}/page/passport-terms",
                "connect_wifi_url", "{api}/passport/connect", "disconnect_wifi_url", "{api}/passport/disconnect", "check_connection_url", "{api}/passport/check");
        for (String k : new String[]{"client_id", "client_secret", "ip_address", "mac_address", "mobile_interval", "hotel_device", "enable_live_chat",
                "MOBILE_TIMEOUT_INTERVAL", "LorveVio", "caller_id_name", "answerTimeInterval", "web_check_in"}) r.add(k, setting(q, k));
        return r;
    }

    private JsonObject timeline(HttpServletRequest q, String u, JsonObject g) {
        JsonObject h = hotel();
        int l = lang(q);
        JsonArray menus = new JsonArray(), burger = new JsonArray(), promos = new JsonArray();
        int i = 1;
        for (JsonElement id : data.getAsJsonArray("home")) {
            JsonObject n = data.getAsJsonObject("nodes").getAsJsonObject(id.getAsString());
            menus.add(o("id", i++, "name", text(n.get("name"), l), "module", n.get("module"), "url", "{api}/v4/menu/" + id.getAsString(),
                    "icon", n.get("icon"), "description", n.get("description"), "show", true));
        }
        for (JsonElement e : data.getAsJsonArray("hamburger")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("url", "{api}/v4/report/" + str(m, "module"));
            m.addProperty("icon", "{m}/icon.png");
            m.addProperty("show", true);
            burger.add(m);
        }
        for (JsonElement e : data.getAsJsonArray("home_promotions")) promos.add(promotion(e.getAsString()));
        JsonObject tl = labels(l).getAsJsonObject("titles");
        String identity = identity(u, false);
        return ok("api_url", "{api}/public/oauth/access_token", "client_id", h.get("client_id"), "client_secret", h.get("client_secret"), "status", "ok",
                "hotels", o("id", h.get("id"), "name", h.get("name"), "logo", h.get("logo"), "currencyCode", h.get("currencyCode"), "textcolor", h.get("textcolor"),
                        "bgcolor", h.get("bgcolor"), "smartphone", h.get("smartphone"), "tablet", h.get("tablet")),
                "menus", menus, "hamburger_menus", burger,
                "extras", arr(o("label", h.get("promotions_label"), "promotions", promos, "languages", data.get("languages"), "change_to_default_language", false)),
                "pms_integration", setting(q, "pms_integration"), "pms_room", g == null ? "" : g.get("room"), "pms_firstname", g == null ? "" : g.get("first_name"),
                "pms_guest_info_show", true, "altetia_info_show", true, "altetia_movies_show", true, "altetia_services_show", true,
                "enable_live_chat", h.get("enable_live_chat"), "chat_language", chatLang.getOrDefault(identity, ""),
                "mobile_purchased", h.get("mobile_purchased"), "mobile_request", h.get("mobile_request"),
                "survey", o("icon", "{m}/icon.png", "label", tl.get("survey"), "url", "{api}/v4/menu/surveys", "show", true),
                "faq_url", "{api}/page/faq", "tnc_url", "{api}/page/terms",
                "faq", o("label", tl.get("faq"), "log_url", "{api}/v4/report/faq", "url", "{api}/page/faq", "show", true),
                "languages", o("show", true, "default", data.get("default_language"), "list", data.get("languages"), "label", tl.get("language"),
                        "log_url", "{api}/v4/report/language", "change_to_default_language", false),
                "chat", o("voicecall", voicecall()), "labels", labels(l));
    }

    private JsonObject gLogin(HttpServletRequest q, String u, JsonObject b) {
        JsonObject h = hotel();
        String qr = str(b, "qrCode"), roomNo = str(b, "roomNo");
        JsonObject net = h.getAsJsonObject("networks").getAsJsonObject(q.getLocalAddr());
        boolean onWifi = net != null && bool(net, "in_hotel");
        JsonObject master = find(data.getAsJsonArray("master_qr"), "code", qr);
        if (master != null) {
            int st = masterUsed.contains(qr) ? 2 : bool(master, "wifi_only") && !onWifi ? 3 : 1;
            return o("flag", st == 1, "isMatch", true, "masterFlag", true, "masterStatus", st, "rid", qr, "expiry", master.get("expiry"),
                    "currentDatetime", now("dd/MM/yyyy HH:mm:ss", 0), "headMessage", h.get("name"),
                    "message", msg(st == 1 ? "master_confirm" : st == 2 ? "master_used" : "master_wifi"), "button", o("cancel", "Cancel", "submit", "Confirm"));
        }
        if (contains(data.getAsJsonArray("foreign_qr"), qr)) return o("flag", false, "isMatch", false, "message", msg("other_hotel"));
        JsonObject room;
        if (!qr.isEmpty() && !contains(data.getAsJsonArray("lobby_qr"), qr)) {
            room = find(data.getAsJsonArray("rooms"), "qr", qr);
            if (room == null) return o("flag", false, "isMatch", true, "message", msg("invalid_qr"));
        } else {
            if (roomNo.isEmpty()) return o("flag", false, "isMatch", true, "requestRoomNo", true, "message", labels(lang(q)).getAsJsonObject("messages").get("please_input_room_number"));
            if (qr.isEmpty() && !onWifi) return o("flag", false, "isMatch", true, "requestWifi", true, "message", msg("need_wifi"));
            room = find(data.getAsJsonArray("rooms"), "room", roomNo);
            if (room == null) return o("flag", false, "isMatch", true, "message", msg("invalid_room"));
        }
        JsonObject g = roomGuest(room);
        if (g == null || bool(g, "checked_out"))
            return o("flag", false, "isMatch", true, "login_not_allowed", true, "message", msg("front_desk"));
        bound.put(u, g.get("id").getAsInt());
        JsonObject tv = tv(g);
        return o("flag", true, "isMatch", true, "message", msg("login_ok"), "hotel_id", h.get("id"), "isPreDemo", bool(g, "pre_arrival"),
                "login_options", h.get("login_options"), "devices", arr(o("id", tv.get("id"), "name", tv.get("name"), "mac", tv.get("mac"))),
                "smart_tv_ip", arr(tv.get("ip")), "currentDatetime", now("dd/MM/yyyy HH:mm:ss", 0));
    }

    private JsonObject node(String id, JsonObject n, int l) {
        JsonObject r = ok("message", "", "module", n.get("module"), "currentModule", n.get("module"), "backUrl", "", "category_label", text(n.get("name"), l),
                "mobile_purchased", hotel().get("mobile_purchased"), "mobile_request", hotel().get("mobile_request"));
        JsonArray menus = new JsonArray(), cats = new JsonArray(), items = new JsonArray(), top = new JsonArray(), extras = new JsonArray();
        for (String c : strings(n, "menus")) {
            JsonObject m = data.getAsJsonObject("nodes").getAsJsonObject(c);
            menus.add(o("id", c, "name", text(m.get("name"), l), "description", m.get("description"), "module", m.get("module"), "url", "{api}/v4/menu/" + c,
                    "icon", m.get("icon"), "show", true));
        }
        for (String c : strings(n, "categories")) {
            JsonObject m = data.getAsJsonObject("nodes").getAsJsonObject(c);
            cats.add(o("id", c, "name", text(m.get("name"), l), "url", "{api}/v4/menu/" + c, "module", m.get("module"), "moduleIcon", m.get("icon")));
        }
        for (String c : strings(n, "items")) items.add(summary(c));
        for (String c : strings(n, "movies")) items.add(summary(c));
        for (String c : strings(n, "numbers")) items.add(number(c));
        if (n.has("top")) top.add(o("label", hotel().get("promotions_label"), "promotions", promotions(n, "top")));
        if (n.has("extras")) extras.add(o("label", hotel().get("extras_label"), "promotions", promotions(n, "extras")));
        if (n.has("redirect")) {
            JsonObject rd = n.getAsJsonObject("redirect"), target = data.getAsJsonObject("nodes").getAsJsonObject(str(rd, "node"));
            r.add("redirect", new JsonPrimitive(true));
            for (String[] k : new String[][]{{"redirect_module", str(rd, "module")}, {"redirect_type", str(rd, "type")}, {"redirect_url", "{api}/v4/menu/" + str(rd, "node")},
                    {"redirect_name", text(target.get("name"), l).getAsString()}, {"redirect_module_icon", str(target, "icon")}}) r.addProperty(k[0], k[1]);
        }
        // a level-one reply's "items" is an object, so lists go out only where the node has them
        for (Object[] k : new Object[][]{{"menus", menus}, {"category", cats}, {"items", items}, {"top", top}, {"extras", extras}})
            if (((JsonArray) k[1]).size() > 0 || n.has("movies") && k[0].equals("items")) r.add((String) k[0], (JsonArray) k[1]);
        return r;
    }

    private JsonObject summary(String id) {
        JsonObject it = item(id);
        return o("id", it.has("id") ? it.get("id") : new JsonPrimitive(id), "module", it.get("module"), "type", str(it, "type"), "name", it.get("name"),
                "image", it.get("image"), "price", str(it, "price"), "currency", hotel().get("currencyCode"), "url", "{api}/v4/item/" + id,
                "onSale", bool(it, "onSale"), "purchased", "0.00".equals(str(it, "price")));
    }

    private JsonArray promotions(JsonObject n, String key) {
        JsonArray a = new JsonArray();
        for (String c : strings(n, key)) a.add(promotion(c));
        return a;
    }

    private JsonObject promotion(String id) {
        JsonObject p = data.getAsJsonObject("promotions").getAsJsonObject(id), it = p.has("node") ? data.getAsJsonObject("nodes").getAsJsonObject(str(p, "node")) : item(str(p, "item"));
        String module = str(it, "module");
        boolean priced = module.equals("room service") || module.equals("promotions");
        return o("id", id, "name", p.get("name"), "description", p.get("description"), "image", p.get("image"), "module", module, "moduleIcon", "{m}/icon.png",
                "type", str(it, "type"), "url", p.has("node") ? "{api}/v4/menu/" + str(p, "node") : "{api}/v4/item/" + str(p, "item"), "price", priced ? str(it, "price") : "", "currency", hotel().get("currencyCode"),
                "size", p.get("size"), "onSale", bool(it, "onSale"), "related_item", false);
    }

    private JsonObject details(String id, String u) {
        JsonObject it = item(id).deepCopy(), h = hotel();
        String module = str(it, "module");
        it.addProperty("url", "{api}/v4/item/" + id);
        it.addProperty("currency", h.get("currencyCode").getAsString());
        if (module.equals("room service") || module.equals("room request") || module.equals("promotions")) {
            it.addProperty("quantity", 1);
            it.addProperty("expand", false);
            it.addProperty("onSale", bool(it, "onSale"));
            if (!it.has("options")) it.add("options", new JsonArray());
            for (JsonElement op : it.getAsJsonArray("options"))
                for (JsonElement at : op.getAsJsonObject().getAsJsonArray("attributes")) {
                    at.getAsJsonObject().addProperty("currency", h.get("currencyCode").getAsString());
                    at.getAsJsonObject().addProperty("selected", false);
                }
            JsonArray sug = new JsonArray();
            for (String s : strings(it, "suggestions")) sug.add(details(s, u));
            it.add("suggestions", sug);
        } else if (module.equals("movies")) {
            it.addProperty("disclaimer", str(h, "movie_disclaimer"));
            it.addProperty("position", positions.getOrDefault(u + ":" + str(it, "id"), 0.0));
            for (String k : new String[]{"drm_licensing_url", "jwt_token", "trailer", "movie", "category_id", "category_type"})
                if (!it.has(k)) it.addProperty(k, "");
            if (it.has("cache")) {
                it.addProperty("cache_server_ip", str(h, "cache_server_ip"));
                it.addProperty("cache_server_movie", "{cache}/media/" + str(it, "cache"));
            }
            if (it.has("rental_hours")) {
                int hours = it.get("rental_hours").getAsInt();
                it.addProperty("currentDatetime", now("dd/MM/yyyy HH:mm:ss", 0));
                it.addProperty("expiryDate", now("dd/MM/yyyy HH:mm:ss", hours * 3600_000L));
                it.addProperty("rentalValidity", hours + " hours");
                JsonArray list = new JsonArray();
                for (String m : strings(it, "movies")) list.add(summary(m));
                it.add("buffetMovies", list);
            }
        } else if (module.equals("promoads")) {
            it.addProperty("play_log_url", "{api}/v4/promoPlayed/" + id);
        } else if (module.equals("surveys")) return surveyDetails(it, "{api}/v4/item/" + id);
        return it;
    }

    private JsonObject surveyDetails(JsonObject sv, String url) {
        JsonArray qs = new JsonArray();
        for (JsonElement e : sv.getAsJsonArray("questions")) {
            JsonObject x = e.getAsJsonObject();
            qs.add(o("id", x.get("id"), "question", x.get("question"), "comment", bool(x, "comment"), "commentText", "", "rating", 0, "options", new JsonArray()));
        }
        return o("id", 1, "name", sv.get("name"), "description", sv.get("description"), "image", sv.get("image"), "module", "surveys", "url", url, "questions", qs);
    }

    private JsonObject survey(String u, String id, JsonObject b) {
        records("survey").add(o("uuid", u, "survey", id, "answers", b));
        return o("flag", true, "isHotel", true, "isMatch", true, "message", hotel().get("survey_thanks"));
    }

    private JsonObject number(String id) {
        JsonObject n = data.getAsJsonObject("numbers").getAsJsonObject(id);
        return o("id", n.get("id"), "image", n.get("image"), "module", "useful numbers", "moduleIcon", "{m}/icon.png", "name", n.get("name"),
                "number", n.get("number"), "url", "{api}/v4/number/" + id);
    }

    private JsonObject bills(JsonObject g) {
        JsonArray lines = new JsonArray();
        double total = 0;
        if (g != null) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : g.getAsJsonArray("folio")) all.add(e.getAsJsonObject());
            for (JsonObject ord : orders)
                if (ord.get("guest").getAsInt() == g.get("id").getAsInt())
                    for (JsonElement e : ord.getAsJsonArray("lines")) all.add(e.getAsJsonObject());
            for (JsonObject f : all) {
                double amount = f.get("price").getAsDouble() * f.get("qty").getAsInt();
                if (amount <= 0) continue;
                total += amount;
                lines.add(o("Name", f.get("name"), "ConsumptionDate", f.get("date"), "ConsumptionTime", f.get("time"), "Quantity", f.get("qty"),
                        "price", f.get("price"), "Amount", o("Value", money(amount))));
            }
        }
        return o("isHotel", true, "isMatch", true, "labels", o("pms_bills_disclaimer", hotel().get("bills_disclaimer")),
                "data", o("Currency", hotel().get("currencyCode"), "TotalPrice", money(total), "Revenue", lines));
    }

    private JsonObject checkOut(JsonObject g) {
        if (g == null) return o("isHotel", true, "isMatch", true, "checkout", false, "message", msg("not_logged_in"));
        if (bool(g, "checked_out")) return o("isHotel", true, "isMatch", true, "checkout", false, "login_not_allowed", true, "message", msg("front_desk"));
        g.addProperty("checked_out", true);
        return o("isHotel", true, "isMatch", true, "checkout", true, "message", hotel().get("checkout_message"));
    }

    private JsonObject order(JsonObject g, JsonObject b) {
        if (g == null) return o("flag", false, "isMatch", true, "relogin", true, "message", msg("not_logged_in"));
        if (bool(g, "checked_out")) return o("flag", false, "isMatch", true, "login_not_allowed", true, "message", msg("front_desk"));
        JsonElement items = b.get("items");
        JsonArray list = items == null ? new JsonArray() : items.isJsonArray() ? items.getAsJsonArray() : JsonParser.parseString(items.getAsString()).getAsJsonArray();
        if (list.size() == 0) return o("flag", false, "isMatch", true, "message", labels(1).getAsJsonObject("messages").get("no_data_found"));
        for (JsonElement e : list)
            for (Map.Entry<String, JsonElement> it : data.getAsJsonObject("items").entrySet())
                if (str(it.getValue().getAsJsonObject(), "name").equals(str(e.getAsJsonObject(), "name")) && bool(it.getValue().getAsJsonObject(), "sold_out"))
                    return o("flag", false, "isMatch", true, "message", msg("sold_out").replace("{item}", str(e.getAsJsonObject(), "name")));
        JsonArray lines = new JsonArray();
        double sum = 0;
        for (JsonElement e : list) {
            JsonObject it = e.getAsJsonObject();
            int qty = Math.max(1, it.has("quantity") ? it.get("quantity").getAsInt() : 1);
            sum += line(lines, it, qty);
        }
        int id = seq.incrementAndGet();
        orders.add(o("id", id, "guest", g.get("id"), "room", g.get("room"), "lines", lines, "payment", b.get("PaymentID")));
        records("order").add(o("id", id, "room", g.get("room"), "lines", lines));
        JsonObject c = data.getAsJsonObject("chat");
        addChat("g" + g.get("id").getAsString(), staffItem(str(c, "order_text").replace("{order}", String.valueOf(id)), "2", null, false)
                .deepCopy(), "{api}/v4/altetia_livechat/order/" + id);
        return o("flag", true, "isMatch", true, "message", hotel().get(sum > 0 ? "order_thanks" : "request_thanks"));
    }

    private double line(JsonArray lines, JsonObject it, int qty) {
        double unit = price(str(it, "price"));
        List<String> chosen = new ArrayList<>();
        if (it.has("options"))
            for (JsonElement op : it.getAsJsonArray("options")) {
                JsonArray at = op.getAsJsonObject().getAsJsonArray("attributes");
                for (JsonElement a : at)
                    if (at.size() == 1 || bool(a.getAsJsonObject(), "selected")) {
                        unit += price(str(a.getAsJsonObject(), "price"));
                        chosen.add(str(a.getAsJsonObject(), "name"));
                    }
            }
        lines.add(o("name", str(it, "name") + (chosen.isEmpty() ? "" : " (" + String.join(", ", chosen) + ")"), "options", new Gson().toJsonTree(chosen),
                "date", now("dd/MM/yyyy", 0), "time", now("HH:mm", 0), "qty", qty, "price", unit, "image", str(it, "image")));
        return unit * qty;
    }

    private JsonObject connect(JsonObject g, String u, JsonObject b, JsonElement device) {
        JsonObject h = hotel();
        if (g == null) return o("isMatch", false, "message", msg("not_logged_in"), "hotel_device", device);
        JsonObject tv = tv(g);
        int id = tv.get("id").getAsInt();
        if (!str(tv, "code").equals(str(b, "PairingCode"))) return o("isMatch", false, "message", msg("pairing_invalid"), "hotel_device", device);
        if (pairs.containsKey(id) && !pairs.get(id).equals(u) && !bool(b, "overwrite"))
            return o("isMatch", false, "message", msg("another_user"), "hotel_device", device);
        pairs.put(id, u);
        BiConsumer<String, String> l = tvPairing;
        if (l != null) l.accept(str(tv, "name"), str(b, "IPAddress"));
        boolean rcr = device.getAsInt() == 5;
        return o("isMatch", true, "message", labels(1).getAsJsonObject("messages").get("pairing_successful"), "hotel_device", device,
                "webSocketData", rcr ? o("mobile_interval", h.get("mobile_interval"), "tv_id", id, "tv_name", tv.get("name"), "room", g.get("room")) : JsonNull.INSTANCE);
    }

    private JsonObject callReport(String op, JsonObject b) {
        JsonObject c;
        records("call").add(o("op", op, "body", b));
        if (op.equals("startCall")) {
            int id = seq.incrementAndGet();
            String session = str(b, "call_session").isEmpty() ? "cs-" + id : str(b, "call_session");
            c = o("id", id, "call_session", session, "department", b.get("call_ext_group_id"), "user", b.get("lorvevio_id"), "status", "ringing");
            calls.put(id, c);
        } else {
            c = b.has("call_history_id") ? calls.get(b.get("call_history_id").getAsInt()) : null;
            if (c == null) c = o("id", 0, "call_session", str(b, "call_session"));
            else c.addProperty("status", op.equals("pickupCall") ? "answered" : "ended " + str(b, "call_status"));
        }
        return o("flag", true, "callHistory", o("id", c.get("id"), "call_session", c.get("call_session")));
    }

    private JsonObject voicecall() {
        JsonArray ext = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("call_departments")) {
            JsonArray users = new JsonArray();
            for (JsonElement x : d.getAsJsonObject().getAsJsonArray("users")) users.add(x.getAsJsonObject().get("id"));
            ext.add(o("id", d.getAsJsonObject().get("id"), "name", d.getAsJsonObject().get("name"), "list", users));
        }
        return o("show", ext.size() > 0, "total_extensions", ext.size(), "callExtensions", ext);
    }

    // ---------------------------------------------------------------- chat

    private Object chat(HttpServletRequest q, JsonObject b, String u, String op, boolean tour) throws Exception {
        String id = identity(u, tour, q), base = tour ? "{t}/livechat/" : "{api}" + CHAT;
        String lc = chatLang.getOrDefault(id, "");
        if (b.has("timezone")) chatTz.put(id, str(b, "timezone"));
        int tz = tz(chatTz.getOrDefault(id, ""));
        JsonObject c = data.getAsJsonObject("chat"), g = tour ? null : guest(q, b);
        if (op.equals("sessionValidation"))
            return ok("flag", g == null || !bool(g, "checked_out"), "enable_live_chat_pop", bool(hotel(), "enable_live_chat") && !visitors.contains(u),
                    "guestLogin", o("id", g == null ? 0 : g.get("id").getAsInt()), "hotel", o("id", hotel().get("id")));
        if (op.equals("continueAsGuest")) {
            visitors.add(u);
            return o("flag", true);
        }
        if (op.equals("chatHistory")) {
            List<JsonObject> list = history(id);
            boolean unread = b.has("unread");
            JsonArray items = new JsonArray();
            for (JsonObject it : list) {
                if (unread && it.has("handed")) continue;
                it.addProperty("handed", 1);
                if (it.get("out").getAsInt() == 0) it.addProperty("read", 1);
                items.add(format(it, tz, lc));
            }
            JsonArray langs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("chat_languages"))
                langs.add(o("language", e.getAsJsonObject().get("language"), "name", e.getAsJsonObject().get("name"), "chosen", str(e.getAsJsonObject(), "language").equals(lc)));
            boolean live = tour ? bool(data.getAsJsonObject("tourism"), "enable_live_chat") : bool(hotel(), "enable_live_chat");
            return o("chat", o("chatData", o("enable_live_chat", live, "room_no", g == null ? "" : g.get("room"), "send_message_url", base + "send"),
                    "chatHistory", items, "chat_language", lc, "languages", langs.size() > 0 ? langs : JsonNull.INSTANCE, "translation_subscription", c.get("translation_subscription"),
                    "voicecall", voicecall()));
        }
        if (op.equals("getCountUnreadMessage")) {
            int n = 0;
            for (JsonObject it : history(id)) if (it.get("out").getAsInt() == 0 && it.get("read").getAsInt() == 0) n++;
            return o("count_unread_message", n);
        }
        if (op.equals("setLanguage")) {
            chatLang.put(id, str(b, "chat_language"));
            return ok("chat_language", str(b, "chat_language"));
        }
        if (op.equals("send")) {
            String text = str(b, "chat_details"), type = str(b, "chat_type").isEmpty() ? "0" : str(b, "chat_type");
            if (b.has("file")) {
                int f = seq.incrementAndGet();
                files.put(f, java.util.Base64.getDecoder().decode(str(b, "file")));
                text = base + "file/" + f;
                type = "25";
            }
            if (text.trim().isEmpty()) return o("flag", false, "isHotel", true, "isMatch", true, "message", "empty message");
            JsonObject mine = o("id", seq.incrementAndGet(), "text", text, "type", type, "at", System.currentTimeMillis(), "out", 1, "read", 0, "base", base,
                    "by", g == null ? "Guest" : str(g, "first_name"));
            history(id).add(mine);
            JsonObject reply = null;
            for (JsonElement e : c.getAsJsonArray("replies"))
                for (JsonElement w : e.getAsJsonObject().getAsJsonArray("words"))
                    if (reply == null && text.toLowerCase(Locale.ROOT).contains(w.getAsString())) reply = e.getAsJsonObject();
            JsonObject staff = staffItem(reply == null ? str(c, "default_reply") : str(reply, "text"), "1", reply, false);
            timer.schedule(() -> {
                mine.addProperty("read", 1);
                if (!tour) for (Socket w : sockets) w.push(id, "user_delivery_status", mine);
                addChat(id, staff, null);
            }, c.get("reply_after_ms").getAsLong(), TimeUnit.MILLISECONDS);
            return ok("isLogin", g != null, "message", "", "chat_detail", format(mine, tz, lc));
        }
        if (op.startsWith("translate/")) {
            JsonObject it = null;
            for (JsonObject x : history(id)) if (str(x, "id").equals(op.substring(10))) it = x;
            String tr = it != null && it.has("tr") && it.getAsJsonObject("tr").has(lc) ? str(it.getAsJsonObject("tr"), lc) : null;
            return ok("translated_text", tr == null ? str(b, "chat_details") : tr, "same_language", tr == null);
        }
        if (op.startsWith("order/")) {
            for (JsonObject ord : tour ? List.of(data.getAsJsonObject("tourism").getAsJsonObject("booking")) : orders)
                if (str(ord, "id").equals(op.substring(6))) {
                    JsonArray d = new JsonArray();
                    for (JsonElement e : ord.getAsJsonArray("lines")) {
                        JsonObject l = e.getAsJsonObject();
                        JsonArray opts = new JsonArray();
                        for (JsonElement n : l.getAsJsonArray("options")) opts.add(o("name", n));
                        d.add(o("item_poster", l.get("image"), "item_name", l.get("name"), "item_price", money(l.get("price").getAsDouble()),
                                "item_order_remark", c.get("order_remark"), "item_order_status", 1, "item_quantity", l.get("qty"), "item_details", opts));
                    }
                    return o("flag", true, "title", "Order #" + ord.get("id").getAsString(), "detailOrder", d);
                }
            return o("flag", false, "title", "", "detailOrder", new JsonArray());
        }
        if (op.startsWith("social/")) {
            JsonObject s = find(c.getAsJsonArray("social"), "type", op.substring(7));
            records("usage").add(o("uuid", u, "social", op.substring(7)));
            return s == null ? null : o("id", s.get("id"), "url", s.get("url"));
        }
        return null;
    }

    private static List<JsonObject> history(String id) {
        return chats.computeIfAbsent(id, k -> {
            List<JsonObject> l = new CopyOnWriteArrayList<>();
            JsonObject w = staffItem(str(data.getAsJsonObject("chat"), "welcome"), "1", null, !k.startsWith("t"));
            w.addProperty("read", 0);
            w.addProperty("base", k.startsWith("t") ? "{t}/livechat/" : "{api}" + CHAT);
            l.add(w);
            JsonObject bk = data.getAsJsonObject("tourism").getAsJsonObject("booking");
            if (k.startsWith("t") && bk != null) l.add(o("id", seq.incrementAndGet(), "text", bk.get("text"), "type", "2", "at", System.currentTimeMillis(), "out", 0, "read", 0,
                    "by", w.get("by"), "base", "{t}/livechat/", "url", "{t}/livechat/order/" + str(bk, "id")));
            return l;
        });
    }

    private static JsonObject staffItem(String text, String type, JsonObject translations, boolean social) {
        JsonObject it = o("id", seq.incrementAndGet(), "text", text, "type", type, "at", System.currentTimeMillis(), "out", 0, "read", 0,
                "by", data.getAsJsonObject("chat").get("staff_name"));
        if (translations != null) {
            JsonObject tr = translations.deepCopy();
            tr.remove("words");
            tr.remove("text");
            it.add("tr", tr);
        }
        if (social) it.addProperty("social", true);
        return it;
    }

    private static void addChat(String id, JsonObject it, String url) {
        if (url != null) it.addProperty("url", url);
        List<JsonObject> h = history(id);
        if (!it.has("base")) it.addProperty("base", h.get(0).get("base").getAsString());
        h.add(it);
        if (id.charAt(0) != 't') for (Socket w : sockets) w.push(id, "user_message", it);
    }

    static JsonObject format(JsonObject it, int tz, String lc) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US), d = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setTimeZone(new SimpleTimeZone(tz, "guest"));
        d.setTimeZone(new SimpleTimeZone(tz, "guest"));
        Date at = new Date(it.get("at").getAsLong());
        String tr = it.has("tr") && it.getAsJsonObject("tr").has(lc) ? str(it.getAsJsonObject("tr"), lc) : "";
        String base = str(it, "base");
        JsonObject r = o("id", it.get("id"), "chat_details", it.get("text"), "chat_details_translation", tr, "chat_type", it.get("type"),
                "created_at", f.format(at), "day", d.format(at), "outbound", it.get("out"), "own_chat", it.get("out").getAsInt() == 1,
                "same_language", tr.isEmpty(), "read_status", it.get("read"), "send_by", it.get("by"),
                "translation_url", base + "translate/" + it.get("id").getAsString(), "url", it.has("url") ? it.get("url") : new JsonPrimitive(""));
        if (it.has("social")) {
            JsonArray sm = new JsonArray();
            for (JsonElement e : data.getAsJsonObject("chat").getAsJsonArray("social"))
                sm.add(o("type", e.getAsJsonObject().get("type"), "url", base + "social/" + str(e.getAsJsonObject(), "type")));
            r.add("social_media", sm);
        }
        return r;
    }

    // ---------------------------------------------------------------- who is asking

    private static String uuid(HttpServletRequest q, JsonObject b) {
        String u = q.getHeader("uuid");
        if (u != null && !u.isEmpty() && !u.equals("null")) return u;
        String t = q.getParameter("access_token");
        if (t == null) t = str(b, "access_token");
        return tokens.getOrDefault(t, "anonymous");
    }

    private static String identity(String u, boolean tour, HttpServletRequest q) {
        String s = q == null ? null : q.getHeader("session");
        return tour ? "t" + (s != null && !s.isEmpty() && !s.equals("null") ? s : u) : identity(u, false);
    }

    static String identity(String u, boolean tour) {
        Integer g = bound.get(u);
        return g != null ? "g" + g : "u" + u;
    }

    private static JsonObject guest(HttpServletRequest q, JsonObject b) {
        String pr = str(b, "pms_room"), qr = str(b, "qrCode"), lr = str(b, "login_room");
        if (!pr.isEmpty()) return pmsGuest(pr, str(b, "pms_firstname"));
        if (!qr.isEmpty() && find(data.getAsJsonArray("rooms"), "qr", qr) != null) return roomGuest(find(data.getAsJsonArray("rooms"), "qr", qr));
        if (!lr.isEmpty()) return roomGuest(find(data.getAsJsonArray("rooms"), "room", lr));
        Integer id = bound.get(uuid(q, b));
        return id == null ? null : guestById(id);
    }

    private static JsonObject pmsGuest(String room, String first) {
        for (JsonElement e : data.getAsJsonArray("guests"))
            if (str(e.getAsJsonObject(), "room").equals(room.trim()) && str(e.getAsJsonObject(), "first_name").equalsIgnoreCase(first.trim()))
                return e.getAsJsonObject();
        return null;
    }

    private static JsonObject roomGuest(JsonObject room) {
        JsonObject found = null;
        if (room != null)
            for (JsonElement e : data.getAsJsonArray("guests"))
                if (str(e.getAsJsonObject(), "room").equals(str(room, "room")) && (found == null || !bool(e.getAsJsonObject(), "checked_out")))
                    found = e.getAsJsonObject();
        return found;
    }

    private static JsonObject guestById(int id) {
        return find(data.getAsJsonArray("guests"), "id", String.valueOf(id));
    }

    private static JsonObject room(String room, String qr) {
        JsonObject r = room.isEmpty() ? null : find(data.getAsJsonArray("rooms"), "room", room.trim());
        return r != null || qr.isEmpty() ? r : find(data.getAsJsonArray("rooms"), "qr", qr);
    }

    private static JsonObject tv(JsonObject g) {
        return find(data.getAsJsonArray("rooms"), "room", str(g, "room")).getAsJsonObject("tv");
    }

    private static int lang(HttpServletRequest q) {
        Integer l = langById(q.getHeader("lang"));
        return l == null ? data.get("default_language").getAsInt() : l;
    }

    private static Integer langById(String id) {
        return id != null && find(data.getAsJsonArray("languages"), "id", id) != null ? Integer.valueOf(id) : null;
    }

    private static JsonObject language(int id) {
        return find(data.getAsJsonArray("languages"), "id", String.valueOf(id));
    }

    // ---------------------------------------------------------------- data helpers

    /** A hotel setting, which the network the phone came in on may override. */
    private static JsonElement setting(HttpServletRequest q, String key) {
        JsonObject net = hotel().getAsJsonObject("networks").getAsJsonObject(q.getLocalAddr());
        return net != null && net.has(key) ? net.get(key) : hotel().get(key);
    }

    private static JsonObject hotel() {
        return data.getAsJsonObject("hotel");
    }

    private static JsonObject item(String id) {
        return data.getAsJsonObject("items").getAsJsonObject(id);
    }

    private static JsonObject labels(int l) {
        JsonObject all = data.getAsJsonObject("labels"), r = all.getAsJsonObject(data.get("default_language").getAsString()).deepCopy();
        JsonObject over = all.getAsJsonObject(String.valueOf(l));
        if (over != null)
            for (String grp : over.keySet())
                for (Map.Entry<String, JsonElement> e : over.getAsJsonObject(grp).entrySet()) r.getAsJsonObject(grp).add(e.getKey(), e.getValue());
        return r;
    }

    private static String msg(String key) {
        return str(data.getAsJsonObject("messages"), key);
    }

    private static JsonElement text(JsonElement v, int l) {
        if (!v.isJsonObject()) return v;
        JsonObject m = v.getAsJsonObject();
        return m.has(String.valueOf(l)) ? m.get(String.valueOf(l)) : m.get(data.get("default_language").getAsString());
    }

    private JsonObject updates() {
        JsonArray list = new JsonArray();
        JsonObject t = data.getAsJsonObject("tourism");
        for (JsonElement id : t.getAsJsonArray("updates"))
            list.add(update(id.getAsString(), data.getAsJsonObject("t_updates").getAsJsonObject(id.getAsString())));
        return o("flag", true, "label", t.get("updates_label"), "list", list);
    }

    private JsonObject update(String id, JsonObject up) {
        boolean related = up.has("related_item");
        JsonObject r = o("id", up.get("id"), "name", up.get("name"), "image", up.get("image"), "price", up.get("price"), "type", up.get("type"),
                "url", related ? "{t}/details/" + str(up, "related_item") : "{t}/update/" + id, "label", up.get("label"), "module", up.get("module"),
                "moduleIcon", "{m}/icon.png", "description", up.get("description"), "extra_description", up.get("extra_description"), "size", up.get("size"),
                "video", "", "discount_price", up.get("discount_price"), "currency_code", up.get("currency_code"), "module_id", 0, "related_item", related,
                "onSale", !str(up, "discount_price").isEmpty(), "purchased", false, "extraImages", o("list", new JsonArray()));
        return r;
    }

    private JsonObject tourList(JsonObject n, String key, String kind) {
        JsonArray list = new JsonArray();
        for (String id : strings(n, key)) {
            JsonObject m = data.getAsJsonObject(kind.equals("menu") ? "t_nodes" : "t_items").getAsJsonObject(id);
            list.add(o("id", id, "name", m.get("name"), "image", m.has("image") ? m.get("image") : m.get("icon"), "url", "{t}/" + kind + "/" + id,
                    "size", m.has("size") ? m.get("size") : new JsonPrimitive("small")));
        }
        return o("flag", list.size() > 0, "list", list);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a)
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).getAsBoolean();
    }

    private static double price(String s) {
        return s.isEmpty() ? 0 : Double.parseDouble(s.replace(",", ""));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now(String pattern, long plus) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + plus));
    }

    private static int tz(String s) {
        try {
            return Integer.parseInt(s.replace("+", ""));
        } catch (NumberFormatException e) {
            return java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis());
        }
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], json(kv[i + 1]));
        return r;
    }

    private static JsonArray arr(Object... v) {
        JsonArray a = new JsonArray();
        for (Object x : v) a.add(json(x));
        return a;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject ok(Object... kv) {
        JsonObject r = o(kv);
        r.addProperty("flag", !r.has("flag") || r.get("flag").getAsBoolean());
        r.addProperty("isHotel", true);
        r.addProperty("isMatch", true);
        return r;
    }

    /** Google's People API (people.googleapis.com): the local test account's profile, with the fields asked for. */
    private static JsonObject people(HttpServletRequest q, HttpServletResponse r, String who) {
        String f = q.getParameter("personFields");
        // Only the one test account's fixed token passes here; Google accepts any valid OAuth
        // access token and answers for the account it belongs to.
        if (!("Bearer " + standin.account.TestAccount.token("google")).equals(q.getHeader("Authorization")))
            return googleError(r, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.");
        if (!who.equals("me") && !who.equals(standin.account.TestAccount.ID)) return googleError(r, 404, "NOT_FOUND", "Requested entity was not found.");
        if (f == null || f.isEmpty()) return googleError(r, 400, "INVALID_ARGUMENT", "personFields mask is required.");
        List<String> want = java.util.Arrays.asList(f.split(","));
        String first = standin.account.TestAccount.FIRST_NAME, last = standin.account.TestAccount.LAST_NAME, gender = standin.account.TestAccount.GENDER;
        JsonObject meta = o("primary", true, "source", o("type", "PROFILE", "id", standin.account.TestAccount.ID));
        JsonObject p = o("resourceName", "people/" + standin.account.TestAccount.ID, "etag", "%" + standin.account.TestAccount.ID);
        // Only names, genders and birthdays are built, so other fields in personFields, such as
        // emailAddresses, are left out, and an unknown field name is ignored; Google returns each
        // requested field it holds and rejects an unknown field path with 400 INVALID_ARGUMENT.
        if (want.contains("names")) p.add("names", arr(o("metadata", meta, "displayName", first + " " + last, "familyName", last, "givenName", first,
                "displayNameLastFirst", last + ", " + first, "unstructuredName", first + " " + last)));
        if (want.contains("genders")) p.add("genders", arr(o("metadata", meta, "value", gender, "formattedValue", gender.substring(0, 1).toUpperCase() + gender.substring(1))));
        if (want.contains("birthdays")) p.add("birthdays", arr(o("metadata", meta, "date", o("year", standin.account.TestAccount.BIRTH_YEAR,
                "month", standin.account.TestAccount.BIRTH_MONTH, "day", standin.account.TestAccount.BIRTH_DAY))));
        return p;
    }

    private static JsonObject googleError(HttpServletResponse r, int code, String status, String message) {
        r.setStatus(code);
        return o("error", o("code", code, "message", message, "status", status));
    }

    // ---------------------------------------------------------------- Dropbox and Google Drive (one tree: cloud_files)

    /** The entries right inside a folder ("" is the top), files as in the data and folders made from their paths. */
    private static List<JsonObject> cloud(String folder) {
        Map<String, JsonObject> out = new java.util.TreeMap<>();
        String f = folder.toLowerCase(Locale.ROOT) + "/";
        for (JsonElement e : data.getAsJsonArray("cloud_files")) {
            String p = str(e.getAsJsonObject(), "path");
            if (!p.toLowerCase(Locale.ROOT).startsWith(f)) continue;
            int end = p.indexOf('/', f.length());
            out.putIfAbsent((end < 0 ? p : p.substring(0, end)).toLowerCase(Locale.ROOT), end < 0 ? e.getAsJsonObject() : o("path", p.substring(0, end), "folder", true));
        }
        return new ArrayList<>(out.values());
    }

    private static void cloudAll(String folder, List<JsonObject> into) {
        for (JsonObject it : cloud(folder)) { into.add(it); if (it.has("folder")) cloudAll(str(it, "path"), into); }
    }

    private static JsonObject cloudFind(String pathOrId) {
        List<JsonObject> all = new ArrayList<>();
        cloudAll("", all);
        for (JsonObject it : all) if (str(it, "path").equalsIgnoreCase(pathOrId) || cloudId(it).equals(pathOrId)) return it;
        return null;
    }

    private static String cloudId(JsonObject it) {
        return String.format("%016x", str(it, "path").toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
    }

    private static byte[] cloudBytes(JsonObject it) throws IOException {
        return it.has("text") ? str(it, "text").getBytes(StandardCharsets.UTF_8) : read(res("media/" + str(it, "media")));
    }

    /** What a picture of the entry shows: an image itself, else its "thumb"; null when there is none. */
    private static String cloudPicture(JsonObject it) {
        return it.has("thumb") ? str(it, "thumb") : it.has("media") && str(it, "media").endsWith(".png") ? str(it, "media") : null;
    }

    private static String name(JsonObject it) { return str(it, "path").substring(str(it, "path").lastIndexOf('/') + 1); }

    /** Dropbox API v2 (api.dropboxapi.com, content.dropboxapi.com), the routes the app calls, for the test account's token. */
    private static void dropbox(HttpServletRequest q, HttpServletResponse r, String op) throws Exception {
        // Only the test account's fixed token is accepted, and any other bearer token gets 401;
        // Dropbox accepts any valid access token for its own account.
        if (!("Bearer " + standin.account.TestAccount.token("dropbox")).equals(q.getHeader("Authorization"))) {
            dropboxError(r, 401, "invalid_access_token", o(".tag", "invalid_access_token"));
            return;
        }
        String h = q.getHeader("Dropbox-API-Arg");
        JsonObject a = h != null ? JsonParser.parseString(h).getAsJsonObject() : body(q);
        String path = str(a, "path");
        JsonObject it = op.equals("files/list_folder") ? null : cloudFind(path);
        JsonObject notFound = o(".tag", "path", "path", o(".tag", "not_found"));
        if (op.equals("files/list_folder")) {
            // The recursive flag and the limit are ignored, and only the folder's direct entries
            // come back in one page; Dropbox lists the whole subtree when recursive is true.
            List<JsonObject> l = cloud(path);
            // A path that names a file also lists nothing under it, so it gets not_found here;
            // Dropbox answers path/not_folder.
            if (l.isEmpty() && !path.isEmpty()) { dropboxError(r, 409, "path/not_found/", notFound); return; }
            JsonArray entries = new JsonArray();
            for (JsonObject e : l) entries.add(dropboxMeta(e));
            text(r, "application/json", o("entries", entries, "cursor", "standin-" + path, "has_more", false).toString());
        } else if (it == null || it.has("folder")) {
            dropboxError(r, 409, "path/not_found/", notFound);
        } else if (op.equals("files/get_temporary_link")) {
            text(r, "application/json", o("metadata", dropboxMeta(it), "link", "https://" + q.getHeader("Host") + "/api/standin/media/" + str(it, "media")).toString());
        } else if (op.equals("files/download") || op.equals("files/get_thumbnail")) {
            String pic = cloudPicture(it);
            if (op.endsWith("thumbnail") && pic == null) { dropboxError(r, 409, "unsupported_extension/", o(".tag", "unsupported_extension")); return; }
            // The thumbnail is the stored picture as it is, and the format, size and mode
            // arguments are ignored; Dropbox returns a scaled JPEG or PNG.
            byte[] bytes = op.endsWith("thumbnail") ? read(res("media/" + pic)) : cloudBytes(it);
            r.setHeader("Dropbox-API-Result", dropboxMeta(it).toString());
            r.setContentType("application/octet-stream");
            r.setContentLength(bytes.length);
            r.getOutputStream().write(bytes);
        } else {
            r.setStatus(400);
            text(r, "text/plain", "Unknown API function: " + op);
        }
    }

    private static JsonObject dropboxMeta(JsonObject it) throws IOException {
        String p = str(it, "path"), id = cloudId(it);
        JsonObject m = o(".tag", it.has("folder") ? "folder" : "file", "name", name(it), "id", "id:" + id, "path_lower", p.toLowerCase(Locale.ROOT), "path_display", p);
        if (!it.has("folder")) {
            m.addProperty("client_modified", str(it, "modified"));
            m.addProperty("server_modified", str(it, "modified"));
            m.addProperty("rev", id);
            m.addProperty("size", cloudBytes(it).length);
        }
        return m;
    }

    private static void dropboxError(HttpServletResponse r, int code, String summary, JsonObject error) throws IOException {
        r.setStatus(code);
        text(r, "application/json", o("error_summary", summary, "error", error).toString());
    }

    /** Google Drive API v3 (www.googleapis.com/drive/v3/files): a folder's list by q, one file's metadata or ?alt=media. */
    private static void drive(HttpServletRequest q, HttpServletResponse r, String rest) throws Exception {
        String token = standin.account.TestAccount.token("google");
        if (!("Bearer " + token).equals(q.getHeader("Authorization")) && !token.equals(q.getParameter("access_token"))) {
            text(r, "application/json", googleError(r, 401, "UNAUTHENTICATED", "Request had invalid authentication credentials.").toString());
            return;
        }
        String host = q.getHeader("Host");
        if (rest.isEmpty()) {
            String query = String.valueOf(q.getParameter("q"));
            // Only the "in parents" term and the "mimeType contains" terms of q are read, and
            // terms such as trashed or name conditions are ignored. A file is kept if any mimeType
            // term matches, whatever and/or joins them; Drive evaluates the whole query.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'([^']*)' in parents").matcher(query);
            String parent = m.find() ? m.group(1) : "root";
            JsonObject folder = parent.equals("root") ? o("path", "") : cloudFind(parent);
            if (folder == null) { text(r, "application/json", googleError(r, 404, "NOT_FOUND", "File not found: " + parent + ".").toString()); return; }
            List<String> kinds = new ArrayList<>();
            for (m = java.util.regex.Pattern.compile("mimeType contains '([^']*)'").matcher(query); m.find(); ) kinds.add(m.group(1));
            java.util.regex.Matcher fm = java.util.regex.Pattern.compile("files\\(([^)]*)\\)").matcher(String.valueOf(q.getParameter("fields")));
            List<String> keep = java.util.Arrays.asList((fm.find() ? fm.group(1) : "kind,id,name,mimeType").split(","));
            List<JsonObject> l = cloud(str(folder, "path"));
            // Folders always come first, then names in case-blind order, whatever orderBy asks.
            // pageSize is ignored and no nextPageToken is sent, so every match comes in one reply.
            l.sort(java.util.Comparator.comparing((JsonObject x) -> !x.has("folder")).thenComparing(x -> name(x).toLowerCase(Locale.ROOT)));
            JsonArray a = new JsonArray();
            for (JsonObject it : l) {
                JsonObject full = driveFile(it, host), f = new JsonObject();
                if (!kinds.isEmpty() && kinds.stream().noneMatch(k -> str(full, "mimeType").contains(k))) continue;
                for (String k : keep) if (full.has(k.trim())) f.add(k.trim(), full.get(k.trim()));
                a.add(f);
            }
            text(r, "application/json", o("kind", "drive#fileList", "incompleteSearch", false, "files", a).toString());
            return;
        }
        // One file's metadata comes back with every field driveFile builds, whatever fields asks;
        // Drive v3 sends only kind, id, name and mimeType unless fields names more.
        JsonObject it = cloudFind(rest.substring(1));
        if (it == null) text(r, "application/json", googleError(r, 404, "NOT_FOUND", "File not found: " + rest.substring(1) + ".").toString());
        else if (!"media".equals(q.getParameter("alt"))) text(r, "application/json", driveFile(it, host).toString());
        else if (it.has("folder")) text(r, "application/json", googleError(r, 403, "PERMISSION_DENIED", "Only files with binary content can be downloaded.").toString());
        else {
            byte[] bytes = cloudBytes(it);
            r.setContentType(str(driveFile(it, host), "mimeType"));
            r.setContentLength(bytes.length);
            r.getOutputStream().write(bytes);
        }
    }

    private static JsonObject driveFile(JsonObject it, String host) throws IOException {
        boolean folder = it.has("folder");
        String mime = folder ? "application/vnd.google-apps.folder" : java.net.URLConnection.guessContentTypeFromName(name(it));
        JsonObject f = o("kind", "drive#file", "id", cloudId(it), "name", name(it), "mimeType", mime == null ? "application/octet-stream" : mime, "ownedByMe", true);
        if (folder) return f;
        f.addProperty("size", String.valueOf(cloudBytes(it).length));
        f.addProperty("modifiedTime", str(it, "modified").replace("Z", ".000Z"));
        // webContentLink here points at this server's alt=media route; Drive gives a browser
        // download link on its own site.
        f.addProperty("webContentLink", "https://" + host + "/drive/v3/files/" + cloudId(it) + "?alt=media");
        if (cloudPicture(it) != null) f.addProperty("thumbnailLink", "https://" + host + "/api/standin/media/" + cloudPicture(it));
        return f;
    }

    // ---------------------------------------------------------------- transport

    private static JsonObject body(HttpServletRequest q) throws Exception {
        String type = String.valueOf(q.getContentType());
        JsonObject b = new JsonObject();
        if (type.startsWith("multipart/")) {
            for (Part part : q.getParts()) {
                byte[] bytes = read(part.getInputStream());
                b.addProperty(part.getName(), part.getSubmittedFileName() == null ? new String(bytes, StandardCharsets.UTF_8)
                        : java.util.Base64.getEncoder().encodeToString(bytes));
            }
            return b;
        }
        String s = new String(read(q.getInputStream()), StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
        for (String kv : s.split("&"))
            if (kv.contains("=")) b.addProperty(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return b;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void text(HttpServletResponse r, String type, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        r.setContentType(type + "; charset=UTF-8");
        r.setContentLength(bytes.length);
        r.getOutputStream().write(bytes);
    }

    private static Object status(HttpServletResponse r, int code, JsonObject body) {
        r.setStatus(code);
        return body;
    }

    private static void media(HttpServletResponse r, String name) throws IOException {
        InputStream in = name.contains("/") ? null : res("media/" + name);
        if (in == null) {
            r.sendError(404);
            return;
        }
        byte[] bytes = read(in);
        r.setContentType(name.endsWith(".png") ? "image/png" : name.endsWith(".mpd") ? "application/dash+xml" : "video/mp4");
        r.setContentLength(bytes.length);
        r.getOutputStream().write(bytes);
    }

    private static String md5(String name) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(read(res("media/" + name)))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- websockets

    /** The chat push socket (9010, TLS) or the TV relay (9000). */
    static final class Socket extends WebSocketServer {
        private final boolean chat;
        private final Map<WebSocket, String[]> who = new ConcurrentHashMap<>();

        Socket(String host, int port, boolean chat) {
            super(new InetSocketAddress(host, port));
            this.chat = chat;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            String d = hs.getResourceDescriptor(), t = d.contains("access_token=") ? d.substring(d.indexOf("access_token=") + 13).split("&")[0] : "";
            String host = hs.getFieldValue("Host");
            who.put(conn, new String[]{tokens.getOrDefault(t, "anonymous"), "0", host.contains(":") ? host.substring(0, host.indexOf(':')) : host, "2"});
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            String[] w = who.get(conn);
            if (!chat) {
                if (!m.has("action")) {
                    JsonObject h = hotel();
                    conn.send(o("action", "pairing", "step", "paired", "tvDetails", o("ip_address", h.get("ip_address"), "mac_address", h.get("mac_address"))).toString());
                }
                return;
            }
            if (!"guest_register".equals(str(m, "event"))) return;
            w[1] = String.valueOf(tz(str(m, "timezone")));
            w[3] = str(m, "in_chat_window");
            chatTz.put(identity(w[0], false), str(m, "timezone"));
            conn.send("{\"event\":\"guest_register\"}");
            if (m.has("chat_history")) {
                JsonArray a = new JsonArray();
                String id = identity(w[0], false);
                for (JsonObject it : history(id)) a.add(format(it, Integer.parseInt(w[1]), chatLang.getOrDefault(id, "")));
                conn.send(expand(o("event", "chat_history", "data", a).toString(), w[2]));
            }
        }

        void push(String identity, String event, JsonObject item) {
            if (!chat) return;
            for (Map.Entry<WebSocket, String[]> e : who.entrySet())
                if (identity.equals(identity(e.getValue()[0], false)) && e.getKey().isOpen()) {
                    if (event.equals("user_message") && e.getValue()[3].equals("1")) item.addProperty("read", 1);
                    e.getKey().send(expand(o("event", event, "data", format(item, Integer.parseInt(e.getValue()[1]), chatLang.getOrDefault(identity, ""))).toString(),
                            e.getValue()[2]));
                }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            who.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
