/*
 * Analytics events for ads, each with a fixed event name. Constants built with three arguments
 * carry the parameter key "adId". putParam builds a new one-entry map under that key. For
 * two-argument constants param_key stays null, so the value goes in under a null key.
 */
package com.cyvadex.dning.wiget;

import java.util.HashMap;

/**
 * 广告事件枚举
 */
public enum AdEvent {
    apk_finishdownload("apk_finishdownload", "apk下载结束", "adId"), click_apk_startdownload("click_apk_startdownload",
            "点击开始下载apk", "adId"),
    show_start_ad("show_start_ad", "展示启动页广告"), click_start_ad("click_start_ad", "点击启动页广告"),
    click_start_skipad("click_start_skipad", "启动页点击跳过广告");

    private HashMap<String, String> params;
    private String eventName;
    private String param_key;

    private AdEvent(String eventName, String desc) {
        this.eventName = eventName;
    }

    private AdEvent(String eventName, String desc, String param_key) {
        this.eventName = eventName;
        this.param_key = param_key;
    }

    public String getEventName() {
        return eventName;
    }

    public HashMap<String, String> putParam(String param_value) {
        params = new HashMap<>();
        params.put(param_key, param_value);
        return params;
    }
}
