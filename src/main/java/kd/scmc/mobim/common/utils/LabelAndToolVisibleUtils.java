package kd.scmc.mobim.common.utils;

import kd.bos.form.IFormView;
import kd.scmc.mobim.common.enums.BillStatusEnum;

/**
 * 状态标签和工具栏展示控制
 */
public class LabelAndToolVisibleUtils {

	/**
	 * 隐藏或者展示状态标签和工具 
	 * @param view
	 * @param billStatus 单据状态
	 */
	public static void setLabelAndToolVisible(IFormView view,String billStatus) {
		//设置所有状态标签控件和工具栏为隐藏的
		view.setVisible(false, new String[] {"buttonaudit"/*审核按钮*/,"buttondelete"/*删除按钮*/,"buttonsave"/*保存按钮*/,"buttonsubmit"/*提交按钮*/,"buttonunaudit"/*反审核按钮*/,"buttonunsubmit"/*反提交按钮*/,"buttonpush"/*下推按钮*/,
				"labelaudit"/*已审核标签*/,"labelclose"/*已关闭标签*/,"labelsubmit"/*已提交标签*/,"labelsave"/*已保存标签*/});
		
		//根据状态未保存则保存标签和保存提交按钮、删除按钮
		if(billStatus.equals(BillStatusEnum.SAVE.getValue())) {
			//显示保存，删除，提交按钮
			view.setVisible(true, new String[] {"labelsave"/*已保存标签*/,"buttonsave"/*保存按钮*/,"buttondelete"/*删除按钮*/,"buttonsubmit"/*提交按钮*/});
			
		}else if(billStatus.equals(BillStatusEnum.SUBMIT.getValue())) {
			//显示审核,反提交，已提交
			view.setVisible(true, new String[] {"buttonaudit"/*审核按钮*/,"buttonunsubmit"/*反提交按钮*/,"labelsubmit"/*已提交标签*/});
		}else if(billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
			//显示反审核、下推、已审核
			view.setVisible(true, new String[] {"buttonpush"/*下推按钮*/,"buttonunaudit"/*反审核按钮*/,"labelaudit"/*已审核标签*/});
		}else if(billStatus.equals(BillStatusEnum.CLOSE.getValue())) {
			//显示已关闭标签
			view.setVisible(true, new String[] {"labelclose"/*已关闭标签*/});
		}
	}
}
