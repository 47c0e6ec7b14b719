/*
 * Sends media from the phone to a TV or other network media device found through the Connect SDK,
 * and also builds the language picker dialog. A stream call stores the path, media type and, for
 * cloud media, mime type, title and thumbnail in static fields, then runs the local or cloud push.
 * When the shared data holder has no device, a picker dialog is shown while discovery runs; once a
 * picked device is ready, the same push is run again. A local file is served by an embedded Jetty
 * server on port 8888 at a URL built from the phone's Wi-Fi address, while cloud media is played
 * from its own URL. After launch, the session and media control go into the data holder and the
 * play/pause button is kept in step with the device's play state.
 */
package my.altetia.altetia.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.AltetiaActivity;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.adapter.push2tv.FlingSongRecycleAdapter;
import my.altetia.altetia.fragments.push2tv.PlayerFragment;
import my.altetia.altetia.model.HotelLangModel;
import my.altetia.altetia.model.LangGlobalModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.servlet.FileServlet;
import my.altetia.altetia.utils.LangDialog;
import my.altetia.altetia.utils.AltetiaDevicePickerListView;
import my.altetia.altetia.utils.AltetiaLangAdapter;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;

@SuppressWarnings("deprecation")
public class MakeService implements ConnectableDeviceListener {
	File mIcon;
	/**
	 * Built from mPath on every local push; its name forms the served URL and its MediaStore id
	 * drives the thumbnail lookup.
	 */
	static File mFile;
	/**
	 * Static, so every instance shares it; music and video go to playMedia, photo goes to
	 * displayImage, and any other value sends nothing.
	 */
	static StreamType mType;
	/**
	 * Album art id appended to the album art URI for music; only the three-argument streamIt sets
	 * it.
	 */
	long mId;
	/**
	 * Shared by all instances; the mime type, title and thumbnail URL are set only by
	 * streamItCloud.
	 */
	static String mPath, mMediaMimeType, mMediaTitle, mThumbUrl;
	MediaPlayer mP;
	/**
	 * First of two position samples taken one second apart in startPlayer.
	 */
	Long nowPosition;
	/**
	 * Only one server is kept; each makeTheService call stops it and replaces it with a new one.
	 */
	public static Server webServer;
	
	/**
	 * Push sources passed to showDeviceChooser; only LOCAL and CLOUD cause a push again once the
	 * device is ready.
	 */
	public static final int LOCAL = 0;
	public static final int CLOUD = 1;
	public static final int ALTETIA = 2;
	public static final int PAIRING_ONLY = 3;
	public static final int SLIDESHOW = 4;
	
	/**
	 * Projections for the thumbnail path query and the media id query.
	 */
	public static String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
	public static String[] mediaColumns = { MediaStore.Video.Media._ID };
	
	/**
	 * Kept here and mirrored into the data holder on each successful launch.
	 */
	private static LaunchSession mLaunchSession;
	static MediaControl mMediaControl;
	SupplicantState supState;
	WifiManager wifiManager;
	/**
	 * Play state names compared as text in startPlayer to pick the button icon.
	 */
	final String strPlaying = MediaControl.PlayStateStatus.Playing.toString();
	final String strPaused = MediaControl.PlayStateStatus.Paused.toString();
	final String strFin = MediaControl.PlayStateStatus.Finished.toString();
	final String strBuf = MediaControl.PlayStateStatus.Buffering.toString();
	FlingSongRecycleAdapter songAdap = null;
	/**
	 * Limits the position polling in startPlayer to ten rounds before it is reset to zero.
	 */
	int attemptCount = 0;
	TimeLineApiModel.LangModel labels;
	Activity mActivity;
	
	/**
	 * Reads the labels and current activity once, so an instance keeps using that activity even
	 * after the current one changes.
	 */
	public MakeService() {
		labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
		this.mActivity = Core.getInstance().getDataHolder().getCurrentActivity();
	}
	
	/**
	 * Returns the first row's _ID for the URI, or 0 when the query has no rows; the value is read
	 * as an int and widened to long.
	 */
	public static long getFileId(Activity activity, Uri fileUri) {
		Cursor cursor = activity.managedQuery(fileUri, mediaColumns, null, null, null);
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			return cursor.getInt(idColumn);
		}
		return 0;
	}
	
	public static String getIPAddress(Context context){
		String deviceIpAddress = "You are not connected to WIFI";
		boolean isConn = false;
		
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			isConn= true;
		}
		
		if(isConn){
			//phone ip address
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			deviceIpAddress = Formatter.formatIpAddress(ip);
		}
		
		return deviceIpAddress;
	}
	
	/**
	 * Music gives the path of the album art URI with mId appended, e.g. id 42 gives
	 * "/external/audio/albumart/42"; other types look up a video thumbnail path for mFile.
	 */
	private String getIconUrl() {
		String result = "";
		if (mType == StreamType.music) {
			Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			Uri icon = ContentUris.withAppendedId(sArtworkUri, mId);
			result = icon.getPath();
		} else {
			result = getThumbnailPathForLocalFile(mActivity);
		}
		return result;
	}
	
	/**
	 * Restarts the embedded server so it serves the given path; on the first call there is no
	 * server yet, so the stop throws and the exception is only printed.
	 */
	public static void makeTheService(String path, String icon) {
		try {
			webServer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The port must match the ":8888/" part of the URL that pushProcess hands to the device.
		webServer = new Server(8888);
		HandlerCollection handlers = new HandlerCollection();
		ContextHandlerCollection contextHandlers = new ContextHandlerCollection();
		webServer.setHandler(handlers);
		ServletHandler servletHandler = new ServletHandler();
		
		
		try {
			// One FileServlet built with the path answers every request path under the root
			// mapping.
			servletHandler.addServletWithMapping(new ServletHolder(new FileServlet(path)), "/*");
			handlers.addHandler(servletHandler);
			
			try {
				webServer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (ExceptionInInitializerError e) {
		}
	}
	
	/**
	 * Runs the system ping with three packets and blocks until it exits; only exit status 0 counts
	 * as reachable, and an I/O or interrupt failure returns false.
	 */
	private boolean pingTV(String tvIP) {
		Process ipProcess = null;
		Runtime ipRuntime=Runtime.getRuntime();
		try {
			int status;
			try {
				// address is passed as a single argument so it cannot add options to ping
				ipProcess = ipRuntime.exec(new String[]{"/system/bin/ping", "-c", "3", tvIP});
				status = ipProcess.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if(status==0){
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stores the launch session and media control both statically and in the data holder, so that
	 * startPlayer and later pushes can find them.
	 */
	public void contLaunch(MediaPlayer.MediaLaunchObject launchObject) {
		mLaunchSession = launchObject.launchSession;
		mMediaControl = launchObject.mediaControl;
		Core.getInstance().getDataHolder().setLaunchSession(mLaunchSession);
		Core.getInstance().getDataHolder().setMediaControl(mMediaControl);
		try {
			// The player fragment is fetched from the activity's static pager at its current page;
			// any failure, such as a missing adapter or a wrong fragment type, is swallowed so the
			// play state subscription below still runs.
			ViewPager playerViewPager = FlingAudioActivity.playerViewPager;
			if (playerViewPager != null) {
				PagerAdapter pagerAdapter = playerViewPager.getAdapter();
				PlayerFragment playerFrag = (PlayerFragment) pagerAdapter
					.instantiateItem(FlingAudioActivity.playerViewPager,
							FlingAudioActivity.playerViewPager.getCurrentItem());
				if (playerFrag != null) {
					// A fresh launch restarts the polling budget before checking the play state.
					attemptCount = 0;
					startPlayer(playerFrag.playPause);
				}
			}
		} catch (Exception e) {
		}
		
		mMediaControl.subscribePlayState( new MediaControl.PlayStateListener() {
			
			@Override
			public void onSuccess(MediaControl.PlayStateStatus playState) {
				
			}
			
			@Override
			public void onError(ServiceCommandError error) {
			}
		});
	}
	
	/**
	 * Shows a bottom-sheet list of languages, with the id stored under "langIdStr" in the
	 * "quickSettings" preferences marked as ticked. When the model asks to return to the default
	 * language, the stored id is treated as empty, so the next pick is handled as a first choice.
	 * Cancelling finishes the activity without a refresh. On stop, once the dialog's refreshApp
	 * flag is set, the cast service is stopped and Splash is restarted in a cleared task with
	 * home, cart and chat-language extras, and every activity in the task affinity is finished.
	 */
	public void getLangDialog(final AltetiaActivity myAltetia){
		LayoutInflater inflater = (LayoutInflater) myAltetia.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = inflater.inflate(R.layout.lang_dialog, null);
		
		final LangDialog dialog = new LangDialog(myAltetia) {
			@Override
			public void cancel() {
				myAltetia.finish();
				dismissNow(false);
			}
			
			@Override
			protected void onStop(){
				super.onStop();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(refreshApp){
					Intent i = new Intent(myAltetia, WSCastService.class);
					myAltetia.stopService(i);
					
					i = new Intent(myAltetia, Splash.class);
					i.putExtra("FORCE_HOME", true);
					i.putExtra("KEEP_CART", true);
					i.putExtra("CHAT_LANGUAGE", true);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					myAltetia.startActivity(i);
					ActivityCompat.finishAffinity(myAltetia);
				}
			}
		};
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogContent);
		
		ListView listView = (ListView) dialog.findViewById(R.id.device_picker_dialog_listView);
		TextView pickerTextView = (TextView) dialog.findViewById(R.id.device_picker_dialog_title);
		
		LangGlobalModel langModel = Core.getInstance().getDataHolder().getLangGlobalModel();
		
		final SharedPreferences sharedPref = myAltetia.getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
		String langId = sharedPref.getString("langIdStr", ""); //Tick ID
		
		if(langModel.isChange_to_default_language()){
			langId = "";
		}
		
		// The default language as text, compared with row ids to decide whether a first choice
		// needs a refresh.
		final String defaultLang = String.valueOf(langModel.getDefaultLang());
		int totalDevices = langModel.getLanguages().size();
		
		final AltetiaLangAdapter langAdapter = new AltetiaLangAdapter(myAltetia,
				R.layout.lang_row, langId, defaultLang, listView, totalDevices, false);
		
		listView.setAdapter(langAdapter);
		
		// Each language is inserted at its own index, so the rows keep the model's order.
		int language = 0;
		for (HotelLangModel currentDevice : langModel.getLanguages()) {
			langAdapter.insert(currentDevice, language);
			language++;
		}
		
		// An empty language list hides the title and the list and shows the message view with
		// empty text instead.
		if(language == 0) {
			pickerTextView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
			
			TextView messageTextView = (TextView) dialog.findViewById(R.id.device_picker_dialog_message);
			messageTextView.setText("");
			messageTextView.setVisibility(View.VISIBLE);
		}
		else {
			pickerTextView.setText(labels.getTitles().getAvailable_languages());
			
			// With more than three languages, the list is laid out below the title at wrap-content
			// height, and the window height is set to wrap content below as well.
			if (totalDevices > 3) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
				
				params.addRule(RelativeLayout.BELOW, pickerTextView.getId());
				listView.setLayoutParams(params);
			}
			
		}
		dialog.setTitle(null);
		
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.trans);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.windowAnimations = R.style.deviceDialogAnimation;
		lp.setTitle(null);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		if (totalDevices > 3) {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		
		// A final copy of the ticked id, read later by the click handler.
		final String langIdStr = langId;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// Rows whose id text is empty are ignored. Otherwise the tick is moved to the
				// tapped row, and the saving and dismissing are done by TickRunnable on a new
				// thread after a 200 ms pause.
				String selectedId = ((TextView)view.findViewById(R.id.lang_row_id)).getText().toString();
				if(!selectedId.equals("")){
					langAdapter.updateView();
					((ImageView)view.findViewById(R.id.lang_row_tick)).setImageResource(R.drawable.lang_tick);
					langAdapter.pos = position;
					final TickRunnable tickRunner = new TickRunnable(
							langIdStr, selectedId, myAltetia, sharedPref, defaultLang, dialog);
					
					new Thread(tickRunner).start();
					
				}
			}
			
		});
		
		dialog.show();
	}
	
	
	
	public String getMimeType(String path) {
		String extension = FilenameUtils.getExtension(path);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		if (TextUtils.isEmpty(type)) {
			type = "*/*";
		}
		return type;
	}
	
	/**
	 * Builds and shows a bottom device picker. Picking a non-null device stores it in mDevice,
	 * forwards the click to the given listener and dismisses the dialog. Because cancelling a
	 * dialog also dismisses it, a cancel runs both listeners, and both set the dismiss flag and
	 * reset the play button.
	 */
	public Dialog getPickerDialog(String appId, final AdapterView.OnItemClickListener listener)
	{
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = inflater.inflate(R.layout.device_picker_dialog, null);
		
		final Dialog dialog = new Dialog(mActivity);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogContent);
		
		ListView listView = (ListView) dialog.findViewById(R.id.device_picker_dialog_listView);
		
		
		TextView pickerTextView = (TextView) dialog.findViewById(R.id.device_picker_dialog_title);
		pickerTextView.setText(labels.getMessages().getPick_a_device());
		
		// A hotel device account with no registered devices hides the list and leaves only the
		// title.
		if(Core.getInstance().getDataHolder().isHotel() &&
				Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice() &&
				Core.getInstance().getDataHolder().getLoginData().getDevices().size() == 0){
			listView.setVisibility(View.GONE);
		}
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Discovery is stopped only on dismiss, so it keeps running for as long as the
				// picker is open.
				DiscoveryManager.getInstance().stop();
				Core.getInstance().getDataHolder().setDimissJuzNow(true);
				resetPlayPause();
				
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				Core.getInstance().getDataHolder().setDimissJuzNow(true);
				resetPlayPause();
			}
		});

		@SuppressWarnings("unused")
		AltetiaDevicePickerListView pickerListView = new AltetiaDevicePickerListView(mActivity.getApplicationContext(), listView, pickerTextView, labels.getMessages().getPick_a_device(), labels.getMessages().getTv_not_found());
		
		dialog.setTitle(null);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.trans);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.windowAnimations = R.style.deviceDialogAnimation;
		lp.setTitle(null);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				mDevice = (ConnectableDevice) parent.getItemAtPosition(position);
				if (mDevice != null) {
					listener.onItemClick(parent, view, position, id);
					dialog.dismiss();
				}
			}
		});
		
		return dialog;
	}
	
	
	public FlingSongRecycleAdapter getSongAdap() {
		return songAdap;
	}
	
	/**
	 * Looks up mFile's MediaStore id and asks for its micro thumbnail, discarding the bitmap, then
	 * reads the DATA path of that thumbnail row. Returns null when no thumbnail row matches; a
	 * file missing from MediaStore gives id 0, and the query then matches VIDEO_ID = 0.
	 */
	public String getThumbnailPathForLocalFile(Activity context) {
		long fileId = getFileId(context, Uri.fromFile(mFile));
		
		MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), fileId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		
		Cursor thumbCursor = context.managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
				MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId, null, null);
		if (thumbCursor.moveToFirst()) {
			String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			return thumbPath;
		}
		return null;
	}
	
	/**
	 * Last device picked in a picker; the device that pushes actually use is the one in the data
	 * holder.
	 */
	private static ConnectableDevice mDevice;
	private static DiscoveryManager mDiscoveryManager;
	
	@Override
	public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
		showSnackBar(mActivity, "device failed to connected");
	}
	
	@Override
	public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
		
	}
	
	@Override
	public void onDeviceDisconnected(ConnectableDevice device) {
		
	}
	
	@Override
	public void onDeviceReady(ConnectableDevice device) {
		DiscoveryManager.getInstance().stop();
		showSnackBar(mActivity, Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.device_connected));
		Core.getInstance().getDataHolder().setmDevice(device);
		pushProcess();
	}
	
	@Override
	public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
		
	}
	
	public void pushProcess() {
		mFile = new File(mPath);
		if (Core.getInstance().getDataHolder().getmDevice() == null) {
				if (!Core.getInstance().getDataHolder().isHotel()) {
					showDeviceChooser(LOCAL);
				}else{
					((FlingAudioActivity)mActivity).doLoginOption("", "", "", "",  "MakeService", 200, 100);
					((FlingAudioActivity)mActivity).setMakeServicesListener(new FlingAudioActivity.MakeServicesListener() {
						@Override
						public void onMakeService() {
							showDeviceChooser(LOCAL);
						}
					});
				}
		} else {
			wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			supState = info.getSupplicantState();
			// Only a finished Wi-Fi association counts; any other supplicant state shows the
			// no-Wi-Fi message and resets the button.
			if (supState == SupplicantState.COMPLETED) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								String url = "http://" + getIPAddress(mActivity)
										+ ":8888/";
								String medPath = url + mFile.getName().replace(" ", "_");
								String title, desc;
								
								title = mFile.getName().replace(" ", "_");
								desc = "";
								String mimetype = getMimeType(mPath);
								makeTheService(mPath, "http://cdn.playbuzz.com/cdn/6dee7ace-e665-44b1-883d-4e9be85b74a9/c010076c-94a9-4e48-a038-db4eb7cf50d0.jpg");
								MediaInfo mediaInfo = new MediaInfo.Builder(medPath, mimetype)
										.setTitle(title).setDescription(desc)
										.build();
								Core.getInstance().getDataHolder().setMediaInfo(mediaInfo);
								MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
									
									@Override
									public void onSuccess(MediaPlayer.MediaLaunchObject launchObject) {
										contLaunch(launchObject);
									}
									
									@Override
									public void onError(ServiceCommandError error) {
									}
								};
								switch (mType) {
									case music:
									case video:
										mP = Core.getInstance().getDataHolder().getmDevice().getCapability(MediaPlayer.class);
										if (mP != null) {
											LaunchSession launchSession = Core.getInstance().getDataHolder().getLaunchSession();
											// A stored session is closed before the new media is
											// played, and playMedia runs on both the success and
											// the error of that close, so a failed close still
											// starts playback.
											if(launchSession != null){
												try{
												mP.closeMedia(launchSession, new ResponseListener<Object>() {
													@Override
													public void onError(ServiceCommandError error) {
														mP.playMedia(mediaInfo, false, launchListener);
													}
													
													@Override
													public void onSuccess(Object object) {
														mP.playMedia(mediaInfo, false, launchListener);
													}
												});
												}catch(ArrayIndexOutOfBoundsException e){
													e.printStackTrace();
												}
											}else{
												mP.playMedia(mediaInfo, false, launchListener);
											}
										}
										break;
									case photo:
										mP = Core.getInstance().getDataHolder().getmDevice().getCapability(MediaPlayer.class);
										if (mP != null) {
											mP.displayImage(mediaInfo, launchListener);
										}
										break;
										
									default:
										break;
								}
							}
						});
						thread.start();
			} else {
				showSnackBar(mActivity, Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.no_wifi));
				resetPlayPause();
			}
		}
	}
	
	/**
	 * When first is true, or no device is stored, the device-choosing path runs, so a cloud stream
	 * always opens the picker on its first call. The picker's ready callback then calls this again
	 * with false. That pass sends the play URL straight to the device, and a successful launch
	 * stores the session and control and asks for the position with an empty listener.
	 */
	public void pushProcessCloud(boolean first) {
		if (!first && Core.getInstance().getDataHolder().getmDevice() != null){
			wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			supState = info.getSupplicantState();
			if (supState == SupplicantState.COMPLETED) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The server is still restarted, using the remote URL as the servlet path.
						makeTheService(mPath, mThumbUrl);
						MediaInfo mediaInfo = new MediaInfo.Builder(mPath, mMediaMimeType)
								.setTitle(mMediaTitle).setDescription("")
								.setIcon(mThumbUrl).build();
						Core.getInstance().getDataHolder().setMediaInfo(mediaInfo);
						MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
							@Override
							public void onSuccess(MediaPlayer.MediaLaunchObject launchObject) {
								mLaunchSession = launchObject.launchSession;
								mMediaControl = launchObject.mediaControl;
								Core.getInstance().getDataHolder().setLaunchSession(mLaunchSession);
								Core.getInstance().getDataHolder().setMediaControl(mMediaControl);
								mMediaControl.getPosition( new MediaControl.PositionListener() {
									@Override
									public void onSuccess(Long object) {}
									
									@Override
									public void onError(ServiceCommandError error) {}
								});
							}
							
							@Override
							public void onError(ServiceCommandError error) {
							}
						};
						
						switch (mType) {
							case video:
							case music:
								Core.getInstance().getDataHolder().getmDevice().getMediaPlayer().playMedia(mediaInfo, false, launchListener);
								break;
							case photo:
								Core.getInstance().getDataHolder().getmDevice().getMediaPlayer().displayImage(mediaInfo, launchListener);
								break;
							default:
								break;
						}
					}
				});
				thread.start();
			} else {
				showSnackBar(mActivity, Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.no_wifi));
				resetPlayPause();
			}
		}else{
			if(!Core.getInstance().getDataHolder().isHotel()){
				showDeviceChooser(CLOUD);
			}else{
				// A hotel user whose login flag is set goes straight to the picker. Otherwise the
				// login email and access token are written into the login data, and then either
				// the camera permission is requested with code 200 or the barcode scanner is
				// started for result 100.
				if(Core.getInstance().getDataHolder().getLoginData().isFlag()){
					showDeviceChooser(CLOUD);
				}else{
					Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
					Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
					if ( ContextCompat.checkSelfPermission( mActivity, android.Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
						ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA},
								200 );
					}
					else {
						Intent barcodeIntent = new Intent(mActivity, BarcodeScannerAltetia.class);
						Core.getInstance().getDataHolder().getActivity().startChildActivityForResult(barcodeIntent, 100);
					} 
				}
			}
		}
	}
	
	/**
	 * Sets the play icon when the current layout has the player button; it does nothing when the
	 * button is absent.
	 */
	public void resetPlayPause() {
		ImageButton playPause = (ImageButton) mActivity.findViewById(R.id.player_ImageView_button);
		if (playPause != null) {
			playPause.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.playminiremote));
		}
	}
	
	public void setSongAdap(FlingSongRecycleAdapter songAdap) {
		this.songAdap = songAdap;
	}
	
	/**
	 * On a completed Wi-Fi association, starts discovery of the default device types with pairing
	 * off and shows the picker. Connecting a picked device runs the LOCAL or CLOUD push again once
	 * it is ready. Each smart TV address in the login data is pinged on the DLNA handler, with a
	 * toast for every one that does not answer. Any exception in this method is swallowed.
	 */
	public void showDeviceChooser(final int source) {
		try{
			WifiManager manager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			if (info.getSupplicantState() == SupplicantState.COMPLETED) {
						DiscoveryManager.init(mActivity.getApplicationContext());
						DiscoveryManager.getInstance().registerDefaultDeviceTypes();
						DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.OFF);
						DiscoveryManager.getInstance().start();
						getPickerDialog("Show Image", new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent, View view, int pos, long id) {
								mDevice = (ConnectableDevice) parent.getItemAtPosition(pos);
								mDevice.addListener(new ConnectableDeviceListener() {
									@Override
									public void onPairingRequired(ConnectableDevice device,
											DeviceService service, DeviceService.PairingType pairingType) {
										
									}
									
									@Override
									public void onDeviceReady(ConnectableDevice device) {
										device.getConnectedServiceNames();
										DiscoveryManager.getInstance().stop();
										showSnackBar(mActivity, Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.device_connected));
										Core.getInstance().getDataHolder().setmDevice(device);
										if(source == LOCAL){
											pushProcess();
										}else if(source == CLOUD){
											pushProcessCloud(false);
										}
									}
									
									@Override
									public void onDeviceDisconnected(ConnectableDevice device) {
									}
									
									@Override
									public void onConnectionFailed(ConnectableDevice device,
											ServiceCommandError cmdError) {
										showSnackBar(mActivity, Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.device_connect_fail));
									}
									
									@Override
									public void onCapabilityUpdated(ConnectableDevice device,
											List<String> added, List<String> removed) {
										
									}
								});
								mDevice.connect();
							}
						});
						
						Toast.makeText(Core.getInstance().getDataHolder().getCurrentActivity(), "Connecting to TV network", Toast.LENGTH_LONG).show();
						AltetiaApplication.getInstance().h_NonUI_DLNA.post(new Runnable() {
							
							@Override
							public void run() {
								for (String ip : Core.getInstance().getDataHolder().getLoginData().getSmartTV()) {
									if (!pingTV(ip)) {
										Toast.makeText(Core.getInstance().getDataHolder().getCurrentActivity(), "TV offline, please check network", Toast.LENGTH_LONG).show();
									}
								}
								
							}
						});
			} else {
				showSnackBar(mActivity,	Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.no_wifi));
				resetPlayPause();
			}
		}catch(Exception e){}
	}
	
	/**
	 * The snackbar is anchored to the activity's root content view.
	 */
	public void showSnackBar(Activity activity, String message) {
		Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
	}
	
	/**
	 * A device that reports play-state subscription is queried once: playing or buffering shows
	 * the pause icon, paused or finished shows the play icon, and other states leave the icon as
	 * it is. Otherwise the position is sampled twice one second apart. Equal samples, e.g. 5000
	 * then 5000, show the play icon and try again; different samples, e.g. 5000 then 6000, show
	 * the pause icon. After ten rounds the counter resets to zero and polling stops.
	 */
	public void startPlayer(final ImageButton playPause) {
		mMediaControl = Core.getInstance().getDataHolder().getMediaControl();
		if(playPause != null && mMediaControl != null){
			if (Core.getInstance().getDataHolder().getmDevice().hasCapability(MediaControl.PlayState_Subscribe)) {
				Core.getInstance().getDataHolder().getmDevice().getCapability(MediaControl.class).getMediaControl().getPlayState(new MediaControl.PlayStateListener() {
					@Override
					public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
						String stat = playStateStatus.toString();
						if (stat.equals(strPlaying) || stat.equals(strBuf)) {
							playPause.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.videocontrollerpause));
						} else if (stat.equals(strPaused) || stat.equals(strFin)) {
							playPause.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.playminiremote));
						}
					}
					
					@Override
					public void onError(ServiceCommandError error) {
					}
				});
			} else {
				if (attemptCount < 10) {
					attemptCount++;
					// compare positions one second apart to tell whether playback is running
					mMediaControl.getPosition(new MediaControl.PositionListener() {
						@Override
						public void onSuccess(Long object) {
							nowPosition = object;
							
							// The handler is bound to the looper of the thread delivering the
							// position callback, so that thread needs a looper.
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {
								@Override
								public void run() {
									mMediaControl.getPosition(new MediaControl.PositionListener() {
										@Override
										public void onSuccess(Long newObject) {
											if (newObject.equals(nowPosition)) {
												playPause.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.playminiremote));
												startPlayer(playPause);
											} else {
												playPause.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.videocontrollerpause));
											}
										}
										
										@Override
										public void onError(ServiceCommandError error) {
										}
									});
									
								}
							}, 1000);
						}
						
						@Override
						public void onError(ServiceCommandError error) {
						}
					});
				} else {
					attemptCount = 0;
				}
			}
		}
	}
	
	/**
	 * Stores the target, including the album art id, for a local push.
	 */
	public void streamIt(String url, StreamType type, long id) {
		mPath = url;
		mType = type;
		mId = id;
		pushProcess();
	}
	
	/**
	 * Stores the play URL and its mime type, title and icon, then starts the cloud flow as a first
	 * call, which opens the device picker.
	 */
	public void streamItCloud(String playUrl, StreamType type, String mime, String title, String iconUrl) {
		mPath = playUrl;
		mType = type;
		mMediaMimeType = mime;
		mMediaTitle = title;
		mThumbUrl = iconUrl;
		pushProcessCloud(true);
	}
	
	/**
	 * Same as the three-argument form, but the previous mId is kept.
	 */
	public void streamIt(String url, StreamType type) {
		mPath = url;
		mType = type;
		pushProcess();
	}
	
	/**
	 * Saves the language choice and closes the dialog after a 200 ms pause. With no stored id, the
	 * choice is saved and a refresh happens only when it differs from the default, e.g. default
	 * "1" and pick "3" refreshes. A pick equal to the stored id only closes. A different pick
	 * saves and refreshes. The activity is finished in every case.
	 */
	class TickRunnable implements Runnable{
		String langIdStr;
		String selectedId;
		SharedPreferences sharedPref;
		String defaultLang;
		AltetiaActivity myAltetia;
		LangDialog dialog;
		
		TickRunnable(final String langIdStr, String selectedId, final AltetiaActivity myAltetia, final SharedPreferences sharedPref, final String defaultLang, final LangDialog dialog) {
			this.langIdStr = langIdStr;
			this.selectedId = selectedId;
			this.myAltetia = myAltetia;
			this.sharedPref = sharedPref;
			this.defaultLang = defaultLang;
			this.dialog = dialog;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(langIdStr.isEmpty()){ //FIRST
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("langIdStr", selectedId);
				// commit writes synchronously, so the new id is saved before the refresh restarts
				// the app.
				editor.commit();
				myAltetia.finish();
				if(selectedId.equals(defaultLang)){
					dialog.dismissNow(false);
				}else{
					dialog.dismissNow(true);
				}
			}else if(!langIdStr.isEmpty() && langIdStr.equals(selectedId)){
				myAltetia.finish();
				dialog.dismissNow(false);
			}else if(!langIdStr.isEmpty() && !langIdStr.equals(selectedId)){
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("langIdStr", selectedId);
				editor.commit();
				myAltetia.finish();
				
				dialog.dismissNow(true);
			}
		}
		
	}
	
}
