/*
 * Persists the signed-in user's profile and several app-state flags through the PreferenceStore
 * singleton, with one static getter and setter pair per key. On login, setLoginUserBaseInfo first
 * wipes the profile with clearUserInfo(false) and then writes fields from the server reply. On
 * logout, clearUserInfo(true) also blanks the token, so isLogin turns false. Numbers are stored as
 * decimal strings and the ad list as Gson JSON, so the readers parse them back on every call.
 */
package com.cyvadex.dning.module;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvadex.dning.App;
import com.cyvadex.dning.util.ChannelUtil;
import com.cyvadex.dning.util.Logger;
import com.cyvadex.dning.util.PreferenceStore;
import com.cyvadex.dning.util.StringUtil;
import com.cyvadex.dning.module.bean.StartRet;
import com.cyvadex.dning.module.bean.UserInfoRet;

import java.util.ArrayList;

public class UserInfoModel {

    // 以下是用户信息,登录后马上保存下来,方便使用
    private static final String TOKEN = "access_token";                   //访问服务id
    private static final String USERAGENT = "UserAgent";                //移动设备型号
    private static final String AVATAR_URL = "avatar";              //头像URL
    private static final String USER_ID = "id";                     //用户id
    private static final String USER_NICK = "realname";                //用户昵称
    private static final String LOGIN_PHONE = "mobile";                //登录手机号
    private static final String WX_OPEN_ID = "wxOpenId";                //微信openId
    private static final String NEW_VERSION = "newVersion";                //版本号
    private static final String DEVICE_ID = "deviceId";
    private static final String IS_NEW = "isNew";                //新老用户
    private static final String FIRST_OPEN = "firstOpen";               //首次启动app
    private static final String NEW_GUIDE = "newGuide";                //新手导航
    private static final String GENDER = "sex";                     //性别
    private static final String JPUSH_TOKEN = "jpushToken";         //极光id
    private static final String SCREEN_AD_INFO = "screenAdInfo";    //开屏图信息
    private static final String LAST_START_TIME = "LastStartTime";        //上次开屏图请求时间
    private static final String SERVICETIME_DIFF = "servicetimeDiff"; //服务器时间差
    private static final String NEWCOMER_RED_ENVELOPE = "NewcomerRedEnvelope"; //新人红包
    private static final String UserTotalCoin = "totalCoin"; //用户总金币


    /**
     * True only while the stored token is non-empty; clearUserInfo(true) writes "" to it, so this
     * returns false after logout.
     */
    public static boolean isLogin() {
        return !getToken().isEmpty();
    }

    /**
     * Needs userInfoRet.getData() to be non-null, because the first log line already reads from
     * it; only id, realname, mobile, avatar and openid are copied into storage.
     */
    public static void setLoginUserBaseInfo(UserInfoRet userInfoRet, boolean isGuest) {
        // Clearing first stops the previous user's gender from surviving, since the reply's gender
        // is not written back below; passing false leaves the stored token as it is.
        clearUserInfo(false);
        Logger.debug("hhh---,setLoginUserBaseInfo id:"+ userInfoRet.getData().getId());
        Logger.debug("hhh---,setLoginUserBaseInfo realname:"+ userInfoRet.getData().getRealname());
        Logger.debug("hhh---,setLoginUserBaseInfo avatar:"+ userInfoRet.getData().getAvatar());
        setUserId(userInfoRet.getData().getId());
        setUserNick(userInfoRet.getData().getRealname());
        setLoginPhone(userInfoRet.getData().getMobile());
        setAvatarurl(userInfoRet.getData().getAvatar());
        setWxOpenId(userInfoRet.getData().getOpenid());
    }

    /**
     * With fromExit true the token is blanked as well, which ends the session; with false only the
     * profile fields are reset, as login does before writing new ones.
     */
    public static void clearUserInfo(boolean fromExit) {
        if (fromExit) {
            setToken("");
        }
        setUserId("");
        setUserNick("");
        setLoginPhone("");
        setGender("");
        setAvatarurl("");
        setWxOpenId("");
        // "0" is also getIsNew's default, so a reset user reads as new.
        setIsNew("0");
    }

    public static String getWxOpenId() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(WX_OPEN_ID));
    }

    public static void setWxOpenId(String wxOpenId) {
        PreferenceStore.getInstance().putString(WX_OPEN_ID, wxOpenId);
    }

    public static String getToken() {
        return PreferenceStore.getInstance().getString(TOKEN);
    }

    public static String getUserId() {
        return PreferenceStore.getInstance().getString(USER_ID);
    }

    public static String getUserNick() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(USER_NICK));
    }

    public static String getAvatarurl() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(AVATAR_URL));
    }

    /**
     * Guest status comes from the avatar, not from a flag: an empty or absent avatar means guest,
     * so right after clearUserInfo every user counts as a guest until a non-empty avatar is saved.
     */
    public static boolean getIsGuest() {
        String url = PreferenceStore.getInstance().getString(AVATAR_URL);
        return TextUtils.isEmpty(url);
    }

    public static void setToken(String token) {
        PreferenceStore.getInstance().putString(TOKEN, token);
    }

    public static void setUserId(String userid) {
        PreferenceStore.getInstance().putString(USER_ID, userid);
    }

    public static void setUserNick(String nick) {
        PreferenceStore.getInstance().putString(USER_NICK, nick);
    }

    public static void setAvatarurl(String avatarurl) {
        PreferenceStore.getInstance().putString(AVATAR_URL, avatarurl);
    }

    public static String getDeviceId() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(DEVICE_ID));
    }

    public static void setDeviceId(String deviceId) {
        PreferenceStore.getInstance().putString(DEVICE_ID, deviceId);
    }

    /**
     * Returns true when the stored value is "0" or the key was never written; any other string,
     * such as "1", gives false.
     */
    public static boolean getIsNew() {
        String isNew = PreferenceStore.getInstance().getString(IS_NEW, "0");
        return TextUtils.equals(isNew, "0");
    }

    public static void setIsNew(String isnew) {
        PreferenceStore.getInstance().putString(IS_NEW, isnew);
    }

    /**
     * Defaults to true until setFirstOpen(false) has been stored.
     */
    public static boolean isFirstOpen() {
        return PreferenceStore.getInstance().getBoolean(FIRST_OPEN, true);
    }

    public static void setFirstOpen(boolean firstOpen) {
        PreferenceStore.getInstance().putBoolean(FIRST_OPEN, firstOpen);
    }

    /**
     * Same pattern: true until setNewGuide(false) has been stored.
     */
    public static boolean isNewGuide() {
        return PreferenceStore.getInstance().getBoolean(NEW_GUIDE, true);
    }

    public static void setNewGuide(boolean newGuide) {
        PreferenceStore.getInstance().putBoolean(NEW_GUIDE, newGuide);
    }

    public static String getGender() {
        String gender = PreferenceStore.getInstance().getString(GENDER);
        return StringUtil.nullToEmpty(gender);
    }

    public static void setGender(String gender) {
        PreferenceStore.getInstance().putString(GENDER, gender);
    }

    public static String getLoginPhone() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(LOGIN_PHONE));
    }

    public static void setLoginPhone(String phone) {
        PreferenceStore.getInstance().putString(LOGIN_PHONE, phone);
    }

    public static String getNewVersion() {
        return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(NEW_VERSION));
    }

    public static void setNewVersion(String version) {
        PreferenceStore.getInstance().putString(NEW_VERSION, version);
    }

    /**
     * Builds "product,model,brand,Android release,channel", for example "x,y,z,Android 10,c"; the
     * channel is read through App.instance, which must already be set when this runs.
     */
    public static void setUserAgent() {
        StringBuffer userAgent = new StringBuffer()
                .append(Build.PRODUCT).append(",")
                .append(Build.MODEL).append(",")
                .append(Build.BRAND).append(",")
                .append("Android " + Build.VERSION.RELEASE).append(",")
                .append(ChannelUtil.getChannel(App.instance));
        PreferenceStore.getInstance().putString(USERAGENT, userAgent.toString());
    }

    /**
     * Builds and stores the agent lazily on first use when the stored value is empty; once stored,
     * it is returned as is and never rebuilt.
     */
    public static String getUserAgent() {
        if (StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(USERAGENT)).length() == 0) {
            UserInfoModel.setUserAgent();
            return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(USERAGENT));
        } else {
            return StringUtil.nullToEmpty(PreferenceStore.getInstance().getString(USERAGENT));
        }
    }

    /**
     * A null list is written as the JSON text "null", which getAdInfo turns back into an empty
     * list.
     */
    public static void setAdInfo(ArrayList<StartRet.Ads> s) {
        PreferenceStore.getInstance().putString(SCREEN_AD_INFO, new Gson().toJson(s));
    }

    /**
     * Never returns null: a stored "null", an empty string or a null read all make Gson return
     * null, which is replaced below by an empty list; malformed JSON makes Gson throw instead.
     */
    public static ArrayList<StartRet.Ads> getAdInfo() {
        String json = PreferenceStore.getInstance().getString(SCREEN_AD_INFO);
        ArrayList<StartRet.Ads> lists = new Gson().fromJson(json, new TypeToken<ArrayList<StartRet.Ads>>() {
        }.getType());

        if (lists == null) {
            lists = new ArrayList<>();
        }

        return lists;
    }

    /**
     * Defaults to "0", so this returns 0 before any write; a stored value that is not a decimal
     * long throws NumberFormatException.
     */
    public static long getLastStartTime() {
        String time = PreferenceStore.getInstance().getString(LAST_START_TIME, "0");
        return Long.parseLong(time);
    }

    public static void setLastStartTime(long time) {
        // "" + time stores the decimal text, so 1500 becomes "1500", which Long.parseLong reads
        // back.
        PreferenceStore.getInstance().putString(LAST_START_TIME, "" + time);
    }

    /**
     * Uses the same string round trip, and negative differences survive it: -250 is stored as
     * "-250" and parsed back to -250.
     */
    public static long getServiceTimeDiff() {
        String time = PreferenceStore.getInstance().getString(SERVICETIME_DIFF, "0");
        return Long.parseLong(time);
    }

    public static void setServiceTimeDiff(long time) {
        PreferenceStore.getInstance().putString(SERVICETIME_DIFF, "" + time);
    }

    /**
     * Defaults to true until setNewcomerRedEnvelopeDialog(false) has been stored.
     */
    public static Boolean getNewcomerRedEnvelopeDialog() {
        return PreferenceStore.getInstance().getBoolean(NEWCOMER_RED_ENVELOPE, true);
    }

    public static void setNewcomerRedEnvelopeDialog(Boolean isDialog) {
        PreferenceStore.getInstance().putBoolean(NEWCOMER_RED_ENVELOPE, isDialog);
    }
}
