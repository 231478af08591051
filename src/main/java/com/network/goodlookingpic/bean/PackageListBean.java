/*
 * Describes one package that can be bought. Its fields match PackageBean.DataBean, and both
 * OrderPackageBean and OrderPackageBean2 use it in their package lists.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class PackageListBean implements Serializable {

    //照片类型
    public int packType;
    public int validDays;
    //可用次数
    public int useNum;
    //套餐名称
    public String name;
    public int amt;
    public int oriPrice;
    public String title;
    public String remark;
    public String id;
    public String createTime;
    public String updateTime;
    //系统类型
    public int sysType;
}
