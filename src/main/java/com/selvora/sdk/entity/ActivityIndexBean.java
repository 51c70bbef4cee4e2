/*
 * Gson response model whose DataBean carries an allow flag, a message, an index and an activity
 * id; SerializedName maps is_allow and activity_id onto camelCase fields, and both classes are
 * Serializable.
 */
package com.selvora.sdk.entity;

import com.google.gson.annotations.SerializedName;
import com.selvora.game.sdk.net.model.BaseResultBean;

import java.io.Serializable;

public class ActivityIndexBean extends BaseResultBean<ActivityIndexBean.DataBean> implements Serializable {


    private static final long serialVersionUID = -4407936060839788184L;


    public static class DataBean implements Serializable {

        @SerializedName("is_allow")
        public int isAllow;
        public String msg;
        public String index;
        @SerializedName("activity_id")
        public int activityId;
    }
}
