/*
 * Gson response model whose Data maps the JSON keys has_receive and delay_time onto an int and a
 * long.
 */
package com.selvora.sdk.entity;

import com.google.gson.annotations.SerializedName;
import com.selvora.game.sdk.net.model.BaseResultBean;

public class HasReceiveBean extends BaseResultBean<HasReceiveBean.Data> {

    public static class Data {
        @SerializedName("has_receive")
        public int hasReceive;
        @SerializedName("delay_time")
        public long delayTime;
    }

}
