/*
 * Fills a read-only mobile form with one material's inventory settings for one inventory
 * organization, using the material and org IDs and numbers passed in the form's custom parameters.
 * After the data package is created, the plugin checks that both IDs are nonzero, then loads the
 * inventory record and sets the picture, the labels and the model fields from it and its linked
 * material. Combo values are turned into display names before they are written. Model writes go
 * through a local setValue that does nothing when no model is attached.
 */
package kd.scmc.mobim.plugin.form.invquery;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.url.UrlService;

public class MaterialAuxEditPlugin extends AbstractMobFormPlugin{
    private final static String MATERIALNAME = "materialname";
    private final static String MATERIALNUMBER = "materialnumber";
    private final static String MATERIALMODUL = "materialmodul";
    private final static String INVENTRYUNIT = "inventoryunit";
    private final static String ABCTYPE = "abctype";
    private final static String MININVQTY = "mininvqty";
    private final static String MAXINVQTY = "maxinvqty";
    private final static String SAFTYINVQTY = "saftyinvqty";
    private final static String REORDERPOINTQTY = "reorderpointqty";
    private final static String REORDERBATCHQTY = "reorderbatchqty";
    private final static String CONSUMPTION = "consumption";
    private final static String MINPACKQTY = "minpackqty";
    private final static String OUTBOUNDRULES = "outboundrules";
    private final static String LOTCODERULE = "lotcoderule";
    private final static String SHELFLIFE = "shelflife";
    private final static String IMAGEAP = "imageap";
    private final static String PICTUREFIELD = "picturefield";
    private final static String BASEUNITNAME = "baseunitname";

    /**
     * 创建数据包后处理
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // These casts depend on getParameter widening Integer to Long. A parameter of any other
        // non-Long type would make the cast throw ClassCastException.
        Long materialId = (Long)this.getParameter("materialId");
        String materialNumber = (String)this.getParameter("materialNumber");
        Long orgId = (Long)this.getParameter("orgId");
        String orgNumber = (String)this.getParameter("orgNumber");

        // A null or zero material or org ID leaves the form empty, with no query and no error.
        if (materialId != null && !materialId.equals(0l) && orgId != null && !orgId.equals(0l)) {

            this.initMaterialDetialInfo(materialId, materialNumber, orgId, orgNumber);
        }

    }
    
    /**
     * 初始化物料详情信息
     * @param materialId        物料ID
     * @param materialNumber    物料编码
     * @param orgId             组织ID
     * @param orgNumber         组织编码
     */
    protected void initMaterialDetialInfo(Long materialId, String materialNumber, Long orgId, String orgNumber) {
        // The record is loaded before any control is touched, so a missing record throws
        // KDBizException and nothing on the form is filled.
        DynamicObject invMaterial = getMaterialInventory(materialId, materialNumber, orgId, orgNumber);

        // Controls are only reached through the view, so a missing view skips image and label
        // updates while model values are still set.
        boolean isSetLabelValue = this.getView() != null;
        if(isSetLabelValue){
        	Image materialImage = (Image)this.getControl(IMAGEAP);
        	if(materialId != null && !materialId.equals(0l)){
        		String imageUrl = queryMaterial("id", materialId);
        		materialImage.setUrl(imageUrl);
			}else{
				// Clearing the URL stops a stale picture from remaining when no material ID is
				// given.
				materialImage.setUrl(null);
			}
        }
        if (invMaterial != null) {
            DynamicObject material = invMaterial.getDynamicObject("masterid");
            if (isSetLabelValue) {
                Label nameLabel = (Label)this.getView().getControl(MATERIALNAME);
                labelSetValue(nameLabel, material.getString("name"));

                Label numberLabel = (Label)this.getView().getControl(MATERIALNUMBER);
                labelSetValue(numberLabel, String.format(ResManager.loadKDString("编码：%1$s", "MaterialAuxEditPlugin_0", "scmc-mobim-form", new Object[0]), material.get("number")));
                Label modulLabel = (Label)this.getView().getControl(MATERIALMODUL);
                labelSetValue(modulLabel, String.format(ResManager.loadKDString("规格型号：%1$s", "MaterialAuxEditPlugin_1", "scmc-mobim-form", new Object[0]), material.get("modelnum")));

            }
            // The base unit comes from the material master, while the inventory unit comes from
            // the org-level inventory record.
            this.setValue("baseunit", material.getDynamicObject("baseunit"));
            this.setValue(INVENTRYUNIT, invMaterial.getDynamicObject(INVENTRYUNIT));
            // The stored combo value is replaced by its display name. A value that matches no
            // combo item is set as an empty string.
            if (invMaterial.get("abctype") != null) {
                IDataEntityProperty abcTypeProperty = (IDataEntityProperty)invMaterial.getDataEntityType().getProperties().get("abctype");
                Object abcType = this.DownValueConversionKey(abcTypeProperty, invMaterial.get("abctype"));
                this.setValue("abctype", abcType);
            }
            this.setValue(MININVQTY, invMaterial.getBigDecimal(MININVQTY));
            this.setValue(MAXINVQTY, invMaterial.getBigDecimal(MAXINVQTY));
            this.setValue(SAFTYINVQTY, invMaterial.getBigDecimal(SAFTYINVQTY));
            this.setValue(REORDERPOINTQTY, invMaterial.getBigDecimal(REORDERPOINTQTY));
            this.setValue(REORDERBATCHQTY, invMaterial.getBigDecimal(REORDERBATCHQTY));
            this.setValue(CONSUMPTION, invMaterial.getBigDecimal(CONSUMPTION));
            // Null and zero minimum pack quantities are skipped, so both labels keep their
            // designed text. For example, 12.500 becomes "12.5" with scale 1, giving the pattern
            // ",###.#" and the text "12.5". For 1500 the scale is 0, giving ",###" and the text
            // "1,500".
            BigDecimal minPackQtyTmp = invMaterial.getBigDecimal(MINPACKQTY);
            if (minPackQtyTmp != null && (minPackQtyTmp.compareTo(BigDecimal.ZERO) != 0)) {

                // Stripping zeros from 1500 gives 1.5E+3 with scale -3. Reparsing the plain string
                // "1500" brings the scale back to 0, so the pattern uses only as many decimal
                // places as the value really has.
                String minPackQtyStr = minPackQtyTmp.stripTrailingZeros().toPlainString();
                BigDecimal bigDecimal = new BigDecimal(minPackQtyStr);
                int scale = bigDecimal.scale();
                // 按去零后的小数位数构造千分位格式
                StringBuilder decimalFormatStr = new StringBuilder();
                decimalFormatStr.append(",###");
                if (scale > 0) {
                    decimalFormatStr.append('.');
                }
                for (int i = 0; i < scale; ++i) {
                    decimalFormatStr.append('#');
                }
                DecimalFormat decimalFt = new DecimalFormat(decimalFormatStr.toString());
                String unitName = material.getDynamicObject("baseunit").get("name").toString();
                Label minPackQtyLabel = (Label)this.getControl(MINPACKQTY);
                Label baseUnitNameL =  (Label) this.getControl(BASEUNITNAME);
                String minPackQty = decimalFt.format(bigDecimal);
                // The quantity and unit labels are set together, and only when the formatted text
                // is not "0".
                if(!"0".equals(minPackQty)){
                	minPackQtyLabel.setText(minPackQty);
                	baseUnitNameL.setText(unitName);
                }
                
            }

            // The combo display name is written first. If an outbound rule record exists, its name
            // then overwrites it, so the rule record wins when both are present.
            if (invMaterial.get(OUTBOUNDRULES) != null) {
                IDataEntityProperty outBoundRulesProprty = (IDataEntityProperty)invMaterial.getDataEntityType().getProperties().get(OUTBOUNDRULES);
                Object outBoundRules = this.DownValueConversionKey(outBoundRulesProprty, invMaterial.get(OUTBOUNDRULES));
                this.setValue(OUTBOUNDRULES, outBoundRules);
            }

            DynamicObject outBoundRule = invMaterial.getDynamicObject("outboundrule");
            if (outBoundRule != null) {
                String name = outBoundRule.getString("name");
                this.setValue(OUTBOUNDRULES, name);
            }

            if (invMaterial.getDynamicObject(LOTCODERULE) != null) {
                this.setValue(LOTCODERULE, invMaterial.getDynamicObject(LOTCODERULE).get("name"));
            }

            // The unit's combo display name is appended directly to the shelf-life number, with no
            // separator. For example, 30 and a unit named "days" give "30days". When the unit
            // matches no combo item, the conversion returns an empty string and the field is left
            // unset.
            IDataEntityProperty shelfLifeProprty = (IDataEntityProperty)invMaterial.getDataEntityType().getProperties().get("shelflifeunit");
            Object shelfLife = this.DownValueConversionKey(shelfLifeProprty, invMaterial.get("shelflifeunit"));
            if (shelfLife != null && !"".equals(shelfLife)) {
                this.setValue(SHELFLIFE, invMaterial.get("shelflife").toString() + shelfLife);
            }

        }

    }
    /**
     * The org's base-data filter limits the search to inventory-info records visible to that org,
     * and the masterid condition picks the material. An empty result throws an error that names
     * both numbers. Otherwise the first value of the returned map is used, so when several records
     * match, the map's iteration order decides which one is returned.
     */
    protected DynamicObject getMaterialInventory(Long materialId, String materialNumber, Long orgId, String orgNumber) {
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", orgId);
        QFilter masterFilter = new QFilter("masterid", "=", materialId);
        baseDataFilter.and(masterFilter);
        Map<Object, DynamicObject> invMaterial = BusinessDataServiceHelper.loadFromCache("bd_materialinventoryinfo", baseDataFilter.toArray());
        if (invMaterial == null || invMaterial.size() == 0) {

            String errMsg = String.format(ResManager.loadKDString("通过编码为【%1$s】的物料和编码为【%2$s】的库存组织匹配到的库存信息为空，请检查。",
                "MaterialAuxEditPlugin_2", "scmc-mobim-form", new Object[0]), materialNumber, orgNumber);
            throw new KDBizException(errMsg);
        }
        List<DynamicObject> invMaterials = new ArrayList(invMaterial.values());
        return invMaterials.get(0);
    }
    /**
     * 将下拉项的值转换为对应的显示名称，未匹配时返回空串
     */
    private Object DownValueConversionKey(IDataEntityProperty data, Object value) {
        // The items are scanned in order, and the name of the first item whose value equals the
        // given value is returned. The equals check is type-sensitive, so a stored value of a
        // different type from the item values never matches and yields "".
        Object result = "";
        Object name = "";
        ComboProp comboProp = (ComboProp)data;
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        
        for (ValueMapItem comboItem : comboItems) {
            result = comboItem.getValue();
            if (result.equals(value)) {
                name = comboItem.getName();
                break;
            }
        }
        return name;
    }
    /**
     * Parameters are read from the view's show parameters, so a view must exist. Integer values
     * are returned as Long so callers can cast to Long. Missing keys give null, and every other
     * type is returned unchanged.
     */
    protected Object getParameter(Object value) {
        FormShowParameter parame = this.getView().getFormShowParameter();
        Map<String, Object> customParams = (Map)parame.getCustomParams();
        Object v = customParams.get(value);
        if (v instanceof Integer) {
            return Long.valueOf(v.toString());
        } else {
            return customParams.get(value);
        }
    }
    /**
     * 根据条件获取物料图片
     *
     * @param property 过滤字段
     * @param value    过滤值
     * @return 图片完整地址，无图片时返回null
     */
    private String queryMaterial(String property, Object value) {
        // Only the picture field of the first matching bd_material row is read. A missing row, a
        // null picture or an empty picture all return null.
        QFilter[] qFilters = {new QFilter(property, "=", value)};
        DynamicObject materialPicturefie = QueryServiceHelper.queryOne("bd_material",PICTUREFIELD, qFilters);
        if (null != materialPicturefie) {
        	String pictureName ="";
        	Object picture = materialPicturefie.get(PICTUREFIELD);
        	if(picture == null || "".equals(pictureName = picture.toString())){
        		return null;
        	}else{
        		// The stored picture name is appended to the platform's image base URL, which is
        		// obtained by passing an empty path.
        		return UrlService.getImageFullUrl("") + pictureName;
        	}
        } else {
            return null;
        }
    }
    
    /**
     * Lets the loading code run when no data model is attached; in that case each write is
     * silently dropped.
     */
    protected void setValue(String key, Object value) {
        IDataModel model = this.getModel();
        if (model != null) {
            model.setValue(key, value);
        }
    }
    /**
     * BigDecimal values lose trailing zeros and are shown without exponent, so 2.50 shows as
     * "2.5". A null value clears the label to an empty string.
     */
    public static void labelSetValue(Label control ,Object value){
        String text = "";
        if (value instanceof BigDecimal) {
            text = ((BigDecimal)value).stripTrailingZeros().toPlainString();
        }else if(value != null ){
            text = value.toString();
        }


        control.setText(text);

    }

}
