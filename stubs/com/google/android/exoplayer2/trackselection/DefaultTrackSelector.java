// Stand-in for ExoPlayer 2 (not served at this API): adaptive video within the size limit, the first audio track, subtitles only when chosen; overrides and disabled renderers win.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;

public class DefaultTrackSelector extends MappingTrackSelector {
    public static final class Parameters {
        public final int maxVideoWidth, maxVideoHeight;

        private Parameters(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
        }

        public Parameters withMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            return new Parameters(maxVideoWidth, maxVideoHeight);
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();
    private final SparseBooleanArray disabledRenderers = new SparseBooleanArray();
    private Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        // The groups argument is ignored here; ExoPlayer stores the override per renderer and
        // track group array, so it lapses once other groups are mapped.
        overrides.put(rendererIndex, override);
        invalidate();
    }

    public void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
        invalidate();
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        disabledRenderers.put(rendererIndex, disabled);
        invalidate();
    }

    @Override
    protected TrackSelection select(int rendererIndex, int trackType, TrackGroupArray groups) {
        if (disabledRenderers.get(rendererIndex) || groups.length == 0) return null;
        SelectionOverride override = overrides.get(rendererIndex);
        if (override != null && override.groupIndex < groups.length) return override.factory.createTrackSelection(groups.get(override.groupIndex), override.tracks);
        TrackGroup group = groups.get(0);
        if (trackType == C.TRACK_TYPE_AUDIO) return new FixedTrackSelection(group, 0);
        // Text gets nothing here unless overridden; ExoPlayer's selector may pick a text track by
        // preferred language or default flag.
        if (trackType != C.TRACK_TYPE_VIDEO) return null;
        int[] tracks = new int[group.length];
        int count = 0;
        for (int i = 0; i < group.length; i++) {
            Format f = group.getFormat(i);
            if (f.width <= parameters.maxVideoWidth && f.height <= parameters.maxVideoHeight) tracks[count++] = i;
        }
        if (count == 0) for (int i = 0; i < group.length; i++) tracks[count++] = i;
        return adaptiveTrackSelectionFactory.createTrackSelection(group, Arrays.copyOf(tracks, count));
    }
}
