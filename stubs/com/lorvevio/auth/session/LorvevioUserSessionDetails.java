// Stand-in for the com.lorvevio SDK (not served): one listed session of the user.
package com.lorvevio.auth.session;

public class LorvevioUserSessionDetails {
    private int id;
    private String created_at;
}
