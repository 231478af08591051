/*
 * Holds a response that pairs a VIP package offer with the user's own package. The offer gives the
 * price, original price, validity days, number of uses, and pack and system types. The user
 * package records its expiry, remaining uses and lock state, and the id and name of the package it
 * came from.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class UserPackage implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;

    public static class DataBean implements Serializable{

        public PhotoPackageVipBean photoPackageVip;
        public UserPackageBean userPackage;

        public static class PhotoPackageVipBean implements Serializable{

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
            public int packType;
            public int sysType;
        }

        /**
         * Holds the same eleven fields as OrderPackageBean.DataBean.UserPackageBean, declared
         * separately.
         */
        public static class UserPackageBean implements Serializable{
            //过期时间
            public String expireTime;
            public String packageName;
            public String packageId;
            public String id;
            public String userId;
            public String remark;
            //可用照次数
            public int useNum;
            //0:未支付,1:已锁定,2:已解锁
            public int state;
            public String createTime;
            public String updateTime;
            public int packType;
        }

    }

}
