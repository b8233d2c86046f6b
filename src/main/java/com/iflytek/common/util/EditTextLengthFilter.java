/*
 * Restricts what an EditText accepts. Each edit is first measured as the text that would result,
 * and it is rejected whole, with an optional toast, when that measure exceeds maxLength. Otherwise
 * the inserted text is cleaned before it goes in. Cleaning returns the input as it is when enabled
 * is false, strips matches of filterRegex when one is set, or else strips every character outside
 * the allowed set plus backslashes. Trimming follows in each path when trimResult is on.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.utility.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：输入过滤<br>
 * <br>
 */
public final class EditTextLengthFilter implements InputFilter {
    /**
     * When false, an over-long edit is still dropped, just without telling the user.
     */
    public boolean showToast = true;
    /**
     * 非法字符的正则.
     * 规则依次如下：
     * a，"[^" 代表非该集合的字符。
     * b，"\u4E00-\u9FA5" unicode中文区块
     * c，"\uF900-\uFA2D" unicode中文区块
     * d，"a-zA-Z0-9" 字母和数字
     * e，"." 和 "-" 字符本身
     */
    // 非法字符
    private String illegalCharRegex = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].-]";
    // 反斜杠
    private String backslashRegex = "\\\\";
    
    private Context context;
    private int maxLength;
    private EditText editText;
    /** 自定义过滤正则，设置后匹配的字符会被去掉 */
    private String filterRegex;
    /** 过滤后是否进行trim */
    private boolean trimResult = true;
    /** 是否启用过滤，默认true为启用 */
    public boolean enabled = true;
    /** 长度计算方式, 1: 按汉字计, 2: 按双字节字符计, 其他: 按字符数计 */
    private int lengthMode;


    /**
     * The context is needed for the toast, so both arguments are checked before the filter can be
     * used.
     */
    public EditTextLengthFilter(EditText editText, Context context, int maxLength) {
        this.editText = editText;
        this.context = context;
        if(editText==null||context==null){
            throw new IllegalArgumentException("EditText和Context都不能为空");
        }
        this.maxLength = maxLength;
        // The constructor fixes mode 1, so length is counted by TextLengthUtil with the
        // Chinese-character pattern.
        this.lengthMode = 1;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 输入内容
        CharSequence temp = source;
        String text = temp.toString();
        // 已输入内容
        String oldText = dest.toString();
        // Example: with dest "abc", dstart 1, dend 2 and source "xy", the measured text is "axyc".
        if (oldText != null) {
            // The count runs over the current text with the dest range being replaced by the
            // incoming source.
            text = oldText.substring(0, dstart) + text + oldText.substring(dend);
        }

        // 当输入后的长度超过限制时，丢弃本次输入
        int count;
        if (lengthMode == 1) {
            count = TextLengthUtil.calculateLength(text, "[\\u4e00-\\u9fa5]");
        } else if (lengthMode == 2) {
            // regex="[^\\x00-\\xff]"表示字符的高位不为0
            count = TextLengthUtil.calculateLength(text, "[^\\x00-\\xff]");
        } else {
            count = text.length();
        }

        // Dropping is all or nothing: with maxLength 10 and a measured result of 11, the whole
        // paste is discarded rather than cut to fit.
        if (count > maxLength) {
            temp = "";
            if (showToast) {
                String info = String.format("你最多只能输入%d个字", maxLength);
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        }else{
            // 判断如果不需要过滤就不进行过滤了
            if (!enabled) {
                // Trimming each inserted chunk means that a single typed space becomes empty and
                // never reaches the field.
                if (this.trimResult) {
                    source = source.toString().trim();
                }
                return source;
            }

            // 设置了自定义正则时按该正则过滤
            if (StringUtils.isNotEmpty(this.filterRegex)) {
                if (StringUtils.isEmpty(temp)){
                    temp = "";
                } else {
                    String sourceText = temp.toString();
                    // A custom regex replaces the built-in character check below; its matches are
                    // deleted, e.g. the regex "\\d" turns "a1b" into "ab".
                    Pattern pattern = Pattern.compile(this.filterRegex);
                    Matcher matcher = pattern.matcher(sourceText);
                    if (this.trimResult) {
                        temp = matcher.replaceAll("").trim();
                    } else {
                        temp = matcher.replaceAll("");
                    }
                }
                return temp;
            }

            // 去掉非法字符和反斜杠
            String temp1 = temp.toString();
            String des1 = Pattern.compile(illegalCharRegex).matcher(temp1).replaceAll("");
            String des2 = Pattern.compile(backslashRegex).matcher(des1).replaceAll("");
            // temp is replaced only when stripping changed something; otherwise the original
            // source object is returned as it is.
            if (!temp.toString().equalsIgnoreCase(des2)) {
                if(this.trimResult){
                    temp = des2.trim();
                }else{
                    temp = des2;
                }
            }
        }
        return temp;
    }
}
