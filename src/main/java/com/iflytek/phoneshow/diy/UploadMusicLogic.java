/*
 * A class with no fields or methods.
 */
package com.iflytek.phoneshow.diy;

public class UploadMusicLogic{
}
