/*
 * Shows a music browser with album, artist and song tabs above a swipeable bottom player whose
 * pages follow the player queue kept in Core's data holder. Swiping the player selects a song,
 * moves the playing highlight in the queue, song and artist lists, and either streams the song
 * through MakeService or, in hotel mode, runs the login flow before casting it to the TV. Casting
 * publishes the audio file and optional artwork with WSCastService.makeTheService and sends a JSON
 * request over the bound WSCastService instance, so mService must be connected first. The pending
 * song fields and trackTask carry a request across the login or QR scan round trip. onResume and
 * onPause pair the broadcast receiver registration with the service binding.
 */
package my.altetia.altetia.activity.push2tv;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.connectsdk.service.capability.MediaControl;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.adapter.push2tv.FlingArtistRecyclerAdapter;
import my.altetia.altetia.adapter.push2tv.PlayerViewPagerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.fragments.push2tv.AlbumFragment;
import my.altetia.altetia.fragments.push2tv.ArtistFragment;
import my.altetia.altetia.fragments.push2tv.PlayerFragment;
import my.altetia.altetia.fragments.push2tv.QueueFragment;
import my.altetia.altetia.fragments.push2tv.SongsFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.utils.SlidingTabLayout;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;
import my.altetia.altetia.utils.push2tv.MakeAudioList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static fragment and pager fields can be reached by other classes without an activity
 * reference; onCreate reassigns the player pager, its adapter and the album, artist and songs
 * fragments each time it runs.
 */
public class FlingAudioActivity extends CoreActivity {


    /**
     * Localized text read once in onCreate and used for the toolbar title, tab names and snackbar
     * messages.
     */
    TimeLineApiModel.LangModel labels;
    public static AlbumFragment albumFragment;
    public static ArtistFragment artistFragment;
    public static SongsFragment songsFragment;
    public static QueueFragment queueFragment;
    public static ViewPager playerViewPager;
    public static PlayerViewPagerAdapter playerViewPagerAdapter;
    ProgressBar progressBar;
    FrameLayout frame;
    CustomPagerAdapter mCustomPagerAdapter;
    SlidingTabLayout tabs;
    ViewPager mViewPager;
    Toolbar toolbar;
    Menu menu;
    ImageView backButton;
    TextViewPlus textView;
    Typeface heroFont;
    View toolbar_extern;
    ImageView icon;
    public static HashMap<String, Boolean> inProgressHash;
    public static boolean isDialogShowing;
    public WSCastService mService;
    Context context;
    /**
     * Holds the requested_task given to the last doLoginOption call; the result handlers for
     * request codes 100 and 2008 read it to choose which listener runs after login, and an empty
     * value makes the code 100 handler do nothing.
     */
    private String trackTask = "";
    MakeService makeService;


    String status = "";
    final String strPlaying = MediaControl.PlayStateStatus.Playing.toString();
    final String strPaused = MediaControl.PlayStateStatus.Paused.toString();
    final String strFin = MediaControl.PlayStateStatus.Finished.toString();
    final String strBuf = MediaControl.PlayStateStatus.Buffering.toString();

    /**
     * Matches on getAddedTime rather than on equals, and returns the first match or -1 for no
     * match or an empty list. Example: added times [5, 9, 9] with x at 9 gives 1.
     */
    public static int indexOf(FlingAudioModel x, List<FlingAudioModel> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAddedTime() == x.getAddedTime())
                return i;
        }
        return -1;
    }

    /**
     * Works on the pager from the most recent onCreate, so it requires onCreate to have assigned
     * playerViewPager.
     */
    public static void playerSetVisible() {

        playerViewPager.setVisibility(View.VISIBLE);
    }


    private static MediaControl mMediaControl;


    /**
     * Builds the toolbar inside the container frame, then the player pager over the shared queue,
     * then the three list fragments that initView later puts into the tab pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = FlingAudioActivity.this;

        makeService = new MakeService();
        progressBar = findViewById(R.id.progressBar);
        frame = findViewById(R.id.container);
            // The shared toolbar from the data holder is hidden because this screen draws its own
            // toolbar inside the container frame.
            Core.getInstance().getDataHolder().getToolbar().setVisibility(View.GONE);
            chatLy = (RelativeLayout) frame.findViewById(R.id.toolbar_chat_ly);
            chatButton = (ImageView) frame.findViewById(R.id.toolbar_chat);
            chatCountLabel = (TextViewPlus) frame.findViewById(R.id.chat_unread_count_core);
            chatLy.setVisibility(View.VISIBLE);
            // The chat icon depends on whether live chat is enabled; onResume repeats this check
            // so a change is picked up on return.
            if(Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat())
                chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
            else
                chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));

            chatLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog is created and shown before the chat session check
                    // starts, so the user sees progress during the background check.
                    loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), labels.getMessages().getLoading(), false);
                    loginProgressDialog.show();
                    new ChatSessionCheckAsync().execute();
                }
            });


        toolbar = frame.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        textView = frame.findViewById(R.id.title);
        // The font is loaded from assets on every onCreate and applied only to the title view.
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
        textView.setTypeface(heroFont);
        icon = frame.findViewById(R.id.toolbar_icon);
        backButton = (ImageView) frame.findViewById(R.id.toolbar_back);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        playerViewPager = findViewById(R.id.fragment_audio_pager_player);
        playerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int defaultPos) {

                // isPlayFromBottomPlayer works as a one-shot guard: when false, the page change
                // came from code such as the setCurrentItem call in onCreate, so the flag is
                // re-armed and nothing plays; when true, the selection is treated as a user swipe
                // and the song at defaultPos is played.
                if (!Core.getInstance().getDataHolder().isPlayFromBottomPlayer()) {
                    Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);
                } else {
                    if (queueFragment != null) {
                        // Refreshes the row that was highlighted before and the newly selected row
                        // so the queue's playing indicator moves to the new song.
                        queueFragment.myrecyclerview.getAdapter().notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnQueueFragPos());
                        queueFragment.myrecyclerview.getAdapter().notifyItemChanged(defaultPos);

                    }
                    // defaultPos indexes the queue list directly because the pager adapter was
                    // built over that same list in onCreate.
                    FlingAudioModel tempSong = Core.getInstance().getDataHolder().getPlayerQueue().get(defaultPos);
                    Core.getInstance().getDataHolder().setCurrentPlaying(tempSong);
                    if (songsFragment.recyclerView != null) {
                        RecyclerView.Adapter songsAdapter = songsFragment.recyclerView.getAdapter();

                        songsAdapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnSongFragPos());

                        // For songs whose fragType is not 2, the row is found by scanning
                        // getAllSongs for a matching _id. Example: ids [4, 7, 9] with the selected
                        // song at id 9 refresh row 2. For fragType 2, the index stored on the song
                        // is used instead.
                        if (tempSong.getFragType() != 2) {
                            int index = 0;
                            for (FlingAudioModel tmp : Core.getInstance().getDataHolder().getAllSongs()) {
                                if (tmp.get_id() == tempSong.get_id()) {
                                    songsAdapter.notifyItemChanged(index);
                                    break;
                                }
                                index++;
                            }
                        } else
                            songsAdapter.notifyItemChanged(tempSong.getIndex());
                    }
                    // The artist song list is reached through a static field on
                    // FlingArtistRecyclerAdapter; the artist comes from the folder artist map
                    // keyed by getTitleKey, and its songs are scanned by _id as in the song list.
                    if (FlingArtistRecyclerAdapter.songFromArtistFragment != null) {
                        if (FlingArtistRecyclerAdapter.songFromArtistFragment.recyclerView != null) {

                            RecyclerView.Adapter songsFromArtistAdapter = FlingArtistRecyclerAdapter.songFromArtistFragment.recyclerView.getAdapter();
                            songsFromArtistAdapter.notifyItemChanged(Core.getInstance().getDataHolder().getDancingOnArtistFragPos());
                            int index = 0;
                            String artistName = Core.getInstance().getDataHolder().getTitleKey();
                            FlingArtistModel tmpArtist = Core.getInstance().getDataHolder().getFolderArtistHashMap().get(artistName);
                            for (FlingAudioModel tmp : tmpArtist.getSongs()) {
                                if (tmp.get_id() == tempSong.get_id()) {
                                    songsFromArtistAdapter.notifyItemChanged(index);
                                    break;
                                }
                                index++;
                            }
                        }
                    }

                    // In hotel mode playback goes through the login flow with task "AudioAct".
                    // That task matches neither "MakeService" nor "WSCastService", so once login
                    // succeeds or is not needed the request falls to castToTVSkipLoginCheck. Otherwise the song
                    // is streamed directly.
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        try {
                            // The pause icon is shown before the login flow starts, and any
                            // exception from instantiateItem is swallowed so that a failed icon
                            // update never stops the cast.
                            PlayerFragment fragment = (PlayerFragment) playerViewPager.getAdapter().instantiateItem(playerViewPager, playerViewPager.getCurrentItem());
                            if (fragment != null) {
                                fragment.playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                            }
                        } catch (Exception e) {
                        }
                        doLoginOption(tempSong.getPath(), tempSong.getTitle(), getAlbumArtBySong(tempSong.get_id(), tempSong.getAlbum_id()), tempSong.getArtist(), "AudioAct", 200, 2008);

                    } else {
                        // A new local MakeService shadows the field of the same name; streaming
                        // uses the music stream type and the song's album id.
                        MakeService makeService = new MakeService();
                        makeService.streamIt(tempSong.getPath(), StreamType.music, tempSong.getAlbum_id());

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });


        playerViewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {


            }
        });


        // The adapter wraps the data holder's queue list, so later changes to that list take
        // effect here after notifyDataSetChanged.
        playerViewPagerAdapter = new PlayerViewPagerAdapter(getSupportFragmentManager(), Core.getInstance().getDataHolder().getPlayerQueue());


        playerViewPager.setAdapter(playerViewPagerAdapter);


        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(false);
        // List.indexOf matches by equals, not by added time as the static indexOf above does.
        playerViewPager.setCurrentItem(Core.getInstance().getDataHolder().getPlayerQueue().indexOf(Core.getInstance().getDataHolder().getCurrentPlaying()));
        // Re-arming the flag here covers the case where setCurrentItem fires no page change, for
        // example when the target is already the current item, which would otherwise leave the
        // next user swipe ignored.
        Core.getInstance().getDataHolder().setPlayFromBottomPlayer(true);
        //Now we remember on start there is no queue this will just help not to display null player
        if (Core.getInstance().getDataHolder().getPlayerQueue().size() == 0)
            playerViewPager.setVisibility(View.INVISIBLE);
        else {

            playerViewPagerAdapter.notifyDataSetChanged();
            playerViewPager.setVisibility(View.VISIBLE);
        }


        // New fragment instances are made on every onCreate, and CustomPagerAdapter hands back
        // these static instances rather than creating its own.
        albumFragment = new AlbumFragment();
        artistFragment = new ArtistFragment();
        songsFragment = new SongsFragment();

    }


    /**
     * Queries the MediaStore albums table for the ALBUM_ART column of the row whose _ID equals
     * albumId, and returns the first row's value. The result stays an empty string when there is
     * no row, the cursor is null or any exception is thrown; songId plays no part in the query.
     */
    public String getAlbumArtBySong(long songId, long albumId) {
        String uri = "";

        Cursor c = null;
        try {
            c = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                    new String[]{Long.toString(albumId)}, null);


            if (c != null) {
                if (c.moveToFirst())
                    uri = c.getString(0);
                c.close();
            }
        } catch (Exception e) {
        }

        return uri;
    }

    /**
     * Notified with true after a successful login and with false when the login flow reports that
     * no login was needed.
     */
    public interface WSCastServiceListener {
        void onWSCastService(boolean isAuthorize);
    }

    public void setWsCastServiceListener(WSCastServiceListener listener) {
        this.wsCastServiceListener = listener;
    }

    public WSCastServiceListener wsCastServiceListener;

    /**
     * Called when a login flow started for the "MakeService" task either succeeds or turns out not
     * to be needed.
     */
    public interface MakeServicesListener {
        void onMakeService();
    }

    public void setMakeServicesListener(MakeServicesListener listener) {
        this.makeServicesListener = listener;
    }

    MakeServicesListener makeServicesListener;

    /**
     * If the login data flag is set, publishes the files and sends the cast request at once;
     * otherwise it stores the song as pending and starts a QR scan login whose listener calls this
     * method again with the pending values.
     */
    public void castToTV(String path, String title, String artWorkPath, String artist) {

        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {

            try {
                PlayerFragment fragment = (PlayerFragment) playerViewPager.getAdapter().instantiateItem(playerViewPager, playerViewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment.playPause != null) {
                        fragment.playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                    }

                }
            } catch (Exception e) {
            }


            // skipWifiCheck becomes 1 only in the branch that has just checked wifi, so that send
            // can use the variant that skips the check. The artwork branch does no wifi check here
            // and sends through SendRequestToTV.
            int skipWifiCheck = 0;
            String artWorkPath_real = "";
            File artWorkPath_real_f = null;
            String path_real = "";
            File path_real_f = new File(path);

            if (artWorkPath != null && !artWorkPath.equals("")) {
                artWorkPath_real_f = new File(artWorkPath);
                // The code reads element 0 as the audio address and element 1 as the artwork
                // address, matching the order of the file and path arrays passed in.
                ArrayList<String> titleList = WSCastService.makeTheService(context, 8888, new File[]{path_real_f, artWorkPath_real_f}
                        , new String[]{path, artWorkPath});
                path_real = titleList.get(0);
                artWorkPath_real = titleList.get(1);


            } else {
                //First we need to check wifi
                if (!ShareActivity.isWifiAvailable(FlingAudioActivity.this)) {
                    ShareActivity.doWifiDialog(FlingAudioActivity.this);
                    return;
                }
                path_real = WSCastService.makeTheService(context, 8888, path_real_f, path);
                skipWifiCheck = 1;
            }

            //Get Extension

            String extension = path_real.substring(path_real.lastIndexOf(".") + 1);
            // The payload's "type" is the text after the last dot of the published address, for
            // example "song.mp3" gives "mp3", and the whole string when there is no dot.
            // artworkUrl stays empty when no artwork was given.
            JSONObject object = new JSONObject();
            try {
                object.put("url", path_real);
                object.put("step", "music");
                object.put("type", extension);
                object.put("artworkUrl", artWorkPath_real);
                object.put("title", title);
                object.put("artist", artist);
                if (skipWifiCheck == 1) {
                    // The static stop-command flag is set just before each send on both branches.
                    WSCastService.SendStopCommandToTVStick = true;
                    mService.SendRequestToTV_skipWifiCheck(context, 102, object);
                } else {
                    WSCastService.SendStopCommandToTVStick = true;
                    mService.SendRequestToTV(context, 102, object, null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The request is saved in the pending fields so that the login listener can replay it
            // unchanged.
            pendingSongPath = path;
            pendingSongTitle = title;
            pendingCoverPath = artWorkPath;
            pendingArtist = artist;

            //Login again
            ShareActivity shareActivity = (ShareActivity) context;
            shareActivity.setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castToTV(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                }
            });

            // The data holder's access token is copied into the login data before the scanner
            // starts.
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());

            // When the camera permission is missing, only the permission request with code 200 is
            // made in this call. Otherwise the barcode scanner starts with request code 2008, and
            // onActivityResult handles its result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                Intent intent = new Intent(context, BarcodeScannerAltetia.class);
                startChildActivityForResult(intent, 2008);
            }


        }


    }

    /**
     * Follows the same publish-and-send steps as castToTV's logged-in branch but never reads the
     * login flag; the login completion paths call it so a finished login does not loop back into
     * another login check.
     */
    public void castToTVSkipLoginCheck(String path, String title, String artWorkPath, String artist) {


        try {
            PlayerFragment fragment = (PlayerFragment) playerViewPager.getAdapter().instantiateItem(playerViewPager, playerViewPager.getCurrentItem());
            if (fragment != null) {
                if (fragment.playPause != null) {
                    fragment.playPause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocontrollerpause));
                }

            }
        } catch (Exception e) {
        }


        int skipWifiCheck = 0;
        String artWorkPath_real = "";
        File artWorkPath_real_f = null;
        String path_real = "";
        File path_real_f = new File(path);

        if (artWorkPath != null && !artWorkPath.equals("")) {
            artWorkPath_real_f = new File(artWorkPath);
            ArrayList<String> titleList = WSCastService.makeTheService(context, 8888, new File[]{path_real_f, artWorkPath_real_f}
                    , new String[]{path, artWorkPath});
            path_real = titleList.get(0);
            artWorkPath_real = titleList.get(1);


        } else {
            //First we need to check wifi
            if (!ShareActivity.isWifiAvailable(FlingAudioActivity.this)) {
                ShareActivity.doWifiDialog(FlingAudioActivity.this);
                return;
            }
            path_real = WSCastService.makeTheService(context, 8888, path_real_f, path);
            skipWifiCheck = 1;
        }

        //Get Extension

        String extension = path_real.substring(path_real.lastIndexOf(".") + 1);
        JSONObject object = new JSONObject();
        try {
            object.put("url", path_real);
            object.put("step", "music");
            object.put("type", extension);
            object.put("artworkUrl", artWorkPath_real);
            object.put("title", title);
            object.put("artist", artist);
            if (skipWifiCheck == 1) {
                WSCastService.SendStopCommandToTVStick = true;
                mService.SendRequestToTV_skipWifiCheck(context, 102, object);
            } else {
                WSCastService.SendStopCommandToTVStick = true;
                mService.SendRequestToTV(context, 102, object, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Written by castToTV and doLoginOption and read by the login callbacks, so they always hold
     * the most recent request.
     */
    public String pendingSongPath = "";
    public String pendingSongTitle = "";
    public String pendingCoverPath = "";
    public String pendingArtist = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For the scanner (2008), a resultCode of 1 carries the scanned text under "result", which
        // is passed to the automatic login. The listener then notifies wsCastServiceListener with
        // true when trackTask is "WSCastService" and retries the cast for any other value,
        // including "MakeService".
        if (requestCode == 2008) {

            if (resultCode == 1) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");

                //Here we will do the automated login
                ShareActivity.LogIn logIn = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 0, scanResult);
                logIn.execute();

                setLoginListener(new ShareActivity.LoginListener() {
                    @Override
                    public void onLoginCompleted() {

                        if(trackTask.equals("WSCastService")){
                            wsCastServiceListener.onWSCastService(true);
                        }else{
                            castToTVSkipLoginCheck(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                        }

                    }
                });

            }

        } else if (requestCode == 100) {

            // For request code 100 with resultCode 1, the listener dispatches on trackTask:
            // "MakeService" and "WSCastService" go to their listeners, any other non-empty value
            // retries the cast, and an empty value does nothing.
            if (resultCode == 1) {

                    setLoginListener(new ShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {


                            if (!trackTask.equals("")) {
                                if (trackTask.equals("MakeService")) {


                                    makeServicesListener.onMakeService();


                                }else if(trackTask.equals("WSCastService")){

                                    wsCastServiceListener.onWSCastService(true);

                                } else {
                                    //Let's try again
                                    castToTVSkipLoginCheck(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                                }

                            }

                        }
                    });

            }
        }


    }


    /**
     * Sends request code 103 with no payload, so mService must be bound when this is called.
     */
    public void PauseMediaOnTV() {
        mService.SendRequestToTV(context, 103, null, null);
    }

    /**
     * Stores the request and task, runs ShareActivity.DoLoginOption with the given request and
     * result codes, then registers a result listener that dispatches on the task the login
     * reports. The default branches replay the method's own arguments captured here rather than
     * the pending fields. Cancelling does nothing, so the song is not cast.
     */
    public void doLoginOption(String path, String title, String artWorkPath, String artist, String requested_task, int requestCode, int resultCode) {

        pendingSongPath = path;
        pendingSongTitle = title;
        pendingCoverPath = artWorkPath;
        pendingArtist = artist;
        trackTask = requested_task;

        Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        new ShareActivity.DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(), FlingAudioActivity.this, requestCode, resultCode, true, false, requested_task, false,false,false).execute();


        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginSuccess(String task) {

                switch (task){
                    case "MakeService":

                        makeServicesListener.onMakeService();

                        break;
                    case  "WSCastService":
                        wsCastServiceListener.onWSCastService(true);
                        break;
                    default:
                        castToTVSkipLoginCheck(path, title, artWorkPath, artist);
                }

            }

            @Override
            public void onLoginCancel()
            {
            }

            @Override
            public void onLoginNotRequired(String task) {

                switch (task){
                    case "MakeService":

                        makeServicesListener.onMakeService();

                        break;
                    case  "WSCastService":
                        // false tells the listener that no login took place, unlike the true sent
                        // from onLoginSuccess.
                        wsCastServiceListener.onWSCastService(false);
                        break;
                    default:
                        castToTVSkipLoginCheck(path, title, artWorkPath, artist);
                }
            }
        });
    }


    /**
     * After the normal back handling, an empty fragment back stack means the tab screen is showing
     * again, so the music icon and title are restored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setIcon(R.drawable.musiccategory);
            setTitle(labels.getTitles().getMusic());
        }

    }

    /**
     * Holds the result of bindService and is set again when the connection arrives; onPause reads
     * it to decide whether to unbind.
     */
    private boolean isBound = false;

    /**
     * On connection the service instance is kept in mService and its position updates are turned
     * off.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to WSCastService, cast the IBinder and get the service instance
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;
            mService.enablePositionUpdate(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only mService is cleared here; isBound stays true so onPause still unbinds.
            mService = null;
        }
    };

    /**
     * The extras are checked in a fixed order and only the first matching key is handled. Only the
     * disconnect and connect keys, which show label text, and the "toast_message" and
     * "device_not_found" keys, which show the sent text, produce a snackbar; the other values are
     * read and then dropped.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null) {

                if (intent.hasExtra("status_connection")) {
                    String message = b.getString("status_connection");

                } else if (intent.hasExtra("Disconnected with TV")) {
                    String message = b.getString("Disconnected with TV");
                    Snackbar.make(activityContainer,labels.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("Connected with TV")) {
                    Snackbar.make(activityContainer,labels.getMessages().getPairing_successful() , Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("status_request")) {
                    String message = b.getString("status_request");

                } else if (intent.hasExtra("service_log")) {
                    String message = b.getString("service_log");

                } else if (intent.hasExtra("status_timer")) {
                    String message = b.getString("status_timer");

                } else if (intent.hasExtra("socket_error")) {
                    String message = b.getString("socket_error");

                } else if (intent.hasExtra("toast_message")) {
                    String message = b.getString("toast_message");
                    Snackbar.make(activityContainer,message , Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("device_not_found")) {
                    String message = b.getString("device_not_found");
                    Snackbar.make(activityContainer,message , Snackbar.LENGTH_LONG).show();
                }


            }
        }
    };

    /**
     * Listens for local broadcasts with the "broadcast_media_cast" action. It is called in
     * onResume and undone in onPause, so at most one registration is active while the activity is
     * resumed.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat())
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        else
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        setupChatIndicator();
        setIcon(R.drawable.musiccategory);
        setTitle(labels.getTitles().getMusic());

        // A null song list means the media lists have not been built yet, so LoadData builds them
        // in the background and shows the UI when it finishes; otherwise the UI is shown at once.
        if (Core.getInstance().getDataHolder().getAllSongs() == null) {
            new LoadData().execute();
        } else {
            progressBar.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            playerViewPager.setVisibility(View.VISIBLE);
            initView();

        }
        registerBroadcastReceiver();

        // The service is started before binding because bindService with flags 0 does not create a
        // service that is not running.
        if (!WSCastService.isServiceRunning) {
            startService(new Intent(getApplicationContext(), WSCastService.class));
        }

        isBound = bindService(new Intent(this, WSCastService.class), connection, 0);

        if (playerViewPager.getAdapter().getCount() > 0) {
            //In case not visible; anyway first call will arrive always;
            PlayerFragment fragment = (PlayerFragment) playerViewPager.getAdapter().instantiateItem(playerViewPager, playerViewPager.getCurrentItem());
            // When the current player fragment's playPause view is not yet created, forcePause is
            // set instead of reading the play state.
            if (fragment != null && fragment.playPause != null)
                fragment.checkPlayState();
            else
                fragment.forcePause = true;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        // Unbinding follows every successful bindService call, whether or not a connection has
        // arrived.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }

    }

    /**
     * Creates a fresh tab adapter on each call, and it is called on every resume once data is
     * ready. Evenly distributed tabs keep the three titles at fixed widths.
     */
    void initView() {


        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), FlingAudioActivity.this);
        mViewPager = findViewById(R.id.fragment_audio_pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        tabs = findViewById(R.id.pager_title_strip);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        tabs.setViewPager(mViewPager); // Setting The View Pager For The SlidingTabsLayout
    }

    /**
     * Writes into the icon view of this screen's own toolbar rather than the shared toolbar hidden
     * in onCreate.
     */
    @Override
    public void setIcon(int idRes) {
        icon.setImageDrawable(ContextCompat.getDrawable(FlingAudioActivity.this, idRes));
    }


    /**
     * Writes into the title view of this screen's own toolbar rather than the shared toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.textView.setText(title.toString());
    }


    class LoadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // The audio list is built with the application context on a background thread, and the
            // views are shown afterwards in onPostExecute on the main thread.
            MakeAudioList audioList = new MakeAudioList(FlingAudioActivity.this.getApplicationContext());
            audioList.makeFolder();
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);

            progressBar.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            playerViewPager.setVisibility(View.VISIBLE);
            initView();

        }
    }


    /**
     * Positions 0, 1 and 2 map to the album, artist and song fragments created in onCreate.
     * Because getCount is fixed at 3, the pager never requests another position, so the null and
     * empty-string fallbacks are not reached through it.
     */
    class CustomPagerAdapter extends FragmentPagerAdapter {
        Context mContext;


        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {


            switch (position) {
                case 0:
                    return albumFragment;
                case 1:
                    return artistFragment;
                case 2:
                    return songsFragment;

            }
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return labels.getTitles().getAlbum();
                case 1:
                    return labels.getTitles().getArtist();
                case 2:
                    return labels.getTitles().getSong();

            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }


    }

}
