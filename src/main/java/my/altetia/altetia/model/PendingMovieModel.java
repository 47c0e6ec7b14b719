/*
 * Mutable holder for a pending playback: a jwt_Token string, a parsed URL, a license URL and a
 * seek position. It has plain getter and setter pairs; seekTo starts at 0.0 and the strings start
 * as null.
 */
package my.altetia.altetia.model;

public class PendingMovieModel {
    private String jwt_Token, parsedURL, licenseURL;
    private double seekTo;

    public String getJwt_Token() {
        return jwt_Token;
    }

    public String getLicenseURL() {
        return licenseURL;
    }

    public String getParsedURL() {
        return parsedURL;
    }

    public double getSeekTo() {
        return seekTo;
    }

    public void setJwt_Token(String jwt_Token) {
        this.jwt_Token = jwt_Token;
    }

    public void setLicenseURL(String licenseURL) {
        this.licenseURL = licenseURL;
    }

    public void setParsedURL(String parsedURL) {
        this.parsedURL = parsedURL;
    }

    public void setSeekTo(double seekTo) {
        this.seekTo = seekTo;
    }
}
