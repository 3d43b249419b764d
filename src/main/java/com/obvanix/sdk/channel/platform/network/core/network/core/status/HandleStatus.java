/*
 * Plain holder handed to every callback method; its fields are public and mutable.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * 请求状态：请求类型、描述及后台返回码
 */
public class HandleStatus {
    public Object particular;
    public String description;
    /**
     * 200 on success, the HTTP status on error, or 0 if there is none.
     */
    public int responseCode;

    public HandleStatus(Object particular, String description, int responseCode) {
        this.particular = particular;
        this.description = description;
        this.responseCode = responseCode;
    }
}
