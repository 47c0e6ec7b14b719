// Stand-in for ExoPlayer 2 (not served at this API): one subtitle cue.
package com.google.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
