/*
 * Holds an order detail response whose data groups one profession with three photo sets and a
 * discount block. The standard, high-definition and typeset sets each pair a name with two lists
 * of strings: one for the all-colour variant and one for the plain ID photo. The discount block
 * carries a list of rendering options. Each option gives a size, a unit, a dpi, a background image
 * URL, a background mode and a colour.
 */
package com.network.goodlookingpic.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBeanV3 implements Serializable {

    public int code;
    public String message;
    public int count;
    public DataBean data;


    public static class DataBean implements Serializable {

        public ProfessionBean profession;
        public SdBean sd;
        public HdBean hd;
        public TypesetBean typeset;
        public DiscountBean discount;


        public static class SdBean implements Serializable{
            //标准相片名
            public String name;
            public List<String> vas_all_color_sd;
            public List<String> idphoto_sd;
        }

        public static class HdBean implements Serializable{
            //高清照片名
            public String name;
            public List<String> vas_all_color_hd;
            public List<String> idphoto_hd;
        }

        public static class TypesetBean implements Serializable{
            //排版照片名
            public String name;
            public List<String> vas_all_color_sd_typesetting;
            public List<String> idphoto_typesetting;
        }

        public static class DiscountBean implements Serializable{

            public String name;
            public List<VasDiscountBean> vas_discount;


            public static class VasDiscountBean implements Serializable{
                //画面大小
                public int width;
                /**
                 * Width and height come with a separate unit field, so their scale depends on that
                 * unit.
                 */
                public int height;
                public int unit;
                public int dpi;
                //背景图
                public String url;
                //背景模式
                public int back_mode;
                //背景颜色色号
                public String back_color;
                //背景颜色名称
                public String color_name;
                //背景描述
                public String name;
            }
        }
    }
}
