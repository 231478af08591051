package com.network.goodlookingpic.bean;

import java.io.Serializable;

public class ResultBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public int data;
}
