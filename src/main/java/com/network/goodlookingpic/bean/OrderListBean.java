/*
 * Holds a list response of past orders. Each order has a name, a state, a creation time, an order
 * id, a pack type, an amount, and the single and typeset photo references.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public String name;
        //订单状态
        public int order_state;
        public String create_time;

        public String order_id;
        public int pack_type;
        public int amt_;
        //高清照图片
        public String signle_photo;
        //排版照图片
        public String typesetting_photo;
    }
}
