/*
 * Lists accounts with public fields; each entry pairs a cloud string with an android.util.Pair of
 * two strings.
 */
package my.altetia.altetia.model.cloud;

import android.util.Pair;

import java.util.List;

public class AccountsModel {
    public List<AccountDetails> item;

    public static class AccountDetails {
        public String cloud;
        public Pair<String,String> account;
    }
}
