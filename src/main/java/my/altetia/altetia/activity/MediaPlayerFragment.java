/*
 * Hosts a media player in a fragment. It links a player from MediaPlayerFactory to a player view
 * found in the inflated layout, and it listens to both. View events such as track picks, seeks,
 * play, pause and volume go to the player. Player status, error and info callbacks update the view
 * or reach the host activity through IFragmentInteraction. Listeners are added in onViewCreated
 * and onResume and removed in onPause and release, so callbacks arrive only while the fragment is
 * active. When a movie is paused, an analytics event is sent on a background task.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.minoza.player.enums.PlaybackStatus;
import com.minoza.player.interfaces.IMediaPlayer;
import com.minoza.player.interfaces.IPlayerErrorListener;
import com.minoza.player.interfaces.IPlayerInfoListener;
import com.minoza.player.interfaces.IPlayerStatusListener;
import com.minoza.player.model.InitParams;

import java.util.concurrent.TimeUnit;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.interfaces.IMediaPlayerView;
import my.altetia.altetia.activity.interfaces.IMediaPlayerViewListener;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieDetailApiModel;

/**
 * Acts as the error, info and status listener for the player and as the view listener for the
 * player view, so one instance routes events both ways.
 */
public class MediaPlayerFragment extends Fragment implements IPlayerErrorListener,
        IPlayerInfoListener, IPlayerStatusListener, IMediaPlayerViewListener {
    private final static String TAG = MediaPlayerFragment.class.getSimpleName();

    /**
     * Set once in getInstance. It enables file logging on the player and the on-screen debug info.
     */
    private boolean mDebug;
    /**
     * When false, dispatchKeyEvent leaves every key to the system and the view hides its volume
     * control.
     */
    private boolean mUiVolumeControl;
    private IMediaPlayerView mPlayerView;
    private IMediaPlayer mMediaPlayer;
    /**
     * The host activity if it implements IFragmentInteraction, otherwise null. It is cleared in
     * onDetach, so every use checks for null.
     */
    private IFragmentInteraction mListener;
    private InitParams mInitParams;
    private int mFragmentLayoutResId;
    private int mMpViewResId;
    private MyPreparedListener myPreparedListener;
    /**
     * Details of the item being played, read from the shared data holder. It may be null, and both
     * the paused branch and MediaAnalytic check for that.
     */
    MovieDetailApiModel.ItemDetails detail;

    /**
     * Uses the default fragment layout and the default player view id.
     */
    public static MediaPlayerFragment getInstance(InitParams initParams, FragmentParams params) {
        return getInstance(initParams,
                params,
                R.layout.axlibrary_fragment_media_player,
                R.id.axlibrary_media_player_view);
    }

    /**
     * Copies the flags from params and the resource ids straight into fields, so params must not
     * be null. The layout must contain a view with mediaPlayerViewResId that implements
     * IMediaPlayerView.
     */
    public static MediaPlayerFragment getInstance(InitParams initParams,
                                                  FragmentParams params,
                                                  @LayoutRes int layoutResId,
                                                  @IdRes int mediaPlayerViewResId) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        fragment.mDebug = params.isDebug;
        fragment.mUiVolumeControl = params.uiVolumeControl;
        fragment.mInitParams = initParams;
        fragment.mFragmentLayoutResId = layoutResId;
        fragment.mMpViewResId = mediaPlayerViewResId;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setFragmentListener(context);
    }

    /**
     * The Activity overload also resolves the host. setFragmentListener only overwrites the field,
     * so running it from both overloads gives the same result.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setFragmentListener(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout chosen in getInstance without attaching it, because the fragment
        // manager adds the returned view to the container.
        return inflater.inflate(mFragmentLayoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Asks the factory for a player. If that throws, a PlayerFactory is installed and the
        // request is tried once more. If the retry also throws, the method returns before any view
        // or listener setup, and mMediaPlayer and mPlayerView stay null.
        try {
            mMediaPlayer = MediaPlayerFactory.getPlayerInstance(getActivity());
        } catch (Exception e) {
                MediaPlayerFactory.setPlayerFactory(new PlayerFactory());

                try {
                    mMediaPlayer = MediaPlayerFactory.getPlayerInstance(getActivity());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
        }

        mMediaPlayer.setLogToFileEnabled(mDebug);

        // The cast throws if the view at this id does not implement IMediaPlayerView.
        mPlayerView = (IMediaPlayerView) view.findViewById(mMpViewResId);
        mPlayerView.setPlayer(mMediaPlayer);

        mPlayerView.setUiVolumeControlVisibility(mUiVolumeControl);
        mPlayerView.setDebugInfoVisibility(mDebug);

        if (mListener != null) {
            mListener.onPlayerViewCreated();
        }

        // Listeners are added before startInitialization so that status changes raised while
        // preparing reach this fragment.
        addAllListeners();
        startInitialization();
        // detail is read only after preparation has started, so a status callback may arrive while
        // it is still null.
        detail= Core.getInstance().getDataHolder().getMovieDetails();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mInitParams = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The view hears about the pause first. Then all listeners are removed, so nothing reaches
        // the fragment until onResume adds them back.
        if (mPlayerView != null) {
            mPlayerView.onActivityPause();
        }
        removeAllListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // addAllListeners checks each field for null, so it is harmless after release.
        // restorePlayer runs only while both the player and the view still exist.
        addAllListeners();
        if (mMediaPlayer != null && mPlayerView != null) {
            mPlayerView.onActivityResume();

            mMediaPlayer.restorePlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing here ties the player to the view that holds its surface. release nulls both
        // fields, and the later lifecycle methods check for that.
        release();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    /**
     * Forwarded only when a host listener is attached; otherwise the error is dropped.
     */
    @Override
    public void onPlayerCriticalError(int errorCode, final String message) {
        if (mListener != null) {
            mListener.onVideoFragmentCriticalError(errorCode, message);
        }
    }

    @Override
    public void onPlayerMinorError(int errorCode, String message) {
        if (mListener != null) {
            mListener.onVideoFragmentMinorError(errorCode, message);
        }
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
        mPlayerView.updateSpeedSelectorsStates();
    }

    @Override
    public void onDebugInfo(String infoType, String message) {
        // Debug lines from the player are shown only when debug was turned on in FragmentParams.
        if (mDebug) {
            mPlayerView.setDebugInfo(infoType, message);
        }
    }

    @Override
    public void onVideoSizeChanged(float width, float height) {
        Log.d(TAG, "onVideoSizeChanged() called with: width = [" + width + "], height = [" + height + "]");
    }

    @Override
    public void onPlayerVideoTrackChanged(int trackId) {
        Log.d(TAG, "onPlayerVideoTrackChanged() called with: trackIndex = [" + trackId + "]");
        mPlayerView.updateVideoSelectorsStates();
    }

    @Override
    public void onPlayerAudioTrackChanged(int trackId) {
        Log.d(TAG, "onPlayerAudioTrackChanged() called with: trackIndex = [" + trackId + "]");
        mPlayerView.updateAudioSelectorsStates();
    }

    @Override
    public void onPlayerSubtitlesTrackChanged(int trackId) {
        Log.d(TAG, "onPlayerSubtitlesTrackChanged() called with: trackIndex = [" + trackId + "]");
        mPlayerView.updateSubtitleSelectorsStates();
    }

    @Override
    public void onVideoBitrateChanged(int bitrate) {
        Log.d(TAG, "onVideoBitrateChanged() called with: bitrate = [" + bitrate + "]");
    }

    @Override
    public void onTracksInfoAvailable() {
        Log.d(TAG, "onTracksInfoAvailable");
    }

    @Override
    public void onPlayerStatusChanged(final PlaybackStatus playerStatus) {
        // Maps each player status onto the view. Only PAUSED_BY_APP and PAUSED_BY_USER send
        // analytics, and only PREPARED calls the prepared listener.
        switch (playerStatus) {
            case STOPPED:
                mPlayerView.hideLoading();
                mPlayerView.onStoppedPlaying();
                break;
            case PREPARING:
                // Preparation and unknown states pass true to showLoading, while buffering passes
                // false.
                mPlayerView.showLoading(true);

                break;
            case PLAYING:
                mPlayerView.onStartPlaying();
                // A pending resume position stored statically on MovieDetailActivity is applied at
                // the first PLAYING status and then reset to 0, so later PLAYING events do not
                // seek again. For example, a stored 120000.0 becomes seekTo(120000) and the stored
                // value becomes 0.0.
                if (MovieDetailActivity.POSITION_SEEK_TO > 0.0) {
                    onSeekTo((long) MovieDetailActivity.POSITION_SEEK_TO);
                    MovieDetailActivity.POSITION_SEEK_TO = 0.0;
                }
                break;
            case UNKNOWN:

                mPlayerView.showLoading(true);
                break;
            case PAUSED_BY_APP:
            case PAUSED_BY_USER:
                mPlayerView.hideLoading();
                mPlayerView.onPausedPlaying();
                // Analytics are sent only for an item with a non-empty movie value, while the
                // player exists and the view is not in ads mode.
                if(detail!=null&&!detail.getMovie().isEmpty())
                {
                    if(mMediaPlayer!=null&&!mPlayerView.getAds()) {
                        int id=detail.getId();
                        // If position and duration match to the whole second, playback is at the
                        // end, and the reported position is moved back 10000 ms. For example,
                        // duration 5400000 and position 5399700 both truncate to 5399 s, so
                        // 5389700 is sent, while position 5300000 is sent unchanged.
                        if (TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getDuration()) == TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getPosition()))
                            new MediaAnalytic("paused", id, mMediaPlayer.getPosition()-10000L).execute();
                        else
                            new MediaAnalytic("paused", id, mMediaPlayer.getPosition()).execute();
                    }
                }
                break;
            case PREPARED:
                // The host's prepared callback runs before loading is hidden and the track lists
                // are rebuilt from the player.
                if (myPreparedListener != null) {
                    myPreparedListener.onMyPrepared();

                }
                mPlayerView.hideLoading();
                mPlayerView.updateTracksListAccordingToPlayer();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBufferingStatusChanged(boolean buffering) {
        // Buffering shows the loading indicator with false, unlike the preparing states, which
        // pass true.
        if (buffering) {
            mPlayerView.showLoading(false);
        } else {
            mPlayerView.hideLoading();
        }
    }

    @Override
    public void onPlayerDidFinish() {
        if (mListener != null) {
            mListener.onVideoFragmentFinished();
        }
    }

    @Override
    public void onDimLockStatusChanged(boolean locked) {
        // Keeps the screen on while the player reports a dim lock and clears the flag when it is
        // released. Nothing happens if the fragment has no activity or window.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (locked) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onMinMax() {
        if (mListener != null) {
            mListener.onVideoFragmentMinMax();
        }
    }

    /**
     * Returns true when the key was handled here and should not reach the system volume. The host
     * must call this itself, since it is not a fragment callback.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mUiVolumeControl) {
            return false;
        }

        Log.d(TAG, "key pressed " + event.getKeyCode() + " " + event.getAction() + " " + event.getDisplayLabel());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Headset hardware button up
                case KeyEvent.KEYCODE_VOLUME_UP:
                    Log.d(TAG, "Headset - hardware button up");
                    int volume = mMediaPlayer.getVolumeLevel();
                    Log.d(TAG, "dispatchKeyEvent: before: " + volume);

                    onVolumeUp();
                    int volume2 = mMediaPlayer.getVolumeLevel();
                    Log.d(TAG, "dispatchKeyEvent: after: " + volume2);

                    // Volume up counts as handled if the level changed, or if it started at 0 or
                    // at the maximum. For example, 5 rising to 6 returns true, while a level of 3
                    // that stays at 3 below the maximum returns false and the key passes on.
                    return volume != volume2 || volume == 0 || volume == mMediaPlayer.getMaxVolumeLevel();

                // Headset hardware button down
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    Log.d(TAG, "Headset - hardware button down");
                    onVolumeDown();

                    // Volume down is always consumed, whether or not the level could drop.
                    return true;
            }
        }

        // The release of volume up is consumed as well. A volume-down release falls through to
        // false.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onVolumeUpdated(int volume) {
        // The view reads the level back from the player, so it shows whatever value the player
        // kept.
        mMediaPlayer.setVolumeLevel(volume);
        mPlayerView.updateVolumeAccordingToPlayer();
    }

    @Override
    public void onSubtitleUpdate(String text) {
        mPlayerView.showSubtitleText(text);
    }

    @Override
    public void onViewAudioTrackIndexChanged(int idx) {
        mMediaPlayer.setSelectedAudioTrack(idx);
    }

    @Override
    public void onViewVideoTrackIndexChanged(int idx) {
        mMediaPlayer.setSelectedVideoTrack(idx);
    }

    @Override
    public void onViewSubtitleTrackIndexChanged(int idx) {
        mMediaPlayer.setSelectedSubtitleTrack(idx);
    }

    @Override
    public void onStartPlayerPlayback(boolean stabilizationOnly) {
        mMediaPlayer.play();
    }

    @Override
    public void onPausePlayerPlayback(boolean stabilizationOnly) {
        mMediaPlayer.pause();
    }

    @Override
    public void onPlayerSpeedIncreased() {
        mMediaPlayer.increasePlaybackSpeed();
    }

    @Override
    public void onPlayerSpeedDecreased() {
        mMediaPlayer.decreasePlaybackSpeed();
    }

    @Override
    public void onClosePressed() {
        if (mListener != null) {
            mListener.onVideoFragmentClosed();
        } else {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onSeekTo(long position) {
        Log.d(TAG, "onSeekTo() called with: position = [" + position + "]");

        mMediaPlayer.seekTo(position);
    }

    /**
     * Only a host that implements IFragmentInteraction is kept. Any other host leaves mListener
     * unchanged and logs an error.
     */
    private void setFragmentListener(Context context) {
        if (context instanceof IFragmentInteraction) {
            mListener = (IFragmentInteraction) context;
        } else {
            Log.e(TAG, "Activity must implement IFragmentInteraction interface to be able to catch fragment events.");
        }
    }

    /**
     * Listeners come off first, so stopping the player sends no callbacks into this fragment.
     * Nulling both fields afterwards is what the null checks in onPause, onResume and getAds rely
     * on.
     */
    private void release() {
        //remove all listeners from media player and player view
        removeAllListeners();

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        if (mPlayerView != null) {
            mPlayerView.release();
        }

        mPlayerView = null;
        mMediaPlayer = null;
    }

    /**
     * Needs both the player and the view to be set. Loading is shown before the player reports any
     * status.
     */
    private void startInitialization() {

        mPlayerView.showLoading(true);

        //provide fragment placeholder for surface view
        mMediaPlayer.setSurfacePlaceholder(mPlayerView.getSurfacePlaceholder());

        //start playback or live stream
        mMediaPlayer.prepareContentPlayback(mInitParams);
    }

    /**
     * Registers this fragment on the view and on the player for each of the three player listener
     * kinds. It mirrors removeAllListeners, which sets the same four slots to null.
     */
    private void addAllListeners() {
        if (mPlayerView != null) {
            mPlayerView.setViewListener(this);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerErrorListener(this);
            mMediaPlayer.setPlayerInfoListener(this);
            mMediaPlayer.setPlayerStatusListener(this);
        }
    }

    private void removeAllListeners() {
        if (mPlayerView != null) {
            mPlayerView.setViewListener(null);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerErrorListener(null);
            mMediaPlayer.setPlayerInfoListener(null);
            mMediaPlayer.setPlayerStatusListener(null);
        }
    }

    /**
     * Steps the level by one with no bound applied here, so any limit is up to the player's
     * setVolumeLevel. The view then redraws from the player's value.
     */
    private void onVolumeUp() {
        mMediaPlayer.setVolumeLevel(mMediaPlayer.getVolumeLevel() + 1);
        mPlayerView.updateVolumeAccordingToPlayer();
    }

    private void onVolumeDown() {
        mMediaPlayer.setVolumeLevel(mMediaPlayer.getVolumeLevel() - 1);
        mPlayerView.updateVolumeAccordingToPlayer();
    }

    /**
     * Callbacks the host activity implements to learn about closing, finishing, view creation,
     * errors and min/max toggles. The host is resolved in onAttach.
     */
    public interface IFragmentInteraction {
        void onVideoFragmentClosed();

        void onVideoFragmentFinished();

        void onPlayerViewCreated();

        void onVideoFragmentCriticalError(int errorCode, String errorMessage);

        void onVideoFragmentMinorError(int errorCode, String errorMessage);

        void onVideoFragmentMinMax();
    }

    /**
     * Both flags default to false when left unset.
     */
    public static class FragmentParams {
        public boolean isDebug;
        public boolean uiVolumeControl;
    }

    public void setMyPreparedListener(MyPreparedListener myPreparedListener) {
        this.myPreparedListener = myPreparedListener;
    }

    /**
     * Called on each PREPARED status, before the view hides loading.
     */
    public interface MyPreparedListener {
        void onMyPrepared();
    }

    public void forceHideControls() {
        mPlayerView.hideMyControls();
    }

    public IMediaPlayerView getPlayerView() {
        return mPlayerView;
    }

    /**
     * Plays at once if the player is prepared. Otherwise it checks again after 2 seconds and, if
     * still not prepared, once more 3 seconds later, then gives up. Each delayed check is skipped
     * if release has nulled the player by then, and the ticks do nothing.
     */
    public void restoreME() {
        if (mMediaPlayer.getPlaybackStatus().isPrepared()) {
            mMediaPlayer.play();
        } else {
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (mMediaPlayer != null)
                        if (mMediaPlayer.getPlaybackStatus().isPrepared())
                            mMediaPlayer.play();
                        else {
                            new CountDownTimer(3000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    if (mMediaPlayer != null)
                                        if (mMediaPlayer.getPlaybackStatus().isPrepared())
                                            mMediaPlayer.play();
                                }

                            }.start();
                        }
                }
            }.start();
        }
    }

    /**
     * Only pauses; the player and view stay allocated until the view is destroyed.
     */
    public void stopMe() {
        mMediaPlayer.pause();

    }

    public void suspendMe() {
        mMediaPlayer.suspendPlayer();

    }

    /**
     * Needs the fragment to be attached, since getActivity supplies the fragment manager. Removing
     * the fragment leads to onDestroyView, which releases the player.
     */
    public void killMe() {
        getActivity().getFragmentManager().beginTransaction()
                .remove(this).commit();
    }

    public void toggleAds(boolean ads) {
        mPlayerView.setAds(ads);
    }

    /**
     * Reports false once the view has been released.
     */
    public boolean getAds() {
        if (mPlayerView != null)
            return mPlayerView.getAds();
        else
            return false;
    }

    public void toggleMaxIcon(boolean flag) {
        mPlayerView.setMaxIcon(flag);
    }

    public void setCoreAct(CoreActivity coreAct) {
        mPlayerView.setCoreAct(coreAct);
    }

    public boolean isPlaying() {
        return mMediaPlayer.getPlaybackStatus().isPlaying();
    }

    public boolean isPreparing() {
        return mMediaPlayer.getPlaybackStatus().isPreparing();
    }

    public long getCurrPos() {
        return mMediaPlayer.getPosition();
    }

    /**
     * Sends one analytics event off the main thread. Category id and category type come from
     * detail, or empty strings when detail is null.
     */
    class MediaAnalytic extends AsyncTask<Void, Void, Void> {
        private Pair<String, Integer> resultPair;
        private String event;
        private int movieId;
        private float position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        private MediaAnalytic(String event, int movieId, float position) {
            this.event = event;
            this.movieId = movieId;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (detail != null) {
                resultPair = Core.getInstance().getAppService().mediaAnalytic(event, movieId, position, detail.getCategory_id(), detail.getCategory_type());
            }
            else
                resultPair=Core.getInstance().getAppService().mediaAnalytic(event, movieId, position, "", "");
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            resultPair.second.intValue();
        }
    }
}
