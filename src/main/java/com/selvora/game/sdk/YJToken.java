/*
 * Carries the logged-in user's id, name, token and channel id, plus a success flag; only the flag
 * has a setter here.
 */
package com.selvora.game.sdk;

/**
 * The login token handed to the game.
 */
public class YJToken {
    private long userID;
    private String username;
    private String token;
    private String channelID;
    /**
     * Marked transient, so Java serialization leaves it out.
     */
    private transient boolean suc;

    public long getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getChannelID() {
        return channelID;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    /**
     * Puts every field back to its default, so afterwards getUserID() returns 0, the strings
     * return null and isSuc() is false.
     */
    public void clear() {
        userID = 0;
        username = null;
        token = null;
        channelID = null;
        suc = false;
    }

    @Override
    public String toString() {
        return "YJToken{userID=" + userID + ", username=" + username + ", token=" + token
                + ", channelID=" + channelID + ", suc=" + suc + "}";
    }
}
