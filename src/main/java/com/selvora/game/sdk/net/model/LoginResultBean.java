/*
 * Holds the fields of a login answer. Gson-style parsing fills them by field name, so names such
 * as check_verified must match the answer's JSON keys. uid and uname only have getters. The
 * session id, phone binding, birth year and verification flag can also be set after parsing.
 */
package com.selvora.game.sdk.net.model;

/**
 * The logged-in user as the account requests answer it.
 */
public class LoginResultBean {
    private String uid;
    private String uname;
    private String sessionid;
    private int bindPhone;
    private String yearOfBirth;
    private int check_verified;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public int getCheck_verified() {
        return check_verified;
    }

    public void setCheck_verified(int check_verified) {
        this.check_verified = check_verified;
    }
}
