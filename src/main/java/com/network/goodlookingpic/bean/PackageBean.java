/*
 * Holds a list response of packages that can be bought. Each package has a name, a title, a price,
 * an original price, its validity in days, a number of uses, a pack type and a system type.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class PackageBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public int validDays;
        public String name;
        public int amt;
        public String title;
        public String remark;
        public String id;
        public String createTime;
        public String updateTime;
        public int oriPrice;
        public int useNum;
        public int sysType;
        public int packType;
    }
}
