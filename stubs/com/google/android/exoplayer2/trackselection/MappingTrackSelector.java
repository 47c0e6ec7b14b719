// Stand-in for ExoPlayer 2 (not served at this API): maps the loaded track groups to the renderers by type and keeps the selections current.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public abstract class MappingTrackSelector {
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0, RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1, RENDERER_SUPPORT_PLAYABLE_TRACKS = 2;
        public final int length;
        final int[] rendererTypes;
        final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
            this.length = rendererTypes.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            // The stand-in renders nothing, so it takes every track mapped to it.
            return RendererCapabilities.FORMAT_HANDLED;
        }

        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) return RENDERER_SUPPORT_PLAYABLE_TRACKS;
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Set by the player: told when the selections change. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** Maps the loaded groups to renderers of their type, then selects. */
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray groups) {
        TrackGroupArray[] mapped = new TrackGroupArray[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            List<TrackGroup> forRenderer = new ArrayList<>();
            // A group goes to every renderer of its type here; ExoPlayer maps each group to only
            // one renderer, chosen by format support.
            for (int g = 0; g < groups.length; g++) if (groups.get(g).type == rendererTypes[r]) forRenderer.add(groups.get(g));
            mapped[r] = new TrackGroupArray(forRenderer);
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, mapped);
        return selectTracks();
    }

    /** The selections for the current mapping. */
    public final TrackSelectionArray selectTracks() {
        MappedTrackInfo info = currentMappedTrackInfo;
        TrackSelection[] selections = new TrackSelection[info.length];
        for (int r = 0; r < info.length; r++) selections[r] = select(r, info.rendererTypes[r], info.trackGroups[r]);
        return new TrackSelectionArray(selections);
    }

    protected abstract TrackSelection select(int rendererIndex, int trackType, TrackGroupArray groups);

    protected final void invalidate() {
        // Nothing is reported before the first mapping here; ExoPlayer's selector notifies
        // whenever a listener is set.
        if (invalidationListener != null && currentMappedTrackInfo != null) invalidationListener.run();
    }
}
