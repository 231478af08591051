/*
 * Holds the login response for a user signed in through WeChat. The user record carries ids,
 * tokens, profile details, identity card fields, phone and device details, and channel codes.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class WxLoginBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;

    public static class DataBean implements Serializable {
        //用户id
        public String id;
        //用户token
        public String token;
        //用户微信昵称
        public String nickName;
        //用户名字
        public String name;
        //用户身份证验证
        public String isAuth;
        public String lastLoginTime;
        public String loginToken;
        public String createTime;
        public String updateTime;
        public String password;
        public String unionId;
        public String uuid;
        /**
         * accessToken, openId and unionId are kept beside the app's own token and loginToken, each
         * as a separate string.
         */
        public String accessToken;
        /**
         * The device details (imei, imsi, phoneShop, phoneType, phoneKernel and networkType) are
         * all stored as strings.
         */
        public String imei;
        public String phoneShop;
        public String qudaoCode;
        public String qudaoName;
        public String phoneKernel;
        public String phoneType;
        public String openId;
        public String remark;
        public String productCode;
        public String idCardFace;
        public String idCard;
        public String smsCode;
        //微信头像
        public String headImgUrl;
        public String networkType;
        //用户手机号
        public String phone;
        public String idCardReverse;
        public String imsi;
    }
}
