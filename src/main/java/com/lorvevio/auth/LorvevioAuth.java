package com.lorvevio.auth;

import com.lorvevio.auth.model.LorvevioProvider;
import com.lorvevio.auth.query.QueryGetSession;
import com.lorvevio.auth.session.BaseService;
import com.lorvevio.auth.session.LorvevioSession;
import com.lorvevio.auth.session.LorvevioUserSessionDetails;
import com.lorvevio.auth.session.QueryCreateSession;
import com.lorvevio.auth.session.QueryDeleteSession;
import com.lorvevio.auth.session.QueryDeleteUserSessionById;
import com.lorvevio.auth.session.QueryDeleteUserSessionsExceptCurrent;
import com.lorvevio.auth.session.QueryGetUserSessionsList;
import com.lorvevio.auth.session.QueryUpgradeWebSessionToken;
import com.lorvevio.core.server.Performer;
import com.lorvevio.users.model.LorvevioUser;

import java.util.ArrayList;

/**
 * Static entry point: every method only builds and returns a Performer, and the private
 * constructor prevents instances.
 */
public class LorvevioAuth extends BaseService {

    private LorvevioAuth() {
    }

    /**
     * Create application session with authentication parameters
     *
     * @return {@link LorvevioSession} object
     */
    public static Performer<LorvevioSession> createSession() {
        // Only the session-creating methods call createBaseService first; the delete, get and
        // upgrade methods do not.
        createBaseService();
        return new QueryCreateSession();
    }

    /**
     * Create user session with user login details(login or email and password)
     *
     * @param user {@link LorvevioUser} object with user  login or email and password
     * @return {@link LorvevioSession}
     */
    public static Performer<LorvevioSession> createSession(LorvevioUser user) {
        createBaseService();
        return new QueryCreateSession(user);
    }

    /**
     * Create user session with user email and password
     *
     * @param user user object with email and password set
     * @return {@link LorvevioSession}
     */
    public static Performer<LorvevioSession> createSessionByEmail(LorvevioUser user) {
        createBaseService();
        // Builds the same query as createSession(user); whether login or email is used depends
        // only on which fields the user object has set.
        return new QueryCreateSession(user);
    }

    /**
     * Create user session with user email and password
     *
     * @param email    email
     * @param password password
     * @return {@link LorvevioSession}
     */
    public static Performer<LorvevioSession> createSessionByEmail(String email, String password) {
        // A fresh user holding only email and password; createBaseService runs through the
        // overload called below.
        LorvevioUser user = new LorvevioUser();
        user.setEmail(email);
        user.setPassword(password);

        return createSessionByEmail(user);
    }

    /**
     * Create user session using Firebase Phone auth
     *
     * @param accessToken access token
     * @param secret      secret
     * @return user session
     */
    public static Performer<LorvevioSession> createSessionUsingFirebase(String accessToken, String secret) {
        createBaseService();
        // The provider is fixed to FIREBASE_PHONE; accessToken and secret are passed as the token
        // pair.
        return new QueryCreateSession(LorvevioProvider.FIREBASE_PHONE, accessToken, secret);
    }

    /**
     * Create user session using social provider, access token and access token secret
     *
     * @param socialProviderName social provider
     * @param accessToken        social provider access token
     * @param accessTokenSecret  social provider access token secret
     * @return user session
     */
    public static Performer<LorvevioSession> createSessionUsingSocialProvider(String socialProviderName, String accessToken,
                                                                                  String accessTokenSecret) {
        createBaseService();
        // The provider name is passed as given, with no check against known providers.
        return new QueryCreateSession(socialProviderName, accessToken, accessTokenSecret);
    }

    /**
     * Delete session
     *
     * @return Void
     */
    public static Performer<Void> deleteSession() {
        // No createBaseService call here, unlike the create methods.
        return new QueryDeleteSession();
    }

    /**
     * Delete session by id
     *
     * @return Void
     */
    public static Performer<Void> deleteUserSessionById(int id) {
        return new QueryDeleteUserSessionById(id);
    }

    /**
     * Delete all user sessions except current
     *
     * @return Void
     */
    public static Performer<Void> deleteUserSessionsExceptCurrent() {
        return new QueryDeleteUserSessionsExceptCurrent();
    }

    /**
     * Get cached session object
     *
     * @return {@link LorvevioSession} object
     */
    public static Performer<LorvevioSession> getSession() {
        return new QueryGetSession();
    }

    /**
     * Get list of all user sessions except current
     *
     * @return List of User's Sessions
     */
    public static Performer<ArrayList<LorvevioUserSessionDetails>> getUserSessions() {
        return new QueryGetUserSessionsList();
    }

    /**
     * Upgrade web session token to current user
     *
     * @param webToken is a QR(web) code
     * @return Void
     */
    public static Performer<Void> upgradeWebSessionTokenToCurrentUser(String webToken) {
        // The web token is passed as given.
        return new QueryUpgradeWebSessionToken(webToken);
    }
}
