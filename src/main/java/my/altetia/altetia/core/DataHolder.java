/*
 * Holds the mutable state of one Core side: login and session values, activity references, cart
 * and room-request lists, chat and call data, TV and music-player state, and cloud clients with
 * download progress. Nearly every member is a plain getter or setter, so a value stays until
 * something replaces it. A new Core brings a new, empty DataHolder. The fromTour flag picks the
 * side, and the tour side reads the hotel-check model from the hotel Core. Only the download
 * progress fields are volatile; the rest carry no visibility guarantee between threads.
 */
package my.altetia.altetia.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.sessions.LaunchSession;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import my.altetia.altetia.activity.InstructionSlideShowActivity;
import my.altetia.altetia.activity.TouriezHomeActivity;
import my.altetia.altetia.activity.chat.ChatAppMsgDTO;
import my.altetia.altetia.activity.cloud.NewCloudActivity;
import my.altetia.altetia.model.AccessTokenApiModel;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.LangGlobalModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.Push2TvRecentModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.VoiceCallModel;
import my.altetia.altetia.model.cloud.DownloadFileModel;
import my.altetia.altetia.model.push2tv.FlingArtistModel;
import my.altetia.altetia.model.push2tv.FlingAudioModel;
import my.altetia.altetia.model.push2tv.FlingImageModel;
import my.altetia.altetia.model.push2tv.FlingVideoModel;
import my.altetia.altetia.utils.cloud.DownloadResultReceiver;

/**
 * State of one Core (hotel or tour side). Login data, cart, room-request items, player queue and
 * image attachments are never null on a new instance.
 */
public class DataHolder {
    /**
     * Set once by the owning Core. It decides the side of the lazily made timeline model and
     * whether getIsHotelApiModel reads this instance or the hotel one.
     */
    private final boolean fromTour;
    DataHolder(boolean fromTour) { this.fromTour = fromTour; }

    // Session, login and server models
    private AccessTokenApiModel accessTokenApiModel;
    /**
     * Starts as an empty model, so getLoginData returns non-null until a caller passes null to
     * setLoginData.
     */
    private LoginDataModel loginData = new LoginDataModel();
    private TimeLineApiModel timeLineApiModel;
    private IsHotelApiModel isHotelApiModel;
    private LangGlobalModel langGlobalModel;
    /**
     * Strings start null, and the ints and flags below start at 0 and false until set.
     */
    private String userId, session, room_no, call_session;
    private int call_id, guestId, hotelId;
    private boolean hotel, rateMeShowed;
    /**
     * Returns null when no token model is stored, so callers need only one null check instead of
     * two.
     */
    public String getAccessToken() { return accessTokenApiModel == null ? null : accessTokenApiModel.getAccess_token(); }
    public void setAccessTokenApiModel(AccessTokenApiModel m) { accessTokenApiModel = m; }
    public LoginDataModel getLoginData() { return loginData; }
    public void setLoginData(LoginDataModel m) { loginData = m; }
    /**
     * Created on the first call with this holder's side and kept afterwards, so repeated calls
     * return the same object.
     */
    public TimeLineApiModel getTimeLineApiModel() { if (timeLineApiModel == null) timeLineApiModel = new TimeLineApiModel(fromTour); return timeLineApiModel; }
    /**
     * Changes the side flag on the one shared timeline model instead of making a copy. The new
     * flag therefore stays for every later caller of either getter.
     */
    public TimeLineApiModel getTimeLineApiModel(boolean fromTour) { getTimeLineApiModel().setFromTour(fromTour); return timeLineApiModel; }
    public void setTimeLineApiModel(TimeLineApiModel m) { timeLineApiModel = m; }
    /**
     * On the tour side this ignores its own field and reads the hotel Core's model. The call may
     * create the hotel Core if none exists. On the tour side, setIsHotelApiModel does not affect
     * what this returns.
     */
    public IsHotelApiModel getIsHotelApiModel() { return fromTour ? Core.getInstance(false).getDataHolder().isHotelApiModel : isHotelApiModel; }
    public void setIsHotelApiModel(IsHotelApiModel m) { isHotelApiModel = m; }
    public LangGlobalModel getLangGlobalModel() { return langGlobalModel; }
    public void setLangGlobalModel(LangGlobalModel m) { langGlobalModel = m; }
    public String getUserId() { return userId; }
    public void setUserId(String s) { userId = s; }
    public String getSession() { return session; }
    public void setSession(String s) { session = s; }
    public String getRoom_no() { return room_no; }
    public void setRoom_no(String s) { room_no = s; }
    public String getCall_session() { return call_session; }
    public void setCall_session(String s) { call_session = s; }
    public int getCall_id() { return call_id; }
    public void setCall_id(int i) { call_id = i; }
    public int getGuestId() { return guestId; }
    public void setGuestId(int i) { guestId = i; }
    public int getHotelId() { return hotelId; }
    public void setHotelId(int i) { hotelId = i; }
    public boolean isHotel() { return hotel; }
    public void setHotel(boolean b) { hotel = b; }
    public boolean isRateMeShowed() { return rateMeShowed; }
    public void setRateMeShowed(boolean b) { rateMeShowed = b; }
    /**
     * Joins two Build fields with a space: maker M and model X1 give "M X1".
     */
    public String getDeviceName() { return Build.MANUFACTURER + " " + Build.MODEL; }

    // Activities and look
    private Activity currentActivity, touriezHomeAct;
    private CoreActivity activity;
    private TouriezCoreActivity activityTouriez;
    private InstructionSlideShowActivity instSlideShowActivity;
    private NewCloudActivity newCloudFragment;
    private View toolbar;
    private Drawable blurredBackground;
    private int baseColor;
    private boolean altetiaAct, instructActCreated, instructActOnTop, editMode;
    /**
     * currentActivity always takes the new activity. Each typed reference changes only when the
     * activity is of that type, so moving to an unrelated screen leaves the last typed ones in
     * place. An activity of several of these types fills each matching reference.
     */
    public void setActivity(Activity a) {
        currentActivity = a;
        if (a instanceof CoreActivity) activity = (CoreActivity) a;
        if (a instanceof TouriezCoreActivity) activityTouriez = (TouriezCoreActivity) a;
        if (a instanceof TouriezHomeActivity) touriezHomeAct = a;
    }
    public Activity getCurrentActivity() { return currentActivity; }
    public CoreActivity getActivity() { return activity; }
    public TouriezCoreActivity getActivityTouriez() { return activityTouriez; }
    public Activity getTouriezHomeAct() { return touriezHomeAct; }
    public void setInstSlideShowActivity(InstructionSlideShowActivity a) { instSlideShowActivity = a; }
    public NewCloudActivity getNewCloudFragment() { return newCloudFragment; }
    public void setNewCloudFragment(NewCloudActivity a) { newCloudFragment = a; }
    public View getToolbar() { return toolbar; }
    public void setToolbar(View v) { toolbar = v; }
    public Drawable getBlurredBackground() { return blurredBackground; }
    public void setBlurredBackground(Drawable d) { blurredBackground = d; }
    public int getBaseColor() { return baseColor; }
    public void setBaseColor(int c) { baseColor = c; }
    /**
     * Keeps hue, saturation and alpha and multiplies the HSV value by 0.8. Opaque red 0xFFFF0000
     * has value 1.0, which becomes 0.8, giving 0xFFCC0000 since 255×0.8=204.
     */
    public int getBaseColorDark() { float[] hsv = new float[3]; Color.colorToHSV(baseColor, hsv); hsv[2] *= 0.8f; return Color.HSVToColor(Color.alpha(baseColor), hsv); }
    public void setAltetiaAct(boolean b) { altetiaAct = b; }
    public boolean isInstructActCreated() { return instructActCreated; }
    public void setInstructActCreated(boolean b) { instructActCreated = b; }
    public void setInstructActOnTop(boolean b) { instructActOnTop = b; }
    public boolean isEditMode() { return editMode; }
    public void setEditMode(boolean b) { editMode = b; }

    // Cart and room requests
    private List<ItemDetailModel> cartItems = new ArrayList<>(), roomRequestItems = new ArrayList<>();
    /**
     * Returns the live list, not a copy, so a caller's changes show in the cart held here.
     */
    public List<ItemDetailModel> getCartItems() { return cartItems; }
    /**
     * Replaces the list object; later addCartItem and emptyCartItems act on whatever list was
     * passed in.
     */
    public void setCartItems(List<ItemDetailModel> l) { cartItems = l; }
    public void addCartItem(ItemDetailModel m) { cartItems.add(m); }
    /**
     * Clears in place, so a list taken earlier from getCartItems also becomes empty.
     */
    public void emptyCartItems() { cartItems.clear(); }
    /**
     * Also the live list; it holds at most one item as long as only addRoomRequestItem adds to it.
     */
    public List<ItemDetailModel> getRoomRequestItems() { return roomRequestItems; }
    // A room request checks out the one item asked for: each Request replaces what a cancelled one left.
    public void addRoomRequestItem(ItemDetailModel m) { roomRequestItems.clear(); roomRequestItems.add(m); }
    public void emptyRoomRequestItems() { roomRequestItems.clear(); }

    // Chat and calls
    private Handler chatHandler;
    private Runnable chatRunnable;
    /**
     * Null until setChatImgList is called, unlike imgAttachment below.
     */
    private List<ChatAppMsgDTO> chatImgList;
    /**
     * imgAttachment starts as an empty list, while imgGalleryList stays null until set. Only the
     * former can be used without a null check on a new holder.
     */
    private List<ImageAttachment> imgAttachment = new ArrayList<>(), imgGalleryList;
    private VoiceCallModel voiceCallModel;
    private long chatNewNotifTime, lastChatId;
    /**
     * There are no increment methods here, so a caller counting retries reads the value, changes
     * it and writes it back.
     */
    private int chatUnreadTotal, wsChatRetry;
    private boolean chatVisible, chatSpamDetected, wsChatHasDisconnected, appFg_forShareActConsume;
    public Handler getChatHandler() { return chatHandler; }
    public void setChatHandler(Handler h) { chatHandler = h; }
    public Runnable getChatRunnable() { return chatRunnable; }
    public void setChatRunnable(Runnable r) { chatRunnable = r; }
    public List<ChatAppMsgDTO> getChatImgList() { return chatImgList; }
    public void setChatImgList(List<ChatAppMsgDTO> l) { chatImgList = l; }
    /**
     * Live list; callers add and remove attachments on it directly.
     */
    public List<ImageAttachment> getImgAttachment() { return imgAttachment; }
    public void setImgAttachment(List<ImageAttachment> l) { imgAttachment = l; }
    public List<ImageAttachment> getImgGalleryList() { return imgGalleryList; }
    public void setImgGalleryList(List<ImageAttachment> l) { imgGalleryList = l; }
    public VoiceCallModel getVoiceCallModel() { return voiceCallModel; }
    public void setVoiceCallModel(VoiceCallModel m) { voiceCallModel = m; }
    public long getChatNewNotifTime() { return chatNewNotifTime; }
    public void setChatNewNotifTime(long t) { chatNewNotifTime = t; }
    public void setLastChatId(long id) { lastChatId = id; }
    public int getChatUnreadTotal() { return chatUnreadTotal; }
    public void setChatUnreadTotal(int i) { chatUnreadTotal = i; }
    public int getWSChatRetry() { return wsChatRetry; }
    public void setWSChatRetry(int i) { wsChatRetry = i; }
    public boolean isChatVisible() { return chatVisible; }
    public void setChatVisible(boolean b) { chatVisible = b; }
    public void setChatSpamDetected(boolean b) { chatSpamDetected = b; }
    public boolean isWSChatHasDisconnected() { return wsChatHasDisconnected; }
    public void setWSChatHasDisconnected(boolean b) { wsChatHasDisconnected = b; }
    public void setAppFg_forShareActConsume(boolean b) { appFg_forShareActConsume = b; }

    // Movies, ads and TV
    private MovieDetailApiModel.ItemDetails movieDetails, movieBuffet;
    private ConnectableDevice mDevice;
    private MediaControl mediaControl;
    private MediaInfo mediaInfo;
    private LaunchSession launchSession;
    private JSONArray smartTvList;
    private String remoteAdsTitle;
    /**
     * Boxed Float, so it reads null until setLatestVol stores a level, while the primitive seekTo
     * starts at 0.
     */
    private Float vol;
    private double seekTo;
    private int adsLogId;
    public MovieDetailApiModel.ItemDetails getMovieDetails() { return movieDetails; }
    public void setMovieDetails(MovieDetailApiModel.ItemDetails d) { movieDetails = d; }
    public void setMovieBuffet(MovieDetailApiModel.ItemDetails d) { movieBuffet = d; }
    public ConnectableDevice getmDevice() { return mDevice; }
    public void setmDevice(ConnectableDevice d) { mDevice = d; }
    public MediaControl getMediaControl() { return mediaControl; }
    public void setMediaControl(MediaControl c) { mediaControl = c; }
    public MediaInfo getMediaInfo() { return mediaInfo; }
    public void setMediaInfo(MediaInfo i) { mediaInfo = i; }
    public LaunchSession getLaunchSession() { return launchSession; }
    public void setLaunchSession(LaunchSession s) { launchSession = s; }
    public JSONArray getSmartTvList() { return smartTvList; }
    public void setSmartTvList(JSONArray a) { smartTvList = a; }
    public String getRemoteAdsTitle() { return remoteAdsTitle; }
    public void setRemoteAdsTitle(String s) { remoteAdsTitle = s; }
    public Float getVol() { return vol; }
    public void setLatestVol(Float v) { vol = v; }
    public void setSeekTo(double d) { seekTo = d; }
    public int getAdsLogId() { return adsLogId; }
    public void setAdsLogId(int i) { adsLogId = i; }

    // Push to TV: music player, images, videos, recent items
    private List<FlingAudioModel> playerQueue = new ArrayList<>(), allSongs, dummyQueue;
    private FlingAudioModel currentPlaying;
    /**
     * TreeMap keeps album and artist keys in sorted order. The image and video folder maps below
     * are HashMaps and give no key order.
     */
    private TreeMap<String, List<FlingAudioModel>> folderAlbumHashMap;
    private TreeMap<String, FlingArtistModel> folderArtistHashMap;
    private HashMap<String, List<FlingImageModel>> imageFolderHashMap;
    private HashMap<String, List<FlingVideoModel>> videoFolderHashMap;
    /**
     * The header lists are separate from the maps and null until set; nothing here keeps the two
     * in step.
     */
    private List<String> albumHeaders, artistHeaders, imageFolderHeaders, videoFolderHeaders;
    private List<Push2TvRecentModel> recentItems;
    private MenuItem menuItem;
    private String titleKey;
    private long counter;
    private int dancingOnArtistFragPos, dancingOnQueueFragPos, dancingOnSongFragPos;
    private boolean playFromBottomPlayer, dimissJuzNow;
    /**
     * Live queue list; the add methods below change this same list.
     */
    public List<FlingAudioModel> getPlayerQueue() { return playerQueue; }
    public void setPlayerQueue(List<FlingAudioModel> l) { playerQueue = l; }
    public void addToQueue(FlingAudioModel m) { playerQueue.add(m); }
    /**
     * Inserts at index and shifts later songs up. ArrayList throws IndexOutOfBoundsException for
     * an index below 0 or above the size, for example index 3 on a two-song queue.
     */
    public void addToQueue(int index, FlingAudioModel m) { playerQueue.add(index, m); }
    public void addAllToQueue(List<FlingAudioModel> l) { playerQueue.addAll(l); }
    /**
     * Puts the whole batch in at index and keeps its order: inserting [x, y] at 1 into [A, B]
     * gives [A, x, y, B]. The same index range applies.
     */
    public void addAllToQueue(int index, List<FlingAudioModel> l) { playerQueue.addAll(index, l); }
    public void setDummyQueue(List<FlingAudioModel> l) { dummyQueue = l; }
    public List<FlingAudioModel> getAllSongs() { return allSongs; }
    public void setAllSongs(List<FlingAudioModel> l) { allSongs = l; }
    public FlingAudioModel getCurrentPlaying() { return currentPlaying; }
    public void setCurrentPlaying(FlingAudioModel m) { currentPlaying = m; }
    public TreeMap<String, List<FlingAudioModel>> getFolderAlbumHashMap() { return folderAlbumHashMap; }
    public void setFolderAlbumHashMap(TreeMap<String, List<FlingAudioModel>> m) { folderAlbumHashMap = m; }
    public TreeMap<String, FlingArtistModel> getFolderArtistHashMap() { return folderArtistHashMap; }
    public void setFolderArtistHashMap(TreeMap<String, FlingArtistModel> m) { folderArtistHashMap = m; }
    public HashMap<String, List<FlingImageModel>> getImageFolderHashMap() { return imageFolderHashMap; }
    public void setImageFolderHashMap(HashMap<String, List<FlingImageModel>> m) { imageFolderHashMap = m; }
    public HashMap<String, List<FlingVideoModel>> getVideoFolderHashMap() { return videoFolderHashMap; }
    public void setVideoFolderHashMap(HashMap<String, List<FlingVideoModel>> m) { videoFolderHashMap = m; }
    public List<String> getAlbumHeaders() { return albumHeaders; }
    public void setAlbumHeaders(List<String> l) { albumHeaders = l; }
    public List<String> getArtistHeaders() { return artistHeaders; }
    public void setArtistHeaders(List<String> l) { artistHeaders = l; }
    public List<String> getImageFolderHeaders() { return imageFolderHeaders; }
    public void setImageFolderHeaders(List<String> l) { imageFolderHeaders = l; }
    public List<String> getVideoFolderHeaders() { return videoFolderHeaders; }
    public void setVideoFolderHeaders(List<String> l) { videoFolderHeaders = l; }
    public List<Push2TvRecentModel> getRecentItems() { return recentItems; }
    public void setRecentItems(List<Push2TvRecentModel> l) { recentItems = l; }
    public void setMenuItem(MenuItem m) { menuItem = m; }
    public String getTitleKey() { return titleKey; }
    public void setTitleKey(String s) { titleKey = s; }
    /**
     * Returns the value before incrementing, so the first call gives 0 and the next gives 1. Every
     * read advances it, and the increment is not synchronized.
     */
    public long getCounter() { return counter++; }
    public int getDancingOnArtistFragPos() { return dancingOnArtistFragPos; }
    public void setDancingOnArtistFragPos(int i) { dancingOnArtistFragPos = i; }
    public int getDancingOnQueueFragPos() { return dancingOnQueueFragPos; }
    public void setDancingOnQueueFragPos(int i) { dancingOnQueueFragPos = i; }
    public int getDancingOnSongFragPos() { return dancingOnSongFragPos; }
    public void setDancingOnSongFragPos(int i) { dancingOnSongFragPos = i; }
    public boolean isPlayFromBottomPlayer() { return playFromBottomPlayer; }
    public void setPlayFromBottomPlayer(boolean b) { playFromBottomPlayer = b; }
    public boolean isDimissJuzNow() { return dimissJuzNow; }
    public void setDimissJuzNow(boolean b) { dimissJuzNow = b; }

    // Cloud: Dropbox, Google Drive, FTP and downloads
    private DbxClientV2 dropboxClient;
    private DbxUserFilesRequests dbxPreReq;
    private ListFolderResult dbxRootFiles;
    private ProgressDialog dbxPd;
    private GoogleAccountCredential credential;
    private Drive googleDriveService;
    private FTPClient ftpClient;
    /**
     * All four strings stay null until their setters run.
     */
    private String ftpAddress, ftpRootFolder, cloudFolderName, downloadStatus;
    private DownloadFileModel.CustomDownloadFile downloadingFile;
    private DownloadResultReceiver receiver;
    /**
     * Volatile, so a value written on one thread is seen by a reader on another without locking.
     * downloadStatus and downloadingFile have no such guarantee.
     */
    private volatile String percentage, speed;
    /**
     * Also volatile, so a flag flipped on one thread is seen by the next read on another.
     */
    private volatile boolean downloadResumed, downloadCancelled;
    public DbxClientV2 getDropboxClient() { return dropboxClient; }
    public void setDropboxClient(DbxClientV2 c) { dropboxClient = c; }
    public DbxUserFilesRequests getDbxPreReq() { return dbxPreReq; }
    public void setDbxPreReq(DbxUserFilesRequests r) { dbxPreReq = r; }
    public ListFolderResult getDbxRootFiles() { return dbxRootFiles; }
    public void setDbxRootFiles(ListFolderResult r) { dbxRootFiles = r; }
    public ProgressDialog getDbxPd() { return dbxPd; }
    public void setDbxDialog(ProgressDialog d) { dbxPd = d; }
    public GoogleAccountCredential getCredential() { return credential; }
    public void setCredential(GoogleAccountCredential c) { credential = c; }
    public Drive getGoogleDriveService() { return googleDriveService; }
    public void setGoogleDriveService(Drive d) { googleDriveService = d; }
    public FTPClient getFtpClient() { return ftpClient; }
    public void setFtpClient(FTPClient c) { ftpClient = c; }
    public String getFtpAddress() { return ftpAddress; }
    public void setFtpAddress(String s) { ftpAddress = s; }
    public String getFtpRootFolder() { return ftpRootFolder; }
    public void setFtpRootFolder(String s) { ftpRootFolder = s; }
    public void setCloudFolderName(String s) { cloudFolderName = s; }
    public String getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(String s) { downloadStatus = s; }
    public DownloadFileModel.CustomDownloadFile getDownloadingFile() { return downloadingFile; }
    public void setDownloadingFile(DownloadFileModel.CustomDownloadFile f) { downloadingFile = f; }
    public DownloadResultReceiver getReceiver() { return receiver; }
    public void setReceiver(DownloadResultReceiver r) { receiver = r; }
    public String getPercentage() { return percentage; }
    public void setPercentage(String s) { percentage = s; }
    public String getSpeed() { return speed; }
    public void setSpeed(String s) { speed = s; }
    public boolean isDownloadResumed() { return downloadResumed; }
    public void setDownloadResumed(boolean b) { downloadResumed = b; }
    public boolean isDownloadCancelled() { return downloadCancelled; }
    public void setDownloadCancelled(boolean b) { downloadCancelled = b; }
}
