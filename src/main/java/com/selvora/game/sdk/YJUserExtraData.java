/*
 * Collects the role details a game reports: server, role name, level and id, money, creation time,
 * guild, power, profession, gender, VIP and guild role. Most fields can only be written through
 * setters; server id, role name, level and id can also be read back. toString turns the whole
 * object into JSON through Utils.toJson.
 */
package com.selvora.game.sdk;

import com.selvora.mobile.utils.Utils;

/**
 * Role data the game reports.
 */
public class YJUserExtraData {
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleName;
    private int roleLevel;
    private String roleID;
    /**
     * Money is kept as text, not a number, so no sum or range check happens here.
     */
    private String moneyNum;
    /**
     * Creation time is a long, and its unit is whatever the game passes in, since this class does
     * not convert it.
     */
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    /**
     * Guild level is text while role level is an int, so callers set each in its own type.
     */
    private String guildLevel;
    private String guildLeader;
    /**
     * A long, so power values above the int range of about 2.1 billion still fit.
     */
    private long power;
    private int professionid;
    private String profession;
    private String gender;
    private int professionroleid;
    private String professionrolename;
    private int vip;
    private int guildroleid;
    private String guildrolename;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setGuildroleid(int guildroleid) {
        this.guildroleid = guildroleid;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }

    @Override
    public String toString() {
        // The class name is joined directly to whatever Utils.toJson returns for this object, with
        // no space or separator between them.
        return "YJUserExtraData" + Utils.toJson(this);
    }
}
