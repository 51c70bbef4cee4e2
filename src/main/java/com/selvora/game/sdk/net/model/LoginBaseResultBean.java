/*
 * Binds a server answer's data to a login result so the JSON parses into one.
 */
package com.selvora.game.sdk.net.model;

public class LoginBaseResultBean extends BaseResultBean<LoginResultBean> {
}
