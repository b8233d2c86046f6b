/*
 * Holds one phone number's caller show record (cover path, a colon-joined list of local file
 * paths, show metadata and ring info) and converts it from JSON with fastjson. The buildFileName
 * variants join paths with ':' and splitFileName1/splitFileName2 split them back, dropping empty
 * segments, so isLocalShowExists can check each listed file on disk. Two records are equal only
 * when their uuid values match, ignoring case.
 */
package com.iflytek.phoneshow.netshow;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.utility.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 来电秀信息Bean类。
 * @ClassName: NetShowBean
 */
public class NetShowBean implements Serializable {

	public String uuid;

	public String phoneNumber;

	public String poster;     // 来电秀封面

	public String fileName;   // 来电秀文件名, 格式 '文件1:文件2:文件3...'

	public String version;    // 来电秀版本号
	
	public String scid;      // 来电秀的秀库ID
	
	public String name;      // 来电秀名称
	
	public String resType;   // 来电秀类型
	
	public List<String> url;  // 来电秀列表
	
	public String createTime; // 创建时间
	
	public String ringNo;       // 快捷铃音编码
	
	public String ringPath;        //彩铃路径
	
	public long downloadCompleteTime = 0; // 下载完成时间, 毫秒值
	
	public String ringurl; // 快捷铃音地址
	
	/**
	 * 是否存在来电秀文件
	 * @return 如果存在返回true, 否则返回false
	 */
	public boolean isLocalShowExists() {
		// Starts as true, so a record with neither a poster nor any file names counts as present.
		boolean ret = true;
		// The poster is checked only when set; a missing cover file makes the result false and
		// skips the file check below.
		if (!TextUtils.isEmpty(poster)) {
			ret = !StringUtils.isEmpty(poster) && 
					new File(poster).exists();
		}
		if (ret) {
			List<String> fileArray = splitFileName1(fileName);
			// A null fileName gives a null list and an all-empty one gives an empty list; both
			// count as present.
			if (ArrayUtil.isEmpty(fileArray)) {
				ret = true;
			} else {
				// Every listed path must exist, so for "a:b" a missing "b" alone makes the whole
				// show count as absent.
				ret = FileUtils2.allFilesExist(fileArray);
			}
		}
		return ret;
	}

	/**
	 * json转NetShowBean
	 * @param json
	 * @return 解析失败返回null
	 */
	public static NetShowBean fromJson(String json) {
		NetShowBean user = null;
		// Any parse exception is swallowed, so malformed JSON and an absent record both reach the
		// caller as null.
		try {
			user = JSON.parseObject(json, NetShowBean.class);
		} catch (Exception e) {
		}
		return user;
	}

	/**
	 * 根据传入的路径的名称, 组装成本类fileName字段需要的字符串
	 * @param fileArray
	 * @return 列表为空返回null
	 */
	public static final String buildFileName(List<String> fileArray) {
		String result = null;
		int size = ArrayUtil.size(fileArray);
		// A null or empty list gives null rather than an empty string.
		if (size <= 0) {
			return result;
		}
		StringBuilder buffer = new StringBuilder();
		// Entries are joined with ':', so ["a","b","c"] becomes "a:b:c"; an entry containing ':'
		// would come back as several paths after splitFileName1.
		buffer.append(fileArray.get(0));
		for (int i = 1; i < size; ++i) {
			buffer.append(":").append(fileArray.get(i));
		}
		return buffer.toString();
	}

	/**
	 * 根据传入的路径的文件, 组装成本类fileName字段需要的字符串
	 * @param fileArray
	 * @return 列表为空返回null
	 */
	public static final String buildFileNameWithFile(List<File> fileArray) {
		String result = null;
		int size = ArrayUtil.size(fileArray);
		if (size <= 0) {
			return result;
		}
		StringBuilder buffer = new StringBuilder();
		// Absolute paths are stored, so the result does not depend on the working directory when
		// it is split and checked later.
		buffer.append(fileArray.get(0).getAbsolutePath());
		for (int i = 1; i < size; ++i) {
			buffer.append(":").append(fileArray.get(i).getAbsolutePath());
		}
		return buffer.toString();
	}

	/**
	 * 根据传入的可变长数据组装成字段:fileName的值
	 * @param fileArray
	 * @return 数组为空返回null
	 */
	public static final String buildFileName(String... fileArray) {
		String result = null;
		int size = ArrayUtil.size(fileArray);
		// A null or empty varargs array gives null, matching the list version.
		if (size <= 0) {
			return result;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append(fileArray[0]);
		for (int i = 1; i < size; ++i) {
			buffer.append(":").append(fileArray[i]);
		}
		return buffer.toString();
	}

	/**
	 * 根据fileName字段的值解析出文件路径的列表
	 * @param nameFile, 形如"文件1:文件2:文件3"的字符串
	 * @return 如果传入null返回null
	 */
	public static final List<String> splitFileName1(String nameFile) {
		if (nameFile == null) {
			return null;
		}
		// "a::b:" splits to ["a","","b"] (String.split drops the trailing empty piece), and the
		// filter below leaves ["a","b"]; "" gives an empty list, not null.
		String[] fileArray = nameFile.split(":");
		ArrayList<String> result = new ArrayList<String>(fileArray.length);
		for (String curItem : fileArray) {
			if (!TextUtils.isEmpty(curItem)) {
				result.add(curItem);
			}
		}
		return result;
	}

	/**
	 * 根据fileName的值解析出文件路径的列表
	 * @param nameFile, 形如"文件1:文件2:文件3"的字符串
	 * @return 如果没有文件路径返回null
	 */
	public static final String[] splitFileName2(String nameFile) {
		List<String> resultTmp = splitFileName1(nameFile);
		int size = ArrayUtil.size(resultTmp);
		// Unlike splitFileName1, both a null input and an input with no non-empty segments return
		// null here.
		if (size <= 0) {
			return null;
		}
		String[] result = new String[size];
		for (int i = 0; i < size; ++i) {
			result[i] = resultTmp.get(i);
		}
		return result;
	}

	/**
	 * 重载equals方法，判断依据为uuid字段。
	 */
	@Override
	public boolean equals(Object o) {
		// A record with a null uuid is never equal to anything, itself included.
		if (this.uuid == null ||  !(o instanceof NetShowBean)) {
			return false;
		} else {
			NetShowBean another = (NetShowBean)o;
			return this.uuid.equalsIgnoreCase(another.uuid);
		}
	}
}
