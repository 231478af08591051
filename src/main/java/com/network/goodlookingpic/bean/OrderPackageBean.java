/*
 * Holds the package-purchase data: the available packages, the background colour choices and the
 * package the user holds now. The user package records its own id, the id and name of the package
 * it came from, its expiry time, its state and how many photo uses remain.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class OrderPackageBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;


    public static class DataBean implements Serializable {
        //套餐列表
        public List<PackageListBean> packageList;
        //背景颜色列表
        public List<BgColorListBean> bgColorList;
        //现在用户套餐
        public UserPackageBean userPackage;


        public static class UserPackageBean implements Serializable {

            //备注
            public String remark;
            //套餐 id
            public String packageId;
            //过期时间
            public String expireTime;
            //套餐名称
            public String packageName;
            //创建时间
            public String createTime;
            /**
             * This field uses the same name and int type as PackageListBean.packType.
             */
            public int packType;
            //用户的套餐 ID
            public String id;
            //修改时间
            public String updateTime;
            //用户状态
            public int state;
            //可用照次数
            public int useNum;
            //用户 id
            public String userId;
        }

    }
}
