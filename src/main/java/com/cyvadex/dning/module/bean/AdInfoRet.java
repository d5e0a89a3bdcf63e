/*
 * Holds a list of banner ad entries, each a plain bean of string fields with getters and setters
 * and no logic of its own. Show times, types and platform ids stay raw strings here, so any
 * parsing or comparison happens in the code that reads them.
 */
package com.cyvadex.dning.module.bean;

import java.util.ArrayList;

public class AdInfoRet{

    /**
     * Stays null until setList is called; callers must handle a missing list themselves.
     */
    private ArrayList<BannerAdItem> list;


    public ArrayList<BannerAdItem> getList() {
        return list;
    }

    public void setList(ArrayList<BannerAdItem> list) {
        this.list = list;
    }

    /**
     * Every field starts null except LTime, so an item that never had LTime set still reads "0"
     * rather than null.
     */
    public static class BannerAdItem  {
        private String Id;
        private String ImgUrl;
        private String JumpUrl;
        private String AdvType;
        private String ShowType;
        /**
         * Kept as text; ShowStartTime and ShowEndTime are not parsed or checked against each other
         * here.
         */
        private String ShowStartTime;
        private String ShowEndTime;
        private String ApiPlatform;
        private String ApiPlatformId;
        /**
         * Starts at "0" so readers get a numeric-looking string even when no value was set.
         */
        private String LTime = "0";

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        public String getJumpUrl() {
            return JumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            JumpUrl = jumpUrl;
        }

        public String getAdvType() {
            return AdvType;
        }

        public void setAdvType(String advType) {
            AdvType = advType;
        }

        public String getShowType() {
            return ShowType;
        }

        public void setShowType(String showType) {
            ShowType = showType;
        }

        public String getShowStartTime() {
            return ShowStartTime;
        }

        public void setShowStartTime(String showStartTime) {
            ShowStartTime = showStartTime;
        }

        public String getShowEndTime() {
            return ShowEndTime;
        }

        public void setShowEndTime(String showEndTime) {
            ShowEndTime = showEndTime;
        }

        public String getApiPlatform() {
            return ApiPlatform;
        }

        public void setApiPlatform(String apiPlatform) {
            ApiPlatform = apiPlatform;
        }

        public String getApiPlatformId() {
            return ApiPlatformId;
        }

        public void setApiPlatformId(String apiPlatformId) {
            ApiPlatformId = apiPlatformId;
        }

        public String getLTime() {
            return LTime;
        }

        public void setLTime(String LTime) {
            this.LTime = LTime;
        }
    }

}
