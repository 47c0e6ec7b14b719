// Stand-in for the com.lorvevio SDK (not served): sign-in providers.
package com.lorvevio.auth.model;

public class LorvevioProvider {
    public static final String FIREBASE_PHONE = "firebase_phone";
}
