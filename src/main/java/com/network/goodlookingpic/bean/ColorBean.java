/*
 * Holds a list response of colour entries, inside a code, message and count envelope. Each entry
 * gives an RGB code, a gradient type, a description, a sort order and a show flag.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class ColorBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String id;
        //rgb色号
        public String rgb;
        //渐变色类型：0-不是，1-垂直渐变，2-水平渐变
        public int gradientType;
        //颜色描述
        public String colorDesc;
        //颜色排序
        public int sortNo;
        //是否显示
        public int isShow;
        public String remark;
        public String createTime;
        public String updateTime;

    }
}
