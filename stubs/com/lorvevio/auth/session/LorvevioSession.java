// Stand-in for the com.lorvevio SDK (not served): a user session of the service.
package com.lorvevio.auth.session;

public class LorvevioSession {
    private int id;
    private Integer user_id;
    private String token;
}
