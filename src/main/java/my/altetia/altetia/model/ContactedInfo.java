/*
 * Keeps the current user's id, login, name and info map in memory and mirrors them in the private
 * "quickSettings" preferences. It also holds an opponent id list, opponent info and a department
 * id in memory only. Getters for the persisted values read preferences once, when the field is
 * unset, and cache the result. Each setter writes to preferences through saveData before updating
 * the field.
 */
package my.altetia.altetia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactedInfo {

    private Context context;

    SharedPreferences sharedPref;
    private int myId;
    private String myLogin;
    private String myName;
    private String myEmail;
    private Map<String, String> myInfo;

    public List<Integer> getOpponetListId() {
        return opponetListId;
    }

    public void setOpponetListId(List<Integer> opponetListId) {
        // Dereferencing the argument makes a null list throw NullPointerException before the field
        // changes.
        opponetListId.size();
        this.opponetListId = opponetListId;
    }

    /**
     * Volatile, so a list set on one thread is visible to readers on others; it starts as an empty
     * list.
     */
    private volatile List<Integer> opponetListId = new ArrayList<>();
    private Map<String, String> opponentInfo;
    private int departmentId;

    public ContactedInfo(Context context) {
        this.context = context;
        sharedPref = context.getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public int getMyId() {
        // Zero counts as not loaded, so a stored or default id of 0 makes every call read
        // preferences again.
        if (myId == 0) {
            myId = sharedPref.getInt("myId", 0);
        }
        return myId;
    }

    public Map<String, String> getMyInfo() {
        if (myInfo == null) {
            String json = sharedPref.getString("myInfo", "");
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            // setMyInfo writes the map as JSON, and this line reads it back into a HashMap of
            // strings.
            myInfo = new Gson().fromJson(json,type);
        }
        // When nothing was stored or parsing gave null, a new empty map is returned without being
        // cached.
        if (myInfo == null) {
            return new HashMap<>();
        }

        for (Map.Entry<String, String> entry : myInfo.entrySet()) {
        }

        return myInfo;
    }

    public String getMyLogin() {
        if (myLogin == null) {
            myLogin = sharedPref.getString("myLogin", "");
        }

        return myLogin;
    }

    public String getMyName() {
        if (myName == null) {
            myName = sharedPref.getString("myName", "");
        }

        return myName;
    }

    public Map<String, String> getOpponentInfo() {
        return opponentInfo;
    }

    public void saveData(boolean isInt, String key, String data,int dataInt){
        SharedPreferences.Editor myEditor = sharedPref.edit();
        if (isInt){
            myEditor.putInt(key,dataInt);
        }else{
            myEditor.putString(key,data);
        }
        // apply commits the change in memory at once and writes it to disk in the background.
        myEditor.apply();
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setMyId(int myId) {
        saveData(true,"myId","",myId);
        this.myId = myId;
    }

    public void setMyInfo(Map<String, String> myInfo) {
        saveData(false,"myInfo",new JSONObject(myInfo).toString(),0);


        this.myInfo = myInfo;
    }

    public void setMyLogin(String myLogin) {
        saveData(false,"myLogin",myLogin,0);
        this.myLogin = myLogin;
    }

    public void setMyName(String myName) {
        saveData(false,"myName",myName,0);
        this.myName = myName;
    }

    public void setOpponentInfo(Map<String, String> opponentInfo) {
        this.opponentInfo = opponentInfo;
    }
}
