/*
 * Models a second-level menu response: status flags, redirect target fields, back URL and current
 * module, plus top, category, items and extras lists and one SurveyApiModel.SurveyItemDetails
 * item. It has getters only. Unlike MenuLevelOneApiModel.getMenus, none of its list getters supply
 * an empty list, so each may return null.
 */
package my.altetia.altetia.model;

import java.util.List;

public class MenuLevelTwoApiModel {
    private boolean flag, isHotel;
    private boolean isMatch;
    private String message;
    private String backUrl, currentModule;
    private String category_label;
    private boolean redirect;
    private String redirect_type;
    private String redirect_url;
    private String redirect_module;
    private String redirect_name;
    private String redirect_module_icon;
    private List<TopModel> top;
    private List<CategoryModel> category;
    /**
     * Typed as SurveyApiModel.SurveyItemDetails, so item details here share that class with survey
     * data.
     */
    private SurveyApiModel.SurveyItemDetails item_details;
    private List<ItemsModel> items;
    private List<ExtrasModel> extras;

    public SurveyApiModel.SurveyItemDetails getItem_details() {
        return item_details;
    }

    public String getRedirect_type() {
        return redirect_type;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public String getRedirect_module() {
        return redirect_module;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public String getCategory_label() {
        return category_label;
    }

    /**
     * Returns the field as stored, so check it for null before iterating; the same holds for
     * getTop, getItems and getExtras.
     */
    public List<CategoryModel> getCategory() {
        return category;
    }

    public List<TopModel> getTop() {
        return top;
    }

    public List<ItemsModel> getItems() {
        return items;
    }

    public boolean getFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getCurrentModule() {
        return currentModule;
    }

    public String getRedirect_module_icon() {
        return redirect_module_icon;
    }

    public String getRedirect_name() {
        return redirect_name;
    }

    public String getMessage() {
        return message;
    }

    public List<ExtrasModel> getExtras() {
        return extras;
    }
}
