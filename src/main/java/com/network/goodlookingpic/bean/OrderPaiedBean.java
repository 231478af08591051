/*
 * Holds a response whose data is just a list of strings.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class OrderPaiedBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public List<String> data;
}
