/*
 * Base paged response: a retcode of "0000" means success, and the paging fields tell the caller
 * whether to request another page.
 */
package com.iflytek.phoneshow.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpResult;

import java.io.Serializable;

/**
 * 
 * 需要分页的情况，继承该结果
 *
 */
public class BaseSmartCallPageResult extends HttpResult implements Serializable { 

    /**
     * 应答码
     */
    public String retcode;

    /**
     * 应答码描述内容
     */
    public String retdesc;

    /**
     * 分页页号
     */
    public int pindex;

    /**
     * 查询结果总条目
     */
    public int total;
    
    /**
     * 页条目数
     */
    public int pcount;
    
    /**
     * 仍有更多数据?
     */
    public String hsmore;

    @Override
    @JSONField(serialize = false)
    public boolean requestSuc() {
        return "0000".equals(retcode);
    }

    @JSONField(serialize = false)
    public boolean hasMore() {
    	// There are more pages only when hsmore is exactly "1"; null, empty or any other value
    	// means none.
    	return StringUtils.isEmpty(hsmore) ? false : hsmore.equals("1");
    }
    
    @JSONField(serialize = false)
    public void merge(BaseSmartCallPageResult result) {
    	// Copies only the paging position; retcode, retdesc and total keep this object's values.
    	pcount = result.pcount;
    	pindex = result.pindex;
    	hsmore = result.hsmore;
    }
    
}
