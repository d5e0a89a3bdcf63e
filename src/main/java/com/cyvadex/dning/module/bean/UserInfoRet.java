/*
 * Wraps a user reply as a DataBean payload plus an ErrorMsg string.
 * UserInfoModel.setLoginUserBaseInfo copies id, realname, mobile, avatar and openid from the
 * payload into preferences. Every other field, including gender, is_guest, coin and amount, is
 * left to whichever caller reads this object directly.
 */
package com.cyvadex.dning.module.bean;

public class UserInfoRet {

    /**
     * Null until set; setLoginUserBaseInfo reads from it without a check, so a reply without data
     * must not reach that call.
     */
    private DataBean data;
    private String ErrorMsg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    /**
     * Flat holder of profile fields; apart from age and coin, all values are strings and no
     * conversion is done.
     */
    public static class DataBean {

        private String id;
        private String mobile;
        private String realname;
        private String avatar;
        /**
         * Timestamps stay as raw strings and are never parsed in this class.
         */
        private String created_at;
        private String updated_at;
        private String unionid;
        private String openid;
        private String platform;
        /**
         * Kept as a string; UserInfoModel decides guest status from the stored avatar instead of
         * this value.
         */
        private String is_guest;
        /**
         * Not copied by setLoginUserBaseInfo, and clearUserInfo blanks the stored gender, so the
         * stored gender stays empty after login unless setGender is called.
         */
        private String gender;
        private String city;
        /**
         * age and coin are primitives, so they read 0 when never set, and a real 0 cannot be told
         * apart from an absent value.
         */
        private int age;
        /**
         * amount is a string while coin is an int, so amounts need parsing by the caller before
         * any arithmetic.
         */
        private String amount;
        private int coin;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getIs_guest() {
            return is_guest;
        }

        public void setIs_guest(String is_guest) {
            this.is_guest = is_guest;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }
}
