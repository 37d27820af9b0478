/*
 * Form-plugin helpers that register the plugin itself as the before-F7-selection listener on named
 * basedata controls, and read the operation key from a before-operation event.
 */
package kd.scmc.mobim.common.utils;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 表单页面，拓展工具类
 */
public class FormUtils {

	/**
	 * 添加f7选择事件
	 * @param form
	 * @param f7Name
	 */
	public static <T extends AbstractFormPlugin & BeforeF7SelectListener> void addF7Listener(T form,String...f7Name) {
		BasedataEdit f7;
		for(int i=0,len=f7Name.length;i<len;i++) {
			// Each named control is cast to BasedataEdit; a name with no control on the form is
			// skipped.
			f7 = (BasedataEdit)form.getControl(f7Name[i]);
			if(f7==null) {
				continue;
			}
			f7.addBeforeF7SelectListener(form);
		}
	}
	
	/**
	 * 获取操作key
	 * @param e
	 * @return
	 */
	public static String getOpKey(BeforeDoOperationEventArgs e) {
		// The event source is cast to AbstractOperate to read its key.
		return ((AbstractOperate)e.getSource()).getOperateKey();
	}
}
