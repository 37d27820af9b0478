/*
 * Applies a map of custom display properties to one row of a card entry, for several field keys or
 * for a single key. Each call wraps the property map under its field key and passes it to
 * setCustomProperties. A null or empty map makes no call at all.
 */
package kd.scmc.mobim.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.cardentry.CardEntry;

/**
 * 卡片分录扩展属性工具类
 * 如：设置卡片行的子控件颜色等
 */
public class MobileControlUtils {

	/**
	 * 设置卡片分录列的扩展属性（多个字段）
	 * @param cardEntry
	 * @param rowIndex
	 * @param proData
	 * @param keys
	 */
	public static void setCardEntryRowProperties(CardEntry cardEntry,int rowIndex,Map<String,Object> proData,String...keys) {
		if(proData==null||proData.size()==0) {
			return;
		}
		for(String key:keys) {
			// Each key gets its own wrapper map, so each setCustomProperties call receives a map
			// that holds only its own key.
			Map<String, Object> keyToProData = new HashMap<>(16);
			keyToProData.put(key, proData);
			cardEntry.setCustomProperties(key, rowIndex, keyToProData);
		}
	}
	
	/**
	 * 设置卡片分录字段扩展属性(一行)
	 * @param cardEntry
	 * @param rowIndex
	 * @param proData
	 * @param key
	 */
	public static void setCardEntryRowProperty(CardEntry cardEntry,String key,int rowIndex,Map<String,Object> proData) {
		if(proData==null||proData.size()==0) {
			return;
		}
		Map<String, Object> keyToProData = new HashMap<>(16);
		keyToProData.put(key, proData);
		cardEntry.setCustomProperties(key, rowIndex, keyToProData);
	}
}
