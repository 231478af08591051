/*
 * Holds the response to generating a photo: the generated id, the single and typeset photo
 * references, and a check-failure message.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;

/**
 * 创建生成照
 */
public class CreatPhotoBean implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;

    public static class DataBean implements Serializable{

        public String mt_generate_id;
        public String typesetting_photo;
        public String signle_photo;
        public String check_fail_msg;
    }
}
