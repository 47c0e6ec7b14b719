/*
 * Supplies IMediaPlayerFactory users with an exoplayer2-backed player and configuration:
 * getInstance delegates to MediaPlayer.instance(context), while getConfiguration creates a new
 * Configuration on each call.
 */
package my.altetia.altetia.activity;

import android.content.Context;

import com.minoza.player.exoplayer2.Configuration;
import com.minoza.player.exoplayer2.MediaPlayer;
import com.minoza.player.interfaces.IConfiguration;
import com.minoza.player.interfaces.IMediaPlayer;

import my.altetia.altetia.activity.interfaces.IMediaPlayerFactory;

public class PlayerFactory implements IMediaPlayerFactory {

    @Override
    public IMediaPlayer getInstance(Context context) {
        return MediaPlayer.instance(context);
    }

    @Override
    public IConfiguration getConfiguration() {
        return new Configuration();
    }
}
