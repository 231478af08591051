package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class HomeListBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;

    /**
     * HomeDetailBean uses this as its data type, so one definition serves both the list response
     * and the single-item response.
     */
    public static class DataBean implements Serializable{
        /**
         * sizeWidth       照片默认宽
         * sizeHigh        照片默认高
         * sdWidth         标准照宽度
         * sdHigh          标准照高度
         * sdFileMin       标准照最小文件大小
         * sdFileMax       标准照最大文件大小
         * hdWidth         高清照宽度
         * hdHigh          高清照高度
         * sdResolution    标准照dpi
         * hdResolution    高清照dpi
         * isShow          是否显示
         */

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
        /**
         * isShow is an int, so an unset value cannot be told apart from an explicit 0.
         */
        public int isShow;
        public String createTime;
        public String updateTime;

    }
}
