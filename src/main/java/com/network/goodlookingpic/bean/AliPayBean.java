/*
 * Holds an Alipay order response: a status code and message, plus a DataBean with the order
 * result, the order string and an order id.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class AliPayBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        //下单结果，SUCCESS为成功
        private String code;
        //支付宝订单串
        private String orderInfo;
        private String orderId;

        public String getCode() {
            return code;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
