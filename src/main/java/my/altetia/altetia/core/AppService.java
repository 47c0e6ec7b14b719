/*
 * Wraps the app's server calls as synchronous methods: timeline, menus, items, surveys, chat,
 * login, checkout, analytics and ads. Each one builds a URL, sends a GET or POST through a
 * NetConnection, and returns a Pair of a Gson-parsed model and an integer status instead of
 * throwing. The fromTour flag is fixed at construction and decides, through Core(), CoreNet() and
 * CoreUrl(), which Core instance supplies the token, connection and URL builder, though several
 * methods read Core.getInstance() directly. Many replies are accepted only as a non-empty HTTP 200
 * body, then their hotel and match flags become STATUS_HOTEL_EXPIRED or STATUS_HOTEL_CHANGED.
 * setLgm keeps the static lgm labels current for the static restart dialog, and set_PMS_Json and
 * set_PMS_Map add the same room identity fields to JSON and map bodies.
 */
package my.altetia.altetia.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.MovieDetailActivity;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.activity.TouriezSplash;
import my.altetia.altetia.model.AccessTokenApiModel;
import my.altetia.altetia.model.AdsInfoApiModel;
import my.altetia.altetia.model.BillsModel;
import my.altetia.altetia.model.CheckOutApiModel;
import my.altetia.altetia.model.ExpressCheckoutModel;
import my.altetia.altetia.model.FlagOnlyModel;
import my.altetia.altetia.model.GLRooom;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.ItemDetailModel;
import my.altetia.altetia.model.ItemOptionsModel;
import my.altetia.altetia.model.LangGlobalModel;
import my.altetia.altetia.model.LatestUpdatesModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.LoginOption;
import my.altetia.altetia.model.MenuLevelOneApiModel;
import my.altetia.altetia.model.MenuLevelTwoApiModel;
import my.altetia.altetia.model.ModuleUsageReport;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.MovieListApiModel;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.PromoVideoLogModel;
import my.altetia.altetia.model.PromotionItemModel;
import my.altetia.altetia.model.RidModel;
import my.altetia.altetia.model.RoomServiceItemModel;
import my.altetia.altetia.model.SocialMediaLinkModel;
import my.altetia.altetia.model.SurveyApiModel;
import my.altetia.altetia.model.TempImgFile;
import my.altetia.altetia.model.TermOfService;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.TouriezDetailsModel;
import my.altetia.altetia.model.TouriezLoginModel;
import my.altetia.altetia.model.UsefulNumbersDetailApiModel;
import my.altetia.altetia.model.chat.ChatHistoryApiModel;
import my.altetia.altetia.model.chat.ChatLinkApiModel;
import my.altetia.altetia.model.chat.ChatSendModel;
import my.altetia.altetia.model.chat.ChatSessionModel;
import my.altetia.altetia.model.chat.ChatUnreadTotalApiModel;
import my.altetia.altetia.utils.MultipartUtility;
import my.altetia.altetia.utils.NetConnection;
import my.altetia.altetia.utils.Quadruple;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps to request API.
 * Response is parsed by Gson.
 */

public class AppService {
    /**
     * Labels shared by every AppService instance. Each setLgm call overwrites them from whichever
     * Core instance the calling object is tied to, so the last caller wins. moduleChangeReload
     * reads them for its button text, so some instance must have run setLgm before that dialog is
     * shown.
     */
    static TimeLineApiModel.LangModel lgm;

    /**
     * Status codes carried in the Integer half of each returned Pair. Successful calls in this
     * class report HttpURLConnection.HTTP_OK (200) rather than STATUS_OK, so callers compare the
     * status against both these constants and the HTTP value.
     */
    public static final int STATUS_OK = 100;
    /**
     * STATUS_ERROR_UNKNOW covers any failure not caught as IOException or URISyntaxException. It
     * also covers a rejected reply: an empty body, an HTTP status the method does not accept, or a
     * model whose flags refuse the request.
     */
    public static final int STATUS_ERROR_UNKNOW = -1;
    public static final int STATUS_ERROR_IO = 102;
    public static final int STATUS_ERROR_URL = 103;
    public static final int STATUS_ERROR_HTTP = 104;
    public static final int STATUS_SAME_MD5 = 105;
    public static final int STATUS_WITHIN_TIMEOUT_PERIOD = 106;
    /**
     * STATUS_HOTEL_EXPIRED and STATUS_HOTEL_CHANGED come from the parsed model's isHotel() and
     * isMatch() being false; the HTTP exchange itself succeeded in those cases.
     */
    public static final int STATUS_HOTEL_EXPIRED = 107;
    public static final int STATUS_HOTEL_CHANGED = 108;
    /**
     * STATUS_HOTEL_WIFI_NEEDED and STATUS_ROOMNO_NEEDED are produced only by getLogedIn for a
     * non-master login, and they carry the parsed model with them.
     */
    public static final int STATUS_HOTEL_WIFI_NEEDED = 109;
    public static final int STATUS_ROOMNO_NEEDED = 110;
    /**
     * Returned only by getMenuLevelOne, together with the model, when the reply asks for a reload.
     */
    public static final int STATUS_RELOAD_APP = 112;
    /**
     * The three master dialog codes stand for masterStatus 3, 2 and 1 of a master login reply in
     * getLogedIn.
     */
    public static final int STATUS_MASTER_WIFI_DIALOG = 113;
    public static final int STATUS_MASTER_USED_DIALOG = 114;
    public static final int STATUS_MASTER_CONFIRM_DIALOG = 115;
    /**
     * Returned by postRid when the reply's message is anything other than "reload".
     */
    public static final int STATUS_HIDE_ERROR = 116;
    /**
     * Accompanies a parsed model whose flag is false, so the caller still receives the body it can
     * show.
     */
    public static final int STATUS_ITEM_NOT_FOUND = 117;
    /**
     * Returned with the model by getCheckOut when the reply asks for a new login.
     */
    public static final int STATUS_PLS_RELOGIN = 118;
    public static final int STATUS_INTERNET_NOT_CONNECTED = 666;

    /**
     * Selects the Core instance behind Core(), CoreNet(), CoreUrl() and setLgm; true selects the
     * one reached with Core.getInstance(true). It is written only in the constructor.
     */
    volatile boolean fromTour = false;
    public AppService(boolean tour){
        fromTour=tour;
    }

    /**
     * Shows a modal message and restarts into home mode once the dialog goes away, however it is
     * dismissed. An empty string shows the module_changed resource text instead. The dialog is
     * built on the current activity of the non-tour Core and takes its OK label from the static
     * lgm, so it must run on the UI thread after some setLgm call.
     */
    public static void moduleChangeReload(String myMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Core.getInstance().getDataHolder().getCurrentActivity(), R.style.AlertDialogStyle);

        if ("".equals(myMessage)) {
            builder.setMessage(R.string.module_changed);
        } else {
            builder.setMessage(myMessage);
        }

        // The OK handler is empty because pressing OK already dismisses an AlertDialog, and the
        // dismiss listener below does the restart.
        builder.setPositiveButton(AppService.lgm.getButtons().getOk(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    // Fires on any dismissal, whether by the OK button or by a back press, so
                    // every path out of the dialog leads to the restart.
                    public void onDismiss(DialogInterface dialogInterface) {
                        AppService.refreshToHomeMode();
                    }
                }).create().show();
    }

    /**
     * Restarts the app at Splash with FORCE_HOME set. CLEAR_TASK together with NEW_TASK replaces
     * the whole task. finishAffinity then finishes the current activity and those below it with
     * the same affinity, so no earlier screen survives.
     */
    public static void refreshToHomeMode(){
        Intent intent = new Intent(Core.getInstance().getDataHolder().getCurrentActivity(), Splash.class);
        intent.putExtra("FORCE_HOME",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        Core.getInstance().getDataHolder().getCurrentActivity().startActivity(intent);
        // startActivity has to run before finishAffinity, while the current activity is still
        // alive to serve as the launch context.
        ActivityCompat.finishAffinity(Core.getInstance().getDataHolder().getCurrentActivity());
    }

    /**
     * Tour counterpart of refreshToHomeMode. It uses the same flags and FORCE_HOME extra, but
     * reads the current activity from Core.getInstance(true) and starts TouriezSplash.
     */
    public static void refreshToHomeModeT(){
        Intent intent = new Intent(Core.getInstance(true).getDataHolder().getCurrentActivity(), TouriezSplash.class);
        intent.putExtra("FORCE_HOME",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        Core.getInstance(true).getDataHolder().getCurrentActivity().startActivity(intent);
        ActivityCompat.finishAffinity(Core.getInstance(true).getDataHolder().getCurrentActivity());
    }

    /**
     * Same restart as refreshToHomeMode, with an extra KEEP_LOGIN flag for Splash to read.
     */
    public static void refreshToHomeModeWithLoginDataKeeped() {
        Intent intent = new Intent(Core.getInstance().getDataHolder().getCurrentActivity(), Splash.class);
        intent.putExtra("FORCE_HOME",true);
        intent.putExtra("KEEP_LOGIN",true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        Core.getInstance().getDataHolder().getCurrentActivity().startActivity(intent);
        ActivityCompat.finishAffinity(Core.getInstance().getDataHolder().getCurrentActivity());
    }

    /**
     * Shows no dialog despite its name; it restarts straight into home mode.
     */
    public static void showRefreshDialog(){
        refreshToHomeMode();
    }

    /**
     * An instance method that shares its name with the Core class. Java tells them apart by
     * syntax: Core() calls this method, while Core.getInstance() refers to the class. It returns
     * the DataHolder of the instance picked by fromTour.
     */
    public  DataHolder Core (){
        if (fromTour)
            return Core.getInstance(true).getDataHolder();
        else
            return Core.getInstance().getDataHolder();
    }

    /**
     * Returns the network helper of the Core instance picked by fromTour. Most requests in this
     * class go through it or through one read from Core.getInstance() directly; the file upload in
     * sendChatMessage is the exception.
     */
    public NetConnection CoreNet(){
        if (fromTour)
            return Core.getInstance(true).getNetConnection();
        else
            return Core.getInstance().getNetConnection();
    }

    /**
     * Returns the URL builder of the Core instance picked by fromTour.
     */
    public UrlGenerator CoreUrl(){
        if (fromTour)
            return Core.getInstance(true).getUrlGenerator();
        else
            return Core.getInstance().getUrlGenerator();
    }

    /**
     * Fetches the timeline with the current access token. This reply handling is shared by many
     * methods below. A non-empty body with HTTP 200 is parsed by Gson. isHotel() false then gives
     * STATUS_HOTEL_EXPIRED, isMatch() false gives STATUS_HOTEL_CHANGED, and only after both pass
     * is the model returned with HTTP_OK. The model is dropped to null on either failure.
     */
    public  Pair<TimeLineApiModel, Integer> getTimeLine() {
        // setLgm reads the timeline model already held in the DataHolder and runs outside the try
        // block. If that model is missing, the exception reaches the caller instead of becoming a
        // status code.
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getTimeLineURL(Core().getAccessToken());

        Gson gson = new Gson();

        try {
            // Most GET calls here pass 200 and false after the URL. checkPassportConnectWifi is
            // the only GET that passes true as the last argument.
            Pair<String, Integer> response = netConnection.getRequest("4_getTimeLine", url, 200, false);
            String responseStr = response.first;
            // Both conditions must hold. An error status with a body, or a 200 with an empty body,
            // ends as STATUS_ERROR_UNKNOW.
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TimeLineApiModel apiResponse = gson.fromJson(responseStr, TimeLineApiModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Asks whether the current network or booking belongs to a hotel. Unlike most calls it applies
     * no hotel or match check and returns any parsed reply with HTTP_OK.
     */
    public  Pair<IsHotelApiModel, Integer> getIsHotel(boolean chk_available, boolean fromToken, boolean fromRoom) {
        setLgm();
        NetConnection netConnection = CoreNet();
        int bkID;
        String url;
        // With chk_available set, the URL carries the booking id from the login data of
        // Core.getInstance(), whatever fromTour is, so that login data must already exist.
        if (chk_available){
            bkID=Core.getInstance().getDataHolder().getLoginData().getBookingId();

            url=CoreUrl().getIsHotelURLWithBooking(bkID);
        }else
            url=CoreUrl().getIsHotelURL();

        // passport_login=1 is added when either flag is set. It is joined with '&' after the
        // booking URL and with '?' after the plain one. The result has a single '?' only when the
        // booking URL already carries a query and the plain one does not.
        if (fromToken || fromRoom){
            if (chk_available)
                url=url+"&passport_login=1";
            else
                url=url+"?passport_login=1";
        }
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("1_getIsHotel", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                IsHotelApiModel apiResponse = gson.fromJson(responseStr, IsHotelApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Succeeds only when the body is exactly the text "ok" with HTTP 200. Any other body, even
     * "OK" or "ok" followed by a newline, gives null with STATUS_ERROR_UNKNOW.
     */
    public  Pair<Boolean, Integer> checkCacheOk(String token) {
        setLgm();
        NetConnection netConnection = CoreNet();

        String url = CoreUrl().getCacheOk(token);

        try {
            Pair<String, Integer> response = netConnection.getRequest("18_checkCacheOk", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                if ("ok".equals(responseStr))
                    return new Pair<>(Boolean.TRUE, HttpURLConnection.HTTP_OK);
                else
                    return new Pair<>(null, STATUS_ERROR_UNKNOW);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches the global language strings and applies the same hotel and match checks as
     * getTimeLine.
     */
    public  Pair<LangGlobalModel, Integer> getLangGlobal() {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getLangGlobalURL(Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("5_getLangGlobal", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                LangGlobalModel apiResponse = gson.fromJson(responseStr, LangGlobalModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Timeline request that also sends a chat language. It does not call setLgm, so it neither
     * needs a loaded timeline model for labels nor changes lgm.
     */
    public Pair<TimeLineApiModel, Integer> getTimeLineWithChatLang(String lang) {
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getTimeLineWithChatLangURL(Core().getAccessToken(), lang);
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("6_getTimeLineWithChatLang", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TimeLineApiModel apiResponse = gson.fromJson(responseStr, TimeLineApiModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches a first-level menu. With chk_url false, ext_link is turned into a tokened URL and
     * the reply goes through the reload, hotel and match checks. With chk_url true, ext_link is
     * requested as given and any parsed reply is returned with HTTP_OK.
     */
    public  Pair<MenuLevelOneApiModel, Integer> getMenuLevelOne(String ext_link, boolean chk_url) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url;
        if (!chk_url){
            url = CoreUrl().getMenuLevelOneURL(ext_link, Core().getAccessToken());
        }else {
            url=ext_link;
        }
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("7_getMenuLevelOne", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                MenuLevelOneApiModel apiResponse = gson.fromJson(responseStr, MenuLevelOneApiModel.class);
                if (!chk_url) {
                    // Reload is tested before the hotel flags. A reply that asks for a reload wins
                    // even if it also reports an expired or changed hotel, and the model comes
                    // back with STATUS_RELOAD_APP.
                    if (apiResponse.isReload()) {
                        return new Pair<>(apiResponse, STATUS_RELOAD_APP);
                    } else if (!apiResponse.isHotel()) {
                        return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                    } else if (!apiResponse.isMatch()) {
                        return new Pair<>(null, STATUS_HOTEL_CHANGED);
                    }
                }
                    // Reached both by the chk_url path and by a checked reply that passed all
                    // three tests.
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Second-level menu. It chooses its URL the same way as getMenuLevelOne, through
     * getMenuLevelOneURL, but has no reload test; chk_url true skips the hotel and match checks as
     * well.
     */
    public  Pair<MenuLevelTwoApiModel, Integer> getMenuLevelTwo(String ext_link, boolean chk_url) {
        setLgm();
        NetConnection netConnection = CoreNet();
        JSONObject postData = new JSONObject();
        String url;
        if (!chk_url)
            url = CoreUrl().getMenuLevelOneURL(ext_link, Core().getAccessToken());
        else
            url=ext_link;

        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("8_getMenuLevelTwo", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                MenuLevelTwoApiModel apiResponse = gson.fromJson(responseStr, MenuLevelTwoApiModel.class);
                if (!chk_url) {
                    if (!apiResponse.isHotel()) {
                        return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                    } else if (!apiResponse.isMatch()) {
                        return new Pair<>(null, STATUS_HOTEL_CHANGED);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Movie list for an item id. An HTTP 401 with a body is accepted like a 200, so the server's
     * flags in the body decide the outcome.
     */
    public  Pair<MovieListApiModel, Integer> getMovieList(String item_id) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("9_getMovieList", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK
                    || response.second == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                MovieListApiModel apiResponse = gson.fromJson(responseStr, MovieListApiModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else if (!apiResponse.getFlag()) {
                    return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Movie detail for an item id, with 401 accepted like 200. fromTouriez skips the hotel and
     * match tests and looks only at the flag. Otherwise freeme lets a hotel mismatch through: the
     * model comes back with HTTP_OK and the flag is not examined in that case.
     */
    public  Pair<MovieDetailApiModel, Integer> getMovieDetail(String item_id, boolean fromTouriez,boolean freeme) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("10_getMovieDetail", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK
                    || response.second == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                MovieDetailApiModel apiResponse = gson.fromJson(responseStr, MovieDetailApiModel.class);
                if (fromTouriez){
                    if (!apiResponse.getFlag()) {
                        return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }else {
                    if (!apiResponse.isHotel()) {
                        return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                    } else if (!apiResponse.isMatch()) {
                        // Example: isHotel true, isMatch false and flag false with freeme true
                        // gives (model, 200). The same reply with freeme false gives (null,
                        // STATUS_HOTEL_CHANGED).
                        if (freeme)
                            return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                        return new Pair<>(null, STATUS_HOTEL_CHANGED);
                    } else if (!apiResponse.getFlag()) {
                        return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            // Prints the trace before mapping the failure to STATUS_ERROR_UNKNOW, so parse
            // problems show up in the log.
            e.printStackTrace();
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Useful-numbers list for an item id, using the getMenuLevelOne URL and the standard hotel and
     * match checks.
     */
    public  Pair<UsefulNumbersDetailApiModel, Integer> getUsefulNumbers(String item_id) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("11_getUsefulNumbers", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                UsefulNumbersDetailApiModel apiResponse = gson.fromJson(responseStr, UsefulNumbersDetailApiModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Appends "?access_token=" and the token directly to url, so url is expected to carry no query
     * of its own. On success only the item_details part of the parsed model is returned, not the
     * whole model.
     */
    public  Pair<UsefulNumbersDetailApiModel.ItemDetails, Integer> getSendUsefulNumbers(String url) {
        NetConnection netConnection = CoreNet();
        String url_new = url + "?access_token=" + Core().getAccessToken();
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("12_getSendUsefulNumbers", url_new, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                UsefulNumbersDetailApiModel apiResponse = gson.fromJson(responseStr, UsefulNumbersDetailApiModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse.getItem_details(), HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }

    }

    /**
     * Reports module usage by GET with the token appended the same way as getSendUsefulNumbers. It
     * returns the parsed report after the hotel and match checks.
     */
    public Pair<ModuleUsageReport, Integer> sendModuleUsageReport(String url) {
        NetConnection netConnection = CoreNet();
        String url_new = url + "?access_token=" + Core().getAccessToken();
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("13_sendModuleUsageReport", url_new, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ModuleUsageReport apiResponse = gson.fromJson(responseStr, ModuleUsageReport.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Sends url exactly as given and returns any parsed reply. It adds no token, does not refresh
     * the labels and applies no hotel checks.
     */
    public Pair<SocialMediaLinkModel, Integer> sendSocialMediaUsageReport(String url) {
        NetConnection netConnection = CoreNet();
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("14_sendSocialMediaUsageReport", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                SocialMediaLinkModel apiResponse = gson.fromJson(responseStr, SocialMediaLinkModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Room-service item detail through getTokenedURL. It accepts 401 like 200 and reports a false
     * flag as STATUS_ITEM_NOT_FOUND with the model.
     */
    public  Pair<RoomServiceItemModel, Integer> getRoomServiceItemDetail(String itemId) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getTokenedURL(itemId, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("15_getRoomServiceItemDetail", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK
                    || response.second == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                RoomServiceItemModel apiResponse = gson.fromJson(responseStr, RoomServiceItemModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else if (!apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Promotion detail, handled exactly like getRoomServiceItemDetail.
     */
    public  Pair<PromotionItemModel, Integer> getPromotionDetail(String itemId) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getTokenedURL(itemId, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("16_getPromotionDetail", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK
                    || response.second == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                PromotionItemModel apiResponse = gson.fromJson(responseStr, PromotionItemModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else if (!apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Surveys. chk_url true requests ext_link as given and skips the hotel checks; false builds a
     * tokened URL and applies them.
     */
    public  Pair<SurveyApiModel, Integer> getSurveys(String ext_link, boolean chk_url) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url;
        if (!chk_url)
            url = CoreUrl().getTokenedURL(ext_link, Core().getAccessToken());
        else
            url=ext_link;
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("17_getSurveys", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                SurveyApiModel apiResponse = gson.fromJson(responseStr, SurveyApiModel.class);
                if (chk_url){
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }else {
                    if (!apiResponse.isHotel()) {
                        return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                    } else if (!apiResponse.isMatch()) {
                        return new Pair<>(null, STATUS_HOTEL_CHANGED);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts the whole survey model as JSON. Only the match flag is checked, and only when the URL
     * was built here; a mismatch gives (null, STATUS_HOTEL_CHANGED). There is no
     * URISyntaxException branch, so anything other than an IOException ends as
     * STATUS_ERROR_UNKNOW.
     */
    public  Pair<PostResultModel, Integer> postSurveys(String ext_link, SurveyApiModel surveyApiModel, boolean chk_url) {
        setLgm();
        String url = chk_url ? ext_link : CoreUrl().getTokenedURL(ext_link, Core().getAccessToken());
        Gson gson = new Gson();
        try {
            Pair<String, Integer> response = CoreNet().postRequest("62_postSurveys", gson.toJson(surveyApiModel), url, 200, true, false, false);
            if (!TextUtils.isEmpty(response.first) && response.second == HttpURLConnection.HTTP_OK) {
                PostResultModel apiResponse = gson.fromJson(response.first, PostResultModel.class);
                if (!chk_url && !apiResponse.isMatch()) return new Pair<>(null, STATUS_HOTEL_CHANGED);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Logs that a promo was played. Only isHotel is checked, so a false match flag still returns
     * the model with HTTP_OK.
     */
    public  Pair<PromoVideoLogModel, Integer> adsPromoPlayed(String id) {
        setLgm();
        String responseStr;
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().adsPromoPlayed(id, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("20_adsPromoPlayed", url, 200, false);
            responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                PromoVideoLogModel apiResponse = gson.fromJson(responseStr, PromoVideoLogModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts for the chat history, or only the unread messages when isUnreadMode is set, which also
     * adds unread=1 to the body. The Touriez variant sends no access token.
     */
    public  Pair<ChatHistoryApiModel, Integer> getChatHistory(boolean isUnreadMode,boolean fromTouriez) {
        String url;
        if (isUnreadMode)
            url = CoreUrl().getChatUnread(fromTouriez);
        else
            url = CoreUrl().getChatHistory(fromTouriez);

        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            if (!fromTouriez)
                post_data.put("access_token", Core().getAccessToken());

            // getOffset gives the zone's current offset from UTC in milliseconds, daylight saving
            // included, and it is sent as a signed string. UTC+8 gives "+28800000", UTC-5 gives
            // "-18000000" because String.valueOf keeps the minus, and UTC gives "+0".
            int gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            if (gmtOffset < 0)
                post_data.put("timezone",  String.valueOf(gmtOffset) );
            else
                post_data.put("timezone", "+" + gmtOffset);

            if (isUnreadMode)
                post_data.put("unread", 1);

            String data=post_data.toString();
            Pair<String, Integer> response = CoreNet().postRequest("52_getChatHistory",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ChatHistoryApiModel apiResponse = gson.fromJson(responseStr, ChatHistoryApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Unread count. The Touriez URL is built with a null token and the hotel URL with the current
     * access token. No hotel checks are applied.
     */
    public Pair<ChatUnreadTotalApiModel, Integer> getChatUnreadTotal(boolean fromTouriez) {
        String url;
        if (fromTouriez)
            url = CoreUrl().getChatUnreadTotal(null, true);
        else
            url = CoreUrl().getChatUnreadTotal(Core().getAccessToken(), false);

        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = CoreNet().getRequest("2_getChatUnreadTotal", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ChatUnreadTotalApiModel apiResponse = gson.fromJson(responseStr, ChatUnreadTotalApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts a chat message with the token as JSON. A parsed reply with a false flag becomes (null,
     * STATUS_ERROR_UNKNOW).
     */
    public  Pair<FlagOnlyModel, Integer> postChatMessage(String url,String chat_details) {
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("access_token", Core().getAccessToken());

            post_data.put("chat_details", chat_details);

            String data= post_data.toString();
            Pair<String, Integer> response = CoreNet().postRequest("53_postChatMessage",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                FlagOnlyModel apiResponse = gson.fromJson(responseStr, FlagOnlyModel.class);
                if (apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                } else {
                    return new Pair<>(null, STATUS_ERROR_UNKNOW);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (UnsupportedEncodingException e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Sends a chat message as either a file upload or text. Unlike most calls, an expired or
     * changed hotel returns the parsed model together with the status. A false flag on an
     * otherwise valid reply gives null with STATUS_ERROR_UNKNOW.
     */
    public  Pair<ChatSendModel, Integer> sendChatMessage(String url, String chat_details, boolean sendFile, TempImgFile tif) {
        Gson gson = new Gson();

        try {
            Pair<String , Integer> response;
            JSONObject post_data = new JSONObject();
            post_data.put("access_token", Core().getAccessToken());

            // The file path posts multipart form fields instead of the JSON built above. The
            // fields are the token read from Core.getInstance(), chat_type 25 and the file from
            // tif, which must be non-null here. finish() hands back the body and status in the
            // same Pair shape that postRequest returns.
            if (sendFile){
                    MultipartUtility multipart = new MultipartUtility(url, "UTF-8");

                    multipart.addFormField("access_token", Core.getInstance().getDataHolder().getAccessToken());
                    multipart.addFormField("chat_type", String.valueOf(25));
                    multipart.addFilePart("file", tif.getTempFile());
                     response = multipart.finish();
            }else {
                // Text messages use chat_type 0 and reuse the JSON object that already holds the
                // access token.
                post_data.put("chat_details", chat_details);
                post_data.put("chat_type", 0);

                String data= post_data.toString();
                 response = CoreNet().postRequest("54_sendChatMessage",data, url, 200, true, false, false);
            }

            String responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ChatSendModel apiResponse = gson.fromJson(responseStr, ChatSendModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(apiResponse, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(apiResponse, STATUS_HOTEL_CHANGED);
                } else if (apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                } else {
                    return new Pair<>(null, STATUS_ERROR_UNKNOW);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * GETs url exactly as given and returns any parsed link details without checks.
     */
    public  Pair<ChatLinkApiModel, Integer> getChatLinkDetails(String url) {
        Gson gson = new Gson();
        try {
            Pair<String, Integer> response = CoreNet().getRequest("3_getChatLinkDetails", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ChatLinkApiModel apiResponse = gson.fromJson(responseStr, ChatLinkApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Fetches ad info with no token added by this method and no hotel checks.
     */
    public Pair<AdsInfoApiModel, Integer> getAdsInfo() {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getAdsInfo();
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("19_getAdsInfo", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(gson.fromJson(responseStr, AdsInfoApiModel.class), HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts for express checkout to the item URL. The token goes in both the URL and the body,
     * along with the room fields from set_PMS_Json. After the hotel and match checks, a reply
     * whose isCheckout() is false gives (null, STATUS_ERROR_UNKNOW).
     */
    public  Pair<ExpressCheckoutModel, Integer> getExpressCheckout(String item_id) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core.getInstance().getDataHolder().getAccessToken());
        Gson gson = new Gson();
        JSONObject post_data = new JSONObject();

        try {
            post_data.put("access_token", Core.getInstance().getDataHolder().getAccessToken());
            String data=set_PMS_Json(post_data).toString();

            Pair<String, Integer> response = netConnection.postRequest("57_getExpressCheckout",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ExpressCheckoutModel apiResponse = gson.fromJson(responseStr, ExpressCheckoutModel.class);
                if (!apiResponse.isHotel()) {
                    return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                } else if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else if (!apiResponse.isCheckout())
                    return new Pair<>(null, STATUS_ERROR_UNKNOW);
                else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts for the bill of an item with the same body as getExpressCheckout. It returns any
     * parsed reply with HTTP_OK and applies no hotel checks.
     */
    public  Pair<BillsModel, Integer> getBills(String item_id) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core.getInstance().getDataHolder().getAccessToken());
        JSONObject post_data = new JSONObject();
        Gson gson = new Gson();

        try {
            post_data.put("access_token", Core.getInstance().getDataHolder().getAccessToken());

            String data=set_PMS_Json(post_data).toString();

            Pair<String, Integer> response = netConnection.postRequest("56_getBills",data, url, 200, true, false, false);
            String responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(gson.fromJson(responseStr, BillsModel.class), HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Logs a guest in with the profile held in loginDataModel. A master login reply uses its
     * masterStatus to pick one of the three dialog codes. A normal reply is checked in turn for
     * hotel match, hotel Wi-Fi and room number.
     */
    public  Pair<PostResultModel, Integer> getLogedIn(LoginDataModel loginDataModel, String roomNo,String qr_code,boolean custom) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getLoginURL();
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            // The profile fields come from loginDataModel, and its own access token is sent under
            // the key "token".
            post_data.put("uuid", loginDataModel.getUuid());
            post_data.put("email", loginDataModel.getEmail());
            post_data.put("firstname", loginDataModel.getUserName());
            post_data.put("lastname", loginDataModel.getLastname());
            post_data.put("token", loginDataModel.getAccessToken());
            // The language field is always "1" in this request, and a null room number goes out as
            // an empty string.
            post_data.put("language", "1");
            if (roomNo != null) {
                post_data.put("roomNo", roomNo);
            } else {
                post_data.put("roomNo", "");
            }
            // With custom set, the QR code comes from the qr_code argument; otherwise the one
            // stored in loginDataModel is used.
            if (custom)
                post_data.put("qrCode", qr_code);
            else
                post_data.put("qrCode", loginDataModel.getQrCode());

            String data=post_data.toString();

            // This is the only post here that passes true as the last argument.
            Pair<String, Integer> response = netConnection.postRequest("59_getLogedIn",data, url, 200, true, false, true);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                PostResultModel apiResponse = gson.fromJson(responseStr, PostResultModel.class);
                // The pre-demo flag is copied into the login data only for non-master replies.
                if (!apiResponse.isMasterFlag()){
                    Core().getLoginData().setPreDemo(apiResponse.isPreDemo());
                }
                // Runs for every parsed reply, master or not, so web check-in is switched off on
                // the hotel model of Core.getInstance() before the status is chosen. That model
                // must already be loaded.
                Core.getInstance().getDataHolder().getIsHotelApiModel().setWeb_check_in(false);
                if (apiResponse.isMasterFlag()) {
                    // Example: masterStatus 2 returns the model with STATUS_MASTER_USED_DIALOG.
                    // Any value other than 1, 2 or 3 gives (null, STATUS_ERROR_UNKNOW).
                    if (apiResponse.getMasterStatus()==3)
                        return new Pair<>(apiResponse, STATUS_MASTER_WIFI_DIALOG);
                    else if (apiResponse.getMasterStatus()==2)
                        return new Pair<>(apiResponse, STATUS_MASTER_USED_DIALOG);
                    else if (apiResponse.getMasterStatus()==1)
                        return new Pair<>(apiResponse, STATUS_MASTER_CONFIRM_DIALOG);
                    else
                        return new Pair<>(null,STATUS_ERROR_UNKNOW);
                }else {
                    // Order matters here. A mismatch is reported before the Wi-Fi and room checks,
                    // so a reply with isMatch() false and isNoRoomNo() true yields
                    // STATUS_HOTEL_CHANGED.
                    if (!apiResponse.isMatch()){
                        return new Pair<>(apiResponse, STATUS_HOTEL_CHANGED);
                    }else if (apiResponse.isNotHotelWifi()){
                        return new Pair<>(apiResponse, STATUS_HOTEL_WIFI_NEEDED);
                    }else if (apiResponse.isNoRoomNo()){
                        return new Pair<>(apiResponse, STATUS_ROOMNO_NEEDED);
                    }
                    else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Submits an order. The item list is pruned so each option keeps only its selected attributes,
     * serialized to a JSON string, then posted with the token, uuid, room fields and payment
     * references. A false match flag gives (null, STATUS_HOTEL_CHANGED), and a relogin request
     * gives the model with STATUS_PLS_RELOGIN.
     */
    public  Pair<PostResultModel, Integer> getCheckOut(CheckOutApiModel checkOutApiModel) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getCheckOut();

        Gson bGsonB = new GsonBuilder().disableHtmlEscaping().create();

        try {
            // The token is also set on the model, but the body below is built from a separate map
            // and does not serialize this model as a whole.
            checkOutApiModel.setAccessToken(Core().getAccessToken());
            String jsonString = "";

            List<ItemDetailModel> modules=checkOutApiModel.getItems();
            int removeIt;

            // Drop unselected attributes of each option until one is left
            for (int i=0;i<modules.size();i++){
                // Items without options, and options without attributes, are passed over
                // untouched.
                if (modules.get(i).getOptions()!=null){
                    for (int j=0;j<modules.get(i).getOptions().size();j++){
                        if (modules.get(i).getOptions().get(j).getAttributes()!=null){
                            int max=modules.get(i).getOptions().get(j).getAttributes().size();
                            removeIt=0;
                            // The index advances only past selected entries; a removal shifts the
                            // next entry into the same index. Example: [A, B*, C] with only B
                            // selected removes A, keeps B, removes C and leaves [B]. With none
                            // selected, [A, B, C] loses A, then B, and keeps C, the last one. Two
                            // selected entries both stay. An empty list leaves the loop at once
                            // because removeIt<0 is false.
                            while (max!=1 && removeIt<max){
                                if (!modules.get(i).getOptions().get(j).getAttributes().get(removeIt).isSelected()){
                                    modules.get(i).getOptions().get(j).getAttributes().remove(removeIt);
                                    max--;
                                }else {
                                    removeIt++;
                                }
                            }
                        }
                    }
                }
            }

            // The TypeToken keeps the element type of the generic list for Gson.
            Type listType = new TypeToken<List<ItemDetailModel>>() {}.getType();
            jsonString = bGsonB.toJson(modules, listType);

            // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are
            // put. items is stored as an already serialized string, so it appears in the body as
            // one quoted JSON string value, not as a nested array.
            Map<String,Object> innerCheckOut=new LinkedHashMap<>();
            innerCheckOut.put("access_token", Core().getAccessToken());
            innerCheckOut.put("uuid", checkOutApiModel.getUuid());
            // Adds pms_integration, pms_room, pms_firstname, qrCode and login_room by the same
            // rules as set_PMS_Json.
            set_PMS_Map(innerCheckOut);

            innerCheckOut.put("PaymentID", checkOutApiModel.getPaymentId());
            innerCheckOut.put("OrderNumber", checkOutApiModel.getOrderNumber());

            innerCheckOut.put("TxnID", checkOutApiModel.getTxnID());
            innerCheckOut.put("BankRefNo", checkOutApiModel.getBankRefNo());
            innerCheckOut.put("items", jsonString);

            String data=bGsonB.toJson(innerCheckOut);

            Pair<String, Integer> response = netConnection.postRequest("58_getCheckOut",data, url, 200, true, false,false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                PostResultModel apiResponse = bGsonB.fromJson(responseStr, PostResultModel.class);
                // Only the match and relogin flags are examined here; isHotel is not.
                if (!apiResponse.isMatch()) {
                    return new Pair<>(null, STATUS_HOTEL_CHANGED);
                } else if (apiResponse.isRelogin()){
                    return new Pair<>(apiResponse, STATUS_PLS_RELOGIN);
                }
                else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts a QR code with a room number, using the URL builder of Core.getInstance() rather than
     * CoreUrl(). Any parsed reply is returned with HTTP_OK.
     */
    public  Pair<GLRooom, Integer> roomNoLogin(String roomno, String code) {
        NetConnection netConnection = CoreNet();
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();

        String url = Core.getInstance().getUrlGenerator().getLoginRoom();

        try {
            jsonObject.put("qrCode", code);
            jsonObject.put("login_room", roomno);

            String data=jsonObject.toString();

            Pair<String, Integer> response = netConnection.postRequest("71_roomNoLogin", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                GLRooom apiResponse = gson.fromJson(responseStr, GLRooom.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * PMS login by room and first name. pms_integration is read from the timeline model of
     * Core.getInstance(), which must be loaded, and called_from=2 is added only when fromCallHis
     * is true. Any parsed reply is returned with HTTP_OK.
     */
    public  Pair<GLRooom, Integer> pmsLogin(String room_no, String first_name,boolean fromCallHis) {
        NetConnection netConnection = CoreNet();
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();

        String url = Core.getInstance().getUrlGenerator().getLoginPMS();

        try {
            jsonObject.put("pms_integration", Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration());
            jsonObject.put("pms_room", room_no);
            if (fromCallHis)
                jsonObject.put("called_from",2);
            jsonObject.put("pms_firstname", first_name);

            String data=jsonObject.toString();

            Pair<String, Integer> response = netConnection.postRequest("72_pmsLogin", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                GLRooom apiResponse = gson.fromJson(responseStr, GLRooom.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Continues without a login. A parsed reply with a false flag becomes (null,
     * STATUS_ERROR_UNKNOW).
     */
    public  Pair<FlagOnlyModel, Integer> postContinueAsGuest() {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getContinueAsGuest();
        JSONObject post_data = new JSONObject();
        Gson gson = new Gson();

        try {
            post_data.put("access_token", Core().getAccessToken());

            String data=post_data.toString();

            Pair<String, Integer> response = netConnection.postRequest("51_postContinueAsGuest",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                FlagOnlyModel apiResponse = gson.fromJson(responseStr, FlagOnlyModel.class);
                if (apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                } else {
                    return new Pair<>(null, STATUS_ERROR_UNKNOW);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Registers a social login for the tour side with profile fields. Each null string is sent as
     * an empty string so every key is present, and gender, type and country go out as JSON
     * numbers. The reply is parsed without checks.
     */
    public  Pair<TouriezLoginModel, Integer> postTouriezSocial(String first_name, String last_name, String birthday, int gender, String email, String log_id, int type, int country) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getTouriezLogin();
        JSONObject post_data = new JSONObject();
        Gson gson = new Gson();
        // The login URL is then given the access token through getTokenedURL.
        url=CoreUrl().getTokenedURL(url,Core().getAccessToken());

        try {
            post_data.put("first_name", first_name == null ? "" : first_name);

            post_data.put("last_name", last_name == null ? "" : last_name);

            post_data.put("date_of_birth", birthday == null ? "" : birthday);

            post_data.put("gender", gender);
            post_data.put("email", email == null ? "" : email);

            post_data.put("social_log_id", log_id == null ? "" : log_id);
            post_data.put("type", type);
            post_data.put("country", country);

            String data=post_data.toString();

            Pair<String, Integer> response = netConnection.postRequest("67_postTouriezSocial",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TouriezLoginModel apiResponse = gson.fromJson(responseStr, TouriezLoginModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }


    /**
     * Sends the same profile body as postTouriezSocial, without country, to the social URL. Only
     * the status matters: success returns a null body with HTTP_OK, and the reply is never parsed.
     */
    public  Pair<String, Integer> postSocial(int type, String log_id, String first_name, String last_name, String birthday, int gender, String email) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url =CoreUrl().getSocialURL();
        url=CoreUrl().getTokenedURL(url,Core().getAccessToken());

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("first_name", first_name == null ? "" : first_name);

            post_data.put("last_name", last_name == null ? "" : last_name);

            post_data.put("date_of_birth", birthday == null ? "" : birthday);

            post_data.put("gender", gender);
            post_data.put("email", email == null ? "" : email);

            post_data.put("social_log_id", log_id == null ? "" : log_id);
            post_data.put("type", type);

            String data=post_data.toString();

            Pair<String, Integer> response = netConnection.postRequest("61_postSocial",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(null, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Pairs the device with a pairing code. It returns the raw body and status from postRequest,
     * unparsed and unchecked, and returns null itself if any exception is thrown, so callers must
     * test the Pair for null before reading it.
     */
    public  Pair<String, Integer> connectMobile(Context context, String pairingCode, boolean overwrite) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getConnectMobileURL();

        try {
            JSONObject post_data = new JSONObject();

            post_data.put("access_token", Core().getAccessToken());
            // An empty IP address is sent when Wi-Fi is not connected.
            post_data.put("IPAddress", getIPAddress(context));
            post_data.put("DeviceName", Core().getDeviceName());
            post_data.put("PairingCode", pairingCode);
            // overwrite goes out as a JSON boolean.
            post_data.put("overwrite",overwrite);

            String data=set_PMS_Json(post_data).toString();

            return netConnection.postRequest("63_connectMobile",data, url, 200, true, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getIPAddress(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        }
        return "";
    }

    /**
     * Requests an access token from api_host, which is used as the full URL. It sends a password
     * grant with the client id and secret and empty username and password fields, and returns the
     * parsed token model without further checks.
     */
    public  Pair<AccessTokenApiModel, Integer> getAccessToken(String api_host, String client_id, String client_secret) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = api_host;
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("grant_type", "password");
            post_data.put("client_id", client_id);
            post_data.put("client_secret", client_secret);
            post_data.put("username", "");
            post_data.put("password", "");

            String data=post_data.toString();
            Pair<String, Integer> response = netConnection.postRequest("55_getAccessToken", data, url, 200, true, false, false);
            String responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                AccessTokenApiModel result = gson.fromJson(responseStr, AccessTokenApiModel.class);
                return new Pair<>(result, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * GETs url and, when the body is non-empty with HTTP 200, returns that raw body with HTTP_OK.
     */
    public Pair<String, Integer> checkPassportConnectWifi(String url) {
        try {
            Pair<String, Integer> response = CoreNet().getRequest("25_checkPassportConnectWifi", url, 200, true);
            String responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(responseStr, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts a login form to url and returns the raw body on success.
     */
    public Pair<String, Integer> passportConnectWifi(String url) {
        try {
            // getEncodedQuery joins the pairs as form-encoded name=value text separated by '&',
            // with values percent-encoded. The empty hidden_publicip becomes "hidden_publicip=".
            String data = new Uri.Builder()
                    .appendQueryParameter("mySubmit", "Login")
                    .appendQueryParameter("hidden_publicip", "")
                    .appendQueryParameter("loginid", "YOUR_LOGIN_ID")
                    .appendQueryParameter("password", "YOUR_PASSWORD")
                    .build().getEncodedQuery();

            // This is the only post here that passes false as the fifth argument, and the only one
            // whose body is not JSON.
            Pair<String, Integer> response = CoreNet().postRequest("73_passportConnectWifi", data, url, 200, false, false, false);
            String responseStr = response.first;
            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(responseStr, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Terms of service through the URL builder of Core.getInstance(). Any parsed reply is returned
     * with HTTP_OK.
     */
    public  Pair<TermOfService, Integer> termOfService(String url) {
        Gson gson = new Gson();
        String url_new = Core.getInstance().getUrlGenerator().getTermOfService(url);
        try {
            Pair<String, Integer> response = CoreNet().getRequest("26_termOfService", url_new, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TermOfService result = gson.fromJson(responseStr, TermOfService.class);
                return new Pair<>(result, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }

        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts the chosen chat language. Touriez requests identify themselves by the session of
     * Core.getInstance(true), others by the access token. The reply is parsed as a
     * TimeLineApiModel without checks.
     */
    public Pair<TimeLineApiModel, Integer> getChatLanguage(String lang,boolean fromTouriez) {
        String url=CoreUrl().getChatLanguages(fromTouriez);
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            if (fromTouriez)
                post_data.put("session",Core.getInstance(true).getDataHolder().getSession());
            else
                post_data.put("access_token", Core().getAccessToken());
            post_data.put("chat_language", lang);

            String data=post_data.toString();
            Pair<String, Integer> response = CoreNet().postRequest("68_getChatLanguage", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TimeLineApiModel apiResponse = gson.fromJson(responseStr, TimeLineApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Sends chat text for translation to url, identified the same way as in getChatLanguage, and
     * returns the parsed reply unchecked.
     */
    public Pair<TimeLineApiModel, Integer> getTranslateLanguage(String url, String chat_details,boolean fromToruiez) {
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();

            if (fromToruiez)
                post_data.put("session",Core.getInstance(true).getDataHolder().getSession());
            else
                post_data.put("access_token", Core().getAccessToken());

            post_data.put("chat_details", chat_details);

            String data=post_data.toString();

            Pair<String, Integer> response = CoreNet().postRequest("69_getTranslateLanguage", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TimeLineApiModel apiResponse = gson.fromJson(responseStr, TimeLineApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Reports a media event for a movie, always through the non-tour Core instance whatever
     * fromTour is. The body carries event, movie and category fields, a position, the room fields
     * from set_PMS_Json and the uuid from the login data.
     */
    public Pair<String, Integer> mediaAnalytic(String action, int movie_id,float seconds,String category,String ct) {
        String uuid;
        NetConnection netConnection = Core.getInstance().getNetConnection();
        String url = Core.getInstance().getUrlGenerator().getMediaAnalyticURL();

        uuid=Core.getInstance().getDataHolder().getLoginData().getUuid();

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("event", action);
            post_data.put("movieId", movie_id);
            post_data.put("category_id", category);
            post_data.put("category_type", ct);

            // For "playing", the stored movie position is sent instead of seconds.
            // MovieDetailActivity.isRestart forces position 0 once and is then cleared, so the
            // next playing event sends the stored position again. Other events send seconds. A
            // null action throws here and ends as STATUS_ERROR_UNKNOW.
            if (action.equals("playing")){
                Double position=Core.getInstance().getDataHolder().getMovieDetails().getPosition();
                if (MovieDetailActivity.isRestart){
                    post_data.put("position", 0);
                    MovieDetailActivity.isRestart = false;
                }else {
                    post_data.put("position", position);
                }
            }else {
                post_data.put("position", seconds);
            }
            JSONObject jsonObject =set_PMS_Json(post_data);
            jsonObject.put("uuid",uuid);

            String data=jsonObject.toString();

            // This is the only post here that passes true as the sixth argument.
            Pair<String, Integer> response = netConnection.postRequest("66_mediaAnalytic", data, url, 200, true, true, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return new Pair<>(responseStr, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Reports how long an ad was watched and returns only a status, not a Pair. clickWait picks
     * the web-visit URL. Otherwise the skip URL is used and skip is added to the body. elapse_time
     * goes out as a JSON number.
     */
    public Integer postAdsWatched(long elapsedTime, int id, boolean clickWait, int skipNo) {
        String url;
        setLgm();
        NetConnection netConnection = CoreNet();

        if (clickWait)
            url = CoreUrl().getAdsWebVisitsAndElapsed(id);
        else
            url = CoreUrl().getAdsSkipAndElapsed(id);

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("elapse_time", elapsedTime);
            if (!clickWait)
                post_data.put("skip", skipNo);

            String data=post_data.toString();
            Pair<String, Integer> response = netConnection.postRequest("64_postAdsWatched", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                return HttpURLConnection.HTTP_OK;
            } else {
                return STATUS_ERROR_UNKNOW;
            }
        } catch (IOException e) {
            return STATUS_ERROR_IO;
        } catch (Exception e) {
            return STATUS_ERROR_UNKNOW;
        }
    }

    /**
     * Posts only the room fields and returns the raw reply unparsed. It returns null if any
     * exception is thrown, so callers must null-check the Pair.
     */
    public  Pair<String, Integer> checkPinStatus() {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getPinStatusURL();
        Pair<String, Integer> response = null;

        try {
            JSONObject post_data = new JSONObject();
            post_data=set_PMS_Json(post_data);

            response = netConnection.postRequest("65_checkPinStatus", post_data.toString(), url, 200, true,false,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Posts pin as rid to a URL built from the same pin. Success needs the parsed message to equal
     * "reload" exactly. Any other message gives (null, STATUS_HIDE_ERROR), and a missing message
     * throws and ends as STATUS_ERROR_UNKNOW.
     */
    public  Pair<RidModel, Integer> postRid(String pin) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMasterQrURL(pin);
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            post_data.put("rid", pin);

            String data=post_data.toString();
            Pair<String, Integer> response = netConnection.postRequest("60_postRid", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                RidModel apiResponse = gson.fromJson(responseStr, RidModel.class);
                if (apiResponse.getMessage().equals("reload"))
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                else
                    return new Pair<>(null, STATUS_HIDE_ERROR);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Tour timeline. It always uses the network helper and URL builder of Core.getInstance(true),
     * regardless of fromTour, while setLgm still follows fromTour. No token is added and no checks
     * are applied.
     */
    public Pair<TimeLineApiModel, Integer> getTouriezTimeLine() {
        setLgm();
        NetConnection netConnection = Core.getInstance(true).getNetConnection();
        String url = Core.getInstance(true).getUrlGenerator().getTouriezTimeline();
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("21_getTouriezTimeLine", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                TimeLineApiModel apiResponse = gson.fromJson(responseStr, TimeLineApiModel.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * GETs a tour detail url as given. A false flag returns the model with STATUS_ITEM_NOT_FOUND.
     */
    public Pair<TouriezDetailsModel, Integer> getTouriezDetails(final String url) {
        Gson gson = new Gson();
        try {
            Pair<String, Integer> response = CoreNet().getRequest("22_getTouriezDetails", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK)) {
                TouriezDetailsModel apiResponse = gson.fromJson(responseStr, TouriezDetailsModel.class);
                if (!apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                } else {
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                }
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }

        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Promo or movie detail through the item URL, with 401 accepted like 200 and only the flag
     * checked.
     */
    public Pair<LatestUpdatesModel, Integer> getTouriezPromoMovieDetail(String item_id, boolean fromTouriez,boolean outsideAccess) {
        setLgm();
        NetConnection netConnection = CoreNet();
        String url = CoreUrl().getMenuLevelOneURL(item_id, Core().getAccessToken());
        Gson gson = new Gson();

        try {
            Pair<String, Integer> response = netConnection.getRequest("23_getTouriezPromoMovieDetail", url, 200, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && (response.second == HttpURLConnection.HTTP_OK
                    || response.second == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                LatestUpdatesModel apiResponse = gson.fromJson(responseStr, LatestUpdatesModel.class);
                if (!apiResponse.isFlag()) {
                    return new Pair<>(apiResponse, STATUS_ITEM_NOT_FOUND);
                } else
                    return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (URISyntaxException e) {
            return new Pair<>(null, STATUS_ERROR_URL);
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            e.printStackTrace();
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Logs a click by GET and ignores the reply. Only URISyntaxException and IOException are
     * caught here, so runtime errors reach the caller.
     */
    public void logClicked(String url) {
        try {
            CoreNet().getRequest("24_logClicked", url, 200, false);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the chat session is valid; the body holds the room fields followed by the
     * access token. For a tour instance only the flag counts. Otherwise hotel, match and flag are
     * checked in turn, and a false flag gives (null, STATUS_ERROR_UNKNOW).
     */
    public Pair<ChatSessionModel, Integer> isChatSessionValid() {
        setLgm();
        String url = CoreUrl().isChatSessionValidation();
        Gson gson = new Gson();

        try {
            JSONObject post_data = new JSONObject();
            post_data=set_PMS_Json(post_data);
            post_data.put("access_token", Core().getAccessToken());

            String data=post_data.toString();
            Pair<String, Integer> response = CoreNet().postRequest("50_isChatSessionValid",data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                ChatSessionModel apiResponse = gson.fromJson(responseStr, ChatSessionModel.class);
                if (fromTour) {
                    if (!apiResponse.isFlag()) {
                        return new Pair<>(null, STATUS_ERROR_UNKNOW);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }else {
                    if (!apiResponse.isHotel()) {
                        return new Pair<>(null, STATUS_HOTEL_EXPIRED);
                    } else if (!apiResponse.isMatch()) {
                        return new Pair<>(null, STATUS_HOTEL_CHANGED);
                    } else if (!apiResponse.isFlag()) {
                        return new Pair<>(null, STATUS_ERROR_UNKNOW);
                    } else {
                        return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
                    }
                }

            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Posts a call report and returns a Quadruple: the parsed model, listP passed back unchanged,
     * the status, and a fourth value that is null in every outcome. It always uses
     * Core.getInstance().
     */
    public Quadruple<CallReporModel, Integer, Integer, JSONObject> sendCallReport(String url, Integer listP, JSONObject jsonObject) {
        Gson gson = new Gson();
        String responseStr;
        NetConnection netConnection = Core.getInstance().getNetConnection();
        int gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());

        try {
            // Adds the timezone to the caller's own jsonObject, in the same signed millisecond
            // form as getChatHistory, so the field stays on that object after the call.
            if (gmtOffset < 0)
                jsonObject.put("timezone",  String.valueOf(gmtOffset) );
            else
                jsonObject.put("timezone", "+" + gmtOffset);

            String data=jsonObject.toString();
            Pair<String, Integer> response = netConnection.postRequest("74_sendCallReport",data, url, 200, true, false, false);
            responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                CallReporModel model = gson.fromJson(responseStr, CallReporModel.class);
                // On success the call session and id from the reply are stored on the DataHolder
                // before returning. A reply without call history throws and ends as
                // STATUS_ERROR_UNKNOW.
                Core.getInstance().getDataHolder().setCall_session(model.getCallHistory().getCall_session());
                Core.getInstance().getDataHolder().setCall_id(model.getCallHistory().getId());
                return new Quadruple<>(model, listP, HttpURLConnection.HTTP_OK, null);
            } else {
                return new Quadruple<>(null, listP, STATUS_ERROR_UNKNOW, null);
            }
        } catch (IOException e) {
            return new Quadruple<>(null, listP, STATUS_ERROR_IO, null);
        } catch (Exception e) {
            return new Quadruple<>(null, listP, STATUS_ERROR_UNKNOW, null);
        }
    }

    /**
     * Asks which login options apply. The body has qrCode_room set to "", then the room fields,
     * then called_from only when from is greater than zero; 0 or a negative value leaves it out.
     */
    public Pair<LoginOption, Integer> getLoginOption( int from) {
        Gson gson = new Gson();
        String url = Core.getInstance().getUrlGenerator().getLoginOption();
        JSONObject post_data = new JSONObject();
        try {
            post_data.put("qrCode_room","");

            post_data=set_PMS_Json(post_data);
            if (from > 0)
                post_data.put("called_from", from);

            String data=post_data.toString();
            Pair<String, Integer> response = CoreNet().postRequest("70_getLoginOption", data, url, 200, true, false, false);
            String responseStr = response.first;

            if (!TextUtils.isEmpty(responseStr) && response.second == HttpURLConnection.HTTP_OK) {
                LoginOption apiResponse = gson.fromJson(responseStr, LoginOption.class);
                return new Pair<>(apiResponse, HttpURLConnection.HTTP_OK);
            } else {
                return new Pair<>(null, STATUS_ERROR_UNKNOW);
            }
        } catch (IOException e) {
            return new Pair<>(null, STATUS_ERROR_IO);
        } catch (Exception e) {
            return new Pair<>(null, STATUS_ERROR_UNKNOW);
        }
    }

    /**
     * Copies the labels of the DataHolder's timeline model into the static lgm: getLabels(true)
     * for a tour instance, getLabels() otherwise. The timeline model must already be loaded.
     */
    void setLgm() {
        if (fromTour)
            lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        else
            lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    /**
     * Adds the room identity to a JSON body and returns the same object. All five keys are written
     * in every case, and which ones hold values depends on the case. Example: pms_integration 1
     * sends pms_room and pms_firstname with qrCode and login_room empty. Otherwise a stored
     * non-empty QR code goes into qrCode, and with no QR code the room number goes into
     * login_room. Values are always read from the non-tour Core.
     */
    public  JSONObject set_PMS_Json(JSONObject jsonObject){
        int pms_integration=Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
        String login_room_str=Core.getInstance().getDataHolder().getLoginData().getQrCode();
        String roomNo=Core.getInstance().getDataHolder().getLoginData().getRoomNo();
        String pms_room=Core.getInstance().getDataHolder().getLoginData().getPms_room();
        String pms_firstname=Core.getInstance().getDataHolder().getLoginData().getPms_firstname();

        // Blanking nulls first makes a missing QR code behave like an empty one, so it falls
        // through to the room-number case instead of throwing on isEmpty().
        if (login_room_str==null)
            login_room_str="";

        try {
            if (roomNo == null)
                roomNo = "";

            if (pms_room == null)
                pms_room="";

            if (pms_firstname == null)
                pms_firstname="";

            jsonObject.put("pms_integration", pms_integration);

            if (pms_integration==1){
                jsonObject.put("pms_room", pms_room);
                jsonObject.put("pms_firstname", pms_firstname);
                jsonObject.put("qrCode", "");
                jsonObject.put("login_room", "");
            }else {
                  if (!login_room_str.isEmpty()){
                      jsonObject.put("pms_room", "");
                      jsonObject.put("pms_firstname", "");
                      jsonObject.put("qrCode", login_room_str);
                      jsonObject.put("login_room", "");
                  }else {
                      jsonObject.put("pms_room", "");
                      jsonObject.put("pms_firstname", "");
                      jsonObject.put("qrCode", "");
                      jsonObject.put("login_room", roomNo);
                  }
            }
        }catch (JSONException e){
            // A JSONException is only printed. The object is still returned, possibly without all
            // the keys.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Map twin of set_PMS_Json, used for the checkout body. It applies the same null blanking and
     * the same three cases, so the two must be changed together to keep request bodies consistent.
     */
    public Map<String,Object> set_PMS_Map( Map<String, Object> innerCheckOut){
        int pms_integration=Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
        String login_room_str=Core.getInstance().getDataHolder().getLoginData().getQrCode();
        String roomNo=Core.getInstance().getDataHolder().getLoginData().getRoomNo();
        String pms_room=Core.getInstance().getDataHolder().getLoginData().getPms_room();
        String pms_firstname=Core.getInstance().getDataHolder().getLoginData().getPms_firstname();

        if (login_room_str==null)
            login_room_str="";
        if (roomNo == null)
            roomNo = "";
        if (pms_room == null)
            pms_room="";
        if (pms_firstname == null)
            pms_firstname="";

        innerCheckOut.put("pms_integration", pms_integration);

        if (pms_integration==1){
            innerCheckOut.put("pms_room", pms_room);
            innerCheckOut.put("pms_firstname", pms_firstname);
            innerCheckOut.put("qrCode", "");
            innerCheckOut.put("login_room", "");
        }else {
            if (!login_room_str.isEmpty()){
                innerCheckOut.put("pms_room", "");
                innerCheckOut.put("pms_firstname", "");
                innerCheckOut.put("qrCode", login_room_str);
                innerCheckOut.put("login_room", "");
            }else {
                innerCheckOut.put("pms_room", "");
                innerCheckOut.put("pms_firstname", "");
                innerCheckOut.put("qrCode", "");
                innerCheckOut.put("login_room", roomNo);
            }
        }
        return innerCheckOut;
    }

}
