package my.altetia.altetia.activity;

import android.content.Context;

import com.minoza.player.interfaces.IMediaPlayer;

import my.altetia.altetia.activity.interfaces.IMediaPlayerFactory;

/**
 * Holds the installed player factory; asking for a player before one is installed throws.
 */
public class MediaPlayerFactory {

    private static IMediaPlayerFactory playerFactory;

    public static void setPlayerFactory(IMediaPlayerFactory factory) {
        playerFactory = factory;
    }

    public static IMediaPlayer getPlayerInstance(Context context) {
        if (playerFactory == null)
            throw new IllegalStateException("no player factory installed");
        return playerFactory.getInstance(context);
    }
}
