/*
 * Builds its whole layout in code and serves as the player's view. User actions go out through
 * IMediaPlayerViewListener. The controlling side pushes state in through the IMediaPlayerView
 * calls, and the view reads positions and track lists directly from the IMediaPlayer it is given.
 * A ticker runs every 500 ms to refresh the seek bar and time text and, in ad mode, to feed the
 * position to CoreActivity's ad methods. setPlayer and onActivityResume start the ticker;
 * onActivityPause and release stop it, and release also drops the player, listener and activity
 * references.
 */
package my.altetia.altetia.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minoza.player.interfaces.IMediaPlayer;

import java.util.Locale;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.interfaces.IMediaPlayerView;
import my.altetia.altetia.activity.interfaces.IMediaPlayerViewListener;
import my.altetia.altetia.core.CoreActivity;

/**
 * The player's screen: the video surface, subtitles, a loading spinner, debug text and a control bar
 * (play/pause, seek bar with times, speed, audio/quality/subtitle pickers, volume, min/max, close).
 * A tap shows or hides the controls. In ad mode the controls stay hidden and the hosting activity's ad
 * views are driven from the playback position.
 */
public class MediaPlayerView extends FrameLayout implements IMediaPlayerView {
    /**
     * TICK_MS is the ticker's refresh period; AUTO_HIDE_MS is how long the controls stay up after
     * a tap, a seek or the start of playback.
     */
    private static final long TICK_MS = 500, AUTO_HIDE_MS = 4000;

    private final FrameLayout surfacePlaceholder;
    private final TextView subtitleText, debugText, timeText, speedText;
    private final ProgressBar loading;
    private final LinearLayout controls;
    private final SeekBar seekBar, volumeBar;
    private final ImageButton playPause, minMax;
    private final Button audioButton, videoButton, subtitleButton, slowerButton, fasterButton;
    /**
     * Null until setPlayer and again after release; every use checks for null first.
     */
    private IMediaPlayer player;
    private IMediaPlayerViewListener listener;
    private CoreActivity coreAct;
    /**
     * ads hides the controls and selectors and turns on ad progress reporting. playing decides
     * what the play/pause button asks for and whether auto-hide may fire. seeking stops the ticker
     * from moving the seek bar under the user's finger.
     */
    private boolean ads, playing, seeking;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so it keeps running until removeCallbacks(ticker). The starters
            // remove it before posting, so only one copy is ever queued.
            postDelayed(this, TICK_MS);
        }
    };
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            // While paused, the controls stay up.
            if (playing) {
                controls.setVisibility(GONE);
            }
        }
    };

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfacePlaceholder = new FrameLayout(context);
        addView(surfacePlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        subtitleText = text(16);
        subtitleText.setShadowLayer(3, 1, 1, Color.BLACK);
        subtitleText.setGravity(Gravity.CENTER);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        subtitleParams.bottomMargin = dp(72);
        // Subtitles sit 72 dp above the bottom so the control bar does not cover them.
        addView(subtitleText, subtitleParams);

        debugText = text(10);
        debugText.setBackgroundColor(0x80000000);
        debugText.setVisibility(GONE);
        addView(debugText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(0x99000000);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar = new SeekBar(context);
        controls.addView(seekBar);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        controls.addView(bar);

        playPause = icon(bar, android.R.drawable.ic_media_play);
        timeText = text(12);
        // Weight 1 lets the time text take the leftover width, pushing the remaining buttons to
        // the right end of the bar.
        bar.addView(timeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        slowerButton = button(bar, "-");
        speedText = text(12);
        bar.addView(speedText);
        fasterButton = button(bar, "+");
        audioButton = button(bar, context.getString(R.string.mp_audio));
        videoButton = button(bar, context.getString(R.string.mp_quality));
        subtitleButton = button(bar, context.getString(R.string.mp_subtitles));
        volumeBar = new SeekBar(context);
        // The volume bar stays hidden until setUiVolumeControlVisibility(true).
        volumeBar.setVisibility(GONE);
        bar.addView(volumeBar, new LinearLayout.LayoutParams(dp(96), ViewGroup.LayoutParams.WRAP_CONTENT));
        minMax = icon(bar, R.drawable.axlibrary_video_player_maximize);
        ImageButton close = icon(bar, android.R.drawable.ic_menu_close_clear_cancel);

        // A tap toggles the controls, except in ad mode, and then restarts the auto-hide
        // countdown.
        setOnClickListener(v -> {
            if (!ads) {
                controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
                scheduleAutoHide();
            }
        });
        playPause.setOnClickListener(v -> {
            if (listener == null) return;
            // The view does not change its own state here; the icon changes only when the player
            // side calls onStartPlaying or onPausedPlaying.
            if (playing) listener.onPausePlayerPlayback(false);
            else listener.onStartPlayerPlayback(false);
        });
        slowerButton.setOnClickListener(v -> { if (listener != null) listener.onPlayerSpeedDecreased(); });
        fasterButton.setOnClickListener(v -> { if (listener != null) listener.onPlayerSpeedIncreased(); });
        minMax.setOnClickListener(v -> { if (listener != null) listener.onMinMax(); });
        close.setOnClickListener(v -> { if (listener != null) listener.onClosePressed(); });
        // Each picker reads the current track list from the player when tapped; with no player the
        // list is null and no menu opens.
        audioButton.setOnClickListener(v -> pickTrack(audioButton, player == null ? null : player.getAudioTracks(), null, 0));
        // Video gets an Auto entry and subtitles an Off entry at index -1; audio has no such
        // entry.
        videoButton.setOnClickListener(v -> pickTrack(videoButton, player == null ? null : player.getVideoTracks(), context.getString(R.string.mp_auto), 1));
        subtitleButton.setOnClickListener(v -> pickTrack(subtitleButton, player == null ? null : player.getSubtitleTracks(), context.getString(R.string.mp_off), 2));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // During a drag only the time text follows the thumb. The player is asked to seek
                // once, on release, in the same milliseconds that updateProgress uses for the bar.
                if (fromUser) timeText.setText(time(progress) + " / " + time(s.getMax()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                seeking = true;
                // Auto-hide is cancelled for the drag and scheduled again after it.
                removeCallbacks(autoHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                seeking = false;
                if (listener != null) listener.onSeekTo(s.getProgress());
                scheduleAutoHide();
            }
        });
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags are reported, so setProgress from updateVolumeAccordingToPlayer
                // is not echoed back to the listener.
                if (fromUser && listener != null) listener.onVolumeUpdated(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }

    /** Lists the tracks (with an optional first entry for index -1) and reports the one picked; kind 0 audio, 1 video, 2 subtitles. */
    private void pickTrack(View anchor, String[] tracks, String noneLabel, final int kind) {
        if (tracks == null || listener == null) return;
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        // Item id -1 marks the extra entry, so the listener receives -1 for Auto or Off and the
        // list index otherwise.
        if (noneLabel != null) menu.getMenu().add(Menu.NONE, -1, Menu.NONE, noneLabel);
        for (int i = 0; i < tracks.length; i++) menu.getMenu().add(Menu.NONE, i, Menu.NONE, label(tracks[i], kind));
        menu.setOnMenuItemClickListener(item -> {
            // The listener may have been released while the menu was open.
            if (listener == null) return false;
            if (kind == 0) listener.onViewAudioTrackIndexChanged(item.getItemId());
            else if (kind == 1) listener.onViewVideoTrackIndexChanged(item.getItemId());
            else listener.onViewSubtitleTrackIndexChanged(item.getItemId());
            return true;
        });
        menu.show();
    }

    private static String label(String track, int kind) {
        // A null entry reads "-". Audio and subtitle entries are taken as language codes, so "de"
        // is shown as that language's name in the device locale.
        if (track == null) return "-";
        // Video tracks are listed by bitrate in kbit/s.
        return kind == 1 ? track + " kbps" : new Locale(track).getDisplayLanguage();
    }

    private void updateProgress() {
        if (player == null) return;
        // Negative duration or position values from the player are clamped to 0.
        long duration = Math.max(0, player.getDuration()), position = Math.max(0, player.getPosition());
        if (!seeking) {
            // Milliseconds are cast to int for the seek bar, which covers about 24.8 days.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) position);
            timeText.setText(time(position) + " / " + time(duration));
        }
        if (ads && coreAct != null && duration > 0) {
            // The percentage uses integer math: 30000 ms into a 120000 ms ad gives 25. A duration
            // of 0 skips all ad updates, which also avoids division by zero.
            coreAct.updateAdsProgressByPlayer(duration, position, (int) (position * 100 / duration));
            coreAct.updateAdsSkipByPlayer(duration, position);
            coreAct.updateWebActUIByPlayer(duration, position);
            coreAct.updateAdsElapsedTime(position);
        }
    }

    private void scheduleAutoHide() {
        // Removing first restarts the 4-second countdown instead of queuing several.
        removeCallbacks(autoHide);
        postDelayed(autoHide, AUTO_HIDE_MS);
    }

    private void selectorState(Button button, String[] tracks, int selected, int kind) {
        boolean any = tracks != null && tracks.length > 0;
        // A selector shows only when there is at least one track and no ad is playing.
        button.setVisibility(any && !ads ? VISIBLE : GONE);
        // An in-range selection puts that track's label on the button. -1 or any other
        // out-of-range value shows Auto for video, Off for subtitles and the plain Audio title for
        // audio.
        if (any && selected >= 0 && selected < tracks.length) button.setText(label(tracks[selected], kind));
        else if (any) button.setText(getContext().getString(kind == 1 ? R.string.mp_auto : kind == 2 ? R.string.mp_off : R.string.mp_audio));
    }

    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setPadding(dp(6), dp(2), dp(6), dp(2));
        return view;
    }

    private Button button(LinearLayout parent, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setMinWidth(dp(40));
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private ImageButton icon(LinearLayout parent, int drawable) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        parent.addView(button, new LinearLayout.LayoutParams(dp(44), dp(44)));
        return button;
    }

    private int dp(int value) {
        // Rounded to whole pixels: 72 dp at density 2.75 is 198 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        // Seconds are truncated. For example, 65400 ms gives 01:05, and from an hour up the hours
        // are added, so 3725000 ms gives 1:02:05.
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void hideMyControls() {
        controls.setVisibility(GONE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    /** The spinner shows for preparing and for buffering; while preparing the controls are hidden too. */
    @Override
    public void showLoading(boolean showLoading) {
        loading.setVisibility(VISIBLE);
        if (showLoading) controls.setVisibility(GONE);
    }

    @Override
    public void onStoppedPlaying() {
        playing = false;
        playPause.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void onStartPlaying() {
        playing = true;
        playPause.setImageResource(android.R.drawable.ic_media_pause);
        // Starting playback arms auto-hide, so the controls go away after 4 seconds.
        scheduleAutoHide();
    }

    @Override
    public void onPausedPlaying() {
        playing = false;
        playPause.setImageResource(android.R.drawable.ic_media_play);
        // Pausing brings the controls back outside ad mode, and because playing is now false, a
        // pending auto-hide will not hide them.
        if (!ads) controls.setVisibility(VISIBLE);
    }

    @Override
    public void setPlayer(IMediaPlayer player) {
        this.player = player;
        removeCallbacks(ticker);
        // The old ticker is removed before posting, so a second setPlayer does not double the
        // refresh rate.
        post(ticker);
    }

    @Override
    public void onActivityPause() {
        // Refreshes stop while the activity is paused; the player reference stays set.
        removeCallbacks(ticker);
    }

    @Override
    public void onActivityResume() {
        removeCallbacks(ticker);
        post(ticker);
    }

    @Override
    public void setDebugInfo(String announcement, String info) {
        debugText.setText(announcement + ": " + info);
    }

    @Override
    public void showSubtitleText(String text) {
        subtitleText.setText(text);
    }

    @Override
    public void updateAudioSelectorsStates() {
        if (player != null) selectorState(audioButton, player.getAudioTracks(), player.getSelectedAudioTrack(), 0);
    }

    @Override
    public void updateVideoSelectorsStates() {
        if (player != null) selectorState(videoButton, player.getVideoTracks(), player.getSelectedVideoTrack(), 1);
    }

    @Override
    public void updateSubtitleSelectorsStates() {
        if (player != null) selectorState(subtitleButton, player.getSubtitleTracks(), player.getSelectedSubtitleTrack(), 2);
    }

    @Override
    public void updateVolumeAccordingToPlayer() {
        if (player == null) return;
        volumeBar.setMax(player.getMaxVolumeLevel());
        volumeBar.setProgress(player.getVolumeLevel());
    }

    @Override
    public void updateTracksListAccordingToPlayer() {
        updateAudioSelectorsStates();
        updateVideoSelectorsStates();
        updateSubtitleSelectorsStates();
        updateSpeedSelectorsStates();
        // Refreshes every selector and the volume bar; setAds calls this so switching ad mode
        // shows or hides them all at once.
        updateVolumeAccordingToPlayer();
    }

    @Override
    public void setDebugInfoVisibility(boolean debugInformationOn) {
        debugText.setVisibility(debugInformationOn ? VISIBLE : GONE);
    }

    @Override
    public void updateSpeedSelectorsStates() {
        if (player == null) return;
        // The speed buttons need a player config that supports speed change, and no ad playing.
        boolean supported = player.getPlayerConfig() != null && player.getPlayerConfig().isSpeedChangeSupported() && !ads;
        int visibility = supported ? VISIBLE : GONE;
        slowerButton.setVisibility(visibility);
        fasterButton.setVisibility(visibility);
        speedText.setVisibility(visibility);
        speedText.setText(String.format(Locale.US, "%sx", player.getPlayerSpeed()));
    }

    @Override
    public void setViewListener(IMediaPlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUiVolumeControlVisibility(boolean enabled) {
        volumeBar.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public ViewGroup getSurfacePlaceholder() {
        return surfacePlaceholder;
    }

    @Override
    public void release() {
        // Cancels the ticker and auto-hide, then drops all references; setPlayer starts the ticker
        // again.
        removeCallbacks(ticker);
        removeCallbacks(autoHide);
        player = null;
        listener = null;
        coreAct = null;
    }

    /** Ads can't be sought or switched: the controls stay hidden while one plays. */
    @Override
    public void setAds(boolean ads) {
        this.ads = ads;
        // Leaving ad mode does not bring the controls back; they reappear on the next tap or
        // pause.
        if (ads) controls.setVisibility(GONE);
        updateTracksListAccordingToPlayer();
    }

    @Override
    public boolean getAds() {
        return ads;
    }

    @Override
    public void setCoreAct(CoreActivity coreAct) {
        this.coreAct = coreAct;
    }

    /** toMax is true while the player is maximised: the button then offers to minimise. */
    @Override
    public void setMaxIcon(boolean toMax) {
        minMax.setImageResource(toMax ? R.drawable.axlibrary_video_player_minimize : R.drawable.axlibrary_video_player_maximize);
    }
}
