/*
 * Turns ExoPlayer callbacks and offline-license manager callbacks into the player's own status,
 * info and error events, which go out through the listener fields and setters inherited from
 * BaseEventHandler. Player state changes pass through processBufferingState, where the
 * preparingState flag makes the first buffering period report PREPARING and the first ready state
 * report PREPARED; after that, the same states report buffering on and off. DRM, loading and
 * rendering failures are sorted by exception type and message text into a PlayerErrorCode. That
 * code's description resource is formatted through the Context and sent as a critical or minor
 * error. InitParams must be set before DRM or loading errors arrive, because the sorting reads its
 * URLs.
 */
package com.minoza.player.exoplayer2;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.minoza.axlicense.IOfflinePlaybackManagerListener;
import com.minoza.player.BaseEventHandler;
import com.minoza.player.enums.PlaybackStatus;
import com.minoza.player.enums.PlayerErrorCode;
import com.minoza.player.model.InitParams;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.List;

/**
 * One instance is registered as every listener below, so player, DRM, media source, text and
 * offline-license events all meet in this class and share its fields.
 */
public class EventHandler extends BaseEventHandler implements IOfflinePlaybackManagerListener,
        ExoPlayer.EventListener,
        ExoPlayer.ExoPlayerComponent,
        SimpleExoPlayer.VideoListener,
        DefaultDrmSessionManager.EventListener,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        TextRenderer.Output {

    private static final String TAG = "EventHandler";
    /**
     * Used only to look up error description strings; dispose clears it, and after that dispatched
     * errors carry an empty message.
     */
    private Context context;
    /**
     * Receives offline license key set ids from both the download path and the restore path.
     */
    private LicenseCallback licenseCallback;
    /**
     * True from setPreparingState(true) until the first READY state, which clears it in
     * processBufferingState.
     */
    private boolean preparingState;
    /**
     * Holds the content and license URLs that error sorting compares against, plus the message
     * whose presence picks between two codes on a 400 response.
     */
    private InitParams initParams;

    /**
     * Matched as a substring of the request URI and of the error text in onDrmSessionManagerError;
     * a match yields ERROR_111 no matter what the cause is.
     */
    public static final String PROVISIONING_URL = "https://www.googleapis.com/certificateprovisioning/";

    public EventHandler(Context context, LicenseCallback licenseCallback) {
        super();
        this.context = context;
        this.licenseCallback = licenseCallback;

    }

    /**
     * Example: after setPreparingState(true), BUFFERING reports PREPARING and READY clears the
     * flag and reports PREPARED. A later BUFFERING then goes to onBufferingStatusChanged(true),
     * and the next READY goes to onBufferingStatusChanged(false).
     */
    private void processBufferingState(boolean isBuffering) {
        Log.d(TAG, "processBufferingState() called with: isBuffering = [" + isBuffering + "]" +
                " mPreparingState = [" + preparingState + "]");
        if (preparingState) {
            if (isBuffering) {
                this.onPlayerStatusChanged(PlaybackStatus.PREPARING);
            } else {
                preparingState = false;
                this.onPlayerStatusChanged(PlaybackStatus.PREPARED);
            }
        } else {
            this.onBufferingStatusChanged(isBuffering);
        }
    }

    /**
     * The code's description is a string resource id formatted with args, so args must match that
     * resource's placeholders. With no Context the message is empty but the code is still
     * dispatched.
     */
    public void dispatchPlayerCriticalError(PlayerErrorCode playerErrorCodeCriticalFinal,
                                            Object... args) {
        Log.e(TAG, "dispatchPlayerCriticalError() called with code = [" + playerErrorCodeCriticalFinal.getCode() + "]");
        String message = context != null ? context.getResources().getString(playerErrorCodeCriticalFinal.getDescription(), args) : "";
        setPlayerCriticalErrorSafe(playerErrorCodeCriticalFinal.getCode(), message);

    }

    /**
     * Same formatting as the critical path but reported as a minor error; in this class only the
     * ERROR_903 branch of checkLoadingError uses it.
     */
    public void dispatchPlayerMinorError(PlayerErrorCode minorError, Object... args) {
        Log.e(TAG, "dispatchPlayerMinorError() called with code = [" + minorError.getCode() + "]");
        String message = context != null ? context.getResources().getString(minorError.getDescription(), args) : "";
        setPlayerMinorErrorSafe(minorError.getCode(), message);
    }

    @Override
    public void dispose() {
        // The base class is disposed first, and then references to the Context and the license
        // callback are dropped so this handler no longer holds them.
        super.dispose();
        Log.d(TAG, "dispose() called");
        this.licenseCallback = null;
        this.context = null;
    }

    /**
     * Player messages are not acted on; they are only logged and recorded as debug info.
     */
    @Override
    public void handleMessage(int i, Object o) {
        Log.d(TAG, "handleMessage() called with: i = [" + i + "], o = [" + o + "]");
        setDebugInfoSafe("handleMessage", "i = [" + i + "], o = [" + o + "]");
    }

    /**
     * Only the first cue's text reaches the listener, and a null text becomes an empty string.
     * Extra cues are logged, not shown. A null or empty list sends an empty string, which clears
     * the subtitle.
     */
    @Override
    public void onCues(List<Cue> cues) {
        Log.d(TAG, "onCues() called with: cues = [" + cues + "]");
        if (mPlayerInfoListener != null) {
            String subtitleText = "";
            if (cues != null && cues.size() > 0) {
                if (cues.get(0).text != null) {
                    subtitleText = cues.get(0).text.toString();
                }
                Log.d(TAG, "Dispatching onSubtitleUpdate event with text: " + subtitleText);
                if (cues.size() > 1) {
                    Log.e(TAG, "Cues size is greater than 1, 2nd cue text: " + cues.get(1).text);
                }
                mPlayerInfoListener.onSubtitleUpdate(subtitleText);
            } else {
                mPlayerInfoListener.onSubtitleUpdate("");
            }
        }
    }

    /**
     * Format switches are recorded as debug info only and do not update the reported bitrate;
     * onTracksChanged does that.
     */
    @Override
    public void onDownstreamFormatChanged(int i, Format format, int i1, Object o, long l) {
        Log.d(TAG, "onDownstreamFormatChanged() called with: i = [" + i + "], format = [" + format + "], i1 = [" + i1 + "], o = [" + o + "], l = [" + l + "]");
        setDebugInfoSafe("onDownstreamFormatChanged", "i = [" + i + "], format = [" + format + "], i1 = [" + i1 + "], o = [" + o + "], l = [" + l + "]");

    }

    /**
     * The DRM key lifecycle callbacks only log and change no state.
     */
    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "onDrmKeysLoaded() called");
    }

    @Override
    public void onDrmKeysRemoved() {
        Log.d(TAG, "onDrmKeysRemoved() called");
    }

    @Override
    public void onDrmKeysRestored() {
        Log.d(TAG, "onDrmKeysRestored() called");
    }

    /**
     * Starts from ERROR_105 with no argument. Order matters and the first match wins. A
     * provisioning failure (DeniedByServerException, a provisioning request URI, or the
     * provisioning URL in the text) gives ERROR_111. Otherwise the cause text decides: expired
     * keys give ERROR_302, a malformed URL gives ERROR_100 with the license URL, an unknown host
     * naming the license host gives ERROR_207, and response code 400 gives ERROR_101 or ERROR_102.
     * Anything else stays ERROR_105 with the cause text as argument.
     */
    @Override
    public void onDrmSessionManagerError(Exception e) {
        PlayerErrorCode playerErrorCode = PlayerErrorCode.ERROR_105;
        Object errorArgument = null;
        // A null exception is reported at once with a fixed argument, before any field of it is
        // read.
        if (e == null) {
            dispatchPlayerCriticalError(PlayerErrorCode.ERROR_105, "Exception is null");
            return;
        }
        Log.e(TAG, "onDrmSessionManagerError() called with: e = [" + e.toString() + "]");
        String errorMsg = e.toString();
        // Matching uses the cause's text when there is one, because the DRM manager usually wraps
        // the real failure. Without a cause, the exception's own text is used.
        String errorCauseMsg = e.getCause() != null ? e.getCause().toString() : errorMsg;
        String contentHost = TextUtils.isEmpty(initParams.licenseServerUrl) ? "" : Uri.parse(initParams.licenseServerUrl).getHost();
        Boolean isProvisioningRequestFailed = false;
        // Only HTTP data source exceptions carry a DataSpec, so only they can be recognised as
        // provisioning failures by their request URI.
        if (e instanceof HttpDataSource.HttpDataSourceException) {
            DataSpec dataSpec = ((HttpDataSource.HttpDataSourceException) e).dataSpec;
            if (dataSpec != null && !TextUtils.isEmpty(dataSpec.uri.toString())) {
                isProvisioningRequestFailed = dataSpec.uri.toString().contains(PROVISIONING_URL);
            }
        }
        if (!(e instanceof DeniedByServerException || isProvisioningRequestFailed || errorMsg.contains(PROVISIONING_URL))) {
            if (errorCauseMsg.contains("com.google.android.exoplayer2.drm.KeysExpiredException")) {
                playerErrorCode = PlayerErrorCode.ERROR_302;
            } else if (errorCauseMsg.startsWith("java.net.MalformedURLException")) {
                playerErrorCode = PlayerErrorCode.ERROR_100;
                errorArgument = initParams.licenseServerUrl;
            } else if (errorCauseMsg.contains("java.net.UnknownHostException") && errorCauseMsg.contains(contentHost)) {
                playerErrorCode = PlayerErrorCode.ERROR_207;
            } else if (errorCauseMsg.endsWith("HttpDataSource$InvalidResponseCodeException: Response code: 400")) {
                // ERROR_101 when InitParams has no DRM message set, ERROR_102 when it has one.
                playerErrorCode = TextUtils.isEmpty(initParams.axDrmMessage) ? PlayerErrorCode.ERROR_101 : PlayerErrorCode.ERROR_102;
            } else {
                errorArgument = errorCauseMsg;
            }
        } else {
            playerErrorCode = PlayerErrorCode.ERROR_111;
        }
        dispatchPlayerCriticalError(playerErrorCode, errorArgument);
    }

    /**
     * The manager's status code is used directly as a player error code through getByCode, and it
     * is dispatched with no format arguments.
     */
    @Override
    public void onLicenseDownloadFailed(int statusCode, String errorText, String manifestUrl) {
        Log.e(TAG, "onLicenseDownloadFailed for manifest: " + manifestUrl + " code: " + statusCode);
        dispatchPlayerCriticalError(PlayerErrorCode.getByCode(statusCode));
    }

    /**
     * A freshly downloaded key set id goes to the same callback method as a restored one, so the
     * receiver treats both the same.
     */
    @Override
    public void onLicenseDownloadedWithResult(String manifestUrl, byte[] result) {
        licenseCallback.onKeysRestored(manifestUrl, result);
    }

    @Override
    public void onLicenseKeysRestored(String manifestUrl, byte[] offlineLicenseKeySetId) {
        licenseCallback.onKeysRestored(manifestUrl, offlineLicenseKeySetId);
    }

    /**
     * A failed restore is not reported as a player error; the callback gets the manifest URL and
     * decides what to do next.
     */
    @Override
    public void onLicenseRestoreFailed(int statusCode, String errorText, String manifestUrl) {
        Log.d(TAG, "License restore failed for manifest: " + manifestUrl + " code: " + statusCode);
        licenseCallback.onRestoreFailed(manifestUrl);
    }

    /**
     * Cancelled, completed and started loads only feed debug info; only onLoadError below affects
     * playback state.
     */
    @Override
    public void onLoadCanceled(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o,
                               long l, long l1, long l2, long l3, long l4) {
        Log.d(TAG, "onLoadCanceled() called with: dataSpec = [" + dataSpec + "]");
        setDebugInfoSafe("onLoadCanceled", "dataSpec = [" + dataSpec + "], i = [" + i + "], i1 = [" + i1 + "], format = [" + format + "], i2 = [" + i2 + "], o = [" + o + "], l = [" + l + "], l1 = [" + l1 + "], l2 = [" + l2 + "]");

    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o,
                                long l, long l1, long l2, long l3, long l4) {
        Log.d(TAG, "onLoadCompleted() called with: dataSpec = [" + dataSpec + "]");
        setDebugInfoSafe("onLoadCompleted", "dataSpec = [" + dataSpec + "], i = [" + i + "], i1 = [" + i1 + "], format = [" + format + "], i2 = [" + i2 + "], o = [" + o + "], l = [" + l + "], l1 = [" + l1 + "], l2 = [" + l2 + "]");
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o,
                            long l, long l1, long l2, long l3, long l4, IOException e, boolean b) {
        Log.d(TAG, "onLoadError() called with: dataSpec = [" + dataSpec + "]");
        checkLoadingError(e, dataSpec);
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int i, int i1, Format format, int i2, Object o,
                              long l, long l1, long l2) {
        Log.d(TAG, "onLoadStarted() called with: dataSpec = [" + dataSpec + "]");
        setDebugInfoSafe("onLoadStarted", "dataSpec = [" + dataSpec + "], i = [" + i + "], i1 = [" + i1 + "], format = [" + format + "], i2 = [" + i2 + "], o = [" + o + "], l = [" + l + "], l1 = [" + l1 + "], l2 = [" + l2 + "]");
    }

    @Override
    public void onLoadingChanged(boolean b) {
        Log.d(TAG, "onLoadingChanged() called with: loading = [" + b + "]");
        setDebugInfoSafe("onLoadingChanged", "loading = [" + b + "]");

    }

    /**
     * Speed changes reach the info listener; pitch and other parameters are ignored.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged() called");
        setDebugInfoSafe("onPositionDiscontinuity", "onPositionDiscontinuity called");
        if (mPlayerInfoListener != null) {
            Log.d(TAG, "Dispatching onPlaybackSpeedChanged event with speed: " + playbackParameters.speed);
            mPlayerInfoListener.onPlaybackSpeedChanged(playbackParameters.speed);
        }
    }

    /**
     * When a cause is present, both the text and the stack trace are taken from the cause, so the
     * provisioning check below looks at the innermost failing method. Renderer failures are split
     * by exception type. Unexpected failures whose top frame is getProvisionRequest share
     * ERROR_110 with crypto errors. Everything else is ERROR_0 with the message text.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, e.getStackTrace()[0].toString());
        String errorMsg = e.toString();
        StackTraceElement[] stackTraceElement = e.getStackTrace();
        if (e.getCause() != null) {
            errorMsg = e.getCause().toString();
            stackTraceElement = e.getCause().getStackTrace();
        }
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception rendererException = e.getRendererException();
            if (rendererException instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) rendererException;
                // With no decoder name, no decoder was found: a failed codec query gives
                // ERROR_108, a missing secure decoder gives ERROR_107, and any other case gives
                // ERROR_106 with the MIME type. A named decoder that failed to start gives
                // ERROR_109 with its name.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        dispatchPlayerCriticalError(PlayerErrorCode.ERROR_108);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        dispatchPlayerCriticalError(PlayerErrorCode.ERROR_107, decoderInitializationException.mimeType);
                    } else {
                        dispatchPlayerCriticalError(PlayerErrorCode.ERROR_106, decoderInitializationException.mimeType);
                    }
                } else {
                    dispatchPlayerCriticalError(PlayerErrorCode.ERROR_109, decoderInitializationException.decoderName);
                }
                // error in media Codec
            } else if (rendererException instanceof MediaCodec.CryptoException) {
                dispatchPlayerCriticalError(PlayerErrorCode.ERROR_110, errorMsg);
            } else {
                dispatchPlayerCriticalError(PlayerErrorCode.ERROR_0, errorMsg);
            }
        } else if ((e.type == ExoPlaybackException.TYPE_UNEXPECTED) && (stackTraceElement != null) && stackTraceElement.length > 0 && "getProvisionRequest".equals(stackTraceElement[0].getMethodName())) {
            dispatchPlayerCriticalError(PlayerErrorCode.ERROR_110, errorMsg);
        } else {
            dispatchPlayerCriticalError(PlayerErrorCode.ERROR_0, errorMsg);
        }
    }

    /**
     * playWhenReady is logged but ignored. BUFFERING and READY go through the preparing logic,
     * ENDED tells the status listener that playback finished, IDLE is only logged, and any other
     * value reports UNKNOWN.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                Log.d(TAG, "Status: buffering");
                processBufferingState(true);
                break;
            case ExoPlayer.STATE_READY:
                Log.d(TAG, "Status: ready");
                processBufferingState(false);
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d(TAG, "Status: ended");
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onPlayerDidFinish();
                }
                break;
            case ExoPlayer.STATE_IDLE:
                Log.d(TAG, "Status: idle");
                break;
            default:
                Log.d(TAG, "Status: unknown");
                this.onPlayerStatusChanged(PlaybackStatus.UNKNOWN);
                break;
        }
    }

    /**
     * Synchronized on this handler, so status changes from different callbacks reach the base
     * class one at a time.
     */
    @Override
    public synchronized void onPlayerStatusChanged(PlaybackStatus playbackStatus) {
        Log.d(TAG, "onPlayerStatusChanged() called with: status = [" + playbackStatus + "]");
        super.onPlayerStatusChanged(playbackStatus);
    }

    /**
     * Seeks, first frame and timeline changes are recorded as debug info only.
     */
    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "onPositionDiscontinuity() called");
        setDebugInfoSafe("onPositionDiscontinuity", "onPositionDiscontinuity called");

    }

    @Override
    public void onRenderedFirstFrame() {
        Log.d(TAG, "onRenderedFirstFrame() called");
        setDebugInfoSafe("onRenderedFirstFrame", "onRenderedFirstFrame called");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {
        Log.d(TAG, "onTimelineChanged() called with: timeline = [" + timeline + "], o = [" + o + "]");
        setDebugInfoSafe("onTimelineChanged", "timeline = [" + timeline + "], o = [" + o + "]");
    }

    /**
     * For each adaptive or fixed selection, the format at the currently selected index is read.
     * Null slots and other selection types fail both instanceof checks and are skipped. Only
     * formats with a video container MIME type report a bitrate. An unknown bitrate of -1 is
     * reported as 0, and each video selection fires its own event.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        Log.d(TAG, "onTracksChanged() called with: trackGroupArray = [" + trackGroupArray + "], trackSelectionArray = [" + trackSelectionArray + "]");
        setDebugInfoSafe("onTracksChanged", "trackGroupArray = [" + trackGroupArray + "], trackSelectionArray = [" + trackSelectionArray + "]");
        TrackSelection[] trackSelections = trackSelectionArray.getAll();
        for (TrackSelection trackSelection : trackSelections) {
            Format foundFormat = null;
            if (trackSelection instanceof AdaptiveTrackSelection) {
                AdaptiveTrackSelection adaptiveTrackSelection = (AdaptiveTrackSelection) trackSelection;
                foundFormat = adaptiveTrackSelection.getFormat(adaptiveTrackSelection.getSelectedIndex());
            } else if (trackSelection instanceof FixedTrackSelection) {
                FixedTrackSelection adaptiveTrackSelection = (FixedTrackSelection) trackSelection;
                foundFormat = adaptiveTrackSelection.getFormat(adaptiveTrackSelection.getSelectedIndex());
            }
            if (foundFormat != null && MimeTypes.isVideo(foundFormat.containerMimeType)) {
                if (mPlayerInfoListener != null) {
                    mPlayerInfoListener.onVideoBitrateChanged(foundFormat.bitrate == -1 ? 0 : foundFormat.bitrate);
                }
            }
        }
    }

    @Override
    public void onUpstreamDiscarded(int i, long l, long l1) {
        Log.d(TAG, "onUpstreamDiscarded() called with: i = [" + i + "], l = [" + l + "], l1 = [" + l1 + "]");
        setDebugInfoSafe("onUpstreamDiscarded", "i = [" + i + "], l = [" + l + "], l1 = [" + l1 + "]");
    }

    /**
     * Only width and height are forwarded; rotation and pixel aspect ratio are logged and dropped.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "onVideoSizeChanged() called with: width = [" + width + "], height = [" + height + "], unappliedRotationDegrees = [" + unappliedRotationDegrees + "], pixelWidthHeightRatio = [" + pixelWidthHeightRatio + "]");
        if (mPlayerInfoListener != null) {
            Log.d(TAG, "Dispatching onVideoSizeChanged event with width: " + width + " and height: " + height);
            mPlayerInfoListener.onVideoSizeChanged(width, height);
        }
    }

    /**
     * Must be called before errors that are sorted by URL arrive; both onDrmSessionManagerError
     * and checkLoadingError with a request read these fields.
     */
    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    /**
     * Set to true before preparing a stream so that its first buffering and ready states are
     * reported as PREPARING and PREPARED.
     */
    public void setPreparingState(boolean preparingState) {
        this.preparingState = preparingState;
    }

    /**
     * The remaining offline-manager callbacks have empty bodies; only download results, restore
     * results and their failures are acted on.
     */
    @Override
    public void onLicenseDownloaded(String downloadLicenseUrl) {
    }

    @Override
    public void onLicenseReleased(String releaseLicenseUrl) {
    }

    @Override
    public void onAllLicensesReleased() {
    }

    @Override
    public void onLicenseCheck(boolean licenseExists, String checkLicenseUrl) {
    }

    @Override
    public void onLicenseCheckFailed(int statusCode, String errorText, String checkLicenseUrl) {
    }

    @Override
    public void onLicenseReleaseFailed(int statusCode, String errorText, String releaseLicenseUrl) {
    }

    @Override
    public void onAllLicensesReleaseFailed(int statusCode, String errorText) {
    }

    /**
     * Extractor source errors carry no request, so checkLoadingError receives null and can only
     * match on the exception text or fall through to the minor error.
     */
    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "onLoadError() called with: e = [" + e.toString() + "]");
        checkLoadingError(e, null);
    }

    /**
     * Checks run in order and the first match wins. A request whose URI the content URL ends with
     * gives ERROR_203. A URI ending in init.mp4 gives ERROR_208 with that URI. An aborted socket
     * connection gives ERROR_400. Each of these is critical. Everything else is the minor
     * ERROR_903.
     */
    private void checkLoadingError(Exception e, DataSpec dataSpec) {
        Log.e(TAG, "checkLoadingError", e);
        String objectDescription = e.toString();
        PlayerErrorCode errorCode;
        Object errorArgument = null;
        // endsWith lets both an absolute request URI equal to the content URL and a relative one
        // such as the manifest file name count as a failure of the content itself.
        if (dataSpec != null && initParams.contentUrl.endsWith(dataSpec.uri.toString())) {
            errorCode = PlayerErrorCode.ERROR_203;
        } else if (dataSpec != null && dataSpec.uri.toString().endsWith("init.mp4")) {
            errorCode = PlayerErrorCode.ERROR_208;
            errorArgument = dataSpec.uri.toString();
        } else if (objectDescription.contains("HttpDataSource$HttpDataSourceException: java.net.SocketException: Software caused connection abort")) {
            errorCode = PlayerErrorCode.ERROR_400;
        } else {
            errorCode = PlayerErrorCode.ERROR_903;
            // Example: for the text "HttpDataSourceException: timeout" and the URI seg5.m4s, the
            // message becomes "HttpDataSourceException: timeout | file: seg5.m4s". The file is not
            // appended when the text already names it.
            if (dataSpec != null && !objectDescription.contains(dataSpec.uri.toString())) {
                objectDescription = objectDescription + " | file: " + dataSpec.uri.toString();
            }
            // Returns here so that ordinary segment failures are reported as minor and never reach
            // the critical dispatch below.
            dispatchPlayerMinorError(errorCode, objectDescription);
            return;

        }
        dispatchPlayerCriticalError(errorCode, errorArgument);
    }

    /**
     * Implemented by the owner of this handler to receive offline key set ids per manifest URL, or
     * to be told that restoring them failed.
     */
    interface LicenseCallback {
        void onKeysRestored(String offlineLicenseUrl, byte[] offlineLicenseKeySetId);

        void onRestoreFailed(String manifestUrl);
    }
}
