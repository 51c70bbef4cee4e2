/*
 * Holds the manifest metadata key for the reward version, the wallet menu item id, and the
 * update-type values compared with update_type.
 */
package com.selvora.sdk;

public interface PromotionConstants {
    String METADATA_NAME_REWARD_VERSION = "DFSDK_EXTENSION_REWARD_VERSION";
    // 悬浮球菜单Id
    int MENU_ITEM_WALLET = 1001;


    /**
     * 更新用户信息
     */
    int TYPE_BOTH = 0;// 绑定手机和实名
    int TYPE_BIND_PHONE = 1;//只绑定手机
    int TYPE_REALNAME_VERIFY = 2;//只实名

}
