/*
 * Counts text length in units: each character matching countType counts 1 and the other characters
 * count one per two, rounded up. Null text counts 0.
 */
package com.iflytek.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计算文本长度。
 * 
 */
public final class TextLengthUtil {

    /**
     * <pre>
     * 计算文本长度。
     * 匹配countType的字符每个计1，其余字符每两个计1（奇数向上取整）。
     * </pre>
     * 
     * @param textStr
     *            计算长度的文本。
     * @param countType
     *            按整字符计数的正则表达式。
     * @return 返回对应统计的数值
     */
    public static final int calculateLength(String textStr, String countType) {
        
        int lengthInt;

        if (textStr != null)
        {
            int gapInt = 0;
            
            Pattern p = Pattern.compile(countType);
            Matcher m = p.matcher(textStr); 
            
            while (m.find()) 
            {
                gapInt++;
            }
    
            // For "ab你" with "[^\\x00-\\xff]", gapInt is 1 and 2 characters remain, giving 1 + 1 =
            // 2; "abc" gives (3 + 1) / 2 = 2.
            lengthInt = textStr.length() - gapInt;
            if ((lengthInt % 2) != 0)
            {
                lengthInt++;
            }
    
            lengthInt /= 2;
    
            lengthInt += gapInt;
        }
        else
        {
            lengthInt = 0;
        }

        return lengthInt;
    }
    
}
