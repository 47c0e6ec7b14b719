/*
 * Runs a Facebook login with no layout of its own, fetches the user's profile through a Graph "me"
 * request, saves it to the "altetia_fb" preferences and reports back to the caller. Results use
 * code 2005 for done and 2006 for cancelled or failed, each echoing the caller's "flag" extra.
 * With fromTour set, it waits for the profile, marks altetiaFbUpdateRequired and then returns
 * 2005. Otherwise it returns 2005 as soon as the request is sent and posts the profile with
 * PostSocialAsync when it arrives. onActivityResult either fetches the profile directly or
 * forwards the result to the callback manager.
 */
package my.altetia.altetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import my.altetia.altetia.core.PostSocialAsync;
import my.altetia.altetia.model.SocialData;

import org.json.JSONObject;

public class FbActivity extends AppCompatActivity {
    /**
     * Read inside the Graph callback, which can run after this activity has finished in non-tour
     * mode.
     */
    WeakReference<FbActivity> fbAct = new WeakReference<>(this);

    CallbackManager fbCallbackManager;
    /**
     * Caller-supplied value echoed back in every result; -1 when the extra is missing, 0 when
     * there are no extras at all.
     */
    int flag;
    boolean fromTour;


    /**
     * Builds SocialData from the profile saved in "altetia_fb". A 10-character birthday in
     * MM/DD/YYYY form becomes YYYY-MM-DD, so "07/24/1990" becomes "1990-07-24". Any other length
     * gives "0000-00-00". Gender maps female to 1, male to 0, and empty or other to 2.
     */
    static SocialData printAdvanced(Context context, boolean tt) {
        SharedPreferences prefs = context.getSharedPreferences("altetia_fb", Context.MODE_PRIVATE);

        String fb_birthday = prefs.getString("birthday", "");
        String birthday;
        if (fb_birthday.length() == 10) {
            String[] splss = fb_birthday.split("/");
            birthday = splss[2] + "-" + splss[0] + "-" + splss[1];
        } else
            birthday = "0000-00-00";


        int gender = 0;
        String gend = prefs.getString("gender", "");
        if (gend == null || gend.isEmpty())
            gender = 2;
        else {
            switch (gend) {
                case "female":
                    gender = 1;
                    break;
                case "male":
                    gender = 0;
                    break;
                default:
                    gender = 2;
                    break;
            }
        }
        return new SocialData(0, prefs.getString("id", ""), prefs.getString("first_name", ""),
                prefs.getString("last_name", ""), birthday, gender,
                prefs.getString("email", ""));
    }


    void callFbAPI() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // A null profile means the request failed: tour mode reports a cancel,
                        // while non-tour mode has already returned 2005 and posts nothing.
                        if (object == null) {
                            if (fromTour)
                                cancel(flag);
                            return;
                        }

                        // optString returns an empty string for a missing field, so a missing
                        // birthday later maps to "0000-00-00" and a missing gender to 2.
                        String id = object.optString("id");
                        String first_name = object.optString("first_name");
                        String last_name = object.optString("last_name");
                        String email = object.optString("email");
                        String gender = object.optString("gender");
                        String birthday = object.optString("birthday");

                        SharedPreferences prefs = getSharedPreferences("altetia_fb", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("id", id);
                        editor.putString("first_name", first_name);
                        editor.putString("last_name", last_name);
                        editor.putString("email", email);
                        editor.putString("gender", gender);
                        editor.putString("birthday", birthday);
                        // Set only in tour mode, where the profile is not posted here.
                        if(fromTour)
                        editor.putBoolean("altetiaFbUpdateRequired", true);

                        // commit writes synchronously, so the values are stored before
                        // printAdvanced reads them back on the next line.
                        editor.commit();

                        printAdvanced(fbAct.get(), true);




                        // Applies the same birthday and gender mapping as printAdvanced to the
                        // fresh values, for the post made below.
                        String bd_ad;

                        if (birthday.length() == 10) {
                            String[] splss = birthday.split("/");
                            bd_ad = splss[2] + "-" + splss[0] + "-" + splss[1];
                        } else
                            bd_ad = "0000-00-00";

                        int ad_gender = 0;
                        if (gender == null || gender.isEmpty()) {
                            ad_gender = 2;
                        } else {
                            switch (gender) {
                                case "female":
                                    ad_gender = 1;
                                    break;
                                case "male":
                                    ad_gender = 0;
                                    break;
                                default:
                                    ad_gender = 2;
                                    break;
                            }
                        }

                        // In tour mode the activity is still open, since only this callback
                        // finishes it, and success is reported only after the profile has been
                        // saved.
                        if(fromTour) {
                            FbActivity activity = fbAct.get();
                            Intent iii = new Intent();
                            iii.putExtra("flag", activity.flag);
                            activity.setResult(2005, iii);
                            activity.finish();
                        }
                        else
                        new PostSocialAsync(0, id, first_name, last_name, bd_ad, ad_gender, email).execute();
                    }
                });

        Bundle parameters = new Bundle();
        // Requested field names match the keys read with optString in the callback.
        parameters.putString("fields", "id, first_name, last_name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();

        // Non-tour mode returns right after sending the request; the callback still runs later and
        // posts the profile.
        if(!fromTour) {
            Intent ii = new Intent();
            ii.putExtra("flag", flag);
            setResult(2005, ii);
            finish();
        }
    }

    /**
     * Reports code 2006 with the given flag and closes the screen.
     */
    void cancel(int flag) {
        Intent ii = new Intent();
        ii.putExtra("flag", flag);
        setResult(2006, ii);
        finish();
    }

    /**
     * Creates a fresh callback manager, registers the login callbacks and then starts the login
     * with profile, birthday and email read permissions. A cancel while a current token is still
     * held still fetches the profile; an error or a cancel without a token reports a cancel.
     */
    protected void doFbLogin(final int fff) {
        flag = fff;
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        callFbAPI();
                    }

                    @Override
                    public void onCancel() {
                        if (AccessToken.getCurrentAccessToken() != null)
                            callFbAPI();
                        else
                            cancel(flag);

                    }

                    @Override
                    public void onError(FacebookException e) {
                        cancel(flag);
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("public_profile", "user_birthday", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whether or not a profile id is already saved, the result is handled the same way: a
        // non-OK result cancels, an OK result with a current token fetches the profile directly,
        // and an OK result without one goes to the callback manager, whose callback then fetches
        // or cancels.
        if (fbCallbackManager != null) {


            SharedPreferences prefs = getSharedPreferences("altetia_fb", Context.MODE_PRIVATE);
            // With a profile id already saved, the profile is fetched again after a successful
            // login without passing the result to the callback manager, unless no token is held yet.
            if (!prefs.contains("id")) {
                if (resultCode == RESULT_OK) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        callFbAPI();
                    } else
                        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
                } else
                    cancel(flag);
            } else if (resultCode == RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
                callFbAPI();
            } else if (resultCode == RESULT_OK) {
                fbCallbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                cancel(flag);
            }
        } else {
            // No callback manager means no login was started, so the caller gets a cancel.
            cancel(flag);
        }
    }

    /**
     * No layout is set; the login starts straight away with the flag read from the extras.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("flag", -1);
            fromTour = bundle.getBoolean("fromTour", false);
        }
        doFbLogin(flag);
    }
}
