package com.cyvadex.dning.network.cache;

/**
 * One HttpCache entry: the time it was saved (13 digits, in milliseconds) and the body.
 * An empty entry has time 0 and a null body.
 */
public class CacheResponse {

    private long time;
    private String body;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
