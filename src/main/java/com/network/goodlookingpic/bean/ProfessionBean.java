/*
 * Describes one ID photo type. It gives default, standard and high-definition pixel sizes, the
 * standard file-size bounds, a dpi for each grade, show and hot flags, and a background colour.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class ProfessionBean implements Serializable{

    //证件照id
    public String id;
    public String name;
    //照片默认宽
    public int sizeWidth;
    //照片默认高
    public int sizeHigh;
    //标准照宽
    public int sdWidth;
    public int sdHigh;
    //标准照最小文件大小
    public int sdFileMin;
    //标准照最大文件大小
    public int sdFileMax;
    public int hdWidth;
    public int hdHigh;
    public int sdResolution;
    public int hdResolution;
    public String remark;
    public int isShow;
    public int isHot;
    public String createTime;
    public String updateTime;
    //背景颜色
    public String bgColor;
    /**
     * This list is typed List<?>, so its elements must be cast before use.
     */
    public List<?> bgColorList;

}
