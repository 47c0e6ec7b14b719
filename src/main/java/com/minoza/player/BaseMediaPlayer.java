package com.minoza.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.minoza.axdroid.library.logger.AxLog;
import com.minoza.axdroid.library.managers.AxHelper;
import com.minoza.player.enums.PlaybackStatus;
import com.minoza.player.enums.PlayerErrorCode;
import com.minoza.player.interfaces.IMediaPlayer;
import com.minoza.player.interfaces.IPlayerErrorListener;
import com.minoza.player.interfaces.IPlayerInfoListener;
import com.minoza.player.interfaces.IPlayerStatusListener;
import com.minoza.player.model.InitParams;
import com.minoza.player.model.PlayerModel;
import com.minoza.player.model.PlayerRestrictions;

import java.util.List;

/**
 * Base class of player which contains players common behaviour.
 * This class contains interactions with android lifecycle.
 * This class should also have all interactions with native player.
 */
public abstract class BaseMediaPlayer<T extends BaseEventHandler, K extends BaseConfiguration> implements SurfaceHolder.Callback, View.OnLayoutChangeListener, IMediaPlayer, IPlayerErrorListener, IPlayerInfoListener, IPlayerStatusListener {
    private static final String logTag = BaseMediaPlayer.class.getSimpleName();
    protected K mConfig;
    /**
     * View group which hosts the surface view
     */
    private ViewGroup mSurfacePlaceholder;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the player must be
     * constructed on a thread with a Looper, normally the main thread.
     */
    private final Handler mHandler;
    /**
     * Runnable class responsible for player initialization after player switch
     */
    private final Runnable mPrepareRunnable;
    /**
     * Main player context
     */
    protected Context mContext;
    /**
     * Flag, which identifies if screen was locked at some moment
     */
    private boolean mWasLocked;
    /**
     * Event handler for player events.
     * Should be defined in each separate implementation of BaseMediaPlayer
     */
    protected T mEventHandler;
    /**
     * Model for storing player's information and parameters
     */
    protected PlayerModel mModel;
    /**
     * Surface view which is used as class for displaying video content
     */
    private SurfaceView mSurfaceView;
    /**
     * Surface view which is used inside placeholder. In any case after creation of this surface
     * you should create actual surface View first. Check surfaceCreated(...) method for more info.
     */
    private SurfaceView mPlaceholderSurfaceView;
    /**
     * Param which contains initial player data. Need to remember current playback state.
     */
    protected InitParams mInitParams;
    /**
     * Flag which configures will player start playing itself or not.
     */
    private boolean mStartOnPrepared;
    /**
     * Determines at which moment player will set surface view:
     * when PREPARED state is reached if true, and when player is created if false.
     */
    protected boolean mSetSurfaceOnlyWhenPrepared;
    /**
     * Should call mPrepareRunnable when new surface will be created.
     */
    private boolean mInitializeOnSurfaceSet;
    private KeyguardManager mKeyguardManager;
    /**
     * Listener implementation that will handle player errors
     */
    private IPlayerErrorListener mErrorListener;
    /**
     * Listener implementation that will handle player information-related messages
     */
    private IPlayerInfoListener mInfoListener;
    /**
     * Listener implementation that will handle player status events
     */
    private IPlayerStatusListener mStatusListener;
    private boolean logToFile = false;
    /**
     * Inner flag which remembers if player already got some critical error.
     * After facing this kind of error, player should be released.
     */
    private boolean mWasCriticalError;
    /**
     * Android AudioManager instance (sound streams / volume manager)
     */
    private AudioManager am = null;
    /**
     * Android PowerManager instance (power manager for screen locking)
     */
    private PowerManager pm = null;

    /**
     * Constructor required by any class inherited from BasePlayer.
     * Any class inherited from this should initialize also player configuration file
     * and store it in mConfig param.
     * @param context Player context
     */
    public BaseMediaPlayer(Context context) {
        mContext = context;
        mInitParams = new InitParams();
        mModel = new PlayerModel();
        mHandler = new Handler();
        mPrepareRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "handleScreenLocking in mPrepareRunnable run ");
                tryToStartPlayerPreparing();
            }
        };
    }

    /**Method for player creating.
     * Need to call if updating player state.*/
    protected abstract void playerCreate();

    /**Method for player preparing*/
    protected abstract void playerPrepare();

    /**Called by the concrete player right after it is created: sets the surface unless that waits for PREPARED, then prepares*/
    protected void onPlayerCreated() {
        if (!mSetSurfaceOnlyWhenPrepared) {
            playerSetSurface(mSurfaceView);
        }
        playerPrepare();
    }

    /**Method for player start. Call it when resuming playback */
    protected abstract void playerStart();

    /**Method for stopping player */
    protected abstract void playerStop();

    /**Method for releasing player. Also need to clean state after realizing videoPlayer*/
    protected abstract void playerRelease();

    /**Method for moving playback to the given position*/
    protected abstract void playerSeekTo(long position);

    /**Playback pause*/
    protected abstract void playerPause();

    /**Method for setting player surface view. So playback will be displayed on view surface*/
    protected abstract void playerSetSurface(SurfaceView view);

    /**Method for changing speed of playback.*/
    protected void playerSetSpeed(float speed) {
        Log.d(logTag, "Player doesn't support speed change");
    }

    /**
     * Checks whether the concrete player instance exists.
     */
    protected abstract boolean playerExists();

    /**Method for generating lists of tracks.
     * All this logic of selecting tracks should be isolated only in this method.*/
    protected abstract void playerGenerateTrackLists();

    /**Method generating format checking details.
     * Required by concrete implementation players.*/
    protected abstract boolean playerCheckFormatSupported(String contentUrl);

    /**Method for selection audio track.*/
    protected abstract void playerSelectAudioTrack(int index);

    /**Method for selection subtitle track.*/
    protected abstract void playerSelectSubtitleTrack(int index);

    /**Method for selecting video track */
    protected abstract void playerSelectVideoTrack(int index);

    /**Gets playback duration*/
    protected abstract long playerGetDuration();

    /**Gets current playback position*/
    protected abstract long playerGetPosition();

    /**Gets video height*/
    protected abstract float playerGetHeight();

    /**Gets video width*/
    protected abstract float playerGetWidth();

    /**
     * Method called by retrying player preparing.
     *
     * If the surface is ready and the context still exists, it starts creating the concrete player;
     * otherwise preparing is postponed until a surface appears.
     */
    private void tryToStartPlayerPreparing() {
        Log.d(logTag, "tryToStartPlayerPreparing mInitializeOnSurfaceSet = " + mInitializeOnSurfaceSet);

        // A direct call cancels any delayed call still queued by startPrepareRunnable(), so the
        // concrete player is not created twice.
        removePrepareRunnable();
        if (mInitializeOnSurfaceSet) {
            // we will initialize player when surface view will appear
            return;
        }
        Log.d(logTag, "tryToStartPlayerPreparing mModel.surfaceReady = " + mModel.surfaceReady);
        // Without a surface the call is deferred: the flag makes setSurfaceView() call this
        // method again once a surface arrives.
        if (!mModel.surfaceReady) {
            mInitializeOnSurfaceSet = true;
            return;
        }
        Log.d(logTag, "tryToStartPlayerPreparing mContext exists: " + (mContext != null));
        if (mContext == null) {
            return;
        }
        // Resetting to UNKNOWN first lets the new player's PREPARED count as a status change.
        // Otherwise the duplicate check in onPlayerStatusChanged() would swallow it and
        // onPlayerPrepared() would not run.
        onPlayerStatusChanged(PlaybackStatus.UNKNOWN);
        Log.d(logTag, "calling actual player create");
        playerCreate();
    }

    /**Method called on activity state restoring
     * Need to refresh all active player event listeners, so application will display playback inside activity.*/
    @Override
    public void restorePlayer() {
        Log.d(logTag, "restorePlayer ");
        if (mEventHandler != null) {
            // suspendPlayer() detaches these listeners, so player events reach this class again
            // only after restore.
            mEventHandler.setPlayerErrorListener(this);
            mEventHandler.setPlayerInfoListener(this);
            mEventHandler.setPlayerStatusListener(this);
        }
        // Both restore and suspend re-check the screen state. Only the lock or unlock transitions
        // act on it.
        handleScreenLocking();
    }

    /**Method called on activity state stopping.*/
    @Override
    public void suspendPlayer() {
        Log.d(logTag, "suspendPlayer ");
        if (mEventHandler != null) {
            mEventHandler.setPlayerErrorListener(null);
            mEventHandler.setPlayerInfoListener(null);
            mEventHandler.setPlayerStatusListener(null);
        }
        handleScreenLocking();
    }

    /**
     * Checks current screen state:
     * if screen now is on and it was locked before, then it
     * was unlocked during this playback.
     * If screen is off or keyguard is active, it is treated as locked.
     */
    private void handleScreenLocking() {
        Log.d(logTag, "handleScreenLocking() called");
        boolean isLocked = getKeyguardManager().inKeyguardRestrictedInputMode();
        // isInteractive() exists from API 20. Older devices use isScreenOn().
        boolean isScreenOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? getPowerManager().isScreenOn() : getPowerManager().isInteractive();
        Log.d(logTag, "handleScreenLocking() called with: isScreenOn = " + isScreenOn + " and mWasLocked = " + mWasLocked + " isLocked = " + isLocked);
        // An unlock takes priority. Screen on with mWasLocked set counts as unlocked even if the
        // keyguard still reports locked.
        if (isScreenOn && mWasLocked) {
            onScreenUnlocked();
        } else if (!isScreenOn || isLocked) {
            // if keyguard is locked - we will consider it as screen is locked
            onScreenLocked();
        }
    }

    /**
     * Method which storing all neccessary actions which should be done on application
     * view hid by lock screen action
     */
    private void onScreenLocked() {
        Log.d(logTag, "Screen has been locked");
        // This flag makes the next restorePlayer()/suspendPlayer() with the screen on schedule a
        // re-prepare.
        mWasLocked = true;
        removePrepareRunnable();
        releasePlayerAndSaveState();
    }

    /**
     * Method which storing all neccessary actions which should be done if
     * app tries to resume/recreate view after lock screen action.
     */
    private void onScreenUnlocked() {
        Log.d(logTag, "Screen has been unlocked");
        mWasLocked = false;
        startPrepareRunnable();
    }

    /**
     * Schedules delayed player preparing.
     */
    private void startPrepareRunnable() {
        Log.d(logTag, "startPrepareRunnable");
        onPlayerStatusChanged(PlaybackStatus.UNKNOWN);
        mHandler.removeCallbacks(mPrepareRunnable);
        // Removing before posting leaves at most one prepare pending. It runs 500 ms later on
        // mHandler's thread.
        mHandler.postDelayed(mPrepareRunnable, 500);
    }

    /**
     * Cancels scheduled player preparing.
     */
    private void removePrepareRunnable() {
        Log.d(logTag, "removePrepareRunnable");
        mHandler.removeCallbacks(mPrepareRunnable);
    }

    /** Lazily retrieves the keyguard manager.
     * @see #getPowerManager()
     * @see #getAudioManager()*/
    private KeyguardManager getKeyguardManager() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        }
        return mKeyguardManager;
    }

    private void onPlayerPrepared() {
        Log.d(logTag, "onPlayerPrepared: mWasCriticalError = [" + mWasCriticalError + "]");
        // After a reported critical error the PREPARED event is ignored and playerPrepared stays
        // false, so play() does nothing. Only release() clears mWasCriticalError.
        if (mWasCriticalError) {
            // we should not go forward when player already has a critical error
            return;
        }
        Log.d(logTag, "onPlayerPrepared: mSetSurfaceOnlyWhenPrepared = [" + mSetSurfaceOnlyWhenPrepared + "]");
        // playerPrepared must be true before the final play() call, which checks it.
        mModel.playerPrepared = true;
        if (mSetSurfaceOnlyWhenPrepared) {
            playerSetSurface(mSurfaceView);
        }
        if (playerExists()) {
            playerGenerateTrackLists();
        }

        // Init params choose the track indexes only once. Nothing here resets the flag, so a
        // re-prepare, for example after a screen lock, reapplies the indexes now held in the
        // model.
        if (!mModel.tracksInitParamsApplied) {
            convertInitTracksToModel();
        }
        // The track lists are ready at this point, so listeners can read them.
        onTracksInfoAvailable();

        calculateScreenSize();

        // Selections are reapplied from the model because the concrete player was just created and
        // holds none of them.
        setSelectedAudioTrack(mModel.selectedAudioIndex);
        setSelectedSubtitleTrack(mModel.selectedSubtitleIndex);
        setSelectedVideoTrack(mModel.selectedVideoIndex);
        setPlayerRestrictions(mConfig.getPlayerRestrictions());
        updatePlayerSpeed();
        Log.d(logTag, "onPlayerPrepared: mModel.savedPosition = " + mModel.savedPosition);
        Log.d(logTag, "onPlayerPrepared: mInitParams.autoStart = " + mInitParams.autoStart);
        Log.d(logTag, "onPlayerPrepared: mStartOnPrepared = " + mStartOnPrepared);
        // savedPosition is either the clamped start position or the position saved on the last
        // release.
        playerSeekTo(mModel.savedPosition);

        // The auto-start intent is used once; later PREPARED events do not start playback by
        // themselves.
        if (mStartOnPrepared) {
            mStartOnPrepared = false;
            play();
        }
    }

    /**Applies the speed stored in the model to the player */
    private void updatePlayerSpeed() {
        Log.d(logTag, "updatePlayerSpeed() called");
        if (playerExists()) {
            playerSetSpeed(mModel.playerSpeed);
        }
    }

    /**
     * Converting initial params to model using this method.
     * Sets required audio, video and subtitle tracks.
     */
    private void convertInitTracksToModel() {
        Log.d(logTag, "convertInitTracksToModel() called");
        //set init audioTrack to Track ID
        String[] tracks = getAudioTracks();
        if (tracks != null) {
            for (int i = 0 ; i< tracks.length ; i++) {
                // First match wins and empty entries are skipped. With no match the model index
                // keeps its current value.
                if (!TextUtils.isEmpty(tracks[i]) && tracks[i].equals(mInitParams.audioStream)) {
                    mModel.selectedAudioIndex = i;
                    break;
                }
            }
        }
        //set init subtitleTrack to Track ID
        tracks = getSubtitleTracks();
        if (tracks != null) {
            for (int i = 0 ; i< tracks.length ; i++) {
                if (!TextUtils.isEmpty(tracks[i]) && tracks[i].equals(mInitParams.subtitleStream)) {
                    mModel.selectedSubtitleIndex = i;
                    break;
                }
            }
        }
        //set init videoTrack cap bitrate to selectedVideoTrack
        tracks = getVideoTracks();
        if (tracks != null) {
            for (int i = 0 ; i < tracks.length ; i++) {
                // The bitrate is compared as a decimal string: bitrate 1500000 matches the entry
                // "1500000" only.
                if (!TextUtils.isEmpty(tracks[i]) && tracks[i].equals(String.valueOf(mInitParams.bitrate))) {
                    mModel.selectedVideoIndex = i;
                    break;
                }
            }
        }
        mModel.tracksInitParamsApplied = true;
    }

    /**
     * If the player exists, remembers whether playback should start again and the current
     * position, then releases the player.
     *
     * Call releasePlayer()
     */
    private void releasePlayerAndSaveState() {
        Log.d(logTag, "releasePlayerAndSaveState: playerExists() = " + playerExists());
        if (!playerExists()) {
            return;
        }

        // The play intent and position must be read before releasePlayer(), which tears the
        // player down.
        mStartOnPrepared = shouldStartPlayingOnRestore();
        Log.d(logTag, "releasePlayerAndSaveState: mStartOnPrepared = " + mStartOnPrepared);
        // The position is only read once PREPARED is reached. Before that, the previous
        // savedPosition, such as the start position, is kept.
        mModel.savedPosition = (playerExists() && mModel.playbackStatus.isPrepared()) ? playerGetPosition() : mModel.savedPosition;
        Log.d(logTag, "releasePlayerAndSaveState: mModel.savedPosition = " + mModel.savedPosition);

        mEventHandler.onPlayerStatusChanged(PlaybackStatus.STOPPED);
        releasePlayer();
    }

    /**
     * API call which allow to start playback specific video.
     * After calling this method player starts content preparing.
     */
    @Override
    public void prepareContentPlayback(){
        Log.d(logTag, "prepareContentPlayback() called");
        prepareContentPlayback(mInitParams);
    }

    /**
     * Method starting player work process.
     * @see #setInitParams(InitParams)
     *
     * @param params input parameters with player settings
     */
    @Override
    public void prepareContentPlayback(InitParams params) {
        Log.d(logTag, "prepareContentPlayback() called with: params = [" + params + "]");

        setInitParams(params);
        mModel.tracksInitParamsApplied = false;
        // Copied so onPlayerPrepared() can start playback; releasePlayerAndSaveState() may later
        // overwrite it.
        mStartOnPrepared = mInitParams.autoStart;

        // A negative start position becomes 0.
        mModel.savedPosition = mInitParams.startPosition > 0 ? mInitParams.startPosition : 0;

        // Each check reports a critical error straight to mErrorListener and stops.
        // mWasCriticalError is not set by these paths. With no listener the failure is silent.
        if (!playerCheckFormatSupported(mInitParams.contentUrl)) {
            PlayerErrorCode unsupportedFormat = PlayerErrorCode.ERROR_204;
            if (mErrorListener != null)
                mErrorListener.onPlayerCriticalError(unsupportedFormat.getCode(), mContext.getString(unsupportedFormat.getDescription()));
            return;
        }

        //check if offline feature is allowed and if not whether network is available
        if (!mConfig.isOfflinePlaybackSupported() && !AxHelper.isNetworkAvailable(mContext)) {
            PlayerErrorCode offlineForbidden = PlayerErrorCode.ERROR_205;
            if (mErrorListener != null)
                mErrorListener.onPlayerCriticalError(offlineForbidden.getCode(), mContext.getString(offlineForbidden.getDescription()));
            return;
        }

        //check if permissions for playback are granted
        if (!checkForPermissions(mConfig.getPermissions())) {
            PlayerErrorCode permissionsNotGranted = PlayerErrorCode.ERROR_206;
            if (mErrorListener != null)
                mErrorListener.onPlayerCriticalError(permissionsNotGranted.getCode(), mContext.getString(permissionsNotGranted.getDescription()));
            return;
        }

        // Any running player is released first, so the new content always gets a freshly created
        // player.
        if (playerExists()) {
            releasePlayer();
        }

        tryToStartPlayerPreparing();
    }

    /**
     * Releases resources, surface components and the player itself.
     */
    @Override
    public void release() {
        Log.d(logTag, "release() called: Start Player release");
        if (logToFile)
            AxLog.logToFile("Start Player release");
        // The order matters. releaseResources() disposes the event handler, so the later
        // releaseLocks() inside releasePlayer() does nothing. The locks are released in
        // releaseResources() instead.
        mWasCriticalError = false;
        releaseSurfaceComponents();
        releaseResources();
        releasePlayer();

        Log.d(logTag, "Player released");
        if (logToFile)
            AxLog.logToFile("Player released");
        // With mContext null, a later tryToStartPlayerPreparing() returns early. The lazy system
        // service getters must not be called after this.
        mContext = null;
    }

    /**
     * Releases the concrete player and the locks, and marks the player as not prepared
     */
    private void releasePlayer() {
        Log.d(logTag, "releasePlayer() called");

        // A queued prepare would otherwise recreate the player right after release.
        removePrepareRunnable();
        releaseLocks();
        playerRelease();
        mModel.playerPrepared = false;
    }

    /**Cleaning resourced used by player. Such as placeholder, event handler, listeners, system managers*/
    private void releaseResources() {
        Log.d(logTag, "releaseResources() called");
        releaseLocks();

        mSurfacePlaceholder = null;
        if (mEventHandler != null) {
            mEventHandler.dispose();
        }
        mEventHandler = null;
        mErrorListener = null;
        mInfoListener = null;
        mStatusListener = null;
        mKeyguardManager = null;
        pm = null;
        am = null;
    }

    private void onPlayerStarted() {
        Log.d(logTag, "onPlayerStarted() called");
        mEventHandler.onPlayerStatusChanged(PlaybackStatus.PLAYING);
    }

    private void onPlayerPaused(boolean byUser) {
        Log.d(logTag, "onPlayerPaused() called with: byUser = [" + byUser + "]");
        PlaybackStatus paused = byUser ? PlaybackStatus.PAUSED_BY_USER : PlaybackStatus.PAUSED_BY_APP;
        mEventHandler.onPlayerStatusChanged(paused);
    }

    /**
     * Detaches listeners from the placeholder and surface view and removes the surface from the player.
     */
    private void releaseSurfaceComponents() {
        Log.d(logTag, "releaseSurfaceComponents called(): Release surface components");
        // With surfaceReady false, a later prepare waits for a new surfaceCreated.
        mModel.surfaceReady = false;
        if (mSurfacePlaceholder != null) {
            mSurfacePlaceholder.removeOnLayoutChangeListener(this);
        }
        if (mSurfaceView != null) {
            if (mSurfaceView.getHolder() != null) {
                mSurfaceView.getHolder().removeCallback(this);
            }
        }
        mSurfaceView = null;

        if(playerExists()) {
            playerSetSurface(null);
        }
    }

    private boolean checkForPermissions(List<Pair<String, String>> permissions) {
        Log.d(logTag, "checkForPermissions() called with: permissions = [" + permissions + "]");
        // Each pair's first value is the checked permission name. An empty list passes, and one
        // missing grant fails the whole check.
        for (Pair<String,String> permission: permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission.first) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales and centers the surface view inside the placeholder keeping the video aspect ratio.
     *
     * @see #setSurfacePlaceholder(ViewGroup)
     */
    private void calculateScreenSize() {
        Log.d(logTag, "calculateScreenSize() called" + " playerExists() = " + playerExists() + " mSurfaceView exists = " + (mSurfaceView != null) + " mSurfacePlaceholder exists = " + (mSurfacePlaceholder != null));
        if (playerExists() && mSurfaceView != null && mSurfacePlaceholder != null) {
            float videoWidth = playerGetWidth();
            float videoHeight = playerGetHeight();
            float surfaceWidth = mSurfacePlaceholder.getWidth();
            float surfaceHeight = mSurfacePlaceholder.getHeight();
            Log.i(logTag, String.format("calculateScreenSize called @ video %fx%f - surface %fx%f", videoWidth, videoHeight, surfaceWidth, surfaceHeight));

            // The video is fitted inside the placeholder and centred. Example: video 1280x720 in a
            // 1920x1200 placeholder gives scaleX 1.5 and scaleY 1.667. The height becomes
            // 1920/1.778 = 1080, with marginY (1200-1080)/2 = 60 and marginX 0.
            float videoAspectRatio = (float)videoWidth / (float)videoHeight;

            float scaleX = (float)surfaceWidth / (float)videoWidth;
            float scaleY = (float)surfaceHeight / (float)videoHeight;
            // Example of the width branch: video 1920x1080 in 2000x1080 gives scaleX 1.04 > scaleY
            // 1.0. The width becomes 1080*1.778 = 1920, with marginX 40.
            if (scaleX > scaleY) {
                // The (int) cast drops the fraction, so the fitted size can be up to a pixel
                // smaller than the exact fit.
                surfaceWidth = (int)((float)surfaceHeight * videoAspectRatio);
            } else {
                surfaceHeight = (int) ((float) surfaceWidth / videoAspectRatio);
            }
            //check if surface is not destroyed already
            if (mSurfaceView.getHolder() == null) return;
            float marginX = (float)(mSurfacePlaceholder.getWidth() - surfaceWidth) / 2f;
            float marginY = (float)(mSurfacePlaceholder.getHeight() - surfaceHeight) / 2f;
            mSurfaceView.setX(marginX);
            mSurfaceView.setY(marginY);

            Log.i(logTag,String.format("Surface scaled to %fx%f", surfaceWidth, surfaceHeight));
            mSurfaceView.getHolder().setFixedSize((int)surfaceWidth, (int)surfaceHeight);
        }
    }

    @Override
    public void seekTo(long position) {
        Log.d(logTag, "seekTo() called with: position = [" + position + "]");
        if (playerExists()) {
            playerSeekTo(position);
        }
    }


    @Override
    public void pause() {
        Log.d(logTag, "pause() called");
        // Pausing happens only while prepared and playing. The dim lock is released before the
        // player pauses.
        if (playerExists() && mModel.playerPrepared && mModel.playbackStatus.isPlaying()) {
            Log.i(logTag, "Pausing playback in pausePlayerPlayback");
            if (logToFile)
                AxLog.logToFile("Playback paused");
            releaseLocks();
            if (playerExists()) {
                playerPause();
            }
            onPlayerPaused(true);
        }
    }

    @Override
    public void play() {
        Log.d(logTag, "play() called");
        if (playerExists() && mModel.playerPrepared && !mModel.playbackStatus.isPlaying()) {
            Log.i(logTag, "Starting playback in startPlayerPlayback");
            if (logToFile)
                AxLog.logToFile("playback started");
            // PLAYING is reported before playerStart(). The check above uses the model status, so
            // a second play() before the status changes is ignored.
            onPlayerStarted();
            acquireLocks();
            if (playerExists()) {
                playerStart();
            }
        }
    }

    @Override
    public void stop() {
        Log.d(logTag, "stop() called");
        if (playerExists()){
            playerStop();
        }
        releaseLocks();
    }

    @Override
    public boolean isTracksSelectionAllowed() {
        Log.d(logTag, "isTracksSelectionAllowed() called");
        return true;
    }

    /**
     * Stores the selected video track in the player model and applies it to the player if it exists.
     *
     * @see #playerSelectVideoTrack(int)
     *
     * @param videoTrackIndex index which will be set as default for player and in player model itself
     */
    @Override
    public void setSelectedVideoTrack(int videoTrackIndex) {
        Log.d(logTag, "setSelectedVideoTrack(): set selected video trackId: " + videoTrackIndex);
        if (logToFile)
            AxLog.logToFile("Select video track index: " + videoTrackIndex);

        mModel.selectedVideoIndex = videoTrackIndex;
        if (playerExists()) {
            playerSelectVideoTrack(videoTrackIndex);
        }
    }

    @Override
    public void setSelectedAudioTrack(int audioTrackIndex) {
        Log.d(logTag, "setSelectedAudioTrack(): set selected audio trackId: " + audioTrackIndex);
        if (logToFile)
            AxLog.logToFile("Select audio track index: " + audioTrackIndex);
        mModel.selectedAudioIndex = audioTrackIndex;
        if (playerExists()) {
            playerSelectAudioTrack(audioTrackIndex);
        }
    }

    @Override
    public void setSelectedSubtitleTrack(int subtitleTrackIndex) {
        Log.d(logTag, "setSelectedSubtitleTrack(): set selected subtitle trackId: " + subtitleTrackIndex);
        if (logToFile)
            AxLog.logToFile("Select subtitle track index: " + subtitleTrackIndex);
        mModel.selectedSubtitleIndex = subtitleTrackIndex;
        if (playerExists()) {
            playerSelectSubtitleTrack(subtitleTrackIndex);
        }
    }

    @Override
    public String[] getAudioTracks() {
        if (mModel.audioTracks != null) {
            Log.d(logTag, "getAudioTracks() method called: " + TextUtils.join(";",mModel.audioTracks));
        } else {
            Log.d(logTag, "getAudioTracks() method called: no audio tracks available");
        }
        return mModel.audioTracks;
    }

    @Override
    public String[] getSubtitleTracks() {
        if (mModel.subtitleTracks != null) {
            Log.d(logTag, "getSubtitleTracks() method called: " + TextUtils.join(";",mModel.subtitleTracks));
        } else {
            Log.d(logTag, "getSubtitleTracks() method called: no subtitle tracks available");
        }
        return mModel.subtitleTracks;
    }

    @Override
    public String[] getVideoTracks() {
        if (mModel.videoTracks != null) {
            Log.d(logTag, "getVideoTracks() method called: " + TextUtils.join(";",mModel.videoTracks));
        } else {
            Log.d(logTag, "getVideoTracks() method called: no video tracks available");
        }
        return mModel.videoTracks;
    }

    @Override
    public int getSelectedAudioTrack() {
        Log.d(logTag, "getSelectedAudioTrack(): selected audio track: " + mModel.selectedAudioIndex);

        return mModel.selectedAudioIndex;
    }

    @Override
    public int getSelectedSubtitleTrack() {
        Log.d(logTag, "getSelectedSubtitleTrack(): selected subtitle track: " + mModel.selectedSubtitleIndex);

        return mModel.selectedSubtitleIndex;
    }

    @Override
    public int getSelectedVideoTrack() {
        Log.d(logTag, "getSelectedVideoTrack(): selected video track: " + mModel.selectedVideoIndex);

        return mModel.selectedVideoIndex;
    }

    @Override
    public long getPosition() {
        // With no concrete player, position and duration read as 0.
        return playerExists() ? playerGetPosition() : 0L;
    }

    @Override
    public synchronized void setVolumeLevel(int level) {
        Log.d(logTag, "setVolumeLevel(int level): set volume level to " + level);

        // The level is clamped to the stream range: with a maximum of 15, 20 becomes 15 and -3
        // becomes 0. Flag 0 shows no volume UI.
        if (level > getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            level = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else if (level < 0) {
            level = 0;
        }
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    @Override
    public synchronized int getVolumeLevel() {
        Log.d(logTag, "getVolumeLevel(): current volume level: " + getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolumeLevel() {
        Log.d(logTag, "getMaxVolumeLevel() called");
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public long getDuration() {
        return playerExists() ? playerGetDuration() : 0L;
    }

    private AudioManager getAudioManager() {
        if (am == null) {
            am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return am;
    }

    @Override
    public PlaybackStatus getPlaybackStatus() {
        Log.d(logTag, "getPlaybackStatus() called");
        return mModel == null ? PlaybackStatus.UNKNOWN : mModel.playbackStatus;
    }

    @Override
    public void setSurfacePlaceholder(ViewGroup surfacePlaceholder) {
        Log.d(logTag, "setSurfacePlaceholder() called with: placeholder = [" + surfacePlaceholder + "]");

        if (surfacePlaceholder == null) {
            Log.e(logTag, "Placeholder for surface view cannot be null");
            return;
        }
        //if surface is ready, the old surface components should be released first
        if (mModel.surfaceReady) {
            releaseSurfaceComponents();
        }
        mSurfacePlaceholder = surfacePlaceholder;
        // This view only becomes mSurfaceView in surfaceCreated(). Until then the player has no
        // surface.
        mPlaceholderSurfaceView = new SurfaceView(mContext);

        // The placeholder is emptied, so it hosts only this player's surface view.
        mSurfacePlaceholder.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPlaceholderSurfaceView.setLayoutParams(params);
        mPlaceholderSurfaceView.getHolder().addCallback(this);
        mPlaceholderSurfaceView.setClickable(false);
        mPlaceholderSurfaceView.setFocusable(false);
        mSurfacePlaceholder.addView(mPlaceholderSurfaceView);
        mPlaceholderSurfaceView.invalidate();
        mSurfacePlaceholder.requestLayout();
        // Later bounds changes of the placeholder re-fit the video via onLayoutChange().
        mSurfacePlaceholder.addOnLayoutChangeListener(this);
    }

    /**
     * Base setter which sets error listener for receiving errors from player.
     */
    @Override
    public void setPlayerErrorListener(IPlayerErrorListener listener) {
        Log.d(logTag, "setPlayerErrorListener() called with: listener = [" + listener + "]");
        mErrorListener = listener;
    }

    @Override
    public void setPlayerInfoListener(IPlayerInfoListener listener) {
        Log.d(logTag, "setPlayerInfoListener() called with: listener = [" + listener + "]");
        mInfoListener = listener;
    }

    @Override
    public void setPlayerRestrictions(PlayerRestrictions restrictions) {
        Log.d(logTag, "setPlayerRestrictions() called with: restrictions = [" + restrictions + "]");
        if (mConfig != null) {
            mConfig.setPlayerRestrictions(restrictions);
        }
    }

    @Override
    public void decreasePlaybackSpeed() {
        Log.d(logTag, "decreasePlaybackSpeed() called");
        // The speed is halved or doubled with no bounds: 1.0 goes to 0.5, then 0.25.
        mModel.playerSpeed /= 2;
        updatePlayerSpeed();
    }

    @Override
    public void increasePlaybackSpeed() {
        Log.d(logTag, "increasePlaybackSpeed() called");
        mModel.playerSpeed *= 2;
        updatePlayerSpeed();
    }

    @Override
    public float getPlayerSpeed() {
        Log.d(logTag, "getPlayerSpeed() called");
        return 1.0f;
    }

    /**
     * Base setter which set status listener.
     * Status listener is needed for receiving playback statuses.
     */
    @Override
    public void setPlayerStatusListener(IPlayerStatusListener listener) {
        Log.d(logTag, "setPlayerStatusListener() called with: listener = [" + listener + "]");
        mStatusListener = listener;
    }

    @Override
    public K getPlayerConfig() {
        Log.d(logTag, "getPlayerConfig() called");
        return mConfig;
    }

    @Override
    public void setInitParams(InitParams params) {
        Log.d(logTag, "setInitParams() called with: params = [" + params + "]");

        mInitParams = params;
        // Restrictions from the init params replace the config's only when given.
        if (params.playerRestrictions != null) {
            mConfig.setPlayerRestrictions(params.playerRestrictions);
        }
    }

    @Override
    public PlayerRestrictions getPlayerRestrictions() {
        Log.d(logTag, "getPlayerRestrictions() called");
        return mConfig != null ? mConfig.getPlayerRestrictions() : null;
    }

    /**
     * Setting surface to SurfaceView.
     * Intended to be used as callback method for surface view initialization.
     * @see #surfaceCreated(SurfaceHolder)
     *
     * @param surfaceView Surface view which will be used for displaying playback's video content.
     */
    private void setSurfaceView(SurfaceView surfaceView) {
        Log.d(logTag, "setSurfaceView(SurfaceView surfaceView): surfaceView: " + surfaceView);
        // A different or null surface means the old one is gone. The player is released with its
        // position and play intent saved, and the flag makes the next surface recreate it. The old
        // mSurfaceView reference is kept when the new one is null.
        if (mSurfaceView != null && !mSurfaceView.equals(surfaceView)) {
            if (surfaceView == null) {
                Log.d(logTag, "Received new surface which equals to null. Removing old surface reference and releasing player.");
            } else {
                Log.d(logTag, "Received new surface view while old is still exists in player. Removing old surface reference and releasing player.");
            }
            //release current player and wait for new surface creating
            mInitializeOnSurfaceSet = true;
            releasePlayerAndSaveState();
        }

        // A surface is taken when it is new, or when it is the same view but a re-prepare is
        // pending. The second case is the return path after surfaceDestroyed, which keeps
        // mSurfaceView but sets the flag.
        if (surfaceView != null && (!surfaceView.equals(mSurfaceView) || mInitializeOnSurfaceSet)) {
            Log.d(logTag, "Received new surface view. Reinitializing player");
            mSurfaceView = surfaceView;

            Log.d(logTag, "Player exists on new surface creation: " + playerExists());

            if (mInitializeOnSurfaceSet) {
                // The flag must be cleared before the call. tryToStartPlayerPreparing() returns at
                // once while mInitializeOnSurfaceSet is true, so the player would never be
                // created.
                mInitializeOnSurfaceSet = false;
                tryToStartPlayerPreparing();
            } else if (playerExists() && (!mSetSurfaceOnlyWhenPrepared || mModel.playerPrepared)) {
                playerSetSurface(mSurfaceView);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holderFromPlaceholder) {
        Log.d(logTag, "surfaceCreated() called with: holder = [" + holderFromPlaceholder + "]");
        // surfaceReady must be set before setSurfaceView(), because tryToStartPlayerPreparing()
        // checks it.
        mModel.surfaceReady = true;
        if (mPlaceholderSurfaceView != null) {
            setSurfaceView(mPlaceholderSurfaceView);
        } else if (mSurfaceView != null) {
            setSurfaceView(mSurfaceView);
        }
        // Only the first surfaceCreated after setSurfacePlaceholder() promotes the placeholder
        // view to mSurfaceView. Clearing it here means a later surfaceCreated, after
        // surfaceDestroyed, goes through the mSurfaceView branch. That branch re-prepares because
        // mInitializeOnSurfaceSet was set when the surface was destroyed.
        mPlaceholderSurfaceView = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(logTag, "surfaceChanged() called with: holder = [" + holder + "], format = [" + format + "], width = [" + width + "], height = [" + height + "]");
    }

    /**
     * Method is called before the surface is destroyed.
     * Drops the surface reference, which releases the player and saves its state.
     * @param holder Surface view holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(logTag, "surfaceDestroyed() called with: holder = [" + holder + "]");
        // Passing null releases the player and marks it for re-prepare on the next surfaceCreated.
        setSurfaceView(null);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.d(logTag, String.format("Placeholder  left = %d right = %d  top = %d bottom = %d",left, right, top, bottom));
        Log.d(logTag, String.format("Placeholder  oldLeft = %d oldRight = %d  oldTop = %d oldBottom = %d",oldLeft, oldRight, oldTop, oldBottom));
        // Fitting is recomputed only when the placeholder bounds actually changed.
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            Log.d(logTag, "Placeholder Layout changed");
            calculateScreenSize();
        }
    }

    // *** IPlayerErrorListener methods ***
    @Override
    public void onPlayerMinorError(int errorCode, String errorMessage) {
        Log.d(logTag, "onPlayerMinorError() called with: code = [" + errorCode + "], description = [" + errorMessage + "]");
        // Codes below 900 are critical and 900 and above are minor. A mismatch is only logged; the
        // error is still forwarded as received.
        if (errorCode < 900) {
            Log.e(logTag, "Player should not dispatch critical errors with onPlayerMinorError method");
        }
        if (mErrorListener != null)
            mErrorListener.onPlayerMinorError(errorCode, errorMessage);
    }

    @Override
    public void onPlayerCriticalError(int errorCode, String errorMessage) {
        Log.d(logTag, "onPlayerCriticalError() called with: code = [" + errorCode + "], description = [" + errorMessage + "]");
        if (errorCode >= 900) {
            Log.e(logTag, "Player should not dispatch minor errors with onPlayerCriticalError method");
        }
        if (mErrorListener != null) {
            // The flag is set only when a listener is attached. Once set, it blocks
            // onPlayerPrepared() until release().
            mWasCriticalError = true;
            mErrorListener.onPlayerCriticalError(errorCode, errorMessage);
        }
    }

    //***  IPlayerInfoListener implementation
    @Override
    public void onDimLockStatusChanged(boolean enableLock) {
        Log.d(logTag, "onDimLockStatusChanged() called with: enableLock = [" + enableLock + "]");
        if (mInfoListener != null) mInfoListener.onDimLockStatusChanged(enableLock);
    }

    @Override
    public void onTracksInfoAvailable() {
        Log.d(logTag, "onTracksInfoAvailable() called");
        if (mInfoListener != null) mInfoListener.onTracksInfoAvailable();
    }

    @Override
    public void onPlaybackSpeedChanged(float newSpeed) {
        Log.d(logTag, "onPlaybackSpeedChanged() called with: speed = [" + newSpeed + "]");
        if (mInfoListener != null) mInfoListener.onPlaybackSpeedChanged(newSpeed);
    }

    @Override
    public void onPlayerAudioTrackChanged(int newIndex) {
        Log.d(logTag, "onPlayerAudioTrackChanged() called with: trackIndex = [" + newIndex + "]");
        if (mInfoListener != null) mInfoListener.onPlayerAudioTrackChanged(newIndex);
    }

    @Override
    public void onPlayerSubtitlesTrackChanged(int newIndex) {
        Log.d(logTag, "onPlayerSubtitlesTrackChanged() called with: trackIndex = [" + newIndex + "]");
        if (mInfoListener != null) mInfoListener.onPlayerSubtitlesTrackChanged(newIndex);
    }

    @Override
    public void onPlayerVideoTrackChanged(int newIndex) {
        Log.d(logTag, "onPlayerVideoTrackChanged() called with: trackIndex = [" + newIndex + "]");
        if (mInfoListener != null) mInfoListener.onPlayerVideoTrackChanged(newIndex);
    }

    @Override
    public void onDebugInfo(String eventType, String eventDescription) {
        Log.d(logTag, "onDebugInfo() called with: type = [" + eventType + "], info = [" + eventDescription + "]");
        if (mInfoListener != null) mInfoListener.onDebugInfo(eventType, eventDescription);
    }

    @Override
    public void onVideoBitrateChanged(int bitrate) {
        Log.d(logTag, "onVideoBitrateChanged() called with: bitrate = [" + bitrate + "]");
        if (mInfoListener != null) mInfoListener.onVideoBitrateChanged(bitrate);
    }

    @Override
    public void onVideoSizeChanged(float width, float height) {
        Log.d(logTag, "onVideoSizeChanged() called with: width = [" + width + "], height = [" + height + "]");
        if (mInfoListener!= null) mInfoListener.onVideoSizeChanged(width, height);
    }

    /**Sets whether logging entries should be sent to the logs file.
     *
     * @param enabled true if log output to file is required.
     */
    @Override
    public void setLogToFileEnabled(boolean enabled) {
        Log.d(logTag, "setLogToFileEnabled() called with: enabled = [" + enabled + "]");
        logToFile = enabled;
    }

    /**Enables dim lock when playback starts.*/
    private void acquireLocks() {
        Log.d(logTag, "acquireLocks() called");
        // The dim lock is delegated to the event handler. It does nothing once the handler is
        // disposed.
        if (mEventHandler != null) {
            mEventHandler.onDimLockStatusChanged(true);
        }
    }

    /**Disables dim lock when playback pauses, stops or the player is released.*/
    private void releaseLocks() {
        Log.d(logTag, "releaseLocks() called");
        if (mEventHandler != null) {
            mEventHandler.onDimLockStatusChanged(false);
        }
    }

    private PowerManager getPowerManager() {
        if (pm == null) {
            pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        return pm;
    }

    // *** IPlayerStatusListener implementation ***
    @Override
    public void onBufferingStatusChanged(boolean isBuffering) {
        Log.d(logTag, "onBufferingStatusChanged() called with: isBuffering = [" + isBuffering + "]");
        // The buffering state is stored before forwarding, so the model is current when listeners
        // query it.
        mModel.isBuffering = isBuffering;
        if (mStatusListener != null) {
            mStatusListener.onBufferingStatusChanged(isBuffering);
        }
    }

    @Override
    public void onPlayerStatusChanged(PlaybackStatus status) {
        Log.d(logTag, "onPlayerStatusChanged() called with: status = [" + status + "] mModel.playbackStatus = [" + mModel.playbackStatus + "]");
        // Repeated statuses are dropped, so listeners and onPlayerPrepared() never see the same
        // status twice in a row.
        if (status.equals(mModel.playbackStatus)) {
            // no event should duplicate
            return;
        }
        // prevPlaybackStatus only records playing or paused states. Passing through UNKNOWN,
        // STOPPED or PREPARED leaves it as it was, which shouldStartPlayingOnRestore() relies on.
        if (mModel.playbackStatus.isPlaying() || mModel.playbackStatus.isPaused()) {
            mModel.prevPlaybackStatus = mModel.playbackStatus;
        }
        Log.d(logTag, "onPlayerStatusChanged() called with: status = [" + status + "]");
        mModel.playbackStatus = status;
        switch (status) {
            case PREPARED:
                // onPlayerPrepared() runs once per concrete player. playerPrepared is cleared only
                // in releasePlayer().
                if (!mModel.playerPrepared) {
                    onPlayerPrepared();
                }
                break;
            default:
                break;
        }

        if (mStatusListener != null) {
            mStatusListener.onPlayerStatusChanged(status);
        }
    }

    @Override
    public void onPlayerDidFinish() {
        Log.d(logTag, "onPlayerDidFinish() called");
        if (mStatusListener != null) {
            mStatusListener.onPlayerDidFinish();
        }
    }

    @Override
    public void onSubtitleUpdate(String text) {
        Log.d(logTag, "onSubtitleUpdate() called with: subtitleText = [" + text + "]");
        if (mInfoListener != null) {
            mInfoListener.onSubtitleUpdate(text);
        }
    }

    private boolean shouldStartPlayingOnRestore() {
        Log.d(logTag, "shouldStartPlayingOnRestore: mModel.prevPlaybackStatus = " + mModel.prevPlaybackStatus);
        Log.d(logTag, "shouldStartPlayingOnRestore: mModel.playbackStatus = " + mModel.playbackStatus.name());

        // This decides whether playback resumes after a release-and-restore. Example: the user
        // pauses, so the status is PAUSED_BY_USER and prev is PLAYING. Then currentlyPlaying and
        // wasPlaying are both false, and playback stays paused. If the status is neither paused
        // nor playing while prev is PLAYING, wasPlaying is true and playback resumes.
        boolean currentlyPlaying = mModel.playbackStatus.isPlaying();
        // firstTime covers a player that has never played or paused: it resumes only if the init
        // params asked for autoStart.
        boolean firstTime = mModel.prevPlaybackStatus.equals(PlaybackStatus.UNKNOWN) &&
                mInitParams != null && mInitParams.autoStart;
        boolean wasPlaying = !mModel.playbackStatus.isPaused() &&
                mModel.prevPlaybackStatus.isPlaying();
        Log.d(logTag, "shouldStartPlayingOnRestore: currentlyPlaying = " + currentlyPlaying + " firstTime = " + firstTime + " wasPlaying = " + wasPlaying);
        return currentlyPlaying || wasPlaying || firstTime;
    }
}
