/*
 * Exposes one open API endpoint that starts an order fulfilment run plan. executeRunPlan turns the
 * string ids in the request into longs and rejects the first bad one with mps.420002. It then
 * calls the execute service obtained from ServiceFactory and wraps the run log id it returns.
 * Business exceptions map to mps.420003 with their own message, and every other failure maps to
 * mps.420001.
 */
package kd.mmc.mps.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.mmc.mps.mservice.api.orderpool.IOrderPoolRunPlanExecuteService;
import kd.mmc.mps.servicehelper.ServiceFactory;
import kd.mmc.mps.webapi.model.OrderPoolRunPlanExecuteParam;
import kd.mmc.mps.webapi.model.OrderPoolRunPlanExecuteResult;

/**
 * 订单履约运行方案执行开放接口
 */
@ApiController(value = "mps", desc = "订单履约运行方案执行接口")
public class OrderPoolRunPlanExecuteOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(OrderPoolRunPlanExecuteOpenApiService.class);

    /**
     * 执行订单履约运行方案
     *
     * @param param 执行参数
     * @return 执行结果
     */
    @ApiPostMapping(value = "executeRunPlan", desc = "执行订单履约运行方案", methodParamNames = "param")
    public CustomApiResult<OrderPoolRunPlanExecuteResult> executeRunPlan(
            @ApiParam("执行参数") OrderPoolRunPlanExecuteParam param) {
        try {
            // A null request is replaced with a fresh one, so the getters below can be called
            // without a null check.
            OrderPoolRunPlanExecuteParam safeParam = param == null
                    ? new OrderPoolRunPlanExecuteParam() : param;

            // 运行方案ID
            Long runPlanId = null;
            String runPlanIdStr = safeParam.getRunPlanId();
            // A blank runPlanId is treated as absent and passed on as null, while a non-blank one
            // that fails tryParseId stops the call.
            if (runPlanIdStr != null && !runPlanIdStr.trim().isEmpty()) {
                runPlanId = tryParseId(runPlanIdStr);
                if (runPlanId == null) {
                    return invalidIdResult("runPlanId", runPlanIdStr);
                }
            }

            // 订单ID列表
            List<Long> orderIds = null;
            // Unlike runPlanId, every element of a non-empty orderIds list must parse, so a null
            // or blank element fails. The first bad element ends the call without checking the
            // rest. An absent or empty list stays null.
            if (safeParam.getOrderIds() != null && !safeParam.getOrderIds().isEmpty()) {
                orderIds = new ArrayList<>(safeParam.getOrderIds().size());
                for (String idStr : safeParam.getOrderIds()) {
                    Long orderId = tryParseId(idStr);
                    if (orderId == null) {
                        return invalidIdResult("orderIds", idStr);
                    }
                    orderIds.add(orderId);
                }
            }

            IOrderPoolRunPlanExecuteService service = (IOrderPoolRunPlanExecuteService) ServiceFactory
                    .getService(IOrderPoolRunPlanExecuteService.class);
            // stepClasses is passed through unchecked, and runPlanId and orderIds may both be null
            // here.
            Long runlogId = service.executeRunPlan(
                    runPlanId, orderIds, safeParam.getStepClasses());

            OrderPoolRunPlanExecuteResult result = new OrderPoolRunPlanExecuteResult(runlogId);
            return CustomApiResult.success(result);

        } catch (KDException e) {
            // KDException is caught before the generic handler, so its own message reaches the
            // caller under a separate code.
            logger.warn("executeRunPlan business error: " + e.getMessage());
            return CustomApiResult.fail("mps.420003", e.getMessage());
        } catch (Exception e) {
            logger.error("executeRunPlan exception", e);
            return CustomApiResult.fail("mps.420001",
                    String.format(ResManager.loadKDString("执行订单履约运行方案失败：%s",
                            "OrderPoolRunPlanExecuteOpenApiService_0", "mmc-mps-webapi", new Object[0]),
                            e.getMessage()));
        }
    }

    /**
     * 尝试将字符串解析为数字ID，解析失败返回null
     *
     * @param idStr 字符串形式的ID
     * @return 长整型ID，null、空、非数字或负数返回null
     */
    private static Long tryParseId(String idStr) {
        // Surrounding blanks are trimmed before parsing. Zero is accepted and negatives return
        // null. Text with other characters, or a number beyond the long range (over 19 digits),
        // fails parseLong and also returns null.
        if (idStr == null || idStr.trim().isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(idStr.trim());
            // ID不能为负数
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 返回ID非法错误结果
     */
    private static CustomApiResult<OrderPoolRunPlanExecuteResult> invalidIdResult(
            String paramName, String idStr) {
        // The parameter name and the raw rejected input are inserted in that order into the
        // message.
        return CustomApiResult.fail("mps.420002",
                String.format(ResManager.loadKDString(
                        "参数[%1$s]的值[%2$s]非法，请输入不超过19位的数字ID。",
                        "OrderPoolRunPlanExecuteOpenApiService_1", "mmc-mps-webapi", new Object[0]),
                        paramName, idStr));
    }
}
