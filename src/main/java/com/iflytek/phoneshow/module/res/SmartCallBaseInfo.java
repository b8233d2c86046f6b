package com.iflytek.phoneshow.module.res;

import java.io.Serializable;
import java.util.List;

/**
 * A show as listed in the catalogue, the bought list and the DIY list. Serializable so it can be
 * handed to the detail screen in an intent.
 */
public class SmartCallBaseInfo implements Serializable {

    /** 秀的ID (scid) */
    public String id;

    /** 名称 */
    public String name;

    /** 类型: "1" 视频, "2" 图片 */
    public String type;

    /** 缩略图地址 */
    public String thumbnail;

    /** 设置次数 */
    public String setnum;

    /** 角标, 只显示第一个 */
    public List<Icon> icon;

    /** 价格类型: 1 限时免费, 3 折扣, 4 免费, 其它收费 */
    public int ptype;

    /** 价格 */
    public String price;

    /** 原价 */
    public String oprice;

    /** "1" 已购买或无需购买, "0" 需要购买 */
    public String ispay;

    /** 资源来源; "1" 时不显示费用, 购买时原样带回 */
    public String ressrc;

    /** 创建时间, yyyy-MM-dd HH:mm:ss */
    public String ctime;
}
