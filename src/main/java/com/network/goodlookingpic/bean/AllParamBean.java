/*
 * Holds a parameter-list response: a status code and message, and a list of DataBean entries. Each
 * entry carries a parameter key, its value and a remark.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class AllParamBean implements Serializable {

    private int code;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        //参数名
        private String paramKey;
        //参数值
        private String paramValue;
        //备注
        private String remark;

        public String getParamKey() {
            return paramKey;
        }

        public String getParamValue() {
            return paramValue;
        }

        public String getRemark() {
            return remark;
        }
    }
}
