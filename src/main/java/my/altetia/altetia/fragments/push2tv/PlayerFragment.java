/*
 * Shows a "now playing" strip with the title label, the artist and a play/pause button that drives
 * media on a remote TV. Each button action and `checkPlayState` picks one of two control paths. In
 * hotel mode they read `WSCastService`'s static flags and call the hosting activity's
 * `PauseMediaOnTV`. Otherwise they use the ConnectSDK `MediaControl` held by Core's data holder:
 * they ask for the play state when the device reports `PlayState_Subscribe`, or else sample the
 * position twice, one second apart. Tapping the strip pushes or pops a `QueueFragment`, and with
 * no `MediaControl` the button starts streaming the current item through `MakeService`.
 */
package my.altetia.altetia.fragments.push2tv;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.material.snackbar.Snackbar;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class PlayerFragment extends Fragment {

    /**
     * Inflated root view; its own click listener toggles the queue screen.
     */
    View layout;

    /**
     * Hosting activity, assigned in `onCreateView`; `checkPlayState` returns early while it is
     * null, so calls made before the view exists do nothing.
     */
    Context context;

    /**
     * Static, so every instance shares one reference; it is reloaded from the data holder each
     * time `checkPlayState` or the non-hotel button branch runs.
     */
    private static MediaControl mMediaControl;

    /**
     * Last Wi-Fi supplicant state read; only `COMPLETED` is treated as connected.
     */
    SupplicantState supState;

    WifiManager wifiManager;

    MakeService makeService;

    public ImageButton playPause;

    /**
     * Holds the first position taken by the two-sample check.
     */
    Long nowPosition;

    /**
     * Guards the position-sampling toggle so only one sample-then-command sequence runs at a time;
     * every success and error exit of that sequence sets it back to false.
     */
    boolean isClicked;

    TimeLineApiModel.LangModel lgm;

    /**
     * The four status names are compared by string: Playing and Buffering count as playing, Paused
     * and Finished as stopped, and any other status leaves the icon alone.
     */
    final String strPlaying = MediaControl.PlayStateStatus.Playing.toString();

    final String strPaused = MediaControl.PlayStateStatus.Paused.toString();

    final String strFin = MediaControl.PlayStateStatus.Finished.toString();

    final String strBuf = MediaControl.PlayStateStatus.Buffering.toString();

    ProgressBar spinner_loading;

    /**
     * Public flag consumed once by `onResume`; `onCreateView` clears it when Wi-Fi is down or the
     * dismiss flag is set.
     */
    public boolean forcePause = false;

    public PlayerFragment() {
    }

    /**
     * Only syncs the button icon and sends no play or pause command. The pause drawable means
     * media is running (a tap pauses), and the play drawable means it is stopped.
     */
    public void checkPlayState() {
        if (context == null)
            return;
        if (playPause == null)
            return;
        // Hotel mode reads static flags synchronously; no media in progress shows the play icon.
        if (Core.getInstance().getDataHolder().isHotel()) {
            if (WSCastService.IS_MEDIA_ON_GOING) {

                if (WSCastService.IS_MEDIA_PAUSED) {
                    playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                } else {
                    playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                }
            } else {
                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
            }
        } else {
            // Refreshes the shared control before use, since the held one may have changed.
            mMediaControl = Core.getInstance().getDataHolder().getMediaControl();
            if (playPause == null || mMediaControl == null) return;
            // Devices with the capability report their state directly; the others fall through to
            // position sampling.
            if (Core.getInstance().getDataHolder().getmDevice().hasCapability(MediaControl.PlayState_Subscribe)) {
                mMediaControl.getPlayState(new MediaControl.PlayStateListener() {
                    @Override
                    public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
                        String checkStatus = playStateStatus.toString();
                        if (checkStatus.equals(strPlaying) || checkStatus.equals(strBuf)) {
                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                        } else if (checkStatus.equals(strPaused) || checkStatus.equals(strFin)) {
                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError serviceCommandError) {
                    }
                });
            } else {

                // Without play state support, compare two positions a second apart to tell if media is playing
                mMediaControl.getPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long aLong) {

                        final Long firstPosition = aLong;
                        nowPosition = firstPosition;
                        // `new Handler()` with no arguments binds to the calling thread's
                        // `Looper`, so the delayed sample runs on that thread.
                        Handler handler = new Handler();

                        // The second sample is taken 1000 ms after the first position arrives.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                mMediaControl.getPosition(new MediaControl.PositionListener() {
                                    @Override
                                    public void onSuccess(Long aLong) {

                                        // Equal samples mean playback did not advance: for example
                                        // 42000 then 42000 shows the play icon, while 42000 then
                                        // 43000 shows the pause icon.
                                        if (aLong.equals(firstPosition)) {
                                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                                        } else {
                                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                                        }
                                    }

                                    @Override
                                    public void onError(ServiceCommandError serviceCommandError) {
                                    }
                                });
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(ServiceCommandError serviceCommandError) {
                    }
                });
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Labels are loaded first because the header text is taken from them a few lines below.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        // Inflates with the activity's inflater service; passing the container with attach false
        // lets the fragment manager attach the view.
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater1.inflate(R.layout.player_viewpager, container, false);
        // Every later drawable lookup and the `FlingAudioActivity` cast depend on this assignment.
        context = getActivity();
        TextViewPlus label = layout.findViewById(R.id.player_text);
        label.setText(lgm.getTitles().getNow_playing());

        makeService = new MakeService();

        // Toggles the queue screen. If the top back-stack entry is named "QueueFragment" it is
        // popped and the static reference cleared; otherwise a new `QueueFragment` is pushed into
        // `R.id.container`.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty back stack has no top name to check, so it always pushes.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    String checkTag = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    if (checkTag.equals("QueueFragment")) {
                        getFragmentManager().popBackStack();
                        FlingAudioActivity.queueFragment = null;
                    } else {
                        FlingAudioActivity.queueFragment = new QueueFragment();

                        Core.getInstance().getNavigator().beginTransaction(FlingAudioActivity.queueFragment, "QueueFragment", getFragmentManager(), R.id.container, true);
                    }
                } else {
                    FlingAudioActivity.queueFragment = new QueueFragment();

                    Core.getInstance().getNavigator().beginTransaction(FlingAudioActivity.queueFragment, "QueueFragment", getFragmentManager(), R.id.container, true);
                }
            }
        });
        // Requires arguments to be set, since `getArguments()` is dereferenced directly.
        final String artist = getArguments().getString("artist");
        TextView artistText = (TextView) layout.findViewById(R.id.player_artist);
        playPause = (ImageButton) layout.findViewById(R.id.player_ImageView_button);

        // Initial icon: with Wi-Fi not connected, the play icon is shown and `forcePause` cleared.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        supState = wifiManager.getConnectionInfo().getSupplicantState();
        if (supState != SupplicantState.COMPLETED) {
            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
            forcePause = false;
        } else {
            // When connected, a pending dismiss flag forces the play icon and is reset so it
            // applies only once.
            if (Core.getInstance().getDataHolder().isDimissJuzNow()) {
                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                forcePause = false;
                Core.getInstance().getDataHolder().setDimissJuzNow(false);
            }
        }


        spinner_loading = layout.findViewById(R.id.spinner_loading);
        artistText.setText(artist);
        // Toggles playback and sets the icon to the state that follows the command.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hotel mode flips the icon before calling `PauseMediaOnTV`, without waiting for a
                // result; nothing happens when no media is in progress.
                if (Core.getInstance().getDataHolder().isHotel()) {

                    if (WSCastService.IS_MEDIA_ON_GOING) {
                        if (WSCastService.IS_MEDIA_PAUSED) {

                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                        } else {
                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                        }
                        ((FlingAudioActivity) context).PauseMediaOnTV();
                    }
                } else {
                    // Non-hotel path: the spinner shown below is hidden on every callback exit,
                    // success or error.
                    mMediaControl = Core.getInstance().getDataHolder().getMediaControl();
                    if (mMediaControl != null) {

                        spinner_loading.setVisibility(View.VISIBLE);

                        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        supState = wifiInfo.getSupplicantState();

                        // Missing Wi-Fi only shows a message here; the command attempt still goes
                        // ahead.
                        if (supState != SupplicantState.COMPLETED) {
                            showSnackBar(Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.no_wifi));

                        }

                        // Playing or Buffering sends pause, and Paused or Finished sends play; the
                        // icon changes only when the command succeeds.
                        if (Core.getInstance().getDataHolder().getmDevice().hasCapability(MediaControl.PlayState_Subscribe)) {
                            mMediaControl.getPlayState(new MediaControl.PlayStateListener() {
                                @Override
                                public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
                                    String checkStatus = playStateStatus.toString();
                                    if (checkStatus.equals(strPlaying) || checkStatus.equals(strBuf)) {


                                        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                                                spinner_loading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(ServiceCommandError serviceCommandError) {
                                                spinner_loading.setVisibility(View.GONE);
                                            }
                                        };
                                        mMediaControl.pause(responseListener);
                                    } else if (checkStatus.equals(strPaused) || checkStatus.equals(strFin)) {

                                        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                                                spinner_loading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError(ServiceCommandError serviceCommandError) {
                                                spinner_loading.setVisibility(View.GONE);
                                            }
                                        };
                                        mMediaControl.play(responseListener);
                                    } else {
                                        // Any other status sends no command and just hides the
                                        // spinner.
                                        spinner_loading.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(ServiceCommandError serviceCommandError) {
                                    spinner_loading.setVisibility(View.GONE);
                                }
                            });
                        } else if (!isClicked) {
                            // Repeated taps while a sample is in flight skip this branch; the
                            // in-flight sequence hides the spinner when it ends.
                            isClicked = true;
                            spinner_loading.setVisibility(View.VISIBLE);
                            mMediaControl.getPosition(new MediaControl.PositionListener() {
                                @Override
                                public void onSuccess(Long aLong) {
                                    final Long firstPosition = aLong;
                                    nowPosition = firstPosition;
                                    Handler handler = new Handler();

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMediaControl.getPosition(new MediaControl.PositionListener() {
                                                @Override
                                                public void onSuccess(Long aLong) {
                                                    // A position that did not move is taken as paused,
                                                    // so play is sent; a moving position sends pause.
                                                    // For example 42000 then 42000 sends play.
                                                    if (aLong.equals(firstPosition)) {
                                                        mMediaControl.play(new ResponseListener<Object>() {
                                                            @Override
                                                            public void onSuccess(Object o) {
                                                                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                                                                spinner_loading.setVisibility(View.GONE);
                                                                isClicked = false;
                                                                // After play, the state is checked again; on this
                                                                // path that takes another one-second sample before
                                                                // the icon settles.
                                                                checkPlayState();
                                                            }

                                                            @Override
                                                            public void onError(ServiceCommandError serviceCommandError) {
                                                                spinner_loading.setVisibility(View.GONE);
                                                                isClicked = false;
                                                                checkPlayState();
                                                            }
                                                        });
                                                    } else {
                                                        // The pause path sets the icon directly and does not
                                                        // re-check the state.
                                                        mMediaControl.pause(new ResponseListener<Object>() {
                                                            @Override
                                                            public void onSuccess(Object o) {
                                                                playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                                                                spinner_loading.setVisibility(View.GONE);
                                                                isClicked = false;
                                                            }

                                                            @Override
                                                            public void onError(ServiceCommandError serviceCommandError) {
                                                                spinner_loading.setVisibility(View.GONE);
                                                                isClicked = false;
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onError(ServiceCommandError serviceCommandError) {
                                                    spinner_loading.setVisibility(View.GONE);
                                                    isClicked = false;
                                                }

                                            });
                                        }
                                    }, 1000);


                                }

                                @Override
                                public void onError(ServiceCommandError serviceCommandError) {
                                    spinner_loading.setVisibility(View.GONE);
                                    isClicked = false;
                                }
                            });
                        }
                    } else {
                        // With no control object, Wi-Fi decides the outcome: disconnected shows a
                        // message and the play icon, connected starts streaming the current item
                        // as music.
                        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        supState = wifiInfo.getSupplicantState();

                        if (supState != SupplicantState.COMPLETED) {
                            showSnackBar(Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.no_wifi));
                            playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.playminiremote));
                        } else {
                            makeService.streamIt(Core.getInstance().getDataHolder().getCurrentPlaying().getPath(), StreamType.music, Core.getInstance().getDataHolder().getCurrentPlaying().getAlbum_id());
                        }
                    }
                }
            }
        });
        return layout;
    }

    /**
     * `forcePause` is consumed once; `onCreateView` runs earlier, so `playPause` is already set
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.forcePause) {
            this.forcePause = false;
            // Reduces to "not in progress, or paused": either case shows the play icon, and
            // otherwise the icon is left unchanged.
            if (!WSCastService.IS_MEDIA_ON_GOING || (WSCastService.IS_MEDIA_ON_GOING && WSCastService.IS_MEDIA_PAUSED))
                this.playPause.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.playminiremote));
        }
    }

    /**
     * Anchors to the content view of the data holder's current activity, not this fragment's view,
     * so the message shows even if this fragment is covered.
     */
    public void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(Core.getInstance().getDataHolder().getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}
