/*
 * Answers an AI command with a list of warehouses to choose from, built from the map that
 * SpeechRecognitionHelper.getWareHouse returns. Each map entry becomes one select item, the items
 * are grouped under a localized title into a selects response, and that response is set as the
 * event's result, all inside a trace span.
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
 * 仓库是一个可枚举词条
 */
public class GetWareHouseApiPlugin extends AbstractBillWebApiPlugin {

    @Override
    public void doAICommand(AICommandEvent event) {
        TraceSpan traceSpan = Tracer.create("GetWareHouseApiPlugin","doAICommand");
        Throwable primaryError = null;
        try {
            Map<String,String> materialNumberAndNames = SpeechRecognitionHelper.getWareHouse();
            ApiResult apiResult = new ApiResult();
            List<SelectsModel.SelectItem> selectItems = new ArrayList<>(materialNumberAndNames.size());
            // Each entry's value is passed as the first SelectItem argument and its key as the
            // second; an empty map yields a response with no items.
            materialNumberAndNames.forEach((k,v)->{
                SelectsModel.SelectItem selectItem = new SelectsModel.SelectItem(v,k);
                selectItems.add(selectItem);
            });
            SelectsModel selectsModel = new SelectsModel(ResManager.loadKDString("仓库","GetWareHouseApiPlugin_0","scmc-mobim-form",new Object[0]),selectItems);
            ResponseModel responseModel = ResponseModel.createSelectsResponse(selectsModel);
            apiResult.setData(responseModel);
            event.setResult(apiResult);
        }catch (Throwable throwable){
            primaryError = throwable;
            // Precise rethrow lets Throwable be rethrown without a throws clause, since the try
            // body can only throw unchecked exceptions.
            throw throwable;
        }finally {
            if (Objects.nonNull(traceSpan)){
                if (Objects.nonNull(primaryError)) {
                    try {
                        traceSpan.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    // On success a close error is not caught and propagates to the caller.
                    traceSpan.close();
                }
            }
        }
    }
}
