/*
 * Holds seven profile values (type, id, names, birth date, gender, email) that are set once by the
 * constructor and read only through getters; there are no setters.
 */
package my.altetia.altetia.model;

public class SocialData {
    private int type;
    private String fname;
    private String id;
    private String lname;
    private String bdate;
    private int gender;
    private String email;

    /**
     * The argument order is type, id, fname, lname, bdate, gender, email, which differs from the
     * field order, so callers must pass id before fname.
     */
    public SocialData(int type, String id, String fname, String lname, String bdate, int gender, String email) {
        this.type = type;
        this.id = id;
        this.fname = fname;
        this.lname = lname;
        this.bdate = bdate;
        this.gender = gender;
        this.email = email;
    }

    public String getBdate() {
        return bdate;
    }

    public String getEmail() {
        return email;
    }

    public String getFname() {
        return fname;
    }

    public int getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getLname() {
        return lname;
    }

    public int getType() {
        return type;
    }
}
