/*
 * Answers an AI command with a list of inventory organizations to choose from.
 * SpeechRecognitionHelper supplies a map, each entry becomes one select item, and the items go
 * under a localized title into a selects response that is set as the event's result. All of this
 * runs inside a trace span that is closed on both the normal and the failing path.
 */
package kd.scmc.mobim.service.webservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.mobim.business.webservicehelper.SpeechRecognitionHelper;

/**
 * 库存组织是一个可枚举词条
 */
public class GetInvOrgApiPlugin extends AbstractBillWebApiPlugin {

    @Override
    public void doAICommand(AICommandEvent event) {
        TraceSpan traceSpan = Tracer.create("GetInvOrgApiPlugin","doAICommand");
        Throwable primaryError = null;
        try {
            Map<String,String> orgMap = SpeechRecognitionHelper.getInvOrg();
            ApiResult apiResult = new ApiResult();
            // Sized to the map because each entry adds exactly one item.
            List<SelectsModel.SelectItem> selectItems = new ArrayList<>(orgMap.size());
            // 把查询到的结果放入返回的data中
            orgMap.forEach((k,v)->{
                // The item takes the map value first and the key second, so an entry k to v
                // becomes SelectItem(v, k).
                SelectsModel.SelectItem selectItem = new SelectsModel.SelectItem(v,k);
                selectItems.add(selectItem);
            });
            SelectsModel selectsModel = new SelectsModel(ResManager.loadKDString("库存组织","GetInvOrgApiPlugin_0","scmc-mobim-form",new Object[0]),selectItems);
            ResponseModel responseModel = ResponseModel.createSelectsResponse(selectsModel);
            apiResult.setData(responseModel);
            event.setResult(apiResult);
        }catch (Throwable throwable){
            primaryError = throwable;
            throw throwable;
        }finally {
            if (Objects.nonNull(traceSpan)){
                // After a failure, a close error is attached as suppressed so the original error
                // is still the one rethrown.
                if (Objects.nonNull(primaryError)) {
                    try {
                        traceSpan.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    traceSpan.close();
                }
            }
        }
    }
}
