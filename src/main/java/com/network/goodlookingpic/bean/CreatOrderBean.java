/*
 * Holds the response to creating an order: a code, message and count around one data record. The
 * record mixes order fields (state, price, original price, goods and count) with payment fields
 * such as the prepay id, nonce string, signature string, merchant id and code URL.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class CreatOrderBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;

    /**
     * One order record; its identifier fields, such as id, orderId, mtPayId and mtGenerateId, are
     * all strings.
     */
    public static class DataBean implements Serializable {

        //背景颜色id
        public String bgColorId;
        //返回信息
        public String returnMsg;
        public String orderId;
        public int orderState;
        public String userId;
        public String usedScenes;
        public String id;
        public String source;
        public String signStr;
        public String mchId;
        public String remark;
        public String tradeType;
        public String exprireTime;
        //支付凭证
        public String prepayId;
        //业务类型
        public String bizType;
        //返回码
        public String returnCode;
        public String payChannel;
        public String deviceInfo;
        public String isDel;
        //订单价格
        public int amt;
        public String discountId;
        public String updateTime;
        public String createTime;
        public String codeUrl;
        public String mtPayId;
        public int isChangeClothes;
        //原价
        public int orignalAmt;
        //证件类型
        public String professionId;
        public String appId;
        public String mtGenerateId;
        public String orderType;
        public String nonceStr;
        public String qudaoCode;
        public String goodsDesc;
        public String goodsId;
        /**
         * This count belongs to the order record and is separate from the outer response count.
         */
        public int count;
        public int vasAllColor;
        public String attach;
    }
}
