/*
 * Contract for a player view: it is handed an IMediaPlayer, shows or hides loading and controls,
 * refreshes its audio, video, subtitle, speed, volume and track selectors from the player's state,
 * has hooks for activity pause and resume, and can be released.
 */
package my.altetia.altetia.activity.interfaces;

import android.view.ViewGroup;

import com.minoza.player.interfaces.IMediaPlayer;

import my.altetia.altetia.core.CoreActivity;

abstract public interface IMediaPlayerView {

    void hideMyControls();
    void hideLoading();
    void showLoading(boolean showLoading);
    void onStoppedPlaying();
    void onStartPlaying();
    void setPlayer(IMediaPlayer player);
    void onActivityPause();
    void onActivityResume();

    void setDebugInfo(String announcement, String info);
    void showSubtitleText(String text);
    void onPausedPlaying();
    void updateAudioSelectorsStates();
    void updateVolumeAccordingToPlayer();
    void updateTracksListAccordingToPlayer();
    void setDebugInfoVisibility(boolean debugInformationOn);
    void updateSpeedSelectorsStates();
    void updateVideoSelectorsStates();
    void updateSubtitleSelectorsStates();
    /**
     * User actions in the view are reported through this listener, whose methods are in
     * IMediaPlayerViewListener.
     */
    void setViewListener(IMediaPlayerViewListener listener);
    void setUiVolumeControlVisibility(boolean enabled);

    ViewGroup getSurfacePlaceholder();
    void release();
    void setAds(boolean ads);
    boolean getAds();

    void setCoreAct(CoreActivity coreAct);

    public void setMaxIcon(boolean toMax);
}
