/*
 * Builds the request URLs for the app's server calls, mostly by joining a fixed scheme, the host
 * from Config and a path or query constant. Some methods add the `/v4` API segment and some do
 * not, so each endpoint's exact shape sits in its own method. The `fromTour` variants use the
 * Touriez server URL and the shorter `livechat` paths instead. Methods that take an access token
 * build a query string that starts with `?access_token=`, and `addUUIDandRoom` then appends the
 * login UUID with `&`. `fromTour` is fixed at construction and decides which `Core` instance
 * supplies that UUID.
 */
package my.altetia.altetia.core;

import my.altetia.altetia.activity.CallActivity;

public class UrlGenerator {

    private static final String SERVER_VERSION = "";
    private static final String API_VERSION = "v4";
    private final static String PUBLIC_API = "";
    /**
     * These HTTP status constants are public so callers can compare response codes against them.
     */
    public final static int STATUS_CODE_OK = 200;
    public final static int STATUS_CODE_POST_OK = 302;
    public final static int STATUS_CODE_UNAUTHORIZED = 401;
    public final static int STATUS_INTERNET_NOT_CONNECTED = 666;
    /**
     * Set once in the constructor and read only by `addUUIDandRoom`; the chat methods take their
     * own `fromTour` argument, which hides this field.
     */
    boolean fromTour;

    /**
     * Web URL
     */
    private static final String CACHE_HTTP = "http://";
    private static final String CACHE_OK = "/ok";
    private static final String HTTP = "https://";
    private static final String HTTP_T = "https://";
    /**
     * Ends in `access_token=` so callers append the token value directly.
     */
    private static final String LANG_GLOBAL = "/mSC/lang_listing?access_token=";
    private static final String TIME_LINE = "/mSC?access_token=";
    private static final String TERM_OF_SERVICE = "/movieTermsAndConditions?lang=";

    private static final String LOGIN = "gLogin";
    private static final String LOGIN_PMS = "/gLPms";
    private static final String LOGIN_ROOM_NO = "/gLRoom";
    private static final String IS_HOTEL = "whereAmi";
    /**
     * Opens the query string, so any parameter added after it must start with `&`.
     */
    private static final String ACCESS_TOKEN_URL = "?access_token=";
    private static final String TOURIZE_LOGIN = "socialLogin";
    private static final String LOGIN_OPTION = "/loginOption";
    private static final String SOCIAL = "fbGoogleLog";
    private static final String CONNECT_MOBILE = "/connectMobile";
    private static final String MEDIA_CONTROL_URL = "/playPauseStop";
    private static final String ADS_INFO = "adsVideo";
    private static final String ADS_WEB_VISITS_AND_ELAPSED = "adsProfile/";
    private static final String ADS_SKIP_AND_ELAPSED = "skip/";
    private static final String OAUTH = "/public/oauth/access_token";
    private static final String MASTER_QR = "/hotelMasterQr";
    private static final String PIN_STATUS = "/pinStatus";
    private static final String CHAT_LANG = "&chat_language=";
    private static final String CHAT_SESSION = "/altetia_livechat/sessionValidation";
    private static final String CHAT_UNREAD = "/altetia_livechat/chatHistory";
    private static final String CHAT_UNREAD_T = "livechat/chatHistory";
    private static final String CHAT_HISTORY = "/altetia_livechat/chatHistory";
    private static final String CHAT_HISTORY_T = "livechat/chatHistory";
    private static final String CHAT_LANGUAGE = "/altetia_livechat/setLanguage";
    private static final String CHAT_LANGUAGE_T = "/livechat/setLanguage";
    private static final String CHAT_CONT_GUEST = "/altetia_livechat/continueAsGuest";
    private static final String CHAT_UNREAD_TOTAL = "/altetia_livechat/getCountUnreadMessage?access_token=";
    private static final String CHAT_UNREAD_TOTAL_T = "livechat/getCountUnreadMessage";
    private static final String ORDER = "/order";

    /**
     * Voice Call
     */
    private static final String VOICE_CALL = "/lite/v2/altetia_voicecall";
    private static final String START_CALL = "/startCall";
    private static final String PICKUP_CALL = "/pickupCall";
    private static final String END_CALL = "/endCall";

    /**
     * Starts a query, so it must be the first parameter on the URL it is added to.
     */
    private static final String WITH_BOOKING = "?booking=";


    public UrlGenerator(boolean fromTour) {
        this.fromTour = fromTour;
    }

    /**
     * Returns a parameter that starts with `&`, so a query must already be open; each caller adds
     * `ACCESS_TOKEN_URL` first. The UUID comes from `Core.getInstance(true)` when `fromTour` is
     * set, otherwise from `Core.getInstance()`. Both branches need login data to be present when
     * this is called.
     */
    private String addUUIDandRoom(){
        if (fromTour) {
            return "&uuid="+Core.getInstance(true).getDataHolder().getLoginData().getUuid();
        }else{
            return "&uuid="+Core.getInstance().getDataHolder().getLoginData().getUuid();
        }
    }
    /**
     * The first argument is the URL prefix and the second is the token value, for example ("P",
     * "7") gives "P?access_token=7&uuid=<uuid>".
     */
    protected String adsPromoPlayed(String accessToken, String videoId) {
        return accessToken + ACCESS_TOKEN_URL + videoId+addUUIDandRoom();
    }


    protected String getAdsInfo() {
        return HTTP + Config.getServerUrl() + "/" + ADS_INFO;
    }

    protected String getAdsWebVisitsAndElapsed(int elapsed) {
        return HTTP + Config.getServerUrl() + "/" + ADS_WEB_VISITS_AND_ELAPSED + elapsed;
    }

   protected String getAdsSkipAndElapsed(int elapsed) {
        return HTTP + Config.getServerUrl() + "/" + ADS_SKIP_AND_ELAPSED + elapsed;
    }

    protected String getCacheOk(String serverIP) {
        return CACHE_HTTP + serverIP + ":3000" + CACHE_OK;
    }

    /**
     * Uses the argument, not the field. In the tour branch a "/" is added because the path
     * constant has no leading slash; the other branch adds `/v4` before the chat path.
     */
    protected String getChatHistory(boolean fromTour){
        if (fromTour){
            return HTTP_T + Config.getTouriezServerUrl() + "/" + CHAT_HISTORY_T;
        }else{
            return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_HISTORY;
        }

    }

    /**
     * Here the tour path constant already starts with "/", so no separator is added, unlike the
     * other chat methods.
     */
    protected String getChatLanguages(boolean fromTour){
        if (fromTour){
            return HTTP_T + Config.getTouriezServerUrl() + CHAT_LANGUAGE_T;
        }else{
            return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_LANGUAGE;
        }
    }

    protected String getChatUnread(boolean fromTour) {
        if (fromTour){
            return HTTP_T + Config.getTouriezServerUrl() + "/" + CHAT_UNREAD_T;
        }else{
            return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_UNREAD;
        }
    }

    /**
     * In the non-tour branch the path constant already ends in `?access_token=`, so the token is
     * appended directly. The tour branch does not use `accessToken`.
     */
    protected String getChatUnreadTotal(String accessToken, boolean fromTour) {
        if (fromTour){
            return HTTP_T + Config.getTouriezServerUrl() + "/" + CHAT_UNREAD_TOTAL_T;
        }else {
            return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_UNREAD_TOTAL + accessToken;
        }
    }

    protected String getCheckOut() {
        return HTTP + Config.getServerUrl() + "/" + API_VERSION + ORDER;
    }

    protected String getConnectMobileURL() {
        return HTTP + Config.getServerUrl() + "/" + API_VERSION + CONNECT_MOBILE;
    }

    protected String getContinueAsGuest() {
        return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_CONT_GUEST;
    }
    protected String getIsHotelURL() {
        return HTTP + Config.getServerUrl() + "/" + IS_HOTEL;
    }

    protected String getIsHotelURLWithBooking(int book) {
        return HTTP + Config.getServerUrl() + "/" + IS_HOTEL + WITH_BOOKING + book ;
    }

    protected String getLangGlobalURL(String accessToken) {
        return HTTP + Config.getServerUrl() + "/" + SERVER_VERSION + API_VERSION + LANG_GLOBAL + accessToken;
    }

    protected String getLoginOption() {
        return HTTP + Config.getServerUrl() + LOGIN_OPTION;
    }

    protected String getLoginPMS() {
        return HTTP + Config.getServerUrl() + LOGIN_PMS;
    }

    protected String getLoginRoom() {
        return HTTP + Config.getServerUrl() + LOGIN_ROOM_NO;
    }

    protected String getLoginURL() {
        return HTTP + Config.getServerUrl() + "/" + LOGIN;
    }

    protected String getMasterQrURL(String qrCode) {
        return HTTP + Config.getServerUrl() + MASTER_QR + "/" + qrCode;
    }

    protected String getMediaAnalyticURL() {
        return HTTP + Config.getServerUrl() + MEDIA_CONTROL_URL;
    }

    /**
     * Same shape as `adsPromoPlayed`: the first argument is the prefix and `menuId` becomes the
     * value of `access_token`, followed by the UUID.
     */
    protected String getMenuLevelOneURL(String accessToken, String menuId) {
        return accessToken + ACCESS_TOKEN_URL + menuId + addUUIDandRoom();
    }

    protected String getMenuLevelTwoURL(String accessToken, String menuId) {
        return accessToken + ACCESS_TOKEN_URL + menuId + addUUIDandRoom();
    }

    protected String getOauthURL() {
        return HTTP + Config.getServerUrl() + PUBLIC_API + OAUTH;
    }

    protected String getPinStatusURL() {
        return HTTP + Config.getServerUrl() + PIN_STATUS;
    }

    protected String getSocialURL() {
        return HTTP + Config.getServerUrl() + "/" + SOCIAL;
    }

    protected String getTermOfService(String lang) {
        return HTTP + Config.getServerUrl() + TERM_OF_SERVICE + lang;
    }

    protected String getTimeLineURL(String accessToken) {
        return HTTP + Config.getServerUrl() + "/" +  API_VERSION + TIME_LINE + accessToken;
    }

    /**
     * The chat language parameter starts with `&` because `TIME_LINE` already opened the query,
     * for example ".../v4/mSC?access_token=T&chat_language=en".
     */
    protected String getTimeLineWithChatLangURL(String accessToken, String language) {
        return HTTP + Config.getServerUrl() + "/" + API_VERSION + TIME_LINE + accessToken + CHAT_LANG + language;
    }

    protected String getTokenedURL(String url, String accessToken) {
        return url + ACCESS_TOKEN_URL + accessToken + addUUIDandRoom();
    }

    protected String getTouriezLogin() {
        return HTTP_T + Config.getTouriezServerUrl() + "/" +TOURIZE_LOGIN ;
    }

    protected String getTouriezTimeline() {
        return HTTP_T + Config.getTouriezServerUrl() + "/timeline";
    }

    protected String isChatSessionValidation() {
        return HTTP + Config.getServerUrl() + "/" + API_VERSION + CHAT_SESSION;
    }

    /**
     * Maps a call report to its endpoint: start and pickup each have their own path, while ended,
     * not answered and rejected all go to `/endCall`. Any other value leaves the empty string, and
     * a null report throws from the switch.
     */
    public String getVoiceCallReportURL(CallActivity.callReport report){

        String callReportURL = "";

        switch (report) {
            case REPORT_START_CALL:
                callReportURL = HTTP + Config.getServerUrl() + VOICE_CALL + START_CALL;
                break;
            case REPORT_PICKUP_CALL:
                callReportURL = HTTP + Config.getServerUrl() + VOICE_CALL + PICKUP_CALL ;
                break;
            case REPORT_CALL_END:
            case REPORT_NOT_ANSWERED:
            case REPORT_CALL_REJECTED:
                callReportURL = HTTP + Config.getServerUrl() + VOICE_CALL + END_CALL;
                break;
        }
        return callReportURL;
    }



}
