package com.network.goodlookingpic.bean;

/**
 * Unlike most envelopes in this package, this one does not implement Serializable.
 */
public class CheckVersionBean {

    public int code;
    public String message;
    public int count;
    public DataBean data;


    public static class DataBean {

        //id
        public String id;
        //创建人
        public Object createBy;
        //创建时间
        public String createTime;
        //修改人
        public Object updateBy;
        //修改时间
        public String updateTime;
        //升级说明
        public String remark;
        //产品编码
        public String productCode;
        //渠道编码
        public String qudaoCode;
        //升级版本号
        public int version;
        //升级版本名称
        public String versionStr;
        //升级开关   0 升不升开关   1 开启  2 关闭
        public int updateSwitch;
        //下载路径
        public String downUrl;
        //免费使用关闭标志
        public String freeCloseFlag;
        //更新日期
        public String updateDate;


    }
}
