/*
 * Holds a list response of ID photo types that match a search. Each has the same size, file-size,
 * dpi and background fields as ProfessionBean but no hot flag.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class SearchBean implements Serializable{

    /**
     * Unlike the other responses here, this one has no message field.
     */
    public int code;
    public int count;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        //证件照id
        public String id;
        public String name;
        public int sizeWidth;
        public int sizeHigh;
        public int sdWidth;
        public int sdHigh;
        public int sdFileMin;
        public int sdFileMax;
        public int hdWidth;
        public int hdHigh;
        public int sdResolution;
        public int hdResolution;
        public String remark;
        public int isShow;
        public String createTime;
        public String updateTime;
        //背景颜色
        public String bgColor;
        public List<?> bgColorList;

    }
}
