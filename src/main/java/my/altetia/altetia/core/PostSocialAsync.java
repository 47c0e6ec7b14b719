/*
 * Carries one social-login profile in final fields. On the AsyncTask worker thread, it hands every
 * field unchanged to AppService.postSocial and returns nothing.
 */
package my.altetia.altetia.core;

import android.os.AsyncTask;

/**
 * Posts a Facebook (type 0) or Google (type 1) profile to the hotel server (fbGoogleLog).
 */
public class PostSocialAsync extends AsyncTask<Void, Void, Void> {
    private final int type, gender;
    private final String id, firstName, lastName, birthday, email;

    public PostSocialAsync(int type, String id, String firstName, String lastName, String birthday, int gender, String email) {
        this.type = type;
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthday = birthday;
        this.gender = gender;
        this.email = email;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Always goes through the hotel Core, whichever side started the task.
        Core.getInstance().getAppService().postSocial(type, id, firstName, lastName, birthday, gender, email);
        return null;
    }
}
