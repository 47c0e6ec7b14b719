/*
 * Holds a parsed server response that configures the guest app: API endpoint and credentials,
 * display settings for a hotel or tourism venue, menu lists, a survey entry, feature flags and a
 * full set of display labels. The outer object's getters create nested inner-class objects on
 * first request and keep them. They pass along a fromTour flag that each nested object copies and
 * later uses to choose which Core instance and which default color to consult. When a label key is
 * absent, the label getters fall back either to fixed English text or to an app string resource
 * read through Core's current activity, usually caching the result in the field. Several getters
 * also offer a shortened form that trims the text and cuts it to ten characters plus an ellipsis.
 */
package my.altetia.altetia.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

/**
 * When Gson builds an instance, it uses the public no-argument constructor, so fromTour starts
 * false unless setFromTour is called afterwards. The nested types are inner classes, so each of
 * their instances is tied to the outer object that created it.
 */
public class TimeLineApiModel {


    /**
     * getHotels reads this value at the moment it first creates the Hotels object, and Hotels
     * keeps its own copy. Changing this field afterwards therefore does not change the default
     * color an existing Hotels object returns. Volatile makes a write from one thread visible to
     * readers on other threads.
     */
    public volatile boolean fromTour = false;
    private boolean flag;
    private String api_url;

    private String client_id;

    private String client_secret;

    private String status;

    private List<ExtrasModel> extras;

    private List<HotelMenus> menus;

    private Hotels hotels;

    private Tourism tourism;


    private String pms_room;

    private int pms_integration;

    private String translated_text;

    private boolean same_language;

    private boolean isHotel;

    private List<HambugerMenus> hamburger_menus;

    private boolean isMatch;

    private String pms_firstname;

    /**
     * Boxed rather than primitive, so a key missing from the response leaves null instead of
     * false. Callers that unbox these getters' results into boolean must test for null first, or
     * the unboxing throws a NullPointerException.
     */
    private Boolean pms_guest_info_show;

    private Boolean altetia_info_show;

    private Boolean altetia_movies_show;

    private Boolean altetia_services_show;

    private String chat_language;

    private LatestUpdatesModel latestUpdates;

    private boolean enable_live_chat;

    private Survey survey;

    /**
     * These fields are public, so callers can read or replace them directly and bypass the
     * defaults that getFaq_url, getTnc_url and getFaq apply.
     */
    public String faq_url;

    public String tnc_url;

    public TouriezFaqModel faq;

    private VoiceCallChatModel chat;

    private boolean mobile_purchased;

    private boolean mobile_request;

    public TouriezLangModel languages;

    /**
     * Both getLabels overloads share this field, and setLabels replaces it wholesale. Volatile so
     * that a LangModel assigned on one thread is seen by readers on another.
     */
    private volatile LangModel labels;

    public Countries countries;

    /**
     * Only getters are defined, so id and name come solely from the parsed response.
     */
    public class CountriesList{
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * When getTouriezLoginCountries creates this object instead of the parser, list stays null.
     * getList can then return null, so callers must check before iterating.
     */
    public class Countries{
        private List<CountriesList> list;

        public List<CountriesList> getList() {
            return list;
        }
    }


    /**
     * The argument takes effect only on the first call, when the Tourism object is created. Once
     * tourism exists, including one parsed from the response, later calls return it unchanged
     * whatever flag they pass.
     */
    public Tourism getTourism(boolean fromTour) {
        if(tourism == null){
            tourism = new Tourism(fromTour);
        }
        return tourism;
    }

    /**
     * Uses the outer fromTour field as it stands at the first call. If hotels was already filled
     * from the response, that object is returned as is.
     */
    public Hotels getHotels() {
        if(hotels == null){
            hotels = new Hotels(fromTour);
        }
        return hotels;
    }

    /**
     * Creates the label set with fromTour false if none exists. Whichever of this and
     * getLabels(boolean) runs first fixes the flag for the whole label tree, because the other
     * overload then just returns the stored object.
     */
    public LangModel getLabels() {
        if(labels == null){
            labels = new LangModel(false);
        }
        return labels;
    }

    /**
     * Replaces the whole label tree, so later getLabels calls return this object and never build a
     * default one. Passing null makes the next getLabels call build a fresh, empty LangModel.
     */
    public void setLabels(LangModel labels) {
        this.labels = labels;
    }

    /**
     * Creates and stores an empty chat model when the response had no chat key. Callers always
     * receive a non-null object, and changes they make to it persist.
     */
    public VoiceCallChatModel getVoiceCallChatModel(){
        if(chat == null){
            chat = new VoiceCallChatModel();
        }

        return chat;
    }

    public TouriezLangModel getLanguages() {
        if (languages == null){
            languages = new TouriezLangModel();
        }
        return languages;
    }

    public String getApi_url() {
        return api_url;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    /**
     * The empty list is stored, so anything a caller adds to the returned list persists in this
     * model. A parsed list is returned by reference.
     */
    public List<ExtrasModel> getExtras() {
        if(extras == null){
            extras = new ArrayList<>();
        }
        return extras;
    }

    /**
     * Unlike getExtras and getHamburger_menus, this getter has no fallback and returns null when
     * the response carried no menus.
     */
    public List<HotelMenus> getMenus() {
        return menus;
    }

    public String getStatus() {
        return status;
    }

    public String getPms_room() {
        return pms_room;
    }

    public int getPms_integration() {
        return pms_integration;
    }

    public String getTranslated_text() {
        return translated_text;
    }

    public boolean isSame_language() {
        return same_language;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public String getPms_firstname() {
        return pms_firstname;
    }

    public Boolean getPms_guest_info_show() {
        return pms_guest_info_show;
    }

    public Boolean getAltetiaInfoShow() {
        return altetia_info_show;
    }

    public Boolean getAltetiaMoviesShow() {
        return altetia_movies_show;
    }

    public Boolean getAltetiaServicesShow() {
        return altetia_services_show;
    }

    public String getChat_language() {
        return chat_language;
    }

    /**
     * When the field is absent, returns a fresh empty instance on every call without keeping it.
     * Edits made to that instance are therefore lost on the next call.
     */
    public LatestUpdatesModel getLatestUpdates() {
        if(latestUpdates == null){
            return new LatestUpdatesModel();
        }

        return latestUpdates;
    }

    public boolean isEnable_live_chat() {
        return enable_live_chat;
    }

    /**
     * Overwrites the value that came from the response; later isEnable_live_chat calls see the new
     * value.
     */
    public void setEnable_live_chat(boolean enable_live_chat) {
        this.enable_live_chat = enable_live_chat;
    }

    /**
     * Substitutes a fixed default address when faq_url is null but leaves the field null. The
     * fallback is rebuilt on every call, and direct readers of the public field still see null.
     */
    public String getFaq_url() {
        if(faq_url == null){
            return "http://www.hotel-app.example/app-faq";
        }
        return faq_url;
    }

    /**
     * Unlike getFaq_url, writes the default address back into tnc_url, so after the first call the
     * public field itself holds it.
     */
    public String getTnc_url() {
        if(tnc_url == null){
            tnc_url = "http://www.hotel-app.example/terms/";
        }
        return tnc_url;
    }

    /**
     * Returns a new empty FAQ model on each call when none was parsed, without storing it.
     */
    public TouriezFaqModel getFaq() {
        if(faq == null){
            return new TouriezFaqModel();
        }
        return faq;
    }

    /**
     * Stores the empty list, so later calls return the same list and additions to it persist.
     */
    public List<HambugerMenus> getHamburger_menus() {
        if(hamburger_menus == null){
            hamburger_menus  = new ArrayList<>();
        }
        return hamburger_menus;
    }

    /**
     * This setter and getter, named after a toggle, back the mobile_request field; the purchased
     * pair below backs mobile_purchased.
     */
    public void setToggleRequest(boolean mobile_request){
        this.mobile_request = mobile_request;
    }

    public boolean getToggleRequest(){
        return mobile_request;
    }

    public void setTogglePurchased(boolean mobile_purchased) {
        this.mobile_purchased = mobile_purchased;
    }

    public boolean getTogglePurchased(){
        return mobile_purchased;
    }

    /**
     * When no survey was parsed, each call builds a new Survey without storing it. Traced: new
     * Survey() runs its field initializer, so isShow returns true, while getIcon, getUrl and
     * getLabel(false) each return an empty string.
     */
    public Survey getSurvey() {
        if(survey == null){
            return new Survey();
        }
        return survey;
    }

    /**
     * Only affects Hotels objects that getHotels creates after this call; nested objects that
     * already exist keep the flag they were built with.
     */
    public void setFromTour(boolean fromTour){
        this.fromTour = fromTour;
    }

    /**
     * The flag is used only when no label set exists yet. If getLabels() or setLabels ran earlier,
     * the existing object is returned and the argument is ignored.
     */
    public LangModel getLabels(boolean fromTour) {
        if(labels == null){
            labels = new LangModel(fromTour);
        }
        return labels;
    }

    /**
     * Sets the flag before any nested object exists, so a Hotels object later built by getHotels
     * carries this flag.
     */
    public TimeLineApiModel(boolean fromTour){
        this.fromTour = fromTour;
    }
    /**
     * Leaves fromTour false until setFromTour is called.
     */
    public TimeLineApiModel(){

    }


    /**
     * Creates and stores an empty Countries when none was parsed. Its list is still null, so
     * getTouriezLoginCountries().getList() can return null.
     */
    public Countries getTouriezLoginCountries(){
        if (countries == null){
            countries = new Countries();
        }
        return countries;
    }

    /**
     * Holds display settings as the response sends them: name, logo, currency code, text and
     * background colors as strings, and per-device strings. The constructor copies fromTour, but
     * getBgcolor takes a flag argument and uses that instead.
     */
    public class Tourism{
        private int id;
        private String name;
        private String logo;
        private String currencyCode;
        private String textcolor;
        private String bgcolor;
        private String smartphone;
        private String tablet;
        private volatile boolean fromTour;
        Tourism(boolean fromTour){
            this.fromTour = fromTour;
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". If parsing throws, the
         * recursive call finds bgcolor null and takes the default branch, so the recursion goes at
         * most one level deep and later calls never parse the bad value again. Example: bgcolor
         * "blue-ish" throws, is cleared, and the call returns the default color for the given
         * flag. The method is synchronized, so clearing and re-reading the field happen under one
         * lock.
         */
        public synchronized int getBgcolor(boolean fromTour) {

            if (bgcolor != null && !bgcolor.isEmpty()) {
                try {
                    return Color.parseColor(bgcolor);
                }catch (IllegalArgumentException e){
                    // Unparseable color: drop it and fall back to the default
                    bgcolor = null;
                    return getBgcolor(fromTour);
                }
            } else {
                // The default comes from the Core instance matching the flag argument, not the
                // field, and is resolved against that instance's current activity, which must
                // exist when this branch runs. A true flag selects touriezSplashBg; a false flag
                // selects altetiaHomeDefault.
                if (fromTour) {
                    return ContextCompat.getColor(Core.getInstance(true)
                            .getDataHolder().getCurrentActivity(), R.color.touriezSplashBg);
                } else {
                    return ContextCompat.getColor(Core.getInstance(false)
                            .getDataHolder().getCurrentActivity(), R.color.altetiaHomeDefault);
                }
            }
        }

        /**
         * A later getBgcolor call parses the new string; null or an empty string selects the
         * default color.
         */
        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public int getId() {
            return id;
        }

        /**
         * Replaces null with an empty string and stores it, so callers never receive null. An
         * empty code from the response is returned as is.
         */
        public String getCurrencyCode() {
            if (currencyCode == null){
                currencyCode = "";
            }
            return currencyCode;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getTablet() {
            return tablet;
        }

        public String getTextcolor() {
            return textcolor;
        }

        public String getSmartphone() {
            return smartphone;
        }
    }

    /**
     * Holds one menu entry as parsed from the response. getName is the only getter that changes a
     * stored value.
     */
    public class HambugerMenus{
        private int id;
        private String name;
        private String module;
        private String url;
        private String icon;
        private String description;
        private boolean show;

        public int getId() {
            return id;
        }

        public boolean isShow() {
            return show;
        }

        public String getDescription() {
            return description;
        }

        public String getModule() {
            return module;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * With shorten false, returns the stored name, with an empty string stored in place of
         * null. With shorten true, trims the name and cuts anything over ten characters to its
         * first ten plus "...". Example: "Room Service Menu" (17 characters) becomes "Room
         * Servi...", while "Spa" stays "Spa".
         */
        public String getName(boolean shorten) {
            if(name == null){
                name = "";
            }

            if(shorten) {
                // The trimmed text is written back, so later calls with shorten false also return
                // the trimmed name.
                name = name.trim();
                if (name.length() > 10) {
                    return name.substring(0, 10) + "...";
                } else {
                    return name;
                }
            }
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Same shape as the menu entries above, except that visibility is read through getShow rather
     * than isShow.
     */
    public class HotelMenus{

        private volatile boolean fromTour;
        private int id;
        private String name;
        private String module;
        private String url;
        private String icon;
        private String description;
        private boolean show;

        HotelMenus(boolean fromTour){
            this.fromTour = fromTour;
        }

        public int getId() {
            return id;
        }

        public boolean getShow() {
            return show;
        }

        public String getDescription() {
            return description;
        }

        public String getModule() {
            return module;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Same display settings as Tourism, but getBgcolor takes no argument and uses the flag copied
     * when getHotels created this object.
     */
    public class Hotels{
        private int id;
        private String name;
        private String logo;
        private String currencyCode;
        private String textcolor;
        private String bgcolor;
        private String smartphone;
        private String tablet;
        private volatile boolean fromTour;

        Hotels(boolean fromTour){
            this.fromTour = fromTour;
        }

        /**
         * Uses the same parse, clear and retry sequence as Tourism.getBgcolor. For the default,
         * the stored fromTour chooses between touriezSplashBg and altetiaHomeDefault, resolved
         * through the matching Core instance's current activity.
         */
        public synchronized int getBgcolor() {
            if (bgcolor != null && !bgcolor.isEmpty()) {
                try {
                    return Color.parseColor(bgcolor);
                }catch (IllegalArgumentException e){
                    // Unparseable color: drop it and fall back to the default
                    bgcolor = null;
                    return getBgcolor();
                }
            } else {
                if (fromTour) {
                    return ContextCompat.getColor(Core.getInstance(true)
                            .getDataHolder().getCurrentActivity(), R.color.touriezSplashBg);
                } else {
                    return ContextCompat.getColor(Core.getInstance(false)
                            .getDataHolder().getCurrentActivity(), R.color.altetiaHomeDefault);
                }
            }
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public int getId() {
            return id;
        }

        /**
         * Stores an empty string in place of null, so this call and later ones never return null.
         */
        public String getCurrencyCode() {

            if(currencyCode == null){
                currencyCode = "";
            }
            return currencyCode;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getTablet() {
            return tablet;
        }

        public String getTextcolor() {
            return textcolor;
        }

        public String getSmartphone() {
            return smartphone;
        }
    }

    /**
     * When a Survey is built through its constructor, as getSurvey does, show starts true.
     */
    public class Survey{
        private String icon;
        private String label;
        private String url;
        private boolean show = true;

        /**
         * getIcon and getUrl return an empty string for null without storing it, unlike getLabel,
         * which writes its empty string back.
         */
        public String getIcon() {
            if(icon == null){
                return "";
            }
            return icon;
        }

        /**
         * Null is stored as an empty string. With shorten true, the label is trimmed, its first
         * character upper-cased, the result written back, and then cut to ten characters plus
         * "..." if longer. Example: "  feedback form " becomes "Feedback form" (13 characters) and
         * the call returns "Feedback f...". With shorten false, the stored label is returned,
         * which may already have been trimmed and capitalized by an earlier call.
         */
        public String getLabel(boolean shorten) {
            if(label == null){
                label = "";
            }

            if(shorten) {
                label = label.trim();
                // Capitalize the first letter before shortening
                if (label.length() > 0) {
                    StringBuilder builder = new StringBuilder(label);
                    builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                    label = builder.toString();
                }
                if (label.length() > 10) {
                    return label.substring(0, 10) + "...";
                } else {
                    return label;
                }
            }
            return label;
        }

        public String getUrl() {
            if(url == null){
                return "";
            }
            return url;
        }

        public boolean isShow() {
            return show;
        }
    }

    /**
     * Groups the labels by kind: buttons, lite, messages and titles. Each group is created on
     * first access and then kept. The group's copy of fromTour decides which Core instance its
     * resource fallbacks read.
     */
    public class LangModel{

        private volatile boolean fromTour;
        private BtnLangModel buttons;
        private LiteModel lite;
        private MsgLangModel messages;
        private TitleLangModel titles;
        LangModel(boolean fromTour){
            this.fromTour = fromTour;
        }

        /**
         * Creates buttons with fromTour false. Because getButtons(boolean) shares the same field,
         * whichever overload runs first fixes the flag; the messages and titles pairs follow the
         * same rule.
         */
        public BtnLangModel getButtons() {

            if(buttons == null){
                buttons =  new BtnLangModel(false);
            }
            return buttons;
        }

        /**
         * Lite labels have no flag and no fallbacks, so this only guarantees a non-null holder.
         */
        public LiteModel getLite() {
            if(lite == null){
                lite =  new LiteModel();
            }
            return lite;
        }

        public MsgLangModel getMessages() {
            if(messages == null){
                messages =  new MsgLangModel(false);
            }
            return messages;
        }

        public TitleLangModel getTitles() {
            if(titles == null){
                titles =  new TitleLangModel(false);
            }
            return titles;
        }

        /**
         * The argument matters only while buttons is still null; an existing group, including one
         * parsed from the response, is returned unchanged.
         */
        public BtnLangModel getButtons(boolean fromTour) {

            if(buttons == null){
                buttons =  new BtnLangModel(fromTour);
            }
            return buttons;
        }

        public MsgLangModel getMessages(boolean fromTour) {
            if(messages == null){
                messages =  new MsgLangModel(fromTour);
            }
            return messages;
        }

        public TitleLangModel getTitles(boolean fromTour) {
            if(titles == null){
                titles =  new TitleLangModel(fromTour);
            }
            return titles;
        }
    }

    /**
     * Holds button captions. When a caption is missing, most stay null; got_it gets fixed text;
     * cancel, edit, no, ok and yes are filled once from app string resources through
     * Core.getInstance(fromTour) and its current activity, and the cached value is returned
     * afterwards.
     */
    public class BtnLangModel{
        private volatile boolean fromTour;
        /**
         * continue is a Java keyword, so the field has a different name and this annotation tells
         * Gson to read the "continue" key into it.
         */
        @SerializedName("continue")
        private String isContinue;
        private String yes;
        private String confirm;
        private String no;
        private String restart;
        private String cancel;
        private String add_to_cart;
        private String addon;
        private String send;
        private String purchase;
        private String remove;
        private String remove_addon;
        private String got_it;
        private String call;
        private String ok;
        private String edit;
        private String show_all;
        private String trailer;
        private String view;
        private String request;
        private String later;
        private String close;
        private String place_order;
        private String play;

        BtnLangModel(boolean fromTour){
            this.fromTour = fromTour;
        }

        public String getAdd_to_cart() {
            return add_to_cart;
        }

        public String getAddon() {
            return addon;
        }

        public String getCall() {
            return call;
        }

        /**
         * The resource lookup needs Core to have a current activity at the first call. The result
         * is cached, so a later change to the resources' language does not reach a caption already
         * filled here.
         */
        public String getCancel() {
            if (cancel == null) {
                cancel = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.cancel);
            }
            return cancel;
        }


        public String getConfirm() {
            return confirm;
        }

        public String getIsContinue() {
            return isContinue;
        }

        public String getEdit() {
            if (edit == null) {
                edit = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.edit);
            }
            return edit;
        }


        /**
         * Fixed English text is stored in place of null instead of a resource lookup, so the app's
         * resources do not translate it.
         */
        public String getGot_it() {
            if(got_it == null){
                got_it = "GOT IT!";
            }
            return got_it;
        }


        public String getLater() {
            return later;
        }

        /**
         * Uses the same cached resource fallback as getCancel, as do getOk and getYes.
         */
        public String getNo() {
            if (no == null) {
                no = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.no);
            }
            return no;
        }


        public String getOk() {
            if (ok == null) {
                ok = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.ok);
            }
            return ok;
        }

        public String getPlace_order() {
            return place_order;
        }

        public String getClose() {
            return close;
        }

        public String getPlay() {
            return play;
        }

        public String getPurchase() {
            return purchase;
        }

        public String getRemove() {
            return remove;
        }

        public String getRemove_addon() {
            return remove_addon;
        }

        public String getRequest() {
            return request;
        }


        public String getRestart() {
            return restart;
        }

        public String getSend() {
            return send;
        }

        public String getShow_all() {
            return show_all;
        }

        public String getTrailer() {
            return trailer;
        }

        public String getView() {
            return view;
        }

        public String getYes() {
            if (yes == null) {
                yes = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.yes);
            }
            return yes;
        }
    }

    /**
     * Labels with plain getters: any key missing from the response yields null, with no fallback.
     */
    public class LiteModel{
        private String call_list;
        private String missed_call_at;
        private String call_declined;
        private String ringing;
        private String line_busy;
        private String voice_call;
        private String incoming_voice_call;
        private String enable_permission_receive_incoming_call;

        public String getCall_declined() {
            return call_declined;
        }

        public String getCall_list() {
            return call_list;
        }

        public String getEnable_permission_receive_incoming_call() {
            return enable_permission_receive_incoming_call;
        }

        public String getIncoming_voice_call() {
            return incoming_voice_call;
        }

        public String getLine_busy() {
            return line_busy;
        }

        public String getMissed_call_at() {
            return missed_call_at;
        }

        public String getRinging() {
            return ringing;
        }

        public String getVoice_call() {
            return voice_call;
        }
    }

    /**
     * Holds message texts. Some getters fall back to fixed English strings, others to string
     * resources read through Core.getInstance(fromTour) and cached; the remaining getters return
     * null when the key is absent.
     */
    public class MsgLangModel{

        private volatile boolean fromTour;

        private String room_number_empty;
        private String connect_hotel_wifi;
        private String locate_this_sticker;
        private String no_internet_found;
        private String video_cannot_be_played;
        private String loading;
        private String input_code_number;
        private String pair_with_tv_now;
        private String invalid_room;
        private String mobile_unpaired_tv;
        private String please_input_room_number;
        private String survey_form_sent;
        private String room_request_cart_checkout;
        private String added_to_cart;
        private String thank_you_purchase;
        private String room_service_cart_checkout;
        private String your_request_placed;
        private String thank_you_feedback;
        private String hours;
        private String minutes;
        private String your_order_charged;
        private String purchase_confirmed;
        private String we_appreciate_the_time;

        private String expires_in;
        private String days;
        private String one_moment_please;
        private String thank_you_request;
        private String continue_watching;
        private String continue_watching_movie;
        private String press_confirm_to_request;
        private String failed_to_play;
        private String press_confirm_purchase;
        private String pairing_successful;
        private String pick_a_device;
        private String login_successful;
        private String another_user_using;
        private String tv_not_found;
        private String unpair_with_tv_now;
        private String no_data_found;
        private String error;
        private String checking_validity;
        private String ensure_network_wifi;

        MsgLangModel(boolean fromTour){
            this.fromTour = fromTour;
        }

        /**
         * Filled once from the code_field_label resource, whose name differs from this key's.
         */
        public String getInput_code_number() {
            if( input_code_number == null) {
                input_code_number = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.code_field_label);
            }
            return input_code_number;
        }

        public String getAdded_to_cart() {
            return added_to_cart;
        }

        public String getAnother_user_using() {
            return another_user_using;
        }

        /**
         * Fixed English text is stored in place of null, so it is returned whatever language the
         * resources use.
         */
        public String getConnect_hotel_wifi() {
            if(connect_hotel_wifi == null){
                connect_hotel_wifi = "Please connect to Hotel WIFI";
            }
            return connect_hotel_wifi;
        }

        public String getContinue_watching() {
            return continue_watching;
        }

        public String getDays() {
            return days;
        }

        /**
         * Falls back to the err_other resource and caches it, so the text is fixed at first use.
         */
        public String getError() {
            if( error == null){
                error = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.err_other);
            }
            return error;
        }

        public String getExpires_in() {
            return expires_in;
        }

        public String getFailed_to_play() {
            return failed_to_play;
        }

        public String getHours() {
            return hours;
        }

        /**
         * Falls back to the error_retry_roomno resource, read once and cached.
         */
        public String getInvalid_room() {
            if (invalid_room == null) {
                invalid_room = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.error_retry_roomno);
            }
            return invalid_room;
        }

        /**
         * Shares the loading field with getLoading(Activity). Returns null until either the
         * response or that overload has filled it.
         */
        public String getLoading() {
            return loading;
        }

        public String getLocate_this_sticker() {
            if (locate_this_sticker == null) {
                locate_this_sticker = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.capture_inst);
            }
            return locate_this_sticker;
        }

        public String getLogin_successful() {
            if (login_successful == null) {
                login_successful = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.success_login);
            }
            return login_successful;
        }

        public String getMinutes() {
            return minutes;
        }

        public String getMobile_unpaired_tv() {
            if (mobile_unpaired_tv == null) {
                mobile_unpaired_tv = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.mobile_unpaired_tv);
            }
            return mobile_unpaired_tv;
        }

        public String getNo_data_found() {
            return no_data_found;
        }

        public String getNo_internet_found() {
            if (no_internet_found == null) {
                no_internet_found = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.err_no_conn);
            }
            return no_internet_found;
        }

        public String getOne_moment_please() {
            return one_moment_please;
        }

        public String getPair_with_tv_now() {
            return pair_with_tv_now;
        }

        public String getPairing_successful() {
            return pairing_successful;
        }

        public String getPick_a_device() {
            return pick_a_device;
        }

        public String getPlease_input_room_number() {
            if (please_input_room_number == null) {
                please_input_room_number = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.roomno_field_label);
            }
            return please_input_room_number;
        }

        public String getPurchase_confirmed() {
            return purchase_confirmed;
        }

        public String getPress_confirm_purchase() {
            return press_confirm_purchase;
        }

        public String getPress_confirm_to_request() {
            return press_confirm_to_request;
        }

        public String getRoom_number_empty() {
            if (room_number_empty == null) {
                room_number_empty = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.error_empty_roomno);
            }
            return room_number_empty;
        }

        public String getRoom_request_cart_checkout() {
            return room_request_cart_checkout;
        }

        public String getRoom_service_cart_checkout() {
            return room_service_cart_checkout;
        }

        /**
         * Fills loading on first use in three steps: the parsed value if present, otherwise the
         * langStrLoading entry in the quickSettings preferences, otherwise the app's loading
         * resource. Both lookups use the passed Activity rather than Core's current activity. Once
         * the field is filled, both loading getters return the cached text.
         */
        public String getLoading(Activity activity) {
            if (loading == null) {

                // MODE_PRIVATE opens the preferences file for this app only.
                SharedPreferences preferences = activity.getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                loading = preferences.getString("langStrLoading", "");
                // An absent preference and one saved as an empty string both reach the resource
                // fallback, because getString was given "" as its default.
                if(loading.isEmpty()) {
                    loading = activity.getResources().getString(R.string.loading);
                }
            }

            return loading;
        }

        public String getSurvey_form_sent() {
            return survey_form_sent;
        }

        public String getTv_not_found() {
            return tv_not_found;
        }

        public String getUnpair_with_tv_now() {
            return unpair_with_tv_now;
        }

        public String getThank_you_feedback() {
            return thank_you_feedback;
        }

        public String getThank_you_purchase() {
            return thank_you_purchase;
        }

        public String getVideo_cannot_be_played() {
            return video_cannot_be_played;
        }

        public String getYour_order_charged() {
            return your_order_charged;
        }

        public String getThank_you_request() {
            return thank_you_request;
        }

        public String getWe_appreciate_the_time() {
            return we_appreciate_the_time;
        }

        public String getYour_request_placed() {
            return your_request_placed;
        }

        public String getContinue_watching_movie() {
            return continue_watching_movie;
        }

        public String getChecking_validity() {
            return checking_validity;
        }

        public String getEnsure_network_wifi() {
            return ensure_network_wifi;
        }
    }

    /**
     * Holds title and caption texts. When a key is absent, each getter follows one of four
     * patterns: return null; write fixed English text into the field; return fixed text or an
     * empty string without storing it; or read a string resource through Core's current activity
     * and cache it. Getters with a shorten flag, and a few without one, trim the text and cut it
     * to ten characters plus "...".
     */
    public class TitleLangModel{
        private volatile boolean fromTour;
        private String active_download;
        private String add_more;
        private String add_to_queue;
        private String album;
        private String album_songs;
        private String albums;
        private String all_songs;
        private String apply;
        private String are_you_sure_you_want_to_express_check_out;
        private String are_you_sure_you_want_to_sign_out;
        private String artist;
        private String ascending;
        private String available_languages;
        private String button;
        private String call_room_service;
        private String camera_permission_denied;
        private String camera_photos;
        private String camera_videos;
        private String cancel;
        private String cancel_all;
        private String cart;
        private String cast;
        private String cast_to_tv;
        private String change_language;
        private String check_out;
        private String choose_your_language;
        private String clear_list;
        private String cloud_services;
        private String completed_downloads;
        private String confirm_delete;
        private String connect_to_the_hotels_wifi;
        private String connecting;
        private String continue_as_guest;
        private String country;
        private String date;
        private String descending;
        private String description;
        private String details;
        private String disclaimer;
        private String disclaimer_subject_to_availability;
        private String disclaimer_your_address_and_personal_information_will_be_safely_stored_in_our_database_we_do_not_share_or_sell_this_information_with_anyone;
        private String dont_ask_me_again;
        private String downloads;
        private String duration;
        private String edit;
        private String email;
        private String enjoy_movie;
        private String enter_a_name_for_your_dropbox;
        private String enter_a_name_for_your_google_drive;
        private String enter_a_new_name;
        private String enter_room_number;
        private String enter_your_room_number;
        private String external_sources;
        private String faq;
        private String fast_easy_engagement;
        private String first_name;
        private String ge_enjoy_live_chat;
        private String ge_send;
        private String ge_snap_me;
        private String ge_type_message_here;
        private String genere;
        private String get_direction;
        private String get_started;
        private String gl_fast_and_easy_engagement;
        private String gl_from_the_hotel;
        private String gl_inbox;
        private String gl_live_chat;
        private String gl_menu;
        private String gl_open_any_media_and_tap_on;
        private String gl_pay_per_view;
        private String gl_select_the;
        private String gl_snap_me;
        private String gl_start_chatting_with_the_hotel_for;
        private String gl_tap_on_the;
        private String gl_to_view_on_tv;
        private String gl_view_your_messages;
        private String gl_yes_button;
        private String got_it;
        private String head_icon;
        private String hotel;
        private String hotel_label_1;
        private String hotel_label_2;
        private String icon;
        private String icon_view_tv;
        private String inbox;
        private String invalid_room_number;
        private String items;
        private String kind;
        private String km_away;
        private String language;
        private String live_chat;
        private String locate_sticker_in_room;
        private String make_sure_that_wifi_or_cellular_data_is_turned_on_and_try_again;
        private String malaysia;
        private String mobile_unpaired_tv;
        private String mobile_with_tv_open_any_media;
        private String movie_cannot_be_played;
        private String movie_will_play_after_the_ad;
        private String music;
        private String name;
        private String no_internet_connection;
        private String noo;
        private String now_playing;
        private String oops;
        private String open_media_tap_on;
        private String order_cancel;
        private String order_confirmed;
        private String package_movies;
        private String package_selection;
        private String pair_smartphone_tv;
        private String photos;
        private String play_media_tv;
        private String play_next;
        private String play_your_own_media;
        private String playlist;
        private String please_allow_this_app_to_access_your_media_folder;
        private String please_enter_email;
        private String please_enter_name;
        private String please_fill_in_the_empty_field;
        private String please_select_country;
        private String please_select_the_options_below_to_proceed;
        private String please_sign_in_to_continue_enjoying_movies;
        private String pms_cancel;
        private String pms_enter_room_number;
        private String pms_no;
        private String pms_ok;
        private String pms_oops;
        private String pms_total;
        private String pms_yes;
        private String promo_video_failed_to_play;
        private String promotions;
        private String ps_connect;
        private String ps_free_wifi;
        private String ps_terms_of_use;
        private String ps_welcome_to;
        private String purchase;
        private String push2TV;
        private String qr_code;
        private String qty;
        private String quantity;
        private String queued_downloads;
        private String related_items;
        private String remarks;
        private String rental_validity;
        private String room_number;
        private String scan_the_qr_code;
        private String see_translation;
        private String select_preferred_language;
        private String select_your_preferred_language;
        private String sign_in;
        private String sign_in_with;
        private String sign_out;
        private String size;
        private String skip;
        private String skip_ad;
        private String song;
        private String songs;
        private String sorry_we_couldnt_proceed_with_your_request_please_contact_front_desk_for_assistance;
        private String sort;
        private String sorting_arrangement;
        private String sorting_criteria;
        private String start_chatting_with_the_hotel_for;
        private String submit;
        private String successful_checked_out;
        private String successfully_signed_in;
        private String successfully_signed_out;
        private String suggested_combination;
        private String survey;
        private String synopsis;
        private String talk_to_us;
        private String tap_language_button;
        private String tap_on;
        private String tap_on_cast_to_tv_button_to_pair_your;
        private String tap_on_language_button;
        private String tap_on_menu_button;
        private String tap_on_the_live_chat_button;
        private String tap_on_yes_button_view_on_tv;
        private String tap_to_validate;
        private String terms_and_conditions;
        private String terms_of_service_title;
        private String thank_you_for_staying_with_us_hope_you_enjoyed_the_stay_and_see_you_soon;
        private String there_is_an_error_or_incorrect_data_please_try_again_later;
        private String title;
        private String to_open_menu;
        private String to_scan_qr_code;
        private String today;
        private String translated_by_altetia;
        private String translated_by_touriez;
        private String unable_to_locate_your_bill_information_please_contact_front_office_for_more_info;
        private String video_cannot_be_played;
        private String videos;
        private String view_cart;
        private String visit_advertiser;
        private String welcome;
        private String welcome_to;
        private String welcome_to_altetia;
        private String you_can_skip_ad_in_seconds;
        private String you_may_need_to;

        TitleLangModel(boolean fromTour) {
            this.fromTour = fromTour;
        }

        /**
         * The resource fallback needs Core.getInstance(fromTour) to have a current activity at the
         * first call; later calls return the cached string.
         */
        public String getActive_download() {
            if(active_download == null){
                active_download = Core.getInstance(fromTour).
                    getDataHolder().getCurrentActivity().getResources().getString(R.string.active_download);
            }
            return active_download;
        }

        public String getAdd_more() {
            if(add_more == null){
                add_more = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.add_more);
            }
            return add_more;
        }

        public String getAdd_to_queue() {
            if(add_to_queue == null){
                add_to_queue = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.add_to_queue);
            }

            return add_to_queue;
        }

        public String getAlbum() {
            if (album == null) {
                album = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.album);
            }
            return album;
        }

        public String getAlbum_songs() {
            if (album_songs == null) {
                album_songs = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.album_songs);
            }
            return album_songs;
        }

        public String getAlbums() {
            if (albums == null) {
                albums = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.albums);
            }
            return albums;
        }

        public String getAll_songs() {
            if (all_songs == null) {
                all_songs = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.all_songs);
            }
            return all_songs;
        }

        public String getApply() {

            if (apply == null) {
                apply = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.apply);
            }
            return apply;
        }

        public String getAre_you_sure_you_want_to_express_check_out() {
            return are_you_sure_you_want_to_express_check_out;
        }

        public String getAre_you_sure_you_want_to_sign_out() {
            return are_you_sure_you_want_to_sign_out;
        }

        public String getArtist() {
            if (artist == null) {
                artist = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.artist);
            }
            return artist;
        }

        public String getAscending() {
            if (ascending == null) {
                ascending = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.ascending);
            }
            return ascending;
        }

        public String getAvailable_languages() {
            return available_languages;
        }

        public String getButton() {
            return button;
        }

        public String getCall_room_service() {
            return call_room_service;
        }

        /**
         * Reads Core.getInstance() without the fromTour argument, so this fallback does not depend
         * on the flag held by this label group.
         */
        public String getCamera_permission_denied() {
            if (camera_permission_denied == null){
                camera_permission_denied = Core.getInstance().
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.camera_request_refused);
            }
            return camera_permission_denied;
        }

        public String getCamera_photos() {

            if (camera_photos == null){
                camera_photos = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.camera_photos);
            }
            return camera_photos;
        }

        public String getCamera_videos() {

            if (camera_videos == null){
                camera_videos = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.camera_videos);
            }
            return camera_videos;
        }

        public String getCancel() {
            if (cancel == null) {
                cancel = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.cancel);
            }
            return cancel;
        }

        public String getCancel_all() {

            if(cancel_all == null){
                cancel_all = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.cancel_all);
            }
            return cancel_all;
        }

        public String getCart() {
            return cart;
        }

        public String getCast() {
            return cast;
        }

        /**
         * With shorten true, null gives an empty string. Otherwise the text is trimmed, written
         * back, and cut to ten characters plus "..." if longer: "Cast to your TV" (15 characters)
         * gives "Cast to yo...". With shorten false the field is returned as is, which can be null
         * unless getPush2TV has filled it.
         */
        public String getCast_to_tv(boolean shorten) {
            if (shorten){
                if(cast_to_tv != null) {
                    cast_to_tv = cast_to_tv.trim();
                    if (cast_to_tv.length() > 10) {
                        return cast_to_tv.substring(0, 10) + "...";
                    } else {
                        return cast_to_tv;
                    }
                }else{
                    return "";
                }

            }else{
                return cast_to_tv;
            }


        }

        public String getChange_language() {
            return change_language;
        }

        public String getCheck_out() {
            return check_out;
        }

        /**
         * Fixed English text is stored in place of null, so later calls return the stored text
         * directly.
         */
        public String getChoose_your_language() {
            if(choose_your_language == null){
                choose_your_language = "CHOOSE YOUR LANGUAGE";
            }

            return choose_your_language;
        }

        public String getClear_list() {

            if(clear_list == null){
                clear_list = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.clear_list);
            }
            return clear_list;
        }

        public String getCloud_services() {

            if(cloud_services == null){
                cloud_services = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.cloud_services);
            }

            return cloud_services;
        }

        public String getCompleted_downloads() {

            if(completed_downloads == null){
                completed_downloads = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.completed_downloads);
            }
            return completed_downloads;
        }

        public String getConfirm_delete() {

            if(confirm_delete == null){
                confirm_delete = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.confirm_delete);
            }

            return confirm_delete;
        }

        /**
         * Stores fixed English text, unlike getConnect_hotel_wifi in the messages group, which has
         * its own field and default.
         */
        public String getConnect_to_the_hotels_wifi() {
            if(connect_to_the_hotels_wifi == null){
                connect_to_the_hotels_wifi = "Connect to the hotel's WiFi";
            }
            return connect_to_the_hotels_wifi;
        }

        public String getConnecting() {

            if(connecting == null){
                connecting = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.connecting);
            }
            return connecting;
        }

        public String getContinue_as_guest() {

            if(continue_as_guest == null){
                continue_as_guest = "Continue as Guest";
            }

            return continue_as_guest;
        }

        public String getCountry() {
            return country;
        }

        public String getDate() {
            if (date == null) {
                date = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.date);
            }
            return date;
        }

        public String getDescending() {
            if (descending == null) {
                descending = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.descending);
            }
            return descending;
        }

        public String getDescription() {
            return description;
        }

        public String getDetails() {
            return details;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public String getDisclaimer_subject_to_availability() {
            if(disclaimer_subject_to_availability == null){
                disclaimer_subject_to_availability = "Disclaimer: Subject to availability";
            }
            return disclaimer_subject_to_availability;
        }

        public String getDisclaimer_your_address_and_personal_information_will_be_safely_stored_in_our_database_we_do_not_share_or_sell_this_information_with_anyone() {
            return disclaimer_your_address_and_personal_information_will_be_safely_stored_in_our_database_we_do_not_share_or_sell_this_information_with_anyone;
        }

        public String getDont_ask_me_again() {


            if(dont_ask_me_again == null){
                dont_ask_me_again = "Don't ask me again";
            }

            return dont_ask_me_again;
        }

        /**
         * Uses the downloads resource, read once through Core's current activity and cached.
         */
        public String getDownloads() {
            if (downloads == null){
                downloads = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.downloads);
            }

            return downloads;
        }

        public String getDuration() {
            return duration;
        }

        public String getEdit() {
            if (edit == null) {
                edit = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.edit);
            }
            return edit;
        }

        public String getEmail() {
            return email;
        }

        public String getEnjoy_movie() {
            return enjoy_movie;
        }

        public String getEnter_a_name_for_your_dropbox() {

            if (enter_a_name_for_your_dropbox == null){
                enter_a_name_for_your_dropbox = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.enter_a_name_for_your_dropbox);
            }

            return enter_a_name_for_your_dropbox;
        }

        public String getEnter_a_name_for_your_google_drive() {

            if (enter_a_name_for_your_google_drive == null){
                enter_a_name_for_your_google_drive = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.enter_a_name_for_your_google_drive);
            }
            return enter_a_name_for_your_google_drive;
        }

        public String getEnter_a_new_name() {

            if (enter_a_new_name == null){
                enter_a_new_name = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.enter_a_new_name);
            }

            return enter_a_new_name;
        }

        /**
         * Stores a lower-case English default, while getEnter_your_room_number below stores its
         * own sentence-case default in a separate field.
         */
        public String getEnter_room_number() {
            if(enter_room_number == null){
                enter_room_number = "enter room number";
            }

            return enter_room_number;
        }

        public String getEnter_your_room_number() {

            if (enter_your_room_number == null){
                enter_your_room_number = "Enter your room number";
            }
            return enter_your_room_number;
        }

        public String getExternal_sources() {

            if(external_sources == null){
                external_sources = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.external_sources);
            }

            return external_sources;
        }

        /**
         * Null is first replaced by the faq resource and cached, so the shortened branch always
         * has text to trim; a resource string longer than ten characters is cut as well. Trimming
         * writes back to faq, so later calls with shorten false return the trimmed text.
         */
        public String getFaq(boolean shorten) {
            if(faq == null){
                faq = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.faq);
            }

            if(shorten) {
                faq = faq.trim();
                if (faq.length() > 10) {
                    return faq.substring(0, 10) + "...";
                } else {
                    return faq;
                }
            }
            return faq;
        }

        public String getFast_easy_engagement() {
            if(fast_easy_engagement == null){
                fast_easy_engagement = "fast & easy engagement";
            }
            return fast_easy_engagement;
        }

        public String getFirst_name() {
            if(first_name == null){
                first_name = "first Name";
            }
            return first_name;
        }

        /**
         * The ge_ getters return fixed English text when the key is absent but do not store it.
         * The field stays null, and the default is returned anew each time.
         */
        public String getGe_enjoy_live_chat() {
            if(ge_enjoy_live_chat == null){
                return "Please select below options to enjoy LIVE Chat!";
            }

            return ge_enjoy_live_chat;
        }

        public String getGe_send() {
            if(ge_send == null){
                return "SEND";
            }

            return ge_send;
        }

        public String getGe_snap_me() {
            if(ge_snap_me == null){
                return "SNAP ME to register a room";
            }

            return ge_snap_me;
        }

        public String getGe_type_message_here() {
            if(ge_type_message_here == null){
                return "type a message here...";
            }

            return ge_type_message_here;
        }

        public String getGenere() {
            return genere;
        }

        public String getGet_direction() {
            return get_direction;
        }

        public String getGet_started() {

            if(get_started == null){
                get_started = "GET STARTED";
            }


            return get_started;
        }

        public String getGl_fast_and_easy_engagement() {
            if(gl_fast_and_easy_engagement == null){
                gl_fast_and_easy_engagement = "fast and easy engagement";
            }
            return gl_fast_and_easy_engagement;
        }

        public String getGl_from_the_hotel() {
            return gl_from_the_hotel;
        }

        public String getGl_inbox() {
            return gl_inbox;
        }

        public String getGl_live_chat() {
            return gl_live_chat;
        }

        public String getGl_menu() {
            return gl_menu;
        }

        public String getGl_open_any_media_and_tap_on() {
            return gl_open_any_media_and_tap_on;
        }

        public String getGl_pay_per_view() {
            return gl_pay_per_view;
        }

        public String getGl_select_the() {
            return gl_select_the;
        }

        /**
         * Null yields "Snap Me" whatever shorten is, without storing it. A parsed value is trimmed
         * and written back only when shorten is true, then cut to ten characters plus "..." if
         * longer. With shorten false it is returned untrimmed unless an earlier shortened call
         * already trimmed it.
         */
        public String getGl_snap_me(boolean shorten) {


            if (gl_snap_me == null){
                return "Snap Me";
            }else {
                if(shorten) {
                    gl_snap_me = gl_snap_me.trim();
                    if (gl_snap_me.length() > 10) {
                        return gl_snap_me.substring(0, 10) + "...";
                    } else {
                        return gl_snap_me;
                    }
                }
            }
            return gl_snap_me;
        }

        public String getGl_start_chatting_with_the_hotel_for() {
            return gl_start_chatting_with_the_hotel_for;
        }

        public String getGl_tap_on_the() {
            return gl_tap_on_the;
        }

        public String getGl_to_view_on_tv() {
            return gl_to_view_on_tv;
        }

        public String getGl_view_your_messages() {
            return gl_view_your_messages;
        }

        public String getGl_yes_button() {
            return gl_yes_button;
        }

        public String getGot_it() {
            if(got_it == null){
                got_it = "GOT IT!";
            }
            return got_it;
        }

        public String getHead_icon() {
            return head_icon;
        }

        /**
         * Returns an empty string for null without storing it; getHotel_label_1 and
         * getHotel_label_2 below store theirs.
         */
        public String getHotel() {
            if(hotel == null){
                return "";
            }
            return hotel;
        }

        /**
         * Stores an empty string, so this call and later ones never return null.
         */
        public String getHotel_label_1() {

            if(hotel_label_1 == null){
                hotel_label_1 = "";
            }

            return hotel_label_1;
        }

        public String getHotel_label_2() {

            if(hotel_label_2 == null){
                hotel_label_2 = "";
            }


            return hotel_label_2;
        }

        public String getIcon() {
            return icon;
        }

        public String getIcon_view_tv() {
            return icon_view_tv;
        }

        public String getInbox() {

            if(inbox == null){
                return "Inbox";
            }

            return inbox;
        }

        public String getInvalid_room_number() {


            if(invalid_room_number == null){
                invalid_room_number = "invalid room number";
            }

            return invalid_room_number;
        }

        public String getItems() {
            return items;
        }

        /**
         * Uses the kind resource, cached after the first lookup.
         */
        public String getKind() {
            if (kind == null) {
                kind = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.kind);
            }
            return kind;
        }

        public String getKm_away() {
            if(km_away == null){
                return "";
            }
            return km_away;
        }

        /**
         * Always shortens: there is no flag, null gives an empty string, and a present value is
         * trimmed, written back, then cut to ten characters plus "..." if longer. The full text of
         * a long label cannot be reached through this getter.
         */
        public String getLanguage() {
            if(language != null) {
                language = language.trim();
                if (language.length() > 10) {
                    return language.substring(0, 10) + "...";
                } else {
                    return language;
                }
            }
            return "";
        }

        public String getLive_chat() {

            if (live_chat == null){
                return "Live Chat";
            }

            return live_chat;
        }

        public String getLocate_sticker_in_room() {
            return locate_sticker_in_room;
        }

        /**
         * Returns the fixed sentence for null without storing it.
         */
        public String getMake_sure_that_wifi_or_cellular_data_is_turned_on_and_try_again() {

            if (make_sure_that_wifi_or_cellular_data_is_turned_on_and_try_again == null){
                return "make sure that WIFI or cellular data is turned on and try again";
            }

            return make_sure_that_wifi_or_cellular_data_is_turned_on_and_try_again;
        }

        public String getMalaysia() {
            if (malaysia == null){
                return "";
            }
            return malaysia;
        }

        /**
         * Unlike MsgLangModel.getMobile_unpaired_tv, which reads a resource, this getter stores
         * fixed English text.
         */
        public String getMobile_unpaired_tv() {
            if(mobile_unpaired_tv == null){
                mobile_unpaired_tv = "mobile unpaired with TV";
            }
            return mobile_unpaired_tv;
        }

        public String getMobile_with_tv_open_any_media() {
            if(mobile_with_tv_open_any_media == null){
                mobile_with_tv_open_any_media = "mobile with TV & open any media";
            }
            return mobile_with_tv_open_any_media;
        }

        public String getMovie_cannot_be_played() {
            return movie_cannot_be_played;
        }

        /**
         * The default's embedded newline splits it across two lines.
         */
        public String getMovie_will_play_after_the_ad() {

            if(movie_will_play_after_the_ad == null){
                return "Movie will play\nafter the ad";
            }
            return movie_will_play_after_the_ad;
        }

        public String getMusic() {
            if (music == null) {
                music = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.music);
            }
            return music;
        }

        public String getName() {
            if (name == null) {
                name = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.name);
            }
            return name;
        }

        public String getNo_internet_connection() {

            if (no_internet_connection == null){
                return "no internet connection!";
            }
            return no_internet_connection;
        }

        public String getNoo() {
            return noo;
        }

        public String getNow_playing() {
            if (now_playing == null) {
                now_playing = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.now_playing);
            }
            return now_playing;
        }

        /**
         * Stores "Oops..." in place of null, so later calls return the stored text.
         */
        public String getOops() {

            if(oops == null){
                oops = "Oops...";
            }

            return oops;
        }

        public String getOpen_media_tap_on() {
            return open_media_tap_on;
        }

        public String getOrder_cancel() {
            if(order_cancel == null){
                return "Order cancelled";
            }
            return order_cancel;
        }

        public String getOrder_confirmed() {
            if(order_confirmed == null){
                return "order confirmed";
            }
            return order_confirmed;
        }

        public String getPackage_movies() {
            return package_movies;
        }

        public String getPackage_selection() {
            return package_selection;
        }

        public String getPair_smartphone_tv() {
            return pair_smartphone_tv;
        }

        public String getPhotos() {
            if (photos == null) {
                photos = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.photos);
            }
            return photos;
        }

        public String getPlay_media_tv() {
            return play_media_tv;
        }

        public String getPlay_next() {
            if (play_next == null) {
                play_next = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.play_next);
            }
            return play_next;
        }

        public String getPlay_your_own_media() {
            if(play_your_own_media == null){
                play_your_own_media = "PLAY YOUR OWN MEDIA";
            }

            return play_your_own_media;
        }

        public String getPlaylist() {

            if (playlist == null) {
                playlist = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.playlist);
            }
            return playlist;
        }

        /**
         * Like getCamera_permission_denied, reads Core.getInstance() without the flag; the string
         * is cached after the first call.
         */
        public String getPlease_allow_this_app_to_access_your_media_folder() {
            if(please_allow_this_app_to_access_your_media_folder == null){
                please_allow_this_app_to_access_your_media_folder =
                        Core.getInstance().getDataHolder().getCurrentActivity().getResources()
                                .getString(R.string.please_allow_this_app_to_access_your_media_folder);
            }
            return please_allow_this_app_to_access_your_media_folder;
        }

        public String getPlease_enter_email() {
            return please_enter_email;
        }

        public String getPlease_enter_name() {
            return please_enter_name;
        }

        public String getPlease_fill_in_the_empty_field() {
            if(please_fill_in_the_empty_field == null){
                please_fill_in_the_empty_field = "Please fill in the empty field";
            }
            return please_fill_in_the_empty_field;
        }

        public String getPlease_select_country() {
            return please_select_country;
        }

        public String getPlease_select_the_options_below_to_proceed() {
            if(please_select_the_options_below_to_proceed == null){
                please_select_the_options_below_to_proceed = "Please select the options below to proceed";
            }

            return please_select_the_options_below_to_proceed;
        }

        public String getPlease_sign_in_to_continue_enjoying_movies() {
            return please_sign_in_to_continue_enjoying_movies;
        }

        public String getPms_cancel() {
            return pms_cancel;
        }

        public String getPms_enter_room_number() {
            return pms_enter_room_number;
        }

        public String getPms_no() {
            return pms_no;
        }

        public String getPms_ok() {
            return pms_ok;
        }

        public String getPms_oops() {
            return pms_oops;
        }

        public String getPms_total() {
            return pms_total;
        }

        public String getPms_yes() {
            return pms_yes;
        }

        public String getPromo_video_failed_to_play() {
            if(promo_video_failed_to_play == null){
                return "Promo video failed to play";
            }
            return promo_video_failed_to_play;
        }

        public String getPromotions() {
            return promotions;
        }

        public String getPs_connect() {
            return ps_connect;
        }

        public String getPs_free_wifi() {
            return ps_free_wifi;
        }

        public String getPs_terms_of_use() {
            return ps_terms_of_use;
        }

        public String getPs_welcome_to() {
            return ps_welcome_to;
        }

        public String getPurchase() {
            return purchase;
        }

        // Shares the cast_to_tv label with getCast_to_tv
        public String getPush2TV() {
            // When cast_to_tv is null, stores the push2tv resource into that field, after which
            // getCast_to_tv returns it too, shortened or not. If the response supplied cast_to_tv,
            // this getter returns it untrimmed, or trimmed if a shortened getCast_to_tv call ran
            // first.
            if (cast_to_tv == null) {
                cast_to_tv = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.push2tv);
            }
            return cast_to_tv;
        }

        public String getQr_code() {

            if(qr_code == null){
                qr_code = "QR CODE";
            }

            return qr_code;
        }

        public String getQty() {
            return qty;
        }

        /**
         * Returns fixed text for null without storing it; getQty above has no fallback.
         */
        public String getQuantity() {
            if(quantity == null){
                return "quantity";
            }
            return quantity;
        }

        public String getQueued_downloads() {

            if(queued_downloads == null){
                queued_downloads = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.queued_downloads);
            }
            return queued_downloads;
        }

        public String getRelated_items() {
            if(related_items == null){
                return "";
            }
            return related_items;
        }

        public String getRemarks() {
            if(remarks == null){
                return "Remarks";
            }
            return remarks;
        }

        public String getRental_validity() {
            return rental_validity;
        }

        /**
         * Stores an upper-case English default in place of null.
         */
        public String getRoom_number() {
            if (room_number == null ){
                room_number = "ROOM NUMBER";
            }
            return room_number;
        }

        public String getScan_the_qr_code() {

            if(scan_the_qr_code == null){
                scan_the_qr_code = "Scan the QR code";
            }

            return scan_the_qr_code;
        }

        public String getSee_translation() {
            return see_translation;
        }

        public String getSelect_preferred_language() {
            return select_preferred_language;
        }

        public String getSelect_your_preferred_language() {


            if(select_your_preferred_language == null){
                select_your_preferred_language = "& select your preferred language";
            }
            return select_your_preferred_language;
        }

        /**
         * Always shortened, like getLanguage: null gives an empty string; otherwise the text is
         * trimmed, stored, and cut to ten characters plus "..." if longer. Example: "Sign in with
         * email" (18 characters) gives "Sign in wi...".
         */
        public String getSign_in() {

            if(sign_in != null) {
                sign_in = sign_in.trim();
                if (sign_in.length() > 10) {
                    return sign_in.substring(0, 10) + "...";
                } else {
                    return sign_in;
                }
            }
            return "";
        }

        public String getSign_in_with() {
            return sign_in_with;
        }

        /**
         * Shortens the same way as getSign_in, with the null branch tested first; its empty string
         * is returned, not stored.
         */
        public String getSign_out() {
            if(sign_out == null) {
                return "";
            }else {
                sign_out = sign_out.trim();
                if(sign_out.length() > 10){
                    return sign_out.substring(0,10) + "...";
                }else{
                    return sign_out;
                }
            }
        }

        public String getSize() {
            if (size == null) {
                size = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.size);
            }
            return size;
        }

        /**
         * Stores a lower-case English default in place of null.
         */
        public String getSkip() {

            if(skip == null){
                skip = "skip";
            }
            return skip;
        }

        public String getSkip_ad() {

            if(skip_ad == null){
                return "Skip Ad";
            }

            return skip_ad;
        }

        public String getSong() {
            if (song == null) {
                song = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.song);
            }
            return song;
        }

        public String getSongs() {
            if (songs == null) {
                songs = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.songs);
            }
            return songs;
        }

        public String getSorry_we_couldnt_proceed_with_your_request_please_contact_front_desk_for_assistance() {
            return sorry_we_couldnt_proceed_with_your_request_please_contact_front_desk_for_assistance;
        }

        public String getSort() {

            if (sort == null){
                sort = "Sort";
            }

            return sort;
        }

        public String getSorting_arrangement() {
            if (sorting_arrangement == null){
                sorting_arrangement = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.sorting_arrangement);
            }
            return sorting_arrangement;
        }

        public String getSorting_criteria() {
            if (sorting_criteria == null){
                sorting_criteria = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.sorting_criteria);
            }
            return sorting_criteria;
        }

        public String getStart_chatting_with_the_hotel_for() {

            if(start_chatting_with_the_hotel_for == null){
                start_chatting_with_the_hotel_for = "start chatting with the hotel for";
            }

            return start_chatting_with_the_hotel_for;
        }

        public String getSubmit() {
            return submit;
        }

        public String getSuccessful_checked_out() {
            return successful_checked_out;
        }

        public String getSuccessfully_signed_in() {
            return successfully_signed_in;
        }

        public String getSuccessfully_signed_out() {
            return successfully_signed_out;
        }

        public String getSuggested_combination() {
            return suggested_combination;
        }

        /**
         * With shorten true, trims, capitalizes, stores, and cuts the text as Survey.getLabel
         * does: "customer survey" (15 characters) becomes "Customer survey" and the call returns
         * "Customer s...". With shorten false, the field is returned as parsed, or as the last
         * shortened call left it.
         */
        public String getSurvey(boolean shorten) {
            if(shorten) {
                survey = survey.trim();
                // Capitalize the first letter before shortening
                if (survey.length() > 0) {
                    StringBuilder builder = new StringBuilder(survey);
                    builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                    survey = builder.toString();
                }
                if (survey.length() > 10) {
                    return survey.substring(0, 10) + "...";
                } else {
                    return survey;
                }
            }
            return survey;
        }

        public String getSynopsis() {
            return synopsis;
        }

        public String getTalk_to_us() {

            if(talk_to_us == null){
                talk_to_us = "TALK TO US";
            }

            return talk_to_us;
        }

        public String getTap_language_button() {

            if(tap_language_button == null){
                tap_language_button = "tap on language button";
            }

            return tap_language_button;
        }

        public String getTap_on() {
            return tap_on;
        }

        public String getTap_on_cast_to_tv_button_to_pair_your() {

            if(tap_on_cast_to_tv_button_to_pair_your == null){
                tap_on_cast_to_tv_button_to_pair_your = "Tap on Cast To TV button to pair your";
            }
            return tap_on_cast_to_tv_button_to_pair_your;
        }

        public String getTap_on_language_button() {

            if(tap_on_language_button == null){
                tap_on_language_button = "Tap on language button";
            }
            return tap_on_language_button;
        }

        public String getTap_on_menu_button() {

            if( tap_on_menu_button == null){
                tap_on_menu_button = "Tap on Menu button &";
            }

            return tap_on_menu_button;
        }

        public String getTap_on_the_live_chat_button() {
            if(tap_on_the_live_chat_button == null){
                tap_on_the_live_chat_button = "Tap on the Live Chat button &";
            }

            return tap_on_the_live_chat_button;
        }

        public String getTap_on_yes_button_view_on_tv() {
            if(tap_on_yes_button_view_on_tv == null){
                tap_on_yes_button_view_on_tv = "& tap on yes button view on TV";
            }
            return tap_on_yes_button_view_on_tv;
        }

        /**
         * Stores "Tap to validate" in place of null, so with shorten true the default itself is
         * cut: its 15 characters give "Tap to val...". Trimming writes the result back to the
         * field.
         */
        public String getTap_to_validate(boolean shorten) {

            if(tap_to_validate == null){
                tap_to_validate = "Tap to validate";
            }

            if(shorten) {
                tap_to_validate = tap_to_validate.trim();
                if (tap_to_validate.length() > 10) {
                    return tap_to_validate.substring(0, 10) + "...";
                } else {
                    return tap_to_validate;
                }
            }
            return tap_to_validate;
        }

        public String getTerms_and_conditions() {
            if(terms_and_conditions == null){
                terms_and_conditions = "Terms & Condition";
            }
            return terms_and_conditions;
        }

        public String getTerms_of_service_title() {
            if(terms_of_service_title == null){
                terms_of_service_title = "Terms of Service";
            }


            return terms_of_service_title;
        }

        public String getThank_you_for_staying_with_us_hope_you_enjoyed_the_stay_and_see_you_soon() {
            return thank_you_for_staying_with_us_hope_you_enjoyed_the_stay_and_see_you_soon;
        }

        public String getThere_is_an_error_or_incorrect_data_please_try_again_later() {
            if(there_is_an_error_or_incorrect_data_please_try_again_later == null){
                there_is_an_error_or_incorrect_data_please_try_again_later = "There is an error or incorrect data, please try again later";
            }

            return there_is_an_error_or_incorrect_data_please_try_again_later;
        }

        public String getTitle() {
            return title;
        }

        public String getTo_open_menu() {
            return to_open_menu;
        }

        public String getTo_scan_qr_code() {
            return to_scan_qr_code;
        }

        /**
         * Returns "Today" each time the field is null, without storing it.
         */
        public String getToday() {
            if(today == null){
                return "Today";
            }
            return today;
        }

        public String getTranslated_by_altetia() {
            return translated_by_altetia;
        }

        /**
         * Stores an empty string, so this getter never returns null, while
         * getTranslated_by_altetia above can.
         */
        public String getTranslated_by_touriez() {
            if(translated_by_touriez == null){
                translated_by_touriez = "";
            }
            return translated_by_touriez;
        }

        public String getUnable_to_locate_your_bill_information_please_contact_front_office_for_more_info() {
            return unable_to_locate_your_bill_information_please_contact_front_office_for_more_info;
        }

        public String getVideo_cannot_be_played() {
            return video_cannot_be_played;
        }

        public String getVideos() {
            if (videos == null) {
                videos = Core.getInstance(fromTour).
                        getDataHolder().getCurrentActivity().getResources().getString(R.string.videos);
            }
            return videos;
        }

        /**
         * Always shortened and never null, following the same steps as getSign_in.
         */
        public String getView_cart() {
            if(view_cart != null) {
                view_cart = view_cart.trim();
                if (view_cart.length() > 10) {
                    return view_cart.substring(0, 10) + "...";
                }else{
                    return view_cart;
                }
            }else{
                return "";
            }
        }

        public String getVisit_advertiser() {
            if(visit_advertiser == null){
                return "Visit Advertiser";
            }
            return visit_advertiser;
        }

        public String getWelcome() {
            return welcome;
        }

        public String getWelcome_to() {
            return welcome_to;
        }

        public String getWelcome_to_altetia() {

            if(welcome_to_altetia == null){
                welcome_to_altetia = "WELCOME TO ALTETIA";
            }

            return welcome_to_altetia;
        }

        /**
         * The fixed default holds a positional integer format specifier, so a caller formats it,
         * for example with String.format: a value of 5 yields "You can skip" and a second line "ad
         * in 5s". A translated value from the response needs the same specifier for the number to
         * appear.
         */
        public String getYou_can_skip_ad_in_seconds() {
            if(you_can_skip_ad_in_seconds == null){
                return "You can skip\nad in %1$ds";
            }
            return you_can_skip_ad_in_seconds;
        }

        /**
         * Stores the English default, including its trailing colon, in place of null.
         */
        public String getYou_may_need_to() {
            if(you_may_need_to == null){
                you_may_need_to = "You may need to:";
            }
            return you_may_need_to;
        }
    }


}
