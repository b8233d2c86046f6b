/*
 * Limits text typed or pasted into a field to maxCharCount units, counted according to countMode
 * through TextLengthUtil. Each call of filter counts the existing text first. If it is already
 * over the limit or at it, the insertion is dropped and a toast shows the limit; at the limit, a
 * repeat of the same toast within one second is skipped. Otherwise characters matching the
 * inherited filterRegex are removed, the result is optionally trimmed, and it is cut to what still
 * fits. canShowTip, lastToastTime and lastTipText are shared across calls.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.widget.Toast;

import com.iflytek.common.ResourceIds.StringResources;
import com.iflytek.utility.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**   
 * 
 * 类名称：InputTextFilter   
 * 类描述：输入长度过滤，超出最大长度时截取并提示   
 * 
 */
public class InputTextFilter extends BaseInputFilter {
	protected Context context;
	/**
     * 最大输入长度，默认10
     */
    protected int maxCharCount = 10;

    /**
     * 计数模式，默认为双字节（1：只统计汉字，2：统计双字节字符）
     */
    protected int countMode = 2;
    
    /**
     * 提示重复太快时间间隔
     */
    private long lastToastTime = System.currentTimeMillis();
    /**
     * 最后提示的内容
     */
    private String lastTipText = "";
    
    
    
    /**
     * new Handler() binds to the looper of the calling thread, so the filter must be built on a
     * thread with a looper, such as the UI thread.
     */
    public InputTextFilter(Context context)
	{
		this.context = context;
		// After 500 ms the handler sets canShowTip to true.
		resetHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/* (non-Javadoc)
	 * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String dadp = "";
		if (null != dest)
		{
			dadp = dest.toString();
		}
		if (null == source)
		{
			source = "";
		}
		String adp;
		int num = countChars(dadp);
		// Returning an empty string drops the inserted text; a deletion passes an empty source, so
		// deleting still works.
		if (num > maxCharCount) {
			if (canShowTip)
			{			
				Toast.makeText(context, String.format(context.getString(StringResources.pscom_max_input_tip), maxCharCount), Toast.LENGTH_SHORT)
					.show();
			}
			adp = "";			
		} 
		else if (num == maxCharCount) {
			if (canShowTip && countChars(source.toString()) > 0)
			{

				String toastText = String.format(context
						.getString(StringResources.pscom_max_input_tip), maxCharCount);
				long toastTime = System.currentTimeMillis();
				String lastText = lastTipText;
				// Treats the tip as repeated when both texts are empty or both are equal and
				// non-empty.
				boolean sameTip = StringUtils.isEmpty(lastText) && StringUtils.isEmpty(toastText)
						|| StringUtils.isNotEmpty(lastText) && StringUtils.isNotEmpty(toastText)
						&& lastText.equals(toastText);
				// A suppressed repeat does not update lastToastTime, so the one-second window
				// counts from the last toast actually shown.
				if (sameTip && toastTime - lastToastTime <= 1000) {//一秒内多次出现，不再提示
					return "";
				}
				Toast.makeText(context, toastText, Toast.LENGTH_SHORT)
					.show();
				lastToastTime = toastTime;
				lastTipText = toastText;
			}
			adp = "";		
		}
		else {
			Pattern pp = Pattern.compile(filterRegex);  /* 去除非法字符 */
		
			Matcher mm = pp.matcher(source.toString());		
			if (trimEnabled) {
				adp = mm.replaceAll("").trim();
			} else {
				adp = mm.replaceAll("");
			}
			//对粘贴的内容进行字符截取
			adp = this.truncateToLength(dest.toString() + adp, maxCharCount).replaceFirst(Pattern.quote(dest.toString()), "");
		}
		
		return adp;
	}
	
    /**
     * 计算文本长度
     * @param text
     * @return
     */
    private int countChars(String text)
    {
        // Mode 1 counts each CJK ideograph as one unit, mode 2 counts each character outside
        // 0x00-0xFF as one unit, and in both modes the remaining characters count two per unit.
        int count = text.length();
        if(countMode == 1) {
            count = TextLengthUtil.calculateLength(text, "[\\u4e00-\\u9fa5]"); 
        } else if (countMode == 2) {
            count = TextLengthUtil.calculateLength(text, "[^\\x00-\\xff]");
        }
        return count;
    }
    
    /// 是否允许连续提示
    private boolean canShowTip = true;

	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				canShowTip = true;
				break;
			}
		}
	};
	
	/**
	 * 截取字符串
	 * @param inputText
	 * @param maxLength
	 * @return
	 */
	private String truncateToLength(String inputText, int maxLength) {
		// Shows the limit toast if allowed, then removes the last character one at a time until
		// the count fits; for 11 units with a limit of 10, one wide character or two ASCII ones
		// are removed.
		if (StringUtils.isEmpty(inputText)) {
			return "";
		}

		if (countChars(inputText) > maxLength) {
			if (canShowTip) {
				String text = String.format(context.getString(StringResources.pscom_max_input_tip),
						maxCharCount);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}

			/* 将输入字符串缩短到maxLength */
			boolean continueCheck = true;
			while (continueCheck) {
				inputText = inputText.substring(0, inputText.length()-1);

				int inputStringLong = countChars(inputText);
				if (inputStringLong <= maxLength) {
					continueCheck = false;
				}
			}
		}
		return inputText;
	}
}
