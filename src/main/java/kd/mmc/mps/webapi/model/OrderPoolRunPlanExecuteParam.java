/*
 * Carries the optional inputs for running an order fulfilment run plan: a plan id, a list of order
 * ids and a list of step class names. The bean holds them as plain strings and lists with no
 * validation, leaving every check to its consumer.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 订单履约单运行方案执行 - 入参
 *
 * <p>运行方案、选择运行单、选择运行步骤，字段均可不输入（非必录）。
 * 未指定运行方案时按当前登录组织查询已审核、可用、默认的方案；未指定运行步骤时执行全部步骤。
 */
@ApiModel
public class OrderPoolRunPlanExecuteParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a String, and this class checks neither digit count nor format; a 19-digit value
     * such as 9999999999999999999 exceeds Long.MAX_VALUE.
     */
    @ApiParam("运行方案ID（非必录），不超过19位数字；为空时按当前登录组织查询已审核、可用、默认方案")
    private String runPlanId;

    @ApiParam("订单履约单ID集合（非必录），元素为不超过19位数字；非空时模拟选单运行场景")
    private List<String> orderIds;

    @ApiParam("运行步骤数组（非必录），算法步骤类全限定名或简单类名；非空时仅执行数组内步骤，为空时执行全部步骤")
    private List<String> stepClasses;

    public String getRunPlanId() {
        return runPlanId;
    }

    public void setRunPlanId(String runPlanId) {
        this.runPlanId = runPlanId;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    public List<String> getStepClasses() {
        return stepClasses;
    }

    public void setStepClasses(List<String> stepClasses) {
        this.stepClasses = stepClasses;
    }
}
