package com.network.goodlookingpic.bean;

import java.io.Serializable;

/**
 * Holds a login response: a status code and message, and a DataBean whose only field is the user
 * token.
 */
public class LoginBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        //用户token
        private String token;

        public String getToken() {
            return token;
        }
    }
}
