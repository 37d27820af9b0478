/*
 * Turns the parameters of an AI command into a link to an instant inventory query.
 * SpeechRecognitionHelper.handleJITInvQueryParam builds the URL from the parameter map. An empty
 * URL yields a localized failure result asking the user to check the conditions; otherwise a URL
 * response with a localized title and link text is set on the event. The work runs inside a trace
 * span, and a close error that follows a failure is kept as suppressed on the original error.
 */
package kd.scmc.mobim.service.webservice;

import java.util.Map;
import java.util.Objects;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UrlModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.mobim.business.webservicehelper.SpeechRecognitionHelper;

public class JITInventoryQueryApiPlugin extends AbstractBillWebApiPlugin {

    private static final Log LOG = LogFactory.getLog(JITInventoryQueryApiPlugin.class);
    @Override
    public void doAICommand(AICommandEvent event) {
        TraceSpan traceSpan = Tracer.create("JITInventoryQueryApiPlugin","doAICommand");
        Throwable primaryError = null;
        try {
            // 先获取参数
            Map<String,Object> params = event.getCommand().getParameter();
            // The parameter map must be non-null, since toString is called on it directly before
            // the helper sees it.
            LOG.info("params from AI platform:" + params.toString());
            // 根据参数生成跳转URL
            String url = SpeechRecognitionHelper.handleJITInvQueryParam(params);
            // 如果URL为空，则提示用户检查条件
            if (url.isEmpty()){
                // An empty URL is answered with a failed result rather than an exception; the
                // helper's return must be non-null for isEmpty to run.
                ApiResult fail = ApiResult.fail(ResManager.loadKDString("请检查条件是否正确", "JITInventoryQueryApiPlugin_doAICommand_0", "scmc-mobim-form", new Object[0]));
                event.setResult(fail);
            }else {
                ApiResult apiResult = new ApiResult();
                UrlModel urlModel = new UrlModel();
                urlModel.setTitle(ResManager.loadKDString("即时库存查询", "JITInventoryQueryApiPlugin_doAICommand_1", "scmc-mobim-form", new Object[0]));
                urlModel.setUrl(url);
                urlModel.setContent(ResManager.loadKDString("去查看", "JITInventoryQueryApiPlugin_doAICommand_2", "scmc-mobim-form", new Object[0]));
                ResponseModel responseData = ResponseModel.createUrlResponse(urlModel);
                apiResult.setData(responseData);
                event.setResult(apiResult);
            }
        } catch (Throwable throwable) {
            primaryError = throwable;
            throw throwable;
        } finally {
            if (Objects.nonNull(traceSpan)){
                // Closing after a failure is guarded so a close error cannot mask the exception
                // already being rethrown.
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
