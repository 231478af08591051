/*
 * Describes one background colour choice: its colour code, its display name and its background
 * mode.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class BgColorListBean implements Serializable {

    //背景颜色色号
    public String back_color;
    //背景颜色名称
    public String name;
    //背景类型
    public int back_mode;

}
