/*
 * Reply to a q_ringlist request: the paging fields from its base plus the rings in data.
 */
package com.iflytek.phoneshow.module.res.model;

import com.iflytek.phoneshow.model.BaseSmartCallPageResult;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;

import java.util.List;

public class QRingListResult extends BaseSmartCallPageResult {

    public List<SmartCallRingInfo> data;

}
