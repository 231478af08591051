/*
 * Holds a list response of profession categories, wrapped in code, message and count. Each
 * category has an id, a name, a sort order and a show flag.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class HomeTitleBean implements Serializable{

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;


    public static class DataBean implements Serializable{

        public String id;
        public String professionName;
        public int sortNo;
        public int isShow;
        public String remark;
        public String createTime;
        public String updateTime;

    }
}
