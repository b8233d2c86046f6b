/*
 * One adapter row: type tells whether obj holds a leading-letter String or a Contacters.
 */
package com.iflytek.phoneshow.friend;

public class ContactData {
  /**
   * 中英字母
   */
  public static final  int TYPE_CH = 1 ;
  /**
   * 联系人type
   */
  public static final int TYPE_CONTACT = 2;
  /**
   * 自定义数据
   */
  public Object userData;
  /**
   * 数据type
   */
  public int type;

  public Object obj; // 字母或联系人对象
}
