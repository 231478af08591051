/*
 * Defines the four tab indexes 0 to 3 and a small object that carries one selected position.
 */
package com.network.goodlookingpic.utils;

public class MainTab {

    //下标值
    public static final int HOME =0;

    public static final int PIC=1;

    public static final int UTIL =2;

    public static final int MINE =3;


    public int position;

    public MainTab(int position){
        this.position = position;
    }


}
