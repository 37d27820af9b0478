/*
 * Drives the mobile detail page for the post-conversion materials that belong to one row of the
 * parent bill's entry. When the page is created, and after each previous or next move, it loads
 * the PC entity from the parent view's cache into curData and rebuilds the page through the
 * inherited initBillInfo. On first load, this class's initBillInfo stores the parent's current
 * entry row index in the page cache under "row", and getSubEntryFieldValue later uses that index
 * to find the PC entry row. Material names are copied into "material2name" for every row on load,
 * and for the visible rows each time the card entry pager changes page.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.scmc.mobim.plugin.form.adjustbill.cache.MobBizBillTplCachePlugin;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.common.utils.MobileControlUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.FormPluginHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IEntryFieldKeys;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;

/**
 * 转换后物料信息详情页面插件
 */
public class AdjustBillSubViewPlugin extends MobBizBillTplCachePlugin implements IAdjustBillPagePlugin, PagerClickListener, IEntryFieldKeys {

	protected static final String OP_COMPLETE = "completeop";

	/**
	 * The key used to look up the data source configuration is this view's own entity id.
	 */
	public String getDatasourceConfigMobileKey() {
		return this.getView().getEntityId();
	}

	/**
	 * The context carries one mapping index, for the "billentry" entry, bound to this view.
	 */
	public VisitingContext getVisitingContext() {
		VisitingContext visitingContext = new VisitingContext();
		visitingContext.addEntryMappingIndex(
				new EntryMappingIndex("billentry", this.getView()));
		return visitingContext;
	}

	/**
	 * Resolves a sub-entry field value in three steps: it picks the parent entry row by the cached
	 * "row" index, then the PC sub-entry row whose primary key equals the id stored in the mobile
	 * row, then reads the field. Returns null only when currEntityObject is null.
	 */
	@Override
	protected Object getSubEntryFieldValue(final DynamicObject currEntityObject, final String pcEntryKey,
			final String pcSubEntryKey,
			String pcSubEntryFieldKey,
			final int subEntryRowIndex) {
		if (null == currEntityObject) {
			return null;
		}

		final IDataModel model = this.getModel();
		final DataSourceConfig dataSourceConfig = this.getDataSourceConfig();

		final EntryMappingRelationship entryMappingRelationship = DataSourceConfigHelper.getEntryMappingRelationship(
				dataSourceConfig,
				pcSubEntryKey);

		final String mobSubEntryIdKey = entryMappingRelationship.getMobEntryIdKey();
		// The mobile sub-entry row holds the primary key of its PC sub-entry row under the mapped
		// id key, so the value is read as a Long.
		final Long mobSubEntryId = (Long) model.getValue(mobSubEntryIdKey, subEntryRowIndex);

		final DynamicObjectCollection entryRowColl = currEntityObject.getDynamicObjectCollection(pcEntryKey);
		// Depends on initBillInfo having stored "row" in the page cache earlier.
		final int currRowIndexOfParent = getCurrRowIndexOfParent();
		final DynamicObject entryRow = entryRowColl.get(currRowIndexOfParent);

		final DynamicObjectCollection subEntryRowColl = entryRow.getDynamicObjectCollection(pcSubEntryKey);
		// Matching on the primary key rather than the position means the mobile rows may be
		// ordered differently from the PC rows. Optional.get throws NoSuchElementException when no
		// row has that id.
		final DynamicObject currSubEntryRow = subEntryRowColl.stream().filter(subEntryRow -> {
			// 根据 Id 进行值的替换，确保不错乱
			return subEntryRow.getPkValue().equals(mobSubEntryId);
		}).findFirst().get();

		// Keeps only the text after the last dot, so "material.name" becomes "name" while "qty"
		// stays as it is.
		pcSubEntryFieldKey = pcSubEntryFieldKey.contains(".") ? pcSubEntryFieldKey.substring(pcSubEntryFieldKey.lastIndexOf(".") + 1) : pcSubEntryFieldKey;
		return currSubEntryRow.get(pcSubEntryFieldKey);
	}

	/**
	 * 父页面传递显示信息
	 */
	private void setClickValue() {
		// The title, which includes the row count from getMainEntryTitle, is written into the
		// "mldetails_label" control.
		final String mainEntryTitle = this.getMainEntryTitle();
		MobileControlUtils.updateLabelText(this.getView(), "mldetails_label", mainEntryTitle);
	}

	/*
	 * 从页面缓存中读取父页面当前行号
	 */
	protected int getCurrRowIndexOfParent() {
		final IPageCache pageCache = this.getPageCache();
		// Integer.parseInt throws NumberFormatException if "row" was never stored, so initBillInfo
		// must run first.
		final String row = pageCache.get("row");
		return Integer.parseInt(row);
	}

	@Override
	public void click(final EventObject evt) {
		super.click(evt);
		final Control c = (Control) evt.getSource();
		final String key = c.getKey();
		// Every clicked control key is passed on, and the helper decides whether the key means a
		// move.
		this.goPreviousOrGoNext(key);
	}

	/**
	 * 实现上一条and下一条
	 */
	protected void goPreviousOrGoNext(final String key) {
		// A negative result from the helper skips the reload.
		final int newRowIndex = FormPluginHelper.goPreviousOrGoNext(this, key);
		if (newRowIndex >= 0) {
			// The reload calls super.initBillInfo, not this class's override, so here the "row"
			// cache is not rewritten and the material names are not recomputed.
			final DynamicObject pcEntity = this.getPcEntityFromCache();
			this.curData = new DynamicObject[] { pcEntity };
			super.initBillInfo();
		}
	}

	/**
	 * 实现上一条
	 */
	private boolean isFirstRowIndex(final int row) {
		// For row 0 it shows the localized "already the first one" message and returns true.
		if (row == 0) {
			final String upMsg = String.format(
					ResManager.loadKDString("已经是第一个。", "EntryEditTplPlugin_1", "scmc-mobim-form",
							new Object[0]));
			this.getView().showMessage(upMsg);
			return true;
		}
		return false;
	}

	/**
	 * 实现下一条
	 */
	private boolean isEndRowIndex(final int entryCurrentRowIndex, final int row) {
		// When row equals entryCurrentRowIndex it shows the "already the last one" message and
		// returns true.
		if (row == entryCurrentRowIndex) {
			final String downMsg = String.format(
					ResManager.loadKDString("已经是最后一个。", "EntryEditTplPlugin_0", "scmc-mobim-form",
							new Object[0]));
			this.getView().showMessage(downMsg);
			return true;
		}
		return false;
	}

	// 根据行号范围更新物料名称
	protected void setMaterialName(final int startIndex, final int endIndex) {

		// Both bounds are inclusive. Rows with no material are skipped, the name is read from the
		// material's masterid, and it is written only if the model has a "material2name" property.
		final IDataModel model = this.getModel();
		final IFormView view = this.getView();

		// All the writes in the loop happen between beginInit and endInit.
		model.beginInit();

		// 填报物料
		for (int i = startIndex; i <= endIndex; i++) {
			final DynamicObject materialInfo = (DynamicObject) model.getValue("material", i);
			if (null != materialInfo) {
				final DynamicObject material = materialInfo.getDynamicObject("masterid");
				final String fieldValue = material.getString("name");
				final IDataEntityProperty materialNameProp = model.getProperty("material2name");
				if (null != materialNameProp) {
					model.setValue("material2name", fieldValue, i);
					view.updateView("material2name", i);
				}
			}
		}

		model.endInit();
	}

	@Override
	protected IPageCache getMainPageCache() {
		// The main page cache is this view's own page cache.
		return this.getView().getPageCache();
	}

	public IFormView getParentView() {
		return this.getView().getParentView();
	}

	/**
	 * These keys are registered for clicks in registerListener, and "completeop" equals
	 * OP_COMPLETE.
	 */
	private String[] button = { "godownuo", "goupop", "completeop" };
	private static final String OP_AFTER_SCMC_INV_QUERY = "after_scmcinvquery";

	@Override
	public IFormView getPcEntityStorageView() {
		// The PC entity is kept in the parent view, so the cache lookups go there.
		return this.getView().getParentView();
	}

	@Override
	public void initBillInfo() {
		// The parent's current row must be cached before super.initBillInfo, because building the
		// page reads sub-entry values through getCurrRowIndexOfParent.
		final int entryEntityIndex = this.getView().getParentView().getModel().getEntryCurrentRowIndex(this.getEntryEntity());
		this.getPageCache().put("row", String.valueOf(entryEntityIndex));
		super.initBillInfo();

		// With no rows the range is 0 to -1, so setMaterialName writes nothing.
		final int entryRowCount = this.getModel().getEntryRowCount("entryentity");
		this.setMaterialName(0, entryRowCount - 1);
	}

	/**
	 * 注册按上下条事件
	 */
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		this.addClickListeners(this.button);

		final CardEntry cardEntry = this.getControl("entryentity");
		cardEntry.addPagerClickListener(this);
	}

	public void afterCreateNewData(final EventObject e) {
		// Loads the data the same way navigation does, but calls this class's initBillInfo, so the
		// "row" cache is filled.
		final DynamicObject pcEntity = this.getPcEntityFromCache();
		this.curData = new DynamicObject[] { pcEntity };
		this.initBillInfo();
	}

	public void pagerClick(final PagerClickEvent e) {
		
		final IDataModel model = this.getModel();
		
		final int totalRowCount = model.getEntryRowCount("entryentity");
		final int pageRows = e.getPageRows();
		final int currPageIndex = e.getCurrentPageIndex();
		// Page indexes start at 1. With 10 rows per page, page 3 and 25 rows in total, start is 20
		// and currRows is 30, which exceeds 25, so the end is 24. Page 2 would cover rows 10 to
		// 19.
		final int startRowIndex = pageRows * (currPageIndex - 1);
		
		final int currRows = pageRows * currPageIndex;
		final int endRowIndex = currRows > totalRowCount ? totalRowCount - 1 : currRows - 1;
		
		this.setMaterialName(startRowIndex, endRowIndex);
	}

	/**
	 * 获取主体实体页签标题
	 */
	protected String getMainEntryTitle() {

		final IDataModel model = this.getModel();
		final String entryKey = this.getEntryEntity();
		final int entryRowCount = model.getEntryRowCount(entryKey);

		// The count of main entry rows is formatted into the localized "post-conversion material
		// details" title.
		final String mainEntryTitle = String.format(
				ResManager.loadKDString("转换后物料明细（共%s条）",
						"AdjustBillSubViewPlugin_getMainEntryTitle_0",
						"scmc-mobim-form", new Object[0]),
				entryRowCount);

		return mainEntryTitle;
	}
	
	public void itemClick(final ItemClickEvent evt) {
		
		final String opItemKey = evt.getItemKey();
		final Control control = (Control) evt.getSource();
		final String ctrlKey = control.getKey();

		// Only the inventory query item is handled; it passes the control key and the "material"
		// field to clickMobInvQueryOp.
		switch (opItemKey) {
			case OP_AFTER_SCMC_INV_QUERY:
				this.clickMobInvQueryOp(ctrlKey, opItemKey, "material");
				break;
			default:
				break;
		}
	}

	public List<String> getFieldKeys() {
		return null;
	}
	
}
