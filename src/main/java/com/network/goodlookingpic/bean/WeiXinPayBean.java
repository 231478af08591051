/*
 * Holds a WeChat Pay order response: a status code and message, and a DataBean. The DataBean
 * carries the order result code and the fields needed to start payment (app id, partner id, prepay
 * id, package, nonce string, timestamp and signature), plus an order id.
 */
package com.network.goodlookingpic.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeiXinPayBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        //下单结果，SUCCESS为成功
        private String code;
        private String appid;
        private String partnerid;
        private String prepayid;
        //package是关键字
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;
        private String orderId;

        public String getCode() {
            return code;
        }

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        /**
         * Returns the value read from the JSON key "package", which Gson maps to this field
         * through the SerializedName annotation.
         */
        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
