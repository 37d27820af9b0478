/*
 * Turns the parameters of an AI command into a link to an outbound and inbound bill query.
 * SpeechRecognitionHelper.handleInAndOutBillParam builds the URL from the parameter map. An empty
 * URL becomes a localized failure result asking the user to check the conditions, and any other
 * URL becomes a URL response with a localized title and link text set on the event. Everything
 * runs inside a trace span closed in the finally block.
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

public class OutBillAndInBillQueryApiPlugin extends AbstractBillWebApiPlugin {
    private static final Log LOG = LogFactory.getLog(OutBillAndInBillQueryApiPlugin.class);

    /**
     * The trace span is created under the name IssueAndReceiptQueryApiPlugin rather than this
     * class's name, so traces for this command appear under that name.
     */
    @Override
    public void doAICommand(AICommandEvent event) {
        // 创建跟踪Span
        TraceSpan traceSpan = Tracer.create("IssueAndReceiptQueryApiPlugin","doAICommand");
        Throwable primaryError = null;
        try {
            // 从AI开放平台获取到的参数
            Map<String, Object> params = event.getCommand().getParameter();
            LOG.info("从AI平台传递过来的参数" + params.toString());
            // 根据参数生成出入库单查询的跳转URL
            String convertedUrl = SpeechRecognitionHelper.handleInAndOutBillParam(params);
            // 当前的URL为空的话，提示用户检查条件是否正确
            if (convertedUrl.isEmpty()){
                // Reached when the helper produced no URL; the result is a failure carrying the
                // localized hint, and no exception is raised.
                ApiResult fail = ApiResult.fail(ResManager.loadKDString("请检查条件是否正确", "OutBillAndInBillQueryApiPlugin_doAICommand_0", "scmc-mobim-form", new Object[0]));
                event.setResult(fail);
            }else {
                ApiResult apiResult = new ApiResult();
                UrlModel urlModel = new UrlModel();
                urlModel.setTitle(ResManager.loadKDString("出入库订单查询", "OutBillAndInBillQueryApiPlugin_doAICommand_1", "scmc-mobim-form", new Object[0]));
                urlModel.setUrl(convertedUrl);
                urlModel.setContent(ResManager.loadKDString("去查看", "OutBillAndInBillQueryApiPlugin_doAICommand_2", "scmc-mobim-form", new Object[0]));
                ResponseModel responseData = ResponseModel.createUrlResponse(urlModel);
                apiResult.setData(responseData);
                event.setResult(apiResult);
            }
        } catch (Throwable throwable) {
            primaryError = throwable;
            // Rethrown unchanged after being recorded, so the finally block can tell a failed run
            // from a successful one.
            throw throwable;
        } finally {
            if (Objects.nonNull(traceSpan)){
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
