/*
 * Generic envelope for a server reply: status code, typed payload, server time, success flag and
 * message. isCache starts false, and toString prints code as Status and data as Result.
 */
package com.cyvadex.dning.network;

import com.cyvadex.dning.module.NoProguard;

public class Response<T> implements NoProguard {
    public int code;
    public T data;

    public long ServerTime;//服务器时间
    public Boolean success;
    public String message;
    public Boolean isCache = false;//是否缓存

    @Override
    public String toString() {
        return "Response{" +
                "Status=" + code +
                ", ServerTime=" + ServerTime +
                ", Result=" + data +
                ", errmsg='" + message + '\'' +
                ", success=" + success +
                ", isCache=" + isCache +
                '}';
    }
}
