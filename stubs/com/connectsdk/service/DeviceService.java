// Stand-in for Connect SDK's com.connectsdk.service.DeviceService. Here it is the stand-in TV's media
// service: it fetches what it is asked to play from its URL (listed in standin.tv.StandinTv.played) and keeps play state, position and volume.
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE }

    public static final List<String> CAPABILITIES = Arrays.asList("MediaPlayer.Play.Video", "MediaPlayer.Play.Audio",
            "MediaPlayer.Display.Image", "MediaControl.Play", "MediaControl.Pause", "MediaControl.Stop",
            "MediaControl.Rewind", "MediaControl.FastForward", "MediaControl.Seek", "MediaControl.Duration",
            "MediaControl.Position", "MediaControl.PlayState", PlayState_Subscribe,
            "VolumeControl.Get", "VolumeControl.Set");

    private final String name;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<PlayStateListener> subscribers = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::settle;
    private LaunchSession session;
    private MediaInfo media;
    private boolean timed;
    private long duration, basePos, baseTime;
    private float rate = 1f, volume = 0.5f;
    private PlayStateStatus state = PlayStateStatus.Idle;

    public DeviceService(String name) { this.name = name; }

    public String getServiceName() { return name; }

    @Override public MediaPlayer getMediaPlayer() { return this; }

    @Override public MediaControl getMediaControl() { return this; }

    @Override public VolumeControl getVolumeControl() { return this; }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) { launch(mediaInfo, true, listener); }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) { launch(mediaInfo, false, listener); }

    private void launch(final MediaInfo info, final boolean av, final LaunchListener listener) {
        change(PlayStateStatus.Buffering);
        new Thread(() -> {
            try {
                // Unlike Connect SDK, which hands the URL to the TV, the stub downloads the whole
                // file itself, records it in StandinTv.played and only then reports success; a
                // failed or 400-or-above fetch reports error 500.
                URLConnection c = new URL(info.getUrl()).openConnection(); // http from the phone or a server, ftp from a cloud
                c.setConnectTimeout(5000);
                c.setReadTimeout(15000);
                if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400)
                    throw new java.io.IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " for " + info.getUrl());
                byte[] head = new byte[44], buf = new byte[8192];
                long size = 0;
                try (InputStream in = c.getInputStream()) {
                    for (int n; (n = in.read(buf)) > 0; size += n)
                        if (size < head.length) System.arraycopy(buf, 0, head, (int) size, (int) Math.min(n, head.length - size));
                }
                final long ms = av ? playTime(head, size) : 0;
                String file = info.getUrl().split("\\?")[0], mime = String.valueOf(info.getMimeType());
                standin.tv.StandinTv.played.add((!av ? "show " : mime.startsWith("audio") ? "music " : "video ") + file.substring(file.lastIndexOf('/') + 1) + " " + size);
                Util.runOnUI(() -> {
                    synchronized (this) {
                        session = new LaunchSession();
                        media = info;
                        timed = av;
                        duration = ms;
                        basePos = 0;
                        rate = 1f;
                    }
                    change(PlayStateStatus.Playing);
                    listener.onSuccess(new MediaLaunchObject(session, this));
                });
            } catch (Exception e) {
                Util.runOnUI(() -> {
                    change(PlayStateStatus.Idle);
                    listener.onError(new ServiceCommandError(500, "The TV could not load " + info.getUrl() + ": " + e));
                });
            }
        }, "standin-tv-fetch").start();
    }

    /** Play time of the fetched bytes: from a WAV header when there is one, else at 128 kbit/s. */
    private static long playTime(byte[] h, long size) {
        if (size > 44 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'A') {
            long byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (long) (h[31] & 0xff) << 24;
            if (byteRate > 0) return (size - 44) * 1000 / byteRate;
        }
        // At 16 bytes per millisecond, a 1,600,000-byte file plays for 100,000 ms (1:40), whereas
        // Connect SDK takes the duration from the TV.
        return size / 16;
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession == null || launchSession != session) {
            reply(listener, null, "No such launch session");
            return;
        }
        synchronized (this) { session = null; media = null; basePos = 0; }
        change(PlayStateStatus.Idle);
        reply(listener, launchSession, null);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        if (media == null) { reply(listener, null, "Nothing loaded"); return; }
        settle();
        synchronized (this) { if (state == PlayStateStatus.Finished) basePos = 0; rate = 1f; }
        change(PlayStateStatus.Playing);
        reply(listener, null, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        if (media == null) { reply(listener, null, "Nothing loaded"); return; }
        settle();
        change(PlayStateStatus.Paused);
        reply(listener, null, null);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        synchronized (this) { basePos = 0; }
        change(PlayStateStatus.Idle);
        reply(listener, null, null);
    }

    @Override public void rewind(ResponseListener<Object> listener) { setRate(-2f, listener); }

    @Override public void fastForward(ResponseListener<Object> listener) { setRate(2f, listener); }

    private void setRate(float r, ResponseListener<Object> listener) {
        if (media == null || !timed) { reply(listener, null, "Nothing to wind"); return; }
        settle();
        synchronized (this) { rate = r; }
        change(PlayStateStatus.Playing);
        reply(listener, null, null);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        if (media == null || !timed) { reply(listener, null, "Nothing to seek"); return; }
        settle();
        synchronized (this) {
            basePos = Math.max(0, Math.min(position, duration));
            baseTime = SystemClock.elapsedRealtime();
            if (state == PlayStateStatus.Finished && basePos < duration) state = PlayStateStatus.Paused;
        }
        change(state);
        reply(listener, null, null);
    }

    @Override public void getDuration(DurationListener listener) { reply(listener, duration, null); }

    @Override
    public void getPosition(PositionListener listener) {
        settle();
        reply(listener, basePos, null);
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        settle();
        reply(listener, state, null);
    }

    @Override
    public void subscribePlayState(PlayStateListener listener) {
        subscribers.add(listener);
        getPlayState(listener);
    }

    @Override
    public void setVolume(float v, ResponseListener<Object> listener) {
        if (v < 0f || v > 1f) { reply(listener, null, "Volume out of range: " + v); return; }
        synchronized (this) { volume = v; }
        reply(listener, null, null);
    }

    @Override public void getVolume(VolumeListener listener) { reply(listener, volume, null); }

    /** Brings the position up to now; reaching the end finishes the media, rewinding to 0 plays on. */
    private void settle() {
        boolean finished = false, rewound = false;
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            if (state == PlayStateStatus.Playing && timed) {
                // The position comes from the clock here, not from the TV: 10 s of play at rate 2
                // moves it forward 20 s, and at rate -2 back 20 s.
                long p = basePos + (long) ((now - baseTime) * rate);
                if (p >= duration) { p = duration; finished = true; }
                else if (p <= 0 && rate < 0) { p = 0; rate = 1f; rewound = true; }
                basePos = p;
            }
            baseTime = now;
        }
        if (finished) change(PlayStateStatus.Finished);
        else if (rewound) change(PlayStateStatus.Playing);
    }

    private void change(PlayStateStatus s) {
        boolean changed;
        synchronized (this) {
            changed = state != s;
            state = s;
            baseTime = SystemClock.elapsedRealtime();
        }
        main.removeCallbacks(tick);
        if (s == PlayStateStatus.Playing && timed) {
            // A tick is posted for the moment the media would end or a rewind would reach 0; for
            // example, 50000 ms left at rate 2 gives a delay of 25000 ms.
            long left = rate > 0 ? (long) ((duration - basePos) / rate) : (long) (basePos / -rate);
            main.postDelayed(tick, Math.max(1, left));
        }
        if (changed) for (PlayStateListener l : subscribers) reply(l, s, null);
    }

    private static <T> void reply(final ResponseListener<T> listener, final T value, final String error) {
        if (listener == null) return;
        Util.runOnUI(() -> {
            if (error == null) listener.onSuccess(value);
            else listener.onError(new ServiceCommandError(400, error));
        });
    }
}
