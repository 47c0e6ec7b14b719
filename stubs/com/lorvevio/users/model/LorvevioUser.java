// Stand-in for the com.lorvevio SDK (not served): a user's sign-in fields.
package com.lorvevio.users.model;

public class LorvevioUser {
    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
