/*
 * Has the same shape as OrderPackageBean, except that userPackage is a plain String rather than a
 * nested object.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class OrderPackageBean2 implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;

    public static class DataBean implements Serializable {

        public List<PackageListBean> packageList;
        public List<BgColorListBean> bgColorList;
        public String userPackage;
    }
}
