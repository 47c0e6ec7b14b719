/*
 * Callbacks a player view uses to report user actions: seeking to a millisecond position, volume
 * changes, play and pause, track choice by index, speed steps, closing and min/max toggling.
 */
package my.altetia.altetia.activity.interfaces;

public interface IMediaPlayerViewListener {


    void onSeekTo(long positionMs);

    void onVolumeUpdated(int newVolume);

    void onStartPlayerPlayback(boolean updateAudioVisibility);

    void onPausePlayerPlayback(boolean updateAudioVisibility);

    void onViewSubtitleTrackIndexChanged(int newIndex);

    void onViewAudioTrackIndexChanged(int newIndex);

    void onViewVideoTrackIndexChanged(int videoIndex);

    void onPlayerSpeedDecreased();

    void onPlayerSpeedIncreased();

    void onClosePressed();

    void onMinMax();

}
