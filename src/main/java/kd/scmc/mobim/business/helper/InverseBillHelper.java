/*
 * Decides whether a bill is inverse from the business direction of its inventory scheme's
 * transceiver type, and flips that answer for charge-off bills when a PC entity is judged. The
 * handle* entry points then paint head controls and card-entry rows red for inverse bills and grey
 * otherwise. Only for inverse bills do they rewrite the chosen amount columns to absolute values,
 * either in the mobile model alone or also in the PC entity kept in the page cache. Color setting
 * always runs before value rewriting.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.mobim.common.consts.InvSchemeConst;
import kd.scmc.mobim.common.utils.MobileControlUtils;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

import org.apache.commons.lang3.StringUtils;

public class InverseBillHelper {
	
	private static final Log log = LogFactory.getLog(InverseBillHelper.class);
	
	private static final String COLOR_ORANGE = "#ff991c";
	
	private static final String COLOR_RED = "#ff0000";

    private static final String COLOR_GREY = "#212121";
    
    /**
     * Judges from the inventory scheme alone, with no charge-off flip, and delegates.
     */
    public static void handleInverseColumn(IFormView view, DynamicObject invScheme, Set<String> headColumns, Set<String> entryColumns, Set<String> negativeNumColumn) {
        boolean isNegativeBill = isInverseBill(invScheme);
        handleInverseColumn(view, headColumns, entryColumns, negativeNumColumn, isNegativeBill);
    }

    /**
     * Colors are always applied, red or grey, so a repeated call with a false flag resets them to
     * grey; amounts are rewritten only for inverse bills.
     */
    public static void handleInverseColumn(IFormView view, Set<String> headColumns, Set<String> entryColumns, Set<String> negativeNumColumn, boolean isNegativeBill) {
        IDataModel model = view.getModel();
        setInverseColumnColor(view, entryColumns.toArray(new String[0]), isNegativeBill);
        setInverseHeadColumnColor(view, headColumns.toArray(new String[0]), isNegativeBill);
        if (isNegativeBill) {
            setInverseValues(model, negativeNumColumn.toArray(new String[0]));
        }
    }

    /**
     * Colors only rows startIndex through endIndex, both inclusive, but the value rewrite still
     * covers every entry row.
     */
    public static void handleMentryInverseColumn(IFormView view, Set<String> entryColumns, Set<String> negativeNumColumn, boolean isNegativeBill, int startIndex, int endIndex) {
        IDataModel model = view.getModel();
        setMentryColumsColor(view, entryColumns.toArray(new String[0]), isNegativeBill, startIndex, endIndex);
        if (isNegativeBill) {
            setInverseValues(model, negativeNumColumn.toArray(new String[0]));
        }
    }
	
	public static void setInverseColumnColor(IFormView view, String[] redColumns) {
		IDataModel model = view.getModel();
		boolean isInverseBill = isInverseBill(model);
		setEntryColumsColor(view, redColumns, isInverseBill);
	}

	public static void setInverseColumnColor(IFormView view, String[] redColumns, boolean isInverseBill) {
	    setEntryColumsColor(view, redColumns, isInverseBill);
    }
	
	@Deprecated
	public static void setInverseHeadColumnColor(IFormView view, String[] redColumns) {
		IDataModel model = view.getModel();
		boolean isInverseBill = isInverseBill(model);
		setHeadColumsColor(view, redColumns, isInverseBill);
	}

    /**
     * Uses the charge-off-aware judgement on the PC entity instead of reading the scheme from the
     * model.
     */
    public static void setInverseHeadColumnColorByPcEntity(IFormView view, DynamicObject pcEntity, String[] redColumns) {
        boolean isInverseBill = judgeIsInverseBillByPcEntity(pcEntity);
        setHeadColumsColor(view, redColumns, isInverseBill);
    }

    /**
     * Loads the whole bill of form pcBillKey by id just to return its invscheme reference.
     */
    public static DynamicObject getInvScheme(String pcBillKey, Long billId) {
	    DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, pcBillKey);
	    return bill.getDynamicObject("invscheme");
    }

    public static void setInverseHeadColumnColor(IFormView view, String[] redColumns, boolean isInverseBill) {
        setHeadColumsColor(view, redColumns, isInverseBill);
    }

	/**
	 * Each found control gets an "updateControlMetadata" client action whose payload is the
	 * control key followed by a map with "fc" set to the font color. Keys with no control are
	 * skipped.
	 */
	public static void setHeadColumsColor(IFormView view, String[] redColumns, boolean isInverseBill) {
		for(String column : redColumns) {
			Control control = view.getControl(column);
			if (control == null) {
				continue;
			}
			String key = control.getKey();
			Map<String, Object> dataMap = new HashMap<>(32);
			List<Object> list = new ArrayList<>();
			list.add(key);
			list.add(dataMap);
			String color = COLOR_GREY;
			if(isInverseBill) {
				color = COLOR_RED;
			}
			dataMap.put("fc", color);
			IClientViewProxy proxy = (IClientViewProxy) control.getView().getService(IClientViewProxy.class);
			proxy.addAction("updateControlMetadata", list);
		}
	}
	
	/**
	 * Replaces each listed column of every "entryentity" row by its absolute value, with null read
	 * as zero, so -5 becomes 5 and an empty cell becomes 0.
	 */
	public static void setInverseValues(IDataModel model, String[] needInverseColumns) {
		DynamicObjectCollection entry = model.getEntryEntity("entryentity");
		int size = entry.size();
		for (int i = 0; i < size; i++) {
			for(String column : needInverseColumns) {
				BigDecimal value = entry.get(i).getBigDecimal(column);
				if (value == null) {
					value = BigDecimal.ZERO;
				}
				DataChangeHelper.setValue(model, column, value.abs(), i, false);
			}
		}
	}

    @Deprecated
    public static void handleInverseColumn(IFormView view, String pcEntityKey, DynamicObject invScheme, Set<String> headColumns, Set<String> entryColumns, Set<String> negativeNumColumn) {
        boolean isNegativeBill = isInverseBill(invScheme);
        handleInverseColumn(view, pcEntityKey, headColumns, entryColumns, negativeNumColumn, isNegativeBill);
    }

    /**
     * Judges from the PC entity, so a charge-off bill flips the direction given by its scheme.
     */
    public static void handleInverseColumnByPcEntity(IFormView view, String pcEntityKey, DynamicObject pcEntity, Set<String> headColumns, Set<String> entryColumns, Set<String> negativeNumColumn) {
        boolean isNegativeBill = judgeIsInverseBillByPcEntity(pcEntity);
        handleInverseColumn(view, pcEntityKey, headColumns, entryColumns, negativeNumColumn, isNegativeBill);
    }

    /**
     * Colors first, then amounts are made absolute in both the cached PC entity and the mobile
     * model.
     */
    public static void handleInverseColumn(IFormView view, String pcEntityKey, Set<String> headColumns, Set<String> entryColumns, Set<String> negativeNumColumn, boolean isNegativeBill) {
        setInverseColumnColor(view, entryColumns.toArray(new String[0]), isNegativeBill);
        setInverseHeadColumnColor(view, headColumns.toArray(new String[0]), isNegativeBill);
        if (isNegativeBill) {
            setInverseValues(view, pcEntityKey, negativeNumColumn.toArray(new String[0]));
        }
    }

    public static void handleEntryInverseColumn(IFormView view, String pcEntityKey, Set<String> entryColumns, Set<String> negativeNumColumn, boolean isNegativeBill, int startIndex, int endIndex) {
        setMentryColumsColor(view, entryColumns.toArray(new String[0]), isNegativeBill, startIndex, endIndex);
        if (isNegativeBill) {
            setInverseValues(view, pcEntityKey, negativeNumColumn.toArray(new String[0]));
        }
    }

	/**
	 * Rows of the cached entity's "billentry" and the model's "entryentity" are matched by index
	 * i, so both must hold the same rows in the same order.
	 */
	public static void setInverseValues(IFormView view, String pcEntityKey, String[] needInverseColumns) {
	    DynamicObject entity = EntityCacheHelper.getPcEntityFromCache(view, pcEntityKey);
		DynamicObjectCollection entry = entity.getDynamicObjectCollection("billentry");
		IDataModel model = view.getModel();
		int size = entry.size();
		for (int i = 0; i < size; i++) {
			for(String column : needInverseColumns) {
				DynamicObject entryDyn = entry.get(i);
				BigDecimal value = entryDyn.getBigDecimal(column);
				if (value == null) {
					value = BigDecimal.ZERO;
				}
				entryDyn.set(column, value.abs());
				DataChangeHelper.setValue(model, column, value.abs(), i, false);
			}
		}
        // Stored back in the page cache once, after every row and column has been updated.
        EntityCacheHelper.savePcEntityToPageCache(view, entity);
	}

    /**
     * @description  根据模型中的库存事务判断单据是否为反向单据
     */
	@Deprecated
	public static boolean isInverseBill(IDataModel model) {
		// A KDException while reading or judging the scheme is logged as a warning, and the bill
		// is then treated as not inverse.
		try {
			DynamicObject invScheme = (DynamicObject) model.getValue("invscheme");
			return isInverseBill(invScheme);
		} catch(KDException e) {
			log.warn(e);
		}
		return false;
	}

    /**
     * Starts from the scheme direction and flips it when ischargeoff is true. Direction "1"
     * without charge-off is inverse, "1" with charge-off is not, and any other direction with
     * charge-off is inverse. Any exception, including the configuration errors from isInverseBill,
     * is logged and gives false.
     */
    public static boolean judgeIsInverseBillByPcEntity(DynamicObject pcEntity) {
        try {
            DynamicObject invScheme = pcEntity.getDynamicObject("invscheme");
            boolean caBill = pcEntity.getBoolean("ischargeoff");
            boolean negativeBill = isInverseBill(invScheme);
            if(caBill) {
                return !negativeBill;
            }
            return negativeBill;
        } catch(Exception e) {
            log.warn(e);
        }
        return false;

    }

    /**
     * @param invScheme 事务类型
     * @description  判断业务的direction是正或负向
     */
	@Deprecated
    public static boolean isInverseBill(DynamicObject invScheme) {

		// A missing scheme counts as not inverse rather than failing.
		if(invScheme ==null ) {
			return false;
		}
		boolean isInverseBill = false;
		// Reloaded from cache by primary key with every selector in InvSchemeConst, so the
		// argument only needs a valid pk.
		invScheme = BusinessDataServiceHelper.loadSingleFromCache(invScheme.getPkValue(), "im_invscheme", InvSchemeConst.getAllSelector());
		DynamicObject transceiverType = invScheme.getDynamicObject("transceivertype");
		if(transceiverType==null) {
			throw new KDBizException(ResManager.loadKDString("当前库存事务未配置收发类型，请联系管理员配置！", "InverseBillHelper_0", "scmc-mobim-form"));
		}
		// Only bizdirection "1" marks an inverse bill, and any other non-empty value gives false.
		// An empty value, like a missing transceiver type, throws a KDBizException asking for
		// configuration.
		String bizDirection = transceiverType.getString("bizdirection");
		if(StringUtils.isEmpty(bizDirection)) {
			throw new KDBizException(ResManager.loadKDString("当前库存事务的时收发类型未配置业务方向，请联系管理员配置！", "InverseBillHelper_1", "scmc-mobim-form"));
		}else if("1".equals(bizDirection)){
			isInverseBill = true;
		}
		return isInverseBill;
	}
	/**
	 * 
	 * @description 设置分录的列颜色（分录）
	 * @param redColumns 待设置的列的key
	 * @param isInverseBill 是否需要变色的单据 
	 */
	public static void setEntryColumsColor(IFormView view, String[] redColumns, boolean isInverseBill) {
		// Returns early on a null or empty entry; otherwise it colors every row, 0 to size - 1.
		DynamicObjectCollection entity = view.getModel().getEntryEntity("entryentity");
		if(entity == null || entity.isEmpty()) {
			return;
		}
		
		setMentryColumsColor(view, redColumns, isInverseBill, 0, entity.size() - 1);
	}
	
	/**
	 * endIndex is inclusive, and only emptiness is checked, so callers must pass indexes inside
	 * the entry's rows. The same one-key "fc" map is applied to the listed columns of each row
	 * through the card entry control.
	 */
	public static void setMentryColumsColor(IFormView view, String[] redColumns, boolean isInverseBill, int startIndex, int endIndex) {
		CardEntry grid = (CardEntry)view.getControl("entryentity");
		DynamicObjectCollection entity = view.getModel().getEntryEntity("entryentity");
		if(entity == null || entity.isEmpty()) {
			return;
		}
		Map<String, Object> proData = new HashMap<String, Object>(2);
		String color = COLOR_GREY;
		if(isInverseBill) {
			color = COLOR_RED;
		}
		proData.put("fc", color);
		for (int i = startIndex; i <= endIndex; i++) {
			MobileControlUtils.setCardEntryRowProperties(grid, i, proData, redColumns);
		}
        
	}

    /**
     * Bills of forms im_initbill and im_locationtransfer, compared ignoring case, are never red;
     * all others use the charge-off-aware judgement.
     */
    public static Boolean isRedBill(DynamicObject pcEntity) {
        if (noInvScheme(pcEntity)) {
            return false;
        }
        return judgeIsInverseBillByPcEntity(pcEntity);
    }

    private static boolean noInvScheme(DynamicObject pcEntity) {
        String formId = pcEntity.getDataEntityType().getName();
        return "im_initbill".equalsIgnoreCase(formId) || "im_locationtransfer".equalsIgnoreCase(formId);
    }
}
