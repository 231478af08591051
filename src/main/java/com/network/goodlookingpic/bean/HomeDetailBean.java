/*
 * Wraps a single HomeListBean.DataBean record in the usual code, message and count envelope.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class HomeDetailBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public HomeListBean.DataBean data;

}
