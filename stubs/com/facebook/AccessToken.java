// Stand-in for the Facebook SDK's com.facebook.AccessToken: the test account's token once signed in.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    /**
     * Kept in memory only; the Facebook SDK also caches the current token across app launches.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }
}
