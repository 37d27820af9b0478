/*
 * Shows bill details on mobile with inverse-bill colouring and page-aware column handling. After
 * creation it caches whether the first bill is red, but only when the bill has an invscheme field.
 * For bills drawn by BOTP it hides the new-entry and scan controls. Each pager click passes the
 * current page's row range to InverseBillHelper. Colouring of the bill number and quantity columns
 * runs after binding and again when the viewCallBack or callback child closes.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.common.utils.BotpUtils;
import kd.scmc.mobim.common.utils.MetaUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;
import kd.scmc.msmob.pojo.DataSourceConfig;

/**
 * 移动端查看单据详情模板
 *
 */
@SuppressWarnings("rawtypes")
public class MobImBillInfoPlugin extends MobPushTargetBillInfoPlugin implements PagerClickListener {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The entryentity control must be a CardEntry, or the cast fails before the pager listener
		// is added.
		CardEntry entry = (CardEntry) this.getControl("entryentity");
		entry.addPagerClickListener(this);
	}

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        if (curData != null && curData.length > 0 && MetaUtils.isExistFieldKey(curData[0], "invscheme")) {
            Boolean isNegativeBill = InverseBillHelper.isRedBill(curData[0]);
            // Stored as the string "true" or "false"; pagerClick reads it back from the page
            // cache.
            this.getPageCache().put("isNegativeBill", String.valueOf(isNegativeBill));
        }
		boolean isDraw = this.isDrawByBotp();
		if (isDraw) {
			// All three controls are hidden only when BotpUtils reports the bill as drawn by BOTP;
			// otherwise their visibility is left alone.
			this.getView().setVisible(Boolean.FALSE, new String[] { "newentryop" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "scanbtn" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "scan" });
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
    public void pagerClick(PagerClickEvent event) {
        IPageCache pageCache = this.getPageCache();
        int pageSize = event.getPageRows();
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        int totalRows = entity.size();

        int currPageNum = event.getCurrentPageIndex();
        // Rows are zero-based and page numbers start at 1. With 10 rows per page, page 3 and 25
        // rows, start is 20, the end is capped at 25, and the last index is 24.
        int startRowIndex = pageSize * (currPageNum - 1);
        int endRowSeq = startRowIndex + pageSize > totalRows ? totalRows : startRowIndex + pageSize;
        int endRowIndex = endRowSeq - 1;

        Set<String> negativeNumColumns = new HashSet<>(16);
        Set<String> entryColumns = new HashSet<>(16);
        //数量列
        entryColumns.add("qty");
        //辅助数量列
        entryColumns.add("qtyunit2nd");
        negativeNumColumns.add("qty");
        negativeNumColumns.add("qtyunit2nd");
        
        String isNegative = pageCache.get("isNegativeBill");
        // A missing cache entry counts as not negative, since only the exact string "true" is
        // accepted.
        boolean isNegativeBill = StringUtils.isNotEmpty(isNegative) && isNegative.equals("true");

		DataSourceConfig dataSourceConfig = this.getDataSourceConfig();
		String pcEntityKey = dataSourceConfig.getPcEntityKey();
		
        // Both quantity columns are passed as entry columns and as columns that may hold negative
        // numbers, limited to rows on the current page.
        InverseBillHelper.handleEntryInverseColumn(getView(), pcEntityKey, entryColumns, negativeNumColumns, isNegativeBill, startRowIndex, endRowIndex);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    	super.closedCallBack(e);
        // Colours are reapplied when either of these two child views closes, as the returned data
        // may differ.
        if ("viewCallBack".equals(e.getActionId()) || "callback".equals(e.getActionId())) {
            this.setColumnColor();
        }
    }
    
    private void setColumnColor() {
    	// Prefers the first loaded bill and falls back to getBill; with neither, nothing is
    	// coloured.
    	DynamicObject bill = curData != null && curData.length != 0 ? curData[0] : null;
		if (bill == null) {
			bill = this.getBill();
		}
		if (bill == null) {
			return;
		}
		
		// The bill number is the only header column affected; entries use qty and qtyunit2nd.
		Set<String> headColumns = Collections.singleton("billno");
		Set<String> negativeNumColumns = new HashSet<>(16);
		Set<String> entryColumns = new HashSet<>(16);
		//数量列
		entryColumns.add("qty");
		//辅助数量列
		entryColumns.add("qtyunit2nd");
		negativeNumColumns.add("qty");
		negativeNumColumns.add("qtyunit2nd");
		
		DataSourceConfig dataSourceConfig = this.getDataSourceConfig();
		String pcEntityKey = dataSourceConfig.getPcEntityKey();
		
		InverseBillHelper.handleInverseColumnByPcEntity(getView(), pcEntityKey, bill, headColumns, entryColumns, negativeNumColumns);
    }
}
