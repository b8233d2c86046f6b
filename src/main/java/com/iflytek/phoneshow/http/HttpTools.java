/*
 * Joins a base URL and a list of name/value pairs into one URL with a query string.
 */
package com.iflytek.phoneshow.http;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @ClassName: HttpTools
 * @Description: HTTP工具
 * 
 */
public class HttpTools
{
    /**
     * 把URL根据nameValuePairs规则转换成请求数据的URL地址
     * 
     * @param url
     * @param nameValuePairs
     * @return
     */

    public static String printlnURL( String url, List<NameValuePair> nameValuePairs )
    {
        String str = url;
        // A null or empty list returns the url unchanged, with no trailing "?".
        if ( null != nameValuePairs )
        {// 如果有参数参数
            if ( nameValuePairs.size() != 0 )
            {
                StringBuilder sb = new StringBuilder();
                sb.append( url ).append( "?" );
                boolean first = true;
                for ( NameValuePair kv : nameValuePairs )
                {
                    if ( first )
                    {
                        first = false;
                        sb.append( kv.getName() );// 在URL后面加上参数
                        sb.append( "=" );
                    }
                    else
                    {
                        sb.append( "&" );
                        sb.append( kv.getName() );// 在URL后面加上参数
                        sb.append( "=" );
                    }
                    // The value is appended exactly as getValue returns it, and StringBuilder
                    // writes a null value as the text "null".
                    String value = kv.getValue();
                    sb.append( value );
                }
                str = sb.toString();
            }
        }
        return str;
    }

}
