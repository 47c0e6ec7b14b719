// Stand-in data: the one local test account that the sign-in stand-ins (Facebook, Google sign-in,
// Dropbox OAuth) sign in.
package standin.account;

public final class TestAccount {
    public static final String ID = "100000000000001";
    public static final String FIRST_NAME = "Alex";
    public static final String LAST_NAME = "Tester";
    public static final String EMAIL = "alex.tester@example.com";
    public static final String GENDER = "female";
    public static final int BIRTH_YEAR = 1990, BIRTH_MONTH = 7, BIRTH_DAY = 24;

    private TestAccount() {}

    /** The local access token a sign-in stand-in hands out for this account. */
    public static String token(String service) { return "standin-" + service + "-" + ID; }
}
