// Stand-in for ExoPlayer 2 (not served at this API): receives the current subtitle cues.
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {
    public interface Output {
        void onCues(List<Cue> cues);
    }
}
