/*
 * Holds a list response of clothing entries, wrapped in a code, message and count envelope. Each
 * entry has a name, an image URL, a sex, a sort order and a show flag.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class ClothesBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public String id;
        public String clothesName;
        public String clothesUrl;
        public String sex;
        public int sortNo;
        public int isShow;
        public String remark;
        public String createTime;
        public String updateTime;
    }
}
