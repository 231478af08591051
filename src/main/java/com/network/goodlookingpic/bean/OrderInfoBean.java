package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one order's details: its identifiers, state and creation time, the standard photo type,
 * and the package with its price. It also holds a list of value-added items, the total price, and
 * the HD and typeset photo references.
 */
public class OrderInfoBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;


    public static class DataBean implements Serializable{

        public String id;
        //订单号
        public String orderId;
        //订单状态：0-未支付,1-支付状态，2-支付异常
        public int orderState;
        //创建时间
        public String createTime;
        //标准证件照类型
        public String professionSd;
        //订单套餐类型
        public String packageName;
        public List<ValueAddedBean> valueAdded;
        //套餐价格
        public int packageAmt;
        //总价格
        public int totalAmt;
        //高清照
        public String idphotoHd;
        public int packType; //0-非打印，1-非邮寄，2-邮寄
        //排版照
        public String idphotoTypesetting;
    }

    /**
     * This is an inner class that is not static, so each instance needs an enclosing OrderInfoBean
     * instance to be created.
     */
    public class ValueAddedBean implements Serializable{

        //增值服务名称
        public String name;
        //增值服务单价
        public int amt;
    }
}
