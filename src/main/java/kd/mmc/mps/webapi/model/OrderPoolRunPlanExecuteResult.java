/*
 * Returns the run log id produced by one run plan execution, held in a single serializable field.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 订单履约单运行方案执行 - 返回结果
 *
 * <p>返回本次运行产生的运行日志主键 runlogId，可用于跟踪运行状态。</p>
 */
@ApiModel
public class OrderPoolRunPlanExecuteResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so it is null when the object is built with the no-arg constructor and never
     * set.
     */
    @ApiParam("订单履约运行日志ID（mps_orderpool_runlog 主键），可用于跟踪运行状态")
    private Long runlogId;

    public OrderPoolRunPlanExecuteResult() {
    }

    public OrderPoolRunPlanExecuteResult(Long runlogId) {
        this.runlogId = runlogId;
    }

    public Long getRunlogId() {
        return runlogId;
    }

    public void setRunlogId(Long runlogId) {
        this.runlogId = runlogId;
    }
}
