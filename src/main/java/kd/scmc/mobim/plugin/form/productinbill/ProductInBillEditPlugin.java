/*
 * Runs the editable mobile product-in bill page: it registers property-change and new-row
 * handlers, hides add-row and scan buttons for bills pushed from another bill, and colours
 * quantity columns of red (negative) bills. afterCreateNewData stores "isNegativeBill" in the page
 * cache as "true" or "false"; pagerClick later reads that flag to recolour only the rows of the
 * page just shown. setColumnColor recolours the header and entries after binding and after child
 * forms return. Scanned codes go to MobImBillHandelQrCode together with the registered row-added
 * handler.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.common.utils.BotpUtils;
import kd.scmc.mobim.common.utils.MetaUtils;
import kd.scmc.mobim.plugin.form.handler.QuantityBiggerThanZeroHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.handler.productinbill.ProductInBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.productinbill.ProductInBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

@SuppressWarnings("unchecked")
public class ProductInBillEditPlugin extends MobPushTargetBillInfoPlugin
		implements IProductInBillPagePlugin, IMobBillEditable, PagerClickListener {

	/**
	 * 构造
	 */
	public ProductInBillEditPlugin() {
		// 注册属性变更事件
		registerPropertyChangedHandler(new QuantityBiggerThanZeroHandler());
		// Handlers are registered in the constructor, so they are in place before any form event
		// reaches the plugin.
		registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		registerPropertyChangedHandler(new ProductInBillChangedHandler());

		// 新行设置默认值
		registerEntryRowAddedHandler(new ProductInBillNewEntryHandler());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// The same grid reports both row clicks and pager clicks to this plugin.
		EntryGrid entryGrid = getControl(this.getEntryEntity());
		entryGrid.addRowClickListener(this);
		// 添加分录翻页监听
		entryGrid.addPagerClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// Only bills with an "invscheme" field are checked; otherwise "isNegativeBill" is never
		// cached and pagerClick treats the bill as not negative.
		if (this.curData != null && this.curData.length > 0
				&& MetaUtils.isExistFieldKey(this.curData[0], "invscheme")) {
			// 判断当前单据是否红单
			boolean isNegativeBill = InverseBillHelper.isRedBill(this.curData[0]);
			getPageCache().put("isNegativeBill", String.valueOf(isNegativeBill));
			// 新增时判断是否是下推的单据
			boolean isDraw = isDrawByBotp();
			// A bill produced by pushing from another bill gets no add-row or scan buttons.
			if (isDraw) {
				// 下推单据隐藏新增行和扫码按钮
				getView().setVisible(Boolean.FALSE, "newentryop");
				getView().setVisible(Boolean.FALSE, "scanbtn");
			}
		}
	}

	protected boolean isDrawByBotp() {
		IFormView view = this.getView();
		String pcEntityKey = this.getPcEntityKey();
		return BotpUtils.isDrawByBotp(view, pcEntityKey);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		this.setColumnColor();
	}

	@Override
	protected void handleQrCode(Object code) {
		super.handleQrCode(code);
		String pcEntityKey = this.getPcEntityKey();
		String entryKey = this.getEntryEntity();
		IEntryRowAddedHandler entryRowAddedHandler = this.getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this,
				entryRowAddedHandler);
	}

	/**
	 * 设置单据头和分录数量列颜色
	 */
	private void setColumnColor() {
		// The loaded data is preferred, getBill is the fallback, and colouring is skipped when
		// neither yields a bill.
		DynamicObject bill = curData == null || curData.length == 0 ? null : curData[0];
		if (bill == null) {
			bill = this.getBill();
		}
		if (bill == null) {
			return;
		}
		// The header's "billno" and the entries' "qty" are coloured; "qty" is also the column
		// checked for negative values.
		Set<String> headColumns = Collections.singleton("billno");
		Set<String> negativeNumColumns = new HashSet<>(16);
		Set<String> entryColumns = new HashSet<>(16);
		entryColumns.add("qty");

		negativeNumColumns.add("qty");
		String pcEntityKey = this.getPcEntityKey();

		// 设置负数字段颜色
		InverseBillHelper.handleInverseColumnByPcEntity(getView(), pcEntityKey, bill, headColumns,
				entryColumns, negativeNumColumns);
	}

	/**
	 * This resolves through the interface default, giving "mobim_productinentryedit" for any
	 * entry.
	 */
	public String getEntryFormKey() {
		return getEntryEditFormKey(this.getEntryEntity());
	}

	public String getViewFormId() {
		return "mobim_productbillinview";
	}

	@Override
	public void pagerClick(PagerClickEvent e) {
		// 获取pageCache
		IPageCache pageCache = this.getPageCache();

		// 获取pagerination显示的单页显示行数
		int pageSize = e.getPageRows();

		// 获取分录数据集合即分录数据的总行数
		DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
		int totalRows = entity.size();

		// 当前页码
		int currPageNum = e.getCurrentPageIndex();

		// 本页第一行的索引位置
		int startRowIndex = pageSize * (currPageNum - 1);

		// 本页最后一行的顺序位置
		int endRowSeq = startRowIndex + pageSize > totalRows ? totalRows : startRowIndex + pageSize;

		// 本页最后一行索引位置
		int endRowIndex = endRowSeq - 1;

		Set<String> negativeNumColumns = new HashSet<>(16);
		Set<String> entryColumns = new HashSet<>(16);
		entryColumns.add("qty");
		negativeNumColumns.add("qty");

		String isNegative = pageCache.get("isNegativeBill");

		// Any cached value other than exactly "true", including a missing one, counts as not
		// negative.
		boolean isNegativeBill = StringUtils.isNotEmpty(isNegative) && isNegative.equals("true");

		String pcEntityKey = this.getPcEntityKey();
		// 设置负数字段颜色
		InverseBillHelper.handleEntryInverseColumn(getView(), pcEntityKey, entryColumns,
				negativeNumColumns, isNegativeBill, startRowIndex, endRowIndex);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// Colours are reapplied when an entry or view form returns, since its changes may have
		// replaced the bound values.
		if ("viewCallBack".equals(e.getActionId()) || "callback".equals(e.getActionId())) {
			setColumnColor();
		}
	}
}
