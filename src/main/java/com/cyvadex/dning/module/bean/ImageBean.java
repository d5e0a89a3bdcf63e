/*
 * Gson fills these public fields by matching their names to the JSON keys.
 */
package com.cyvadex.dning.module.bean;

import com.cyvadex.dning.module.NoProguard;

/**
 * 上传图片的返回：data.imgurl 是图片地址
 */
public class ImageBean implements NoProguard {
    public Data data;

    public static class Data implements NoProguard {
        public String imgurl;
    }
}
