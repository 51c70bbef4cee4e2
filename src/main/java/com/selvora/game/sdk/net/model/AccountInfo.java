/*
 * Plain holder for an account's name and password, read and set through its getters and setters
 * with no checks.
 */
package com.selvora.game.sdk.net.model;

public class AccountInfo {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
