package my.altetia.altetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.WSCastService;

/**
 * The host's part, which Android does on a device and Robolectric leaves to the test: start the launcher
 * activity from the manifest, start the activities and services the app asks for, finish them and hand
 * back results, run the main looper in step with the clock, and let a person's taps, typing, back presses
 * and a scanner's read text reach the app. It adds nothing of the app's own.
 */
public class AppHost {
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        int task;
        Entry(ActivityController<? extends Activity> c, Intent i, Activity caller, int requestCode) {
            this.controller = c; this.intent = i; this.caller = caller; this.requestCode = requestCode;
        }
        Activity get() { return controller.get(); }
    }

    public final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent out of itself with no app here to take them (the dialer, a store page). */
    public final List<Intent> outside = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final Set<ServiceConnection> connected = new HashSet<>();
    final Application app = RuntimeEnvironment.getApplication();
    int shot;
    /** Each task's affinity, that of the activity it was made for. */
    final Map<Integer, String> affinities = new HashMap<>();

    /** Starts the launcher activity of one side ("hotel": Splash, "tourism": TouriezSplash) as the launcher does. */
    public Activity launch(String side) {
        device();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String want = "tourism".equals(side) ? ".TouriezSplash" : ".Splash";
        for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (ri.activityInfo.name.endsWith(want)) {
                Intent i = new Intent(main).setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start(i, null, -1);
                settle();
                return top();
            }
        }
        throw new IllegalStateException("no launcher activity " + want + " in the manifest");
    }

    /** Opens a link as the browser hands it to Android: the activity whose intent filter in the manifest takes it starts. */
    public Activity link(String uri) {
        device();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(view, 0);
        if (ri == null) throw new IllegalStateException("no activity in the manifest takes " + uri);
        start(view.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
        settle();
        return top();
    }

    /** What Android does before the first screen: content providers created; the phone has a back camera. */
    @SuppressWarnings("unchecked")
    void device() {
        try {
            android.content.pm.PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (pi.providers != null) for (android.content.pm.ProviderInfo p : pi.providers) {
                Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(p.name), p.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) shadowOf(app).grantPermissions(perms);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // The phone is signed in to the test account's Google account.
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account(standin.account.TestAccount.EMAIL, "com.google"));
        // Android takes a null keyguard-dismiss callback, Robolectric calls it when unlocked: the lock screen is up.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        // A fresh process: no message bar left queued by an earlier test in this JVM.
        try {
            java.lang.reflect.Field f = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The phone plays any sound it is handed (a minute long, ready at once).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // The phone has been up a while (its clock is far from 0) and has a default ringtone.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofHours(1));
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        wifi(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        try {
            android.content.pm.PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES);
            // Android connects a binding only once its service runs; the host does it in bindings(), not Robolectric with no binder.
            if (pi.services != null) for (android.content.pm.ServiceInfo s : pi.services) shadowOf(app).declareComponentUnbindable(new ComponentName(app, s.name));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone on (or off) the hotel's Wi-Fi; its address on it is standin.phone.host (loopback). */
    public void wifi(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(on ? android.net.wifi.SupplicantState.COMPLETED : android.net.wifi.SupplicantState.DISCONNECTED);
        try {
            if (on) shadowOf(info).setInetAddress(java.net.InetAddress.getByName(System.getProperty("standin.phone.host", "127.0.0.1")));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    final Map<ComponentName, IBinder> binders = new HashMap<>();

    /** Connects the app's bindings to its running service (the app binds to one service only). */
    boolean bindings() {
        boolean any = false;
        connected.removeAll(shadowOf(app).getUnboundServiceConnections());
        if (binders.size() != 1) return false;
        Map.Entry<ComponentName, IBinder> b = binders.entrySet().iterator().next();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (shadowOf(app).getUnboundServiceConnections().contains(c) || !connected.add(c)) continue;
            c.onServiceConnected(b.getKey(), b.getValue());
            any = true;
        }
        return any;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent, Activity caller, int requestCode) {
        try {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                if (ri == null && caller != null && requestCode >= 0) { unanswered = new Object[]{intent, caller, requestCode}; System.out.println("[host] awaits an answer: " + intent); return; }
                if (ri == null) { outside.add(intent); System.out.println("[host] no activity for " + intent); return; }
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                if (!cn.getPackageName().equals(app.getPackageName())) { System.out.println("[host] outside app: " + intent); return; }
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            int flags = intent.getFlags();
            if (top() != null && top().getClass() == cls && !top().isFinishing() && ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(cn, 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP)) {
                Entry e = stack.get(stack.size() - 1);
                e.controller.pause().newIntent(intent).resume();
                return;
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Entry e : new ArrayList<>(stack)) e.get().finish();
                reap();
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == cls) {
                        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                            for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
                            reap();
                        } else {
                            Entry e = stack.remove(i);
                            if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
                            stack.add(e);
                            e.controller.restart();
                        }
                        Entry e = stack.get(stack.size() - 1);
                        e.controller.newIntent(intent);
                        e.controller.resume();
                        return;
                    }
                }
            }
            if (!stack.isEmpty()) {
                Entry prev = stack.get(stack.size() - 1);
                if (!prev.get().isFinishing()) prev.controller.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            Entry e = new Entry(c, intent, caller, requestCode);
            // Android's task: the caller's; with NEW_TASK or a singleTask activity, the task of its affinity or a new one.
            android.content.pm.ActivityInfo ai = app.getPackageManager().getActivityInfo(cn, 0);
            e.task = stack.isEmpty() ? 0 : stack.get(stack.size() - 1).task;
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 || ai.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                e.task = affinities.size() + 1;
                for (Entry t : stack) if ((flags & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) == 0 && ai.taskAffinity.equals(affinities.get(t.task))) e.task = t.task;
                affinities.putIfAbsent(e.task, ai.taskAffinity);
            }
            stack.add(e);
            taskRoots();
            c.setup();
            if (stack.size() > 1) {
                Entry prev = stack.get(stack.size() - 2);
                if (!prev.get().isFinishing()) prev.controller.stop();
            }
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Android's isTaskRoot: no unfinished activity under it in its task (a root that finishes hands the root on). */
    void taskRoots() {
        Set<Integer> rooted = new HashSet<>();
        for (Entry e : stack) {
            shadowOf(e.get()).setIsTaskRoot(!rooted.contains(e.task));
            if (!e.get().isFinishing()) rooted.add(e.task);
        }
    }

    /** Removes finished activities, hands results back to their callers, resumes the new top. */
    boolean reap() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.get().isFinishing() && !e.get().isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            taskRoots();
            changed = true;
            ShadowActivity sa = shadowOf(e.get());
            if (!e.get().isDestroyed()) {
                try { e.controller.pause().stop().destroy(); } catch (RuntimeException ex) { System.out.println("[host] " + ex); }
            }
            if (e.caller != null && e.requestCode >= 0 && !e.caller.isDestroyed()) {
                shadowOf(e.caller).receiveResult(e.intent, sa.getResultCode(), sa.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry t = stack.get(stack.size() - 1);
                if (!t.get().isFinishing()) { t.controller.restart(); t.controller.resume(); }
            }
        }
        return changed;
    }

    boolean startRequested() {
        boolean any = false;
        Intent next;
        // Robolectric hands back the latest start first; Android starts them in the order the app asked.
        for (List<Object[]> batch = new ArrayList<>(); ; batch.clear()) {
            while ((next = shadowOf(app).getNextStartedActivity()) != null)
                batch.add(0, new Object[]{next, shadowOf(app).peekNextStartedActivityForResult() == null ? null : peekFor(next)});
            if (batch.isEmpty()) break;
            any = true;
            for (Object[] b : batch) {
                ShadowActivity.IntentForResult fr = (ShadowActivity.IntentForResult) b[1];
                start((Intent) b[0], fr == null ? null : top(), fr == null ? -1 : fr.requestCode);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            startService(next);
        }
        return any;
    }

    private ShadowActivity.IntentForResult peekFor(Intent i) {
        ShadowActivity.IntentForResult fr = shadowOf(app).peekNextStartedActivityForResult();
        if (fr != null && (fr.intent == i || fr.intent.filterEquals(i))) return shadowOf(app).getNextStartedActivityForResult();
        return null;
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        try {
            ComponentName cn = intent.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) return;
            ServiceController<? extends Service> sc = services.get(cn.getClassName());
            if (sc == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                sc = Robolectric.buildService(cls, intent).create();
                services.put(cn.getClassName(), sc);
                IBinder binder = sc.get().onBind(intent);
                if (binder != null) binders.put(cn, binder);
            }
            sc.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException ex) {
            System.out.println("[host] no service " + intent);
        }
    }

    /** Runs the main looper with the clock, starts what the app asked for, until quiet or maxMs passed. */
    public void settle() { settle(20000); }

    /** Everything shown since the last tap, including message bars that came and went while the app ran. */
    public final StringBuilder seen = new StringBuilder();

    /** Message bars and toasts shown since the last report, though they may be gone. */
    final List<String> passing = new ArrayList<>();
    int toasts;

    void passing() {
        for (View root : roots()) {
            View bar = root.findViewById(com.google.android.material.R.id.snackbar_text);
            String b = bar != null && bar.isShown() ? "bar: " + ((TextView) bar).getText() : null;
            if (b != null && !passing.contains(b)) passing.add(b);
        }
        if (ShadowToast.shownToastCount() > toasts) { toasts = ShadowToast.shownToastCount(); passing.add("toast: " + toast()); }
    }

    public void settle(long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        String last = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = startRequested() | bindings() | reap() | surfaces() | networks();
            String now = (top() == null ? "" : top().getClass().getName()) + texts();
            if (!now.equals(last)) seen.append(now);
            passing();
            if (moved || !now.equals(last)) { last = now; quietSince = System.currentTimeMillis(); }
            else if (System.currentTimeMillis() - quietSince > 1500) break;
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
    }

    /** The app's process ends: its services (the websocket and file servers) stop and free their ports, the stand-in TV goes off. */
    public void endProcess() {
        for (ServiceController<?> s : services.values()) {
            try { s.destroy(); } catch (RuntimeException e) { System.out.println("[host] " + e); }
        }
        standin.tv.StandinTv.off();
        try {
            if (WSCastService.webSocketServer != null) {
                WSCastService.webSocketServer.stop(1000);
                // The library leaves its listening socket open in its selector (the port stays bound); a process's end closes it.
                java.lang.reflect.Field f = org.java_websocket.server.WebSocketServer.class.getDeclaredField("selector");
                f.setAccessible(true);
                if (f.get(WSCastService.webSocketServer) != null)
                    ((java.nio.channels.Selector) f.get(WSCastService.webSocketServer)).close();
            }
            if (WSCastService.webServer != null) WSCastService.webServer.stop();
            if (MakeService.webServer != null) MakeService.webServer.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        WSCastService.webConn = null;
        WSCastService.isConnectedToTV = WSCastService.isServiceRunning
                = WSCastService.SendStopCommandToTVStick = false;
    }

    final Set<android.net.ConnectivityManager.NetworkCallback> told = new HashSet<>();

    /** Android's part: a network callback hears at once of the network the phone is on. */
    boolean networks() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.Network n = cm.getActiveNetwork();
        boolean any = false;
        if (n != null) for (android.net.ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks()))
            if (told.add(cb)) { cb.onAvailable(n); any = true; }
        return any;
    }

    final Set<android.view.SurfaceView> surfaced = new HashSet<>();

    /** The window system's part: tells each new SurfaceView on screen that its surface exists. */
    boolean surfaces() {
        boolean any = false;
        for (View root : roots()) {
            List<android.view.SurfaceView> found = new ArrayList<>();
            surfaceViews(root, found);
            for (android.view.SurfaceView sv : found) {
                if (!surfaced.add(sv)) continue;
                any = true;
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
            }
        }
        return any;
    }

    private void surfaceViews(View v, List<android.view.SurfaceView> out) {
        if (!v.isShown()) return;
        if (v instanceof android.view.SurfaceView) out.add((android.view.SurfaceView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaceViews(((ViewGroup) v).getChildAt(i), out);
    }

    /** The showing dialog of the top screen, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (c == top() || !(c instanceof Activity)) return d;
        }
        return null;
    }

    List<View> roots() {
        List<View> r = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) r.add(d.getWindow().getDecorView());
        if (top() != null) r.add(top().getWindow().getDecorView());
        return r;
    }

    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) collect(root, sb);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append(" | ").append(t.toString().trim());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    public View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id != 0 ? byText(root, key, id) : null;
            if (v == null) v = byText(root, key, 0);
            if (v != null) return v;
        }
        return null;
    }

    /** The first view in sight with the id, or with id 0 the text. */
    private View byText(View v, String text, int id) {
        if (!v.isShown()) return null;
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (covered((ViewGroup) v, i)) continue;
                View f = byText(((ViewGroup) v).getChildAt(i), text, id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A child drawn over by a later opaque sibling (a list in front of a grid, a fragment over another) is out of a person's sight. */
    private static boolean covered(ViewGroup g, int i) {
        View c = g.getChildAt(i);
        if (c.getWidth() == 0 || c.getHeight() == 0) return false;
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View s = g.getChildAt(j);
            if (s.isShown() && opaque(s) && s.getLeft() <= c.getLeft() && s.getTop() <= c.getTop()
                    && s.getRight() >= c.getRight() && s.getBottom() >= c.getBottom()) return true;
        }
        return false;
    }

    /** A view with a background, or holding a child that fills it and is opaque (a fragment's container). */
    private static boolean opaque(View s) {
        if (s.getBackground() != null) return true;
        if (s instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) s).getChildCount(); k++) {
            View x = ((ViewGroup) s).getChildAt(k);
            if (x.isShown() && x.getWidth() >= s.getWidth() && x.getHeight() >= s.getHeight() && opaque(x)) return true;
        }
        return false;
    }

    /** Taps a view by id name or by its text, as a finger would: the view or the nearest clickable parent or list. */
    public void tap(String key) { tap(key, 20000); }

    /** Taps, then lets the app run at most maxMs (while a video plays the screen never goes quiet). */
    public void tap(String key, long maxMs) {
        seen.setLength(0);
        View v = find(key);
        if (v == null) throw new IllegalStateException("nothing to tap: " + key + " on " + top() + texts());
        android.text.style.ClickableSpan[] links = v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned && !v.hasOnClickListeners()
                ? ((android.text.Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).getText().length(), android.text.style.ClickableSpan.class) : null;
        if (links != null && links.length > 0) { links[0].onClick(v); settle(maxMs); return; } // a finger on the text's link
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() && p.hasOnClickListeners()) { p.performClick(); settle(maxMs); return; }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                settle(maxMs);
                return;
            }
        }
        v.performClick();
        settle(maxMs);
    }

    /** Types into a field by id name or text, or by its place among the shown text fields (1, 2, ...) where it has no id. */
    public void type(String key, String text) {
        View v = key.matches("\\d+") ? nth(android.widget.EditText.class, Integer.parseInt(key)) : find(key);
        if (!(v instanceof TextView)) throw new IllegalStateException("nothing to type into: " + key);
        ((TextView) v).setText(text);
        settle();
    }

    /** The n-th (from 1) shown view of a kind, in the order of the screen. */
    public View nth(Class<? extends View> kind, int n) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) all(root, kind, found);
        if (n < 1 || n > found.size()) throw new IllegalStateException("no " + kind.getSimpleName() + " " + n + " of " + found.size());
        return found.get(n - 1);
    }

    private void all(View v, Class<? extends View> kind, List<View> out) {
        if (!v.isShown()) return;
        if (kind.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), kind, out);
    }

    /** Sets the n-th shown rating bar to the stars. */
    public void rate(int n, float stars) {
        ((android.widget.RatingBar) nth(android.widget.RatingBar.class, n)).setRating(stars);
        settle();
    }

    /** A finger's tap on the quantity wheel's item showing the given quantity, the wheel at rest on its current item. */
    public void wheel(int quantity) {
        View w = find("quantity_card_horizontalPicker");
        int itemWidth = (w.getWidth() - w.getPaddingLeft() - w.getPaddingRight()) / 5;
        int current = ((my.altetia.altetia.utils.spinnerwheel.AbstractWheel) w).getCurrentItem();
        float x = w.getWidth() / 2f + (quantity - 1 - current) * itemWidth, y = w.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed(); else top().onBackPressed();
        settle();
    }

    /** The camera is a device: hands the scanner screen the text its camera would have read. */
    public void scan(String text) {
        Activity a = top();
        try {
            a.getClass().getMethod("onQRCodeRead", String.class, PointF[].class).invoke(a, text, new PointF[0]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the top screen is no scanner: " + a, e);
        }
        settle();
    }

    /** A screen outside the app (e.g. Google's sign-in picker) that the app started for a result. */
    Object[] unanswered;

    /** Answers the outside screen the app waits on, as the person would there: ok picks the test account, else backs out. */
    public void answer(boolean ok) {
        if (unanswered == null) throw new IllegalStateException("no outside screen awaits an answer");
        Object[] u = unanswered;
        unanswered = null;
        Intent picked = new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, standin.account.TestAccount.EMAIL)
                .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf((Activity) u[1]).receiveResult((Intent) u[0], ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? picked : null);
        settle();
    }

    /** Firebase Cloud Messaging's part: hands a data message to the app's messaging service from the manifest. */
    @SuppressWarnings("unchecked")
    public void push(Map<String, String> data) {
        android.os.Bundle b = new android.os.Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) b.putString(e.getKey(), e.getValue());
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (ResolveInfo ri : app.getPackageManager().queryIntentServices(i, 0)) {
            try {
                Class<? extends com.google.firebase.messaging.FirebaseMessagingService> cls =
                        (Class<? extends com.google.firebase.messaging.FirebaseMessagingService>) Class.forName(ri.serviceInfo.name);
                Robolectric.buildService(cls).create().get().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    public String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    public File screenshot(String name) {
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9_-]", "_")));
        View root = top().getWindow().getDecorView();
        if (root.getWidth() == 0) return null;
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            c.save();
            c.translate((root.getWidth() - dv.getWidth()) / 2f, Math.max(0, root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void report(String step) {
        System.out.println("== " + step);
        System.out.println("   top: " + (top() == null ? "(none)" : top().getClass().getSimpleName()));
        System.out.println("   texts:" + texts().replace("\n", "\\n"));
        for (String p : passing) System.out.println("   " + p);
        passing.clear();
        File f = screenshot(step);
        if (f != null) System.out.println("   screenshot: " + f);
    }
}
