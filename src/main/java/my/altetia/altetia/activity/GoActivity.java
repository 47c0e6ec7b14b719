/*
 * Obtains a signed-in Google account, reads the person's names, genders and birthdays through the
 * People service, caches them in private shared preferences and finishes with a result. onCreate
 * builds the sign-in client and calls doGoogleAuth. With no account, reqPerm launches the sign-in
 * flow and onActivityResult hands the new account to GetProfileDetails, which runs the request off
 * the main thread. After a successful request, saveAdvanced writes the preferences and
 * printAdvanced reads them back, formats the date and gender code and posts them. The static
 * account field is refreshed from the last signed-in account by doGoogleAuth, saveAdvanced and
 * printAdvanced before each use.
 */
package my.altetia.altetia.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Name;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import my.altetia.altetia.core.PostSocialAsync;
import my.altetia.altetia.model.SocialData;

/**
 * Signs in with Google, reads name, gender and birthday through the People API, caches them in the
 * "altetia_go" preferences and returns to the caller. The result code is 2005 after the data is
 * posted and 2006 on cancel or failure. Both results carry back the "flag" extra the activity was
 * started with.
 */
public class GoActivity extends AppCompatActivity {

    private static final String TAG = "hole";
    /**
     * Static so that the static printAdvanced can use it; every method that reads it first
     * reassigns it, so a value left by an earlier instance is not relied on.
     */
    private static GoogleSignInAccount account;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Read from the extras; when true, saveAdvanced also stores altetiaGoUpdateRequired in the
     * preferences.
     */
    boolean fromTour;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Echoed back in every result; stays 0 when the intent has no extras, and is -1 when extras
     * exist without "flag".
     */
    private int flag;
    // Reference to the un-static version of this class.
    private WeakReference<GoActivity> weakAct = new WeakReference<>(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras may be null, in which case flag and fromTour keep their field defaults.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("flag", -1);
            fromTour = bundle.getBoolean("fromTour", false);
        }

        // The birthday and profile scopes requested here are the same two the GetProfileDetails
        // credential asks for, so a granted sign-in covers the People request.
        Scope scope1 = new Scope("https://www.googleapis.com/auth/user.birthday.read");
        Scope scope2 = new Scope(Scopes.PLUS_ME);
        Scope scope3 = new Scope(Scopes.PROFILE);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(scope1, scope2, scope3).requestEmail().requestProfile().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // onCreate sets no content view; the activity only drives sign-in and then finishes.
        doGoogleAuth();

    }

    /**
     * Three paths: no account opens the sign-in UI; an account with a stored "gender" key reuses
     * the cache without network access; an account without it fetches the profile. The key works
     * as a marker because saveAdvanced always writes it, even as an empty string.
     */
    void doGoogleAuth() {
        account = GoogleSignIn.getLastSignedInAccount(this);

        if (account == null) {

            reqPerm();
        } else {
            SharedPreferences sp = getSharedPreferences("altetia_go", MODE_PRIVATE);
            if (sp.contains("gender")) {
                printAdvanced(this, false);
            } else {
                new GetProfileDetails(account, weakAct, "hole").execute();
            }
        }
    }

    private void reqPerm() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        signInIntent.putExtra("TRACE_REQ_CODE", 1);

        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request is handled; any result other than RESULT_OK, such as backing
        // out of the chooser, cancels.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                cancel();
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. This local shadows the static
            // field, which is not set here; saveAdvanced re-reads it.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            new GetProfileDetails(account, weakAct, "hole").execute();
        } catch (ApiException e) {

            cancel();
        }
    }

    /**
     * Reached from a failed sign-in, from the background task's error branches and from
     * printAdvanced when no account or cached data exists.
     */
    void cancel() {

        Intent intent = new Intent();
        intent.putExtra("flag", flag);
        setResult(2006, intent);
        finish();
    }

    /**
     * Performs one read of "people/me" on a background thread and reports to the activity on the
     * main thread in onPostExecute.
     */
    static class GetProfileDetails extends AsyncTask<Void, Void, Person> {

        // Weak references will still allow the Activity to be garbage-collected
        private WeakReference<GoActivity> weakAct;
        private String TAG;
        /**
         * -1 means no exception; 0 a recoverable auth failure, 1 an error response from the
         * service, 2 any other I/O failure.
         */
        private int authError = -1;

        private PeopleService peopleService;

        GetProfileDetails(GoogleSignInAccount account, WeakReference<GoActivity> weakAct, String TAG) {
            this.TAG = TAG;
            this.weakAct = weakAct;

            // Built in the constructor, on the caller's thread, while weakAct still refers to the
            // activity that created the task.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(weakAct.get(), Arrays.asList(Scopes.PROFILE, "https://www.googleapis.com/auth/user.birthday.read"));

            // The email is available because sign-in requested it; it selects the device account
            // the token is fetched for.
            credential.setSelectedAccount(new Account(account.getEmail(), "com.google"));

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            peopleService = new PeopleService.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Altetia Google Sign In").build();
        }

        @Override
        protected Person doInBackground(Void... params) {
            // Both specific exceptions are IOException subclasses, so they must be caught first;
            // the final clause only gets the remaining I/O failures.
            try {

                // Limiting the fields to names, genders and birthdays matches exactly what
                // saveAdvanced reads.
                return peopleService.people().get("people/me").setPersonFields("names,genders,birthdays")
                        .execute();
            } catch (UserRecoverableAuthIOException e) {

                e.printStackTrace();
                authError = 0;

            } catch (GoogleJsonResponseException e) {

                e.printStackTrace();
                authError = 1;

            } catch (IOException e) {

                e.printStackTrace();
                authError = 2;
            }
            // Null is reached only after one of the catches has set authError.
            return null;
        }


        @Override
        protected void onPostExecute(Person s) {
            // If the activity has already been collected, the result is dropped.
            GoActivity act = weakAct.get();
            if (act == null)
                return;
            if (authError == 0) {
                // A recoverable auth failure relaunches the sign-in flow; its result returns
                // through onActivityResult, which starts a new task.
                act.reqPerm();

            } else if (authError == 1) {

                act.cancel();

            } else if (authError == 2) {

                act.cancel();

            } else {
                // With no recorded error and no person, the activity stays open without setting a
                // result.
                if (s == null)
                    return;

                act.saveAdvanced(s);
                printAdvanced(act, false);
            }
        }
    }


    private void saveAdvanced(Person s) {
        // Without a signed-in account nothing is written; printAdvanced, called next, then also
        // finds no account and cancels.
        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {

            return;
        }

        SharedPreferences sp = getSharedPreferences("altetia_go", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        List<Name> names = s.getNames();

        // The account's own id and names are used when the response has no names, and also when
        // any getter in the chain below throws, for example a missing metadata source.
        if (names == null || names.isEmpty()) {
            ed.putString("id", account.getId());
            ed.putString("givenName", account.getGivenName());
            ed.putString("familyName", account.getFamilyName());
        } else {
            try {
                // If the id lookup throws after these two puts, the catch overwrites all three
                // values, so the stored names and id always come from the same source.
                ed.putString("givenName", names.get(0).getGivenName());
                ed.putString("familyName", names.get(0).getFamilyName());
                ed.putString("id", names.get(0).getMetadata().getSource().getId());
            } catch (Exception e) {
                e.printStackTrace();
                ed.putString("id", account.getId());
                ed.putString("givenName", account.getGivenName());
                ed.putString("familyName", account.getFamilyName());
            }
        }

        List<Gender> genders = s.getGenders();
        if (genders != null && genders.size() > 0) {
            ed.putString("gender", genders.get(0).getValue());
        } else {
            // An empty gender is still written so the "gender" key exists and later calls treat
            // the cache as filled.
            ed.putString("gender", "");
        }

        List<Birthday> birthdays = s.getBirthdays();
        if (birthdays != null && (birthdays.size() > 0)) {

            // Each dated birthday overwrites the previous keys, so the last one wins; missing
            // parts are stored as "", e.g. a date without a year gives byear "".
            for (Birthday birthday : birthdays) {
                Date date = birthday.getDate();

                if (date != null) {

                    String d, m, y;
                    d = date.getDay() != null ? date.getDay().toString() : "";
                    m = date.getMonth() != null ? date.getMonth().toString() : "";
                    y = date.getYear() != null ? date.getYear().toString() : "";

                    ed.putString("bday", d);
                    ed.putString("bmonth", m);
                    ed.putString("byear", y);
                }
            }
        }

        // Only set, never cleared, here.
        if (fromTour)
            ed.putBoolean("altetiaGoUpdateRequired", true);
        // commit writes synchronously, so printAdvanced, which reads the same file right after,
        // sees the new values.
        ed.commit();
    }

    /**
     * With needReturn true it only builds a SocialData and works with any Context; with false, con
     * must be a GoActivity because it is cast, the data is posted, and null is returned.
     */
    public static SocialData printAdvanced(Context con, boolean needReturn) {
        account = GoogleSignIn.getLastSignedInAccount(con);

        if (account != null) {
            SharedPreferences sp = con.getSharedPreferences("altetia_go", MODE_PRIVATE);
            if (sp.contains("gender")) {

                String gen = sp.getString("gender", "");
                String date = "";

                if (sp.contains("bday")) {

                    String d, m, y;
                    d = sp.getString("bday", "");
                    m = sp.getString("bmonth", "");
                    y = sp.getString("byear", "");

                    // Missing year becomes "0000", missing month or day "00", and single digits
                    // get a leading zero: y "1990", m "7", d "" gives "1990-07-00".
                    date = (!y.isEmpty()? y: "0000") + "-" + (!m.isEmpty()? (m.length() == 1) ? "0" + m : m : "00") + "-" + (!d.isEmpty()? (d.length() == 1) ? "0" + d : d : "00");

                } else {

                    // No stored birthday gives "0000-00-00".
                    date = "0000-00-00";
                }

                int gender;

                // Gender codes: "female" is 1, "male" is 0, any other value or an empty string is
                // 2.
                if (!gen.isEmpty()) {
                    switch (gen) {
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
                } else {
                    gender = 2;
                }

                String givenName = sp.getString("givenName", "");
                String familyName = sp.getString("familyName", "");
                String id = sp.getString("id", "");

                if (needReturn) {
                    return new SocialData(1, id, givenName, familyName, date, gender, account.getEmail());
                } else {
                    // The post runs in the background and the activity finishes at once, without
                    // waiting for it to complete.
                    new PostSocialAsync(1, id, givenName, familyName, date, gender, account.getEmail()).execute();

                    GoActivity act = (GoActivity) con;
                    Intent intent = new Intent();
                    intent.putExtra("flag", act.flag);
                    act.setResult(2005, intent);
                    act.finish();
                }


            } else {

                // No cached gender counts as no data: the activity cancels, or with needReturn the
                // method just returns null.
                if (!needReturn)
                    ((GoActivity) con).cancel();
            }
        } else {

            if (!needReturn)
                ((GoActivity) con).cancel();
        }

        return null;
    }
}
