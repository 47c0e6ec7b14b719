package my.altetia.altetia.model;

/**
 * Reply of the OAuth password grant; DataHolder.getAccessToken() reads access_token.
 */
public class AccessTokenApiModel {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
