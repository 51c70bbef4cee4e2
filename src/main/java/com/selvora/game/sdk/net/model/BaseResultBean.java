package com.selvora.game.sdk.net.model;

/**
 * A server answer: ret 1 is success, msg tells why not.
 */
public class BaseResultBean<T> {
    public int ret;
    public String msg;
    /**
     * Its type comes from the subclass or TypeToken used to read the answer.
     */
    public T data;
}
