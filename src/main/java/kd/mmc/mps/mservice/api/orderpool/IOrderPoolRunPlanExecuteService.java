/*
 * The service that runs an order fulfilment run plan and records the run.
 */
package kd.mmc.mps.mservice.api.orderpool;

import java.util.List;

/**
 * 订单履约运行方案执行服务
 */
public interface IOrderPoolRunPlanExecuteService {

    /**
     * 执行订单履约运行方案
     *
     * @param runPlanId   运行方案ID，为空时取当前登录组织已审核、可用的默认方案
     * @param orderIds    订单履约单ID集合，为空时不限定订单
     * @param stepClasses 运行步骤，为空时执行全部步骤
     * @return 运行日志ID
     */
    Long executeRunPlan(Long runPlanId, List<Long> orderIds, List<String> stepClasses);
}
