/*
 * Plays a looping ringtone through one shared MediaPlayer while routing audio over Bluetooth SCO
 * in call mode; for incoming calls it also vibrates and prefers the device's default tone.
 * startMediaPlayer creates or resets the player, picks the source and prepares it asynchronously,
 * and onPrepared starts playback once the player is ready. stopMediaPlayer halts sound and
 * vibration but keeps the player for reuse, while releaseMediaPlayer returns audio to normal mode
 * and frees the player.
 */
package my.altetia.altetia.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

public class RingtoneServices implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private Context context;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Vibrator pattern: 0 ms delay, 1000 ms on, 500 ms off; startMediaPlayer passes repeat index
     * 1, so the on/off pair loops from the 1000 ms entry until cancel is called.
     */
    private long[] vibratePattern = {0, 1000, 500};

    public RingtoneServices(Context context, Integer ringtone) {
        this.context = context;
        // Builds an android.resource URI from the package name and the numeric resource id; it is
        // used for outgoing calls and as the fallback when no device tone is found.
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getPackageName() + "/" + ringtone);
    }

    /**
     * Falls back from the default ringtone to the notification sound and then the alarm sound, and
     * returns null only when none of the three is set.
     */
    private Uri incomingUri() {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            if (uri == null) {
                uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
            }
        }

        return uri;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback can only start here, because prepareAsync returns before the player is ready.
        mp.start();
    }

    public void releaseMediaPlayer() {

        if( (AudioManager)context.getSystemService(Context.AUDIO_SERVICE) != null) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setBluetoothScoOn(false); //off bluettoth audio
            mAudioManager.stopBluetoothSco();
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public void startMediaPlayer(boolean outGoing) {

        try {

            // reset puts an existing player back to the idle state, which setDataSource requires,
            // so one instance can be reused across calls.
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else
                mediaPlayer.reset();


            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.setBluetoothScoOn(true); //on bluettoth audio
                mAudioManager.startBluetoothSco();
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            if (!outGoing) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibratePattern, 1);
                Uri incoming = incomingUri();
                // This overwrites the uri field, so a later outgoing call on the same instance
                // also plays the device tone rather than the packaged resource.
                if (incoming != null)
                    uri = incoming;
            }

            mediaPlayer.setDataSource(context, uri);
            // Looping keeps the tone playing until stopMediaPlayer or releaseMediaPlayer is
            // called.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopMediaPlayer() {
        // Ringtone may not be playing
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();

        } else if (mediaPlayer != null) {
            // The player is not playing, for example while still preparing, so it is reset instead
            // of stopped; either way startMediaPlayer resets it again before reuse.
            mediaPlayer.reset();
        }
        // Vibration may not be active
        if (vibrator != null)
            vibrator.cancel();

    }

}
