/*
 * Maps an inventory status id to display colors, returned as a map with "fc" for the foreground
 * and "bc" for the background, which may be a hex or rgba string.
 */
package kd.scmc.mobim.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.scmc.mobim.common.consts.InvStatusConst;

/**
 * 样式助手类
 * 库存状态样式：
 * 可用：字前景色#1BA854，背景色#F2FFF5
 * 待检：字前景色#7f7f00，背景色rgba(191,191,0,0.15) 
 * 冻结：字前景色:#7f7f7f 背景色:rgba(229,229,229,0.5)
 * 报废：字前景色:#ff0000 背景色: rgba(255,170,86,0.15)
 */
public class StyleHelper {
	//===============		着色		=======================
	public static Map<String,Object> getInvStatusFrontAndBack(Object invStatusId){
		Map<String, Object> colorMap = new HashMap<>(16);
		// Matching uses the constant's equals on the given Object, so the id must be of the same
		// type as the constants. A null or unmatched id returns an empty map.
		if(InvStatusConst.INVSTATUS_AVAILABLE.equals(invStatusId)) {//可用
			colorMap.put("fc", "#1BA854");
			colorMap.put("bc", "#F2FFF5");
		}else if(InvStatusConst.INVSTATUS_PRECHECK.equals(invStatusId)) {//待检
			colorMap.put("fc", "#7f7f00");
			colorMap.put("bc", "rgba(191,191,0,0.15)");
		}else if(InvStatusConst.INVSTATUS_FREEZE.equals(invStatusId)) {//冻结
			colorMap.put("fc", "#7f7f7f");
			colorMap.put("bc", "rgba(229,229,229,0.5)");
		}else if(InvStatusConst.INVSTATUS_DISCARD.equals(invStatusId)) {//报废
			colorMap.put("fc", "#ff0000");
			colorMap.put("bc", "rgba(255,170,86,0.15)");
		}
		
		return colorMap;
	}
}
