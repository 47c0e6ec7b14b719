/*
 * Supplies an IMediaPlayer built for a given Context, together with an IConfiguration.
 */
package my.altetia.altetia.activity.interfaces;

import android.content.Context;

import com.minoza.player.interfaces.IConfiguration;
import com.minoza.player.interfaces.IMediaPlayer;

public interface IMediaPlayerFactory {

    IMediaPlayer getInstance(Context c);
    IConfiguration getConfiguration();

}
