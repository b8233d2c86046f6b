/*
 * Dumps stored call-show records to logcat under the tag "devtrace" when a broadcast with action
 * ACTION arrives. onReceive loads every NetShowBean through NetShowDao. For each record it builds
 * one log message with the record's fields. For each path from splitFileName1, the message says
 * whether that file exists. appendLine joins its arguments into one line of that message.
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;

import java.io.File;
import java.util.List;

/**
 * 收到广播后打印已更新的来电秀数据
 */
public class PrintUpdatedPhoneShowReceiver extends BroadcastReceiver {

    private static final String TAG = "devtrace";

    public static final String ACTION = "print.updated.smartcall";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents with any other action, or a null intent, are ignored.
        if (null != intent && ACTION.equals(intent.getAction())) {
            NetShowDao dao = new NetShowDao(context);
            List<NetShowBean> list = dao.queryAll();
            if(ArrayUtil.isEmpty(list)){
                Log.d(TAG, "尚未有更新的数据");
            }else{
                final int size = ArrayUtil.size(list);
                Log.d(TAG, "------------------ 开始打印 ------------------");
                Log.d(TAG, "共有["+size+"]项更新数据,正在逐一检查和打印: ");
                for(int i = 0; i < size; i++){
                    NetShowBean netShowBean = list.get(i);
                    StringBuilder sb = new StringBuilder();
                    if(null == netShowBean){
                        // A null entry yields a single line with its 1-based index.
                        sb.append("第").append(i+1).append("项为空");
                    }else{
                        // With i = 0 this appends "第1项数据:" followed by a newline.
                        appendLine(sb, "第", i+1, "项数据:");
                        appendLine(sb, "手机号:", netShowBean.phoneNumber);
                        appendLine(sb, "资源类型: ", netShowBean.resType);
                        appendLine(sb, "名称: ", netShowBean.name);
                        appendLine(sb, "设置版本号:", netShowBean.version);
                        appendLine(sb, "资源ID:", netShowBean.scid);
                        appendLine(sb, "铃音编号:", netShowBean.ringNo);
                        appendLine(sb, "铃音URL:", netShowBean.ringurl);
                        List<String> fileNames = NetShowBean.splitFileName1(netShowBean.fileName);
                        if(ArrayUtil.isEmpty(fileNames)){
                            appendLine(sb, "数据文件路径为空");
                        }else{
                            for(String fileName : fileNames){
                                // Null names are skipped; when the split yields an empty or null
                                // list, a single "path is empty" line is written instead.
                                if(null == fileName){
                                    continue;
                                }
                                // Produces a line such as "文件是否存在: true, 文件路径:" followed by the
                                // path.
                                appendLine(sb,"文件是否存在: ", new File(fileName).exists()
                                        ,", 文件路径:",fileName);
                            }
                        }
                    }
                    Log.d(TAG, sb.toString());
                }
                Log.d(TAG, "------------------ 打印结束 ------------------");
            }
        }
    }

    /**
     * Appends each argument through StringBuilder.append(Object), so a null argument appears as
     * "null". A single newline follows, and the same builder is returned.
     */
    public static final StringBuilder appendLine(StringBuilder sb, Object ... objects){
        for(Object object : objects){
            sb.append(object);
        }
        sb.append("\n");
        return sb;
    }

}
