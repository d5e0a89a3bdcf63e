/*
 * Gson model for the startup and version-check replies. It holds a device string, a list of ads,
 * and a version with newest and force entries. Each entry carries a version number, notes and
 * download links. Strings and lists start out empty, so a key missing from the JSON leaves "" or
 * an empty list rather than null.
 */
package com.cyvadex.dning.module.bean;

import com.cyvadex.dning.module.NoProguard;

import java.util.ArrayList;

/**
 * 启动接口（common/init）和检查更新接口（check-version）的返回
 */
public class StartRet implements NoProguard {
    public String device = "";
    public ArrayList<Ads> ads = new ArrayList<>();
    /**
     * Left null when the reply has no version; UpdateChecker reads it with safe calls.
     */
    public Version version;

    public static class Ads implements NoProguard {
        public String id = "";
        public String img_url = "";
        public String jump_url = "";
    }

    public static class Version implements NoProguard {
        public VersionInfo newest;
        public VersionInfo force;
    }

    public static class VersionInfo implements NoProguard {
        public String version_no = "";
        public String content = "";
        public ArrayList<Down_content> down_content = new ArrayList<>();
    }

    public static class Down_content implements NoProguard {
        public String url = "";
    }
}
