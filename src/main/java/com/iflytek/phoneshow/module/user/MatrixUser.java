package com.iflytek.phoneshow.module.user;

import java.io.Serializable;

/**
 * The logged-in user's account and profile.
 */
public class MatrixUser implements Serializable {

    /** 性别的显示文字, 下标即 sex 的值 */
    public static final String[] SEXS = new String[]{"男", "女"};

    /** 星座的显示文字, 下标即 constellation 的值 */
    public static final String[] STARS = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /** 用户ID, 作为请求中的 usid */
    public String userid;

    /** 手机号 */
    public String phone;

    /** 昵称 */
    public String usnm;

    /** 头像地址 */
    public String pic;

    /** 性别, SEXS 的下标 */
    public String sex;

    /** 星座, STARS 的下标 */
    public String constellation;
}
