/*
 * Response model whose Data holds a balance kept as a string and a support flag.
 */
package com.selvora.sdk.entity;

import com.selvora.game.sdk.net.model.BaseResultBean;

public class SupportBalanceBean extends BaseResultBean<SupportBalanceBean.Data>{

    public class Data {
        public String balance;
        public boolean support;
    }
}
