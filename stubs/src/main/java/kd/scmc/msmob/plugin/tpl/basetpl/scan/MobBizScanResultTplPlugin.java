// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.scan.MobBizScanResultTplPlugin: the page that shows what a scanned code names.
package kd.scmc.msmob.plugin.tpl.basetpl.scan;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * The page opens with the code ("barCode") and the org ("orgid"); the code is parsed once, and
 * setData shows the result on the new page. A click on the toolbar "mtoolbarap" opens the stock
 * query (mobim_invquery) with the org and the conditions that setData cached in "filterConditions".
 */
public abstract class MobBizScanResultTplPlugin extends AbstractMobFormPlugin {

    private static final String TOOLBAR = "mtoolbarap";

    private QrCodeResult parseResult;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(TOOLBAR);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setData();
    }

    public void setData() {
    }

    public QrCodeResult getParseResult() {
        if (parseResult == null) {
            parseResult = BarcodeParseHelper.qrCodeParse((String) this.getView().getFormShowParameter().getCustomParam("barCode"));
        }
        return parseResult;
    }

    public DynamicObject getWarehouse(Object number) {
        return byNumber("bd_warehouse", number);
    }

    public DynamicObject getLocation(Object number) {
        return byNumber("bd_location", number);
    }

    public DynamicObject getMaterial(Object number) {
        return byNumber("bd_material", number);
    }

    private static DynamicObject byNumber(String entity, Object number) {
        return BusinessDataServiceHelper.loadSingle(entity, "id,number,name", new QFilter[] {new QFilter("number", "=", number)});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String conditions = this.getPageCache().get("filterConditions");
        if (!TOOLBAR.equals(((Control) evt.getSource()).getKey()) || conditions == null) {
            return;
        }
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("mobim_invquery");
        JSON.parseObject(conditions).forEach(parameter::setCustomParam);
        parameter.setCustomParam("orgid", this.getView().getFormShowParameter().getCustomParam("orgid"));
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(parameter);
    }
}
