/*
 * Plays a content URL through ExoPlayer behind the base player's hooks, with optional DRM and
 * offline license handling. playerCreate infers the stream type from the URL's last path segment
 * and picks PlayReady for Smooth Streaming, Widevine for DASH, and no DRM for anything else. For
 * DRM streams a DrmContentDetector decides whether a DRM session manager and an
 * OfflineLicenseManager are built before the SimpleExoPlayer is created. playerPrepare then either
 * restores offline keys, downloads and saves a license, or goes straight to updatePlayerSpeed2,
 * which builds the media source and prepares the player. Track lists map list positions to
 * ExoPlayer group and track indices in trackInfoMap, which the select methods read back.
 */
package com.minoza.player.exoplayer2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.SurfaceView;

import com.minoza.axlicense.OfflineLicenseManager;
import com.minoza.player.BaseMediaPlayer;
import com.minoza.player.enums.PlayerErrorCode;
import com.minoza.player.model.DrmMessage;
import com.minoza.player.model.InitParams;
import com.minoza.player.model.PlayerRestrictions;
import com.minoza.player.utils.DrmUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Most methods here assume playerCreate has run and that player and trackSelector are non-null;
 * only getPlayerSpeed, the size getters and playerExists tolerate a missing player.
 */
public class MediaPlayer extends BaseMediaPlayer<EventHandler, Configuration>  {

    private static final String TAG = MediaPlayer.class.getSimpleName();

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Keyed by renderer index; each inner array maps a position in the track name list built by
     * getTrackNames to a (group index, track index) pair within that renderer's TrackGroupArray.
     */
    private SparseArray<SparseArray<Pair<Integer, Integer>>> trackInfoMap = new SparseArray<>();

    /**
     * Static, so every instance shares one bandwidth estimate; adaptive selection and the metered
     * data sources both feed from it.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Used for manual overrides so the chosen track stays fixed instead of adapting.
     */
    private static final TrackSelection.Factory fixedTrackSelectionFactory = new FixedTrackSelection.Factory();

    private DrmContentDetector.DrmDetectListener licenseCallback;
    /**
     * Set only for DASH (Widevine) and Smooth Streaming (PlayReady); null selects the plain,
     * non-DRM path in playerCreate.
     */
    private UUID drmSchemeUuid;
    /**
     * Stays null unless onScreenLocked built it; the renderers factory then gets null and plays
     * without DRM.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private DataSource.Factory dataSourceFactory;
    /**
     * Created in playerCreate on the calling thread's Looper and passed to media sources and the
     * DRM session manager so their events reach mEventHandler on that thread.
     */
    private Handler handler2;

    private OfflineLicenseManager offlineLicenseManager;
    private DrmContentDetector offlineLicenseChecker;
    /**
     * Given to the EventHandler in instance(); the EventHandler is in turn the listener of
     * offlineLicenseManager, so this is where offline key lookups from playerPrepare end up.
     */
    private EventHandler.LicenseCallback offlineLicenseListener = new EventHandler.LicenseCallback() {
        @Override
        public void onKeysRestored(String contentId, byte[] licenseKeyId) {
            Log.d(TAG, "Offline license acquired.");

            // MODE_QUERY with the restored key set id makes the DRM session manager use the stored
            // keys for playback.
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_QUERY, licenseKeyId);
            updatePlayerSpeed2();
        }

        @Override
        public void onRestoreFailed(String contentId) {
            Log.d(TAG, "No offline license found.");
            DrmMessage drmMessage = null;

            // An empty message means no DRM message at all, but a non-empty one that cannot be
            // parsed is a critical error and playback stops.
            if (!TextUtils.isEmpty(mInitParams.axDrmMessage)) {
                drmMessage = DrmUtils.parseDrmString(mInitParams.axDrmMessage);

                if (drmMessage == null) {
                    mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_103);
                    return;
                }
            }

            // Only a persistent message triggers a license download and save; anything else starts
            // playback and lets the license be fetched online as usual.
            if (drmMessage != null && drmMessage.persistent) {
                Log.d(TAG, "Drm message has persistent flag");

                // onPlayerPrepared is true when an active network exists; without one the license
                // cannot be downloaded, hence ERROR_300.
                if (!onPlayerPrepared()) {
                    mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_300);
                } else if (TextUtils.isEmpty(mInitParams.licenseServerUrl)) {
                    mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_301);
                } else {
                    Log.d(TAG, "Trying to download and save license.");
                    offlineLicenseManager.downloadLicenseWithResult(mInitParams.licenseServerUrl, contentId, mInitParams.axDrmMessage, true);
                }
            } else {
                Log.d(TAG, "Starting playback without offline license saving");
                updatePlayerSpeed2();
            }
        }
    };



    /**
     * Static and installed as the process-wide default CookieHandler, so HTTP requests from every
     * player instance share one cookie store that accepts cookies only from the original server.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private MediaPlayer(Context context) {
        super(context);
    }

    /**
     * Factory in place of the private constructor; the EventHandler receives
     * offlineLicenseListener here, so this must run before any license callbacks can be routed.
     */
    public static MediaPlayer instance(Context context) {
        MediaPlayer mp = new MediaPlayer(context);
        mp.mConfig = new Configuration();
        mp.mEventHandler = new EventHandler(context, mp.offlineLicenseListener);
        ((EventHandler)mp.mEventHandler).setInitParams(mp.mInitParams);

        return mp;
    }

    @Override
    public float getPlayerSpeed() {
        // Returns 1 (normal speed) when no player exists yet.
        return (player==null || player.getPlaybackParameters()==null) ? 1 : player.getPlaybackParameters().speed;
    }

    @Override
    protected boolean playerCheckFormatSupported(String uri) {
        Log.d(TAG, "playerCheckFormatSupported("+uri+")");

        // Takes the text after the last dot, cut at the first "/" or "?". Example:
        // "a/video.mp4?t=1" gives "mp4?t=1", then "mp4"; "a/b.ism/Manifest" gives "ism/manifest",
        // then "ism". With no dot, lastIndexOf is -1 and the whole lowercased string is compared.
        String ext = uri.toLowerCase().substring(uri.lastIndexOf(".")+1);

        if(ext.contains("/")) ext = ext.substring(0, ext.indexOf("/"));
        if(ext.contains("?")) ext = ext.substring(0, ext.indexOf("?"));

        final List<String> list = new ArrayList<String>(Arrays.asList("mpd", "m3u8", "mp4", "flv", "mkv", "ism", "isml", "webm", "mp3", "ogg"));
        return list.contains(ext);
    }

    @Override
    protected void  playerCreate() {
        Log.d(TAG, "playerCreate() called");

        // The metered factory is used for media segments; manifests and license requests use
        // unmetered factories, so they do not affect the bandwidth estimate.
        dataSourceFactory = createDataSourceFactory(true);
        handler2  = new Handler();
        CookieHandler currentHandler = CookieHandler.getDefault();

        // Set only when another handler is installed, so repeated player creation keeps the same
        // cookie store.
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        drmSchemeUuid = null;
        // The type comes from the file name at the end of the path, for example an ".mpd" ending
        // for DASH; the same inference is repeated in convertInitTracksToModel2 to pick the media
        // source.
        int type = Util.inferContentType(Uri.parse(mInitParams.contentUrl).getLastPathSegment());

        if (type == C.TYPE_SS) {
            drmSchemeUuid = C.PLAYREADY_UUID;
        } else if (type == C.TYPE_DASH) {
            drmSchemeUuid = C.WIDEVINE_UUID;
        }

        drmSessionManager = null;

        // DRM streams wait for the asynchronous detection result before the player is created;
        // other streams create it at once.
        if (drmSchemeUuid != null) {
            this.handleScreenLocking2();
        } else {
            this.startPrepareRunnable();
        }
    }

    @Override
    protected boolean playerExists() {
        return player != null;
    }

    @Override
    protected void playerGenerateTrackLists() {
        Log.d(TAG, "playerGenerateTrackLists() called");

        // Track names are only collected after releasePlayerAndSaveState has validated the mapped
        // tracks and recorded the renderer indices that the select methods rely on.
        if (releasePlayerAndSaveState()) {
            mModel.audioTracks = getTrackNames(C.TRACK_TYPE_AUDIO);
            mModel.videoTracks = getTrackNames(C.TRACK_TYPE_VIDEO);
            mModel.subtitleTracks = getTrackNames(C.TRACK_TYPE_TEXT);
        }
    }

    @Override
    protected long playerGetDuration() {
        return player.getDuration();
    }

    @Override
    protected float playerGetHeight() {
        // Any exception, including a missing player, is reported as height 0, as is a missing
        // video format.
        try {
            return player.getVideoFormat() != null ? player.getVideoFormat().height : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected long playerGetPosition() {
        return player.getCurrentPosition();
    }

    @Override
    protected float playerGetWidth() {
        try {
            return player.getVideoFormat() != null ? player.getVideoFormat().width : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void playerPause() {
        Log.d(TAG, "playerPause() called");
        player.setPlayWhenReady(false);
    }

    @Override
    protected void playerPrepare() {
        Log.d(TAG, "playerPrepare called. Trying to get offline license keys if it exists.");

        // With an offline license manager the real prepare is deferred until
        // offlineLicenseListener reports the key lookup result; without one it runs now.
        if (offlineLicenseManager != null) {
            offlineLicenseManager.getLicenseKeys(mInitParams.contentUrl);
        } else {
            updatePlayerSpeed2();
        }

    }

    @Override
    protected void playerRelease() {
        Log.d(TAG, "playerRelease() called");

        // Listeners are detached before release so that no callbacks reach this object or
        // mEventHandler once it is torn down.
        if (offlineLicenseManager != null) {
            offlineLicenseManager.setEventListener(null);
            offlineLicenseManager.release();
            offlineLicenseManager = null;
        }

        if (offlineLicenseChecker != null) {
            offlineLicenseChecker.setListener(null);
            offlineLicenseChecker = null;
        }

        if (player != null) {
            player.stop();
            player.removeListener(mEventHandler);
            player.setVideoListener(null);
            player.setTextOutput(null);
            player.release();
            player = null;
        }

        licenseCallback = null;
        offlineLicenseListener = null;
        trackSelector = null;
        handler2 = null;
        dataSourceFactory = null;
    }

    @Override
    protected void playerSeekTo(long newPosition) {
        Log.d(TAG, "playerSeekTo("+newPosition+")");

        player.seekTo(newPosition);
    }

    @Override
    protected void playerSelectAudioTrack(int trackId) {
        Log.d(TAG, "playerSelectAudioTrack() called with: trackId = [" + trackId + "]");

        // The renderer index recorded by releasePlayerAndSaveState selects which entry of
        // trackInfoMap and which renderer's track groups to use.
        int type = Configuration.audioRendererIndex;
        SparseArray<Pair<Integer, Integer>> audioTrackArray = trackInfoMap.get(type);

        if (audioTrackArray == null) {
            return;
        }

        Pair<Integer, Integer> trackInfoPair = audioTrackArray.get(trackId);
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(type);

        // Guards against stale mappings: if the stored group or track index no longer fits the
        // current track groups, a minor error with the track id is dispatched and nothing changes.
        if ((trackInfoPair.first >= trackGroupArray.length) || (trackInfoPair.second >= trackGroupArray.get(trackInfoPair.first).length)) {
            mEventHandler.dispatchPlayerMinorError(PlayerErrorCode.ERROR_901, String.valueOf(trackId));
        } else {
            trackSelector.setSelectionOverride(type, trackGroupArray, new MappingTrackSelector.SelectionOverride(
                    fixedTrackSelectionFactory, trackInfoPair.first, trackInfoPair.second));
            mEventHandler.onPlayerAudioTrackChanged(trackId);
        }
    }

    @Override
    protected void playerSelectSubtitleTrack(int trackId) {
        Log.d(TAG, "playerSelectSubtitleTrack() called with: trackId = [" + trackId + "]");

        int type = Configuration.subtitleRendererIndex;
        SparseArray<Pair<Integer, Integer>> subtitleTrackArray = trackInfoMap.get(type);

        if (subtitleTrackArray == null) {
            return;
        }

        // A non-negative id selects that subtitle track; a negative id turns the text renderer
        // off.
        if (trackId >= 0) {
            // The renderer is re-enabled before the bounds check, so it remains enabled even when
            // ERROR_902 is dispatched.
            trackSelector.setRendererDisabled(type, false);
            Pair<Integer, Integer> trackInfoPair = subtitleTrackArray.get(trackId);
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(type);

            if ((trackInfoPair.first >= trackGroupArray.length) || (trackInfoPair.second >= trackGroupArray.get(trackInfoPair.first).length)) {
                mEventHandler.dispatchPlayerMinorError(PlayerErrorCode.ERROR_902, String.valueOf(trackId));
                return;
            }

            trackSelector.setSelectionOverride(type, trackGroupArray, new MappingTrackSelector.SelectionOverride(
                    fixedTrackSelectionFactory, trackInfoPair.first, trackInfoPair.second));
        }
        else {
            trackSelector.setRendererDisabled(type, true);
        }

        mEventHandler.onPlayerSubtitlesTrackChanged(trackId);
    }

    @Override
    protected void playerSelectVideoTrack(int trackId) {
        Log.d(TAG, "playerSelectVideoTrack() called with: trackId = [" + trackId + "]");

        int type = Configuration.videoRendererIndex;
        SparseArray<Pair<Integer, Integer>> videoTrackArray = trackInfoMap.get(type);

        if (videoTrackArray == null) {
            return;
        }

        // A negative id removes the override, returning video to adaptive selection driven by the
        // bandwidth meter.
        if (trackId >= 0) {
            Pair<Integer, Integer> trackInfoPair = videoTrackArray.get(trackId);
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(type);

            if ((trackInfoPair.first >= trackGroupArray.length) || (trackInfoPair.second >= trackGroupArray.get(trackInfoPair.first).length)) {
                mEventHandler.dispatchPlayerMinorError(PlayerErrorCode.ERROR_900, String.valueOf(trackId));
                return;
            }

            trackSelector.setSelectionOverride(type, trackGroupArray, new MappingTrackSelector.SelectionOverride(
                    fixedTrackSelectionFactory, trackInfoPair.first, trackInfoPair.second));
        }
        else {
            trackSelector.clearSelectionOverrides(type);
        }

        mEventHandler.onPlayerVideoTrackChanged(trackId);
    }

    @Override
    protected void playerSetSpeed(float speed) {
        PlaybackParameters pp = player.getPlaybackParameters();
        // Only the speed changes; the current pitch is carried over.
        PlaybackParameters p = new PlaybackParameters(speed,pp.pitch);
        player.setPlaybackParameters(p);
    }

    @Override
    protected void playerSetSurface(SurfaceView surface) {
        Log.d(TAG, "playerSetSurface(...) called");

        // A null SurfaceView clears the video output.
        player.setVideoSurface(surface == null ? null : surface.getHolder().getSurface());
    }

    @Override
    protected void playerStart() {
        Log.d(TAG, "playerStart() called");
        player.setPlayWhenReady(true);
    }

    @Override
    protected void playerStop() {
        Log.d(TAG, "playerStop() called");
        player.setPlayWhenReady(false);
    }

    @Override
    public void setInitParams(InitParams initParams) {
        super.setInitParams(initParams);
        mEventHandler.setInitParams(initParams);
    }

    @Override
    public void setPlayerRestrictions(PlayerRestrictions playerRestrictions) {
        super.setPlayerRestrictions(playerRestrictions);
        // Applies the restrictions to an existing track selector; if the player has not been
        // created yet, nothing is applied here.
        removePrepareRunnable();
    }

    private void handleScreenLocking2() {
        if (offlineLicenseChecker != null) {
            offlineLicenseChecker.setListener(null);
        }

        // Any earlier detector is detached first so a stale result cannot start a second player.
        offlineLicenseChecker = new DrmContentDetector(mContext, mInitParams.contentUrl);
        licenseCallback = new DrmContentDetector.DrmDetectListener() {
            @Override
            public void onResult(boolean hasLicense) {
                // Either result leads to startPrepareRunnable; a positive one builds the DRM
                // session manager and offline license manager first.
                if (hasLicense) {
                    onScreenLocked();
                } else {
                    startPrepareRunnable();
                }
            }
        };
        offlineLicenseChecker.setListener(licenseCallback);
        offlineLicenseChecker.startDetection();
    }

    private void onScreenLocked() {
        // On API levels below 18 DRM playback is refused with ERROR_112 and the detail "18".
        if (Util.SDK_INT < 18) {
            onScreenUnlocked();
            return;
        }

        Map<String, String> drmHeaders = null;

        // The DRM message is sent with every key request as the X-AxDRM-Message header.
        if (mInitParams.axDrmMessage != null) {
            drmHeaders = new HashMap<>();
            drmHeaders.put("X-AxDRM-Message", mInitParams.axDrmMessage);
        }

        try {
            this.drmSessionManager = (DefaultDrmSessionManager) createDrmSessionManager(drmSchemeUuid, mInitParams.licenseServerUrl, drmHeaders);
        } catch (UnsupportedDrmException e) {
            // An unsupported scheme maps to ERROR_104; any other reason maps to ERROR_105 with the
            // numeric reason, for example "reason - 1".
            PlayerErrorCode errorCode = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? PlayerErrorCode.ERROR_104 : PlayerErrorCode.ERROR_105;
            String errorString = PlayerErrorCode.ERROR_105.equals(errorCode) ? ("reason - " + String.valueOf(e.reason)) : null;

            mEventHandler.dispatchPlayerCriticalError(errorCode, errorString);
            return;
        }

        // Created only on this path, so playerPrepare attempts an offline key lookup only for DRM
        // content that passed detection.
        offlineLicenseManager = new OfflineLicenseManager(mContext);
        offlineLicenseManager.setEventListener(mEventHandler);

        startPrepareRunnable();
    }

    private void onScreenUnlocked() {
        mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_112, "18");
    }

    private void startPrepareRunnable() {
        // Adaptive selection uses the shared bandwidth meter to switch video quality until a
        // manual override is set.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // drmSessionManager is null for non-DRM content, so the renderers are built without DRM
        // support; extension renderers are off.
        player = ExoPlayerFactory.newSimpleInstance((new DefaultRenderersFactory(mContext, drmSessionManager, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)), trackSelector);

        // Hands control back to the base player, which is expected to continue with preparation
        // and surface setup.
        onPlayerCreated();
    }

    private void removePrepareRunnable() {
        PlayerRestrictions info = mConfig == null ? null : ((Configuration) mConfig).getPlayerRestrictions();

        // Only the resolution limit is applied, and only when restrictResolution is set; for
        // example, maxWidth 1280 and maxHeight 720 keep higher video tracks from being selected.
        if (trackSelector != null && info != null) {
            if (info.restrictResolution) {
                DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                        .withMaxVideoSize(info.maxWidth, info.maxHeight);
                trackSelector.setParameters(parameters);
            }
        }
    }

    private boolean onPlayerPrepared() {
        // Only checks that some network is active, not whether it is connected or can reach the
        // license server.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null;
    }

    private void updatePlayerSpeed2() {
        Log.d(TAG, "startActualPrepare() called");

        // Listeners are attached here rather than in startPrepareRunnable, so no player events
        // reach mEventHandler until the real prepare begins.
        mEventHandler.setPreparingState(true);
        player.addListener(mEventHandler);
        player.setVideoListener(mEventHandler);
        player.setTextOutput(mEventHandler);
        // Requires handler2 and dataSourceFactory from playerCreate; after playerRelease both are
        // null.
        MediaSource mediaSource = convertInitTracksToModel2();
        player.prepare(mediaSource);
    }

    private MediaSource convertInitTracksToModel2() {
        Uri uri = Uri.parse(mInitParams.contentUrl);
        int type = Util.inferContentType(uri.getLastPathSegment());

        switch (type) {
            case C.TYPE_SS:
                // For Smooth Streaming and DASH the manifest is loaded through an unmetered
                // factory while chunks use the metered dataSourceFactory.
                return new SsMediaSource(uri, createDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler2, mEventHandler);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, createDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler2, mEventHandler);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, handler2,  mEventHandler);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler2, mEventHandler);
            default:
                // A type value other than the four handled here stops preparation with an
                // IllegalStateException.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private boolean releasePlayerAndSaveState() {

        // Validates the mapped tracks in order: no mapping (ERROR_202), unsupported video
        // (ERROR_200), then unsupported audio (ERROR_201); the first failure is reported and stops
        // the check.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();

        //Return if track info is null, which means the source was not valid
        if (info == null) {
            mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_202);
            return false;
        }

        //Return if the video tracks are not supported in the current player library
        if (MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS == info.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)) {
            mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_200);
            return false;
        }

        //Return if the audio tracks are not supported in the current player library
        if (MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS == info.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)) {
            mEventHandler.dispatchPlayerCriticalError(PlayerErrorCode.ERROR_201);
            return false;
        }

        //Remember the renderer index of each track type
        for (int i = 0; i < info.length; i++) {
            int rendererType = player.getRendererType(i);

            switch (rendererType) {
                case C.TRACK_TYPE_VIDEO:
                    // These indices are static Configuration fields, so they are shared by every
                    // player instance and reflect the most recently validated source.
                    Configuration.videoRendererIndex = i;
                    break;
                case C.TRACK_TYPE_AUDIO:
                    Configuration.audioRendererIndex = i;
                    break;
                case C.TRACK_TYPE_TEXT:
                    Configuration.subtitleRendererIndex = i;
                    break;
            }
        }

        return true;
    }

    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(UUID uuid,
                                                                            String licenseUrl, Map<String, String> drmHeaders) throws UnsupportedDrmException {
        // onScreenLocked already refuses API levels below 18, so on that path this returns a
        // manager.
        if (Util.SDK_INT < 18) {
            return null;
        }

        // License requests use an unmetered HTTP factory so they do not affect bandwidth
        // estimates.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                onPlayerPaused2(false));

        if (drmHeaders != null) {
            for (String property : drmHeaders.keySet()) {
                drmCallback.setKeyRequestProperty(property, drmHeaders.get(property));
            }
        }

        // Events from the DRM session are posted on handler2 to mEventHandler, so handler2 must
        // exist before this runs.
        return new DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, handler2, mEventHandler);

    }

    private DataSource.Factory createDataSourceFactory(boolean useMeter) {
        // With useMeter the factory reports transfers to the shared bandwidth meter; otherwise it
        // reports to nothing.
        return new DefaultDataSourceFactory(mContext, useMeter ? bandwidthMeter : null,
                onPlayerPaused2(useMeter));
    }

    private HttpDataSource.Factory onPlayerPaused2(boolean useMeter) {
        // The user agent is built from the app context with "ExoPlayer" as the application name.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "ExoPlayer"),
                useMeter ? bandwidthMeter : null);
    }

    private String[] getTrackNames(int trackIndex) {
        // Returns an empty array when no track mapping exists yet.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();

        if (info == null) {
            return new String[0];
        }

        Log.d(TAG, " ***************** type = " + trackIndex + " ***************** ");

        ArrayList<String> names = new ArrayList<>();
        String trackType;

        // Any type other than video or audio is labelled "subtitle" in the log only; the filtering
        // below uses the numeric type.
        switch (trackIndex) {
            case C.TRACK_TYPE_VIDEO:
                trackType = "video";
                break;
            case C.TRACK_TYPE_AUDIO:
                trackType = "audio";
                break;
            default:
                trackType = "subtitle";
                break;
        }

        Log.d(TAG, "Currently getting tracks for " + trackType);

        // Walks every renderer whose type matches, then each group and track, so list positions
        // count handled tracks across all matching renderers.
        for (int rendererIndex = 0; rendererIndex < info.length; rendererIndex++) {
            TrackGroupArray trackGroupsArray = info.getTrackGroups(rendererIndex);

            if(trackGroupsArray.length!=0) {
                //Get rendererType
                int rendererType = player.getRendererType(rendererIndex);

                //Check to see if the renderer matches the type we're looking for
                if (trackIndex == rendererType) {
                    Log.d(TAG, "Track groups size: " + trackGroupsArray.length);

                    for (int groupIndex = 0; groupIndex < trackGroupsArray.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroupsArray.get(groupIndex);

                        Log.d(TAG, "Group size: " + trackGroup.length);

                        for (int trackIndex2 = 0; trackIndex2 < trackGroup.length; trackIndex2++) {

                            Format format = trackGroup.getFormat(trackIndex2);
                            Log.d(TAG, "Format: " + format);

                            int trackSupported = info.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex2);

                            // Only tracks whose format support value is FORMAT_HANDLED are listed
                            // and mapped. Any other value is only logged.
                            if (trackSupported != RendererCapabilities.FORMAT_HANDLED) {
                                Log.d(TAG, "Track not supported");
                            }
                            else {
                                Log.d(TAG, "Track supported, adding to tracks array");
                                SparseArray<Pair<Integer, Integer>> trackArray = trackInfoMap.get(rendererIndex);

                                if (trackArray == null) {
                                    trackArray = new SparseArray<>();
                                }

                                // The key is the position the track's name will take in the list,
                                // so select methods can turn a user's list index back into group
                                // and track indices.
                                trackArray.put(names.size(), new Pair<>(groupIndex, trackIndex2));

                                if (trackIndex == C.TRACK_TYPE_VIDEO) {
                                    // Video names are bitrates in kbit/s: 2500000 bit/s gives
                                    // "2500". An unknown bitrate, or one under 1000, gives 0 and
                                    // no name is added, so the next handled track is stored under
                                    // the same key and replaces this entry.
                                    int trackBitrate = format.bitrate == Format.NO_VALUE ? 0 : format.bitrate / 1000;

                                    if(trackBitrate!=0) {
                                        names.add(String.valueOf(trackBitrate));
                                    }

                                } else {
                                    // Audio and subtitle tracks are named by their language code
                                    // as given in the format.
                                    names.add(format.language);
                                }

                                // Stored after every handled track because a new inner array is
                                // created when the renderer had none yet.
                                trackInfoMap.put(rendererIndex, trackArray);
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, " ********************************** ");

        // The array order matches the keys stored in trackInfoMap for the handled tracks.
        String[] trackNames = new String[names.size()];
        names.toArray(trackNames);

        return trackNames;
    }
}
